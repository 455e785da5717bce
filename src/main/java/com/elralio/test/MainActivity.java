/*
 * Hosts four screens in one frame that a bottom navigation bar swaps, and keeps per-device state
 * in a single SharedPreferences file. onCreate rebuilds a Model from the launching intent with
 * Gson. It reloads a stored SuiviConcentration, the user hash and the sharing choice, showing a
 * dialog when the hash or the choice is missing, and then selects the first page. Fragments read
 * the public fields and call stateShowDialog or storeSuivi. The toolbar menu opens the help
 * screen, opens settings over the frame with a back-stack entry, or shares session files as
 * attachments.
 */
package com.elralio.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.elralio.test.Class.MyFileManager;
import com.elralio.test.Class.Pop;
import com.elralio.test.Class.SuiviConcentration;
import com.elralio.test.Fragment.PhonationFragment;
import com.elralio.test.Fragment.SettingsFragment;
import com.elralio.test.Fragment.SuiviFragment;
import com.elralio.test.Fragment.TremorFragment;
import com.elralio.test.Fragment.VocalFragment;
import com.elralio.test.Interface.StateDialogInterface;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.Gson;
import com.hsalf.smilerating.SmileRating;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.vosk.Model;

public class MainActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener {

    /**
     * Rebuilt in onCreate from the "model" string extra. If that extra is absent, Gson returns
     * null and the field stays null.
     */
    public Model model;
    /**
     * Holds the last smiley rating confirmed in stateShowDialog. It stays 0 until a rating is
     * confirmed, and cancelling keeps the previous value.
     */
    public Integer state=0;
    private BottomNavigationView bottomNavigationView;
    /**
     * Page index from 1 to 4. It starts at 0 so that the first selection in onCreate always fills
     * the frame. Opening settings does not change it.
     */
    private Integer currentFrag;
    /**
     * Null until a stored JSON is found or storeSuivi is called. It is handed to SuiviFragment
     * when page 4 is created.
     */
    private SuiviConcentration currentSuivi;

    private static final String SHARED_PREFS = "sharedPrefs";
    private static final String KEY = "DeviceUniqueId";
    private static final String KEY_SUIVI = "UserSuivi";
    /**
     * Stored as an int: 1 means sharing was accepted, 2 means it was refused, and any other value,
     * including an absent key, means the user has not been asked yet.
     */
    private static final String KEY_PREF = "SendPref";
    public String userHash = "";

    public Boolean accord_partage = false;

    public TextView helpDesc;

