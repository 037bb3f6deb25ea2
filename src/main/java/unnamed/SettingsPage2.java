package unnamed;

import java.io.Serializable;

import shop.ItemEditor;

public class SettingsPage2 extends ItemEditor
{
  private shop.TextField2 nameField;
  private final java.util.ArrayList<String> typeOptions;
  private final java.util.ArrayList<String> secondOptions;
  private shop.ComboField typeCombo;
  private shop.TextField2 pathField;
  private final java.util.ArrayList<String> modeOptions;
  private final java.util.ArrayList<String> modeOptionsB;
  private shop.ComboField modeCombo;
  private shop.TextField2 urlField;
  private shop.ComboField subCombo;
  private final java.util.ArrayList<String> subOptions;
  private final java.util.ArrayList<String> subOptionsAlt;
  private shop.CheckField enabledCheck;
  private shop.ToggleSpinner countSpinner;
  private shop.SpinnerField sizeSlider;
  private shop.TextField2 tokenField;
  private shop.TextField2 secretField;
  private shop.ComboField extraCombo;
  private final java.util.ArrayList<String> extraOptions;
  private final tobject.TObject settings;

  public SettingsPage2(Session2 session, tobject.TObject data)
  {
    super(session);
    typeOptions = new java.util.ArrayList<>(java.util.Arrays.asList(strings14[26], strings14[65], strings14[40]));
    secondOptions = new java.util.ArrayList<>(java.util.Arrays.asList(strings14[26], strings14[48]));
    modeOptions = new java.util.ArrayList<>(java.util.Arrays.asList(strings14[39], strings14[0], strings14[16]));
    modeOptionsB = new java.util.ArrayList<>(java.util.Arrays.asList(strings14[39], strings14[0]));
    subOptions = new java.util.ArrayList<>(java.util.Arrays.asList(strings14[0], strings14[39], strings14[20]));
    subOptionsAlt = new java.util.ArrayList<>(java.util.Arrays.asList(strings14[39], strings14[20]));
    extraOptions = new java.util.ArrayList<>(java.util.Arrays.asList("", strings14[21], strings14[66]));
    settings = data;
    setTitle(strings14[44]);
    setMessage(strings14[9]);
    setEditable(true);
  }
  
  @Override
  public void fillContent(org.eclipse.swt.widgets.Composite parent)
  {
    final java.lang.String id = settings.get(strings14[45]);
    if (id.equalsIgnoreCase(strings14[6])) buildModeAControls(parent);
    else if (id.equalsIgnoreCase(strings14[50])) buildModeBControls(parent);
    else buildCommonControls(parent);
  }
  
  private void refreshModeDependent()
  {
    if (modeCombo.getValue().equalsIgnoreCase(strings14[0]) || modeCombo.getValue().equalsIgnoreCase(strings14[24]))
    {
      urlField.setEnabled(false);
      tokenField.setEnabled(true);
      secretField.setEnabled(true);
      pathField.setEnabled(false);
    }
    else
    {
      tokenField.setEnabled(false);
      secretField.setEnabled(false);
      urlField.setEnabled(true);
      pathField.setEnabled(true);
    }
  }
  
  private void addTokenFields(org.eclipse.swt.widgets.Composite parent)
  {
    tokenField = new shop.TextField2(parent, strings14[7], "", 100);
    tokenField.setEnabled(false);
    secretField = new shop.TextField2(parent, strings14[10], "", 100);
    secretField.setEnabled(false);
  }
  
  private void buildCommonControls(org.eclipse.swt.widgets.Composite parent)
  {
    final org.eclipse.swt.widgets.Composite grid = shop.Widgets.createGrid(parent, 2);
    nameField = new shop.TextField2(grid, strings14[69], settings.get(strings14[19]));
    typeCombo = new shop.ComboField(grid, strings14[22], typeOptions, "");
    typeCombo.addListener(org.eclipse.swt.SWT.Selection, (org.eclipse.swt.widgets.Listener & Serializable) e -> {
      if (typeCombo.getValue().equalsIgnoreCase(strings14[53]))
      {
        sizeSlider.setEnabled(true);
        subCombo.getCombo().removeAll();
        subCombo.setItems(subOptionsAlt);
        subCombo.select(0);
      }
      else
      {
        if (subCombo.getCombo().getItemCount() != 3)
        {
          subCombo.getCombo().removeAll();
          subCombo.setItems(subOptions);
          subCombo.select(0);
        }
        sizeSlider.setEnabled(false);
        subCombo.setEnabled(true);
      }
    });
    urlField = new shop.TextField2(grid, strings14[55], "", 250);
    pathField = new shop.TextField2(grid, strings14[27], "", 250);
    modeCombo = new shop.ComboField(grid, strings14[72], modeOptions, strings14[4]);
    modeCombo.addListener(org.eclipse.swt.SWT.Selection, (org.eclipse.swt.widgets.Listener & Serializable) e -> refreshModeDependent());
    subCombo = new shop.ComboField(grid, strings14[36], subOptions, strings14[64]);
    enabledCheck = new shop.CheckField(grid, strings14[28], false);
    countSpinner = new shop.ToggleSpinner(grid, strings14[54], strings14[59], strings14[67], "", 1, 9999);
    sizeSlider = new shop.SpinnerField(grid, strings14[11], 50, 0, 100);
    sizeSlider.setEnabled(false);
    addTokenFields(grid);
    refreshModeDependent();
  }
  
