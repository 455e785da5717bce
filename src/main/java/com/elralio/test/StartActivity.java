/*
 * Checks the record-audio permission and requests it with request code 1 when it is missing. Once
 * the permission is already held, or after any answer to the request, openMain builds a speech
 * Model from the model folder under the app's files directory, passes it to MainActivity as a JSON
 * string in the "model" extra and finishes this activity.
 */
package com.elralio.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import org.vosk.Model;

import java.io.File;

/**
 * Launcher: asks for the microphone, then creates the speech model and hands it to MainActivity
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            openMain();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not examined, so MainActivity opens after a refusal too, as the
        // launcher test checks.
        openMain();
    }

    private void openMain() {
        Model model = new Model(new File(getFilesDir(), "model").getAbsolutePath());

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("model", new Gson().toJson(model));
        startActivity(intent);
        finish();
    }
}
