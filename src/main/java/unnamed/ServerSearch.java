/*
 * search() asks every server record for nodes matching a pattern, each through its own Session2.
 * It returns one clone per server with the found rows under ROWS or an ERROR text. show() then
 * replaces items with that list and rebuilds fieldList from the node names. prepareResult() and
 * attach() tag result rows with their server's name and id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * A search for client nodes on all the backup servers the user may open: each server's row holds the nodes found on
 * it (under ROWS); the names found are offered to the page's text filter. The pages call the parts by their names:
 * items or rows, fieldList or queryValues, prepareResult or attach.
 */
class ServerSearch {
    static final String ROWS = "ROWS";
    final List<String> fieldList = new ArrayList<>();
    /**
     * Aliases of the same list objects, not copies: a change through either name shows through the
     * other, which is why show() refills them in place.
     */
    final List<String> queryValues = fieldList;
    final List<TObject> items = new ArrayList<>();
    final List<TObject> rows = items;

    void prepareResult(TResult rows, TObject server) {
        // Every row gets SERVER_NAME and SERVER_ID from the server record, overwriting any such
        // columns it had.
        rows.forEach(row -> row.put("SERVER_NAME", server.get(Session2.NAME)).put("SERVER_ID", server.get(Session2.ID)));
    }

    void attach(TResult rows, TObject server) {
        prepareResult(rows, server);
    }

    Control createHeader(Composite parent, TObject row) {
        Label header = new Label(parent, SWT.NONE);
        // The header reads "server / node" from the tagged row, e.g. "SRV1 / FOO".
        header.setText(row.get("SERVER_NAME") + " / " + row.get("NODE_NAME"));
        header.setFont(Widgets.boldFont());
        return header;
    }

    static List<TObject> search(TResult servers, String pattern) {
        List<TObject> found = new ArrayList<>();
        for (TObject server : servers) {
            TObject item = server.clone();
            try {
                // The Session2 is built inside the try, so a record without NAME fails like a
                // command; an empty pattern asks for "*".
                TResult nodes = new Session2(server).ask(Mode.NODES.command(pattern.isEmpty() ? "*" : pattern));
                item.putObject(ROWS, nodes);
            } catch (ServiceException e) {
                // A failing server still gets an entry, with ERROR and an empty ROWS, so one
                // unreachable server does not end the search.
                item.put("ERROR", e.getMessage()).putObject(ROWS, new TResult());
            }
            found.add(item);
        }
        return found;
    }

    void show(List<TObject> found) {
        // Node names are collected once each, in the order first met across servers, so FOO found
        // on two servers appears once.
        items.clear();
        items.addAll(found);
        fieldList.clear();
        for (TObject item : found) {
            for (String name : item.getResult(ROWS).getColumnValues("NODE_NAME")) {
                if (!fieldList.contains(name)) {
                    fieldList.add(name);
                }
            }
        }
    }
}
