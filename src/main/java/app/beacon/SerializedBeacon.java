package app.beacon;

import java.io.IOException;
import java.io.Writer;

/** Beacon holding its serialized contents. */
public class SerializedBeacon extends TimestampedWriter {
    public String contents;

    /**
     * Contents are stored as given and returned unchanged by writeTo and serialize.
     */
    public SerializedBeacon(long timestamp, String contents) {
        super(timestamp);
        this.contents = contents;
    }

    @Override
    public final void writeTo(Writer writer) throws IOException {
        writer.append(contents);
    }

    @Override
    public String toString() {
        // The braces here are only for display. serialize and writeTo emit contents without them.
        return "SerializedBeacon{"
                + "\"contents\":{" + contents + "}"
                + '}';
    }

    @Override
    public final String serialize() {
        return contents;
    }

    /** Factory of SerializedBeacon. */
    public static class Factory {
        /** Creates a new SerializedBeacon. */
        public SerializedBeacon create(long timestamp, String contents) {
            return new SerializedBeacon(timestamp, contents);
        }
    }
}
