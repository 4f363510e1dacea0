// Stands in for Wultra SSL pinning's DefaultUpdateObserver (a replacement written for this build).
// Wultra's UpdateObserver is the app's app.pinning.UpdateListener.
package com.wultra.android.sslpinning.integration;

import com.wultra.android.sslpinning.UpdateResult;
import com.wultra.android.sslpinning.UpdateType;

import app.pinning.UpdateListener;

/**
 * Turns an update's progress into two answers: continueExecution once the store can be used (at
 * once for a silent or no update, after a direct update that succeeded), handleFailedUpdate when a
 * direct update failed.
 */
public abstract class DefaultUpdateObserver implements UpdateListener {

    @Override
    public void onUpdate(UpdateType type) {
        if (type != UpdateType.DIRECT) {
            continueExecution();
        }
    }

    @Override
    public void onUpdateResult(UpdateType type, UpdateResult result) {
        if (type != UpdateType.DIRECT) {
            return;
        }
        if (result == UpdateResult.OK) {
            continueExecution();
        } else {
            handleFailedUpdate(type, result);
        }
    }

    public abstract void continueExecution();

    public abstract void handleFailedUpdate(UpdateType type, UpdateResult result);
}
