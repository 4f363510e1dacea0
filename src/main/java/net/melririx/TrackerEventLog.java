/*
 * Keeps a mutable list of entries that pair a Long key with a String value and sort by key. It
 * also has two static helpers that turn raw strings into a non-negative long or a URL-decoded
 * string.
 */
package net.melririx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of keyed entries along with parsing helpers.
 */
public final class TrackerEventLog {
  public final List<KeyedEntry> events = new ArrayList<KeyedEntry>();

  /**
   * Uses the raw Comparable, so compareTo casts its argument: a non-KeyedEntry throws
   * ClassCastException and a null key on either side throws NullPointerException.
   */
  public static final class KeyedEntry implements Comparable {
    public final Long key;
    public final String value;

    public KeyedEntry(Long key, String value) {
      this.key = key;
      this.value = value;
    }

    static public String getValue(TrackerEventLog.KeyedEntry entry) {
      return entry.value;
    }

    @Override public final int compareTo(Object entry) {
      return key.compareTo(((KeyedEntry) entry).key);
    }
  }

  /**
   * Returns null for null, non-numeric, overflowing or negative text, so "-5" gives null while "0"
   * gives 0.
   */
  public static Long parseNonNegativeLong(String value) {
    try {
      Long result = Long.valueOf(value);
      return result < 0 ? null : result;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Decoding turns "+" into a space and throws IllegalArgumentException on a malformed percent
   * escape, while UTF-8 is always supported.
   */
  public static String urlDecode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

}
