/*
 * onKeyPreIme receives keys before the soft keyboard handles them, so a back press that would
 * close the keyboard reaches this view first and is passed to the listener along with the field's
 * current text.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import shared.listeners.ImeBackListener;

/**
 * An EditText that reports the back key pressed while its soft keyboard is open.
 */
public class EditTextBackEvent extends EditText {

    private ImeBackListener imeBackListener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImeBackListener(ImeBackListener listener) {
        imeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is reported, so one back press calls the listener once and not twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBack(this, getText().toString());
        }
        // The default handling still runs, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
