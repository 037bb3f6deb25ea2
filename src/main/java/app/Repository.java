package app;

import tobject.TObject;
import tobject.TResult;

/** Read access to the console's store that pages use: the entries a user may see and one entry by id. */
public interface Repository {
    TResult findByUser(Integer userId);

    TObject getById(int id);
}
