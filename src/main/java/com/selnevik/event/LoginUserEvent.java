package com.selnevik.event;

/** A new account-server token is stored: LoginActivity sends its login again. */
public class LoginUserEvent {
}
