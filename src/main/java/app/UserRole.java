/*
 * Three roles, each with the numeric id the store keeps and a display label, plus conversions
 * between roles and ids.
 */
package app;

import tobject.TResult;

/** What a console user may do; the id is what the store keeps. */
public enum UserRole {
    CLIENT(3, "Client user"),
    SPADMIN(1, "Backup server administrator"),
    SYSTEMADMIN(2, "System administrator");

    private final int id;
    private final String label;

    UserRole(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * An unknown id, such as 0, gives CLIENT rather than null.
     */
    public static UserRole fromId(int id) {
        for (UserRole role : values())
            if (role.id == id)
                return role;
        return CLIENT;
    }

    public static UserRole fromValue(int id) {
        return fromId(id);
    }

    public static int toId(UserRole role) {
        return role.id;
    }

    /**
     * Returns rows of id and label in the order system administrator, server administrator,
     * client, which differs from the declaration order.
     */
    public static TResult labels() {
        TResult rows = new TResult();
        rows.addRow(String.valueOf(SYSTEMADMIN.id), SYSTEMADMIN.label);
        rows.addRow(String.valueOf(SPADMIN.id), SPADMIN.label);
        rows.addRow(String.valueOf(CLIENT.id), CLIENT.label);
        return rows;
    }
}
