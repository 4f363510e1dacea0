/*
 * Builds a dialog in code: a bold title, two equal-width choice buttons side by side, and a cancel
 * button under them. The constructor only lays out the views. The show overload with arguments
 * sets the texts and minimum height, then calls the no-argument Dialog.show and sizes the window.
 * Callers attach click listeners to the three buttons through the getters; the dialog never
 * dismisses itself.
 */
package dhq__.dialogs;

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

/**
 * A dialog that offers two choices and a cancel button under a title. show fills and shows it;
 * the caller sets the buttons' click listeners.
 */
public class ChoiceDialogBuilder extends Dialog {

    private final LinearLayout root;
    private final TextView titleText;
    private final Button firstButton;
    private final Button secondButton;
    private final Button cancelButton;

    public ChoiceDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        // Android requires this before setContentView at the end of the constructor, or the call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12 dp in pixels, truncated: density 1.5 gives 18 px, density 2.0 gives 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText = new TextView(context);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setPadding(pad, pad, pad, pad);
        root.addView(titleText);

        LinearLayout choices = new LinearLayout(context);
        firstButton = new Button(context);
        secondButton = new Button(context);
        // A width of 0 with weight 1 on both buttons splits the row evenly.
        choices.addView(firstButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        choices.addView(secondButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(choices, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        root.addView(cancelButton);
        setContentView(root);
    }

    /**
     * Shows the dialog 85% of the screen wide and at least screenHeight / heightRatio high.
     */
    public void show(String title, String firstChoice, String secondChoice, int screenWidth, int screenHeight, Double heightRatio) {
        titleText.setText(title);
        firstButton.setText(firstChoice);
        secondButton.setText(secondChoice);
        // heightRatio must not be null, since it is unboxed here; for example, 1920 / 3.0 gives a
        // 640 px minimum.
        root.setMinimumHeight((int) (screenHeight / heightRatio));
        show();
        // WRAP_CONTENT height still respects the root's minimum height: on a 1080 px wide screen
        // the window is 918 px wide.
        getWindow().setLayout((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getFirstButton() {
        return firstButton;
    }

    public View getSecondButton() {
        return secondButton;
    }

    public View getCancelButton() {
        return cancelButton;
    }
}
