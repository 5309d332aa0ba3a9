package com.selnevik.event;

/** The user nickname or head image in Cache changed. */
public class ViewUpdateHeadIconEvent {
}
