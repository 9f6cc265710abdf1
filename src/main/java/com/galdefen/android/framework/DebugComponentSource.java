package com.galdefen.android.framework;

/**
 * Base of {@link DebugComponent}'s companion: a Java getter, so Kotlin callers can write both
 * {@code DebugComponent.getInstance()} and {@code DebugComponent.instance}.
 */
public abstract class DebugComponentSource {
    private static DebugComponent instance;
    private static boolean looked;

    /** The debug build's component (com.galdefen.writing.DebugComponentImpl), or null. */
    public synchronized DebugComponent getInstance() {
        if (!looked) {
            looked = true;
            instance = Components.load("com.galdefen.writing.DebugComponentImpl", DebugComponent.class);
        }
        return instance;
    }
}
