/*
 * Stand-in for the speech recognizer's model (no speech model can be had here): it only keeps
 * the path it was made from, so that Gson can carry it from the launcher to MainActivity.
 */
package org.vosk;

public class Model {

    private final String path;

    public Model(String path) {
        this.path = path;
    }
}
