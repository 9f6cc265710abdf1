package com.galdefen.android.framework;

/**
 * Base of {@link HostConfigManager}: a Java getter, so Kotlin callers can write both
 * {@code HostConfigManager.getHostConfig()} and {@code HostConfigManager.hostConfig}.
 */
public abstract class HostConfigSource {
    public abstract HostConfig getHostConfig();
}