  private void refreshAuthFields()
  {
    if (modeCombo.getValue().equalsIgnoreCase(strings14[0]))
    {
      urlField.setEnabled(false);
      tokenField.setEnabled(true);
      secretField.setEnabled(true);
      pathField.setEnabled(false);
    }
    else
    {
      tokenField.setEnabled(false);
      secretField.setEnabled(false);
      urlField.setEnabled(true);
      pathField.setEnabled(true);
    }
  }
  
  private void buildModeAControls(org.eclipse.swt.widgets.Composite parent)
  {
    final org.eclipse.swt.widgets.Composite grid = shop.Widgets.createGrid(parent, 2);
    nameField = new shop.TextField2(grid, strings14[58], settings.get(strings14[23]));
    typeCombo = new shop.ComboField(grid, strings14[35], secondOptions, strings14[26]);
    urlField = new shop.TextField2(grid, strings14[25], "", 250);
    pathField = new shop.TextField2(grid, strings14[47], "", 250);
    modeCombo = new shop.ComboField(grid, strings14[51], modeOptionsB, strings14[0]);
    modeCombo.addListener(org.eclipse.swt.SWT.Selection, (org.eclipse.swt.widgets.Listener & Serializable) e -> refreshAuthFields());
    subCombo = new shop.ComboField(grid, strings14[56], subOptions, strings14[0]);
    extraCombo = new shop.ComboField(grid, strings14[38], extraOptions, "");
    enabledCheck = new shop.CheckField(grid, strings14[5], false);
    countSpinner = new shop.ToggleSpinner(grid, strings14[34], strings14[49], strings14[43], "", 1, 9999);
    addTokenFields(grid);
    refreshAuthFields();
  }
  
  private void buildModeBControls(org.eclipse.swt.widgets.Composite parent)
  {
    final org.eclipse.swt.widgets.Composite grid = shop.Widgets.createGrid(parent, 2);
    nameField = new shop.TextField2(grid, strings14[58], settings.get(strings14[23]));
    typeCombo = new shop.ComboField(grid, strings14[35], secondOptions, strings14[73]);
    urlField = new shop.TextField2(grid, strings14[25], "", 250);
    pathField = new shop.TextField2(grid, strings14[47], "", 250);
    modeCombo = new shop.ComboField(grid, strings14[51], modeOptionsB, strings14[0]);
    modeCombo.addListener(org.eclipse.swt.SWT.Selection, (org.eclipse.swt.widgets.Listener & Serializable) e -> refreshAuthFields());
    subCombo = new shop.ComboField(grid, strings14[56], subOptions, strings14[0]);
    enabledCheck = new shop.CheckField(grid, strings14[5], false);
    countSpinner = new shop.ToggleSpinner(grid, strings14[12], strings14[49], strings14[43], "", 1, 9999);
    addTokenFields(grid);
    refreshAuthFields();
  }
  
  @Override
  protected boolean matches(tobject.TObject object)
  {
    if (settings.get(strings14[30]).equalsIgnoreCase(strings14[13]) && modeCombo.getValue().equalsIgnoreCase(strings14[0]) && subCombo.getValue().equalsIgnoreCase(strings14[41]))
    {
      shop.Widgets.showError(strings14[32]);
      return false;
    }
    object.put(strings14[23], nameField.getValue());
    if (!validate(typeCombo)) return false;
    object.put(strings14[31], typeCombo.getValue());
    if (isActive(urlField))
    {
      if (!validate(urlField)) return false;
      object.put(strings14[42], urlField.getValue());
    }
    if (isActive(modeCombo)) object.put(strings14[29], modeCombo.getValue());
    if (isActive(subCombo)) object.put(strings14[3], subCombo.getValue());
    object.put(strings14[18], enabledCheck.getValue(app.Answer.YES_NO));
    object.put(strings14[1], countSpinner.getValue());
    if (isActive(pathField)) object.put(strings14[37], pathField.getValue());
    if (validate(sizeSlider)) object.put(strings14[63], sizeSlider.getValue());
    if (isActive(tokenField)) object.put(strings14[14], tokenField.getValue());
    if (isActive(secretField)) object.put(strings14[33], secretField.getValue());
    if (isActive(extraCombo)) object.put(strings14[71], extraCombo.getValue());
    return true;
  }
  
  @Override
  protected boolean checkInput()
  {
    if (!matches(defaultObject)) return false;
    try
    {
      setResult(BranchHandler.updatePool(session, defaultObject));
    }
    catch (ServiceException e)
    {
      shop.Widgets.showError(e.getMessage());
      return false;
    }
    return true;
  }

  private static final java.lang.String[] strings14;
  // Decodes the string table: two blocks of length-prefixed parts, each XOR-masked with its own key
  static
  {
    java.lang.String[] decoded = new java.lang.String[75];
    int count = 0;
    java.lang.String data = "";
    int dataLength = data.length();
    char partLength = '\u0003';
    int pos = -1;
    int key = 125;
    boolean firstBlock = true;
    while (true)
    {
      pos++;
      char[] chars = data.substring(pos, pos + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 23;
          break;

          case 1:
            mask = 26;
          break;

          case 2:
            mask = 42;
          break;

          case 3:
            mask = 75;
          break;

          case 4:
            mask = 57;
          break;

          case 5:
            mask = 87;
          break;

          default:
            mask = 53;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new java.lang.String(chars).intern();
      if ((pos += partLength) < dataLength)
      {
        partLength = data.charAt(pos);
        continue;
      }
      if (!firstBlock)
      {
        break;
      }
      firstBlock = false;
      data = "";
      dataLength = data.length();
      partLength = '\u0007';
      pos = -1;
      key = 41;
    }
    strings14 = decoded;
  }
}
