package com.base.jninative;

/** A message from the native side, handed by CallbackHandler.receive to its receivers as it is. */
public class CallbackMessage {
}
