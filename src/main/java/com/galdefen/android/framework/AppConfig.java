/*
 * Gives the framework the app's name, type and host through an implementation loaded by class
 * name.
 */
package com.galdefen.android.framework;

import android.content.Context;

/**
 * The app's name and type; the app implements it as com.galdefen.writing.AppConfigImpl.
 */
public interface AppConfig {

    String getAppname();

    String getAppType();

    void init(Context context);

    default String getAppHost() {
        // The host comes from HostConfigManager, which loads its settings on first use.
        return HostConfigManager.INSTANCE.getHostConfig().getAppHost();
    }

    static AppConfig getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The class loads on the first getInstance call, which creates the implementation then, and
     * only once.
     */
    final class Holder {
        private static final AppConfig INSTANCE =
                Components.load("com.galdefen.writing.AppConfigImpl", AppConfig.class);

        private Holder() {
        }
    }
}
