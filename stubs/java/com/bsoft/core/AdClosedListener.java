// Stand-in for the ad service's library (com.bsoft.core): it shows no ad.
package com.bsoft.core;

public interface AdClosedListener {
    void onClosed();
}
