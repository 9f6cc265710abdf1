package com.galdefen.android.framework;

/**
 * Base of {@link DebugComponent}'s companion: a Java getter, so Kotlin callers can write both
 * {@code DebugComponent.getInstance()} and {@code DebugComponent.instance}.
 */
public abstract class DebugComponentSource {
    /** The debug build's component; this build is a release build and has none. */
    public DebugComponent getInstance() {
        return null;
    }
}
