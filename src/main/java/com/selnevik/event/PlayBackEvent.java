/*
 * Bundles one page of recordings with its page index and the total page count; the list reference
 * is stored as given, and no getters expose the fields.
 */
package com.selnevik.event;

import com.selnevik.p70.IP116sSdTime;

import java.util.ArrayList;

/** A page of the SD-card recording list. */
public class PlayBackEvent {
    private int index;
    private int total;
    private ArrayList<IP116sSdTime> list;

    public PlayBackEvent(int index, int total, ArrayList<IP116sSdTime> list) {
        this.index = index;
        this.total = total;
        this.list = list;
    }
}
