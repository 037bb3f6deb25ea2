/*
 * Shows text gathered by one of three constructors in a scrollable text area. The text is the
 * filtered output of a remote command for an ItemListPanel, the reply of a Session2 to its mode's
 * command, or the tail of the main log file. Each constructor fills the shared output buffer,
 * which createDialogArea then copies into textArea. Only the ItemListPanel constructor sets
 * context, so only then, and only when its config is updatable, do two buttons appear. Each button
 * runs a command through execute, refetches with getInfo and rewrites textArea.
 */
package unnamed;

import com.jcraft.jsch.JSchException;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog;
import shop.ColorName;
import shop.DateFormats;
import shop.Fonts;
import shop.Widgets;
import shop.func.MyShop;

/**
 * 명령 출력 대화창
 */
 public class InfoDialog extends BaseDialog {
    /**
     * This is null unless the dialog was built from an ItemListPanel. execute and getInfo
     * dereference it.
     */
    final ItemListPanel context;
    /**
     * Shared by the constructors, getInfo and createDialogArea; it holds the text that is shown
     * next.
     */
    private final StringBuilder output = new StringBuilder();
    private Text textArea;
  public InfoDialog(final ItemListPanel list) throws JSchException {
    super(strings[21] + list.data.get(strings[3]), 0x0400, 480);
    this.context = list;
    getInfo();
  }

  public InfoDialog(final Session2 session, final org.eclipse.swt.widgets.Shell shell) {
    super("Command output: " + session.getName(), 0x0400, 480);
    this.context = null;
    // Appends the session's whole reply to its current mode's command, with no filtering.
    output.append(session.request(session.getMode().command()));
  }

  public InfoDialog() {
    super("Console log", 0x0400, 480);
    this.context = null;
    try {
      // Reads main.log from AppLogger.PATHLOG, or from the working directory when that path is
      // empty. On an IOException, the exception message becomes the only text.
      java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(
          app.AppLogger.PATHLOG.isEmpty() ? "." : app.AppLogger.PATHLOG, "main.log"));
      // Keeps at most the last 300 lines. With 1000 lines this is subList(700, 1000); with 120
      // lines max(0, -180) gives 0, so all lines are kept.
      lines.subList(Math.max(0, lines.size() - 300), lines.size()).forEach(line -> output.append(line).append("\n"));
    } catch (java.io.IOException e) {
      output.append(e.getMessage());
    }
  }

  private void getInfo() throws JSchException {
    // Clearing first makes each call replace the earlier output, so a button refresh shows only
    // the newest result.
    output.setLength(0);
    DateFormats.runCommand(context.getSession(), strings[12], context.runOptions).lines()
        .forEach(line -> {
            try{
                // Keeps only lines that contain any of three marker strings, and adds back the
                // newline that lines() strips.
                if (MyShop.containsAny(line,new String[]{strings[16], strings[0], strings[18]})) {
                    output.append(line).append("\n");
                }
            }catch(java.lang.IllegalArgumentException e){
              // rethrow returns the same exception, so it leaves the lambda unchanged.
              throw rethrow(e);
            }
        });
   }

  //명령 실행
  private void execute(String command) throws JSchException {
    // Prefixes strings[6] to the command and discards the result; callers follow with getInfo to
    // see the effect.
    DateFormats.runCommand(context.getSession(),strings[6] + command, context.runOptions);
  }

  @Override
  protected Control createDialogArea(Composite panel) {
    Composite content = Widgets.createPanel(panel, 1);

    if (context != null && context.config.updatable) {
      Composite composite = Widgets.createButtonBar(content, 3);
      Button btn = Widgets.createButton(composite, strings[1]);
      // The intersection cast makes the lambda serializable. JSchException is wrapped because a
      // Listener cannot throw a checked exception.
      btn.addListener(SWT.Selection, (Listener & Serializable) event->{
        try {
          execute(strings[10]);
          getInfo();
          textArea.setText(output.toString());
        } catch (JSchException e) {
          throw new RuntimeException(e);
        }
      });
      Widgets.setWidth(btn, 14);

      Widgets.addSpacer(composite, 20);

      Button btn2 = Widgets.createButton(composite, strings[2]);
      btn2.addListener(SWT.Selection, (Listener & Serializable) event->{
        try {
          execute(strings[14]);
          getInfo();
          textArea.setText(output.toString());
        } catch (JSchException e) {
          throw new RuntimeException(e);
        }
      });
      Widgets.setWidth(btn2, 14);
    }

    // textArea is created after the buttons, but their listeners run only after this method
    // returns, so it is assigned by then.
    textArea = new Text(content, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    textArea.setLayoutData(new GridData(GridData.FILL_BOTH));
    textArea.setFont(Fonts.CONSOLE2.getFont());
    textArea.setBackground(ColorName.LIGHTBGR.getColor());
    textArea.setForeground(Widgets.systemColor(SWT.COLOR_BLACK));
    textArea.setText(output.toString());
    return content;
  }
    private static final String[] strings;
    private static IllegalArgumentException rethrow(IllegalArgumentException e) {
        return e;
    }
    static {
        // Fills 22 entries by XORing each chunk character with k and a constant chosen by position
        // modulo 7. Positions 5 and 6 share a constant, so indices 12 and 13 both use k ^ 53.
        String str = "";
        String[] ret = new String[22];
        int chp = 0;
        int count = str.length();
        int key = 3;
        int k = 'k';
        boolean last = false;
        // 첫 조각 길이는 고정값, 이후 조각 길이는 조각 앞 문자에 저장, 두 번째 블록은 다른 키 사용
        for (int i = 0; ; i++) {
            // The first chunk is indices 0 to 2. i += 3 then reaches index 3, whose character
            // becomes the next length, and i++ moves the next start to 4.
            char[] value = str.substring(i, i + key).toCharArray();
            for (int l = 0; l < value.length; l++) {
                switch (l % 7) {
                    case 0:
                        value[l] = (char) (value[l] ^ (k ^ 28));
                        break;
                    case 1:
                        value[l] = (char) (value[l] ^ (k ^ 22));
                        break;
                    case 2:
                        value[l] = (char) (value[l] ^ (k ^ 119));
                        break;
                    case 3:
                        value[l] = (char) (value[l] ^ (k ^ 90));
                        break;
                    case 4:
                        value[l] = (char) (value[l] ^ (k ^ 2));
                        break;
                    case 5:
                        value[l] = (char) (value[l] ^ (k ^ 53));
                        break;
                    default:
                        value[l] = (char) (value[l] ^ (k ^ 53));
                }
            }
            ret[chp] = new String(value).intern();
            chp++;
            i += key;
            if (i < count) {
                key = str.charAt(i);
                continue;
            }
            if (last) {
                break;
            }
            // Switches once to the second block with key ' ' and k 123. i = -1 restarts it at
            // index 0, and the second end breaks out of the loop.
            last = true;
            str = "";
            count = str.length();
            key = ' ';
            k = 123;
            i = -1;
        }
        strings = ret;
    }
}
