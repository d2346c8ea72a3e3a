package com.example.primeiroapp;

import android.content.Context;
import android.util.Log;

import java.net.URL;

import org.json.JSONObject;

public class Checker {
    // Asks the supplier portal about the ID: a valid answer names the supplier in "revenda".
    public static void showUpdateDialog(Context context, String url) {
        String revenda = "";
        try {
            revenda = new JSONObject(Utils.readStream(new URL(url).openStream())).optString("revenda");
        } catch (Exception e) {
            Log.e("Checker", "Error asking the portal", e);
        }
        if (revenda.isEmpty()) {
            StaticActivity.ShowDialogError(context);
            return;
        }
        StaticActivity.revenda = revenda;
        StaticActivity.restart(context);
    }
}
