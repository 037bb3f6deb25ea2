/*
 * Holds the session's options and an ActionRunner for the last day's events. The four check boxes
 * are not set here. Reading the options can throw, which fails the constructor.
 */
package unnamed;

import shop.CheckField;

/** Host of a server's schedule events of the last day: the options the page shows, their select, the state filters. */
class FormState {
    /**
     * The state column is 1 for Completed with result 0, and 2 for Failed, Missed, Severed and
     * "Failed - no restart". It is 3 for Future and Pending, and 0 for everything else. Only
     * events scheduled within the last 24 hours are returned.
     */
    static final String EVENTS = "select node_name, domain_name, schedule_name, scheduled_start, actual_start, completed,"
            + " status, result, reason, case when status='Completed' and result=0 then 1"
            + " when status in ('Failed','Missed','Severed','Failed - no restart') then 2"
            + " when status in ('Future','Pending') then 3 else 0 end as state"
            + " from events where scheduled_start>current_timestamp-24 hours";

    final Session2.Options options;
    final ActionRunner query;
    CheckField showRed;
    CheckField showGray;
    CheckField showGreen;
    CheckField showYellow;

    FormState(TreeMenuPage menu) throws ServiceException {
        options = menu.session.getOptions();
        query = new ActionRunner(menu.session, EVENTS);
    }
}
