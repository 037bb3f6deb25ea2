/*
 * Each constant pairs the text for a checked box with the one for an unchecked box;
 * ONE_ZERO.text(true) gives "1".
 */
package app;

/** How a check box's state is written into a record. */
public enum Answer {
    YES_NO("YES", "NO"),
    ONE_ZERO("1", "0");

    private final String yes;
    private final String no;

    Answer(String yes, String no) {
        this.yes = yes;
        this.no = no;
    }

    public String text(boolean checked) {
        return checked ? yes : no;
    }
}
