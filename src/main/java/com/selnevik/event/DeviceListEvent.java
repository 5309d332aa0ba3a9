package com.selnevik.event;

/** The device list was reloaded (or emptied). */
public class DeviceListEvent {
}
