/*
 * Builds the beacon types directly, with no network. BeaconEvent.serialize is read back as a
 * JSONObject, CollectorResponse.parse gets literal JSON, BeaconLifecycleListener is driven by
 * posting events to a bus, and TileUploadRequest is checked through the connection it opens.
 * Robolectric runs the tests so that android.util.JsonReader and JsonWriter work. Every test
 * builds its own objects, so none depends on another.
 */
package app.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;
import android.util.JsonWriter;
import app.bus.EventBus;
import app.event.ForegroundEvent;
import app.event.TimeSpan;
import app.http.HttpConnectionFactory;
import app.info.AppInfo;
import app.info.AppIdentity;
import app.info.AppKeyChangedEvent;
import app.queue.EventQueue;
import app.storage.BeaconStore;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Beacon JSON out, collector response in, queue lifecycle, tile upload request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BeaconTest {
    /**
     * An anonymous subclass with one custom field, "reason", so the tests can see the output of
     * writeCustomFields in both serialize and toString.
     */
    private static BeaconEvent event(TimeSpan start, TimeSpan end) {
        return new BeaconEvent("crash", start, end, "e-1") {
            @Override public void writeCustomFields(JsonWriter w) throws IOException {
                w.name("reason").value("npe");
            }
        };
    }

    @Test
    public void beaconWritesItsEventWithAppInfoAndUserData() throws Exception {
        // A start span with no end: "st" and "sut" must come from the start, and "et" must be
        // absent.
        BeaconEvent event = event(new TimeSpan(120, "ms"), null);
        event.sessionCounter = 3;
        event.background = true;
        AppInfo info = new AppInfo();
        info.appVersionId = 7;
        info.appVersion = "2.1";
        info.deviceModel = "Pixel";
        info.bundleId = "com.cysaro.wipro";
        info.hostAppToken = "tok";
        info.hostAppVersion = "9";
        // A String, a Long and a plain Object: the Object is expected to be dropped from
        // "userdata", while the other two keep their types.
        Map<String, Object> strings = new LinkedHashMap<>();
        strings.put("plan", "gold");
        strings.put("visits", 4L);
        strings.put("ignored", new Object());
        info.userData = new LinkedHashMap<>();
        info.userData.put(String.class, strings);
        // An empty map under Date.class must add no "userdataDateTimestampMs" key.
        info.userData.put(Date.class, new LinkedHashMap<String, Object>());
        info.userData.put(Integer.class, strings);
        event.appInfo = info;

        JSONObject json = new JSONObject(event.serialize());
        assertEquals("crash", json.getString("type"));
        assertEquals("e-1", json.getString("eid"));
        // No count was set, so "ec" is expected to be 0.
        assertEquals(0, json.getLong("ec"));
        assertEquals(3, json.getLong("sessionCounter"));
        assertEquals(120, json.getLong("st"));
        assertEquals("ms", json.getString("sut"));
        assertFalse(json.has("et"));
        assertTrue(json.getBoolean("bkgd"));
        assertEquals("npe", json.getString("reason"));
        assertEquals(7, json.getLong("avi"));
        assertEquals("Pixel", json.getString("dm"));
        assertEquals("com.cysaro.wipro", json.getString("bid"));
        assertEquals("tok", json.getString("hat"));
        assertEquals("9", json.getString("hav"));
        JSONObject userdata = json.getJSONObject("userdata");
        assertEquals("gold", userdata.getString("plan"));
        assertEquals(4, userdata.getLong("visits"));
        assertFalse(userdata.has("ignored"));
        assertFalse(json.has("userdataDateTimestampMs"));
        // toString holds the type and only the custom fields, not the whole serialized beacon.
        assertEquals("BeaconEvent(crash){\"reason\":\"npe\"}", event.toString());
    }

    @Test
    public void unsetOptionalFieldsLeaveTheirKeysOut() throws Exception {
        // The reverse case: an end span without a start, and AppInfo with only the host token.
        // "hat" is still expected to be absent, so the token alone does not bring its key, while
        // "av" is expected to be present even with no version set.
        BeaconEvent event = event(null, new TimeSpan(5, "s"));
        AppInfo info = new AppInfo();
        info.hostAppToken = "tok";
        event.appInfo = info;
        JSONObject json = new JSONObject(event.serialize());
        assertEquals(5, json.getLong("et"));
        for (String key : new String[] {"st", "sut", "bkgd", "avi", "bid", "hat", "hav", "userdata"}) {
            assertFalse(key, json.has(key));
        }
        assertTrue(json.has("av"));
    }

    @Test
    public void collectorResponseIsParsedAndUnknownFieldsSkipped() throws Exception {
        // The unknown "extra" key comes first and holds a nested array and object, so parse must
        // skip whole values before it reaches the known fields. "mat" lands in mobileAgentToken.
        CollectorResponse response = CollectorResponse.parse(new JsonReader(new StringReader(
                "{\"extra\":[1,{\"a\":2}],\"command\":\"send\",\"until\":1700000000000,"
                        + "\"mat\":\"agent-token\",\"agentConfig\":{\"enabled\":true,\"rate\":5}}")));
        assertEquals("send", response.command);
        assertEquals(Long.valueOf(1700000000000L), response.until);
        assertEquals("agent-token", response.mobileAgentToken);
        assertEquals(true, response.agentConfig.values.get("enabled"));

        // An empty object leaves every field null rather than at a default.
        CollectorResponse empty = CollectorResponse.parse(new JsonReader(new StringReader("{}")));
        assertNull(empty.command);
        assertNull(empty.until);
        assertNull(empty.agentConfig);
    }

    @Test
    public void foregroundRestartsBothQueuesAndAppKeyChangeDropsTheirBeacons() {
        EventQueue primary = new EventQueue();
        EventQueue secondary = new EventQueue();
        EventBus bus = new EventBus();
        // The listener is not kept anywhere, so constructing it is expected to register it on the
        // bus.
        new BeaconLifecycleListener(primary, secondary, bus, new BeaconStore());
        primary.add("b1");
        secondary.add("b2");
        primary.pause();
        secondary.pause();

        // The foreground event unpauses both queues and keeps their beacons, so primary still
        // holds one.
        bus.post(new ForegroundEvent());
        assertFalse(primary.isPaused());
        assertFalse(secondary.isPaused());
        assertEquals(1, primary.size());

        // An app key change empties both queues.
        bus.post(new AppKeyChangedEvent());
        assertEquals(0, primary.size());
        assertEquals(0, secondary.size());
    }

    @Test
    public void tileUploadOpensAPutToTheAppKeysTilesUrl() throws Exception {
        AppIdentity app = new AppIdentity();
        app.appKey = "KEY1";
        app.appName = "Drona";
        app.bundleId = "com.cysaro.wipro";
        // The base URL ends in a slash, and the tiles URL is that base, then the app key, then
        // "/tiles".
        TileUploadRequest tiles = new TileUploadRequest(null, null,
                new URL("https://collector.example/mobile/"), app, new HttpConnectionFactory());

        // The request is only configured here; nothing is sent.
        HttpURLConnection connection = ((HttpConnection) tiles.openTilesConnection()).getConnection();
        assertEquals("https://collector.example/mobile/KEY1/tiles", connection.getURL().toString());
        assertEquals("PUT", connection.getRequestMethod());
        assertEquals(30_000, connection.getConnectTimeout());
        assertEquals(30_000, connection.getReadTimeout());
        assertEquals("KEY1", connection.getRequestProperty("ky"));
        assertEquals("Drona", connection.getRequestProperty("an"));
        assertEquals("Android", connection.getRequestProperty("osn"));
        assertEquals("com.cysaro.wipro", connection.getRequestProperty("bid"));
        assertEquals("s:1,f:1", connection.getRequestProperty("cap"));

        // Changing the key after construction changes the path of the next connection, so the key
        // is read at each open rather than kept from the first one.
        app.appKey = "KEY2";
        assertEquals("/mobile/KEY2/tiles", tiles.openTilesConnection().getUrl().getPath());
    }
}
