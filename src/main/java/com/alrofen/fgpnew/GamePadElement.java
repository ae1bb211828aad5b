/*
 * Shared position and size of every pad element, which drawing, hit tests and drags read and
 * change.
 */
package com.alrofen.fgpnew;

// A round element of the game pad: its centre and its diameter, in screen pixels
public class GamePadElement {

    public int x;
    public int y;
    public int size;

    GamePadElement(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    boolean contains(float touchX, float touchY) {
        // The rim counts as inside: size 100 at (50, 50) takes the point (100, 50).
        return Math.hypot(touchX - x, touchY - y) <= size / 2f;
    }
}
