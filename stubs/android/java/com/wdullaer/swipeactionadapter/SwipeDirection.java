// Small replacement for the SwipeActionAdapter library's SwipeDirection, written from this app's calls.
package com.wdullaer.swipeactionadapter;

public enum SwipeDirection {
    DIRECTION_NORMAL_LEFT, DIRECTION_FAR_LEFT, DIRECTION_NORMAL_RIGHT, DIRECTION_FAR_RIGHT;

    public boolean isLeft() {
        return this == DIRECTION_NORMAL_LEFT || this == DIRECTION_FAR_LEFT;
    }

    public boolean isRight() {
        return this == DIRECTION_NORMAL_RIGHT || this == DIRECTION_FAR_RIGHT;
    }
}
