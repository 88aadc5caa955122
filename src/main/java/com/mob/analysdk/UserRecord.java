/*
 * Carries one identified user to the uploader, which sets duid and rebases the timestamp before
 * toString serializes the record to JSON.
 */
package com.mob.analysdk;

import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.analysdk.api.SdkLogger;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class UserRecord {

    public long timestamp;
    public String userId;
    public String duid;
    public HashMap<String, Object> data;

    public UserRecord() {
        // Milliseconds since boot, until uploadUser shifts it onto server time.
        this.timestamp = SystemClock.elapsedRealtime();
    }

    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Both ids must be set; otherwise the map, and so the JSON, is empty.
        if (!TextUtils.isEmpty(duid) && !TextUtils.isEmpty(userId)) {
            try {
                map.put("userId", userId);
                map.put("duid", duid);
                map.put("timestamp", this.timestamp);
                if (null != data)
                    map.put("data", data);
            } catch (Throwable t) {
                SdkLogger.getLogger().w(t);
            }
            return map;
        }
        return map;
    }

    public String toString() {
        Hashon hashon = new Hashon();
        return hashon.fromHashMap(toHashMap());
    }
}
