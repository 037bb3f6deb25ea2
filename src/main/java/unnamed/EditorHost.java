/*
 * Sets the shared session's mode to the given list at construction. For a chosen script,
 * fillSection builds a ToolbarPage of its lines in LINES mode, read through a new session on the
 * same server.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.ConfigFlag;
import shop.Widgets;

import tobject.TObject;

/** Host of a server's script runner: the session the page reads its list through; below a script, its lines. */
class EditorHost {
    final Session2 service;

    EditorHost(Session2 service, Mode list) {
        this.service = service;
        service.setMode(list);
    }

    // the lines are read through a session of their own, so that the script list keeps its mode
    void fillSection(Composite section, TObject script) {
        try {
            new ToolbarPage(new EditorHost(new Session2(service.getServerRecord()), Mode.LINES), section,
                    new String[] {"LINE_NUMBER|Line|60|R", "COMMAND|Command|560"}, EnumSet.of(ConfigFlag.NO_DETAILS),
                    script);
        } catch (ServiceException e) {
            // If the new session cannot be opened, the error is shown and the section stays empty.
            Widgets.showError(e.getMessage());
        }
    }
}
