package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.CheckField;
import shop.ColorName;
import shop.DateFormats;
import shop.Widgets;
import shop.LabelField;
import shop.TaskRunner;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

class ObjectPropertiesPanel extends BasePage
{
  final ObjectPropertiesPage2 model;

  private static final String[] STRINGS;

  // decodes the class's obfuscated string table from two packed blocks
  static
  {
    String[] strings = new String[41];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0006';
    int key = 122;
    boolean lastBlock = false;
    int pos = -1;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 65;
            break;
          case 1:
            mask = 64;
            break;
          case 2:
            mask = 76;
            break;
          case 3:
            mask = 7;
            break;
          case 4:
            mask = 72;
            break;
          case 5:
            mask = 95;
            break;
          default:
            mask = 6;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      lastBlock = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u000b';
      key = 8;
      pos = -1;
    }
    STRINGS = strings;
  }

  ObjectPropertiesPanel(ObjectPropertiesPage2 model, Composite parent, String[] columns)
  {
    super(parent, columns);
    this.model = model;
  }

  @Override
  protected void createControls()
  {
    model.primaryCheck = new CheckField(filterBar.composite, STRINGS[20], false);
    model.primaryCheck.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
    model.secondaryCheck = new CheckField(filterBar.composite, STRINGS[28], model.secondaryDefault);
    model.secondaryCheck.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
    model.tertiaryCheck = new CheckField(filterBar.composite, STRINGS[17], model.tertiaryDefault);
    model.tertiaryCheck.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
    finishCreateControls();
  }

  @Override
  protected TResult loadResult()
  {
    try
    {
      return model.context.service.fetchAll();
    }
    catch (ServiceException e)
    {
      return null;
    }
  }

  @Override
  public String formatValue(TObject object, String property)
  {
    if (property.equalsIgnoreCase(STRINGS[22]))
    {
      return DateUtil.formatTime(object.get(property));
    }
    if (property.equalsIgnoreCase(STRINGS[36]))
    {
      return DateUtil.formatDate(object.get(property));
    }
    return object.get(property);
  }

  @Override
  protected TObject loadTarget()
  {
    return model.context.service.createObject(STRINGS[38]);
  }

  @Override
  protected void openEditor()
  {
    new TaskRunner(this, STRINGS[15], model.context.service.session()).start();
  }

  @Override
  protected boolean isEnabled(TObject object)
  {
    String code = object.get(STRINGS[0]).toUpperCase();
    if (!model.primaryCheck.isSelected())
      if (code.equals(STRINGS[27]))
        return false;

    if (!model.secondaryCheck.isSelected())
      if (code.equals(STRINGS[4]))
        return false;

    if (!model.secondaryCheck.isSelected())
      if (code.equals(STRINGS[16]))
        return false;

    // without the third filter only these codes stay visible
    if (!model.tertiaryCheck.isSelected())
      if (!code.equals(STRINGS[3]) && !code.equals(STRINGS[21]) && !code.equals(STRINGS[29]))
        return false;

    return matchesFilter(object,
      new String[] { STRINGS[35],
        STRINGS[1],
        STRINGS[10]
      });

  }

  @Override
  protected Color getColor(TObject object, String property)
  {
    if (property.equalsIgnoreCase(STRINGS[0]))
      return DateFormats.stateColor(object.get(property));
    return null;
  }

  @Override
  protected Font getFont(TObject object, String property)
  {
    if (property.equalsIgnoreCase(STRINGS[0]))
      return font;

    return null;
  }

  @Override
  protected Color getBackground(TObject object, String property)
  {
    if (property.equalsIgnoreCase(STRINGS[6]))
    {
      return ColorName.WHITE.toColor();
    }
    return null;
  }

  @Override
  public void clearState()
  {
  }

  @Override
  public void onApply(TObject target)
  {
  }

  @Override
  public void onCancel(TObject target)
  {
  }

  @Override
  protected void createRow(Composite rowcomposite, TObject row)
  {
    try
    {
      TObject plan = model.context.service.load(row.get("POLICY_DOMAIN_NAME"), row.get(STRINGS[7]));
      Composite left = createContainer(1);
      Composite firstline = Widgets.create(left, 6);
      if (plan != null)
      {
        {
          DateFormats.addPlanLabel(model.context.service, firstline, row.get(STRINGS[7]));
        }
        DateFormats.addRecurrenceLabel(model.context.service, firstline, plan.get(STRINGS[18]));
        DateFormats.addRecurrenceTimeLabel(model.context.service, firstline, plan.get(STRINGS[18]), row.get(STRINGS[13]));
        new LabelField(firstline, plan.caption(STRINGS[37]), plan.get(STRINGS[39]));
        new LabelField(firstline, plan.caption(STRINGS[23]), plan.get(STRINGS[11]));
        new LabelField(firstline, plan.caption(STRINGS[40]), plan.get(STRINGS[14]));
      }

      Composite firstcol = Widgets.create(left, 2);
      new LabelField(firstcol, row.caption(STRINGS[19]), DateFormats.formatDate(row.get(STRINGS[25])));
    }
    catch (ServiceException e)
    {

    }
  }

}
