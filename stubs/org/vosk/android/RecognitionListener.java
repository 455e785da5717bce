/*
 * Stand-in for the speech recognizer's Android listener: the results of recognition, each a
 * JSON string such as {"text":"..."}.
 */
package org.vosk.android;

public interface RecognitionListener {

    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onFinalResult(String hypothesis);

    void onError(Exception exception);

    void onTimeout();
}
