/*
 * Does the worker thread's network and storage work. It fetches server config into the preferences
 * store and stamps each event with a uid, a server-based time and device properties before storing
 * it in the local event database. It then uploads stored events in batches and deletes them once
 * the server accepts them. It also sends user identities, resending them on server errors, and
 * keeps a session id shared across processes in SharedPreferences, guarded by its own lock file.
 * The worker calls initChannelAndAppKey and initDuid first; until they run, events lack the
 * channel and the device id.
 */
package com.mob.analysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.MobSDK;
import com.mob.analysdk.api.ApiClient;
import com.mob.analysdk.api.ResultCallback;
import com.mob.analysdk.api.SdkLogger;
import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventDao;
import com.mob.analysdk.storage.SdkPrefs;
import com.mob.analysdk.webs.ResultDispatcher;
import com.mob.analysdk.webs.RetryTask;
import com.mob.analysdk.webs.ServiceResultSerlet;
import com.mob.commons.ANALYSDK;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

public class EventUploader {

    private String duid;
    private String sessionId;
    private String channel;
    ApiClient apiClient;
    SdkPrefs cacheStore;
    private Context context;
    private DeviceHelper deviceHelper;
    private FileLocker processLock;
    private File lockFile;
    private Hashon json;
    /**
     * Spin time, in milliseconds, before each resend of a user upload after a server error.
     */
    private static int maxWaitMillis = 10000;
    public long lastSyncTime = 0;
    private static int defaultBatchCount = 1;
    /**
     * Static, so the config retry count is shared by all instances in the process and kept between
     * fetchConfig calls.
     */
    private static int retryCount = 1;

