/*
 * Wraps a native routine that rebuilds a new APK from an old APK and a patch file, and reports
 * whether its library loaded.
 */
package com.nd.rj.common.incrementalupdates;

public final class ApplyPatch {
    private static final boolean sCanUseNative;

    static {
        boolean canUseNative = false;
        // Any Throwable, including UnsatisfiedLinkError, leaves the flag false instead of failing
        // class initialisation.
        try {
            System.loadLibrary("IncrementalUpdates");
            canUseNative = true;
        } catch (Throwable e) {
        }
        sCanUseNative = canUseNative;
    }

    public static boolean canUseNative() {
        return sCanUseNative;
    }

    public static native int applyPatch(String oldApkPath, String patchPath, String newApkPath);
}
