/*
 * Holds a start and end int pair; no order between them is enforced.
 */
package com.elviro.model;

public class Positions {

    public int start;
    public int end;

    public Positions(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
