/*
 * Stand-in for the speech recognizer: it recognizes nothing; what is heard is delivered by
 * calling the RecognitionListener, as the engine does.
 */
package org.vosk;

import java.io.IOException;

public class Recognizer {

    public Recognizer(Model model, float sampleRate) throws IOException {
    }
}
