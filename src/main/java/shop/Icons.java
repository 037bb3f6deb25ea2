package shop;

// Names shared by the icon choices.
public class Icons {
    public static final String DEFAULT = "DEFAULT";
}
