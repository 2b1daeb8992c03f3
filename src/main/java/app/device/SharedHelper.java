/*
 * Bundles several unrelated helpers into one class: each constructor stores an integer kind and
 * fills two untyped slots, primary and secondary, and each method casts those slots to the types
 * it expects. A method therefore works only on an instance built by the matching constructor; any
 * other instance fails with a ClassCastException. The File constructor pairs a file with a
 * read-write lock for readFromFile and writeToFile, and the ConnectivityManager constructor backs
 * the three network-state methods. The ImageSource constructor backs the image-queue methods,
 * whose frames pass through wrapImage. onSuccess and onFailure branch on kind, and getInstance
 * caches a key holder in a static field.
 */
package app.device;

import imaging.ImageAvailableListener;
import imaging.ImageQueue;
import imaging.ImageTags;

import logging.Loggers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.JsonReader;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk;

import com.bugsnag.android.JsonStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

import cameracontrol.CameraEntry;
import cameracontrol.CaptureSession;

import camera.FocusPoint;
import camera.Frame;
import camera.RequestCancelledException;

public final class SharedHelper implements auth.AuthResultListener, com.bugsnag.android.Connectivity, cache.Cacheable, futures.ResultCallback, streams.ValueStream, ImageQueue {
    /**
     * Set only by getInstance, the first time it runs, and returned unchanged on every later call.
     */
    public static SharedHelper fallbackHolder = null;
    public static SharedHelper keyHolder = null;
    /**
     * Picks the slot layout and the branch taken in onSuccess and onFailure. Constructors that
     * take no kind argument set a fixed value, for example 3 for a file and 20 for an image
     * source.
     */
    public final int kind;

    /**
     * Untyped slots whose meaning depends on the constructor used, for example a lock here and a
     * File in secondary for kind 3.
     */
    public Object primary;
    public Object secondary;

    private final void ignoreError(Throwable error) { }

