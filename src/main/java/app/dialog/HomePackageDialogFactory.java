package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.cysaro.wipro.R;

/**
 * The dialog that asks users of phones whose system stops background apps (Utils.isKnownManufacturer)
 * to let the app run in the background. Its button opens the app's system settings and records,
 * in the preference Utils.shouldShowPermissionDialog reads, that the dialog was shown.
 */
public final class HomePackageDialogFactory {

    private HomePackageDialogFactory() {
    }

    public static DialogFragment create() {
        return new HomePackageDialog();
    }

    public static class HomePackageDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.permission_required)
                    .setMessage("Allow this app to start automatically and run in the background, so that it can sync and notify you.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Context context = getActivity();
                            context.getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE)
                                    .edit().putBoolean("showdialog", true).apply();
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null)));
                        }
                    })
                    .create();
        }
    }
}
