// Stands in for Wultra SSL pinning's WultraDebug (a replacement written for this build).
package com.wultra.android.sslpinning.service;

public class WultraDebug {

    /**
     * NONE logs nothing; RELEASE and DEBUG log failed updates and checks.
     */
    public enum WultraLoggingLevel {
        NONE,
        RELEASE,
        DEBUG
    }

    public static WultraLoggingLevel loggingLevel = WultraLoggingLevel.NONE;
}
