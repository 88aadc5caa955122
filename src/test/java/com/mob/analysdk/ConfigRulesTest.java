/*
 * Checks that settings in the server's config change what the SDK does. A disabled event name is
 * not stored. An upload network list without the current network leaves every row stored.
 * maxBatchEvent splits rows into batches. A config fetch answered first with code 500 is made
 * again and its values are saved in SdkPrefs. Each test fills server.config before it calls into
 * the SDK.
 */
package com.mob.analysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mob.analysdk.api.ApiClient;
import com.mob.analysdk.storage.SdkPrefs;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ConfigRulesTest extends SdkTestBase {

    @Test
    public void disabledEventIsNotStored() throws Exception {
        server.config.put("disableEvent", Arrays.asList("spam"));
        AnalySDK.trackEvent("spam");
        AnalySDK.trackEvent("ham");
        settle();
        assertNull(named(storedEvents(), "spam"));
        assertNotNull(named(storedEvents(), "ham"));
    }

    @Test
    public void networkMissingFromUploadNetworkUploadsNothing() throws Exception {
        server.config.put("uploadNetwork", Arrays.asList("wifi"));
        AnalySDK.trackEvent("offline");
        upload();
        assertEquals(0, server.events.size());
        // The event tracked here and one row the SDK stores on its own (StartUpTest finds startApp
        // among uploaded events) both stay, since nothing was sent.
        assertEquals(2, storedEvents().size());
    }

    @Test
    public void maxBatchEventSplitsRowsAndBatchesOfSeveralArriveGzipped() throws Exception {
        server.config.put("maxBatchEvent", 2);
        AnalySDK.trackEvent("a");
        AnalySDK.trackEvent("b");
        // Three rows with a limit of 2 give a batch of 2 and a batch of 1, as EventDao.loadBatches
        // splits them in RulesTest.
        upload();
        assertEquals(0, storedEvents().size());
        List<Integer> sizes = new ArrayList<Integer>();
        for (int i = 0; i < server.batches.size(); i++) {
            sizes.add(server.batches.get(i).size());
            // A batch is gzipped exactly when it holds more than one event.
            assertEquals(server.batches.get(i).size() > 1, server.gzipped.get(i));
        }
        // Sorted because the test does not depend on the order in which batches reach the server.
        sizes.sort(null);
        assertEquals(Arrays.asList(1, 2), sizes);
    }

    @Test
    public void configFetchedAgainAfterA500IsApplied() throws Exception {
        server.config.put("scanInterval", 42);
        server.config.put("uploadNetwork", Arrays.asList("wifi"));
        EventUploader uploader = new EventUploader(context());
        uploader.initChannelAndAppKey();
        final ApiClient realClient = uploader.apiClient;
        uploader.apiClient = new ApiClient(context()) {
            private int calls;

            @Override
            public HashMap<String, Object> fetchConfig() {
                // calls starts at 0, so only the first call fails with code 500; every later call
                // goes to the real client.
                if (calls++ > 0) {
                    return realClient.fetchConfig();
                }
                HashMap<String, Object> failed = new HashMap<String, Object>();
                failed.put("code", 500);
                return failed;
            }
        };
        // The retry has to happen inside this one call, since the checks follow with no settle or
        // wait.
        uploader.fetchConfig();
        assertEquals(42, SdkPrefs.getInstance(context()).getScanInterval());
        // The uploadNetwork list is saved as its string form, so ["wifi"] reads back as "[wifi]".
        assertEquals("[wifi]", SdkPrefs.getInstance(context()).getUploadNetwork());
    }
}
