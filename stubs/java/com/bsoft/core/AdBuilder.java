// Stand-in for the ad service's library (com.bsoft.core): it shows no ad. show() reports the
// (never shown) exit ad as closed at once, so the exit path goes on as after a closed ad.
package com.bsoft.core;

import android.app.Activity;

public class AdBuilder {

    private final AdClosedListener listener;

    private AdBuilder(Builder builder) {
        this.listener = builder.listener;
    }

    public void show() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    public static class Builder {

        private final AdClosedListener listener;

        public Builder(Activity activity, String adUnitId, AdClosedListener listener) {
            this.listener = listener;
        }

        public Builder setCancelable(boolean cancelable) {
            return this;
        }

        public Builder setAutoLoad(boolean autoLoad) {
            return this;
        }

        public AdBuilder build() {
            return new AdBuilder(this);
        }
    }
}
