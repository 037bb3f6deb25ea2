package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.BasePage;
import shop.CheckField;
import shop.ColorName;
import shop.DateFormats;
import shop.Fonts;
import shop.ImageCache;
import shop.LabelField;
import shop.Widgets;
import shop.QueryBuilder;
import shop.SelectableLabels;
import shop.SettingsDialog;
import shop.TagEditor;
import shop.TextField;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class ResultsView extends BasePage {

    final TResult results;
    final ViewModel view;

    ResultsView(final ViewModel view, final Composite parent, final String[] rights, final EnumSet cmds, final TResult results) {
        // the fields are needed by init(), so they are set before the base constructor runs
        this.view = view;
        this.results = results;
        super(parent, rights, cmds);
    }

    @Override
    protected void init() {

        createTable();
        createToolbar();
        addToolItem("", ImageCache.getImage(strings[63]))
                .addListener(SWT.Selection, (Listener & Serializable) e -> {
                    showPrompt();
                    reload(true);
                });
        addMenuItem(strings[33])
                .addListener(SWT.Selection, (Listener & Serializable) e -> new SettingsDialog(view.getName()).open());

        new FilterBar(this, Shells.toolbar, Startup.sessionStore.getFilter());

        view.onlyCheck = new CheckField(Shells.toolbar, strings[30], false);
        view.onlyCheck.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        addSeparator();
        view.searchField = new TextField(Shells.toolbar, new QueryBuilder(view.searchValues).label(strings[13]).width(25));
        view.searchField.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        addSeparator();
        view.queryField = new TextField(Shells.toolbar, new QueryBuilder(view.source.queryValues).label(strings[41]));
        view.queryField.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
        addSeparator();
        new SelectableLabels(Shells.toolbar, new java.util.HashMap<>()) {
            @Override
            public void refresh() {
                view.selectedTags.clear();
                getSelectionStates().forEach((tag, selected) -> {
                    if (selected)
                        view.selectedTags.add(tag);
                });
                ResultsView.this.refresh();
            }
        };
    }

    private void showPrompt() {
        new PromptDialog(this, strings[34], "").open();
    }

    @Override
    protected TResult load() {

        results.clearRows();

        view.details.clearRows();
        view.searchValues.clear();

        ArrayList<String> list = new ArrayList<String>();

        for (TObject session : view.source.rows) {

            try {

                final Session2 s = new Session2(session);

                for (TObject entry : s.getEntries()) {

                    final String item = entry.get(strings[35]);
                    if (!list.contains(item))
                        list.add(item);
                }

                view.details.append(s.rows(true));

            } catch (ServiceException ignored) {
            }

            final TResult sessionRows = session.getResult(strings[4]);
            sessionRows.forEach((row) -> {
                row.put(strings[64], session.get(strings[50]) + "" + session.get(strings[19]));
            });

            view.source.attach(sessionRows, session);

            results.append(sessionRows);
        }

        Collections.sort(list);
        view.searchValues.addAll(list);

        return results;
    }

    @Override
    protected boolean accept(final TObject object) {

        if (!TagEditor.isSelectable(object.getInt(strings[20]), view.selectedTags))
            return false;

        if (view.onlyCheck.isSelected() && !object.getBool(strings[9]))
            return false;

        if (!DateFormats.matches(view.queryField, object))
            return false;

        if (!view.searchField.isEmpty() && view.details.find(strings[22], object.get(strings[22]), strings[58], view.searchField.getText()).isEmpty())
            return false;

        return matchesSearch(object, new String[] { strings[12], strings[22], strings[10], strings[3], strings[44], strings[51], strings[14], strings[37], strings[28] });
    }

    @Override
    protected void openSelected() {

        try {
            new RecordEditor(this, new Session2(DateFormats.find(getSelected().getInt(strings[42])))).open();

        } catch (ServiceException ignored) {
        }
    }

    @Override
    public String getText(final TObject object, final String field) {

        if (field.equalsIgnoreCase(strings[20]))
            return object.getInt(field) != 0
                    ? ""
                    : "";

        if (field.equalsIgnoreCase(strings[14]))
            return DateFormats.describe(object);

        if (field.equalsIgnoreCase(strings[60]))
            return object.getBool(strings[27])
                    ? strings[48]
                    : DateFormats.format(object, field, 96);

        if (field.equalsIgnoreCase(strings[40]))
            return object.getBool(field)
                    ? ""
                    : "";

        if (field.equalsIgnoreCase(strings[0])) {

            final String text = object.get(field).toLowerCase();

            return text.contains(strings[54])
                    ? strings[49]
                    : text;
        }

        if (field.equalsIgnoreCase(strings[52]))
            return FormatUtil.formatSize(object.get(field), FormatUtil.MB);

        if (field.matches(strings[62]))
            return DateUtil.formatTime(object.get(field));

        return object.get(field);
    }

    @Override
    protected Color getForeground(final TObject object, final String field) {

        if (field.equalsIgnoreCase(strings[20]) && object.getInt(field) != 0)
            return TagEditor.tagColor(object.getInt(field));

        if (field.equalsIgnoreCase(strings[32]) && object.getBool(strings[36]))
            return ColorName.RED.color();

        if (field.equalsIgnoreCase(strings[21]) && object.get(strings[5]).equals(""))
            return ColorName.YELLOW2.color();

        if (field.equalsIgnoreCase(strings[59]) && object.getBool(strings[40]))
            return ColorName.RED.color();

        if (field.equalsIgnoreCase(strings[17]))
            return Colors.highlight;

        return null;
    }

    @Override
    protected Font getFont(final TObject object, final String field) {

        if (field.equalsIgnoreCase(strings[18]))
            return Fonts.TAG.font();

        return null;
    }

    @Override
    public void onNew() {
    }

    @Override
    public void onEdit(final TObject object) {
    }

    @Override
    public void onDelete(final TObject object) {
    }

    @Override
    protected void createDetails(final Composite parent, final TObject object) {

        final Composite composite = getDetailsArea();

        Widgets.span(view.source.createHeader(composite, object), 2);

        try {
            DateFormats.addDetails(new Session2(DateFormats.find(object.getInt(strings[15]))), composite, object.get(strings[22]));
        } catch (ServiceException ignored) {
        }

        new LabelField(composite, strings[61], object.get(strings[26]));
        new LabelField(composite, strings[1], object.get(strings[11]));
        new LabelField(composite, strings[2], object.get(strings[45]));
        new LabelField(composite, strings[23], object.get(strings[7]));
        new LabelField(composite, strings[24], object.get(strings[56]));
    }

    private static final String[] strings;

    // Decodes the string table from two packed blocks of length-prefixed chunks.
    static {
        final String[] decoded = new String[65];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 34;
        boolean last = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (last)
                break;
            data = "";
            length = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 26;
            last = true;
        }
        strings = decoded;
    }
}
