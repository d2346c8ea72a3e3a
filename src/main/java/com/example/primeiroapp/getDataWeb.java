/*
 * Fetches the time server's answer, splits it into six numbers stored in CheckerActivity's static
 * web-time fields, then hands over to CheckerActivity.CheckTime. Any failure to read or parse logs
 * and returns before CheckTime, so the check never runs on partly set fields.
 */
package com.example.primeiroapp;

import android.content.Context;
import android.util.Log;

import java.net.URL;

public class getDataWeb {
    // Asks the time server for its time ("yyyy-MM-dd HH:mm:ss", São Paulo) and compares it with the device's.
    public static void get(Context context, String url) {
        try {
            // Splitting on runs of non-digits turns "2026-12-16 14:30:05" into 2026, 12, 16, 14,
            // 30, 05; fewer than six parts throw here and end in the catch.
            String[] data = Utils.readStream(new URL(url).openStream()).trim().split("\\D+");
            CheckerActivity.ano_web = Integer.parseInt(data[0]);
            CheckerActivity.mes_web = Integer.parseInt(data[1]);
            CheckerActivity.dia_web = Integer.parseInt(data[2]);
            CheckerActivity.hora_web = Integer.parseInt(data[3]);
            CheckerActivity.minutos_web = Integer.parseInt(data[4]);
            CheckerActivity.segundos_web = Integer.parseInt(data[5]);
        } catch (Exception e) {
            Log.e("getDataWeb", "Error reading the time", e);
            return;
        }
        CheckerActivity.CheckTime(context);
    }
}
