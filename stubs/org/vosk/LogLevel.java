/*
 * Stand-in for the speech recognizer's log levels.
 */
package org.vosk;

public enum LogLevel {
    INFO
}
