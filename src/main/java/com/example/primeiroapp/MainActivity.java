package com.example.primeiroapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class MainActivity extends Activity {
    WebView webView;

    // Shows the login page, then starts the date check and asks for the supplier's ID.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "Android");
        webView.loadUrl("file:///android_asset/login.html");
        setContentView(webView);
        startActivity(new Intent(this, CheckerActivity.class));
        StaticActivity.Init(this);
    }

    // Called by the page's button; the request starts on the UI thread.
    @JavascriptInterface
    public void login(String username, String password) {
        runOnUiThread(() -> new Auth(this).execute(username, password));
    }
}