    public MainActivity() {
        super(R.layout.activity_bottom_bar);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.model = new Gson().fromJson(getIntent().getStringExtra("model"), Model.class);

        bottomNavigationView = findViewById(R.id.bottom_navigation);

        currentFrag = 0;

        // Order matters here. The stored suivi is loaded before any page is built. The listener is
        // registered before setSelectedItemId, so the selection reaches onNavigationItemSelected
        // and places PhonationFragment.
        getSuiviIfExist();
        checkIfHashCreated();
        checkIfPrefStored();
        configureBottomView();
        bottomNavigationView.setSelectedItemId(R.id.page_1);

        helpDesc = findViewById(R.id.help_text);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both menu resources inflate into the same Menu, so the toolbar shows the items of both.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        getMenuInflater().inflate(R.menu.help_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids that match no case still return true.
        switch (item.getItemId()) {
            case R.id.action_help:
                Intent intent = new Intent(this, Pop.class);
                // Passes the shown page index, or 0 if no page has been selected yet.
                intent.putExtra("currentFrag", currentFrag);
                startActivity(intent);
                break;

            case R.id.action_settings:
                // Settings is added to the back stack, so Back pops it and shows the page that was
                // replaced. Page switches are not added, so Back on a page falls through to the
                // default behaviour.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SettingsFragment()).addToBackStack(null).commit();
                break;

            case R.id.action_send:
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Test multiple attachments");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the receiving app read the content URIs returned by getSessionsUris.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new MyFileManager().getSessionsUris(this));
                startActivity(emailIntent);

                break;

        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void configureBottomView() {
        bottomNavigationView.setOnItemSelectedListener(this);
    }

    /**
     * The rating is written to state before callback.call(), so the callback can read it. The
     * dialog cannot be dismissed from outside, so exactly one of call() or cancel() runs for each
     * dialog.
     */
    public void stateShowDialog(StateDialogInterface callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout lay = new LinearLayout(this);
        final SmileRating smileRating = new SmileRating(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        smileRating.setScaleX(0.9f);
        smileRating.setScaleY(0.9f);
        smileRating.setLayoutParams(params);
        lay.addView(smileRating);

        builder.setTitle("Comment vous sentez vous ? Notez votre état :");

        builder.setView(lay);

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            state = smileRating.getRating();
            dialog.dismiss();
            callback.call();
        }).setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
            callback.cancel();
        });

        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The context is cast to MainActivity, so callers must pass this activity. Either answer is
     * stored as 1 or 2, so the question is not asked again on later launches.
     */
    public void askSendPermission(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LinearLayout lay = new LinearLayout(context);
        TextView textview = new TextView(context);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setText("ElraLio n'est pas une application médicale. Elle n'a pas pour objectif d'émettre des diagnostics, mais plutôt de récolter des données sur la maladie de Parkinson, afin de mieux la connaître et donc de mieux l'appréhender.");
        lay.addView(textview);

        builder.setTitle("Souhaitez-vous partager vos données avec ElraLio ?");
        builder.setView(lay);

        builder.setPositiveButton("oui", (dialog, which) -> {
            ((MainActivity) context).accord_partage = true;
            storePreference();
            dialog.dismiss();
        }).setNegativeButton("non", (dialog, which) -> {
            ((MainActivity) context).accord_partage = false;
            storePreference();
            dialog.cancel();
        });

        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * There is only a positive button and the dialog cannot be dismissed, so it ends only through
     * validation. An empty input is replaced by a fixed name, so a hash is always stored.
     */
    private void askPseudo(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final EditText pseudo = new EditText(context);

        builder.setTitle("Choissisez un pseudo :");
        builder.setView(pseudo);
        builder.setPositiveButton("valider", (dialog, which) -> {

            String input = pseudo.getText().toString();
            if (input.equals(""))
                input = "Annonymous";

            ((MainActivity) context).createHash(input);
            dialog.dismiss();
        });

        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    private void getSuiviIfExist() {

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        // An empty default stands for "nothing stored", and in that case currentSuivi stays null.
        String suiviJson = preferences.getString(KEY_SUIVI, "");

        if (!suiviJson.equals("")) {
            Gson gson = new Gson();
            currentSuivi = gson.fromJson(suiviJson, SuiviConcentration.class);
        }
    }

    /**
     * Updates the in-memory copy that page 4 receives and persists it as JSON. apply() writes
     * asynchronously.
     */
    public void storeSuivi(SuiviConcentration suivi) {

        currentSuivi = suivi;

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(suivi);

        editor.putString(KEY_SUIVI, json);
        editor.apply();
    }


    private void createHash(String pseudo) {

        try {
            // If SHA-512 is unavailable, userHash keeps its previous value, which is still
            // stored.
            userHash = generateHash(pseudo);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(KEY, userHash);
        editor.apply();
    }

    // Salted SHA-512 of the reversed pseudo
    public String generateHash(String pseudo) throws NoSuchAlgorithmException {

        // One salt is shared by every user, so equal pseudos give equal hashes on any device.
        String salt = "SALT_PLACEHOLDER";
        byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);

        MessageDigest hasher = MessageDigest.getInstance("SHA-512");
        hasher.update(saltBytes);

        // Characters are reversed before hashing, so "abc" is hashed as the salt bytes followed by
        // "cba". StringBuilder.reverse keeps surrogate pairs in order.
        String reversed = new StringBuilder(pseudo).reverse().toString();

        byte[] reversedBytes = reversed.getBytes(StandardCharsets.UTF_8);

        byte[] digest = hasher.digest(reversedBytes);

        // SHA-512 always yields 64 bytes. They are written as 128 hex digits into the String that
        // createHash stores under KEY.
        return String.format("%0128x", new BigInteger(1, digest));
    }

    /**
     * Restores userHash from preferences, or starts the pseudo dialog when no hash is stored.
     */
    private void checkIfHashCreated() {

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        String storedId = preferences.getString(KEY, "");

        // An empty stored id means no pseudo was ever chosen. The dialog does not block, so
        // userHash stays empty until the user validates. On a first launch the pseudo and
        // sharing dialogs are both shown.
        if (storedId.equals(""))
            askPseudo(this);
        else
            this.userHash = storedId;
    }

    private void checkIfPrefStored() {

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        // The default 0 falls to the else branch, so a missing choice triggers the dialog. Any
        // value other than 1 or 2 does the same.
        int pref = preferences.getInt(KEY_PREF, 0);

        if (pref == 2)
            this.accord_partage = false;
        else if (pref == 1)
            this.accord_partage = true;
        else
            askSendPermission(this);
    }

    /**
     * Maps accord_partage to 1 or 2 and never writes 0, so once this runs checkIfPrefStored no
     * longer asks.
     */
    private void storePreference() {

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (this.accord_partage)
            editor.putInt(KEY_PREF, 1);
        else
            editor.putInt(KEY_PREF, 2);
        editor.apply();
    }

    /**
     * Each case replaces the frame only when a different page is requested, so the fragment
     * already shown is not rebuilt. Returning true marks the item as selected, while false for an
     * unknown id leaves the selection unchanged.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.page_1:

                if (currentFrag != 1)
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new PhonationFragment()).commit();
                currentFrag = 1;

                return true;

            case R.id.page_2:

                if (currentFrag != 2)
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TremorFragment()).commit();
                currentFrag = 2;

                return true;

            case R.id.page_3:

                if (currentFrag != 3)
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new VocalFragment()).commit();
                currentFrag = 3;

                return true;

            case R.id.page_4:

                // SuiviFragment gets currentSuivi as it stands at the moment of the switch. A
                // later storeSuivi updates the field but not the fragment already created.
                if (currentFrag != 4)
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SuiviFragment(currentSuivi)).commit();
                currentFrag = 4;

                return true;

            default:
                return false;
        }

    }
}
