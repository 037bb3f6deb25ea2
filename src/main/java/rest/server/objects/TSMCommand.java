package rest.server.objects;

/** JSON body of the command route: the server's name, an administrator's id and password, and the command to run. */
public class TSMCommand {
    public String server;
    public String admin;
    public String password;
    public String command;
}