    /**
     * Kind 19 gets the sparse array and priority queue that pollEvent uses. Every other kind gets
     * a ReentrantLock and an insertion-ordered LinkedHashMap.
     */
    public SharedHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 19:
                this.primary = new LongSparseArray();
                this.secondary = new PriorityQueue();
                break;
            default:
                this.primary = new ReentrantLock();
                this.secondary = new LinkedHashMap();
        }
    }

    /**
     * The argument order puts secondary before primary, the reverse of the four-argument
     * constructor below.
     */
    public SharedHelper(int kind, Object secondary, Object primary) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Leaves both slots null for the caller to fill, as getInstance does.
     */
    public SharedHelper(int kind, boolean marker) {
        this.kind = kind;
    }

    public SharedHelper(Object primary, Object secondary, int kind, boolean marker) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public SharedHelper(cache.CacheSource source) {
        this.kind = 5;
        // Passing kind 4 takes the default branch, so this nested helper holds a ReentrantLock and
        // a LinkedHashMap.
        SharedHelper lockedMap = new SharedHelper(4);
        this.primary = source;
        this.secondary = lockedMap;
    }

    public SharedHelper(Handler handler) {
        this.kind = 13;
        this.primary = new HashMap();
        this.secondary = handler;
    }

    /**
     * primary must hold the context and secondary the builder before showNotification runs,
     * because it reads both slots. Passing false configures the builder without posting anything.
     */
    public SharedHelper(Context ctx, geolocation.NotificationOptions options) {
        this.kind = 14;
        this.primary = ctx;
        notifications.NotificationBuilder builder = new notifications.NotificationBuilder(ctx, "geolocator_channel_01");
        builder.priority = Notification.PRIORITY_HIGH;
        this.secondary = builder;
        showNotification(options, false);
    }

    /**
     * The callback stored in primary wraps the observer and is only registered when
     * registerForNetworkChanges is called.
     */
    public SharedHelper(ConnectivityManager cm, com.bugsnag.android.NetworkChangeObserver observer) {
        this.kind = 2;
        this.secondary = cm;
        this.primary = new com.bugsnag.android.DefaultNetworkCallback(observer);
    }

    /**
     * Builds one CameraEntry per alias, and all entries share the single registry in secondary. A
     * passed CameraManagerWrapper is reused; any other object causes a new wrapper bound to the
     * main-thread handler. The set cannot hold duplicate aliases, but the HashMap does not keep
     * the set's order.
     */
    public SharedHelper(Context context, Object managerWrapper, LinkedHashSet aliases) throws camera.CameraInitException {
        this.kind = 11;
        this.primary = new HashMap();
        this.secondary = new registry.CameraRegistry();
        cameramanager.CameraManagerWrapper manager;
        if (managerWrapper instanceof cameramanager.CameraManagerWrapper) {
            manager = (cameramanager.CameraManagerWrapper) managerWrapper;
        }
        else {
            manager = cameramanager.CameraManagerWrapper.from(context, threads.MainThread.handler());
        }

        Iterator iter = aliases.iterator();
        while (iter.hasNext()) {
            String alias = (String) iter.next();
            CameraEntry entry = new CameraEntry(context, alias, manager, (registry.CameraRegistry) this.secondary);
            ((HashMap) this.primary).put(alias, entry);
        }
    }

    /**
     * The counter in secondary starts at zero.
     */
    public SharedHelper(processing.Processor processor) {
        this.kind = 12;
        this.primary = processor;
        this.secondary = new AtomicInteger(0);
    }

    public SharedHelper(DeviceContext context, logging.Logger logger) {
        this.kind = 0;
        this.primary = context;
        this.secondary = Loggers.wrap(logger);
    }

    /**
     * The lock in primary guards every read and write of the file in secondary.
     */
    public SharedHelper(File file) {
        this.kind = 3;
        this.secondary = file;
        this.primary = new ReentrantReadWriteLock();
    }

    public SharedHelper(String cameraId) {
        this.kind = 16;
        this.primary = quirks.DeviceQuirks.INSTANCE.get(ExtraSupportedOutputSizeQuirk.class);
        this.secondary = new cameraids.CameraIdentifier(cameraId);
    }

    /**
     * secondary stays null, so wrapImage attaches empty tags until a capture stage is stored
     * there.
     */
    public SharedHelper(readers.ImageSource source) {
        this.kind = 20;
        this.primary = source;
    }

    // Lazily creates the shared holder of the two bundled RSA public keys.
    public static SharedHelper getInstance() {
        // Only the first call builds the holder. Later calls return the cached object even when
        // parsing left one or both keys null, so a failure is never retried.
        if (fallbackHolder == null) {
            SharedHelper holder = new SharedHelper(8, false);
            holder.primary = null;
            holder.secondary = null;
            try {
                try {
                    // Base64.DEFAULT tolerates the embedded newlines.
                    byte[] bytes = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNFGdEpQ1d8cPqekvvEDQyBGnI\nKwvjX9o3OmnnqWMGbIiFYIpc21QeG7aqizuWdXlgS5M9rstDfHQfG/AaPElJ7Yix\nBCau4hdVwFpRmb9NIuqavDeHKP9BKPZ01Ra5/666NGKBqmkRRer3lBCe6EKNUc2U\n/DZg6U/Q3CTPiORt/wIDAQAB",
                            Base64.DEFAULT);
                    // Parses the decoded bytes as an X.509 SubjectPublicKeyInfo into an RSA public
                    // key held in primary.
                    holder.primary = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
                } catch (NullPointerException e) {
                    // Only a NullPointerException is handled here. Other failures, such as invalid
                    // Base64 or an invalid key spec, jump to the outer catch and skip the second
                    // key.
                    e.printStackTrace();
                }
                // secondary was reset to null just above, so the second key is always attempted
                // once the first step finishes.
                if (holder.secondary == null) {
                    try {
                        byte[] bytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuyqBGJVxu+5Z2ZwItIhl\noxI53CVpYUR3OWAQyAQNcMhDDf3nGsxLLHP8kGWqrpLn1uAIgI+EIAl0sM+i1leD\nFD+sYU2rkUVZgpwO7ly+THBFw/YcZNwS094NBdhzxmCCFbCKHVNzDLirlV9T2q4k\nJhjaEmyCOtSU6+mdjcHhbcbF6lKYx8tfQlpPmyM5suFY138qtEoB4b+q/j8q22MI\naUotg1Av257RuMh97hAwoi5D7HS5LH0piLIN/au/X08rxbXnWNdgQtFtUeCNy3vw\nkO0ykg5qH942X8poQ+a9GgBUeDBpY4GSIv6/qq+zJxiJxpoL0SGKAP3FlcuLr07f\nxwIDAQAB",
                                Base64.DEFAULT);
                        holder.secondary = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
                    } catch (NullPointerException e) {
                        // Turns the NullPointerException into a checked Exception that the outer
                        // catch only prints.
                        throw new Exception("\u516c\u94a5\u8f93\u5165\u6d41\u4e3a\u7a7a");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Caches the holder even with null keys, so callers must handle a null primary or
            // secondary.
            fallbackHolder = holder;
        }
        return fallbackHolder;
    }

    // Drops samples older than the event and returns the one stored for it.
    public MotionEvent pollEvent(gestures.TouchSample event) {
        // secondary holds event ids in ascending order, and primary maps each id to its
        // MotionEvent. For a queue of [3, 5, 7] and an event id of 5, the loop removes 3 from
        // both, the next step pops 5, and the sample for 5 is returned, leaving [7].
        while (!((PriorityQueue) this.secondary).isEmpty() && ((Long) ((PriorityQueue) this.secondary).peek()).longValue() < event.id) {
            ((LongSparseArray) this.primary).remove(((Long) ((PriorityQueue) this.secondary).poll()).longValue());
        }
        if (!((PriorityQueue) this.secondary).isEmpty() && ((Long) ((PriorityQueue) this.secondary).peek()).longValue() == event.id) {
            ((PriorityQueue) this.secondary).poll();
        }
        // Returns null when no sample was stored for this id, and the entry is removed either way.
        MotionEvent sample = (MotionEvent) ((LongSparseArray) this.primary).get(event.id);
        ((LongSparseArray) this.primary).remove(event.id);
        return sample;
    }

    public void showNotification(geolocation.NotificationOptions options, boolean postNow) {
        icons.IconResource icon = options.icon;
        String iconName = icon.name;
        String iconType = icon.type;

        Context context = (Context) this.primary;
        // Looks up the icon by name and resource type in the app's own package. An id of 0 means
        // it was not found, and the launcher mipmap is used instead.
        int iconId = context.getResources().getIdentifier(iconName, iconType, context.getPackageName());
        if (iconId == 0) {
            iconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        }

        notifications.NotificationBuilder builder = (notifications.NotificationBuilder) this.secondary;
        builder.title = notifications.NotificationBuilder.limitLength(options.title);

        builder.notification.icon = iconId;
        builder.text = notifications.NotificationBuilder.limitLength(options.text);

        // The launch intent is null when the package has no launcher activity, and the
        // notification then gets no content intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = null;
        if (intent != null) {
            intent.setPackage(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // Above API level M, FLAG_IMMUTABLE is added. With request code 0 and
            // FLAG_UPDATE_CURRENT, repeated calls update the same pending intent.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.contentIntent = pendingIntent;
        boolean ongoing = options.ongoing;
        Notification notification = builder.notification;
        if (ongoing) {
            // Only the FLAG_ONGOING_EVENT bit is set or cleared.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        else {
            notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
        }
        // These assignments store the same builder object again, so the slot keeps pointing at the
        // configured builder.
        this.secondary = builder;
        Integer color = options.color;
        if (color != null) {
            builder.color = color;
            this.secondary = builder;
        }
        if (postNow) {
            Context appContext = (Context) this.primary;
            notifications.NotificationSender sender = new notifications.NotificationSender(appContext);
            Notification built = ((notifications.NotificationBuilder) this.secondary).build();
            Bundle extras = built.extras;
            // Without the side-channel extra, the notification is posted directly under a null tag
            // and the fixed id 75415. With it, the notification goes to the side channel as a
            // task, and the manager cancels any copy it already shows under that id.
            if (!(extras != null && extras.getBoolean("android.support.useSideChannel"))) {
                sender.manager.notify(null, 75415, built);
            }
            else {
                notifications.NotifyTask task = new notifications.NotifyTask(appContext.getPackageName(), 75415, built);
                // The shared lock makes sure only one side channel is created lazily across
                // callers.
                synchronized (notifications.NotificationSender.LOCK) {
                    if (notifications.NotificationSender.sideChannel == null) {
                        notifications.NotificationSender.sideChannel = new notifications.SideChannel(appContext.getApplicationContext());
                    }
                    notifications.NotificationSender.sideChannel.handler.obtainMessage(0, task).sendToTarget();
                }
                sender.manager.cancel(null, 75415);
            }
        }
    }

    public String getIpAddress() {
        // Above API level R, addresses come from the ConnectivityManager in secondary. Otherwise
        // they come from the WifiManager in primary, so an instance used on both kinds of device
        // needs both slots set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.secondary;
            List<LinkAddress> linkAddresses = null;
            if (connectivityManager != null) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
                if (linkProperties != null) {
                    linkAddresses = linkProperties.getLinkAddresses();
                }
            }

            if (linkAddresses != null) {
                LinkAddress linkAddress = null;
                Iterator iterator = linkAddresses.iterator();
                // Picks the first IPv4 link address.
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    String hostAddress = ((LinkAddress) next).getAddress().getHostAddress();
                    // Skips null host strings and any address without a dot, so IPv6 text forms,
                    // which use colons, are passed over.
                    if (hostAddress != null ? !text.TextUtil.containsChar(hostAddress, '.') : true)
                    continue;
                    linkAddress = (LinkAddress) next;
                    break;
                }

                if (linkAddress != null) {
                    InetAddress address = linkAddress.getAddress();
                    return address != null ? address.getHostAddress() : null;
                }
            }

            // Returns null when there is no manager, no link properties or no IPv4 address.
            return null;
        }

        WifiInfo connectionInfo = ((WifiManager) this.primary).getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();
        // An address of 0 means WifiInfo has no IPv4 address assigned.
        if (ipAddress == 0) {
            return null;
        }

        return formatIpv4(ipAddress);
    }

    /**
     * The int holds the address with its first octet in the lowest byte. For example, 0x0101A8C0
     * formats as 192.168.1.1.
     */
    public static String formatIpv4(int ipValue) {
        return String.format(
            "%d.%d.%d.%d",
            ipValue & 255, (ipValue >> 8) & 255, (ipValue >> 16) & 255, (ipValue >> 24) & 255);
    }

    // Returns the dotted netmask of the first non-loopback IPv4 address of the interface.
    public static String findBroadcastAddress(InetAddress addr) {
        try {
            // getByInetAddress returns null when no interface owns the address. The resulting
            // exception is caught below, and the method returns the empty string.
            for (InterfaceAddress interfaceAddr : NetworkInterface.getByInetAddress(addr).getInterfaceAddresses()) {
                if (interfaceAddr.getAddress().isLoopbackAddress()) continue;

                if (interfaceAddr.getAddress() instanceof Inet4Address) {
                    int shifts = interfaceAddr.getNetworkPrefixLength() - 1;
                    int mask = Integer.MIN_VALUE;
                    while (shifts > 0) {
                        mask >>= 1;
                        --shifts;
                    }

                    int octet1 = (mask >> 24) & 255;
                    int octet2 = (mask >> 16) & 255;
                    int octet3 = (mask >> 8) & 255;
                    int octet4 = mask & 255;
                    InetAddress netmask = null;

                    try {
                        StringBuilder maskBuilder = new StringBuilder();
                        maskBuilder.append(octet1);
                        maskBuilder.append('.');
                        maskBuilder.append(octet2);
                        maskBuilder.append('.');
                        maskBuilder.append(octet3);
                        maskBuilder.append('.');
                        maskBuilder.append(octet4);
                        // A dotted numeric literal is parsed directly without a name lookup.
                        netmask = InetAddress.getByName(maskBuilder.toString());
                    }
                    catch (Exception ignored) { }

                    if (netmask != null) {
                        return netmask.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e) { }

        // Reached when no non-loopback IPv4 address is found or any step throws.
        return "";
    }

    /**
     * The read lock lets several reads run at once but excludes a running write. The callback gets
     * a JsonReader over the file, and its result is cast to Streamable.
     */
    public JsonStream.Streamable readFromFile(functions.UnaryFunction callback) throws FileNotFoundException {
        try {
            Lock readLock = ((ReentrantReadWriteLock) this.primary).readLock();
            readLock.lock();
            try {
                File file = (File) this.secondary;
                Charset charset = text.Encodings.DEFAULT;
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis, charset);
                // The reader is buffered with 8192 characters.
                BufferedReader reader = new BufferedReader(isr, 8192);

                JsonStream.Streamable result;
                try {
                    result = (JsonStream.Streamable) callback.invoke(new JsonReader(reader));
                }
                catch (Throwable t) {
                    // Closes the reader before rethrowing.
                    kotlin.io.CloseableKt.closeFinally(reader, t);
                    throw t;
                }
                // Closes the reader on success. The finally block below releases the lock only
                // after the reader is closed.
                kotlin.io.CloseableKt.closeFinally(reader, null);
                return result;
            }
            finally {
                readLock.unlock();
            }
        }
        catch (Throwable t) {
            // rethrowUnchecked never returns; the throw keyword only satisfies the compiler. A
            // FileNotFoundException therefore reaches the caller unwrapped.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The write lock is exclusive, so no read sees the file while it is being rewritten. Opening
     * the FileOutputStream truncates the file before any JSON is written.
     */
    public void writeToFile(JsonStream.Streamable streamable) throws FileNotFoundException {
        try {
            Lock writeLock = ((ReentrantReadWriteLock) this.primary).writeLock();
            writeLock.lock();
            try {
                File file = (File) this.secondary;
                Charset charset = text.Encodings.DEFAULT;
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
                BufferedWriter writer = new BufferedWriter(osw, 8192);

                try {
                    streamable.toStream(new JsonStream(writer));
                }
                catch (Throwable t) {
                    // Closes the writer before rethrowing.
                    kotlin.io.CloseableKt.closeFinally(writer, t);
                    throw t;
                }
                // Closing the writer flushes the buffered JSON to the file.
                kotlin.io.CloseableKt.closeFinally(writer, null);
            }
            finally {
                writeLock.unlock();
            }
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Reports a connection whenever some network is active, without checking its capabilities.
     */
    @Override
    public boolean hasNetworkConnection() {
        return ((ConnectivityManager) this.secondary).getActiveNetwork() != null;
    }

    /**
     * Registers the callback stored in primary, which then reports default-network changes to the
     * observer.
     */
    @Override
    public void registerForNetworkChanges() {
        ((ConnectivityManager) this.secondary).registerDefaultNetworkCallback((com.bugsnag.android.DefaultNetworkCallback) this.primary);
    }

    @Override
    public String retrieveNetworkAccessState() {
        // Checks transports in a fixed order: wifi, then ethernet, then cellular. A network with
        // both wifi and cellular reports "wifi", and a missing network or missing capabilities
        // gives "none".
        Network net = ((ConnectivityManager) this.secondary).getActiveNetwork();

        NetworkCapabilities capabilities = (net != null) ? ((ConnectivityManager) this.secondary).getNetworkCapabilities(net) : null;
        if (capabilities == null) {
            return "none";
        }
        else {
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi" :
                   capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet" :
                   capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" :
                   "unknown";
        }
    }

    /**
     * Removes the pending timeout task first, so it cannot fire after a result arrives. Only the
     * code "103000" with a trace id still pending opens the login activity. Any other combination
     * goes to dispatchResult.
     */
    @Override
    public void onAuthResult(String code, String message, authparams.RequestParams requestParams, JSONObject json) {
        authstore.AuthLog.debug("onBusinessComplete", "onBusinessComplete");
        auth.AuthRequest call = (auth.PendingAuthRequest) this.secondary;
        call.handler.removeCallbacks((timeouts.TimeoutTask) this.primary);
        if (!"103000".equals(code) || !authstore.AuthStore.pendingTraces.containsKey(requestParams.getString("traceId", ""))) {
            call.dispatchResult(code, message, requestParams, json);
        }
        else {
            // The trace id is passed to the activity as an extra. The request params are stored
            // under that id so the activity can look them up.
            String traceId = requestParams.getString("traceId", "");
            Intent intent = new Intent();

            intent.putExtra("traceId", traceId);

            if (traceId != null) {
                authstore.AuthStore.paramsByTrace.put(traceId, requestParams);
            }

            Context context = call.context;
            intent.setClassName(context, "com.cmic.gen.sdk.view.GenLoginAuthActivity");
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that may
            // not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 10 removes the finished session from the closing set. States 1 and 4 go straight to
        // the close check. States 5, and 6 with a non-zero error code, log first and then check;
        // any other state returns early.
        switch (this.kind) {
            case 10:
                ((cameracontrol.CameraController) this.secondary).closingSessions.remove((CaptureSession) this.primary);

                int tag = cameracontrol.StateIndex.of(((cameracontrol.CameraController) this.secondary).state);
                if (tag != 1 && tag != 4) {
                    if (tag != 5 && (tag != 6 || ((cameracontrol.CameraController) this.secondary).errorCode == 0)) {
                        return;
                    }
                    ((cameracontrol.CameraController) this.secondary).debugLog("Camera reopen required. Checking if the current camera can be closed safely.", null);
                }

                // The device is closed and cleared only after every closing session has finished
                // and a device is still open.
                if (((cameracontrol.CameraController) this.secondary).closingSessions.isEmpty() && ((cameracontrol.CameraController) this.secondary).device != null) {
                    ((cameracontrol.CameraController) this.secondary).debugLog("closing camera", null);
                    ((cameracontrol.CameraController) this.secondary).device.close();
                    ((cameracontrol.CameraController) this.secondary).device = null;
                }
                break;
            default:
                // Other kinds report result code 0 with the surface to the consumer; onFailure
                // reports 1 for the same surface.
                camera.SurfaceResult surfaceResult = new camera.SurfaceResult(0, (Surface) this.secondary);
                ((support.ResultConsumer) this.primary).accept(surfaceResult);
        }
    }

    @Override
    public void onFailure(Throwable th) {
        switch (this.kind) {
            case 10:
                // Kind 10 ignores failures, so a failed close never triggers the device-close
                // check.
                break;
            default:
                boolean cancelled = th instanceof RequestCancelledException;
                StringBuilder sb = new StringBuilder();
                sb.append("Camera surface session should only fail with request cancellation. Instead failed due to:\n");
                sb.append(th);
                // Treats any failure other than a request cancellation as a broken state. The
                // message is built before the check runs, even when the check passes.
                support.Checks.checkState(sb.toString(), cancelled);
                camera.SurfaceResult surfaceResult = new camera.SurfaceResult(1, (Surface) this.secondary);
                ((support.ResultConsumer) this.primary).accept(surfaceResult);
        }
    }

    @Override
    public Object collectFlow(streams.StreamCollector collector, continuations.Resumable continuation) {
        // Wraps the downstream collector with the transform from secondary and delegates to the
        // source stream in primary. The suspension marker is passed through unchanged; any other
        // outcome becomes VoidResult.
        refs.ValueRef ref = new refs.ValueRef();
        collectors.MappingCollector mapping = new collectors.MappingCollector(ref, collector, (transforms.Transform) this.secondary);
        Object outcome = ((notifications.SourceStream) this.primary).collectFlow(mapping, continuation);
        if (outcome == suspension.SuspendState.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return results.VoidResult.INSTANCE;
    }

    /**
     * Registers a relay that carries both this wrapper and the caller's listener, instead of
     * handing the listener to the source directly.
     */
    @Override
    public void addListener(ImageAvailableListener listener, Executor executor) {
        ((readers.ImageSource) this.primary).addListener(new relay.ListenerRelay(19, this, listener), executor);
    }

    @Override
    public Frame acquireNextImage() {
        // Frames pass through wrapImage, and a null frame stays null.
        return wrapImage(((readers.ImageSource) this.primary).acquireNextImage());
    }

    @Override
    public Frame acquireLatestImage() {
        return wrapImage(((readers.ImageSource) this.primary).acquireLatestImage());
    }

    /**
     * This and the remaining ImageQueue methods delegate straight to the image source in primary.
     */
    @Override
    public void close() {
        ((readers.ImageSource) this.primary).close();
    }

    @Override
    public int getCapacity() {
        return ((readers.ImageSource) this.primary).getCapacity();
    }

    @Override
    public int getFormat() {
        return ((readers.ImageSource) this.primary).getFormat();
    }

    @Override
    public int getHeight() {
        return ((readers.ImageSource) this.primary).getHeight();
    }

    @Override
    public int getWidth() {
        return ((readers.ImageSource) this.primary).getWidth();
    }

    @Override
    public Surface getSurface() {
        return ((readers.ImageSource) this.primary).getSurface();
    }

    @Override
    public void release() {
        ((readers.ImageSource) this.primary).release();
    }

    // Maps a normalized view point to sensor orientation, mirroring for the front camera.
    public FocusPoint mapPoint(float x, float y, float width) {
        imaging.LensInfo camInfo = (imaging.LensInfo) this.secondary;

        // Front-camera points are mirrored twice: once through the angle and once on x at the end.
        boolean frontCamera = camInfo.getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT;

        int angle = 0;
        try {
            // A failure here leaves the angle at 0, so the point is only mirrored, not rotated.
            // For a front camera, the angle is negated modulo 360, so 90 becomes 270.
            angle = camInfo.getSensorRotation(((Display) this.primary).getRotation());
            if (frontCamera) {
                angle = (360 - angle) % 360;
            }
        }
        catch (Exception ignored) { }

        float newX = x;
        float newY = y;

        // For 90 and 270 degrees, the axes swap before the flips. For a back camera at 90 degrees,
        // (0.2, 0.7) becomes (0.7, 0.2) and then (0.7, 0.8).
        if (angle == 90 || angle == 270) {
            newX = y;
            newY = x;
        }

        switch (angle) {
            case 90:
                newY = 1 - newY;
                break;
            case 180:
                newX = 1 - newX;
                newY = 1 - newY;
                break;
            case 270:
                newX = 1 - newX;
                break;
        }

        // For a front sensor at 90 degrees, the angle becomes 270, (0.2, 0.7) swaps to (0.7, 0.2),
        // x flips to 0.3, and the mirror gives (0.7, 0.2).
        if (frontCamera) {
            newX = 1 - newX;
        }

        FocusPoint point = new FocusPoint();
        point.x = newX;
        point.y = newY;
        // The width is stored unchanged as the region size; only the coordinates are transformed.
        point.size = width;

        return point;
    }

    public camera.SizedFrame wrapImage(Frame image) {
        if (image == null) {
            return null;
        }

        // The tag uses the stage's key and only its first value.
        Pair pair = this.secondary == null ? null : new android.util.Pair(((capture.CaptureStage) this.secondary).tagKey, ((capture.CaptureStage) this.secondary).tagValues.get(0));

        ImageTags tags;

        if (pair == null) {
            tags = ImageTags.EMPTY;
        }
        else {
            String key = (String) pair.first;
            Object value = pair.second;

            ArrayMap map = new ArrayMap();
            map.put(key, value);

            tags = new ImageTags(map);
        }

        // Clearing the stage means only the next frame gets the tag; later frames get empty tags
        // until a stage is stored again.
        this.secondary = null;

        // Width, height and the frame's timestamp are copied, and the first metadata argument is
        // left null.
        return new camera.SizedFrame(image, new Size(image.getWidth(), image.getHeight()),
            new frames.FrameMetadata(new metadata.ImmutableInfo(null, tags, image.getInfo().getTimestamp())));
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased at run time, so the cast is not checked and the original throwable is thrown
        // unwrapped. The declared RuntimeException return type lets callers write throw in front
        // of the call.
        throw (T) thrown;
    }

}
