/*
 * Lists the kinds of data a Value can hold, including nested TObject and TResult entries.
 */
package tobject;

public enum ValueType {
    STRING, INT, LONG, DOUBLE, BOOL, DATE, OBJECT, TOBJECT, TRESULT
}
