/*
 * Checks AdConfig.parse on a full config, a bare one, one whose placements turn bad partway
 * through, and on empty or malformed text.
 */
package com.dorvalor.plugin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvalor.plugin.core.model.PlacementConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void parseReadsAFullConfig() {
        // Short keys map to fields: si to sessionId, scto to cacheTimeout, tf to placements (pml
        // mode, uu url, dmin and dmax delays), and nl to param1 to param4 and notifications.
        AdConfig config = AdConfig.parse("{\"si\":\"s1\",\"scto\":60000,"
                + "\"tf\":{\"reward\":{\"pml\":\"video\",\"uu\":\"http://127.0.0.1/r\",\"dmin\":100,\"dmax\":900}},"
                + "\"nl\":{\"p1\":\"a\",\"p4\":\"d\",\"notifications\":[\"n1\",\"n2\"]}}");
        assertEquals("s1", config.sessionId);
        assertEquals(60000, config.cacheTimeout);
        PlacementConfig reward = config.placements.get("reward");
        assertEquals("video", reward.mode);
        assertEquals("http://127.0.0.1/r", reward.url);
        assertEquals(100, reward.minDelay);
        assertEquals(900, reward.maxDelay);
        assertEquals("a", config.param1);
        assertEquals("d", config.param4);
        assertEquals(Arrays.asList("n1", "n2"), config.notifications);
    }

    @Test
    public void parseFillsDefaultsAndKeepsWhatCameBeforeABadPlacement() {
        // Defaults: no si gives "", no scto gives one hour (3600000 ms), no tf leaves placements
        // null, and an empty notifications array gives null rather than an empty list.
        AdConfig bare = AdConfig.parse("{\"nl\":{\"notifications\":[]}}");
        assertEquals("", bare.sessionId);
        assertEquals(60 * 60 * 1000L, bare.cacheTimeout);
        assertNull(bare.placements);
        assertNull(bare.notifications);

        // "b" is not an object, so reading stops there: "a" is kept and "c" after it is lost,
        // leaving one placement.
        AdConfig partial = AdConfig.parse("{\"tf\":{\"a\":{\"uu\":\"u\"},\"b\":7,\"c\":{\"uu\":\"u\"}}}");
        assertTrue(partial.placements.containsKey("a"));
        assertEquals(1, partial.placements.size());
    }

    @Test
    public void parseRejectsEmptyOrMalformedInput() {
        // Empty, null and unparsable text give null, as does an nl that is not an object.
        assertNull(AdConfig.parse(""));
        assertNull(AdConfig.parse(null));
        assertNull(AdConfig.parse("{not json"));
        assertNull(AdConfig.parse("{\"nl\":\"not an object\"}"));
    }
}
