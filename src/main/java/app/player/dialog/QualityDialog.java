/*
 * Shows a playback quality picker for one DataVO inside a VideoPlayerScreen. The constructor picks
 * a starting URL into the static currentUrl. showLayout then inflates the layout, sizes its bars
 * from the screen height and, if any quality URLs exist, fills a ListView with one radio button
 * per option from buildOptions. Checking a radio button records its position in selectedIndex and
 * its URL in currentUrl, then refreshes the list so only that row is drawn as checked. The close
 * control re-enables playback on the player and dismisses the dialog.
 */
package app.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import app.ui.ViewBinder;

import java.util.ArrayList;

/**
 * This class will display the dialog to pick the playback quality of the content
 *
 */
public class QualityDialog implements View.OnClickListener {

    public RelativeLayout rootLayout, topBar, closeSection;
    public TextView messageText, titleText;
    public Typeface lightFont, regularFont;
    public Dialog dialog;
    public VideoPlayerScreen player;
    public DataVO data;
    public Button typeButton, categoryButton;
    public ListView qualityList;
    /**
     * Display height in pixels read in showLayout; the top bar, close section and button bar are
     * sized as 8% of it.
     */
    public int screenHeight;
    public String message = "";
    // URL of the quality currently chosen by the user
    public static String currentUrl;

    /**
     * Position in the buildOptions list, starting at 0, so the first listed quality is the one
     * drawn as checked until the user picks another.
     */
    public int selectedIndex = 0;

