package com.elviro.views.rossdeckview;

/**
 * The ways a card can leave a RossDeckView.
 */
public class FlingChief {

    public enum Direction {
        LEFT, RIGHT, BOTTOM
    }
}
