package com.selnevik;

import java.io.Serializable;

/** A device shared between users (NativeAgent's share lists). */
public class AMShareDevice implements Serializable {
}
