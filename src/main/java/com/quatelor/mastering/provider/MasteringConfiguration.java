package com.quatelor.mastering.provider;

/**
 * Mastering specific configuration
 *
 */
public final class MasteringConfiguration {

    /**
     * Process-wide static flag, not per instance; it stays false until setToolSupportActive is
     * called.
     */
    private static boolean _toolSupportActive = false;

    private MasteringConfiguration() {
        // Throwing here means even a reflective instantiation fails, since all state and access
        // are static.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns whether TCP support is active or not in this configuration object.
     *
     * @return true if TCP support is active, otherwise false.
     */
    public static boolean isToolSupportActive() {
        return _toolSupportActive;
    }

    /**
     * Stores whether TCP support is active or not in this configuration object.
     *
     * @param toolSupportActive
     *            true if support is active, otherwise false (default).
     */
    public static void setToolSupportActive(boolean toolSupportActive) {
        _toolSupportActive = toolSupportActive;
    }

}
