/*
 * Public fields only and no logic; a field that is never set stays null.
 */
package rest.server.objects;

/** JSON body of the command route. */
public class TSMCommand {
    public String server;
    public String admin;
    public String password;
    public String command;
}
