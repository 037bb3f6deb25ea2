/*
 * Same shape as TSMCommand, with request in place of command; unset fields stay null.
 */
package rest.server.objects;

/** JSON body of the request route. */
public class TSMResult {
    public String server;
    public String admin;
    public String password;
    public String request;
}
