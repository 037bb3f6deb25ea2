package tobject;

/** Kind of a value held in a {@link TObject}. */
public enum ValueType {
    STRING, INT, LONG, DOUBLE, BOOL, DATE, OBJECT, TOBJECT, TRESULT
}
