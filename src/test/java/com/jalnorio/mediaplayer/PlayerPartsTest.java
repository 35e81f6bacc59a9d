/*
 * Unit checks for two player helpers: BlackServerList dropping expired hosts as it loads from
 * preferences, and SpsParser reading picture size from an H.264 sequence parameter set built bit
 * by bit.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {
    @Test
    public void everyExpiredServerLeavesTheBlackListAtOnce() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE);
        // Two hosts were listed three hours ago and one just now; only the fresh one may remain.
        long threeHoursAgo = System.currentTimeMillis() - 3 * 60 * 60 * 1000L;
        prefs.edit().putString("black_server_list", "{\"a.example\":" + threeHoursAgo + ",\"b.example\":" + threeHoursAgo
                + ",\"c.example\":" + System.currentTimeMillis() + "}").commit();
        BlackServerList list = new BlackServerList(prefs);
        assertFalse(list.contains("a.example"));
        assertFalse(list.contains("b.example"));
        assertTrue(list.contains("c.example"));
    }

    private static String ue(int value) {
        // Unsigned Exp-Golomb: value + 1 in binary, behind one fewer zeros than it has bits, so 0
        // is "1", 1 is "010" and 4 is "00101".
        String bits = Integer.toBinaryString(value + 1);
        return "0".repeat(bits.length() - 1) + bits;
    }

    private static String se(int value) {
        // The signed form maps 1 to 1, -1 to 2 and 0 to 0 before the unsigned code.
        return ue(value > 0 ? 2 * value - 1 : -2 * value);
    }

    @Test
    public void highProfileSizeIsReadPastItsScalingLists() {
        StringBuilder bits = new StringBuilder("01100111" + "01100100" + "00000000" + "00101000");
        bits.append(ue(0)).append(ue(1)).append(ue(0)).append(ue(0)).append("0").append("1");
        // The first scaling list is present, with deltas 1 and then fifteen 0s, and the seven
        // lists after it are absent; the parser must step over them to reach the size fields.
        bits.append("1").append(se(1)).append(se(0).repeat(15)).append("0000000");
        bits.append(ue(0)).append(ue(2)).append(ue(1)).append("0");
        // Width is (119 + 1) * 16 = 1920; height is (67 + 1) * 16 = 1088 before cropping.
        bits.append(ue(119)).append(ue(67)).append("1").append("1");
        // A bottom crop of 4, counted in two-line units for 4:2:0 frame-only video, gives 1088 - 8
        // = 1080.
        bits.append("1").append(ue(0)).append(ue(0)).append(ue(0)).append(ue(4)).append("1");
        byte[] data = new byte[bits.length() / 8 + 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                data[i / 8] |= 0x80 >>> (i % 8);
            }
        }
        SpsParser sps = new SpsParser(data);
        assertEquals(1920, sps.width);
        assertEquals(1080, sps.height);
    }
}
