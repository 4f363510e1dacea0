package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The content area under the video; a tap on it toggles the player's bottom bar (its click
 * listener is set by the player screen).
 */
public class TapAwareRelativeLayout extends RelativeLayout {

    public TapAwareRelativeLayout(Context context) {
        super(context);
    }

    public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
