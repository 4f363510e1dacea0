package dhq__.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cysaro.dronalite.activities.DialogPopup;
import com.cysaro.dronalite.vo.CategoryVO;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * What the screens share: the setup each one does when it opens, the status-bar style, the
 * questions about the session that decide where a launch goes, the loading popup and the
 * account-lock dialog.
 */
public class ActivityHelper {
    private static WeakReference<Activity> loadingPopup;
    /** Set from showLoading until reset: the work the loading popup stands for still runs. */
    private static volatile boolean loadingWanted;

    /** Applies the configuration's screenshot policy to a screen that is opening. */
    public static void setup(Activity activity) {
        if (AppState.getInstance().getMetaVO().getApplicationVO().getScreenshotDisabled()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // ---------------------------------------------------------------- status bar

    /** The status-bar content style a micro-app asks for ("LIGHT" or "DARK"), or null for the app's. */
    public static String getBarStyle(CategoryVO category) {
        String style = category.getStatusBarContentStyle();
        return style == null || style.length() == 0 || style.equalsIgnoreCase("NA") ? null : style;
    }

    /**
     * A "DARK" bar shows light icons, any other style dark icons; null takes the configuration's
     * status-bar style.
     */
    public static void applyBarStyle(Activity activity, String style) {
        if (style == null) {
            style = AppState.getInstance().getMetaVO().getApplicationVO().getStatusbarStyle();
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (style != null && style.equalsIgnoreCase("DARK")) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** The status bar's height in pixels. */
    public static int getStatusBarInset(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Whether hex (RRGGBB or AARRGGBB, no "#") is a colour. */
    public static boolean isValidColor(String hex) {
        try {
            Color.parseColor("#" + hex);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- session questions

    /** A user is signed in on this device. */
    public static boolean isSessionActive(Context context) {
        String userId = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
        return userId != null && userId.length() > 0;
    }

    /** Content may be opened: the account's licence holds. */
    public static boolean canOpenContent(Context context) {
        return AppState.getInstance().isLicenseActive();
    }

    /** The user has an MPIN. */
    public static boolean isMpinSet(Context context) {
        return !Validator.isEmpty(DownloadDatabase.getInstance().getMpin(AppState.getInstance().getDeviceId(context)));
    }

    /** The configuration asks for the MPIN. */
    public static boolean isShowMpin(Context context) {
        return AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled();
    }

    /** The configuration has its own home page: an action opened with code "homescreen". */
    public static boolean isCustomHomeScreen(Context context) {
        for (CategoryVO action : AppState.getInstance().getMetaVO().getActionarray()) {
            if ("homescreen".equalsIgnoreCase(action.getOpenCode())) {
                return true;
            }
        }
        return false;
    }

    /** Home is the package of categories: the configuration has categories to show there. */
    public static boolean isLatestFlowEnabled(Context context) {
        return !AppState.getInstance().getMetaVO().getCategoryarray().isEmpty();
    }

    // ---------------------------------------------------------------- loading popup

    /**
     * Opens the loading popup (DialogPopup) over the screen while work that ends in reset() runs.
     */
    public static void showLoading(Context context) {
        loadingWanted = true;
        context.startActivity(new Intent(context, DialogPopup.class));
    }

    /**
     * The loading popup (DialogPopup) shows until reset is called; if reset came before the popup
     * was up, it closes at once.
     */
    public static void launch(Activity popup) {
        loadingPopup = new WeakReference<Activity>(popup);
        if (!loadingWanted) {
            reset();
        }
    }

    /** Closes the loading popup, if one shows. */
    public static void reset() {
        loadingWanted = false;
        final Activity popup = loadingPopup == null ? null : loadingPopup.get();
        loadingPopup = null;
        if (popup != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    popup.finish();
                }
            });
        }
    }

    // ---------------------------------------------------------------- account lock

    /** Keeps the lock the server reported (message, info page, image, button text). */
    public static void setLockDetails(String message, String infoUrl, String imageUrl, String buttonText) {
        try {
            DownloadDatabase.getInstance().saveLockInfo(new JSONObject().put("lock_msg", message).put("info_url", infoUrl)
                    .put("img_url", imageUrl).put("action_button_text", buttonText));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog that tells the user the account is locked. */
    public static DialogFragment newInstance(Bundle lockInfo) {
        AccountLockDialog dialog = new AccountLockDialog();
        dialog.setArguments(lockInfo == null ? new Bundle() : lockInfo);
        return dialog;
    }

    /** Shows the stored lock on the screen context is, when it can show one. */
    public static void startLockActivity(final Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = (FragmentActivity) context;
                if (!activity.isFinishing()) {
                    newInstance(DownloadDatabase.getInstance().getLockInfo()).show(activity.getSupportFragmentManager(), "account_lock_dialog");
                }
            }
        });
    }

    /** The lock message, with a button that opens the lock's information page. */
    public static class AccountLockDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle lock = getArguments();
            String button = lock.getString("action_button_text", "");
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                    .setMessage(lock.getString("lock_msg", ""))
                    .setNegativeButton(android.R.string.cancel, null);
            final String infoUrl = lock.getString("info_url", "");
            if (infoUrl.length() > 0) {
                builder.setPositiveButton(button.length() > 0 ? button : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(infoUrl)));
                    }
                });
            }
            return builder.create();
        }
    }
}
