/*
 * Checks the first-launch questions and what MainActivity remembers of them, the bottom bar tabs,
 * the help, settings and send menu actions, and the launcher's permission step. Each test drives
 * the real screens through the AppRun helpers under Robolectric, where the main looper has to be
 * idled before posted work runs.
 */
package com.elralio.test;

import static com.elralio.test.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.elralio.test.Class.MyFileManager;
import com.elralio.test.Class.Pop;
import com.elralio.test.Fragment.PhonationFragment;
import com.elralio.test.Fragment.SettingsFragment;
import com.elralio.test.Fragment.SuiviFragment;
import com.elralio.test.Fragment.TremorFragment;
import com.elralio.test.Fragment.VocalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchAsksPseudoAndSharingOnce() throws Exception {
        // Enters a pseudo and accepts sharing, so both answers are stored in the shared
        // preferences.
        MainActivity activity = firstLaunch("Marie", true);

        // DeviceUniqueId keeps the hash of the pseudo rather than the pseudo itself.
        assertEquals(activity.generateHash("Marie"), prefs(activity).getString("DeviceUniqueId", ""));
        // 128 lowercase hex digits means a 64-byte digest.
        assertTrue(activity.userHash.matches("[0-9a-f]{128}"));
        // SendPref 1 records an accepted sharing; the refusal test below expects 2.
        assertEquals(1, prefs(activity).getInt("SendPref", 0));
        assertNotNull(activity.model);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PhonationFragment);

        // A second launch that reads the stored answers must open no dialog at all, so the count
        // of shown dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity again = launch();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(again.accord_partage);
        assertEquals(activity.generateHash("Marie"), again.userHash);
    }

    @Test
    public void emptyPseudoIsAnonymousAndRefusalIsStored() throws Exception {
        MainActivity activity = firstLaunch("", false);

        // An empty pseudo is replaced by a fixed word before hashing, spelled exactly as this
        // assertion gives it.
        assertEquals(activity.generateHash("Annonymous"), prefs(activity).getString("DeviceUniqueId", ""));
        assertEquals(2, prefs(activity).getInt("SendPref", 0));
        assertFalse(launch().accord_partage);
    }

    @Test
    public void bottomBarShowsEachTab() {
        MainActivity activity = firstLaunch("Marie", false);

        // The last click returns to page_1, which checks that the first fragment is shown again
        // after leaving it.
        assertTrue(tab(activity, R.id.page_2) instanceof TremorFragment);
        assertTrue(tab(activity, R.id.page_3) instanceof VocalFragment);
        assertTrue(tab(activity, R.id.page_4) instanceof SuiviFragment);
        assertTrue(tab(activity, R.id.page_1) instanceof PhonationFragment);
    }

    @Test
    public void helpShowsTheCurrentTabsText() {
        MainActivity activity = firstLaunch("Marie", false);
        tab(activity, R.id.page_2);

        // Help opens Pop with the text of the current tab, here the tremor tab, so the text must
        // mention the hand's tremor.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Pop.class.getName(), intent.getComponent().getClassName());
        Pop pop = Robolectric.buildActivity(Pop.class, intent).setup().get();
        assertTrue(((TextView) pop.findViewById(R.id.help_text)).getText().toString().contains("tremblements de votre main"));

        // The OK button only has to finish Pop.
        pop.findViewById(R.id.help_ok).performClick();
        assertTrue(pop.isFinishing());
    }

    @Test
    public void settingsShowVersionAndAskConsentAgain() {
        MainActivity activity = firstLaunch("Marie", false);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle(0);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(settings instanceof SettingsFragment);

        // The version preference shows a snackbar; idling one second lets it appear before its
        // text is read.
        settings.findPreference("version").performClick();
        idle(1);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Vous êtes a la version 2.2.3", snackbar.getText().toString());

        // The consent preference reopens the sharing question, and accepting it overrides the
        // refusal given at first launch.
        settings.findPreference("action_give_consent").performClick();
        idle(0);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.accord_partage);
        assertEquals(1, prefs(activity).getInt("SendPref", 0));

        // Back leaves the settings screen and restores the phonation fragment in the frame.
        activity.onBackPressed();
        idle(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PhonationFragment);
    }

    @Test
    public void sendAttachesTheStoredSessions() {
        MainActivity activity = firstLaunch("Marie", false);
        MyFileManager files = new MyFileManager();
        // One file per session kind, each in its own folder, so every folder/name pair must show
        // up in the mail.
        files.writePerfOnInternalStorage(activity, "{}", "UserPhone", "sessions_phonaton");
        files.writePerfOnInternalStorage(activity, "{}", "UserAccel", "sessions_tremor");
        files.writePerfOnInternalStorage(activity, "{}", "UserPerf", "sessions_reconnaissance_vocale");

        shadowOf(activity).clickMenuItem(R.id.action_send);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> expected = Arrays.asList(
                "content://com.elralio.test.provider/sessions/UserPerf/sessions_reconnaissance_vocale.txt",
                "content://com.elralio.test.provider/sessions/UserPhone/sessions_phonaton.txt",
                "content://com.elralio.test.provider/sessions/UserAccel/sessions_tremor.txt");
        // Compared as sets because the order of attachments is not part of the rule; the size
        // check then rules out duplicates.
        assertEquals(new HashSet<>(expected), new HashSet<>(Arrays.asList(uris.stream().map(Uri::toString).toArray())));
        assertEquals(3, uris.size());
    }

    @Test
    public void launcherAsksForTheMicrophoneBeforeOpening() {
        // Without a grant, Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(start).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        // Nothing follows that request, so MainActivity has not been opened yet and the launcher
        // is still running.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        // A denial still leads to MainActivity with its model extra and finishes the launcher.
        start.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("model"));
        assertTrue(start.isFinishing());
    }
}
