/*
 * Hands out a named settings object from the console's store, or a fresh empty one when no store
 * is open; create returns a clone of it so the caller can change it.
 */
package unnamed;

import app.Startup;

import tobject.TObject;

/** Named objects the console keeps in its store: the settings section of that name, as name = value. */
public final class ObjectRegistry {
    private ObjectRegistry() {
    }

    public static TObject lookup(String name) {
        return Startup.sessionStore == null ? new TObject() : Startup.sessionStore.getSettings(name);
    }

    public static TObject create(String name) {
        return lookup(name).clone();
    }
}
