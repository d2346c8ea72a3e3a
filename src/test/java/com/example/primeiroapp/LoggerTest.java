/*
 * Checks two Logger helpers: SetMac keeps the address from Base64 text without its trailing
 * newline, and getDecodedStringJson removes the characters inserted into Base64 text before
 * decoding it.
 */
package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void setMacKeepsTheDecodedAddress() {
        Logger.SetMac(Base64.encodeToString("AA:BB:CC:DD:EE:FF\n".getBytes(), Base64.DEFAULT));
        assertEquals("AA:BB:CC:DD:EE:FF", Logger.MacAddress);
    }

    @Test
    public void decodedJsonDropsTheInsertedCharacters() {
        // "c" puts the 3 ("d") extra characters at position 2.
        String plain = Base64.encodeToString("{\"a\":1}".getBytes(), Base64.NO_WRAP);
        // "x!z" goes after the second Base64 character, and "cd" is appended as the marker that
        // the existing comment reads.
        String encrypted = plain.substring(0, 2) + "x!z" + plain.substring(2) + "cd";
        assertEquals("{\"a\":1}", Logger.getDecodedStringJson(encrypted));
    }
}
