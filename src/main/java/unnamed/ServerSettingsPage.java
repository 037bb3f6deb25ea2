package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckField;
import shop.TextField;

import tobject.TObject;

public class ServerSettingsPage extends SettingsPage {
    private static final String[] STRINGS;

    // Decodes the string table.
    static {
        String[] decoded = new String[64];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;
        nextChunk: while (true) {
            int key = 17;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int section = -1;
            while (true) {
                int currentSection = section;
                char[] chars = chunk.toCharArray();
                int end = chars.length;
                int position = 0;
                int chunkKey = key;
                int decoding;
                if (end <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        if (end <= position) {
                            String value = new String(chars).intern();
                            switch (currentSection) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break nextChunk;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue nextChunk;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\n';
                                    offset = -1;
                                    break;
                            }
                            key = 92;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            section = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int mixKey = chunkKey;
                    char[] target = chars;
                    int index = position;
                    while (true) {
                        char current = target[index];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 41;
                                break;
                            case 1:
                                salt = 74;
                                break;
                            case 2:
                                salt = 125;
                                break;
                            case 3:
                                salt = 19;
                                break;
                            case 4:
                                salt = 98;
                                break;
                            case 5:
                                salt = 107;
                                break;
                            default:
                                salt = 110;
                                break;
                        }
                        target[index] = (char) (current ^ (mixKey ^ salt));
                        position++;
                        if (chunkKey != 0) {
                            decoding = 1;
                            break;
                        }
                        mixKey = chunkKey;
                        target = chars;
                        index = chunkKey;
                    }
                }
            }
        }
    }

    public ServerSettingsPage(Session2 context, TObject server) throws ServiceException {
        super(server.get(STRINGS[14]), context);
        defaultObject = context.lookup(server.get(STRINGS[33]));
        apply(STRINGS[28]);
        setTitle(STRINGS[16]);
    }

    @Override
    public void buildControls(Composite content) {

        Composite group = shop.Widgets.createGroup(content, 2);

        nameField = new shop.TextField2(group, STRINGS[56], defaultObject.get(STRINGS[33]));
        modeField = new TextField(group, STRINGS[53], modeDefault, defaultObject.get(STRINGS[41]));
        modeField.addListener(SWT.Selection, (Listener & Serializable) e -> modeValue = modeField.getValue());
        secondaryField = new TextField(group, defaultObject.getLabel(STRINGS[42]), secondaryDefault, defaultObject.get(STRINGS[42]));
        enabledCheck = new CheckField(group, STRINGS[6], defaultObject.getBool(STRINGS[30]));

        createHorizontalSeparator(group);

        String host = resolveHost(defaultObject);

        hostField = new TextField(group, STRINGS[12], hostDefault, host);
        hostField.addListener(SWT.Selection, (Listener & Serializable) e -> portField.setEnabled(hostField.getValue().equalsIgnoreCase(STRINGS[0])));
        portField = new shop.SpinnerField(group, STRINGS[5], defaultObject.isEmpty(STRINGS[57]) ? 6 : defaultObject.getInt(STRINGS[57]), 6, 8808, STRINGS[18]);
        portField.setEnabled(host.equalsIgnoreCase(STRINGS[36]));

        createHorizontalSeparator(group);

        firstOptionCheck = new CheckField(group, defaultObject.getLabel(STRINGS[43]), defaultObject.getBool(STRINGS[3]));
        secondOptionCheck = new CheckField(group, defaultObject.getLabel(STRINGS[46]), defaultObject.getBool(STRINGS[10]));
        thirdOptionCheck = new CheckField(group, defaultObject.getLabel(STRINGS[37]), defaultObject.getBool(STRINGS[62]));

        createHorizontalSeparator(group);

        pathCheck = new CheckField(group, defaultObject.getLabel(STRINGS[40]), defaultObject.get(STRINGS[60]).equalsIgnoreCase(STRINGS[34]));
        pathCheck.addListener(SWT.Selection, (Listener & Serializable) e -> pathField.setEnabled(pathCheck.isSelected()));
        String tempDir = defaultObject.get(STRINGS[35]);
        boolean isCustomTempPath = tempDir.equalsIgnoreCase(STRINGS[7]);

        if (tempDir.equalsIgnoreCase(STRINGS[61])) {
            tempDir = STRINGS[54];
        }

        if (tempDir.equalsIgnoreCase(STRINGS[29])) {
            tempDir = STRINGS[32];
        }

        if (tempDir.equalsIgnoreCase(STRINGS[50])) {
            tempDir = STRINGS[11];
        }

        pathField = new TextField(group, STRINGS[26], pathDefault, tempDir);
        pathCheck.setEnabled(isCustomTempPath);
        pathField.setEnabled(false);
        extraCheck = new CheckField(group, STRINGS[52], false);

        createHorizontalSeparator(group);

        firstInputField = new shop.TextField2(group, defaultObject.getLabel(STRINGS[58]), defaultObject.get(STRINGS[24]), 255);
        secondInputField = new shop.TextField2(group, STRINGS[1], defaultObject.get(STRINGS[51]), 255);

    }

    @Override
    protected boolean save() {

        if (!validate(defaultObject)) {
            return false;
        }

        if (!new shop.SettingsDialog(STRINGS[44] + defaultObject.get(STRINGS[47])).openDialog()) {
            return false;
        }

        try {
            Cipher5.update(defaultObject, currentObject);

            if (!defaultObject.get(STRINGS[49]).equalsIgnoreCase(currentObject.get(STRINGS[30]))) {
                if (currentObject.getBool(STRINGS[30])) {
                    apply(Cipher5.enableQuery(currentObject.get(STRINGS[33])));
                } else {
                    apply(Cipher5.disableQuery(currentObject.get(STRINGS[33])));
                }
            }

            if (!defaultObject.get(STRINGS[20]).equalsIgnoreCase(currentObject.get(STRINGS[42]))) {
                if (!defaultObject.isEmpty(STRINGS[42])) {
                    Cipher5.removeLink(defaultObject.get(STRINGS[42]), currentObject.get(STRINGS[33]));
                }
                if (!currentObject.isEmpty(STRINGS[42])) {
                    apply(Cipher5.addLinkQuery(currentObject.get(STRINGS[42]), currentObject.get(STRINGS[33])));
                }
            }

            if (isFieldEnabled(hostField)) {
                int oldport = 0;
                int newport = 0;
                if (isSpinnerEnabled(portField)) {
                    oldport = defaultObject.getInt(STRINGS[45]);
                }
                if (isSpinnerEnabled(portField)) {
                    newport = currentObject.getInt(STRINGS[57]);
                }

                String oldhost = "";
                String newhost = "";

                if (isFieldEnabled(hostField)) {
                    oldhost = resolveHost(defaultObject);
                }

                if (isFieldEnabled(hostField)) {
                    newhost = hostField.getValue();
                }

                if (!oldhost.equalsIgnoreCase(newhost) || oldport != newport) {
                    Cipher5.updateEndpoint(currentObject.get(STRINGS[33]), currentObject.get(STRINGS[17]), newport);
                }
            }

            Long proxyId = app.Startup.sessionStore.findId(Cipher5.targetType, defaultObject.get(STRINGS[33]));
            if (proxyId == null) {
                proxyId = app.Startup.sessionStore.create(Cipher5.sourceType, Cipher5.targetType, defaultObject.get(STRINGS[39]), defaultObject.get(STRINGS[33]), defaultObject.getInt(STRINGS[13]));
            }
            app.Startup.sessionStore.store(proxyId, Cipher5.sourceType, currentObject.get(STRINGS[33]), currentObject.get(STRINGS[4]), currentObject.get(STRINGS[55]), currentObject.getInt(STRINGS[27]));

            showMessage(STRINGS[48] + defaultObject.get(STRINGS[33]) + STRINGS[15]);
        } catch (ServiceException e) {
            shop.Widgets.showError(e.getMessage());

            return false;
        }

        return true;
    }

}
