// Stand-in for the ad service's library (com.bsoft.core): it loads and shows no ad.
package com.bsoft.core;

import android.app.Activity;

public class InterstitialAd {

    public static Builder with(Activity activity) {
        return new Builder();
    }

    public void load() {
    }

    public void show() {
    }

    public static class Builder {

        public Builder setShowOnLoad(boolean showOnLoad) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public InterstitialAd build(boolean autoLoad) {
            return new InterstitialAd();
        }
    }
}
