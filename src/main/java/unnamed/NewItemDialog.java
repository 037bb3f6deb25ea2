/*
 * show opens a form whose fill step builds a name field and a free parameters field. Its save step
 * sends one define command built from kind, the name and the parameters joined onto one line. ask
 * runs the commands, shows any service error, and refreshes the session's current list whether the
 * commands succeed or not.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.MultiLineField;
import shop.TextField2;
import shop.Widgets;

/** Defines an entry of the session's current list (DEFINE kind name parameters, given as key=value ...). */
class NewItemDialog {
    private final Session2 session;
    private final String name;
    private TextField2 nameField;
    private MultiLineField parametersField;

    NewItemDialog(Session2 session, String name) {
        this.session = session;
        this.name = name == null ? "" : name;
    }

    // the word the server's commands name the entries of the session's list by (stgpool, node, ...)
    static String kind(Session2 session) {
        Mode list = session.getMode();
        // a select names its entries only in the command that removes one (remove node, delete nodegroup)
        String remove = list.removeCommand("");
        String command = list.isSelect() && remove != null ? remove : list.command();
        String[] words = command.trim().split(" ");
        // For example, STGPOOLS gives "query stgpool format=detailed", hence stgpool, and
        // NODESSHORT takes "remove node", hence node. A one-word command returns its only word.
        return words.length > 1 ? words[1] : words[0];
    }

    // true when the server defined the entry
    boolean show() {
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle("New " + kind(session));
        form.setMessage("Parameters as the command line takes them, e.g. description=\"...\"");
        return form.openDialog();
    }

    private void fill(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        nameField = new TextField2(grid, "Name", name, 64).required();
        parametersField = new MultiLineField(grid, "Parameters", "", 1000).grabSpace();
    }

    private boolean save() {
        if (nameField.getText().isBlank()) {
            Widgets.showError("A name is required.");
            return false;
        }
        // Line breaks, with the spaces around them, become single spaces, so each line adds
        // arguments to one command. For example, name P1 with lines a=1 and b=2 on the storage
        // pool list sends "define stgpool P1 a=1 b=2".
        return ask(session, () -> session.ask(("define " + kind(session) + " " + nameField.getText().trim() + " "
                + parametersField.getText().replaceAll("\\s*\\R\\s*", " ")).trim()));
    }

    interface Commands {
        void run() throws ServiceException;
    }

    static boolean ask(Session2 session, Commands commands) {
        try {
            commands.run();
            return true;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        } finally {
            // The refresh sits in finally, so it runs after a success and after a shown error
            // alike.
            session.refresh(session.getMode());
        }
    }
}
