package com.example.primeiroapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

// Starts the stand-in servers; AsyncTasks run at once, their results come with idle().
public abstract class StubTest {
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Presses the dialog's positive button and returns the dialog shown last.
    static AlertDialog clickAndWait(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The intent with which the activity started the given one, as Android would start it.
    static Intent started(Activity from, Class<?> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getName() + " was not started");
    }
}
