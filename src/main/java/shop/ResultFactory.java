/*
 * Turns a list of strings into a TResult with one row per string, kept in list order.
 */
package shop;

import java.util.List;

import tobject.TResult;

public final class ResultFactory {
    private ResultFactory() {
    }

    // One row per value; the value stands under both of the row's pair keys (see TResult.addRow).
    public static TResult fromList(List<String> values) {
        TResult result = new TResult();
        // A null list gives an empty result, just like an empty list.
        if (values != null) {
            for (String value : values) {
                result.addRow(value, value);
            }
        }
        return result;
    }
}
