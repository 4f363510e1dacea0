/*
 * Uses the app's DownloadDatabase the way the screens do. Before each test, the session tracker is
 * initialized and the device id read before the database instance is taken, and the tracker is
 * reset after each test. The first test writes a session into the device's row of user_id_table
 * and reinitializes the tracker as on a new launch. It reads the values back and then clears them
 * through SessionStore. The second sets the active network with connect while it switches the
 * wifi_only and roaming settings, and the third marks content as changed before opening it.
 */
package dhq__.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;

import common.helper.DatabaseFileUtils;
import dhq__.core.AppState;
import dhq__.storage.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's store as the screens use it: the signed-in session the splash reads, and the network
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadDatabaseTest {
    Context context;
    String deviceId;
    DownloadDatabase db;

    @Before
    public void open() {
        // The tracker is initialized before the device id and the database are taken, and the
        // first test repeats this order for its next launch.
        context = RuntimeEnvironment.getApplication();
        AppSessionTracker.initialize(context);
        deviceId = AppState.getInstance().getDeviceId(context);
        db = DownloadDatabase.getInstance();
    }

    @After
    public void close() {
        AppSessionTracker.reset();
    }

    @Test
    public void aSignedInSessionIsReadBackOnTheNextLaunchAsTheSplashReadsIt() {
        // The encrypted file is absent before anything is written; the check after the reset shows
        // that these writes created it.
        assertFalse(Utils.getDatabaseFile(context, "DronaEncrypted.db").exists());
        // The sign-in stores the session in the device's row, as ApiClient stores a new token.
        db.updateColumn(deviceId, "101", "user_id_table", "user_id", "device_id");
        db.updateColumn(deviceId, "sess-1", "user_id_table", "session_token", "device_id");
        db.updateColumn(deviceId, "acc-1", "user_id_table", "token", "device_id");
        // The expiry is written as 5400; getExpiryTime reads it back as a long, and 5400 / 60 = 90
        // is checked below.
        db.updateColumn(deviceId, "5400", "user_id_table", "expiry_time", "device_id");
        db.updateColumn(deviceId, "2026-01-12 09:00:00", "user_id_table", "last_sync_time", "device_id");
        db.updateColumn(deviceId, "uk-101", "user_id_table", "user_key", "device_id");
        MetaVO meta = new MetaVO();
        CategoryVO category = new CategoryVO();
        category.setCategoryId("11");
        meta.getCategoryarray().add(category);
        meta.getApplicationVO().setMpinEnabled(true);
        db.saveMetaVO(meta);

        // Next launch: the file exists, so the splash opens it and reads the session.
        AppSessionTracker.reset();
        assertTrue(Utils.getDatabaseFile(context, "DronaEncrypted.db").exists());
        AppSessionTracker.initialize(context);
        // The device id is read again after the new initialization, as a new launch would read it.
        String id = AppState.getInstance().getDeviceId(context);
        assertEquals("101", db.getUserId(id));
        assertEquals("sess-1", db.getSessionToken(id, context));
        assertEquals("uk-101", db.getUserKey(id));
        assertEquals(90L, db.getExpiryTime(id) / 60L);
        assertEquals("2026-01-12 09:00:00", db.getLastSyncTime(id));
        assertEquals("acc-1", db.getToken(id));
        assertTrue(db.recordExists(id, "user_id_table", "device_id"));
        assertEquals(1, db.getMetaVO().getCategoryarray().size());
        assertTrue(db.getMetaVO().getApplicationVO().isMpinEnabled());
        assertTrue(DatabaseFileUtils.hasActiveSession(context));
        // Another device has no session: the splash treats it as a first run.
        assertNull(db.getUserId("other-device"));
        assertNull(db.getSessionToken("other-device", context));

        // Signing out removes the session.
        SessionStore.getInstance(context).clear();
        assertNull(db.getUserId(id));
        assertNull(db.getSessionToken(id, context));
        assertFalse(DatabaseFileUtils.hasActiveSession(context));
    }

    /**
     * Makes a connected network of the given type and roaming state the active one, and fills the
     * Wi-Fi slot to match, so lookups of the active network and of TYPE_WIFI agree.
     */
    static void connect(Context context, int type, boolean roaming) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo.class.getMethod("setRoaming", boolean.class).invoke(active, roaming);
        // On Wi-Fi, the Wi-Fi slot holds the active network itself; otherwise it holds a
        // disconnected Wi-Fi entry.
        NetworkInfo wifi = type == ConnectivityManager.TYPE_WIFI ? active
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @Test
    public void theWifiOnlyAndRoamingSettingsDecideWhetherTheNetworkIsUsed() throws Exception {
        // Mobile data without roaming is used under the settings the database starts with.
        connect(context, ConnectivityManager.TYPE_MOBILE, false);
        assertTrue(Utils.canUseSeamlessData(context));
        // The settings screen turns Wi-Fi only on: mobile data is no longer used.
        db.updateColumn(deviceId, "1", "settings_table", "wifi_only", "device_id");
        assertFalse(Utils.canUseSeamlessData(context));

        db.updateColumn(deviceId, "0", "settings_table", "wifi_only", "device_id");
        // wifi_only goes back to 0 first, so only the roaming rule decides. Roaming on mobile is
        // then refused until the roaming setting is 1.
        connect(context, ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(Utils.canUseSeamlessData(context));
        db.updateColumn(deviceId, "1", "settings_table", "roaming", "device_id");
        assertTrue(Utils.canUseSeamlessData(context));

        // On Wi-Fi with Wi-Fi only on, the network is used and recorded once.
        db.updateColumn(deviceId, "1", "settings_table", "wifi_only", "device_id");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("office");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        connect(context, ConnectivityManager.TYPE_WIFI, false);
        assertTrue(Utils.canUseSeamlessData(context));
        // On the second call, with the record already written, the result is still true.
        assertTrue(Utils.canUseSeamlessData(context));
        assertTrue(db.recordExists("0", "seamless_data_table", "wifi_id"));
    }

    /** An item the server changed stays out of the cache after it is opened, until it is fetched again. */
    @Test
    public void openingAnItemTheServerChangedKeepsItsOldCopyOutOfTheCache() {
        DataVO item = new DataVO();
        item.setCid("c1");
        db.saveContent(item);
        // Saved, marked as changed on the server, then opened, in that order.
        db.markContentForUpdate("c1");
        db.markViewed("c1", null);
        // An empty cid from the cache means the old copy is not served, while the item's own
        // record still notes it as read.
        assertEquals("", db.getCachedContent("c1").getCidFromDB());
        assertTrue(db.getDataVO("c1").isRead());
    }
}
