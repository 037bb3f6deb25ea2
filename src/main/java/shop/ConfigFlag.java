/*
 * The constants carry no values or methods of their own; each takes effect only where a page
 * checks for it, and the trailing comments record those effects. Unlike the NO_ and T_NO names,
 * T_MARKUP_ENABLED, T_CFG and MD5 switch a behaviour on rather than off.
 */
package shop;

// Options of a BasePage (given as an EnumSet or through a ChoiceList).
public enum ConfigFlag {
    T_DEFAULT,          // nothing special
    NO_HEADER,          // no tool and filter bar above the table
    NO_TOOLBAR,         // no tool bar (the filter fields stay)
    NO_DETAILS,         // no detail area below the table
    NO_SORT,            // column headers do not sort
    T_NOMENU,           // no context menu
    T_NOMENUICON,       // no tool bar button that opens the context menu
    T_NOREFRESHICON,    // no refresh button
    T_NOBTNCHECKALL,    // no check-all / check-none buttons on a check table
    T_MARKUP_ENABLED,   // cell texts may hold markup
    T_CFG,              // the context menu lets the user hide and show columns
    MD5                 // a reload that brings the same rows keeps the table as it is
}
