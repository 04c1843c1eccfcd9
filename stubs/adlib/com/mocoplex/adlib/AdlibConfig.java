package com.mocoplex.adlib;

import java.util.HashMap;

/**
 * Stand-in for the ad SDK's settings (the SDK is not to be had here): it records which adapter
 * class each ad platform name is bound to and loads none of them.
 */
public class AdlibConfig {

    private static final AdlibConfig INSTANCE = new AdlibConfig();

    private final HashMap<String, String> mPlatforms = new HashMap<>();

    public static AdlibConfig getInstance() {
        return INSTANCE;
    }

    public void bindPlatform(String platform, String adapterClass) {
        mPlatforms.put(platform, adapterClass);
    }
}
