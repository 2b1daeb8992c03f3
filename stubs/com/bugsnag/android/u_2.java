// Stand-in for the error reporter's network callback, which no registry serves here: tells the
// observer when the default network comes and goes.
package com.bugsnag.android;

import android.net.ConnectivityManager;
import android.net.Network;

public class u_2 extends ConnectivityManager.NetworkCallback {
    private final o_2 observer;

    public u_2(o_2 observer) {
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
