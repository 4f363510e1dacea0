/*
 * Builds one slide page in code from the slide list of AppState's current content, chosen by the
 * "position" argument. onCreateView stacks the title, an optional image, optional HTML-formatted
 * text and optional raw HTML in a padded vertical layout inside a ScrollView, which it keeps in a
 * field. The pager calls onSelected when it turns to this page, and that field lets it reset the
 * scroll; before the view exists the call does nothing.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.wipro.R;

import dhq__.core.AppState;
import dhq__.images.ImageLoader;

/**
 * One slide of the slide deck being shown (AppState's current content), picked by the "position"
 * argument: its title, image, text and HTML. When the pager turns to it, it starts from its top.
 */
public class SlideFragment extends Fragment {

    /**
     * Set only by onCreateView, so it stays null until the view is built, which onSelected checks.
     */
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Without arguments the first slide is shown; an index beyond the slide list makes get
        // throw.
        int position = getArguments() != null ? getArguments().getInt("position") : 0;
        SlidesVO slide = AppState.getInstance().getCurrentData().get_slideList().get(position);
        // 12 dp in pixels: at density 2.0 this is 24 px, used around the page and above the text.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        scrollView = new ScrollView(context);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(pad, pad, pad, pad);
        scrollView.addView(page);

        TextView title = new TextView(context);
        title.setTextSize(20);
        title.setText(slide.getSlideTitle());
        page.addView(title);

        String imageUrl = slide.getSlideImageUrl();
        // Null, empty or "NA" in any letter case all mean the slide has no image.
        if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equalsIgnoreCase("NA")) {
            ImageThumbLayout image = new ImageThumbLayout(context);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            new ImageLoader(context).loadImage(image, slide.getId(), imageUrl, slide.getIndex(), 0, 0, 9078, true,
                    R.drawable.list_video_image_notloaded, true);
        }

        if (slide.getSlideText() != null && !slide.getSlideText().equals("")) {
            TextView text = new TextView(context);
            text.setPadding(0, pad, 0, 0);
            // The slide text is read as HTML markup, so tags format it rather than showing as
            // text.
            text.setText(Html.fromHtml(slide.getSlideText()));
            page.addView(text);
        }

        if (slide.getSlide_html() != null && !slide.getSlide_html().equals("")) {
            WebView html = new WebView(context);
            html.loadDataWithBaseURL(null, slide.getSlide_html(), "text/html", "utf-8", null);
            page.addView(html, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return scrollView;
    }

    /**
     * Called when the pager turns to this slide.
     */
    public void onSelected() {
        if (scrollView != null) {
            // Resets to the top so a revisited slide starts at its title rather than where it was
            // left.
            scrollView.scrollTo(0, 0);
        }
    }
}
