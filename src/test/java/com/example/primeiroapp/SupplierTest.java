package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupplierTest extends StubTest {
    /**
     * Takes the prompt's custom view to be an EditText; the returned dialog is whichever one
     * appears after the press.
     */
    static AlertDialog answer(AlertDialog dialog, String id) {
        ((EditText) shadowOf(dialog).getView()).setText(id);
        return clickAndWait(dialog);
    }

    @Test
    public void portalRefusesTheId() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // started() fails the test unless MainActivity's launch started StaticActivity.
        Robolectric.buildActivity(StaticActivity.class, started(main, StaticActivity.class)).setup();

        AlertDialog error = answer(ShadowAlertDialog.getLatestAlertDialog(), "ABC123");
        assertEquals("Codigo Referencial Invalido!", shadowOf(error).getMessage());
        // Checker logs only when asking the portal fails, so an empty log means the portal
        // answered and its JSON had no "revenda", which optString turns into an empty string.
        assertTrue("the portal answered", ShadowLog.getLogsForTag("Checker").isEmpty());
        AlertDialog again = clickAndWait(error);
        assertEquals("Para habilitar o aplicativo adicione o 'ID' do seu fornecedor!👇🏾", shadowOf(again).getMessage());
        // Checker assigns revenda only for a non-empty answer, so the refusal leaves the earlier
        // value.
        assertEquals("undefined", StaticActivity.revenda);
    }

    @Test
    public void emptyIdIsAskedAgain() {
        // Built directly, without going through MainActivity's launch.
        Robolectric.buildActivity(StaticActivity.class).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog again = answer(first, "");
        assertEquals("Insira um Codigo Referencial Valido", ShadowToast.getTextOfLatestToast());
        // assertNotSame proves that a new prompt was shown rather than the first one left open.
        assertNotSame(first, again);
        assertEquals("Para habilitar o aplicativo adicione o 'ID' do seu fornecedor!👇🏾", shadowOf(again).getMessage());
    }
}
