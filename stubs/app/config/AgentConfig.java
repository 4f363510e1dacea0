// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// The agent configuration a collector response carries: its plain name/value pairs (nested values
// are skipped).
package app.config;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AgentConfig {

    public final Map<String, Object> values = new LinkedHashMap<>();

    public static AgentConfig parse(JsonReader reader) throws IOException {
        AgentConfig config = new AgentConfig();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.BOOLEAN) {
                config.values.put(name, reader.nextBoolean());
            } else if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                config.values.put(name, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return config;
    }

    @Override
    public String toString() {
        return "AgentConfig" + values;
    }
}
