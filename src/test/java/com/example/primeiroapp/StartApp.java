/*
 * Prints the login page's markup between <body> and <script>, then builds each activity that
 * MainActivity started, then prints the title, message and positive button text of each dialog
 * shown during the run. It asserts nothing and fails only if a step throws.
 */
package com.example.primeiroapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The README's start command, not a test: launches MainActivity as Android would, with the stand-in servers running,
// then the activities that it starts, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StubTest {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String page = Utils.readStream(main.getAssets().open("login.html"));
        System.out.println("MainActivity: " + shadowOf(main.webView).getLastLoadedUrl() + "\n"
                + page.substring(page.indexOf("<body>"), page.indexOf("<script>")).trim());
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Inserting each intent at the front reverses the order in which
            // getNextStartedActivity hands them out.
            started.add(0, intent);
        }
        for (Intent intent : started) {
            System.out.println(intent.getComponent().getShortClassName() + ":");
            // The activity class comes from the intent's component name, and setup() runs its
            // creation with that intent, so the dialogs it raises join those printed below.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        }
        // getShownDialogs covers every dialog shown in the run, including those from MainActivity;
        // each is cast to AlertDialog, so any other kind of dialog would throw.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("[" + shadowOf(alert).getTitle() + "]\n" + shadowOf(alert).getMessage()
                    + "\n(" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ")");
        }
    }
}
