// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// Builds a manual HTTP tracker event; finish() completes it.
package net.tracker;

import java.net.URL;
import java.util.List;
import java.util.Map;

public interface TrackerEventBuilder {

    TrackerEventBuilder setStartTime(Long startTime);

    TrackerEventBuilder setEndTime(Long endTime);

    TrackerEventBuilder setSource(String source);

    TrackerEventBuilder setUrl(URL url);

    TrackerEventBuilder setRequestHeaders(Map<String, List<String>> headers);

    TrackerEventBuilder setResponseHeaders(Map<String, List<String>> headers);

    TrackerEventBuilder setThrowable(Throwable t);

    TrackerEventBuilder setException(Exception e);

    TrackerEventBuilder setLabel(String label);

    TrackerEventBuilder setStatusCode(int code);

    TrackerEventBuilder setMessage(String message);

    void finish();
}
