/*
 * Robolectric tests for the speech exercise. The first test drives the vocal tab end to end: it
 * feeds recognizer results straight into VocalFragment.onResult, then checks the colour of each
 * answer, the running percentage, the session JSON stored on ending and how often a struggled word
 * comes back. The other tests call CustomPhoneme, MyFileManager and WordFiller directly.
 * colourOfLast and homophoneOf build the expected values for these checks. tearDown stops the
 * shared AudioRecordUtil singleton so that a recording does not carry into the next test.
 */
package com.elralio.test;

import static com.elralio.test.AppRun.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elralio.test.Class.AudioRecordUtil;
import com.elralio.test.Class.CustomPhoneme;
import com.elralio.test.Class.MyFileManager;
import com.elralio.test.Class.UserVocalSession;
import com.elralio.test.Class.Word;
import com.elralio.test.Class.WordFiller;
import com.elralio.test.Fragment.VocalFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VocalTest {

    @After
    public void tearDown() {
        // getInstance returns one shared recorder, so it is stopped and its output released after
        // every test, whether the test passed or failed.
        AudioRecordUtil.getInstance().stop();
        AudioRecordUtil.getInstance().releaseOutput();
    }

    @Test
    public void speechExerciseScoresWordsStoresTheSessionAndOffersStruggledWordsAgain() throws Exception {
        microphone();
        MainActivity activity = firstLaunch("Paul", false);
        VocalFragment vocal = (VocalFragment) tab(activity, R.id.page_3);
        TextView word = activity.findViewById(R.id.word_text);
        TextView result = activity.findViewById(R.id.result_text);
        TextView percent = activity.findViewById(R.id.percent_text);
        String score = activity.getString(R.string.result_word_number_text);

        activity.findViewById(R.id.button3).performClick();
        rate(2);
        String first = word.getText().toString();
        assertTrue(new MyFileManager().readFileForWords(activity, R.raw.constant_word).contains(first));

        // The text is wrapped as {"text":"..."}, the form the recognizer listener receives.
        vocal.onResult("{\"text\":\"" + first + "\"}");
        assertEquals(Color.GREEN, colourOfLast(result, first));
        idle(1);
        // The first word is right on its first try and scores 1, so 1.0/1 gives 100.0.
        assertEquals("100.0" + score + " 1.0/1", percent.getText().toString());

        String second = word.getText().toString();
        vocal.onResult("{\"text\":\"bonjour\"}");
        assertEquals(Color.RED, colourOfLast(result, "bonjour"));
        // A different spelling with the same phoneme is accepted, so the second word turns green
        // on its second attempt.
        vocal.onResult("{\"text\":\"" + homophoneOf(activity, second) + "\"}");
        assertEquals(Color.GREEN, colourOfLast(result, second));
        idle(1);
        // The second word took two attempts and adds 0.5, so 1.5/2 gives 75.0.
        assertEquals("75.0" + score + " 1.5/2", percent.getText().toString());

        activity.findViewById(R.id.button2).performClick();
        // Skipping counts one more word with nothing added, so 1.5/3 gives 50.0.
        assertEquals("50.0" + score + " 1.5/3", percent.getText().toString());
        long read = microphoneBytes.get();
        // awaitMicrophone must return a byte count above the one read before, which shows
        // recording went on after the skip.
        assertTrue("the microphone records after a skipped word", awaitMicrophone(read) > read);

        // Ending the session keeps the last word's attempts and stops the microphone
        String last = word.getText().toString();
        vocal.onResult("{\"text\":\"bonjour\"}");
        activity.findViewById(R.id.button).performClick();
        read = microphoneBytes.get();
        sleep(100);
        // The byte count stays the same across 100 ms, which shows the microphone stopped when the
        // session ended.
        assertEquals(read, microphoneBytes.get());
        assertEquals("Session terminée !\nVotre pourcentage de reussite est de 50%", percent.getText().toString());
        String stored = await(session(activity, "UserPerf", "sessions_reconnaissance_vocale.txt"));
        // The stored text starts with the "-end_of_value-" marker, so the marker is cut off before
        // the JSON is parsed.
        JsonObject json = JsonParser.parseString(stored.substring("-end_of_value-".length())).getAsJsonObject();
        assertEquals(2, json.get("state").getAsInt());
        JsonArray words = json.getAsJsonArray("userPerf");
        assertEquals(3, words.size());
        assertEquals(last, words.get(2).getAsJsonObject().get("wordAsked").getAsString());
        // The word shown when the session ended is kept with its one wrong attempt, "bonjour".
        assertEquals(1, words.get(2).getAsJsonObject().get("attempt").getAsInt());
        assertEquals(second, words.get(1).getAsJsonObject().get("wordAsked").getAsString());
        assertEquals(2, words.get(1).getAsJsonObject().get("attempt").getAsInt());
        assertEquals("bonjour", words.get(1).getAsJsonObject().getAsJsonArray("userListAttempt").get(0).getAsString());

        // Next session: the word that took two attempts is in the list 20 more times
        activity.findViewById(R.id.button3).performClick();
        rate(3);
        int offered = 0;
        // Each of the 200 clicks on button2 skips to the next word, and the loop counts how many
        // times the second word is shown.
        for (int i = 0; i < 200; i++) {
            if (word.getText().toString().equals(second)) offered++;
            activity.findViewById(R.id.button2).performClick();
        }
        // The test requires more than 80 of the 200 draws, which the 20 extra copies of the word
        // should give.
        assertTrue("offered " + offered + " times in 200", offered > 80);
    }

    private static int colourOfLast(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        // Adding the newline matches a whole line, and lastIndexOf picks the newest one, so an
        // earlier line or a longer word that starts the same way is not read.
        int start = spanned.toString().lastIndexOf(text + "\n");
        ForegroundColorSpan[] spans = spanned.getSpans(start, start + text.length(), ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    private static String homophoneOf(Context context, String word) {
        List<String> lines = new MyFileManager().readFileForWords(context, R.raw.final_tab);
        String phoneme = new MyFileManager().readFileForPhoneme(context, R.raw.final_tab, word);
        for (String line : lines) {
            // Each line is read as "word,phoneme". The first other word with the same phoneme is
            // taken, and the word itself is left out by its leading "word,".
            if (line.endsWith("," + phoneme) && !line.startsWith(word + ",")) return line.split(",")[0];
        }
        throw new AssertionError("no homophone of " + word);
    }

    @Test
    public void phonemesMatchHomophonesButNeverUnknownWords() {
        Context context = RuntimeEnvironment.getApplication();
        CustomPhoneme phoneme = new CustomPhoneme();
        assertTrue(phoneme.checkIfMatch(context, "verre", "vert", R.raw.final_tab));
        assertTrue(phoneme.checkIfMatch(context, "vert", "vert", R.raw.final_tab));
        assertFalse(phoneme.checkIfMatch(context, "mer", "vert", R.raw.final_tab));
        // "bonjour" is not in the table, so it does not match even when it is identical to the
        // word asked.
        assertFalse(phoneme.checkIfMatch(context, "bonjour", "bonjour", R.raw.final_tab));
    }

    @Test
    public void onlyWordsWhoseAttemptsAreAllRecordedAndSeveralAreOfferedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        MyFileManager files = new MyFileManager();
        assertTrue(files.readFileForVocalSession(context).isEmpty());

        UserVocalSession session = new UserVocalSession();
        session.addWordToUserSession(word("vert", 2, "verre", "vert"));
        session.addWordToUserSession(word("mer", 1, "mer"));
        // "pain" has two attempts and a "***" entry, and the assertions below expect it not to be
        // offered again.
        session.addWordToUserSession(word("pain", 2, "pin", "pan", "***"));
        files.writePerfOnInternalStorage(context, new Gson().toJson(session), "UserPerf", "sessions_reconnaissance_vocale");
        ArrayList<UserVocalSession> sessions = files.readFileForVocalSession(context);
        assertEquals(1, sessions.size());

        ArrayList<String> list = new WordFiller().fillPrevSessionWordLexique(new ArrayList<>(Arrays.asList("sel")), sessions);
        // The list holds "sel" plus 20 copies of "vert". "mer" took only one attempt and is not
        // added.
        assertEquals(21, list.size());
        assertEquals(20, list.stream().filter("vert"::equals).count());

        // The phonation folder is missing: the other folders are deleted all the same
        files.removeAllFile(context);
        assertFalse(new File(context.getExternalCacheDir(), "UserPerf").exists());
    }

    /**
     * The attempt count is set apart from the heard texts, so a test can make the two disagree.
     */
    private static Word word(String asked, int attempts, String... heard) {
        Word word = new Word();
        word.setWordAsked(asked);
        word.setAttempt(attempts);
        for (String text : heard) word.addNewAttempt(text);
        return word;
    }
}
