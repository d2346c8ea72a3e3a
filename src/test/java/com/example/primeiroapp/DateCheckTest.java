/*
 * Checks the date check that MainActivity's launch triggers. With the device zone set to São
 * Paulo, the flow goes on to the server status dialog; with Tokyo, it ends on the wrong-date
 * warning. CheckTimeWithout is also called directly around a ten-minute boundary.
 */
package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DateCheckTest extends StubTest {
    static CharSequence checkFromLaunch(String zone) {
        // The zone is set before any activity is built, so the device time they read is taken in
        // it; Tokyo's clock runs twelve hours ahead of São Paulo's, which the time server uses.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CheckerActivity is built from the intent that MainActivity really started, and the title
        // read afterwards is that of whichever dialog the chain showed last.
        Robolectric.buildActivity(CheckerActivity.class, started(main, CheckerActivity.class)).setup();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void rightDateGoesOnToServerStatus() {
        assertEquals("Status do Servidor", checkFromLaunch("America/Sao_Paulo"));
    }

    @Test
    public void otherZoneIsWarned() {
        assertEquals("Aviso de Data Incorreta!", checkFromLaunch("Asia/Tokyo"));
    }

    @Test
    public void checkTimeWithoutWarnsOnlyOnAWrongDate() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Date and hour are made equal on both sides, so only the minutes differ.
        CheckerActivity.ano_web = CheckerActivity.ano_dispositivo = 2026;
        CheckerActivity.mes_web = CheckerActivity.mes_dispostivo = 12;
        CheckerActivity.dia_web = CheckerActivity.dia_dispositivo = 16;
        CheckerActivity.hora_web = CheckerActivity.hora_dispositivo = 14;
        CheckerActivity.minutos_web = 30;
        CheckerActivity.minuto_dispositivo = 40;
        CheckerActivity.CheckTimeWithout(activity);
        // A 10 minute gap (30 against 40) shows no dialog; 41 makes it 11 and the warning appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CheckerActivity.minuto_dispositivo = 41;
        CheckerActivity.CheckTimeWithout(activity);
        assertEquals("Aviso de Data Incorreta!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
