/*
 * Stand-in for Fabric, the crash-report service's start-up, which no registry reached here serves.
 * It starts nothing and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Ignores both arguments and returns a new instance each call, unlike the library's single
     * shared one.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
