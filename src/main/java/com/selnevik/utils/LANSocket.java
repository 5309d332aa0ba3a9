package com.selnevik.utils;

/** A LAN connection to a PT180 device; NativeAgent keeps them by device key, none is opened in this version. */
public class LANSocket {
}
