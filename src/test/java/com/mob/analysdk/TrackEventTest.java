/*
 * Tracks events with map data, with JSON data and with an empty name, and checks what is stored.
 * After an upload it checks that the store is empty and that the events arrived with their data
 * and the properties the SDK adds.
 */
package com.mob.analysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class TrackEventTest extends SdkTestBase {

    @Test
    public void eventsAreStoredThenArriveWithTheirDataAndProperties() throws Exception {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("level", 3);
        AnalySDK.trackEvent("openShop", data);
        AnalySDK.trackEvent("buy", new JSONObject("{\"item\":\"sword\"}"));
        AnalySDK.trackEvent("");
        settle();
        assertEquals(3, storedEvents().size());

        // A successful upload deletes every stored row, and the server receives the same three
        // events.
        upload();
        assertEquals(0, storedEvents().size());
        assertEquals(3, server.events.size());
        // Map data and JSON data both arrive as a map under data, with numbers kept as numbers.
        assertEquals(3, ((Map<?, ?>) named(server.events, "openShop").get("data")).get("level"));
        assertEquals("sword", ((Map<?, ?>) named(server.events, "buy").get("data")).get("item"));
        Map<?, ?> properties = (Map<?, ?>) named(server.events, "buy").get("properties");
        assertEquals("1.0", properties.get("_version"));
        assertEquals("example-channel", properties.get("_channel"));
        assertEquals("2g", properties.get("_networkType"));
        assertEquals(-1, properties.get("_carrier"));
        assertEquals(Build.VERSION.RELEASE, properties.get("_sysver"));
        // With no user identified, uid and _duid carry the same device id.
        assertEquals(named(server.events, "buy").get("uid"), properties.get("_duid"));
        assertFalse(TextUtils.isEmpty((String) properties.get("_sessionId")));
    }
}
