/*
 * Robolectric tests that drive SharedHelper through the constructor forms used here and check what
 * each produces: closing a capture session against a controller, surface results, mapped streams,
 * a wrapping image queue, focus-point mapping, and a camera map keyed by alias. One list, seen,
 * records callbacks and calls from fakes so each test can check both content and order; the main
 * looper is idled wherever a callback is posted to it.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import cameracontrol.CameraController;
import cameracontrol.CaptureSession;
import camera.Frame;
import camera.SizedFrame;
import camera.SurfaceResult;

@RunWith(RobolectricTestRunner.class)
public class SharedHelperCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test method, so this list starts empty in each test.
     */
    private final List<Object> seen = new ArrayList<>();

    private final CameraManager manager = app.getSystemService(CameraManager.class);

    @Before
    public void addCamera() {
        // Registers camera "0" with default characteristics so that openCamera in controller() has
        // a camera to open.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    // Opens the camera through Robolectric's CameraManager; its closing is recorded in seen.
    private CameraController controller(CameraController.State state, int errorCode) throws Exception {
        CameraController controller = new CameraController();
        // onClosed adding "closed" is the only trace a test gets that the device was closed; the
        // other callbacks do nothing.
        manager.openCamera("0", new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice device) {
                controller.device = device;
            }

            @Override
            public void onClosed(CameraDevice device) {
                seen.add("closed");
            }

            @Override
            public void onDisconnected(CameraDevice device) { }

            @Override
            public void onError(CameraDevice device, int error) { }
        }, new Handler(Looper.getMainLooper()));
        // Idling runs onOpened, so device is set before the state and error code are written and
        // the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        controller.state = state;
        controller.errorCode = errorCode;
        return controller;
    }

    /**
     * Puts sessionsClosing-1 other sessions plus the target into closingSessions, reports the
     * target closed through onSuccess, idles so any device close callback runs, and asserts only
     * the target left the set; with 2, one session remains.
     */
    private void closeSession(CameraController controller, int sessionsClosing) {
        CaptureSession session = new CaptureSession();
        for (int i = 1; i < sessionsClosing; i++) {
            controller.closingSessions.add(new CaptureSession());
        }
        controller.closingSessions.add(session);
        new SharedHelper(10, controller, session).onSuccess(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sessionsClosing - 1, controller.closingSessions.size());
    }

    @Test
    public void closedSessionClosesDeviceInClosingAndReopenStates() throws Exception {
        CameraController.State[] states = {CameraController.State.CLOSING, CameraController.State.RELEASING,
            CameraController.State.REOPENING, CameraController.State.OPENING};
        for (CameraController.State state : states) {
            CameraController controller = controller(state, 3);
            closeSession(controller, 1);
            assertNull(controller.device);
        }
        assertEquals(4, seen.size());
    }

    @Test
    public void deviceStaysOpenWhileNeeded() throws Exception {
        CameraController stillClosing = controller(CameraController.State.CLOSING, 0);
        closeSession(stillClosing, 2);
        CameraController openingFine = controller(CameraController.State.OPENING, 0);
        closeSession(openingFine, 1);
        for (CameraController.State state : new CameraController.State[] {CameraController.State.INITIALIZED,
                CameraController.State.OPENED, CameraController.State.RELEASED}) {
            closeSession(controller(state, 3), 1);
        }
        CameraController failed = controller(CameraController.State.CLOSING, 0);
        CaptureSession session = new CaptureSession();
        failed.closingSessions.add(session);
        // onFailure leaves the session in closingSessions and closes nothing, so the set still has
        // one entry.
        new SharedHelper(10, failed, session).onFailure(new Exception("gone"));
        assertEquals(1, failed.closingSessions.size());
        // No "closed" entry at all shows none of the six controllers closed its device.
        assertTrue(seen.isEmpty());
        assertTrue(stillClosing.device != null && openingFine.device != null && failed.device != null);
    }

    @Test
    public void surfaceSessionReportsSuccessAndCancellation() {
        Surface surface = new Surface(new SurfaceTexture(0));
        SharedHelper session = new SharedHelper(1, surface, (support.ResultConsumer) seen::add);
        session.onSuccess(null);
        session.onFailure(new camera.RequestCancelledException("cancelled"));
        assertEquals(0, ((SurfaceResult) seen.get(0)).code);
        assertEquals(1, ((SurfaceResult) seen.get(1)).code);
        assertSame(surface, ((SurfaceResult) seen.get(1)).surface);

        // Any other failure throws IllegalStateException with a fixed message prefix and records
        // nothing, so seen keeps its two results.
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> session.onFailure(new RuntimeException("boom")));
        assertTrue(error.getMessage().startsWith("Camera surface session should only fail with request cancellation."));
        assertEquals(2, seen.size());
    }

    @Test
    public void mappedStreamEmitsEachValueInOrder() {
        // Upstream emits 1, 2 and 3 synchronously and returns its own value, which the mapped
        // stream does not pass back.
        notifications.SourceStream upstream = (collector, continuation) -> {
            for (int i = 1; i <= 3; i++) {
                collector.emit(i, continuation);
            }
            return "finished";
        };
        transforms.Transform times10 = value -> (Integer) value * 10;
        Object result = new SharedHelper(1, times10, upstream).collectFlow((value, continuation) -> seen.add(value), null);
        // Collection returns VoidResult.INSTANCE, and seen holds 10, 20 and 30 in emit order.
        assertSame(results.VoidResult.INSTANCE, result);
        assertEquals(Arrays.asList(10, 20, 30), seen);

        // Here upstream returns the downstream's result, so a collector that suspends makes
        // collectFlow return COROUTINE_SUSPENDED unchanged.
        notifications.SourceStream once = (collector, continuation) -> collector.emit(1, continuation);
        assertSame(suspension.SuspendState.COROUTINE_SUSPENDED, new SharedHelper(1, times10, once)
            .collectFlow((value, continuation) -> suspension.SuspendState.COROUTINE_SUSPENDED, null));
    }

    // A source whose calls are recorded in seen.
    private class RecordingSource implements readers.ImageSource {
        /**
         * The frame every acquire returns; null until a test sets it.
         */
        Frame next;
        imaging.ImageAvailableListener listener;

        public void addListener(imaging.ImageAvailableListener listener, Executor executor) {
            this.listener = listener;
        }

        public Frame acquireNextImage() {
            seen.add("next");
            return next;
        }

        public Frame acquireLatestImage() {
            seen.add("latest");
            return next;
        }

        public void close() {
            seen.add("close");
        }

        /**
         * Fixed getter values let the test check that the queue forwards each getter by value.
         */
        public int getCapacity() {
            return 4;
        }

        public int getFormat() {
            return 35;
        }

        public int getHeight() {
            return 480;
        }

        public int getWidth() {
            return 640;
        }

        public Surface getSurface() {
            return null;
        }

        public void release() {
            seen.add("release");
        }
    }

    /**
     * A 640x480 frame with the shared empty tags and the given timestamp; the wrapped frame is
     * null, which SizedFrame never reads.
     */
    private static Frame frame(long timestamp) {
        return new SizedFrame(null, new Size(640, 480), new frames.FrameMetadata(new metadata.ImmutableInfo(null, imaging.ImageTags.EMPTY, timestamp)));
    }

    @Test
    public void imageQueueTagsOnlyTheFirstFrameAfterAStage() {
        RecordingSource source = new RecordingSource();
        SharedHelper queue = new SharedHelper(source);
        capture.CaptureStage stage = new capture.CaptureStage();
        stage.tagKey = "stage";
        stage.tagValues = Arrays.asList(7, 8);
        // The stage is set directly as pending before any image is taken.
        queue.secondary = stage;

        // With no image available the queue returns null and keeps the stage for the next frame.
        assertNull(queue.acquireNextImage());
        assertSame(stage, queue.secondary);
        source.next = frame(42L);
        // The first frame keeps its size and timestamp and gains the stage's key tagged with the
        // first value, 7.
        SizedFrame first = (SizedFrame) queue.acquireNextImage();
        assertEquals(new Size(640, 480), first.size);
        assertEquals(42L, first.getInfo().getTimestamp());
        assertEquals(7, first.getInfo().info.tags.getTag("stage"));
        // The stage was used up by the first frame, so the next one keeps the shared EMPTY tags.
        assertSame(imaging.ImageTags.EMPTY, ((SizedFrame) queue.acquireLatestImage()).getInfo().info.tags);

        queue.close();
        queue.release();
        // Each call reached the source exactly once, in the order made.
        assertEquals(Arrays.asList("next", "next", "latest", "close", "release"), seen);
        assertEquals(Arrays.asList(4, 35, 480, 640), Arrays.asList(queue.getCapacity(), queue.getFormat(), queue.getHeight(), queue.getWidth()));

        // Registering gives the source a listener that, when the source fires with itself, passes
        // the wrapping queue on instead; it lands at index 5, after the five recorded calls.
        queue.addListener(seen::add, Runnable::run);
        source.listener.onImageAvailable(source);
        assertSame(queue, seen.get(5));
    }

    private static CameraCharacteristics lens(int facing, int sensorOrientation) {
        // Default characteristics with only facing and sensor orientation overridden.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        return characteristics;
    }

    /**
     * Coordinates are compared within 1e-6, while the size 0.1 must come back exactly.
     */
    private void assertPoint(float x, float y, camera.FocusPoint point) {
        assertEquals(x, point.x, 1e-6f);
        assertEquals(y, point.y, 1e-6f);
        assertEquals(0.1f, point.size, 0f);
    }

    @Test
    public void focusPointFollowsSensorRotationAndMirrorsFrontCamera() {
        // At display rotation 0, the back lens with sensor 90 has rotation 90 and maps (0.2, 0.7)
        // to (0.7, 0.8), and the front lens with sensor 270 maps it to (0.3, 0.8).
        Display display = app.getSystemService(WindowManager.class).getDefaultDisplay();
        imaging.LensInfo back = new imaging.LensInfo(lens(CameraCharacteristics.LENS_FACING_BACK, 90));
        assertPoint(0.7f, 0.8f, new SharedHelper(1, back, display).mapPoint(0.2f, 0.7f, 0.1f));
        imaging.LensInfo front = new imaging.LensInfo(lens(CameraCharacteristics.LENS_FACING_FRONT, 270));
        assertPoint(0.3f, 0.8f, new SharedHelper(1, front, display).mapPoint(0.2f, 0.7f, 0.1f));

        // After ROTATION_90 both lenses give rotation 0, from (90-90+360)%360 and (270+90)%360;
        // the back point is unchanged and the front one has x mirrored to 0.8.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        assertPoint(0.2f, 0.7f, new SharedHelper(1, back, display).mapPoint(0.2f, 0.7f, 0.1f));
        assertPoint(0.8f, 0.7f, new SharedHelper(1, front, display).mapPoint(0.2f, 0.7f, 0.1f));
    }

    @Test
    public void eachAliasGetsAnEntryOnOneRegistry() throws Exception {
        // With no wrapper given, each alias gets its own entry, all holding the registry kept in
        // secondary and a manager whose handler runs on the main looper.
        SharedHelper cameras = new SharedHelper(app, null, new LinkedHashSet<>(Arrays.asList("back", "front")));
        HashMap entries = (HashMap) cameras.primary;
        cameracontrol.CameraEntry back = (cameracontrol.CameraEntry) entries.get("back");
        cameracontrol.CameraEntry front = (cameracontrol.CameraEntry) entries.get("front");
        assertNotSame(back, front);
        assertEquals("front", front.alias);
        assertSame(cameras.secondary, back.registry);
        assertSame(back.registry, front.registry);
        assertSame(Looper.getMainLooper(), back.manager.handler.getLooper());

        cameramanager.CameraManagerWrapper given = cameramanager.CameraManagerWrapper.from(app, new Handler(Looper.getMainLooper()));
        // A wrapper passed in is used as is rather than replaced.
        SharedHelper withWrapper = new SharedHelper(app, given, new LinkedHashSet<>(Arrays.asList("back")));
        assertSame(given, ((cameracontrol.CameraEntry) ((HashMap) withWrapper.primary).get("back")).manager);
    }
}
