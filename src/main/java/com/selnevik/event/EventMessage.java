/*
 * Empty marker type with no fields or methods; its type alone carries the signal.
 */
package com.selnevik.event;

public class EventMessage {
}
