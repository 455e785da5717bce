/*
 * Checks the upload of finished sessions against a local SessionServer that appends each post it
 * receives as one line of a temporary file. setUp lets the server pick a free port and points the
 * app at it through the elralio.endpoint system property; tearDown clears the property, stops the
 * server and deletes the file.
 */
package com.elralio.test;

import static com.elralio.test.AppRun.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import sessionserver.SessionServer;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    private SessionServer server;
    private File store;

    @Before
    public void setUp() throws Exception {
        store = File.createTempFile("posts", ".jsonl");
        // The file is deleted so that its existence later proves a post arrived, which the refusal
        // test relies on.
        store.delete();
        server = new SessionServer(0, store);
        System.setProperty("elralio.endpoint", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("elralio.endpoint");
        server.stop();
        store.delete();
    }

    @Test
    public void finishedTremorSessionIsPostedWhenSharingIsAccepted() throws Exception {
        MainActivity activity = firstLaunch("Paul", true);

        tremorSession(activity);

        String line = await(store).trim();
        // Exactly one line means the session was posted once.
        assertEquals(1, line.split("\n").length);
        JsonObject post = JsonParser.parseString(line).getAsJsonObject();
        assertEquals("tremor", post.get("Modalité").getAsString());
        assertEquals(activity.userHash, post.get("HashCodeUser").getAsString());
        JsonObject session = JsonParser.parseString(post.get("JSON_resultats").getAsString()).getAsJsonObject();
        assertEquals("tab_session_1.txt", session.get("fileName").getAsString());
        assertTrue(session.has("Q2"));
        // Splitting on "]" leaves three pieces when the text holds three bracketed lists and ends
        // with the last bracket, since split drops the trailing empty piece.
        assertEquals(3, post.get("Fichier_de_sortie").getAsString().split("\\]").length);
        // Waits up to about five seconds for the response to be logged under the Impec tag, idling
        // the main looper so callbacks posted there can run.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("Impec").isEmpty(); i++) {
            sleep(100);
            idle(0);
        }
        assertEquals("Ca marche", ShadowLog.getLogsForTag("Impec").get(0).msg);
    }

    @Test
    public void nothingIsPostedWhenSharingIsRefused() throws Exception {
        microphone();
        MainActivity activity = firstLaunch("Paul", false);

        activity.findViewById(R.id.button).performClick();
        rate(5);
        idle(10);
        // The local session file shows the session has finished; the extra second gives any post
        // time to arrive before checking that none did.
        await(session(activity, "UserPhone", "sessions_phonaton.txt"));
        sleep(1000);
        assertFalse(store.exists());
    }
}
