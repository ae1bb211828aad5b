/*
 * A named game pad layout: the direction pad and buttons that the profile database stores and the
 * profile list restores.
 */
package com.alrofen.fgpnew;

import java.util.List;

public class GamePadProfile {

    public final String name;
    public DPadElement directionPad;
    public List<TextKeyButton> buttons;

    public GamePadProfile(String name) {
        this.name = name;
    }

    // The profile list shows the name
    @Override
    public String toString() {
        return name;
    }
}
