/*
 * Each scroll change is passed on with its new and old offsets, once the ScrollView has updated
 * itself.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import dhq__.listeners.ScrollPositionListener;

/**
 * A ScrollView that reports its scroll position changes to a listener.
 */
public class MyCustomListView extends ScrollView {

    private ScrollPositionListener scrollPositionListener;

    public MyCustomListView(Context context) {
        super(context);
    }

    public MyCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollPositionListener(ScrollPositionListener listener) {
        scrollPositionListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The superclass runs first, so the view's state is current when the listener reads it.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Without a listener, scrolling works as usual and nothing is reported.
        if (scrollPositionListener != null) {
            scrollPositionListener.onScrollChanged(left, top, oldLeft, oldTop);
        }
    }
}
