/*
 * Stand-in for the speech recognizer's native library settings: there is no native library here.
 */
package org.vosk;

public class LibVosk {

    public static void setLogLevel(LogLevel level) {
    }
}
