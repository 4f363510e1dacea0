/*
 * Checks that KeyedEntry sorts by its parsed long key, and that TrackerEventLog's number parser
 * and URL decoder handle edge cases.
 */
package net.melririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** The tracker's keyed log entries. */
public class TrackerEventTest {
    @Test
    public void logEntriesSortByKeyAndValuesParseOrDecode() {
        List<TrackerEventLog.KeyedEntry> entries = new ArrayList<>(Arrays.asList(
                new TrackerEventLog.KeyedEntry(TrackerEventLog.parseNonNegativeLong("12"), "c"),
                new TrackerEventLog.KeyedEntry(TrackerEventLog.parseNonNegativeLong("3"), "a")));
        // Keys compare as numbers, so 3 comes before 12 even though "12" would sort first as text.
        Collections.sort(entries);
        assertEquals("a", TrackerEventLog.KeyedEntry.getValue(entries.get(0)));
        assertEquals(Long.valueOf(12), entries.get(1).key);

        assertEquals(Long.valueOf(0), TrackerEventLog.parseNonNegativeLong("0"));
        // Negative, non-numeric and null input all yield null instead of throwing.
        assertNull(TrackerEventLog.parseNonNegativeLong("-5"));
        assertNull(TrackerEventLog.parseNonNegativeLong("abc"));
        assertNull(TrackerEventLog.parseNonNegativeLong(null));
        // A plus becomes a space, while %2B and %2F decode to + and /.
        assertEquals("a b+c/d", TrackerEventLog.urlDecode("a+b%2Bc%2Fd"));
    }
}
