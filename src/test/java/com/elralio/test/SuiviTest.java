/*
 * Checks the levodopa log: entering a dose through the follow-up tab, its storage as Gson JSON
 * under UserSuivi, and the concentration model. A dose is absorbed in six equal parts over
 * 5-minute steps, and the amount present shrinks each step by a factor that depends on whether the
 * user is awake or lying. Time passing is simulated by shifting the log's timestamps back instead
 * of waiting.
 */
package com.elralio.test;

import static com.elralio.test.AppRun.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.test.Class.SuiviConcentration;
import com.elralio.test.Class.SuiviEtat;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SuiviTest {

    /**
     * Decay factors for one 300-second step; lying uses 182*60 = 10920 in place of 8400, so its
     * factor is nearer 1 and the decay slower.
     */
    private static final double AWAKE = Math.exp(-300.0 / 8400);
    private static final double LYING = Math.exp(-300.0 / (182 * 60));
    /** Concentration 30 minutes after a 100 mg dose, its six 5-minute parts absorbed */
    private static final double ABSORBED = 100.0 / 6 * (1 + AWAKE + Math.pow(AWAKE, 2) + Math.pow(AWAKE, 3) + Math.pow(AWAKE, 4) + Math.pow(AWAKE, 5));

    @Before
    public void awayFromAStepBoundary() {
        // Within the last 10 seconds of a 5-minute wall-clock step, waits into the next one so the
        // test cannot cross a boundary and gain an extra step; at 295000 ms into a step it sleeps
        // 5100 ms.
        long intoStep = System.currentTimeMillis() % (5 * 60 * 1000);
        if (intoStep > 290_000) sleep(300_000 - intoStep + 100);
    }

    /** Moves the whole log back by a number of 5-minute steps, as if that time had passed */
    private static void age(SuiviConcentration suivi, int steps) {
        HashMap<Long, SuiviEtat> older = new HashMap<>();
        // Keys are millisecond times, so each moves back by steps*300000 while the states are
        // kept.
        suivi.etats.forEach((time, etat) -> older.put(time - steps * 300_000L, etat));
        suivi.etats = older;
    }

    private static void dose(String entry) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(entry);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void levodopaLogIsKeptAndReadBackAtTheNextStart() {
        MainActivity activity = firstLaunch("Paul", false);
        tab(activity, R.id.page_4);

        activity.findViewById(R.id.take_levodopa).performClick();
        // A non-numeric entry only shows a toast, and nothing is stored.
        dose("beaucoup");
        assertEquals("La reponce ne doit contenire que des chiffres", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs(activity).getString("UserSuivi", ""));
        activity.findViewById(R.id.take_levodopa).performClick();
        dose("100");
        SuiviConcentration stored = new Gson().fromJson(prefs(activity).getString("UserSuivi", ""), SuiviConcentration.class);
        assertEquals(1, stored.prises.size());

        // Six steps is 30 minutes, enough for the whole dose to be absorbed; commit writes
        // synchronously before the next launch reads it.
        age(stored, 6);
        prefs(activity).edit().putString("UserSuivi", new Gson().toJson(stored)).commit();
        MainActivity next = launch();
        tab(next, R.id.page_4);
        next.findViewById(R.id.get_focus).performClick();
        String message = ((TextView) next.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.matches("concentration : .*mg"));
        // Everything but digits and dots is removed from the message before it is parsed.
        assertEquals(ABSORBED, Double.parseDouble(message.replaceAll("[^0-9.]", "")), 1e-9);

        // Each press toggles between lying and awake and reports the new state in a toast.
        next.findViewById(R.id.coucher_lever).performClick();
        assertEquals("Etat couché", ShadowToast.getTextOfLatestToast());
        next.findViewById(R.id.coucher_lever).performClick();
        assertEquals("Etat réveillé", ShadowToast.getTextOfLatestToast());
        next.recreate();
        idle(0);
    }

    @Test
    public void doseIsAbsorbedOverThirtyMinutesThenDecays() {
        SuiviConcentration suivi = new SuiviConcentration();
        suivi.prise(100);
        // Right after the dose none of it has been absorbed yet.
        assertEquals(0, suivi.concentration(), 0);

        age(suivi, 3);
        // After 3 steps three sixths are in, the earliest decayed twice: 100/6*(1+0.9649+0.9311)
        // gives about 48.27 mg.
        assertEquals(100.0 / 6 * (1 + AWAKE + AWAKE * AWAKE), suivi.concentration(), 1e-9);
        age(suivi, 3);
        assertEquals(ABSORBED, suivi.concentration(), 1e-9);
        age(suivi, 6);
        // Once absorption is over only decay remains, so six more steps multiply the amount by
        // AWAKE to the sixth power.
        assertEquals(ABSORBED * Math.pow(AWAKE, 6), suivi.concentration(), 1e-9);
    }

    @Test
    public void lyingSlowsTheDecay() {
        SuiviConcentration suivi = new SuiviConcentration();
        suivi.prise(100);
        age(suivi, 6);
        // Lying down at 30 minutes makes the next six steps use the lying factor instead.
        suivi.coucher_ou_lever();
        assertTrue(suivi.getCurrentEtat());

        age(suivi, 6);
        assertEquals(ABSORBED * Math.pow(LYING, 6), suivi.concentration(), 1e-9);
    }
}
