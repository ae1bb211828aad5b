/*
 * Lets the game pad view ask its owner for the edit menu of a tapped element.
 */
package com.alrofen.fgpnew;

public interface GamePadMenuListener {

    void showEditGamePadMenu(boolean showKeyMenu);
}
