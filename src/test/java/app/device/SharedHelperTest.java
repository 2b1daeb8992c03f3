/*
 * Exercises SharedHelper, whose constructors each set it up for one job: holding two bundled RSA
 * keys as a singleton, handing out stored touch events by id, posting a location notification,
 * reporting the device's IPv4 address and netmask, reading and writing a JSON file, reporting
 * network state and changes, and relaying login results. Most tests build a fresh helper through
 * the constructor for that job and check either its methods or the generic primary and secondary
 * fields it fills. Robolectric supplies the system services as shadows, so the tests plant
 * network, Wi-Fi, package and notification state directly and read back what the helper posted or
 * started.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.LongSparseArray;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SharedHelperTest {
    /**
     * JUnit makes a new test instance per test, so every test gets these services fresh from the
     * Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    @Test
    public void bundledKeysAreRsa1024And2048InOneHolder() {
        SharedHelper keys = SharedHelper.getInstance();
        // Key sizes are read from the RSA modulus bit length: primary must be 1024 bits and
        // secondary 2048.
        assertEquals(1024, ((RSAPublicKey) keys.primary).getModulus().bitLength());
        assertEquals(2048, ((RSAPublicKey) keys.secondary).getModulus().bitLength());
        assertSame(keys, SharedHelper.getInstance());
    }

    @Test
    public void pollEventGivesStoredEventAndDropsOlderIds() {
        // With this constructor primary is a LongSparseArray of events keyed by id and secondary a
        // PriorityQueue of those ids, which the loop fills by hand.
        SharedHelper samples = new SharedHelper(19);
        MotionEvent[] events = new MotionEvent[4];
        for (long id = 1; id <= 3; id++) {
            // Events sit at index equal to their id, leaving slot 0 unused; the id also becomes
            // the event time.
            events[(int) id] = MotionEvent.obtain(0, id, MotionEvent.ACTION_DOWN, 0, 0, 0);
            ((LongSparseArray) samples.primary).put(id, events[(int) id]);
            ((PriorityQueue) samples.secondary).add(id);
        }
        // Polling id 2 returns its event and also discards id 1 from both structures, since it is
        // older, leaving only 3 queued.
        assertSame(events[2], samples.pollEvent(sample(2)));
        assertNull(((LongSparseArray) samples.primary).get(1));
        assertEquals(Arrays.asList(3L), new ArrayList<>((PriorityQueue) samples.secondary));
        // A second poll for the same id finds nothing, because the first poll consumed it.
        assertNull(samples.pollEvent(sample(2)));
    }

    /**
     * Only the id is set, as that is all pollEvent is shown to use here.
     */
    private static gestures.TouchSample sample(long id) {
        gestures.TouchSample sample = new gestures.TouchSample();
        sample.id = id;
        return sample;
    }

    private geolocation.NotificationOptions options(boolean ongoing) {
        geolocation.NotificationOptions options = new geolocation.NotificationOptions();
        options.icon = new icons.IconResource();
        // This framework resource name resolves to android.R.drawable.ic_dialog_info, as the test
        // checks further down.
        options.icon.name = "android:drawable/ic_dialog_info";
        options.icon.type = "drawable";
        options.title = "Tracking";
        options.text = "Location is on";
        options.ongoing = ongoing;
        options.color = 0xFF3366CC;
        return options;
    }

    @Test
    public void locationNotificationIsPostedUnderFixedIdAndReplaced() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        SharedHelper notifier = new SharedHelper(app, options(true));
        // Building the helper alone posts nothing; only showNotification does.
        assertEquals(0, shadowOf(nm).size());

        notifier.showNotification(options(true), true);
        // The notification is always posted under this one fixed id.
        Notification posted = shadowOf(nm).getNotification(75415);
        assertEquals("Tracking", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Location is on", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0xFF3366CC, posted.color);
        assertEquals(1, posted.priority);
        assertEquals(android.R.drawable.ic_dialog_info, posted.icon);
        assertEquals("geolocator_channel_01", posted.getChannelId());
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // No content intent is attached because this test app declares no launcher activity.
        assertNull(posted.contentIntent);

        geolocation.NotificationOptions quiet = options(false);
        // Builds a 6000-character string of 'x' so the length cap can be seen: the builder keeps
        // only 5120 characters.
        quiet.text = new String(new char[6000]).replace('\0', 'x');
        // An icon the host lacks falls back to its launcher icon (src/test/res).
        quiet.icon.name = "no_such_icon";
        notifier.showNotification(quiet, true);
        posted = shadowOf(nm).getNotification(75415);
        // Still one notification: reposting under the same id replaces the old one, and the flag
        // is cleared because ongoing is now false.
        assertEquals(1, shadowOf(nm).size());
        assertEquals(0, posted.flags & Notification.FLAG_ONGOING_EVENT);
        assertNotEquals(0, posted.icon);
        assertEquals(app.getResources().getIdentifier("ic_launcher", "mipmap", app.getPackageName()), posted.icon);
        assertEquals(5120, ((notifications.NotificationBuilder) notifier.secondary).text.length());
    }

    @Test
    public void notificationOpensTheHostsLauncherActivity() throws Exception {
        ComponentName launcher = new ComponentName(app, "host.MainActivity");
        // A MAIN/LAUNCHER intent filter makes the package manager resolve this activity as the
        // host's launcher, which the content intent must then target.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        new SharedHelper(app, options(true)).showNotification(options(true), true);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(75415);
        assertEquals(launcher, shadowOf(posted.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void ipAddressIsFirstIpv4OfActiveLink() throws Exception {
        // Addresses are added IPv6 first, then two IPv4 ones, so the expected result shows IPv6 is
        // skipped and only the first IPv4 is taken.
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress("fe80::1/64"));
        link.addLinkAddress(new LinkAddress("198.51.100.7/24"));
        link.addLinkAddress(new LinkAddress("198.51.100.8/24"));
        Network active = cm.getActiveNetwork();
        shadowOf(cm).setLinkProperties(active, link);
        SharedHelper ip = new SharedHelper(1, cm, app.getSystemService(WifiManager.class));
        assertEquals("198.51.100.7", ip.getIpAddress());

        LinkProperties ipv6Only = new LinkProperties();
        ipv6Only.addLinkAddress(new LinkAddress("fe80::1/64"));
        shadowOf(cm).setLinkProperties(active, ipv6Only);
        // The same helper re-reads the link properties on each call, so with no IPv4 address it
        // gives null.
        assertNull(ip.getIpAddress());
    }

    @Test
    public void ipAddressComesFromWifiUpToSdk30() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A WifiInfo with no address set, so at SDK 30 the first call yields null.
        shadowOf(wifi).setConnectionInfo(info);
        SharedHelper ip = new SharedHelper(1, cm, wifi);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 30 so the helper takes its Wi-Fi path; the finally block restores
        // it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            assertNull(ip.getIpAddress());
            shadowOf(info).setInetAddress(InetAddress.getByName("198.51.100.7"));
            assertEquals("198.51.100.7", ip.getIpAddress());
        }
        finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("1.2.3.4", SharedHelper.formatIpv4(0x04030201));
    }

    @Test
    public void netmaskOfTheInterfacesFirstIpv4Address() throws Exception {
        // Takes the host's first non-loopback IPv4 interface address as the reference for the
        // expected mask.
        InterfaceAddress first = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress a : ni.getInterfaceAddresses()) {
                if (first == null && !a.getAddress().isLoopbackAddress() && a.getAddress() instanceof Inet4Address) {
                    first = a;
                }
            }
        }
        // Builds the mask from the prefix length; for a /24, -1 << 8 is 0xFFFFFF00, which formats
        // as 255.255.255.0.
        int mask = -1 << (32 - first.getNetworkPrefixLength());
        // The unsigned shift keeps the top octet positive; a signed shift of a mask starting with
        // 255 would give -1.
        String expected = (mask >>> 24) + "." + (mask >> 16 & 255) + "." + (mask >> 8 & 255) + "." + (mask & 255);
        assertEquals(expected, SharedHelper.findBroadcastAddress(first.getAddress()));
        // An address that yields no mask gives an empty string rather than null.
        assertEquals("", SharedHelper.findBroadcastAddress(InetAddress.getLoopbackAddress()));
    }

    @Test
    public void jsonWrittenToFileIsReadBack() throws Exception {
        SharedHelper store = new SharedHelper(new File(app.getFilesDir(), "store.json"));
        // The count is written as a JSON number, yet nextString below reads it back as "3", since
        // JsonReader accepts numbers there.
        store.writeToFile(stream -> stream.writer.beginObject().name("name").value("cam").name("count").value(3).endObject());
        List<Object> read = new ArrayList<>();
        store.readFromFile(reader -> {
            // readFromFile hands the reader over untyped, so it is cast back to JsonReader.
            JsonReader json = (JsonReader) reader;
            json.beginObject();
            while (json.hasNext()) {
                read.add(json.nextName());
                read.add(json.nextString());
            }
            json.endObject();
            return null;
        });
        assertEquals(Arrays.asList("name", "cam", "count", "3"), read);
    }

    @Test
    public void fileStoreErrorsReachTheCaller() {
        SharedHelper missing = new SharedHelper(new File(app.getFilesDir(), "missing.json"));
        // A missing file surfaces as FileNotFoundException rather than being swallowed.
        assertThrows(FileNotFoundException.class, () -> missing.readFromFile(reader -> null));
        SharedHelper store = new SharedHelper(new File(app.getFilesDir(), "store.json"));
        // An IOException thrown by the streamable propagates out of writeToFile unchanged.
        assertThrows(IOException.class, () -> store.writeToFile(stream -> { throw new IOException("disk full"); }));
    }

    @Test
    public void networkStateNamesTheFirstKnownTransport() {
        SharedHelper net = new SharedHelper(cm, connected -> { });
        Network active = cm.getActiveNetwork();
        // Each row pairs with the name at the same index below: Wi-Fi beats cellular, ethernet
        // beats cellular, cellular alone is named, and Bluetooth counts as unknown.
        int[][] transports = {
            {NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI},
            {NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET},
            {NetworkCapabilities.TRANSPORT_CELLULAR},
            {NetworkCapabilities.TRANSPORT_BLUETOOTH}};
        String[] names = {"wifi", "ethernet", "cellular", "unknown"};
        for (int i = 0; i < names.length; i++) {
            // A fresh capabilities object per row keeps transports from an earlier row from
            // leaking into the next.
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            for (int t : transports[i]) {
                shadowOf(caps).addTransportType(t);
            }
            shadowOf(cm).setNetworkCapabilities(active, caps);
            assertEquals(names[i], net.retrieveNetworkAccessState());
        }
        assertTrue(net.hasNetworkConnection());

        // Once the default network is marked inactive, the helper reports no connection and the
        // state "none".
        shadowOf(cm).setDefaultNetworkActive(false);
        assertFalse(net.hasNetworkConnection());
        assertEquals("none", net.retrieveNetworkAccessState());
    }

    @Test
    public void registeredObserverHearsDefaultNetworkComeAndGo() {
        List<Boolean> heard = new ArrayList<>();
        SharedHelper net = new SharedHelper(cm, heard::add);
        net.registerForNetworkChanges();
        Network active = cm.getActiveNetwork();
        // Driving every registered callback and still getting exactly [true, false] shows
        // registration added a single callback.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(active);
            callback.onLost(active);
        }
        assertEquals(Arrays.asList(true, false), heard);
    }

    // Posts a timeout for a request, then gives the request its result with the trace id's params.
    private List<String> login(String traceId) {
        // Runs on the main looper so idleFor below can run the posted timeout if it is still
        // pending.
        Handler handler = new Handler(Looper.getMainLooper());
        List<String> results = new ArrayList<>();
        // Records "timed out" only if the timeout survives the result.
        timeouts.TimeoutTask timeout = () -> results.add("timed out");
        handler.postDelayed(timeout, 1000);
        authparams.RequestParams params = new authparams.RequestParams();
        params.putString("traceId", traceId);
        auth.PendingAuthRequest request = new auth.PendingAuthRequest(app, handler, (code, message, p, json) -> results.add(code));
        new SharedHelper(7, request, timeout).onAuthResult("103000", "ok", params, null);
        // Idling two seconds passes the one-second delay, so a timeout that was not cancelled
        // would appear in the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return results;
    }

    @Test
    public void loginResultReachesRequesterAndCancelsTimeout() {
        assertEquals(Arrays.asList("103000"), login("trace-1"));
    }

    @Test
    public void successWithPendingTraceOpensTheLoginPage() {
        // AuthStore keeps these maps in static fields, so the entry persists across tests in the
        // same run.
        authstore.AuthStore.pendingTraces.put("trace-2", "waiting");
        // With a pending trace the requester is not told and the timeout is still cancelled, so
        // nothing is recorded.
        assertTrue(login("trace-2").isEmpty());
        assertEquals("trace-2", authstore.AuthStore.paramsByTrace.get("trace-2").getString("traceId", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cmic.gen.sdk.view.GenLoginAuthActivity", started.getComponent().getClassName());
        assertEquals("trace-2", started.getStringExtra("traceId"));
    }
}
