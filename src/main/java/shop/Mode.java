/*
 * Gives each dialog colour role its colour through ColorName.
 */
package shop;

import org.eclipse.swt.graphics.Color;

// Colour roles of the dialogs; ResultDialog paints its title area with HEADER_DIALOG.
// Package-private on purpose: a nested or public Mode would hide unnamed.Mode in ResultDialog's subclasses.
enum Mode {
    HEADER_DIALOG(ColorName.LIGHTBGR);

    private final ColorName colorName;

    Mode(ColorName colorName) {
        this.colorName = colorName;
    }

    /**
     * Looks the colour up through ColorName on each call, so the role holds only the name.
     */
    Color color() {
        return colorName.color();
    }
}
