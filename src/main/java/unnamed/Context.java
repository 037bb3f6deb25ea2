/*
 * Extends Session2 with per-kind commands built from catalog, the object word of the current
 * mode's query command. setMode keeps catalog in step with the mode, so enable, disable,
 * readValues and updateLevel act on whatever list was selected last. The group, association and
 * schedule commands name their objects directly.
 */
package unnamed;

import java.util.Map;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/**
 * The session a page is opened with: a connection of its own to the backup server of a stored server entry
 * (a row of the store or of Startup.pendingOps). Pages read the server's lists and figures through it.
 */
public class Context extends Session2 {

    // the server's name and the kind of entry the current list holds, as the console's store keys what it keeps
    public final String server;
    public String catalog = "";

    public Context(TObject server) throws ServiceException {
        super(server);
        this.server = getName();
    }

    @Override
    public void setMode(Mode mode) {
        super.setMode(mode);
        String[] words = mode.command().split(" ");
        // Example: a mode command query stgpool f=d gives catalog stgpool; a command not starting
        // with query leaves catalog empty.
        catalog = words[0].equals("query") ? words[1] : "";
    }

    public void toggle(SettingKeys list) {
        setMode(list.mode);
    }

    /** The rows of the current list, read afresh. */
    public TResult query() throws ServiceException {
        return fetchResult();
    }

    /** Removes an entry that its owner and its name identify (a node's backup set). */
    public TResult remove(String owner, String name) throws ServiceException {
        // Owner and name are joined with one space into a single remove argument.
        return remove(owner + " " + name);
    }

    public TResult fetch(String domain) throws ServiceException {
        // A null or blank domain queries all domains with *; any other domain is trimmed.
        String name = domain == null || domain.isBlank() ? "*" : domain.trim();
        return ask("query schedule " + name + " * format=detailed");
    }

    /** Updates an entry of the current kind with what the edited copy changed (the entry's name comes first). */
    public void readValues(TObject entry, TObject edited) throws ServiceException {
        TObject changes = new TObject();
        String name = "";
        // The first entry of edited only supplies the name, taken from entry under that key. Later
        // entries are compared with entry and the differing ones collected. Example: edited
        // NAME=N1, DESC=b against DESC=a sends update with catalog, N1 and DESC=b through
        // Checks2.parameters. If nothing differs, nothing is sent.
        for (Map.Entry<String, Value> e : edited) {
            if (name.isEmpty())
                name = entry.get(e.getKey());
            else if (!e.getValue().stringValue.equals(entry.get(e.getKey())))
                changes.put(e.getKey(), e.getValue().stringValue);
        }
        if (!changes.isEmpty())
            ask("update " + catalog + " " + name + Checks2.parameters(changes));
    }

    public TResult enable(String name) throws ServiceException {
        return ask("unlock " + catalog + " " + name);
    }

    public TResult disable(String name) throws ServiceException {
        return ask("lock " + catalog + " " + name);
    }

    public TResult attach(String group, String node) throws ServiceException {
        return ask("define nodegroupmember " + group + " " + node);
    }

    public TResult detach(String group, String node) throws ServiceException {
        return ask("delete nodegroupmember " + group + " " + node);
    }

    public TResult addShare(String domain, String node, String schedule) throws ServiceException {
        return ask("define association " + domain + " " + schedule + " " + node);
    }

    public TResult removeShare(String domain, String node, String schedule) throws ServiceException {
        return ask("delete association " + domain + " " + schedule + " " + node);
    }

    public TResult updateLevel(String name, String setting, int value) throws ServiceException {
        // The setting is lower-cased: setting MAXSCRATCH with value 5, name P and catalog stgpool
        // give update stgpool P maxscratch=5.
        return ask("update " + catalog + " " + name + " " + setting.toLowerCase() + "=" + value);
    }
}
