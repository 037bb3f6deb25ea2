package rest.server.objects;

/** JSON body of the request route: the server's name, an administrator's id and password, and the request to run. */
public class TSMResult {
    public String server;
    public String admin;
    public String password;
    public String request;
}
