/*
 * Turns public SDK calls into records for the background worker. The constructor finds the
 * Application, sets up logging, the preferences store and the single worker, and starts that
 * worker. Custom events become EventRecords and users become UserRecords, both handed to the
 * worker's queue. The game helpers first settle the event's user id through bindUserId, then
 * report the event under a fixed underscore-prefixed name together with its role id. Calls that
 * lack an event name, user id or event object are logged and dropped.
 */
package com.mob.analysdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mob.analysdk.api.SdkLogger;
import com.mob.analysdk.storage.SdkPrefs;
import com.mob.game.BaseEventGame;
import com.mob.game.GameUserEvent;
import com.mob.game.PayEvent;
import com.mob.game.RoleEvent;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

import org.json.JSONObject;

public class AnalySDKDelegate {

    private Context context;
    /**
     * Package-visible so AnalySDK can check it. It is set only when the Application was found, and
     * the methods below call it without a null check.
     */
    AnalySDKWorker worker;
    private SdkPrefs cacheStore;
    private Hashon json;

    public AnalySDKDelegate() {
        try {
            SdkLogger.createLogger();
            json = new Hashon();
            // Gets the Application through reflection on ActivityThread.currentApplication. If
            // that fails or returns null, worker stays null and AnalySDK builds a new delegate on
            // its next call.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (null != app) {
                context = app.getApplicationContext();
                cacheStore = SdkPrefs.getInstance(context);
                worker = AnalySDKWorker.getInstance(context);
                worker.start();
            }
        } catch (Throwable t) {
            SdkLogger.getLogger().w(t);
        }
    }

    /**
     * 设置地理位置
     */
    public void setLocation(double longitude, double latitude) {
        // The values are read on the worker thread when an event is cached, so an event gets the
        // location current at that moment, not at the time it was tracked.
        worker.setLocation(longitude, latitude);
    }

    /**
     * 支持上报时开发者自己添加其他属性(注意不要覆盖上传的其他信息)
     */
    public void trackEvent(String eventName, HashMap<String, Object> data) {
        if (TextUtils.isEmpty(eventName)) {
            SdkLogger.getLogger().d("The eventName is null!");
            return;
        }
        EventRecord record = new EventRecord(eventName);
        // data may be null, and EventRecord.toHashMap then leaves out the data key.
        record.data = data;
        worker.sendEvent(record);
    }

    /**
     * 支持上报时开发者自己添加其他属性(注意不要覆盖上传的其他信息)
     */
    public void trackEvent(String eventName, String roleId, HashMap<String, Object> data) {
        if (TextUtils.isEmpty(eventName)) {
            SdkLogger.getLogger().d("The eventName is null!");
            return;
        }
        // The role id reaches the event map only when it is non-empty.
        EventRecord record = new EventRecord(eventName, roleId);
        record.data = data;
        worker.sendEvent(record);
    }

    public void trackEvent(String eventName, JSONObject params) {
        if (TextUtils.isEmpty(eventName)) {
            Log.d("AnalySDK trackEvent ", "The eventName is null!");
            return;
        }

        HashMap<String, Object> data = null;
        if (null != params) {
            // The JSON object is round-tripped through its string form into a plain map. A null
            // params object reaches the map overload as null data.
            data = json.fromJson(params.toString());
        }
        trackEvent(eventName, data);
    }

    /**
     * 自定义用户
     *
     * @param userId
     * @param user
     */
    public void identifyUser(String userId, User user) {
        if (TextUtils.isEmpty(userId) || user == null) {
            Log.d("AnalySDK identifyUser ", "The useId of user is null!");
            return;
        }

        UserRecord record = new UserRecord();
        record.userId = userId;
        // Only the User fields that are set end up in the map, with the others entries merged in.
        record.data = user.toHashMap();
        worker.sendUser(record);
    }

    public void trackPayEvent(PayEvent payEvent) {
        if (payEvent == null) {
            Log.d("AnalySDK trackPayEvent ", "The payEvent of user is null!");
            return;
        }
        bindUserId(payEvent);
        // bindUserId runs before toHashMap, so the map is built from the event with its user id
        // already settled.
        trackEvent("_pay", payEvent.roleId, payEvent.toHashMap());
    }

    /**
     * An event without a user id takes the worker's device id, which stays null until the worker
     * has handled its startup message. An event that has one stores it in the preferences, and
     * later cached events then use it as their uid instead of the device id.
     */
    private void bindUserId(BaseEventGame baseEventGame) {
        if (null != baseEventGame) {
            if (TextUtils.isEmpty(baseEventGame.getUserId())) {
                baseEventGame.setUserId(worker.getUserId());
            } else {
                if (null != cacheStore)
                    cacheStore.setUserId(baseEventGame.getUserId());
            }
        }
    }

    /**
     * 注册上报
     */
    public void userRegist(GameUserEvent event) {
        if (event == null) {
            Log.d("AnalySDK userRegist ", "The GameUserEvent of user is null!");
            return;
        }
        bindUserId(event);
        trackEvent("_register", event.roleId, event.toHashMap());
    }

    /**
     * 登录上报
     */
    public void userLogin(GameUserEvent event) {
        if (event == null) {
            Log.d("AnalySDK userLogin ", "The GameUserEvent of user is null!");
            return;
        }
        bindUserId(event);
        trackEvent("_login", event.roleId, event.toHashMap());
    }

    /**
     * 更新用户信息
     */
    public void userUpdate(GameUserEvent event) {
        if (event == null) {
            Log.d("AnalySDK userUpdate ", "The GameUserEvent of user is null!");
            return;
        }
        bindUserId(event);
        trackEvent("_updateCustomer", event.roleId, event.toHashMap());
    }

    /**
     * 创建角色
     */
    public void roleCreate(RoleEvent event) {
        if (event == null) {
            Log.d("AnalySDK roleCreate ", "The RoleEvent of user is null!");
            return;
        }
        bindUserId(event);
        trackEvent("_newRole", event.roleId, event.toHashMap());
    }

    /**
     * 角色登录
     */
    public void roleLogin(RoleEvent event) {
        if (event == null) {
            Log.d("AnalySDK roleLogin ", "The RoleEvent of user is null!");
            return;
        }
        bindUserId(event);
        trackEvent("_loginRole", event.roleId, event.toHashMap());
    }

    /**
     * 更新角色信息
     */
    public void roleUpdate(RoleEvent event) {
        if (event == null) {
            Log.d("AnalySDK roleUpdate ", "The RoleEvent of user is null!");
            return;
        }
        bindUserId(event);
        trackEvent("_updateRole", event.roleId, event.toHashMap());
    }
}
