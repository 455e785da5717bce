/*
 * Runs a phonation session through the UI with the simulated microphone from AppRun, and drives
 * the recorder singleton directly. setUp installs that microphone before each test; tearDown stops
 * and empties the recorder, because as a process-wide instance it would otherwise carry a running
 * thread or recorded bytes into the next test.
 */
package com.elralio.test;

import static com.elralio.test.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.elralio.test.Class.AudioRecordUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhonationTest {

    @Before
    public void setUp() {
        microphone();
    }

    @After
    public void tearDown() {
        AudioRecordUtil.getInstance().stop();
        AudioRecordUtil.getInstance().releaseOutput();
    }

    @Test
    public void phonationSessionRecordsAndIsStored() throws Exception {
        MainActivity activity = firstLaunch("Paul", false);
        TextView say = activity.findViewById(R.id.textView);

        activity.findViewById(R.id.button).performClick();
        // A rating of 4 becomes the activity's state, and the sentence to read is shown at once.
        rate(4);
        assertEquals(Integer.valueOf(4), activity.state);
        assertEquals(activity.getString(R.string.phonation_sentence), say.getText().toString());

        // After 4 seconds of main-looper time recording begins; awaitMicrophone(0) waits up to a
        // second for the background reader to pull its first bytes.
        idle(4);
        assertEquals("begin recording", say.getText().toString());
        assertTrue(awaitMicrophone(0) > 0);

        // Five more seconds end the session; the file is written by a background thread, hence
        // await.
        idle(5);
        assertEquals("Session terminée !", say.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        String stored = await(session(activity, "UserPhone", "sessions_phonaton.txt"));
        // The stored text starts with a separator marker followed by the session JSON, which is
        // parsed after stripping it.
        assertTrue(stored.startsWith("-end_of_value-"));
        JsonObject json = JsonParser.parseString(stored.substring("-end_of_value-".length())).getAsJsonObject();
        assertEquals(4, json.get("state").getAsInt());
        assertEquals(activity.userHash, json.get("hashUser").getAsString());
        assertTrue(json.has("date"));
    }

    @Test
    public void cancelledStateDialogStoresNothingAndCanBeOpenedAgain() {
        MainActivity activity = firstLaunch("Paul", false);

        activity.findViewById(R.id.button).performClick();
        // Cancelling the rating starts nothing: after 10 seconds, longer than a whole session, no
        // file exists and the button is still usable.
        rate(0);
        idle(10);
        assertFalse(session(activity, "UserPhone", "sessions_phonaton.txt").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());

        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.button).performClick();
        // A second click must open exactly one new state dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void recorderKeepsExactlyWhatTheMicrophoneGaveUntilReleased() {
        // 1000 bytes of the pattern i*7 cut to a byte; the source hands out at most 300 a read, so
        // the recorder sees 300, 300, 300, 100, then zero-length reads that it skips.
        byte[] given = new byte[1000];
        for (int i = 0; i < given.length; i++) given[i] = (byte) (i * 7);
        int[] sent = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int length = Math.min(Math.min(size, 300), given.length - sent[0]);
                System.arraycopy(given, sent[0], data, offset, length);
                sent[0] += length;
                return length;
            }
        });
        AudioRecordUtil recorder = AudioRecordUtil.getInstance();

        recorder.start();
        // Polls for up to a second until every byte has been handed out, then stops.
        for (int i = 0; i < 100 && sent[0] < given.length; i++) sleep(10);
        recorder.stop();
        assertArrayEquals(given, recorder.getBuffer());
        // Reading the buffer twice gives the same bytes, because getBuffer copies it without
        // draining it.
        assertArrayEquals(given, recorder.getBuffer());

        recorder.releaseOutput();
        assertEquals(0, recorder.getBuffer().length);
        // Resuming the source at offset 600 yields 400 bytes (300 then 100), and the emptied
        // buffer must then hold only those.
        sent[0] = 600;
        recorder.start();
        for (int i = 0; i < 100 && sent[0] < given.length; i++) sleep(10);
        recorder.stop();
        assertArrayEquals(Arrays.copyOfRange(given, 600, 1000), recorder.getBuffer());
    }
}
