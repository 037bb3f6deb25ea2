/*
 * Gives the status report the session of its menu, and passes a section's view name back to that
 * menu to open it.
 */
package unnamed;

/** Host of the server's status report: its session, and the navigation to the report's sections. */
class AppContext6 {

    final Session2 session;
    private final TreeMenuPage menu;

    AppContext6(TreeMenuPage menu) {
        this.menu = menu;
        this.session = menu.session;
    }

    // a click on a section's header opens the view of that section
    void openSection(String view) {
        menu.show(view);
    }
}
