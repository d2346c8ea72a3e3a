package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusDownloadTest extends StubTest {
    Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newerAppIsDownloadedAndInstalled() {
        Server.showServerDialog(activity, "http://app-server.example/api/getstatus.php");
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Servidor online! Nova versão disponível.", shadowOf(status).getMessage());

        // The click starts FileDownloadTask, and clickAndWait idles, so the completion dialog is
        // the latest one when it returns.
        AlertDialog done = clickAndWait(status);
        assertEquals("Download Completo!", shadowOf(done).getTitle());
        assertTrue(new File(activity.getCacheDir(), "violet.apk").isFile());

        clickAndWait(done);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the cache file through the app's provider authority as a content URI,
        // not as a file path.
        assertEquals("content://com.example.primeiroapp.provider/cache/violet.apk", install.getData().toString());
    }

    @Test
    public void failedDownloadIsReported() {
        new CheckerActivity.FileDownloadTask(activity).execute("http://app-server.example/api/missing.apk");
        idle();
        assertEquals("Erro ao baixar atualização!", ShadowToast.getTextOfLatestToast());
    }
}