    public EventUploader(Context context) {
        this.context = context;
        this.json = new Hashon();
        this.apiClient = new ApiClient(context);
        deviceHelper = DeviceHelper.getInstance(context);
        processLock = new FileLocker();
        cacheStore = SdkPrefs.getInstance(context);
        // A lock file separate from the worker's, used only around reading and writing the session
        // id.
        lockFile = new File(context.getFilesDir(), ".processLock2");
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (Throwable t) {
                SdkLogger.getLogger().w(t);
            }
        }
        processLock.setLockFile(lockFile.getAbsolutePath());
    }

    public String getDuid() {
        return duid;
    }

    public void initChannelAndAppKey() {
        Bundle metaData = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = pi.applicationInfo.metaData;
        } catch (Throwable t) {
        }
        // Meta-data is read only while no channel is set. A failure to read the package info
        // leaves it null and the channel unset.
        if (TextUtils.isEmpty(channel)) {
            if (null != metaData) {
                channel = metaData.getString("AnalySDK-Channel");
            }
        }
        apiClient.setCredentials(MobSDK.getAppkey(), MobSDK.getAppSecret());
    }

    public void initDuid() {
        duid = DeviceAuthorizer.authorize(new ANALYSDK());
    }

    /**
     * 拉取相关配置
     */
    public void fetchConfig() {
        try {
            HashMap<String, Object> result = apiClient.fetchConfig();
            String code = String.valueOf(result.get("code"));
            // The two 4109 codes still apply whatever config came back. Any code containing "500"
            // retries: retryCount goes from 1 to 2, 2 to 3 and 3 to 4, so there are at most three
            // more fetches. Other codes apply nothing, and the stored settings stay as they were.
            if (code.equals("200")) {
                applyConfig(result);
            } else if (code.equals("4109001") ||
                    code.equals("4109004")) {
                applyConfig(result);
            } else if (code.contains("500")) {
                if (retryCount <= 3) {
                    ++retryCount;
                    fetchConfig();
                }
            }
        } catch (Throwable t) {
            // A null result or a failed parse inside applyConfig lands here, and any settings
            // stored before the failure stay.
            SdkLogger.getLogger().e(t);
            return;
        }
    }

    private void applyConfig(HashMap<String, Object> result) {
        // These two values form an anchor pair: a wall-clock time and the elapsedRealtime taken at
        // the same moment. A config timestamp then replaces the wall-clock half with server time.
        cacheStore.setServerTime(System.currentTimeMillis());
        cacheStore.setDeviceTime(SystemClock.elapsedRealtime());
        if (result == null || !result.containsKey("config")) {
            return;
        }

        HashMap<String, Object> config = (HashMap<String, Object>) result.get("config");
        if (null != config && config.size() > 0) {

            if (config.containsKey("timestamp")) {
                long timestamp = Long.parseLong(String.valueOf(config.get("timestamp")));
                cacheStore.setServerTime(timestamp);
            }


            if (config.containsKey("maxBatchEvent")) {
                int maxBatchEvent = Integer.parseInt(String.valueOf(config.get("maxBatchEvent")));
                cacheStore.setMaxUploadCount(maxBatchEvent);
            }

            if (config.containsKey("uploadNetwork")) {
                ArrayList<String> uploadNetWork = (ArrayList<String>) config.get("uploadNetwork");
                String[] netArray = uploadNetWork.toArray(new String[uploadNetWork.size()]);
                // Stored as Arrays.toString text, so ["wifi", "4g"] becomes "[wifi, 4g]", which
                // uploadCachedEvents searches by substring.
                cacheStore.setUploadNetwork(Arrays.toString(netArray));
            }

            if (config.containsKey("scanInterval")) {
                int scanInterval = Integer.parseInt(String.valueOf(config.get("scanInterval")));
                cacheStore.setScanInterval(scanInterval);
            }

            if (config.containsKey("disableEvent")) {
                ArrayList<String> disableEvent = (ArrayList<String>) config.get("disableEvent");
                String[] disabArray = disableEvent.toArray(new String[disableEvent.size()]);
                // Stored in the same bracketed form, which cacheEvent splits back into names.
                cacheStore.setDisableEvent(Arrays.toString(disabArray));
            }
        }
    }


    /**
     * 缓存事件
     */
    public void cacheEvent(final EventRecord event, double longitude, double latitude) {
        if (event == null) {
            return;
        }
        // 如果该事件不允许，则返回
        if (Arrays.asList(cacheStore.getDisableEvent().split("\\[|\\]|, ")).contains(event.eventName)) {
            return;
        }
        String uid = cacheStore.getUserId();
        if (TextUtils.isEmpty(uid)) {
            // Events fall back to the device id when no user id has been stored by identifyUser or
            // a game event.
            uid = duid;
        }
        event.uid = uid;
        // Moves the boot-relative time onto the server clock. An event at elapsed 50,000 ms, with
        // an anchor at elapsed 20,000 ms and server time T, gets T + 30,000.
        event.timestamp = (event.timestamp - cacheStore.getDeviceTime() + cacheStore.getServerTime());
        event.properties = buildEventParams(longitude, latitude);

        // toString yields non-empty JSON only because uid was set above. The rebased timestamp is
        // stored alongside it.
        EventDao.insertEvent(context, event.toString(), event.timestamp);
    }

    /**
     * 上报事件
     */
    public void uploadCachedEvents() {
        try {
            // 先判断是否满足上报条件
            String networkType = deviceHelper.getNetworkType().toLowerCase();
            // Nothing is uploaded offline or on a network type missing from the configured upload
            // list. The events stay in the database for a later upload.
            if ("none".equals(networkType) || TextUtils.isEmpty(networkType)) {
                return;
            }
            if (!cacheStore.getUploadNetwork().contains(networkType)) {
                return;
            }
            // 从数据库加载缓存的事件
            ArrayList<EventBatch> eventBatchs = EventDao.loadBatches(context, cacheStore.getMaxUploadCount());
            if (eventBatchs == null || eventBatchs.size() <= 0) {
                return;
            }
            // 上报到服务器
            for (int i = 0; i < eventBatchs.size(); i++) {
                final EventBatch batch = eventBatchs.get(i);
                boolean shouldGzip = false;
                String payload = batch.data;
                // A batch of more than one event is gzipped, Base64-encoded and flagged as such,
                // while a single event goes out as plain text.
                if (batch.ids.size() > 1) {
                    shouldGzip = true;
                    payload = gzipBase64(batch.data);
                }
                long startTime = System.currentTimeMillis();

                // Each batch is also given a RetryTask carrying the same payload, gzip flag and
                // start time, and a callback from createUploadCallback that deletes the same rows
                // on success.
                apiClient.uploadLog(payload, shouldGzip, new ResultCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        // Rows are deleted only on success, so a failed batch stays in the
                        // database and is loaded again by the next upload.
                        EventDao.deleteEvents(context, batch.ids);
                    }
                }, new RetryTask(startTime, payload, shouldGzip, context, batch,
                        apiClient, createUploadCallback(context, batch)));
            }
        } catch (Throwable t) {
            // An exception stops the loop, while batches already sent keep their own callbacks.
            SdkLogger.getLogger().w(t);
        }
    }

    private ResultCallback createUploadCallback(final Context context, final EventBatch batch) {
        return new ResultCallback() {
            @Override
            protected void onSuccess(Object result) {
                EventDao.deleteEvents(context, batch.ids);
            }
        };
    }


    public void uploadUser(final UserRecord user) {
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.userId)) {
            return;
        }
        cacheStore.setUserInfo(user.toString());
        // Storing the user id makes later cached events use it as their uid.
        cacheStore.setUserId(user.userId);
        user.duid = duid;
        // Rebased onto server time in the same way as cached events.
        user.timestamp = (user.timestamp - cacheStore.getDeviceTime() + cacheStore.getServerTime());

        // Without a device id nothing is sent, but the user id stored above still applies to later
        // events.
        if (TextUtils.isEmpty(user.duid)) {
            return;
        }

        apiClient.identifyUser(user.toString(), new ResultCallback() {
            private int resendCount = 1;

            @Override
            protected void onSuccess(Object result) {
                // Success clears the stored user info, as do callNormal, a successful retryUpload
                // and the two 4109 codes below.
                cacheStore.setUserInfo(null);
            }

            @Override
            protected void onFailure(Throwable t) {
                // The failure message is parsed as JSON. Status "500" blocks this thread for
                // maxWaitMillis (10,000 ms), then resends with this same callback, at most three
                // times per upload, and dispatches the error code.
                Hashon hashon = new Hashon();
                HashMap<String, Object> hashMap = hashon.fromJson(t.getMessage());
                if (null != hashMap) {
                    String status = String.valueOf(hashMap.get("status"));
                    // The code parsed from the error field drives both the dispatcher call and the
                    // 4109 checks below.
                    String code = ResultDispatcher.parseCode((String) hashMap.get("error"));
                    if (!TextUtils.isEmpty(status) && status.equals("500")) {
                        long start = System.currentTimeMillis();
                        while (System.currentTimeMillis() - start < maxWaitMillis) {
                        }
                        if (resendCount <= 3) {
                            ++resendCount;
                            // Passing this same callback keeps resendCount across resends, since
                            // the counter lives in this anonymous object.
                            apiClient.identifyUser(user.toString(), this);
                        }
                        // Dispatch runs on every 500 failure, after the wait and any resend,
                        // whether or not resends remain. callCircle can start a separate
                        // retryUpload with its own wait.
                        ResultDispatcher.getInstance().setCallback(new ServiceResultSerlet() {
                            @Override
                            public void callNormal() {
                                cacheStore.setUserInfo(null);
                            }

                            @Override
                            public void callCircle() {
                                retryUpload(user);
                            }

                            @Override
                            public void onceReturn() {

                            }
                        }).dispatchCode(code);
                    }
                    if ("4109004".equals(code) || "4109001".equals(code)) {
                        cacheStore.setUserInfo(null);
                    }
                }
            }
        });
    }

    /**
     * Waits maxWaitMillis, then sends the user once more. Only success is handled, by clearing the
     * stored info.
     */
    final void retryUpload(final UserRecord user) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < maxWaitMillis) {
        }
        apiClient.identifyUser(user.toString(), new ResultCallback() {
            @Override
            protected void onSuccess(Object result) {
                cacheStore.setUserInfo(null);
            }
        });
    }

    /**
     * 事件数据附带的属性
     */
    private HashMap<String, Object> buildEventParams(double longitude, double latitude) {
        // The session id is loaded on the first event, either from the shared preferences or newly
        // generated.
        if (TextUtils.isEmpty(sessionId)) {
            loadSession();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        {
            // appVersion
            params.put("_version", deviceHelper.getAppVersionName());
        }
        {
            // appChannel
            if (!TextUtils.isEmpty(channel)) {
                params.put("_channel", channel);
            }
        }
        {
            // networkType
            params.put("_networkType", deviceHelper.getNetworkType().toLowerCase());
        }
        {
            // carrier
            params.put("_carrier", Integer.parseInt(deviceHelper.getCarrier()));
        }
        {
            // deviceBrand
            params.put("_factory", deviceHelper.getManufacturer());
        }
        {
            // deviceModel
            params.put("_model", deviceHelper.getModel());
        }
        {
            // osType
            params.put("_plat", 1);
        }
        {
            // osVersion
            params.put("_sysver", deviceHelper.getOSVersionName());
        }
        {
            // screenHeight
            params.put("_screenHeight", ResHelper.getScreenHeight(context));
        }
        {
            // screenWidth
            params.put("_screenWidth", ResHelper.getScreenWidth(context));
        }
        {
            // Null when no user id has been stored, unlike the event uid, which then falls back to
            // the device id.
            String userId = cacheStore.getUserId();
            // userId
            params.put("_userId", userId);
        }
        {
            // mob id
            params.put("_mobId", null);
        }
        {
            // duid
            params.put("_duid", duid);
        }
        {
            // country
            params.put("_country", deviceHelper.getOSCountry());
        }
        {
            // ip
            params.put("_ip", deviceHelper.getIPAddress());
        }
        {
            //longi
            params.put("_longi", String.valueOf(longitude));
        }
        {
            //lati
            params.put("_lati", String.valueOf(latitude));
        }
        {
            //province
            params.put("_province", null);
        }
        {
            //city
            params.put("_city", null);
        }

        {
            // sessionId
            params.put("_sessionId", sessionId);
        }
        // _mobId, _province and _city are always present with null values. The coordinates are
        // strings, "0.0" until setLocation is called.
        return params;
    }

    /**
     * 生成一个新会话的id
     */
    public void refreshSession() {
        // The id is an MD5 of the app key, the current time to the second and the device id. It is
        // written with commit while the file lock is held, so a process calling loadSession later
        // can read it. unlock runs even when lock fails, and in that case sessionId keeps its old
        // value.
        if (processLock.lock(true)) {
            SharedPreferences p = context.getSharedPreferences("AnalySDK_Session", Context.MODE_MULTI_PROCESS);
            sessionId = Data.MD5(MobSDK.getAppkey() + formatNow() + deviceHelper.getDeviceId());
            p.edit().putString("sessionId", sessionId).commit();
        }
        processLock.unlock();
    }

    /**
     * 读取会话id。如果尚未生成，则生成一个
     */
    private void loadSession() {
        if (processLock.lock(true)) {
            SharedPreferences p = context.getSharedPreferences("AnalySDK_Session", Context.MODE_MULTI_PROCESS);
            // Another process may already have written a session; a new one is made and saved only
            // when none is stored.
            sessionId = p.getString("sessionId", null);
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = Data.MD5(MobSDK.getAppkey() + formatNow() + deviceHelper.getDeviceId());
                p.edit().putString("sessionId", sessionId).commit();
            }
        }
        processLock.unlock();
    }

    private String gzipBase64(String data) throws IOException {
        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        GZIPOutputStream gos = null;
        try {
            inputStream = new ByteArrayInputStream(data.getBytes());
            outputStream = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(outputStream);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buf, 0, 1024)) != -1) {
                gos.write(buf, 0, len);
            }
            gos.flush();
            // Closing the gzip stream before toByteArray writes the gzip trailer, so the bytes
            // form a complete archive.
            gos.close();
            gos = null;
            byte[] bytes = outputStream.toByteArray();
            outputStream.flush();
            outputStream.close();
            outputStream = null;
            inputStream.close();
            inputStream = null;
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable t) {
            throw t;
        }
    }

    public String formatNow() {
        Date now = new Date();
        // Uses the default locale and time zone and resolves to the second, so two sessions made
        // in the same second on one device get the same id.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
    }
}
