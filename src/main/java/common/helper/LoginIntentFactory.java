package common.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.activities.MPinActivity;

/**
 * The intent of the sign-in screen of a registered user whose session is not active (the MPIN
 * screen), carrying the launching extras so that it goes on to what was asked for.
 */
public final class LoginIntentFactory {

    private LoginIntentFactory() {
    }

    public static Intent create(Activity activity, Bundle extras, boolean fromSignIn) {
        Intent intent = new Intent(activity, MPinActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("fromSignIn", fromSignIn);
        return intent;
    }
}
