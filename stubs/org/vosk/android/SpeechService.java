/*
 * Stand-in for the speech recognizer's Android service: it listens to nothing; a run delivers
 * what was heard by calling the listener's methods (onResult with {"text":"..."}), as the
 * engine does.
 */
package org.vosk.android;

import org.vosk.Recognizer;

public class SpeechService {

    public SpeechService(Recognizer recognizer, float sampleRate) {
    }

    public void startListening(RecognitionListener listener) {
    }

    public void setPause(boolean paused) {
    }

    public void stop() {
    }
}
