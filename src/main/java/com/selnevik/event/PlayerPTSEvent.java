/*
 * Holds one playback time value, fixed at construction, with no getter.
 */
package com.selnevik.event;

/** The playback time. */
public class PlayerPTSEvent {
    private int time;

    public PlayerPTSEvent(int time) {
        this.time = time;
    }
}
