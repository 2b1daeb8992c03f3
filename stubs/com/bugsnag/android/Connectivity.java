// Stand-in for the error reporter's network-state interface, which no registry serves here: the
// members SharedHelper implements.
package com.bugsnag.android;

/**
 * This stub declares no unregisterForNetworkChanges, which Bugsnag's Connectivity interface also
 * has.
 */
public interface Connectivity {
    boolean hasNetworkConnection();

    void registerForNetworkChanges();

    String retrieveNetworkAccessState();
}
