/*
 * Runs all SDK work on one background HandlerThread by turning calls into messages: 1 starts up, 2
 * stops, 3 caches an event, 4 uploads cached events and 5 uploads a user. Callers on any thread
 * only enqueue, and handleMessage takes the messages one at a time in queue order. start begins
 * the startup work only if the process lock file can be locked.
 */
package com.mob.analysdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mob.analysdk.api.SdkLogger;
import com.mob.analysdk.storage.SdkPrefs;
import com.mob.tools.utils.ActivityTracker;
import com.mob.tools.utils.FileLocker;

import java.io.File;

public class AnalySDKWorker implements Handler.Callback {

    private Context context;
    private Handler handler;
    private EventUploader uploader;
    private ActivityTracker activityTracker;
    private SdkPrefs cacheStore;
    private String sessionTag;
    private File processLockFile;
    private FileLocker fileLocker;
    /**
     * volatile because setLocation writes these on the caller's thread while handleMessage reads
     * them when caching. Both start at 0.0.
     */
    private volatile double longitude;
    private volatile double latitude;

    private static AnalySDKWorker instance;

    public static AnalySDKWorker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalySDKWorker(context);
        }
        return instance;
    }

    private AnalySDKWorker(Context context) {
        HandlerThread handlerThread = new HandlerThread("AnalySDKImpl");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        this.context = context;
        uploader = new EventUploader(context);
        cacheStore = SdkPrefs.getInstance(context);
        activityTracker = ActivityTracker.getInstance(context);
        sessionTag = "";
        fileLocker = new FileLocker();
        processLockFile = new File(context.getFilesDir(), ".processLock");
        if (!processLockFile.exists()) {
            try {
                processLockFile.createNewFile();
            } catch (Throwable t) {
                SdkLogger.getLogger().w(t);
            }
        }

    }

    public void start() {
        uploader.initChannelAndAppKey();
        fileLocker.setLockFile(processLockFile.getAbsolutePath());
        // When the lock is not taken, events are still cached, but no startup event, config fetch
        // or first upload is issued.
        if (fileLocker.lock(false)) {
            // 初始化操作
            uploader.refreshSession();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 发送事件记录到worker
     */
    public void sendEvent(EventRecord event) {
        Message message = new Message();
        message.what = 3;
        message.obj = event;
        handler.sendMessage(message);
    }

    /**
     * 发送用户到woker
     */
    public void sendUser(UserRecord record) {
        Message message = new Message();
        message.what = 5;
        message.obj = record;
        handler.sendMessage(message);
    }

    public void setLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getUserId() {
        // Null until message 1 has run initDuid.
        return uploader.getDuid();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {// 启动操作
                // 发送启动事件
                sendStartApp();
                // 获取duid
                uploader.initDuid();
                // sendStartApp only queued the startApp event, so initDuid finishes before that
                // event is cached, and the event can take the device id as its uid.
                uploader.lastSyncTime = System.currentTimeMillis();
                // 获取相关配置
                uploader.fetchConfig();
                // 针对DB中已有数据上传
                scheduleUpload();
            }
            break;
            case 2: {// 停止操作
                stopWorker();
            }
            break;
            case 3: {// 收到一个用户事件，缓存到本地
                final EventRecord event = (EventRecord) msg.obj;
                uploader.cacheEvent(event, longitude, latitude);
                // 更新下次上传的时间
                handler.removeMessages(4);
                // Dropping the pending upload and re-posting it makes uploads wait for a quiet
                // spell: with a scan interval of 30, events at 0 s and 10 s give one upload at 40
                // s. The startApp event, queued ahead of startup's upload, replaces that upload in
                // this way.
                int delay = cacheStore.getScanInterval() * 1000;
                handler.sendEmptyMessageDelayed(4, delay);
            }
            break;
            case 4: {// 上传事件
                uploader.uploadCachedEvents();
            }
            break;
            case 5:
                UserRecord user = (UserRecord) msg.obj;
                uploader.uploadUser(user);
                break;
        }
        return false;
    }

    private void stopWorker() {
        // Clearing the singleton lets the next getInstance build a new worker, and quitting the
        // looper drops the messages still queued.
        instance = null;
        handler.getLooper().quit();
    }


    /**
     * 发送启动app事件
     */
    private void sendStartApp() {
        EventRecord event = new EventRecord("startApp");
        sendEvent(event);
    }

    /**
     * 调度一次上传操作
     */
    private void scheduleUpload() {
        handler.sendEmptyMessage(4);
    }
}
