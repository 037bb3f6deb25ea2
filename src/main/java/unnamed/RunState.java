/*
 * Reports ready as long as Startup.stopping is false; no state is kept here.
 */
package unnamed;

/** A marker the form state reads while it starts: ready unless the program is stopping. */
final class RunState {
    private RunState() {
    }

    static boolean isReady() {
        return !app.Startup.stopping;
    }
}
