// Stand-in for the error reporter's network observer, which no registry serves here: told whether
// a default network is there.
package com.bugsnag.android;

public interface NetworkChangeObserver {
    void invoke(boolean connected);
}
