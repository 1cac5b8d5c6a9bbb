/*
 * Single shared holder for the latest remote Config. The volatile field makes a config set on one
 * thread visible to getLatestConfig on others, and each set replaces the previous one.
 */
package games.my.mrgs.internal.config;

/**
 * Holds the latest config the SDK received; null until it has one.
 */
public final class MRGSRemoteConfig {
    private static final MRGSRemoteConfig INSTANCE = new MRGSRemoteConfig();

    private volatile Config latestConfig;

    private MRGSRemoteConfig() {
    }

    public static MRGSRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Config getLatestConfig() {
        return latestConfig;
    }

    public void setLatestConfig(Config config) {
        latestConfig = config;
    }
}
