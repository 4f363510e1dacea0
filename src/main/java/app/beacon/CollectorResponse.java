package app.beacon;

import android.util.JsonReader;
import app.config.AgentConfig;

import java.io.IOException;

public final class CollectorResponse {
    /** Command to execute in the phone agent. */
    public String command;

    /** Until when to keep executing the command. */
    public Long until;

    /** Mobile agent token. */
    public String mobileAgentToken;

    /** Agent configuration. */
    public AgentConfig agentConfig;

    @Override
    public final String toString() {
        return "CollectorResponse{"
                + "command='" + command + '\''
                + ", commandUntil=" + until
                + ", mobileAgentToken='" + mobileAgentToken + '\''
                + ", agentConfig=" + agentConfig
                + "'}";
    }

    /**
     * Reads one JSON object. Fields missing from it stay null, and unknown names are skipped, so
     * extra collector fields do not break parsing.
     */
    public static CollectorResponse parse(JsonReader reader) throws IOException {
        CollectorResponse response = new CollectorResponse();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("command".equals(name)) {
                response.command = reader.nextString();
            } else if ("until".equals(name)) {
                // Boxed Long, so null means the collector sent no "until".
                response.until = reader.nextLong();
            } else if ("mat".equals(name)) {
                // The wire key "mat" carries the mobile agent token.
                response.mobileAgentToken = reader.nextString();
            } else if ("agentConfig".equals(name)) {
                response.agentConfig = AgentConfig.parse(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return response;
    }
}
