/*
 * Static facade that makes sure a working delegate exists, then forwards every tracking,
 * identification and location call to it. Each public method is synchronized on the class and
 * calls ensureInitialized first, so callers on any thread share one delegate and never see it
 * replaced halfway through a call. The static block derives a numeric version code from the
 * version name and builds the first delegate when the class loads.
 */
package com.mob.analysdk;

import com.mob.game.GameUserEvent;
import com.mob.game.PayEvent;
import com.mob.game.RoleEvent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static entry point. Every call is synchronized on the class and creates the delegate on first
 * use, or again while it has no worker, before forwarding to it.
 */
public class AnalySDK {

    public static boolean initSDK = false;
    public static String sdkTag = "ANALYSDK";
    public static final String SDK_VERSION_NAME = "1.1.0";
    /**
     * Filled in by the static block, where each dot-separated part of the version name becomes two
     * decimal digits: "1.1.0" gives 1, then 101, then 10100.
     */
    public static final int SDK_VERSION_CODE;

    static {
        int versionCode = 0;
        String[] versionNames = SDK_VERSION_NAME.split("\\.");
        int i=0, size = versionNames.length;
        while(i<size) {
            versionCode = versionCode * 100 + Integer.parseInt(versionNames[i]);
            i++;
        }
        SDK_VERSION_CODE = versionCode;
        ensureInitialized();
    }
    /**
     * Declared after the static block but with no initializer, so the delegate that block creates
     * is kept rather than reset to null.
     */
    private static AnalySDKDelegate delegate;

    public static synchronized void setLocation(double longitude, double latitude) {
        ensureInitialized();
        delegate.setLocation(longitude, latitude);
    }

    public static synchronized void trackEvent(String name) {
        // Goes through the map overload with an empty map, so the event carries an empty data map
        // instead of null.
        trackEvent(name, new HashMap<String, Object>());
    }

    public static synchronized void trackEvent(String name, HashMap<String, Object> data) {
        ensureInitialized();
        delegate.trackEvent(name, data);
    }

    public static synchronized void trackEvent(String name, JSONObject params) {
        ensureInitialized();
        delegate.trackEvent(name, params);
    }

    public static synchronized void identifyUser(String userId, User user) {
        ensureInitialized();
        delegate.identifyUser(userId, user);
    }

    public static synchronized void trackPayEvent(PayEvent event) {
        ensureInitialized();
        delegate.trackPayEvent(event);
    }

    public static synchronized void userRegist(GameUserEvent event) {
        ensureInitialized();
        delegate.userRegist(event);
    }

    public static synchronized void userLogin(GameUserEvent event) {
        ensureInitialized();
        delegate.userLogin(event);
    }

    public static synchronized void userUpdate(GameUserEvent event) {
        ensureInitialized();
        delegate.userUpdate(event);
    }

    public static synchronized void roleCreate(RoleEvent event) {
        ensureInitialized();
        delegate.roleCreate(event);
    }

    public static synchronized void roleLogin(RoleEvent event) {
        ensureInitialized();
        delegate.roleLogin(event);
    }

    public static synchronized void roleUpdate(RoleEvent event) {
        ensureInitialized();
        delegate.roleUpdate(event);
    }

    private static synchronized void ensureInitialized() {
        // A delegate whose worker is null failed during setup, for example by finding no
        // Application. A new one is built on each call until one gets a worker.
        if(delegate == null || delegate.worker == null) {
            initSDK = true;
            delegate = new AnalySDKDelegate();
        }
    }
}
