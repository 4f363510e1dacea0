/*
 * Ensures a BouncyCastle security provider is installed when the class is first loaded, and does
 * nothing if the library is absent. providerRegistered records success so that repeated calls
 * return at once.
 */
package dhq__.util;

import io.jsonwebtoken.lang.Classes;
import io.jsonwebtoken.lang.UnknownClassException;

import java.security.Provider;
import java.security.Security;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BouncyCastleRegistry {
    static {
        new BouncyCastleRegistry();
    }

    public static final AtomicBoolean providerRegistered = new AtomicBoolean(false);
    /**
     * Computed separately from registerBouncyCastle, which does not consult it.
     */
    public static final boolean bouncyCastleAvailable = Classes.isAvailable("org.bouncycastle.jce.provider.BouncyCastleProvider");

    static {
        registerBouncyCastle();
    }

    private BouncyCastleRegistry() {
    }

    public static void registerBouncyCastle() {
        if (providerRegistered.get()) {
            return;
        }
        // If the class is missing, providerRegistered stays false, so a later call tries again.
        try {
            Class<?> providerClass = Classes.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
            // An instance that other code already installed counts as registered, so no second
            // copy is added.
            for (Provider p : Security.getProviders()) {
                if (providerClass.isInstance(p)) {
                    providerRegistered.set(true);
                    return;
                }
            }
            Security.addProvider((Provider) Classes.newInstance(providerClass));
            providerRegistered.set(true);
        } catch (UnknownClassException ignored) {
            // BouncyCastle not on classpath, ignore registration.
        }
    }
}
