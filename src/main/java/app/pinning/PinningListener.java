package app.pinning;

/**
 * Outcome callbacks for a pinning operation. Each method receives a human-readable string
 * describing a success, a failure or a warning.
 */
public interface PinningListener {
    /**
     * Describes a successful pinning operation.
     *
     * @param type Human readable string describing the type of success.
     */
    void onSuccess(String type);

    /**
     * Describes a failed pinning operation.
     *
     * @param error Human readable string describing the failure.
     */
    void onFailure(String error);

    /**
     * Describes a potentially problematic pinning operation.
     *
     * @param type  Human readable string describing the warning.
     */
    void onWarning(String type);
}
