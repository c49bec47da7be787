/*
 * Stand-in for Google Analytics v2's GAServiceManager: an analytics service, not rebuilt here.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }
}
