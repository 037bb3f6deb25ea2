/*
 * Store lookups: rows by user id, and one object by record id.
 */
package app;

import tobject.TObject;
import tobject.TResult;

/** Read access to the console's store that pages use. */
public interface Repository {
    TResult findByUser(Integer userId);

    TObject getById(int id);
}
