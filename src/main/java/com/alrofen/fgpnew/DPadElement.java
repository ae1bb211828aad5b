/*
 * A round direction pad that holds one key name per direction and a visibility flag.
 */
package com.alrofen.fgpnew;

public class DPadElement extends GamePadElement {

    public String upKey;
    public String downKey;
    public String leftKey;
    public String rightKey;
    public boolean visible = true;

    public DPadElement(int x, int y, int size) {
        super(x, y, size);
    }

    public void setUpKey(String key) {
        upKey = key;
    }

    public void setDownKey(String key) {
        downKey = key;
    }

    public void setLeftKey(String key) {
        leftKey = key;
    }

    public void setRightKey(String key) {
        rightKey = key;
    }

    // The direction key whose quarter of the pad holds the touch
    String keyAt(float touchX, float touchY) {
        // The larger offset from the centre picks the axis: dx=30, dy=-10 gives rightKey and
        // dx=10, dy=-30 gives upKey; a tie goes to up or down by the sign of dy, and the exact
        // centre gives downKey.
        float dx = touchX - x;
        float dy = touchY - y;
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? leftKey : rightKey;
        }
        return dy < 0 ? upKey : downKey;
    }
}
