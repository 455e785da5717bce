/*
 * Checks the tremor measure from recorded accelerometer values to its scores: a full session fed a
 * simulated 6 Hz shake, then the calcul_PSD helpers on sines placed on exact frequency bins. Q1 is
 * the share of total power inside the 3.5 to 12 Hz window, and Q2 the share of the window's power
 * held by its peak; the session's stored and displayed results must equal a fresh computation on
 * the saved values.
 */
package com.elralio.test;

import static com.elralio.test.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elralio.test.Class.MyFileManager;
import com.elralio.test.Class.calcul_PSD;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TremorTest {

    private static final double[] WINDOW = {3.5, 12};

    @Test
    public void tremorSessionMeasuresTheOscillation() throws Exception {
        MainActivity activity = firstLaunch("Paul", false);

        tremorSession(activity);

        String tabs = await(session(activity, "UserAccel", "tab_session_1.txt"));
        // The file holds TabX, TabY and TabZ lists, so after splitting, pieces 1 to 3 hold the
        // three axes.
        String[] parts = tabs.split("Tab[XYZ] : \\[");
        double[][] axes = new double[3][];
        for (int a = 0; a < 3; a++) {
            axes[a] = Arrays.stream(parts[a + 1].replace("]", "").split(",")).mapToDouble(Double::parseDouble).toArray();
            // 500 values per axis, which is 5 seconds at the 100 Hz rate passed to calcul_Qs.
            assertEquals(500, axes[a].length);
        }
        double[] q = calcul_PSD.calcul_Qs(axes[0], axes[1], axes[2], 100, WINDOW);
        // A loose bound, since the simulated shake is sampled at wall-clock times rather than at
        // exact intervals.
        assertTrue("most of the window's power is around 6 Hz", q[1] > 0.7);
        // The message shows Q2 as a percentage with at most one decimal.
        assertEquals("Session terminée ! L'importance de vos tremblements est de " + new DecimalFormat("##.#").format(q[1] * 100) + "%\n",
                ((TextView) activity.findViewById(R.id.res)).getText().toString());

        String stored = await(session(activity, "UserAccel", "sessions_tremor.txt"));
        JsonObject json = JsonParser.parseString(stored.substring("-end_of_value-".length())).getAsJsonObject();
        // A 1e-12 tolerance requires the stored values to be computed the same way from the same
        // samples, unrounded.
        assertEquals(q[0], json.get("Q1").getAsDouble(), 1e-12);
        assertEquals(q[1], json.get("Q2").getAsDouble(), 1e-12);
        assertEquals("tab_session_1.txt", json.get("fileName").getAsString());
        assertEquals(3, json.get("state").getAsInt());

        Fragment tremor = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        tab(activity, R.id.page_1);
        // Leaving the tab must unregister the tremor fragment as a sensor listener.
        assertFalse(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener((SensorEventListener) tremor));
        // A folder left with only the first measure: the next one gets another name
        assertTrue(session(activity, "UserAccel", "sessions_tremor.txt").delete());
        assertNotEquals(session(activity, "UserAccel", "tab_session_1.txt"), new MyFileManager().getNewFileText(activity, "UserAccel", "tab_session_"));
    }

    @Test
    public void signalIsPaddedWithZerosToAPowerOfTwo() {
        assertTrue(calcul_PSD.is_power_of_two(512));
        assertFalse(calcul_PSD.is_power_of_two(500));
        // Five values are padded to 8 and 500 to 512, the next power of two.
        double[] padded = calcul_PSD.ajuster_taille(new double[]{1, 2, 3, 4, 5});
        assertArrayEquals(new double[]{1, 2, 3, 4, 5, 0, 0, 0}, padded, 0);
        assertEquals(512, calcul_PSD.ajuster_taille(new double[500]).length);
    }

    /** Sines on exact frequency bins (100 Hz sampling, 512 values: 100/512 Hz a bin). */
    private static double[] sine(int bin) {
        // bin full cycles over 512 samples; at 100 Hz bin 32 is 32*100/512 = 6.25 Hz.
        double[] values = new double[512];
        for (int i = 0; i < values.length; i++) values[i] = Math.sin(2 * Math.PI * bin * i / 512.0);
        return values;
    }

    @Test
    public void windowPowerIsComparedToTotalAndPeakPowerToWindow() {
        double[] inWindow = sine(32);    // 6.25 Hz
        double[] outOfWindow = sine(128); // 25 Hz
        double[] q = calcul_PSD.calcul_Qs(inWindow, inWindow, inWindow, 100, WINDOW);
        // A single sine inside the window puts all power in the window and all window power in its
        // peak, so both ratios are 1.
        assertEquals(1, q[0], 1e-9);
        assertEquals(1, q[1], 1e-9);

        double[] both = new double[512];
        for (int i = 0; i < both.length; i++) both[i] = inWindow[i] + outOfWindow[i];
        // Two equal-amplitude sines, one inside and one outside the window, split the power
        // evenly: Q1 = 0.5.
        assertEquals(0.5, calcul_PSD.calcul_Q1(both, both, both, 100, WINDOW), 1e-9);

        double[] twoPeaks = new double[512];
        double[] far = sine(56);          // 10.9 Hz, in the window, far from 6.25 Hz
        for (int i = 0; i < twoPeaks.length; i++) twoPeaks[i] = 2 * inWindow[i] + far[i];
        // Amplitudes 2 and 1 give powers in the ratio 4 to 1, so the peak's share of the window is
        // 4/5 = 0.8.
        assertEquals(0.8, calcul_PSD.calcul_Q2(twoPeaks, twoPeaks, twoPeaks, 100, WINDOW), 1e-9);
    }
}
