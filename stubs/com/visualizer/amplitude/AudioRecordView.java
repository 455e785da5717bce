/*
 * Stand-in for the audio amplitude visualizer library, which no registry serves: a plain View
 * that a layout can inflate; it draws nothing.
 */
package com.visualizer.amplitude;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AudioRecordView extends View {

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
