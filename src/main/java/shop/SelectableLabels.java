package shop;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class SelectableLabels {
	private final Map<Integer, Boolean> selectionStates = new HashMap<>(); // Map to track selection states
	private final Map<Integer, Label> labelsByIndex = new HashMap<>(); // Map to track labels by index

	/** @wbp.parser.constructor */
	public SelectableLabels(Composite parent, Map<Integer, String> tagMessages) {

		Composite grid = Widgets.createGrid(parent, TagPalette.colors.size());

		// Create labels for the maximum number of tags
		for (int i = 1; i < TagPalette.colors.size(); i++) {
			final Label tagLabel = new Label(grid, SWT.NONE);
			tagLabel.setText(strings[9]);
			tagLabel.setFont(Fonts.TAG.getFont());
			tagLabel.setToolTipText(tagMessages.get(i)); // Tooltip based on index
			tagLabel.setData(strings[1], ""); // Default state: deselected
			tagLabel.setData(strings[3], i); // Default index

			tagLabel.setForeground(TagPalette.colors.get(i).getColor());
			tagLabel.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

			// Initialize selection state for this index
			selectionStates.put(i, false);

			// Toggle the label's selection on mouse down
			tagLabel.addListener(SWT.MouseDown, (Listener & Serializable) e -> {
				final String initState = (String) tagLabel.getData(strings[11]);
				final Integer currentIndex = (Integer) tagLabel.getData(strings[4]);

				// Toggle state (selected/deselected)
				final String newState = initState.equals("") ? "" : "";
				tagLabel.setData(strings[1], newState);
				selectionStates.put(currentIndex, initState.equals(""));

				tagLabel.setBackground(initState.equals("") ? ColorName.BLUE_LIGHT.getColor() : ColorName.WHITE.getColor());

				refresh();
			});

			// Map the label to its index
			labelsByIndex.put(i, tagLabel);
		}
	}

	public void updateTooltips(Map<Integer, String> tagMessages) {
		for (Map.Entry<Integer, Label> entry : labelsByIndex.entrySet()) {
			final Integer index = entry.getKey();
			final Label label = entry.getValue();
			label.setToolTipText(tagMessages.get(index)); // Update tooltip
		}
	}

	/**
	 * Returns the selection state of each label by index.
	 */
	public Map<Integer, Boolean> getSelectionStates() {
		return selectionStates;
	}

	/**
	 * Called after a label was toggled; does nothing here.
	 */
	public void refresh() {
	}

	private static final String[] strings = new String[12];

	static {
		decodeStrings();
	}

	// decodes the string table chunk by chunk, in two parts with different seeds
	private static void decodeStrings() {
		int count = 0;
		int position = -1;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 34;
		int seed = 112;
		boolean secondPart = false;
		while (true) {
			position = position + 1;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (seed ^ "~\u001A\u0079#\u005D9'".charAt(index % 7)));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position = position + chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 30;
			position = -1;
			seed = 126;
		}
	}
}
