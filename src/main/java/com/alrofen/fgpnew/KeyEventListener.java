/*
 * Receives the Android key codes the game pad sends, each key going down and later up.
 */
package com.alrofen.fgpnew;

public interface KeyEventListener {

    void sendKeyDown(int keyCode);

    void sendKeyUp(int keyCode);
}
