package net.melririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.tracker.TrackerEventBuilder;
import org.junit.Test;

/** J41: manual tracker events and the keyed log entries. */
public class TrackerEventTest {
    @Test
    public void manualEventKeepsWhatTheChainedCallsSet() throws Exception {
        ManualTrackerEvent event = new ManualTrackerEvent();
        Map<String, List<String>> headers = Collections.singletonMap("x-id", Arrays.asList("7"));
        IllegalStateException failure = new IllegalStateException("timeout");
        TrackerEventBuilder builder = event.setUrl(new URL("https://api.example/v1/items"))
                .setStartTime(1000L).setEndTime(1250L).setStatusCode(504)
                .setRequestHeaders(headers).setException(failure).setLabel("items");
        builder.finish();

        assertSame(event, builder);
        assertEquals("Manual HttpTracker", event.source);
        assertEquals("https://api.example/v1/items", event.url.toString());
        assertEquals(250L, event.endTime - event.startTime);
        assertEquals(Integer.valueOf(504), event.statusCode);
        assertSame(headers, event.requestHeaders);
        assertSame(failure, event.exception);
        assertEquals("items", event.label);
    }

    @Test
    public void logEntriesSortByKeyAndValuesParseOrDecode() {
        List<TrackerEventLog.KeyedEntry> entries = new ArrayList<>(Arrays.asList(
                new TrackerEventLog.KeyedEntry(TrackerEventLog.parseNonNegativeLong("12"), "c"),
                new TrackerEventLog.KeyedEntry(TrackerEventLog.parseNonNegativeLong("3"), "a")));
        Collections.sort(entries);
        assertEquals("a", TrackerEventLog.KeyedEntry.getValue(entries.get(0)));
        assertEquals(Long.valueOf(12), entries.get(1).key);

        assertEquals(Long.valueOf(0), TrackerEventLog.parseNonNegativeLong("0"));
        assertNull(TrackerEventLog.parseNonNegativeLong("-5"));
        assertNull(TrackerEventLog.parseNonNegativeLong("abc"));
        assertNull(TrackerEventLog.parseNonNegativeLong(null));
        assertEquals("a b+c/d", TrackerEventLog.urlDecode("a+b%2Bc%2Fd"));
    }
}
