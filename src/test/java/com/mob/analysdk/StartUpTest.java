/*
 * Checks what happens at start. startApp reaches the server with a device id and a session id. The
 * config's scanInterval schedules the worker's next task that many seconds ahead. A delegate left
 * without a worker is built again on the next call.
 */
package com.mob.analysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.TextUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

public class StartUpTest extends SdkTestBase {

    @Test
    public void startAppArrivesWithDuidAndSessionAndConfigSetsUploadDelay() throws Exception {
        server.config.put("scanInterval", 30);
        AnalySDK.setLocation(0, 0);
        settle();
        // A scanInterval of 30 puts the next worker task 30000 ms after the current uptime.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 30000),
                shadowOf(workerLooper()).getNextScheduledTaskTime());

        upload();
        Map<?, ?> properties = (Map<?, ?>) named(server.events, "startApp").get("properties");
        assertFalse(TextUtils.isEmpty((String) properties.get("_duid")));
        // With no user identified, the event's uid is the device id itself.
        assertEquals(named(server.events, "startApp").get("uid"), properties.get("_duid"));
        assertFalse(TextUtils.isEmpty((String) properties.get("_sessionId")));
    }

    @Test
    public void aDelegateLeftWithoutWorkerIsBuiltAgainOnTheNextCall() throws Exception {
        AnalySDKDelegate early = new AnalySDKDelegate();
        // A delegate whose worker is null is placed into AnalySDK directly; trackEvent must still
        // store the event rather than lose it.
        early.worker = null;
        field(AnalySDK.class, "delegate").set(null, early);
        AnalySDK.trackEvent("first");
        settle();
        assertNotNull(named(storedEvents(), "first"));
    }
}
