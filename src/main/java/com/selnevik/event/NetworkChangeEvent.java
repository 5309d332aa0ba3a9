package com.selnevik.event;

/** Posted by BroadcastMonitor when the connectivity changes. */
public class NetworkChangeEvent {
}
