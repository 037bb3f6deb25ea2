/*
 * Maps tag numbers to palette colours and tests a tag against a chosen set.
 */
package shop;

import java.util.Collection;

import org.eclipse.swt.graphics.Color;

// The tags of rows: numbers that stand for the colours of TagPalette (0 = no tag).
public final class TagEditor {
    private TagEditor() {
    }

    public static Color tagColor(int tag) {
        // Only tags 1 to 7 have a colour, for example 1 gives RED; 0, negatives and 8 or more give
        // null.
        return tag > 0 && tag < TagPalette.colors.size() ? TagPalette.colors.get(tag).color() : null;
    }

    public static boolean isSelectable(int tag, Collection<?> chosen) {
        // Compared as text, so a chosen 2 or "2" both admit tag 2; a null or empty set admits
        // every tag.
        return chosen == null || chosen.isEmpty() || chosen.stream().anyMatch(c -> String.valueOf(c).equals(String.valueOf(tag)));
    }
}
