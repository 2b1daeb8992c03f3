/*
 * Smoke test that prints rather than asserts: it reports two public keys' modulus sizes, feeds the
 * first non-loopback IPv4 address to findBroadcastAddress, queries network state through a
 * ConnectivityManager, and posts a location notification whose title and text are read back from
 * Robolectric's shadow manager.
 */
package app.device;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

// Run with: mvn -B test -Dtest=Example. Robolectric plays the host app; this prints what a few
// helpers give.
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The casts below assume both keys are RSA; any other key type throws ClassCastException.
        SharedHelper keys = SharedHelper.getInstance();
        System.out.println("keys: " + ((RSAPublicKey) keys.primary).getModulus().bitLength() + " and "
            + ((RSAPublicKey) keys.secondary).getModulus().bitLength() + " bits");

        // Keeps the first non-loopback IPv4 address over all interfaces; the null check turns
        // later matches into no-ops.
        InterfaceAddress first = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress a : ni.getInterfaceAddresses()) {
                if (first == null && !a.getAddress().isLoopbackAddress() && a.getAddress() instanceof Inet4Address) {
                    first = a;
                }
            }
        }
        System.out.println("netmask of " + first.getAddress().getHostAddress() + ": " + SharedHelper.findBroadcastAddress(first.getAddress()));

        // The connectivity callback is an empty lambda; only the two query results are printed.
        SharedHelper network = new SharedHelper(app.getSystemService(ConnectivityManager.class), connected -> { });
        System.out.println("network: " + network.hasNetworkConnection() + ", " + network.retrieveNetworkAccessState());

        geolocation.NotificationOptions options = new geolocation.NotificationOptions();
        options.icon = new icons.IconResource();
        options.icon.name = "android:drawable/ic_dialog_map";
        options.icon.type = "drawable";
        options.title = "Location";
        options.text = "Your location is in use";
        new SharedHelper(app, options).showNotification(options, true);
        // The notification is fetched back by the fixed id 75415, so the print only works if
        // showNotification posts under that id.
        Notification posted = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(75415);
        System.out.println("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
            + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
