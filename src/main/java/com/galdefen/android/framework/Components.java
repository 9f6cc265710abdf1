package com.galdefen.android.framework;

import timber.log.Timber;

/**
 * Finds the app's implementation of a framework component by its class name, so the framework
 * needs no compile-time link to the app.
 */
public final class Components {
    private Components() {
    }

    /** A new instance of the named class, or null when the class is not in the app. */
    @SuppressWarnings("unchecked")
    public static <T> T load(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            Timber.w("%s is not in the app", className);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
