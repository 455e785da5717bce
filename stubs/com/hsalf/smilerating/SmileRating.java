/*
 * Stand-in for the SmileRating library, which no registry serves: a small working rating
 * control of five choices in a row; the chosen one is shown apart by its colour.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    private static final String[] WORDS = {"Très mal", "Mal", "Moyen", "Bien", "Très bien"};
    private static final int CHOSEN = Color.rgb(255, 193, 7);
    private static final int NOT_CHOSEN = Color.rgb(224, 224, 224);

    private int rating = 0;

    public SmileRating(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < WORDS.length; i++) {
            TextView choice = new TextView(context);
            choice.setText(WORDS[i]);
            choice.setTextColor(Color.BLACK);
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(padding, padding, padding, padding);
            choice.setBackgroundColor(NOT_CHOSEN);
            int value = i + 1;
            choice.setOnClickListener(v -> choose(value));
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(padding / 4, 0, padding / 4, 0);
            addView(choice, params);
        }
    }

    private void choose(int value) {
        rating = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i + 1 == value ? CHOSEN : NOT_CHOSEN);
        }
    }

    /**
     * @return the chosen value, 1 (worst) to 5 (best), or 0 when none is chosen
     */
    public int getRating() {
        return rating;
    }
}
