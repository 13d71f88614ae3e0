/*
 * Drives screen capture from consent to teardown. A test invokes the plug-in and passes on a
 * permission result, which makes the plug-in launch the consent activity. The test then answers
 * that activity with a projection token built from a dynamic proxy. The proxy records every method
 * the plug-in calls on the projection, so the tests can check it is started once and stopped once.
 * WorkManager is started in @Before so the capture work can be looked up by tag, and the tests
 * read the worker's state, its foreground-service intent and the live threads to see capture run
 * and then end when the launch activity is destroyed.
 */
package io.nornevo.android.screenshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.screencapture.LooperThread;
import app.screencapture.PlayerController;
import io.nornevo.android.testing.PluginTestBase;
import io.nornevo.android.unity.EscsAndroidUnityPlugin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenCaptureTest extends PluginTestBase {
    /**
     * WorkManager tags each request with its worker's class name, so this one string serves both
     * as the lookup tag and as the class matched in stack frames.
     */
    private static final String CAPTURE_WORK = CaptureWorker.class.getName();

    private final Application app = RuntimeEnvironment.getApplication();
    private WorkManager workManager;

    @Before
    public void startWorkManager() {
        // Android creates WorkManager's startup provider at process start; Robolectric on first use.
        app.getContentResolver()
                .acquireContentProviderClient("se.lordavo.taekwondogameglobaltournament.androidx-startup").close();
        workManager = WorkManager.getInstance(app);
    }

    @Test
    public void consentRunsTheCaptureWorkerWithTheProjectionUntilDetach() throws Exception {
        invoke();
        int consentRequest = askForConsent();

        // The system's consent dialog answers with a projection token.
        List<String> projectionCalls = new CopyOnWriteArrayList<>();
        // A dynamic proxy answers every IMediaProjection method, so the framework code that wraps
        // the token needs no real system service behind it.
        Object token = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    // A proxy that returns null for a primitive return type throws a
                    // NullPointerException, so boolean and int methods get FALSE and 0 instead.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == int.class ? 0 : null;
                });
        Binder binder = new Binder();
        // With the proxy attached as a local interface, asInterface on this binder returns the
        // proxy itself rather than a remote wrapper, so every projection call lands in the
        // recorder.
        binder.attachInterface((IMediaProjection) token, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The binder travels in the result intent's extras under the key that the media projection
        // manager reads it from.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        EscsAndroidUnityPlugin.onActivityResult(consentRequest, Activity.RESULT_OK, new Intent().putExtras(extras));

        // The capture starts on other threads, so the main looper is run until the controller's
        // static projection has been set.
        await(() -> PlayerController.mediaProjection != null);
        // By now exactly one call has been made on the token, and it was start.
        assertEquals(List.of("start"), projectionCalls);
        WorkInfo work = workManager.getWorkInfosByTag(CAPTURE_WORK).get().get(0);
        assertEquals(WorkInfo.State.RUNNING, work.getState());
        // The worker's request to run in the foreground reaches the application as a started
        // service intent, which carries the service type and the notification as extras.
        Intent foreground = shadowOf(app).getNextStartedService();
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, foreground.getIntExtra("KEY_FOREGROUND_SERVICE_TYPE", 0));
        Notification notification = foreground.getParcelableExtra("KEY_NOTIFICATION");
        assertEquals("EscsScreenRecorder", notification.getChannelId());
        // The notification's first action is WorkManager's cancel intent, and its workspec id must
        // match this work, so tapping it stops this capture and no other.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("ACTION_CANCEL_WORK", stop.getAction());
        assertEquals(work.getId().toString(), stop.getStringExtra("KEY_WORKSPEC_ID"));
        assertTrue(captureThreadsRunning());

        // Only the activity's destruction stops capture here; the test never cancels the work
        // itself.
        host.pause().stop().destroy();

        // Capture winds down asynchronously, so the test waits until neither the looper thread nor
        // a doWork frame is left before it checks the final state.
        await(() -> !captureThreadsRunning());
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(work.getId()).get().getState());
        assertNull(PlayerController.mediaProjection);
        // Teardown adds exactly one stop after the start.
        assertEquals(List.of("start", "stop"), projectionCalls);
    }

    @Test
    public void refusedConsentEnqueuesNoCapture() throws Exception {
        invoke();
        // A cancelled consent with null data must leave nothing enqueued under the worker's tag.
        EscsAndroidUnityPlugin.onActivityResult(askForConsent(), Activity.RESULT_CANCELED, null);

        assertTrue(workManager.getWorkInfosByTag(CAPTURE_WORK).get().isEmpty());
    }

    /** The host passes on the permission result 111; returns the consent's request code. */
    private int askForConsent() {
        EscsAndroidUnityPlugin.onRequestPermissionsResult(111, new String[0], new int[0]);
        // getNextStartedActivityForResult takes the oldest recorded launch, so this is the consent
        // activity that the permission result just caused.
        int requestCode = shadowOf(host.get()).getNextStartedActivityForResult().requestCode;
        assertNotEquals(111, requestCode);
        return requestCode;
    }

    /** The controller's looper thread, or a worker waiting in doWork. */
    private static boolean captureThreadsRunning() {
        // Scans the stack of every live thread. The check is true while any thread is a
        // LooperThread or has a CaptureWorker.doWork frame.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() instanceof LooperThread
                || Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(CAPTURE_WORK)
                        && f.getMethodName().equals("doWork")));
    }
}
