package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.ApiEndpoints;
import backend.BackendServer;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.vo.DataVO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * A user signed in on this device as the password step leaves it (session row and profile stored
 * by PasswordActivity.storeSession), and the items the feed would have stored for them.
 */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs in through the backend's password check and stores the session; returns the uid. */
    public static String as(BackendServer server, String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String deviceId = AppState.getInstance().getDeviceId(context);
        JSONObject reply;
        synchronized (server.data) {
            reply = new ApiEndpoints(server).userAuth(new JSONObject().put("user_email", email)
                    .put("channel_name", "DRONA5_Team687").put("password", password), deviceId);
        }
        String uid = PasswordActivity.storeSession(context, reply);
        DownloadDatabase.getInstance().updateColumn(deviceId, uid, "user_id_table", "user_id", "device_id");
        return uid;
    }

    /** The item as the server sends it to this user, stored as the feed stores it. */
    public static DataVO content(BackendServer server, String cid, String uid) throws Exception {
        String json;
        synchronized (server.data) {
            json = new ApiEndpoints(server).contentJson(server.find("content", "cid", cid), server.find("users", "uid", uid)).toString();
        }
        DataVO vo = Utils.deserializeDataVO(json);
        DownloadDatabase.getInstance().saveDataVO(cid, vo);
        return vo;
    }

    /** Runs the main looper until condition holds, for at most 20 seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
