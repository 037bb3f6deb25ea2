package shop;

import org.eclipse.jface.action.MenuManager;

import tobject.TObject;

public class CheckedItemsAction {
	final BasePage owner;
	protected final MenuManager menu;
	final TObject item;
	private static ResultDialog[] cache;

	static {
		if (getCache() != null)
			setCache(new ResultDialog[5]);
	}

	public CheckedItemsAction(BasePage owner) {
		this.owner = owner;
		this.item = this.owner.getSelectedObject();
		this.menu = this.owner.getMenuManager();
	}

	protected BasePage getOwner() {
		return owner;
	}

	protected TObject getItem() {
		return item;
	}

	/**
	 * Get string value of given field name
	 */
	protected String getString(String field) {
		return item.get(field);
	}

	/**
	 * Get int value of given field name
	 */
	protected int getIntField(String field) {
		return item.getInt(field);
	}

	/**
	 * Check if at least one item is checked
	 *
	 * @return true if and only if at least one item is checked
	 */
	protected boolean hasCheckedItems() {
		for (var i : owner.getTable().getItems())
			if (i.getChecked())
				return true;
		return false;
	}

	/**
	 * Runs {@link #onEmpty()} if the item is empty, {@link #onExecute()} otherwise
	 */
	public void execute() {
		if (item.isEmpty()) onEmpty();
		else onExecute();
	}

	/**
	 * Shortcut for {@link #setActive(boolean) setActive(true)}
	 */
	protected void activate() {
		setActive(true);
	}

	protected void setActive(boolean active) {
		owner.reload(active);
	}

	protected void onEmpty() {
	}

	protected void onExecute() {
	}

	public static void setCache(ResultDialog[] cache) {
		CheckedItemsAction.cache = cache;
	}

	public static ResultDialog[] getCache() {
		return cache;
	}
}
