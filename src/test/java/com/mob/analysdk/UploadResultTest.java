/*
 * Checks how server answers decide what the SDK keeps and resends. An upload rejected after the
 * secret changes leaves its rows stored. ResultDispatcher maps answer codes onto three callbacks.
 * A user upload failing with status 500 is sent again. RetryTask.callNormal deletes the rows of
 * its batch.
 */
package com.mob.analysdk;

import static org.junit.Assert.assertEquals;

import com.mob.analysdk.api.ApiClient;
import com.mob.analysdk.api.ResultCallback;
import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventDao;
import com.mob.analysdk.webs.ResultDispatcher;
import com.mob.analysdk.webs.RetryTask;
import com.mob.analysdk.webs.ServiceResultSerlet;
import com.mob.tools.utils.Hashon;

import org.junit.Test;

import java.util.HashMap;

public class UploadResultTest extends SdkTestBase {

    @Test
    public void rowsStayAfterAnErrorAnswer() throws Exception {
        AnalySDK.trackEvent("kept");
        settle();
        // The server now expects another secret for this app key, so it accepts none of the events
        // and both rows remain.
        server.secrets.put("example-appkey", "another-secret");
        upload();
        assertEquals(0, server.events.size());
        assertEquals(2, storedEvents().size());
    }

    @Test
    public void dispatcherSendsEachCodeGroupToItsCall() {
        final StringBuilder calls = new StringBuilder();
        ResultDispatcher dispatcher = ResultDispatcher.getInstance().setCallback(new ServiceResultSerlet() {
            public void callNormal() {
                calls.append("normal ");
            }

            public void callCircle() {
                calls.append("circle ");
            }

            public void onceReturn() {
                calls.append("once ");
            }
        });
        // 4109001 and 4109004 give callNormal, and 4109002 and 4109003 give onceReturn. The other
        // seven codes and the plain-text answer on the next line give five callCircle calls
        // between them, so three of those eight inputs give no call.
        for (String code : new String[] {"4109001", "4109004", "4109002", "4109003", "5109000",
                "5109001", "5109002", "5109003", "500", "200", "null"}) {
            dispatcher.dispatchCode(ResultDispatcher.parseCode("{\"code\":" + code + "}"));
        }
        dispatcher.dispatchCode(ResultDispatcher.parseCode("Internal Server Error"));
        assertEquals("normal normal once once circle circle circle circle circle ", calls.toString());
    }

    @Test
    public void userUploadAnswered500IsResentAtMostThreeTimes() throws Exception {
        // With no wait between resends, every resend runs inside uploadUser, so sends can be
        // counted as soon as it returns.
        field(EventUploader.class, "maxWaitMillis").set(null, 0);
        final String[] error = {"{\"code\":5109000}"};
        final int[] sends = {0};
        EventUploader uploader = new EventUploader(context());
        uploader.initDuid();
        uploader.apiClient = new ApiClient(context()) {
            @Override
            public void identifyUser(String userInfo, ResultCallback cb) {
                sends[0]++;
                HashMap<String, Object> failure = new HashMap<String, Object>();
                failure.put("status", 500);
                failure.put("error", error[0]);
                // The failure reaches the callback as a Throwable whose message is JSON holding
                // the status and the error body.
                cb.dispatchFailure(new Throwable(new Hashon().fromHashMap(failure)));
            }
        };
        UserRecord user = new UserRecord();
        user.userId = "u1";
        uploader.uploadUser(user);
        // The first send and three resends; code 5109000 adds one retryUpload to each answer.
        assertEquals(8, sends[0]);

        sends[0] = 0;
        // A plain-text error with status 500 gives the first send plus three resends, 4 in all,
        // with no extra retryUpload.
        error[0] = "Internal Server Error";
        uploader.uploadUser(user);
        assertEquals(4, sends[0]);
    }

    @Test
    public void retryTaskCallNormalDeletesItsBatch() throws Exception {
        EventDao.insertEvent(context(), "{\"n\":1}", 1);
        EventDao.insertEvent(context(), "{\"n\":2}", 2);
        EventBatch batch = EventDao.loadBatches(context(), 100).get(0);
        // Both rows fit in the one batch, with its limit of 100, so callNormal deleting the
        // batch's rows empties the store.
        new RetryTask(0, batch.data, false, context(), batch, null, null).callNormal();
        assertEquals(0, storedEvents().size());
    }
}
