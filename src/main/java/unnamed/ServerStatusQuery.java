package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.ComboField;
import shop.Widgets;
import shop.TextField2;

import tobject.TObject;

public class ServerStatusQuery extends QueryDialog {

	public ServerStatusQuery (Context context, TObject properties) {
		super(context);

		settings = properties;

		setHeading(STRINGS[8]);
		setDescription(STRINGS[6]);
	}

	@Override
	public void buildControls (Composite parent) {

		// getOffset() is non-zero while the key is 0, so a matching form ends the build
		int offset = getOffset();
		if (settings.hasKey(STRINGS[9]) && settings.getBool(STRINGS[2])) {
			buildMinimalForm(parent);
			if (offset != 0)
				return;
		}
		if (settings.get(STRINGS[13]).equalsIgnoreCase(STRINGS[16])) {
			buildCompactForm(parent);
			if (offset != 0)
				return;
		}
		buildFullForm(parent);
	}



	private void buildFullForm (Composite parent) {

		Composite panel = Widgets.createGrid(parent, 2);

		hostField = new TextField2( panel, settings.describeValue(STRINGS[19]), settings.get(STRINGS[20]));
		portField = new TextField2( panel, settings.describeValue(STRINGS[10]), settings.get(STRINGS[23]), 32).required();
		timeoutField = new TextField2(  panel, STRINGS[25], settings.get(STRINGS[15]), 5).required();
		passwordField = new TextField2( panel, settings.describeValue(STRINGS[5]), settings.get(STRINGS[4]), 255);
		modeCombo = new ComboField( panel, settings.describeValue(STRINGS[1]), modeChoices, settings.get(STRINGS[27]));
		flagBox = new CheckField( panel, settings.describeValue(STRINGS[29]), settings.getBool(STRINGS[17]));
		
		userField = new TextField2( panel, settings.describeValue(STRINGS[26]), settings.get(STRINGS[30]), 255);
		secureBox = new CheckField( panel, STRINGS[3], settings.getBool(STRINGS[24]));
		verboseBox = new CheckField( panel, STRINGS[11], true);

		if (settings.hasKey(STRINGS[28]))
			extraCombo = new ComboField( panel, settings.describeValue(STRINGS[12]), extraChoices, settings.get(STRINGS[12]));
	}



	private void buildCompactForm (Composite parent) {

		Composite panel = Widgets.createGrid(parent, 2);

		hostField = new TextField2( panel, settings.describeValue(STRINGS[20]), settings.get(STRINGS[20]));
		portField = new TextField2( panel, settings.describeValue(STRINGS[23]), settings.get(STRINGS[23]), 16).required();
		timeoutField = new TextField2( panel, STRINGS[31], settings.get(STRINGS[21]), 5).required();
		pathField = new TextField2( panel, settings.describeValue(STRINGS[0]), settings.get(STRINGS[14]), 50);
		passwordField = new TextField2( panel, settings.describeValue(STRINGS[4]), settings.get(STRINGS[4]), 255);

		limitField = new TextField2( panel, settings.describeValue(STRINGS[22]), settings.get(STRINGS[18]), 4).withFormat(STRINGS[7]);

		limitField.setNumeric();
		userField = new TextField2( panel, settings.describeValue(STRINGS[30]), settings.get(STRINGS[30]), 255);
	}



	private void buildMinimalForm (Composite parent) {

		Composite panel = Widgets.createGrid(parent, 2);

		hostField = new TextField2( panel, settings.describeValue(STRINGS[20]), settings.get(STRINGS[20]));
		portField = new TextField2( panel, settings.describeValue(STRINGS[23]), settings.get(STRINGS[23]), 16).required();
		timeoutField = new TextField2( panel, STRINGS[31], settings.get(STRINGS[21]), 5).required();
		passwordField = new TextField2( panel, settings.describeValue(STRINGS[4]), settings.get(STRINGS[4]), 255);
		userField = new TextField2( panel, settings.describeValue(STRINGS[30]), settings.get(STRINGS[30]), 255);
	}



	@Override
	protected boolean validate () {

		if (! checkStatusSettings(settings))
			return false;

		try {
			showResult(options.queryStatus(settings, context));
		} catch (ServiceException exception) {
			Widgets.showError(exception.getMessage());
			return false;
		}
		return true;
	}



	private static final String[] STRINGS;

	// Decodes the string table: each chunk is XOR-ed with a seed and a rotating mask.
	static {
		String[] table = new String[32];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setKey(0);
		char chunkLength = '\t';
		int pos = -1;
		outer: while (true) {
			int seedBase = 94;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeBackup = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int seed = seedBase;
				int decoded;
				if (charCount <= 1) {
					decoded = 0;
				} else {
					decoded = 1;
				}
				while (true) {
					if (decoded != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int seedCopy = seed;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int limitAgain = limit;
							switch (currentMode) {
								case 0:
									table[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										break;
									}
									STRINGS = table;
									break outer;
								default:
									table[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u000b';
									pos = -1;
									break;
							}
							seedBase = 49;
							pos++;
							chunk = data.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						decoded = 0;
						continue;
					}
					int seedValue = seed;
					char[] source = buffer;
					int start = index;
					while (true) {
						char[] dest = source;
						int destIndex = start;
						int xorSeed = seedValue;
						char original = source[start];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 65;
								break;
							case 1:
								mask = 119;
								break;
							case 2:
								mask = 102;
								break;
							case 3:
								mask = 49;
								break;
							case 4:
								mask = 121;
								break;
							case 5:
								mask = 46;
								break;
							default:
								mask = 63;
								break;
						}
						dest[destIndex] = (char) (original ^ (xorSeed ^ mask));
						index++;
						if (seed != 0) {
							decoded = 1;
							break;
						}
						seedValue = seed;
						source = buffer;
						start = seed;
					}
				}
			}
		}
	}

	private static int key;

	public static void setKey(int key) {
		ServerStatusQuery.key = key;
	}

	public static int getKey() {
		return key;
	}

	public static int getOffset() {
		if (getKey() == 0)
			return 26;
		return 0;
	}
}
