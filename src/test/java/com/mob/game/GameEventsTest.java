/*
 * Checks the typed game events. trackPayEvent stores a _pay event whose data holds the pay fields
 * under underscored keys, with custom properties merged in, and whose properties carry the pay's
 * user id. Each user call and each role call stores an event under its own fixed name, with the
 * role id and the underscored fields.
 */
package com.mob.game;

import static org.junit.Assert.assertEquals;

import com.mob.analysdk.AnalySDK;
import com.mob.analysdk.SdkTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class GameEventsTest extends SdkTestBase {

    /**
     * Returns the data of the first stored event with that name, after checking its roleId; if no
     * such event is stored, reading roleId throws a NullPointerException.
     */
    private static Map<?, ?> storedData(String name, String roleId) {
        HashMap<String, Object> event = named(storedEvents(), name);
        assertEquals(roleId, event.get("roleId"));
        return (Map<?, ?>) event.get("data");
    }

    @Test
    public void payEventIsStoredAsPayAndBindsItsUser() throws Exception {
        PayEvent pay = new PayEvent("p1", "r1");
        pay.payMoney = 600;
        pay.payContent = "gems";
        pay.customProperties = new HashMap<String, Object>();
        pay.customProperties.put("promo", "spring");
        AnalySDK.trackPayEvent(pay);
        settle();

        Map<?, ?> data = storedData("_pay", "r1");
        assertEquals(600, data.get("_payMoney"));
        assertEquals("gems", data.get("_payContent"));
        // Custom properties sit flat in data beside _payMoney and _payContent, not under a key of
        // their own.
        assertEquals("spring", data.get("promo"));
        // The pay's user id reaches the event properties as _userId even though identifyUser was
        // never called.
        assertEquals("p1", ((Map<?, ?>) named(storedEvents(), "_pay").get("properties")).get("_userId"));
    }

    @Test
    public void userEventsAreStoredUnderTheirNames() throws Exception {
        GameUserEvent user = new GameUserEvent("", "r1");
        user.nickname = "Kit";
        user.age = 20;
        AnalySDK.setLocation(0, 0);
        settle();
        AnalySDK.userRegist(user);
        AnalySDK.userLogin(user);
        AnalySDK.userUpdate(user);
        settle();

        for (String name : new String[] {"_register", "_login", "_updateCustomer"}) {
            Map<?, ?> data = storedData(name, "r1");
            assertEquals("Kit", data.get("_nickname"));
            assertEquals(20, data.get("_age"));
            // getUserId is read after the calls, so it gives the id the SDK filled in rather than
            // the empty one passed in.
            assertEquals(user.getUserId(), data.get("_userId"));
        }
        // An empty user id is filled with the duid, and sent with the event.
        assertEquals(named(storedEvents(), "_login").get("uid"), user.getUserId());
    }

    @Test
    public void roleEventsAreStoredUnderTheirNames() throws Exception {
        RoleEvent role = new RoleEvent("u1", "r9");
        role.roName = "Hero";
        role.roLevel = 7;
        // One RoleEvent object passed to all three calls still gives three stored events, each
        // with r9 and the same fields.
        AnalySDK.roleCreate(role);
        AnalySDK.roleLogin(role);
        AnalySDK.roleUpdate(role);
        settle();

        for (String name : new String[] {"_newRole", "_loginRole", "_updateRole"}) {
            Map<?, ?> data = storedData(name, "r9");
            assertEquals("Hero", data.get("_roName"));
            assertEquals(7, data.get("_roLevel"));
        }
    }
}
