package com.elralio.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import org.vosk.Model;

import java.io.File;

/**
 * Launcher: creates the speech model and hands it to MainActivity
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Model model = new Model(new File(getFilesDir(), "model").getAbsolutePath());

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("model", new Gson().toJson(model));
        startActivity(intent);
        finish();
    }
}
