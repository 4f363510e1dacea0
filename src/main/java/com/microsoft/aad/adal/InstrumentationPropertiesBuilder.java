/*
 * Collects string properties that describe an authentication error or result into one map,
 * dropping any null value. Each constructor fills the map from an exception, from a request plus
 * an exception, or from a request plus a result, and add then chains further entries. Every write
 * goes through addProperty, so a repeated key overwrites the earlier value. build hands back the
 * builder's own map, so entries added after build still show in it.
 */
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.Map;

public class InstrumentationPropertiesBuilder {
    public final Map<String, String> mProperties = new HashMap<>();

    public InstrumentationPropertiesBuilder(Exception e) {
        addProperty("ErrorClass", e.getClass().getSimpleName());
        addProperty("ErrorMessage", e.getMessage());
    }

    public InstrumentationPropertiesBuilder(AuthenticationRequest request,
                                            Exception e) {
        addPropertiesForRequest(request);

        // The class and message come from the cause when there is one, but ErrorCode still comes
        // from the outer exception: an AuthenticationException wrapping an IOException records
        // ErrorClass IOException together with the outer code.
        Throwable throwable = e.getCause() == null ? e : e.getCause();
        Class<? extends Throwable> errorType = throwable.getClass();
        ADALError code = (e instanceof AuthenticationException) ? ((AuthenticationException) e).getCode() : null;
        addProperty("ErrorClass", errorType.getSimpleName());
        addProperty("ErrorMessage", throwable.getMessage());
        if (code != null) {
            addProperty("ErrorCode", code.getDescription());
        }
    }

    public InstrumentationPropertiesBuilder(AuthenticationRequest request,
                                            AuthenticationResult result) {
        addPropertiesForRequest(request);

        if (result != null) {
            addProperty("ErrorMessage", result.getErrorDescription());
            addProperty("ErrorCode", result.getErrorCode());
        }
    }

    /**
     * Needs a non-null request, since a getter is called on it for every property.
     */
    private void addPropertiesForRequest(AuthenticationRequest request) {
        addProperty("UserId", request.getUserId());
        addProperty("ResourceName", request.getResource());
        addProperty("Authority", request.getAuthority());
        addProperty("CorrelationId", request.getCorrelationId().toString());
    }

    // Null values are skipped rather than stored.
    private void addProperty(String propertyName, String propertyValue) {
        if (propertyValue != null) {
            mProperties.put(propertyName, propertyValue);
        }
    }

    public InstrumentationPropertiesBuilder add(String propertyName, String propertyValue) {
        addProperty(propertyName, propertyValue);
        return this;
    }

    public Map<String, String> build() {
        return mProperties;
    }
}
