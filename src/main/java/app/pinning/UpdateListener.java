package app.pinning;

import com.wultra.android.sslpinning.UpdateResult;
import com.wultra.android.sslpinning.UpdateType;

/**
 * Progress callbacks for a pinning update: onUpdate when it starts, then onUpdateResult for the
 * same type when it ends.
 */
public interface UpdateListener {

    /* Update has started for type type.
     */
    void onUpdate(UpdateType type);

    /* Update for type did finish with result
     */
    void onUpdateResult(UpdateType type, UpdateResult result);
}
