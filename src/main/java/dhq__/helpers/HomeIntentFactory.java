package dhq__.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;

import dhq__.common.ActivityHelper;

/**
 * The intent of the home screen a signed-in user lands on: the home package screen when the
 * latest flow is on and the channel has no custom home screen, otherwise the custom home screen.
 */
public final class HomeIntentFactory {

    private HomeIntentFactory() {
    }

    public static Intent createHomeIntent(Context context, Bundle extras, boolean fromSignIn) {
        Intent intent;
        if (!ActivityHelper.isCustomHomeScreen(context) && ActivityHelper.isLatestFlowEnabled(context)) {
            intent = new Intent(context, HomePackageActivity.class);
        } else {
            intent = new Intent(context, CustomHomeScreenActivity.class);
        }
        if (extras != null) {
            intent.putExtras(extras);
            // A launcher shortcut goes on as the home screens read it: its action with the app id.
            if (extras.getBoolean("shortcut_click", false)) {
                intent.setAction("shortcut_open_microapp");
            }
        }
        intent.putExtra("fromSignIn", fromSignIn);
        return intent;
    }
}
