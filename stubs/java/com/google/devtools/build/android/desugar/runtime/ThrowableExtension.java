/*
 * Stand-in for the desugar runtime's ThrowableExtension, which the desugar/D8 tool puts into a built app;
 * not a library Maven Central serves. Prints the stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
