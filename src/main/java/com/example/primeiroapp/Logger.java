/*
 * Holds a static address string and wraps logging under one fixed tag, with helpers that
 * Base64-decode strings. The JSON variant first removes a run of padding characters whose start
 * and length are taken from the last two characters, and only then decodes.
 */
package com.example.primeiroapp;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public class Logger {
    public static String MacAddress = "undefined";
    public static void Log(String msg) {
        final String ID_TAG = "MEU TAG";
        Log.i(ID_TAG, msg);
    }
    /**
     * Decodes the Base64 input, stores it in MacAddress and logs the result.
     */
    public static void SetMac(String mac) {
        MacAddress = getDecodedStringCommun(mac);
        Logger.Log(MacAddress);
    }
    static final String ALLOWED_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    public static String getDecodedStringCommun(final String encryptedData) {
        final byte[] bytes = Base64.decode(encryptedData, Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }

    /**
     * With body "QUzzJD" and key "cc", each 'c' maps to index 2, so the two characters at index 2
     * are cut out, leaving "QUJD" to decode. A key character outside ALLOWED_CHARACTERS gives -1
     * and makes substring throw, and so does input shorter than two characters.
     */
    public static String getDecodedStringJson(String encrypted){

        String penultimo = encrypted.substring(encrypted.length()-2, encrypted.length()-1);
        String ultimo = encrypted.substring(encrypted.length()-1);

        int pos1 = getEncryptKeyPosition(penultimo);
        int pos2 = getEncryptKeyPosition(ultimo);

        String textoCriptografado = encrypted.substring(0, encrypted.length()-2);
        String textoCriptografadoSemVetores = textoCriptografado.substring(0,pos1) + textoCriptografado.substring(pos1 + pos2);
        byte[] bytes = Base64.decode(textoCriptografadoSemVetores, Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }
    /**
     * Position in ALLOWED_CHARACTERS, or -1 if the character is not in it.
     */
    public static int getEncryptKeyPosition(String key){
        return ALLOWED_CHARACTERS.indexOf(key);
    }
}
