/*
 * Runs the read under the label "Activity records" with the given source; all the work happens in
 * TaskRunner.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads the activity records of the export page again off the UI thread; one read at a time per session. */
class ExportTask2 extends TaskRunner {

    ExportTask2(BasePage page, DialogModel.Source source) {
        super(page, "Activity records", source);
    }
}
