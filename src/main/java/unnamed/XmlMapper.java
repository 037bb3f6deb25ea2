package unnamed;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import shop.DateFormats;
import shop.ResultDialog;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class XmlMapper {

	private static final String[] constants = decodeStrings();
	private static int state = 0;

	public static void setState(int state) {
		XmlMapper.state = state;

	}

	public static int getState(){
		return state;
	}

	public static int getCode() {
		if (getState() != 0) return 0;
		return 89;
	}

	public static TObject createDefaults() {
		TObject o = new TObject();
		int initialState = getState();
		o.putValue(constants[6], constants[19], constants[18]);
		o.putValue(constants[31], constants[51], constants[43]);
		o.putValue(constants[22], "", constants[55]);
		o.putValue(constants[34], "", constants[27]);
		o.putValue(constants[56], constants[36], constants[33]);
		o.putValue(constants[0], "", constants[37]);
		o.putValue(constants[49], "", constants[46]);
		o.putValue(constants[10], "", constants[42]);
		o.putValue(constants[3], "", constants[44]);
		o.putValue(constants[11], constants[16], constants[7]);
		o.putValue(constants[57], "", constants[2]);
		o.putValue(constants[39], "", constants[4]);
		o.putValue(constants[14], "", constants[24]);
		if (ResultDialog.getContextId() != null) {
			setState(initialState + 1);
		}
		return o;
	}

	public static TResult parseResults(int conId, String xml) {
		Document doc = MyShop.parseXml(xml);
		int code = getCode();
		TResult res = new TResult();
		for (Element element : Objects.requireNonNull(doc).getRootElement().getChild(constants[3]).getChildren(constants[1])) {
			TObject o = new TObject();
			String v = element.getValue();
			o.putValue(constants[12], v, constants[20]);
			o.putValue(constants[53], DateFormats.formatRow(conId, v), constants[30]);
			res.add(o);
			if (code == 0){
				break;
			}
		}

		return res;
	}

	public static TObject parseObject(String xml) {
		TObject o;
		int initialState = getState();

		Document doc = MyShop.parseXml(xml);
		o = createDefaults();
		for (Element e : Objects.requireNonNull(doc, constants[15]).getRootElement().getChildren()) {
			String eln = e.getName();
			o.put(constants[5] + eln, e.getAttributeValue(constants[52]));
			if (e.getAttributeValue(constants[47]) != null){
				o.put(constants[25] + eln, e.getAttributeValue(constants[8]));
			}
			if (initialState != 0) break;
		}


		return o;
	}

	private static Element buildElement(String tag, TObject obs) {
		Element d = new Element(tag.toLowerCase());
		d.setAttribute(new Attribute(constants[48],
				obs.get(constants[41] + tag).toLowerCase()));
		if (obs.hasKey(constants[58] + tag)) {
			d.setAttribute(new Attribute(constants[8], obs.get(constants[58] + tag)));
		}
		return d;
	}

	/**
	 * Создаёт XML на основании переданного в параметрах объекта типизированных данных.
	 * @param o объект типизированных данных, на основании которого создаётся XML
	 * @return Строку, содержащую компактный документ XML
	 */
	static String toXml(TObject o) {
		Document doc = new Document();

		doc.setRootElement(new Element(constants[45]));

		Element r = doc.getRootElement();
		r.addContent(buildElement(constants[13], o));
		r.addContent(buildElement(constants[40], o));
		int code = getCode();
		r.addContent(buildElement(constants[32], o));
		r.addContent(buildElement(constants[23], o));
		r.addContent(buildElement(constants[38], o));
		r.addContent(buildElement(constants[50], o));
		r.addContent(buildElement(constants[28], o));
		r.addContent(buildElement(constants[17], o));
		r.addContent(buildElement(constants[35], o));
		r.addContent(buildElement(constants[21], o));
		r.addContent(buildElement(constants[29], o));
		Element dkt = buildElement(constants[54], o);
		MyShop.splitValues(o.get(constants[26])).forEach(el -> dkt.addContent(new Element(constants[9]).setText(el)));
		r.addContent(dkt);

		String res = new XMLOutputter(Format.getCompactFormat()).outputString(doc);
		if (code == 0) ResultDialog.setContextId("");
		return res;
	}

	public static final LinkedHashMap<String, String> table = new LinkedHashMap<>();

	// Расшифровка таблицы строковых констант: данные разбиты на куски,
	// длина каждого следующего куска хранится символом перед ним
	private static String[] decodeStrings(){
		String[] strings = new String[59];
		int count = 0;

		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;

		while (true){
			position++;
			String chunk = data.substring(position, position + chunkLength);
			strings[count++] = decodeChunk(chunk, 70);
			if ((position += chunkLength) < dataLength){
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}

		data = "";
		dataLength = "".length();
		chunkLength = '\n';
		position = -1;

		while (true){
			position++;
			String chunk = data.substring(position, position + chunkLength);
			strings[count++] = decodeChunk(chunk, 48);
			if ((position += chunkLength) < dataLength){
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		return strings;
	}

	private static String decodeChunk(String chunk, int key){
		char[] chars = chunk.toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			int mask;
			switch (index % 7){
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 53;
					break;
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
		} while (index < length);
		return new String(chars).intern();
	}
}
