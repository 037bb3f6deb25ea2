/*
 * Eight colours in an immutable list; a colour's position in the list is its tag number.
 */
package shop;

import java.util.List;

// The colours of the row tags; index 0 stands for "no tag".
public class TagPalette {
    public static final List<ColorName> colors = List.of(ColorName.BLACK, ColorName.RED, ColorName.TAG_ORANGE,
            ColorName.YELLOW2, ColorName.GREEN, ColorName.BLUE, ColorName.OCEAN, ColorName.LIGHTGRAY);
}
