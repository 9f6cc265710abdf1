package com.galdefen.android.framework;

/**
 * Finds the app's implementation of a framework component by its class name, so the framework
 * needs no compile-time link to the app.
 */
public final class Components {
    private Components() {
    }

    /** A new instance of the named class. */
    @SuppressWarnings("unchecked")
    public static <T> T load(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
