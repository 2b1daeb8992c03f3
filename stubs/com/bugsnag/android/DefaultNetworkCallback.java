// Stand-in for the error reporter's network callback, which no registry serves here: tells the
// observer when the default network comes and goes.
package com.bugsnag.android;

import android.net.ConnectivityManager;
import android.net.Network;

public class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    private final NetworkChangeObserver observer;

    public DefaultNetworkCallback(NetworkChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onAvailable(Network network) {
        this.observer.invoke(true);
    }

    @Override
    public void onLost(Network network) {
        this.observer.invoke(false);
    }
}
