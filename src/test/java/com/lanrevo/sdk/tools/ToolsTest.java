/*
 * Round-trip and edge-case tests for the helpers in tools. They cover AES with block-aligned and
 * unaligned input, hex encoding and a bad hex pair, zlib compression, JSON-to-map and JSON-to-list
 * conversion, MapUtil's fallbacks for missing or bad values, the application context, and running
 * a task on the UI thread from the main thread and from a worker.
 */
package com.lanrevo.sdk.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * 16 ASCII characters give a 16-byte key.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void aesRoundTripsAlignedAndUnalignedData() {
        // The three texts are 16, 17 and 5 bytes long: exactly one block, one block plus one byte,
        // and less than a block. Decrypt must restore each to its exact length.
        for (String text : new String[]{"sixteen bytes!!!", "seventeen bytes!!", "short"}) {
            byte[] secret = AES.encrypt(text.getBytes(), KEY);
            // The ciphertext must differ from the plaintext.
            assertNotEquals(text, new String(secret));
            assertEquals(text, new String(AES.decrypt(secret, KEY)));
        }
    }

    @Test
    public void hexRoundTripsAndStopsAtABadPair() {
        // 0, 10, -1 and 127 encode as 00, 0a, ff and 7f. The -1 becoming ff shows that the byte is
        // masked to 0..255 rather than sign-extended.
        byte[] bytes = {0, 10, -1, 127};
        assertEquals("000aff7f", HEX.byte2Hex(bytes));
        assertArrayEquals(bytes, HEX.hex2Byte("000aff7f"));
        // "0azz0b" has three pairs. "0a" gives 10, and the bad pair "zz" stops decoding, so the
        // remaining bytes stay 0 in an array that is still 6 / 2 = 3 long.
        assertArrayEquals(new byte[]{10, 0, 0}, HEX.hex2Byte("0azz0b"));
    }

    @Test
    public void zlibRoundTrips() {
        // The text repeats, so compressing it must make it shorter.
        byte[] data = "space space space space".getBytes();
        byte[] packed = ZLib.compress(data);
        assertTrue(packed.length < data.length);
        assertArrayEquals(data, ZLib.uncompress(packed));
    }

    @Test
    public void jsonUtilConvertsNestedObjectsAndArrays() throws Exception {
        // A nested object becomes a Map and an array becomes a List. The number 1 comes back as
        // the Integer 1.
        HashMap<String, Object> map = JsonUtil.jsonToHashMap(new JSONObject("{\"a\":{\"b\":[1,{\"c\":\"d\"}]}}"));
        List<?> list = (List<?>) ((Map<?, ?>) map.get("a")).get("b");
        assertEquals(1, list.get(0));
        assertEquals("d", ((Map<?, ?>) list.get(1)).get("c"));
        // An array inside an array becomes a list of lists.
        assertEquals(Arrays.asList(Arrays.asList(1, 2)), JsonUtil.jsonToList(new JSONArray("[[1,2]]")));

        HashMap<String, String> flat = new HashMap<>();
        flat.put("k", "v");
        assertEquals("{\"k\":\"v\"}", JsonUtil.MapToJson(flat));
        // A null map gives "" rather than throwing.
        assertEquals("", JsonUtil.MapToJson(null));
    }

    @Test
    public void mapUtilFallsBackOnMissingOrBadValues() {
        Map<String, Object> map = new HashMap<>();
        map.put("n", "12");
        map.put("word", "abc");
        // "12" parses to 12.
        assertEquals(12, MapUtil.getIntValue(map, "n"));
        // A value that is not a number gives 0.
        assertEquals(0, MapUtil.getIntValue(map, "word"));
        // A missing key gives "".
        assertEquals("", MapUtil.getStringValue(map, "missing"));
    }

    @Test
    public void contextAndUiThreadTasks() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), ContextUtil.getApplication());

        AtomicReference<Thread> ranOn = new AtomicReference<>();
        // Called from the main thread, the task runs before the call returns, so no looper idle is
        // needed before the check.
        ActivityUtil.getInstance().runTaskOnUIThread(() -> ranOn.set(Thread.currentThread()));
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());

        // from a worker with no current activity, the task is posted to the main thread
        Thread worker = new Thread(() -> ActivityUtil.getInstance().runTaskOnUIThread(() -> ranOn.set(Thread.currentThread())));
        // Reset to null, so the check after idling proves that the worker's task ran.
        ranOn.set(null);
        worker.start();
        worker.join();
        // Runs the task that the worker posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }
}
