// Stand-in for the ad service's library (com.bsoft.core): the banner container stays empty.
package com.bsoft.core.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAdBuilder {

    public BannerAdBuilder(Activity activity) {
    }

    public BannerAdBuilder setContainer(FrameLayout container) {
        return this;
    }

    public BannerAdBuilder setLayout(int layout) {
        return this;
    }

    public BannerAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public BannerAdBuilder build() {
        return this;
    }

    public void load() {
    }
}
