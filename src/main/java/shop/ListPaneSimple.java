/*
 * Shows a fixed result handed in at construction, with as many visible rows as the owning
 * TransferPanel resolves.
 */
package shop;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import tobject.TResult;

// One side of a TransferPanel: a plain list of the rows it is given.
class ListPaneSimple extends BasePage {
    private final TransferPanel owner;
    private final TResult data;

    ListPaneSimple(TransferPanel owner, Composite parent, String[] columns, EnumSet<ConfigFlag> flags, TResult data) {
        this.owner = owner;
        this.data = data;
        // The fields are set before the super call so overridden methods run by the BasePage
        // constructor see them.
        super(parent, columns, flags);
    }

    @Override
    protected void init() {
        setRowCount(owner.resolveCount());
    }

    @Override
    protected TResult getResult() {
        return data;
    }
}
