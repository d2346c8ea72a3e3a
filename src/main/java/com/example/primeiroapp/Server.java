package com.example.primeiroapp;

import android.app.AlertDialog;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.net.URL;

import org.json.JSONObject;

public class Server {
    // Lifts the UI thread's network restriction, so that the checks after it may call the servers.
    public static void disable() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    // Shows the status server's answer: {"Status": text, "Apk": link of a newer app, or empty}.
    public static void showServerDialog(Context context, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Status do Servidor");
        builder.setPositiveButton("OK", null);
        try {
            JSONObject status = new JSONObject(Utils.readStream(new URL(url).openStream()));
            builder.setMessage(status.getString("Status"));
            String apk = status.optString("Apk");
            if (!apk.isEmpty()) {
                builder.setPositiveButton("Atualizar", (dialog, which) -> new CheckerActivity.FileDownloadTask(context).execute(apk));
            }
        } catch (Exception e) {
            Log.e("Server", "Error reading the status", e);
            builder.setMessage("Nenhuma resposta veio do servidor!");
        }
        builder.create().show();
    }
}
