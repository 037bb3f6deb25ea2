package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.Widgets;
import shop.BasePage;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TextField;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class ResultPage2 extends BasePage
{
    final OptionsPage owner;

	/*
	 * Constructors
	 */
	
    ResultPage2(OptionsPage owner, Composite p, String[] key, EnumSet mode)
    {
        super(p, key, mode);
        
        this.owner = owner;
    }

	/*
	 * Initialization methods
	 */

    
    @Override
    protected void init()
    {
        addButton(strings[9])
            .addListener(SWT.Selection, (Listener & Serializable) (Event e) ->
            {
                loadSummary();

                update(true);
            });
        
        openToolbar();
        
        QueryBuilder query = new QueryBuilder(owner.firstList)
        		.field(strings[8]);
        
        owner.thirdTextField = new TextField(Shells.main, query);
        owner.thirdTextField.addListener(SWT.Selection, (Listener & Serializable) (Event e) -> refresh());
        
        closeToolbar();
    }

	/*
	 * Service methods
	 */

    private void loadSummary()
    {
        try
        {
            owner.summaryResult = owner.target.getSummary();
        }
        catch (ServiceException e)
        {
            Widgets.showError(e.getMessage());
        }
    }

	/*
	 * Override methods
	 */

    
    @Override
    protected TResult getResult()
    {
        return owner.summaryResult;
    }

    
    @Override
    protected boolean accepts(TObject t)
    {
        if (!owner.thirdTextField.isEmpty() &&
                !t.valueEqualsAny(
                    strings[2],
                    new String[] {owner.thirdTextField.getText()}))
            return false;

        return matchesFilter(t,
                new String[] {
                    strings[7],
                    strings[3], strings[16],
                    strings[17]});
    }

    
    @Override
    protected void execute()
    {
        new RunJob(this, owner.target).start();
    }

    
    @Override
    public void reset()
    {
        // Literally empty
    }

    
    @Override
    public void apply(TObject t)
    {
        // Literally empty
    }

    
    @Override
    public void populate(TObject t)
    {
        apply(new ApplyAction(owner.target, this).run());
    }

    
    @Override
    public String formatField(TObject t, String key)
    {
        if (key.equalsIgnoreCase(strings[18])) {
            return FormatUtil.format(
            		t.get(key),
            		FormatUtil.MB);
        }

        if (key.equalsIgnoreCase(strings[4])) {
            return t.formatLong(key);
        }

        return super.formatField(t, key);
    }

    
    @Override
    protected void layoutInfo(Composite p, TObject t)
    {
        Composite c = infoComposite();

        new LabelField(c, strings[23], t.get(strings[21]));
        new LabelField(c, strings[1], t.get(strings[6]));
        new LabelField(c, strings[14], t.get(strings[12]));
    }
    private static final String[] strings;
    static {
        // Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked
        String[] decoded = new String[26];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u001e';
        int position = -1;
        int key = 106;
        boolean secondBlock = false;
        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0002';
            position = -1;
            key = 76;
            secondBlock = true;
        }
        strings = decoded;
    }
}
