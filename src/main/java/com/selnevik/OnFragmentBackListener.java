package com.selnevik;

/** Back key for the fragment shown in IP116sMainActivity: true consumes it. */
public interface OnFragmentBackListener {
	boolean onBack();
}
