/*
 * Holds one user name and password pair, built once in the constructor, and hands the same
 * PasswordAuthentication to the mail session each time the server asks for a login.
 */
package shop.func;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/** Gives the SMTP server the account's user name and password. */
class LoginAuthenticator extends Authenticator {
    private final PasswordAuthentication authentication;

    LoginAuthenticator(String user, String password) {
        authentication = new PasswordAuthentication(user, password);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return authentication;
    }
}
