/*
 * Log-in check kinds, each with a stored id and a label, plus row sets listing which kinds each
 * role is offered.
 */
package app;

import tobject.TResult;

/** How a console user is checked at log-in. */
public enum UserType {
    NONE(0, ""),
    LOCALUSER(1, "Local user"),
    LDAPUSER(2, "LDAP user"),
    LDAPGROUP(3, "LDAP group"),
    TSMUSER(4, "Backup server administrator");

    private final int id;
    private final String label;

    UserType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * An unknown id, such as 7, gives NONE rather than null.
     */
    public static UserType fromId(int id) {
        for (UserType type : values())
            if (type.id == id)
                return type;
        return NONE;
    }

    public static int toId(UserType type) {
        return type.id;
    }

    /**
     * Builds one row per type, with the id as text and then the label, in the order given.
     */
    private static TResult rows(UserType... types) {
        TResult rows = new TResult();
        for (UserType type : types)
            rows.addRow(String.valueOf(type.id), type.label);
        return rows;
    }

    /**
     * System administrators and clients are offered the same three kinds; NONE and TSMUSER are
     * offered to neither.
     */
    public static TResult systemAdminTypes() {
        return rows(LOCALUSER, LDAPUSER, LDAPGROUP);
    }

    public static TResult clientTypes() {
        return rows(LOCALUSER, LDAPUSER, LDAPGROUP);
    }

    // a server administrator logs in against the backup servers or the directory
    public static TResult spAdminTypes() {
        return rows(LDAPUSER, LDAPGROUP, TSMUSER);
    }
}
