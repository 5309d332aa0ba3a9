package com.selnevik.p70;

/**
 * Told by the picture pager and the video player when the album's files changed.
 */
public interface IPictureChangeListener {
    void onPictureChange();
}
