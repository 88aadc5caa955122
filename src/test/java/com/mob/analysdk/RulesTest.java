/*
 * Checks fixed rules: how the version code is built, how event times are moved to server time, and
 * how EventDao groups stored rows into batches of JSON array text.
 */
package com.mob.analysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventDao;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

public class RulesTest extends SdkTestBase {

    @Test
    public void versionCodeTakesTwoDigitsAPart() {
        // Two decimal digits per part, so 10100 reads as the parts 1, 01 and 00.
        assertEquals(10100, AnalySDK.SDK_VERSION_CODE);
    }

    @Test
    public void eventTimeIsMovedToServerTime() throws Exception {
        AnalySDK.setLocation(0, 0);
        settle();
        // Five seconds pass on the worker after the config brought the server time, so the event
        // is stamped with server time plus the elapsed 5000 ms.
        shadowOf(workerLooper()).idleFor(Duration.ofSeconds(5));
        AnalySDK.trackEvent("late");
        settle();
        assertEquals(server.configTimestamp + 5000, named(storedEvents(), "late").get("timestamp"));
    }

    @Test
    public void fullAndPartialBatchesAreJsonArrays() throws Exception {
        for (int i = 1; i <= 3; i++) {
            EventDao.insertEvent(context(), "{\"n\":" + i + "}", i);
        }
        // Three rows with a limit of 2 give rows 1 and 2 in the first batch and row 3 alone in the
        // second.
        ArrayList<EventBatch> batches = EventDao.loadBatches(context(), 2);
        assertEquals(2, batches.size());
        assertEquals(2, batches.get(0).ids.size());
        assertEquals(2, new JSONArray(batches.get(0).data).length());
        assertEquals(3, new JSONArray(batches.get(1).data).getJSONObject(0).getInt("n"));
        assertEquals(1, batches.get(1).ids.size());
    }
}
