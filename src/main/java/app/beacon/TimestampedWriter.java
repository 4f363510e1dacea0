/*
 * Base for writable objects that carry a fixed millisecond timestamp and can be serialized to a
 * string.
 */
package app.beacon;

import java.io.IOException;
import java.io.Writer;

public abstract class TimestampedWriter {
  public final long timestampMs;

  public TimestampedWriter(long timestampMs) {
    this.timestampMs = timestampMs;
  }

  public abstract void writeTo(Writer out) throws IOException;

  public abstract String serialize() throws IOException;
}
