package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // As the page's button does: through the interface that the page calls.
    String login(String username, String password) {
        ((MainActivity) shadowOf(activity.webView).getJavascriptInterface("Android")).login(username, password);
        // StubTest's executor runs the task's background work at once, but its result arrives on
        // the main looper, so idle() must run before the evaluated script is read.
        idle();
        // Null when no script was evaluated, which the successful login asserts.
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void knownUserSeesTheAccount() throws Exception {
        assertEquals("file:///android_asset/login.html", shadowOf(activity.webView).getLastLoadedUrl());
        String page = Utils.readStream(activity.getAssets().open("login.html"));
        // Checks that the asset calls Android.login and defines both functions that the app's
        // messages call, so the script strings expected below refer to real functions.
        assertTrue(page.contains("Android.login(") && page.contains("function UpdateInfo(") && page.contains("function LoginInfo("));

        assertNull(login("admin", "1234"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(dialog).getTitle());
        assertEquals("Username => admin\nSeller => Loja Central\nExpiration => 31/12/2027", shadowOf(dialog).getMessage());
    }

    @Test
    public void serverRefusalsShowOnThePage() {
        assertEquals("UpdateInfo(\"Usuário ou senha incorretos!\");", login("admin", "errada"));
        assertEquals("LoginInfo(\"Algo deu errado! Erro interno do App [Code 103]\");", login("vazio", "1234"));
    }

    @Test
    public void noServerAnswers() {
        StubServer.down = true;
        try {
            assertEquals("UpdateInfo(\"Nenhuma resposta veio do servidor! Ele pode estar ausente ou inoperante!\");",
                    login("admin", "1234"));
        } finally {
            StubServer.down = false;
        }
    }

    @Test
    public void noNetwork() {
        // With no active network, the test expects the connection message rather than any answer
        // from the server.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("UpdateInfo(\"Verifique sua conexão com a internet!\");", login("admin", "1234"));
    }
}
