package dhq__.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaro.wipro.R;

/**
 * The app's yes/no (or single OK) dialog: a title bar with a close button, a message and a row of
 * buttons. setup shows it; the caller then sets the buttons' click listeners.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleText;
    private final TextView messageText;
    private final TextView closeButton;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button altButton;

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setPadding(pad, pad, pad, pad);
        titleBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        closeButton = new TextView(context);
        closeButton.setText("X");
        closeButton.setPadding(pad, pad, pad, pad);
        titleBar.addView(closeButton);
        root.addView(titleBar);

        messageText = new TextView(context);
        messageText.setPadding(pad, pad, pad, pad);
        root.addView(messageText);

        LinearLayout buttonRow = new LinearLayout(context);
        positiveButton = new Button(context);
        negativeButton = new Button(context);
        altButton = new Button(context);
        altButton.setText(R.string.next);
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttonRow.addView(negativeButton, weight);
        buttonRow.addView(altButton, new LinearLayout.LayoutParams(weight));
        buttonRow.addView(positiveButton, new LinearLayout.LayoutParams(weight));
        root.addView(buttonRow);

        setContentView(root);
    }

    /**
     * Fills and shows the dialog. A null button text gives OK / Cancel. With singleButton only the
     * positive (OK) button shows. The dialog is 85% of the screen width and as high as its content.
     */
    public void setup(String positiveText, String negativeText, String message, String title, boolean singleButton,
                      int screenWidth, int screenHeight) {
        configureWithAltButton(positiveText, negativeText, message, title, singleButton, screenWidth, screenHeight, false);
    }

    /**
     * As setup, with a third button (Next) when showAlt is set.
     */
    public void configureWithAltButton(String positiveText, String negativeText, String message, String title,
                                       boolean singleButton, int screenWidth, int screenHeight, boolean showAlt) {
        titleText.setText(title);
        messageText.setText(message);
        positiveButton.setText(positiveText != null ? positiveText : getContext().getString(android.R.string.ok));
        negativeButton.setText(negativeText != null ? negativeText : getContext().getString(android.R.string.cancel));
        negativeButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        altButton.setVisibility(showAlt ? View.VISIBLE : View.GONE);
        show();
        getWindow().setLayout((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getPositiveButton() {
        return positiveButton;
    }

    public View getNegativeButton() {
        return negativeButton;
    }

    public View getCloseButton() {
        return closeButton;
    }

    public View getAltButton() {
        return altButton;
    }
}
