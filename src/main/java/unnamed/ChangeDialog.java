package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import app.AppException;
import shop.BasePage;
import shop.ComboField;
import shop.ConfigFlag;
import shop.FieldBase;
import shop.ItemEditor;
import tobject.TObject;
import tobject.TResult;

public class ChangeDialog extends ItemEditor {

	    boolean hasError = false;
	    String errorMessage = "";
	    private final ArrayList<String> items = new ArrayList();
	    private FieldBase inputField;
	    final TResult selection;

	    public ChangeDialog(Context context, BasePage page) throws AppException {
	        super(context);
	        this.selection = page.getCurrentResult();
	        this.items.addAll(context.getItemNames());
	        this.setTitle(texts[2]);
	    }

	    @Override
	    public void createContents(Composite parent) {
	        Composite composite = shop.Widgets.createComposite(parent, 2);
	        this.inputField = new ComboField(composite, texts[4], this.items, "");
	        String[] values = new String[]{texts[0], texts[8], texts[7], texts[1]};
	        new OptionPanel(this, parent, values, EnumSet.of(ConfigFlag.NO_HEADER, ConfigFlag.NO_DETAILS));
	    }
	    private static final String[] texts;

	    @Override
	    protected boolean okPressed() {
	        String title = texts[6];
	        String message = texts[3] + this.inputField.getValue();
	        if (!shop.Widgets.confirm(title, message)) {
	            return false;
	        }
	        this.runTask(this.selection, this.inputField.getValue());
	        if (this.hasError) {
	            shop.Widgets.showError(this.errorMessage);
	            return false;
	        }
	        return true;
	    }

	    @Override
	    protected boolean matches(TObject object) {
	        return false;
	    }

	    private void runTask(TResult result, String value) {
	        new ChangeTask(this, Checks2.current(), texts[5], result, value).start();
	    }

	  // decodes the packed string table into texts
	  static {
	      String[] decoded = new String[9];
	      int count = 0;
	      String packed = "";
	      int packedLength = ""
	              .length();
	      char chunkLength = '\u000f';
	      int offset = -1;
	      outer: while (true) {
	          int seed = 56;
	          offset++;
	          String chunk = packed.substring(offset, offset + chunkLength);
	          int mode = -1;
	          while (true) {
	              int currentMode = mode;
	              int modeCopy = mode;
	              char[] chars = chunk.toCharArray();
	              int charCount = chars.length;
	              int charIndex = 0;
	              int limit = charCount;
	              char[] buffer = chars;
	              int seedCopy = seed;
	              int decoding;
	              if (charCount <= 1) {
	                  decoding = 0;
	              } else {
	                  decoding = 1;
	              }
	              while (true) {
	                  if (decoding != 0) {
	                      int limitCopy = limit;
	                      char[] bufferCopy = buffer;
	                      int seedValue = seedCopy;
	                      limit = limitCopy;
	                      if (limitCopy <= charIndex) {
	                          String text = new String(buffer).intern();
	                          int end = limit;
	                          switch (currentMode) {
	                              case 0:
	                                  decoded[count++] = text;
	                                  if ((offset += chunkLength) < packedLength) {
	                                      chunkLength = packed.charAt(offset);
	                                      break;
	                                  }
	                                  texts = decoded;
	                                  break outer;
	                              default:
	                                  decoded[count++] = text;
	                                  if ((offset += chunkLength) < packedLength) {
	                                      chunkLength = packed.charAt(offset);
	                                      continue outer;
	                                  }
	                                  packed = "";
	                                  packedLength = ""
	                                          .length();
	                                  chunkLength = '\u0017';
	                                  offset = -1;
	                                  break;
	                          }
	                          seed = 33;
	                          offset++;
	                          chunk = packed.substring(offset, offset + chunkLength);
	                          mode = 0;
	                          break;
	                      }
	                      decoding = 0;
	                      continue;
	                  }
	                  int mask = seedCopy;
	                  char[] target = buffer;
	                  int position = charIndex;
	                  while (true) {
	                      char[] output = target;
	                      int at = position;
	                      int xorKey = mask;
	                      char original = target[position];
	                      int salt;
	                      switch (charIndex % 7) {
	                          case 0:
	                              salt = 75;
	                              break;
	                          case 1:
	                              salt = 47;
	                              break;
	                          case 2:
	                              salt = 77;
	                              break;
	                          case 3:
	                              salt = 47;
	                              break;
	                          case 4:
	                              salt = 1;
	                              break;
	                          case 5:
	                              salt = 93;
	                              break;
	                          default:
	                              salt = 99;
	                              break;
	                      }
	                      output[at] = (char) (original ^ (xorKey ^ salt));
	                      charIndex++;
	                      if (seedCopy != 0) {
	                          decoding = 1;
	                          break;
	                      }
	                      mask = seedCopy;
	                      target = buffer;
	                      position = seedCopy;
	                  }
	              }
	          }
	      }
	  }

}
