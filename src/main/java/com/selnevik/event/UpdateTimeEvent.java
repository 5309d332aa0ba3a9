package com.selnevik.event;

/** Posted once a minute by PushMsgService. */
public class UpdateTimeEvent {
}
