/*
 * Holds the name of the default icon as a constant.
 */
package shop;

public class Icons {
    public static final String DEFAULT = "DEFAULT";
}
