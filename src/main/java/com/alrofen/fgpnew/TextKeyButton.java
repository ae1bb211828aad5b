/*
 * A pad button with a fill colour and one key name, which is drawn as its label and turned into a
 * key code by GController.
 */
package com.alrofen.fgpnew;

// A round button whose key is also its label
public class TextKeyButton extends GamePadElement {

    public String key;
    public int color;

    public TextKeyButton(String key, int color, int x, int y, int size) {
        super(x, y, size);
        this.key = key;
        this.color = color;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
