/*
 * Keeps one static int, which is 0 until setPhase is called; computeFlag returns it.
 */
package unnamed;

// The phase counter that the settings editors step on creation.
class ImportPage {
    private static int phase;

    static int computeFlag() {
        return phase;
    }

    static void setPhase(int value) {
        phase = value;
    }
}
