/*
 * Holds one tracked event until the uploader caches it. The name, role id and data come from the
 * caller, while the uploader fills in uid, a server-based timestamp and device properties, and
 * toString gives the JSON stored in the database.
 */
package com.mob.analysdk;

import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.analysdk.api.SdkLogger;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class EventRecord {

    public String eventName;
    public long timestamp;
    public HashMap<String,Object> data;
    public HashMap<String,Object> properties;
    public String roleId;
    public String uid;


    public EventRecord(String name) {
        this.eventName = name;
        // Milliseconds since boot, which cacheEvent later shifts onto server time.
        this.timestamp = SystemClock.elapsedRealtime();
        roleId = null;
    }

    public EventRecord(String name,String roleId) {
        this.eventName = name;
        this.timestamp = SystemClock.elapsedRealtime();
        this.roleId = roleId;
    }

    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // uid is set only by cacheEvent, so a record serialized before that gives an empty map.
        if(TextUtils.isEmpty(this.uid)) {
            return map;
        }
        try {
            if (!TextUtils.isEmpty(roleId))
                map.put("roleId",roleId);
            map.put("uid",this.uid);
            map.put("eventName", this.eventName);
            map.put("timestamp", this.timestamp);
            if(null != data)
                map.put("data",data);
            if (this.properties != null)
                map.put("properties", this.properties);
        } catch(Throwable t) {
            SdkLogger.getLogger().w(t);
        }
        return map;
    }

    public String toString() {
        Hashon hashon = new Hashon();
        return hashon.fromHashMap(toHashMap());
    }

}
