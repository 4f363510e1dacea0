/*
 * Collects the details of one tracked HTTP call in public fields, filled through fluent setters
 * that each store their argument and return this, so calls can be chained. Any field not set stays
 * null, except source, which starts with a fixed label. The setters neither copy nor check their
 * arguments, so the header maps are held by reference.
 */
package net.melririx;

import net.tracker.TrackerEventBuilder;
import java.net.URL;
import java.util.List;
import java.util.Map;

public abstract class TrackerEvent implements TrackerEventBuilder {

  /**
   * This default stays until setSource replaces it, and setSource(null) leaves it null.
   */
  public String source = "Manual HttpTracker";
  public Long startTime;
  public Long endTime;
  public String message;
  public URL url;
  public Exception exception;
  public String label;
  /**
   * Boxed so that null can mean no status was set; setStatusCode autoboxes its int, so once it is
   * called this is never null.
   */
  public Integer statusCode;

  /**
   * Kept apart from exception, since setThrowable and setException fill different fields and
   * neither sets the other.
   */
  public Throwable throwable;
  public Map<String, List<String>> requestHeaders;
  public Map<String, List<String>> responseHeaders;

  @Override public TrackerEventBuilder setEndTime(Long endTime) {
    this.endTime = endTime;
    return this;
  }

  @Override public TrackerEventBuilder setSource(String source) {
    this.source = source;
    return this;
  }


  @Override public TrackerEventBuilder setUrl(URL url) {
    this.url = url;
    return this;
  }

  @Override public TrackerEventBuilder setRequestHeaders(Map<String, List<String>> headers) {
    this.requestHeaders = headers;
    return this;
  }

  @Override
  public TrackerEventBuilder setResponseHeaders(Map<String, List<String>> headers) {
    this.responseHeaders = headers;
    return this;
  }

  @Override public TrackerEventBuilder setThrowable(Throwable t) {
    this.throwable = t;
    return this;
  }

  @Override public TrackerEventBuilder setLabel(String label) {
    this.label = label;
    return this;
  }

  @Override public TrackerEventBuilder setStatusCode(int code) {
    this.statusCode = code;
    return this;
  }

  @Override public TrackerEventBuilder setException(Exception e) {
    this.exception = e;
    return this;
  }

  @Override public TrackerEventBuilder setMessage(String m) {
    this.message = m;
    return this;
  }

  @Override public TrackerEventBuilder setStartTime(Long startTime) {
    this.startTime = startTime;
    return this;
  }
}
