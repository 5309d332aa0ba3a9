/*
 * Empty marker type with no fields; its type alone is the signal.
 */
package com.selnevik.event;

public class NickNameChangeEvent {
}
