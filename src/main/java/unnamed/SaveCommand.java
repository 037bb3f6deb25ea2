/*
 * Shows the container's current state and asks for a new one in a message dialog. The index of the
 * chosen button picks the state sent with update container. Both container lists are refreshed
 * only after the update succeeds.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import shop.Widgets;

import tobject.TObject;

// Sets the state of a container; the user picks the new state.
class SaveCommand {
    /**
     * LABELS and STATES share indices for the first three buttons; the fourth, Cancel, has no
     * state.
     */
    private static final String[] LABELS = {"Available", "Read-only", "Unavailable", "Cancel"};
    private static final String[] STATES = {"available", "readonly", "unavailable"};
    private final Session2 target;
    private final TObject container;

    SaveCommand(Session2 target, TObject container) {
        this.target = target;
        this.container = container;
    }

    boolean execute() {
        String name = container.get("CONTAINER");
        if (name.isEmpty())
            return false;
        int choice = new MessageDialog(Display.getCurrent().getActiveShell(), "Container", null,
                "State of " + name + " (now " + container.get("STATE") + "):", MessageDialog.QUESTION, LABELS, 0).open();
        // Cancel gives 3 and closing the dialog gives a negative code; both end here without
        // sending a command.
        if (choice < 0 || choice >= STATES.length)
            return false;
        try {
            // On failure the error is shown and neither list is refreshed.
            target.ask("update container " + name + " state=" + STATES[choice]);
            target.refresh(Mode.ALLCONT);
            target.refresh(Mode.DAMAGECONT);
            return true;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        }
    }
}
