/*
 * Checks that CoCosAPI, which takes JSON strings, stores the same events as the typed AnalySDK
 * calls. Keys are the field names with a leading underscore. customProperties is a JSON string
 * nested in the outer one. Malformed data still stores the event, with empty data.
 */
package com.mob.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mob.analysdk.AnalySDK;
import com.mob.analysdk.SdkTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class CoCosAPITest extends SdkTestBase {

    @Test
    public void locationAndEventsFromJsonStrings() throws Exception {
        // Latitude comes first here, the reverse of AnalySDK.setLocation, so 30.5 ends up in _lati
        // and 114.3 in _longi.
        CoCosAPI.setLocation(30.5, 114.3);
        CoCosAPI.trackEvent("move", "{\"k\":\"v\"}");
        // The text cannot be parsed, yet the event is stored with an empty data map.
        CoCosAPI.trackEvent("broken", "{not json");
        settle();

        HashMap<String, Object> move = named(storedEvents(), "move");
        assertEquals("30.5", ((Map<?, ?>) move.get("properties")).get("_lati"));
        assertEquals("114.3", ((Map<?, ?>) move.get("properties")).get("_longi"));
        assertEquals("v", ((Map<?, ?>) move.get("data")).get("k"));
        assertTrue(((Map<?, ?>) named(storedEvents(), "broken").get("data")).isEmpty());
    }

    @Test
    public void jsonCallsArriveAsTheTypedCalls() throws Exception {
        GameUserEvent user = new GameUserEvent("u1", "r1");
        user.nickname = "Kit";
        user.age = 20;
        user.money = 9.5f;
        AnalySDK.userRegist(user);
        // Same fields as the typed registration above, so the _login data must equal the _register
        // data.
        CoCosAPI.userLogin("{\"_userId\":\"u1\",\"_roleId\":\"r1\",\"_nickname\":\"Kit\",\"_age\":20,\"_money\":9.5}");
        RoleEvent role = new RoleEvent("u1", "r1");
        role.roName = "Hero";
        role.roLevel = 7;
        role.roMoney = 4.5f;
        AnalySDK.roleCreate(role);
        CoCosAPI.roleLogin("{\"_userId\":\"u1\",\"_roleId\":\"r1\",\"_roName\":\"Hero\",\"_roLevel\":7,\"_roMoney\":4.5}");
        PayEvent pay = new PayEvent("u1", "r1");
        pay.payMoney = 600;
        pay.payContent = "gems";
        pay.customProperties = new HashMap<String, Object>();
        pay.customProperties.put("promo", "spring");
        AnalySDK.trackPayEvent(pay);
        settle();
        // Taken before the JSON pay is tracked, because both events are named _pay and named
        // returns the first match.
        HashMap<String, Object> typedPay = named(storedEvents(), "_pay");
        CoCosAPI.trackPayEvent("{\"_userId\":\"u1\",\"_roleId\":\"r1\",\"_payMoney\":600,\"_payContent\":\"gems\","
                + "\"customProperties\":\"{\\\"promo\\\":\\\"spring\\\"}\"}");
        settle();

        assertSameEvent(named(storedEvents(), "_register"), named(storedEvents(), "_login"));
        assertSameEvent(named(storedEvents(), "_newRole"), named(storedEvents(), "_loginRole"));
        // The JSON pay is read as the last stored row, which relies on rows loading in the order
        // they were inserted.
        HashMap<String, Object> jsonPay = storedEvents().get(storedEvents().size() - 1);
        assertEquals("_pay", jsonPay.get("eventName"));
        assertSameEvent(typedPay, jsonPay);
    }

    /**
     * Only roleId and data are compared; other fields of the two events are not checked.
     */
    private static void assertSameEvent(HashMap<String, Object> typed, HashMap<String, Object> fromJson) {
        assertEquals(typed.get("roleId"), fromJson.get("roleId"));
        assertEquals(typed.get("data"), fromJson.get("data"));
    }
}
