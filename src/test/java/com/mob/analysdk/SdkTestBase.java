package com.mob.analysdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventDao;
import com.mob.tools.utils.Hashon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stub.server.AnalyticsServer;

/**
 * Runs the SDK in Robolectric's app against the server stand-in, reached through the JVM's proxy
 * settings. Robolectric keeps static fields from test to test but gives each test a new app, so
 * the SDK's singletons are cleared before each test and built anew on its first call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AnalyticsServer server;

    @Before
    public void startServer() throws Exception {
        resetSdk();
        server = new AnalyticsServer("example-appkey", "example-secret");
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void resetSdk() throws Exception {
        // A worker exists only once AnalySDK has started, so clearing its delegate starts nothing.
        if (field(AnalySDKWorker.class, "instance").get(null) != null) {
            workerLooper().quit();
            field(AnalySDKWorker.class, "instance").set(null, null);
            field(AnalySDK.class, "delegate").set(null, null);
        }
        field(com.mob.analysdk.storage.SdkPrefs.class, "instance").set(null, null);
        field(com.mob.analysdk.storage.SqlStore.class, "instance").set(null, null);
        field(EventUploader.class, "retryCount").set(null, 1);
        field(EventUploader.class, "maxWaitMillis").set(null, 10000);
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static Looper workerLooper() throws Exception {
        Object worker = field(AnalySDKWorker.class, "instance").get(null);
        return ((Handler) field(AnalySDKWorker.class, "handler").get(worker)).getLooper();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the worker has queued, then the callbacks it handed to the main thread. */
    protected static void settle() throws Exception {
        shadowOf(workerLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the SDK's network threads, then runs the callbacks they handed to the main thread. */
    protected static void finishApiTasks() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("uploadLog") || thread.getName().equals("identifyUser")) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the clock past the upload delay that the server's scanInterval set, so the worker
     * uploads what it stores, and waits for the answers.
     */
    protected void upload() throws Exception {
        settle();
        shadowOf(workerLooper()).idleFor(Duration.ofSeconds(((Number) server.config.get("scanInterval")).longValue()));
        finishApiTasks();
    }

    protected static List<HashMap<String, Object>> storedEvents() {
        List<HashMap<String, Object>> events = new ArrayList<HashMap<String, Object>>();
        for (EventBatch batch : EventDao.loadBatches(context(), 1000)) {
            for (Object event : (List<?>) new Hashon().fromJson("{\"a\":" + batch.data + "}").get("a")) {
                events.add((HashMap<String, Object>) event);
            }
        }
        return events;
    }

    /** The event of that name among stored or received events, or null. */
    protected static HashMap<String, Object> named(List<HashMap<String, Object>> events, String name) {
        for (HashMap<String, Object> event : events) {
            if (name.equals(event.get("eventName"))) {
                return event;
            }
        }
        return null;
    }
}
