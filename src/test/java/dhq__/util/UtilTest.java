/*
 * Checks that the Preconditions methods return quietly on valid input and otherwise throw
 * IllegalArgumentException carrying the given message. It also checks that registering
 * BouncyCastle a second time installs its provider only once.
 */
package dhq__.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Provider;
import java.security.Security;
import org.junit.Test;

/** Argument checks and the BouncyCastle provider registration. */
public class UtilTest {
    /**
     * fail throws an AssertionError, which this catch does not take, so a check that lets bad
     * input through fails the test.
     */
    private static void assertRejected(Runnable check, String message) {
        try {
            check.run();
            fail(message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void checksPassGoodValuesAndRejectBadOnesWithTheirMessage() {
        Preconditions.checkArgument(true, "unused");
        Preconditions.checkNotNull("key", "unused");
        // Padding is allowed; only a blank string is rejected.
        Preconditions.checkNotBlank(" key ", "unused");
        Preconditions.checkNotEmpty(new byte[] {1}, "unused");

        assertRejected(() -> Preconditions.checkArgument(false, "length must be positive"), "length must be positive");
        assertRejected(() -> Preconditions.checkNotNull(null, "key is required"), "key is required");
        assertRejected(() -> Preconditions.checkNotBlank(" \t", "subject is blank"), "subject is blank");
        assertRejected(() -> Preconditions.checkNotEmpty(new byte[0], "secret is empty"), "secret is empty");
        // A null array gets the same rejection and message as an empty one.
        assertRejected(() -> Preconditions.checkNotEmpty(null, "secret is empty"), "secret is empty");
    }

    @Test
    public void bouncyCastleIsRegisteredOnceWhenOnTheClassPath() {
        assertTrue(BouncyCastleRegistry.bouncyCastleAvailable);
        BouncyCastleRegistry.registerBouncyCastle();
        // Clearing the flag makes the second call try to register again, which must still not add
        // a duplicate provider.
        BouncyCastleRegistry.providerRegistered.set(false);
        BouncyCastleRegistry.registerBouncyCastle();

        assertTrue(BouncyCastleRegistry.providerRegistered.get());
        int installed = 0;
        for (Provider p : Security.getProviders()) {
            // Providers are matched by class name, and exactly one must be installed.
            if (p.getClass().getName().equals("org.bouncycastle.jce.provider.BouncyCastleProvider")) {
                installed++;
            }
        }
        assertEquals(1, installed);
    }
}
