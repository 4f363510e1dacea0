/*
 * Builds telemetry property maps from an AuthenticationRequest plus an exception or a result, and
 * checks which keys appear. The request supplies UserId, ResourceName, Authority and
 * CorrelationId. The failure supplies ErrorClass, ErrorMessage and ErrorCode, add puts in extra
 * pairs, and a null value leaves its key out of the map.
 */
package com.microsoft.aad.adal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import org.junit.Test;

/** The telemetry property map of a request and its outcome. */
public class InstrumentationPropertiesBuilderTest {
    private static final UUID CORRELATION = UUID.fromString("0f8fad5b-d9cb-469f-a165-70867728950e");

    /**
     * Authority, resource and correlation id are fixed; only the user id varies, and passing null
     * exercises the missing case.
     */
    private static AuthenticationRequest request(String userId) {
        return new AuthenticationRequest("https://login.example/tenant", "https://graph.example", userId,
                CORRELATION);
    }

    @Test
    public void failedRequestIsDescribedByItsCauseAndCode() {
        Exception failure = new AuthenticationException(ADALError.AUTH_FAILED, "outer",
                new IOException("socket closed"));
        Map<String, String> props = new InstrumentationPropertiesBuilder(request("ana@example"), failure)
                .add("Attempt", "2").build();

        assertEquals("ana@example", props.get("UserId"));
        assertEquals("https://graph.example", props.get("ResourceName"));
        assertEquals("https://login.example/tenant", props.get("Authority"));
        assertEquals(CORRELATION.toString(), props.get("CorrelationId"));
        // Class and message come from the IOException cause, not from the outer exception, whose
        // message is "outer".
        assertEquals("IOException", props.get("ErrorClass"));
        assertEquals("socket closed", props.get("ErrorMessage"));
        // The code is the error's text, not the constant name AUTH_FAILED.
        assertEquals("Authentication failed", props.get("ErrorCode"));
        assertEquals("2", props.get("Attempt"));
    }

    @Test
    public void missingValuesStayOutOfTheMap() {
        // A null user id drops UserId, and an exception that carries no ADAL error adds no
        // ErrorCode.
        Map<String, String> plain = new InstrumentationPropertiesBuilder(request(null),
                new IllegalStateException("bad state")).build();
        assertFalse(plain.containsKey("UserId"));
        assertEquals("IllegalStateException", plain.get("ErrorClass"));
        assertFalse(plain.containsKey("ErrorCode"));

        Map<String, String> noResult = new InstrumentationPropertiesBuilder(request("u"),
                (AuthenticationResult) null).build();
        // With a null result, only the four request entries remain.
        assertEquals(4, noResult.size());

        Map<String, String> result = new InstrumentationPropertiesBuilder(request("u"),
                new AuthenticationResult("invalid_grant", null)).build();
        assertEquals("invalid_grant", result.get("ErrorCode"));
        assertFalse(result.containsKey("ErrorMessage"));

        // When built from only an exception, the map holds ErrorClass and nothing else.
        Map<String, String> bare = new InstrumentationPropertiesBuilder(new RuntimeException()).build();
        assertEquals("RuntimeException", bare.get("ErrorClass"));
        assertEquals(1, bare.size());
    }
}
