/*
 * Shows a help popup sized to 80% of the screen width and 60% of its height. The text is chosen
 * from the integer extra "currentFrag", and the OK button just closes the activity.
 */
package com.elralio.test.Class;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import com.elralio.test.R;

public class Pop extends Activity {

    private Button exit;
    private TextView text;
    private Integer currentFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_window);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Both sizes are truncated to int, so a 1080x2400 display gives an 864x1440 window.
        getWindow().setLayout((int)(width * 0.8),(int) (height * 0.6));

        exit = findViewById(R.id.help_ok);
        text = findViewById(R.id.help_text);

        // An intent without this extra yields 0, which falls to the default branch and shows the
        // unknown-page error.
        currentFrag = getIntent().getIntExtra("currentFrag",0);

        exit.setOnClickListener(v -> {
            finish();
        });
        // Values 1 to 3 show French help for the voice stability, hand tremor and pronunciation
        // tests. Value 4 shows only a heading.
        switch (currentFrag){
            case 1 :
                text.setText("Cet onglet sert à mesurer l'instabilité de votre voix." +
                " Pour le réaliser, dites simplement \"AAAA\" de manière continue et la plus stable possible !");
                break;
            case 2 :
                text.setText("Cet onglet contient un test visant à mesurer l'importance des tremblements de votre main." +
                        " Pour le réaliser, tenez simlement votre téléphone devant vous !");
                break;
            case 3 :
                text.setText("Cet onglet contient un exercice d'orthophonie, mesurant la justesse de votre prononciation." +
                        " Réaliser cet exercice régulièrement vous permettra de suivre votre progression, mais également d'améliorer vos performances !");
                break;
            case 4:
                text.setText("Suivi:\n");
                break;
            default :
                text.setText("Error: Page inconnu");
        }
    }
}
