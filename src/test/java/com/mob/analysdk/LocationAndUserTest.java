/*
 * Checks that state set through AnalySDK's setters is attached to events tracked afterwards.
 * setLocation puts its coordinates into event properties as strings. identifyUser sends one user
 * record to the server and tags later events with the user id.
 */
package com.mob.analysdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class LocationAndUserTest extends SdkTestBase {

    @Test
    public void laterEventsCarryTheLocation() throws Exception {
        AnalySDK.setLocation(114.3, 30.5);
        AnalySDK.trackEvent("move");
        settle();
        Map<?, ?> properties = (Map<?, ?>) named(storedEvents(), "move").get("properties");
        assertEquals("114.3", properties.get("_longi"));
        assertEquals("30.5", properties.get("_lati"));
    }

    @Test
    public void identifiedUserIsSentWithItsDataAndLaterEventsCarryItsId() throws Exception {
        User user = new User();
        user.name = "Ann";
        user.others.put("vip", "gold");
        AnalySDK.identifyUser("", user);
        AnalySDK.identifyUser("u2", null);
        // Only this third call may send a record: the empty id and the null user passed first must
        // not, because exactly one record, for u1, is expected.
        AnalySDK.identifyUser("u1", user);
        AnalySDK.trackEvent("afterLogin");
        settle();
        // The user record goes out on a thread named identifyUser, so it must be joined here
        // before server.users is read.
        finishApiTasks();

        assertEquals(1, server.users.size());
        HashMap<String, Object> record = server.users.get(0);
        assertEquals("u1", record.get("userId"));
        // The record's duid is the same device id that startApp carried as _duid.
        assertEquals(((Map<?, ?>) named(storedEvents(), "startApp").get("properties")).get("_duid"), record.get("duid"));
        assertEquals("Ann", ((Map<?, ?>) record.get("data")).get("name"));
        assertEquals("gold", ((Map<?, ?>) record.get("data")).get("vip"));
        HashMap<String, Object> event = named(storedEvents(), "afterLogin");
        assertEquals("u1", event.get("uid"));
        assertEquals("u1", ((Map<?, ?>) event.get("properties")).get("_userId"));
    }

}
