package shared.listeners;

import com.cysaro.dronalite.custom.EditTextBackEvent;

/**
 * Told when the back key closes the soft keyboard of an EditTextBackEvent.
 */
public interface ImeBackListener {
    void onImeBack(EditTextBackEvent editText, String text);
}