    /**
     * @param player the activity which have to display the dialog
     * @param dialog dialog object which have to dismis when the close is pressed
     * @param message the text need to show on dialog
     */
    public QualityDialog(Activity player, Dialog dialog, String message, DataVO data) {
        // The activity must be a VideoPlayerScreen, otherwise this cast throws ClassCastException.
        this.player = (VideoPlayerScreen) player;
        this.dialog = dialog;
        this.message = message;
        lightFont = Typeface.createFromAsset(player.getAssets(), "roboto_light.ttf");
        regularFont = Typeface.createFromAsset(player.getAssets(), "roboto_regular.ttf");
        this.data = data;
        // For video the medium URL is offered first and for audio the audio URL; any other type
        // offers its content URL. The item's own content URL (its link) is left as it is.
        String url = data.getContentUrl();
        if (data.getType().equalsIgnoreCase("v"))
            url = data.getMed_url();
        else if (data.getType().equalsIgnoreCase("audio"))
            url = data.getAudioUrl();

        // currentUrl is static, so it is shared by every dialog. It is overwritten only when the
        // URL is non-empty; otherwise the last chosen URL stays.
        if (data != null &&  !url.equals("")) {
            currentUrl = url;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close section is registered with this listener, so other ids fall through
        // without effect.
        switch (v.getId()) {
            case R.id.closeSection:
                // Playback is re-enabled before the dialog goes away.
                player.setPlayEnabled(true);
                dialog.dismiss();
                break;
        }
    }

    /**
     * @return rootlayout in which all the views are added
     */
    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * @return button.
     */
    public Button getTypeButton() {
        return typeButton;
    }

    /**
     * @return button.
     */
    public Button getCategoryButton() {
        return categoryButton;
    }

    /**
     * One selectable quality: a display label and the URL it plays, both empty strings until set.
     */
    public class QualityOption {
        public String label = "";
        public String url = "";

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Adds low, standard and high in that fixed order, each only when its URL is non-empty,
     * labelled with the localized name, a space and the size string. Example: empty low URL with
     * medium and high set gives two options, so position 0 is standard. Any exception, such as a
     * null URL, is logged and the options added so far are returned.
     */
    public final ArrayList<QualityOption> buildOptions() {
        ArrayList<QualityOption> options = new ArrayList<QualityOption>();
        try {
            QualityOption low = new QualityOption();
            if (!data.getLow_url().equals("")) {
                low.setUrl(data.getLow_url());
                String size = data.getLow_size();
                low.setLabel(player.getResources().getString(R.string.low) + " " + size);
                options.add(low);
            }
            QualityOption medium = new QualityOption();
            if (!data.getMed_url().equals("")) {
                medium.setUrl(data.getMed_url());
                String size = data.getMed_size();
                medium.setLabel(player.getResources().getString(R.string.standard) + " " + size);
                options.add(medium);
            }
            QualityOption high = new QualityOption();
            if (!data.getHigh_url().equals("")) {
                high.setUrl(data.getHigh_url());
                String size = data.getHigh_size();
                high.setLabel(player.getResources().getString(R.string.high) + " " + size);
                options.add(high);
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

        return options;
    }

    /**
     * @param layoutId layout id which need to display on dialog
     * method for adding the required layout on dialog
     */
    public void showLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) player.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) inflater.inflate(layoutId, null);

        qualityList = (ListView) rootLayout.findViewById(R.id.listView);

        // The list is shown only when at least one quality URL exists.
        if (data != null && !buildOptions().isEmpty()) {
            QualityAdapter adp = new QualityAdapter(player);
            qualityList.setAdapter(adp);
        } else {
            qualityList.setVisibility(View.GONE);
        }

        typeButton = (Button) rootLayout.findViewById(R.id.type);
        categoryButton = (Button) rootLayout.findViewById(R.id.category);
        messageText = (TextView) rootLayout.findViewById(R.id.message);

        titleText = (TextView) rootLayout.findViewById(R.id.title);
        // The message text is hidden only for video when the quality list is shown; audio, other
        // types, or an empty list show the message.
        if (data.getType().equalsIgnoreCase("v") && qualityList.getVisibility() == View.VISIBLE) {
            messageText.setText("");
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(message);
        }

        Display display = player.getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        player.getWindowManager().getDefaultDisplay().getWidth();

        RelativeLayout commentsLayout = (RelativeLayout) rootLayout.findViewById(R.id.commentsLayout);
        topBar = (RelativeLayout) rootLayout.findViewById(R.id.topBar);
        closeSection = (RelativeLayout) rootLayout.findViewById(R.id.closeSection);
        ViewGroup.LayoutParams params = topBar.getLayoutParams();
        // Example: a 1920-pixel-high screen gives 1920 × 0.08 = 153.6, truncated to a 153-pixel
        // bar.
        params.height = (int) (screenHeight * 0.08);
        params = closeSection.getLayoutParams();
        // The close section's width uses the same 8% of the height, making it as wide as the top
        // bar is tall.
        params.width = (int) (screenHeight * 0.08);
        LinearLayout btnLay = (LinearLayout) rootLayout.findViewById(R.id.twobtnlayout);
        params = btnLay.getLayoutParams();
        params.height = (int) (screenHeight * 0.08);
        closeSection.setBackgroundResource(R.drawable.button_pressed);
        // setting fonts type
        typeButton.setTypeface(lightFont);
        messageText.setTypeface(lightFont);
        titleText.setTypeface(regularFont);
        categoryButton.setTypeface(lightFont);
        ViewBinder.setOnClickListener(closeSection, this);
    }

    /**
     * Adapter that draws each QualityOption as a radio button and keeps selectedIndex and
     * currentUrl in step with the user's choice.
     */
    public class QualityAdapter extends BaseAdapter {
        public ArrayList<QualityOption> options;
        public Context context;

        public QualityAdapter(Context c) {
            LayoutInflater.from(c);
            context = c;
            // Options are captured once here; later changes to the data are not reflected until a
            // new adapter is created.
            options = buildOptions();
        }

        public int getCount() {
            return options.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new RadioButton is created on every call and convertView is not reused, so each
            // drawn row gets its own listener bound to its position.
            RadioButton btn = new RadioButton(context);
            btn.setTextColor(Color.BLACK);
            btn.setTypeface(lightFont);
            btn.setText(options.get(position).getLabel());
            btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIndex = position;
                        // currentUrl is static, so the chosen URL is visible to any code reading
                        // QualityDialog.currentUrl after the dialog closes.
                        currentUrl = options.get(selectedIndex).getUrl();
                        BaseAdapter adp = (BaseAdapter) qualityList.getAdapter();
                        // Redrawing the list recreates every row, and only the row at
                        // selectedIndex is checked again, which clears any earlier choice.
                        adp.notifyDataSetChanged();
                    }
                }

            });

            // The listener is attached before setChecked, so checking the selected row while
            // drawing it also runs the listener, setting currentUrl to that row's URL.
            if (position == selectedIndex) {
                btn.setChecked(true);
            }

            return btn;
        }
    }

}
