package com.elralio.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.hsalf.smilerating.SmileRating;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Runs the app as a user does: from its launcher, through its dialogs and buttons. */
final class AppRun {

    /** Bytes the stand-in microphone gave, for the tests that record. */
    static final AtomicLong microphoneBytes = new AtomicLong();

    private AppRun() {
    }

    /** Starts the launcher, allows the microphone if it asks, and returns its intent to MainActivity. */
    static Intent start() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        if (request != null) {
            shadowOf(start).getNextStartedActivity();
            shadowOf(start.getApplication()).grantPermissions(request.requestedPermissions);
            start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return shadowOf(start).getNextStartedActivity();
    }

    /** Starts the launcher and follows its intent into MainActivity. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start()).setup().get();
        idle(0);
        return activity;
    }

    /** First launch: answers the pseudo dialog, then the sharing dialog. */
    static MainActivity firstLaunch(String pseudo, boolean share) {
        MainActivity activity = launch();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        AlertDialog pseudoDialog = (AlertDialog) dialogs.get(dialogs.size() - 2);
        find(pseudoDialog.getWindow().getDecorView(), EditText.class).setText(pseudo);
        click(pseudoDialog, DialogInterface.BUTTON_POSITIVE);
        click((AlertDialog) dialogs.get(dialogs.size() - 1), share ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        return activity;
    }

    static SharedPreferences prefs(MainActivity activity) {
        return activity.getSharedPreferences("sharedPrefs", MainActivity.MODE_PRIVATE);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    /** Clicks a bottom bar tab and returns the fragment it shows. */
    static Fragment tab(MainActivity activity, int page) {
        activity.findViewById(page).performClick();
        idle(0);
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Answers the state dialog with a rating (1 to 5), or cancels it with 0. */
    static void rate(int rating) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (rating == 0) {
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            return;
        }
        ((ViewGroup) find(dialog.getWindow().getDecorView(), SmileRating.class)).getChildAt(rating - 1).performClick();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Tremor tab, an accelerometer oscillating at 6 Hz, Start, a rating, then the 5.5 s of the measure. */
    static void tremorSession(MainActivity activity) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);
        tab(activity, R.id.page_2);
        activity.findViewById(R.id.button).performClick();
        rate(3);
        long start = System.nanoTime();
        for (double t = 0; t < 6; t = (System.nanoTime() - start) / 1e9) {
            float wave = (float) Math.sin(2 * Math.PI * 6 * t);
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{wave, 0.5f * wave, 9.81f + 0.2f * wave}).build());
            sleep(2);
        }
        idle(6);
    }

    /** A microphone that gives 16-bit samples of value 1000 at the pace of a real one (32 bytes a millisecond). */
    static void microphone() {
        microphoneBytes.set(0);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int length = Math.min(size, 320);
                for (int i = offset; i < offset + length; i += 2) {
                    data[i] = (byte) 0xE8;
                    data[i + 1] = 0x03;
                }
                sleep(10);
                microphoneBytes.addAndGet(length);
                return length;
            }
        });
    }

    /** Waits (1 s at most) for the microphone to be read past a count of bytes, and returns the count then. */
    static long awaitMicrophone(long read) {
        for (int i = 0; i < 50 && microphoneBytes.get() == read; i++) sleep(20);
        return microphoneBytes.get();
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (10 s at most) for a file that a background thread writes, and reads it. */
    static String await(File file) throws Exception {
        for (int i = 0; i < 100 && !file.exists(); i++) sleep(100);
        sleep(100);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static File session(MainActivity activity, String dir, String name) {
        return new File(new File(activity.getExternalCacheDir(), dir), name);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
