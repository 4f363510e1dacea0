package dhq__.common;

import android.util.Patterns;

/**
 * Checks on what the user typed.
 */
public class Validator {

    /** True for null, "" and text made only of spaces. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** An address of the form name@domain.tld. */
    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
