/*
 * Ties each list name to the Mode whose server list it reads.
 */
package unnamed;

/** The lists a page switches its session to by name, with the server list each one reads. */
enum SettingKeys {
    ADMINS(Mode.ADMINS);

    final Mode mode;

    SettingKeys(Mode mode) {
        this.mode = mode;
    }
}
