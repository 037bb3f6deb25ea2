package shop;

import unnamed.Session2;

public class Holder {
    private static String[] sharedArgs;

    static {
        if (Holder.getSharedArgs() != null) {
            Holder.setSharedArgs(new String[2]);
        }
    }

    public final Session2 target;

    protected Holder(Session2 target) {
        this.target = target;
    }

    public static void setSharedArgs(String[] sharedArgs) {
        Holder.sharedArgs = sharedArgs;
    }

    public static String[] getSharedArgs() {
        return sharedArgs;
    }
}
