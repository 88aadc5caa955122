/*
 * Everything before upload only queues work on the SDK's worker, so the server holds nothing until
 * upload runs that queue. Upload also moves the worker clock by the configured scanInterval and
 * joins the network threads, so the printing loops must come after it. server.batches and
 * server.gzipped are read at the same index. server.events holds the events of every batch and
 * server.users the identified-user records.
 */
package com.mob.analysdk.example;

import com.mob.analysdk.AnalySDK;
import com.mob.analysdk.SdkTestBase;
import com.mob.analysdk.User;
import com.mob.game.CoCosAPI;
import com.mob.game.GameUserEvent;
import com.mob.game.PayEvent;
import com.mob.game.RoleEvent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK in its host app (Robolectric's, with example/AndroidManifest.xml), calling the public
 * entry points with sample data against the analytics server stand-in, then printing what the
 * server received. Run it with: mvn -q test -Dtest=ExampleRun
 */
public class ExampleRun extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // Set first, so every event printed below carries _longi 114.3 and _lati 30.5, as
        // LocationAndUserTest expects of events tracked after setLocation.
        AnalySDK.setLocation(114.3, 30.5);
        AnalySDK.trackEvent("appOpened");
        HashMap<String, Object> shop = new HashMap<String, Object>();
        shop.put("shelf", "weapons");
        AnalySDK.trackEvent("openShop", shop);
        AnalySDK.trackEvent("search", new JSONObject("{\"query\":\"sword\"}"));

        User user = new User();
        user.name = "Ann";
        user.gender = User.Gender.Woman;
        user.others.put("vip", "gold");
        // Events tracked after this call carry _userId user-1, which the loop below prints.
        AnalySDK.identifyUser("user-1", user);

        PayEvent pay = new PayEvent("user-1", "role-1");
        pay.payMoney = 600;
        pay.payContent = "gems";
        AnalySDK.trackPayEvent(pay);
        GameUserEvent gameUser = new GameUserEvent("user-1", "role-1");
        gameUser.nickname = "Kit";
        gameUser.age = 20;
        AnalySDK.userRegist(gameUser);
        AnalySDK.userLogin(gameUser);
        RoleEvent role = new RoleEvent("user-1", "role-1");
        role.roName = "Hero";
        role.roLevel = 7;
        AnalySDK.roleCreate(role);

        // The JSON keys are the typed fields' names with a leading underscore, so these calls
        // store the same kinds of events as the typed calls above.
        CoCosAPI.trackEvent("levelUp", "{\"level\":8}");
        CoCosAPI.roleLogin("{\"_userId\":\"user-1\",\"_roleId\":\"role-1\",\"_roName\":\"Hero\"}");
        CoCosAPI.trackPayEvent("{\"_userId\":\"user-1\",\"_roleId\":\"role-1\",\"_payMoney\":300,\"_payContent\":\"coins\"}");

        upload();

        System.out.println("\n=== what the analytics server received ===");
        for (int i = 0; i < server.batches.size(); i++) {
            System.out.println("batch of " + server.batches.get(i).size() + " events, gzipped: " + server.gzipped.get(i));
        }
        for (HashMap<String, Object> event : server.events) {
            // Each received event must carry a properties map; without one, p.get would throw a
            // NullPointerException.
            Map<?, ?> p = (Map<?, ?>) event.get("properties");
            System.out.println("event " + event.get("eventName") + " roleId=" + event.get("roleId")
                    + " data=" + event.get("data") + " _channel=" + p.get("_channel") + " _longi="
                    + p.get("_longi") + " _lati=" + p.get("_lati") + " _userId=" + p.get("_userId"));
        }
        for (HashMap<String, Object> record : server.users) {
            System.out.println("user " + record);
        }
    }
}
