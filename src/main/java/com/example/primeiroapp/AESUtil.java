package com.example.primeiroapp;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    // AES-256 key: the SHA-256 hash of the device details sent as "uid" in the login request.
    public static SecretKey makeAESKey(String uid) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(uid.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    // The data is Base64 of a 16 byte IV followed by the AES/CBC encrypted text.
    public static String decryptBase64(String data, SecretKey key) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }
}
