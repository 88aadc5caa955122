/*
 * Static entry points that take JSON text, turn it into a map or event through JsonUtils, and pass
 * the result to AnalySDK. Every method is synchronized on the class, so calls from different
 * threads run one at a time.
 */
package com.mob.game;

import com.mob.analysdk.AnalySDK;

public class CoCosAPI {

    public synchronized static void setLocation(double latitude,
                                                double longitude){
        // AnalySDK.setLocation gets longitude first and latitude second, the reverse of this
        // method's parameter order.
        AnalySDK.setLocation(longitude, latitude);
    }

    public synchronized static void trackEvent(String eventId, String strProperties){
        // When Hashon returns no map, an empty map is sent rather than null.
        AnalySDK.trackEvent(eventId, JsonUtils.parseHash(strProperties));
    }

    public synchronized static void trackPayEvent(String eventStr){
        AnalySDK.trackPayEvent(JsonUtils.parsePayEvent(eventStr));
    }

    public synchronized static void userRegist(String userEvent){
        AnalySDK.userRegist(JsonUtils.parseUser(userEvent));
    }

    public synchronized static void userLogin(String userEvent){
        AnalySDK.userLogin(JsonUtils.parseUser(userEvent));
    }

    public synchronized static void userUpdate(String userEvent){
        AnalySDK.userUpdate(JsonUtils.parseUser(userEvent));
    }

    public synchronized static void roleCreate(String roleEventStr){
        AnalySDK.roleCreate(JsonUtils.parseRoleEvent(roleEventStr));
    }

    public synchronized static void roleLogin(String roleEventStr){
        AnalySDK.roleLogin(JsonUtils.parseRoleEvent(roleEventStr));
    }

    public synchronized static void roleUpdate(String roleEventStr){
        AnalySDK.roleUpdate(JsonUtils.parseRoleEvent(roleEventStr));
    }
}
