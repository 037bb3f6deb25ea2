/*
 * Builds a report filter page: a type field, start and end date-time pickers, a query button and a
 * checkbox, whose widgets are stored on the shared model. The query button formats the picked
 * range, runs a ReportLoader and then warns when the model's result reaches 20000 rows or the
 * model holds error text. Loaded rows are then kept or dropped by matchesFilter, shown through
 * getDisplayValue, getColor and getFont, and expanded by buildDetails. Every label and field key
 * is read by index from a string table built once at class load.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;
import shop.BasePage;
import shop.CheckField;
import shop.DateFormats;
import shop.DatePicker;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TaskRunner;
import shop.TextField;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class FilterPanel2 extends BasePage
{
    /**
     * Shared state: initControls stores its widgets here, and queryLog and matchesFilter read them
     * back, so they rely on initControls having run first.
     */
    final ReportModel model;

    /**
     * Holds 86 slots. The static block fills it and $ reads it; an index outside 0..85 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] STRINGS;

    // the string table is stored as two blocks of length-prefixed, XOR-encoded chunks
    static
    {
        String[] strings = new String[ 86 ];
        int count = 0;
        count = decodeBlock( strings, count, "", 5, 98 );
        // The second block starts writing at the count returned by the first, so the indices of
        // both blocks run on without a gap.
        decodeBlock( strings, count, "", 4, 82 );
        STRINGS = strings;
    }

    /**
     * Only the first chunk's length is passed in; each later length is the char just after the
     * previous chunk. With firstLength 5, pos goes from -1 to 0, the chunk is chars 0 to 4, pos
     * becomes 5, char 5 gives the next length, and that chunk starts at 6. Returns the next free
     * slot index.
     */
    private static int decodeBlock( String[] target, int count, String data, int firstLength, int salt )
    {
        int chunkLength = firstLength;
        int pos = -1;
        while( true )
        {
            pos++;
            target[ count++ ] = decodeChunk( data.substring( pos, pos + chunkLength ), salt );
            if( ( pos += chunkLength ) >= data.length() )
                return count;
            chunkLength = data.charAt( pos );
        }
    }

    private static String decodeChunk( String chunk, int salt )
    {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do
        {
            int key;
            // The key cycles through seven constants by character position, so characters 0 and 7
            // use the same key.
            switch( i % 7 )
            {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 47;
                    break;
                case 4:
                    key = 101;
                    break;
                case 5:
                    key = 97;
                    break;
                default:
                    key = 37;
                    break;
            }
            // Each char is XORed with salt ^ key. Applying the same XOR again would restore the
            // input.
            chars[ i ] = ( char )( chars[ i ] ^ ( salt ^ key ) );
            i++;
        }
        while( i < chars.length );
        // Interning makes equal decoded strings share one instance.
        return new String( chars ).intern();
    }

    private static String $( int index )
    {
        return STRINGS[ index ];
    }

    FilterPanel2( ReportModel model, Composite parent, String[] pages, EnumSet buttons )
    {
        super( parent, pages, buttons );
        this.model = model;
    }

    @Override
    protected void initControls()
    {
        // Lambdas are cast to the intersection Listener & Serializable so that the listener
        // objects are serializable. This button opens a ReportDialog on the same model.
        getWidget( $( 85 ) ).addListener( SWT.Selection, ( Listener & Serializable )( e ) -> new ReportDialog( model ).open() );

        setupLayout();

        // typeField must exist before loadDefaults, queryLog and matchesFilter use it.
        model.typeField = new TextField( shells.c, new QueryBuilder( model.shell ).label( $( 15 ) ).size( 30 ).width( 170 ) );
        model.typeField.getCombo().setVisibleItemCount( 30 );
        Composite c = Widgets.createGrid( shells.c, 4 );
        c.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING ) );

        // The start defaults to 12 hours before now with minutes set to zero. Seconds and nanos
        // are kept. At 14:37 the start is 02:00 the same day; at 09:15 it is 21:00 the previous
        // day.
        LocalDateTime d = LocalDateTime.now().minusHours( 12 ).withMinute( 0 );
        LocalDate date = LocalDate.from( d );
        LocalTime time = LocalTime.from( d );
        model.startDate = new DatePicker( c, $( 31 ), date );
        model.startTime = new DatePicker( c, "", time );

        // The end is 2 hours after now with minutes set to zero, so 14:37 gives 16:00. Date and
        // time go to separate pickers.
        d = LocalDateTime.now().plusHours( 2 ).withMinute( 0 );
        date = LocalDate.from( d );
        time = LocalTime.from( d );
        model.endDate = new DatePicker( c, $( 41 ), date );
        model.endTime = new DatePicker( c, "", time );

        Button btn = Widgets.createButton( shells.c );
        btn.setLayoutData( new GridData( GridData.FILL_VERTICAL ) );
        btn.addListener( SWT.Selection,
            ( Listener & Serializable )( e ) ->
            {
                // The query runs before the view is updated, so updateView sees the newly loaded
                // result.
                queryLog();
                updateView( true );
            } );

        model.flagCheck = new CheckField( shells.d, $( 80 ), false );
        model.flagCheck.addListener( SWT.Selection, ( Listener & Serializable )( e ) -> refresh() );

        // Called last because it may set any of the fields created above.
        loadDefaults();
    }

    @Override
    protected TResult getResult()
    {
        return model.result;
    }

    private void queryLog()
    {
        // Each date picker is combined with its time picker, then formatted with the shared
        // Startup formatter.
        String startDateTime = DatePicker.combine( model.startDate, model.startTime ).format( Startup.dateFormatter );
        String endDateTime = DatePicker.combine( model.endDate, model.endTime ).format( Startup.dateFormatter );
        String type = "";
        // Cleared before loading so that only errors from this run are shown afterwards.
        model.errorText = "";
        // The type stays empty when the field is set to any, or when it equals one fixed table
        // entry, compared case-insensitively.
        if( !model.typeField.isAny() && !model.typeField.getValue().equalsIgnoreCase( $( 35 ) ) )
            type = model.typeField.getValue();

        new ReportLoader( this, type, startDateTime, endDateTime ).execute();

        // Both checks read the model right after execute returns. A result of 20000 or more rows
        // triggers a message.
        if( 20000 <= model.result.size() )
            Widgets.showMessage( $( 60 ) );

        if( !model.errorText.isEmpty() )
            Widgets.showMessage( model.errorText );
    }

    @Override
    protected TObject getSelection()
    {
        return model.rows.newObject( $( 6 ) );
    }

    @Override
    protected void openView()
    {
        // Hands every row, not just filtered ones, to a TaskRunner.
        new TaskRunner( this, $( 63 ), model.rows.getAll() ).start();
    }

    @Override
    public void onLoad()
    {
        // ignore
    }

    @Override
    public void onRowChanged( TObject o )
    {
        // ignore
    }

    @Override
    public void onRowDeselected( TObject o )
    {
        // ignore
    }

    @Override
    protected boolean matchesFilter( TObject o )
    {
        // When the checkbox is ticked, records whose boolean field is true are hidden.
        if( model.flagCheck.isChecked() && o.getBool( $( 30 ) ) )
            return false;

        // A record missing any of these eight keys is dropped before type matching.
        if( !hasKeys( o, $( 66 ), $( 78 ), $( 50 ), $( 18 ), $( 75 ), $( 62 ), $( 7 ), $( 69 ) ) )
            return false;

        String type = model.typeField.getValue();
        String recordType = o.get( $( 64 ) ).trim();

        // A type set to any, or an exact case-insensitive match, passes. The record type is
        // trimmed but the selected type is not.
        boolean all = model.typeField.isAny() || type.equalsIgnoreCase( recordType );

        // Each pair rule lets one selected type also match two other record types.
        boolean firstPair = type.equalsIgnoreCase( $( 46 ) ) && (
            recordType.equalsIgnoreCase( $( 32 ) ) ||
                recordType.equalsIgnoreCase( $( 49 ) )
        );

        boolean secondPair = type.equalsIgnoreCase( $( 28 ) ) && (
            recordType.equalsIgnoreCase( $( 9 ) ) ||
                recordType.equalsIgnoreCase( $( 5 ) )
        );

        boolean thirdPair = type.equalsIgnoreCase( $( 13 ) ) && (
            recordType.equalsIgnoreCase( $( 12 ) ) ||
                recordType.equalsIgnoreCase( $( 57 ) )
        );

        boolean fourthPair = type.equalsIgnoreCase( $( 72 ) ) && (
            recordType.equalsIgnoreCase( $( 38 ) ) ||
                recordType.equalsIgnoreCase( $( 36 ) )
        );

        String recordText = o.get( $( 10 ) ).toUpperCase();

        // Matches when the selected type is a given value and the upper-cased record text contains
        // a given substring.
        boolean textMatch = type.equalsIgnoreCase( $( 58 ) ) && recordText.contains( $( 65 ) );

        return all || firstPair || secondPair || thirdPair || fourthPair || textMatch;
    }

    @Override
    public String getDisplayValue( TObject o, String field )
    {
        // This boolean column is rendered as text; its color and font are also set below.
        if( field.equalsIgnoreCase( $( 47 ) ) )
            return textForBool( o.getBool( field ) );

        if( field.equalsIgnoreCase( $( 37 ) ) )
            return formatValue( o.get( field ), DateFormats.formatFor( o ) );

        if( field.equalsIgnoreCase( $( 82 ) ) )
        {
            // Zero or negative values are shown blank rather than formatted.
            if( o.getLong( field ) <= 0 )
                return "";

            return FormatUtil.format( o.get( field ), FormatUtil.DEFAULT );
        }

        if( field.equalsIgnoreCase( $( 53 ) ) )
            return o.getText( field );

        // split("") returns single characters, so this keeps the first character; an empty value
        // gives "".
        if( field.equalsIgnoreCase( $( 8 ) ) )
            return o.get( field ).split( "" )[ 0 ];

        // A numeric value of zero is shown blank; other values appear unformatted.
        if( field.equalsIgnoreCase( $( 52 ) ) )
            return o.getNumber( field ).doubleValue() == 0 ? "" : o.get( field );

        return o.get( field );
    }

    @Override
    protected Color getColor( TObject o, String field )
    {
        if( field.equalsIgnoreCase( $( 47 ) ) )
            return colorForBool( o.getBool( field ) );

        // null means no special color for this cell.
        return null;
    }

    @Override
    protected Font getFont( TObject o, String field )
    {
        // The page font is applied only when this boolean field is false.
        if( field.equalsIgnoreCase( $( 47 ) ) && o.getBool( $( 47 ) ) == false )
            return font;

        return null;
    }

    @Override
    protected void buildDetails( Composite c, TObject o )
    {
        // Three fixed columns of label and value pairs, then a fourth column whose content depends
        // on the record type.
        Composite content = createColumns( 3 );

        Composite col1 = Widgets.createGrid( content, 2 );
        Composite col2 = Widgets.createGrid( content, 2 );
        Composite col3 = Widgets.createGrid( content, 2 );

        new LabelField( col1, o.getLabel( $( 64 ) ), o.get( $( 64 ) ) + $( 16 ) + o.get( $( 14 ) ) + "" );
        new LabelField( col1, o.getLabel( $( 59 ) ), DateUtil.formatDate( o.get( $( 37 ) ) ) );
        new LabelField( col1, o.getLabel( $( 33 ) ), DateUtil.formatNonEmpty( o.get( $( 70 ) ) ) );
        new LabelField( col1, o.getLabel( $( 8 ) ), o.get( $( 8 ) ) );
        new LabelField( col1, $( 43 ), o.get( $( 29 ) ) );

        // These two optional rows appear only when their marker key is set on the record.
        if( o.isSet( $( 73 ) ) )
            new LabelField( col1, o.getLabel( $( 71 ) ), FormatUtil.formatFull( o.get( $( 71 ) ), FormatUtil.DEFAULT ) );

        if( o.isSet( $( 55 ) ) )
            new LabelField( col1, o.getLabel( $( 39 ) ), FormatUtil.formatFull( o.get( $( 39 ) ), FormatUtil.DEFAULT ) );

        new LabelField( col2, o.getLabel( $( 44 ) ), o.get( $( 53 ) ) );
        new LabelField( col2, o.getLabel( $( 21 ) ), o.get( $( 4 ) ) );
        new LabelField( col2, o.getLabel( $( 0 ) ), FormatUtil.formatFull( o.get( $( 82 ) ), FormatUtil.DEFAULT ) );
        new LabelField( col2, $( 84 ), o.get( $( 17 ) ) + $( 76 ) );
        // Unlike the rows around it, this label is taken from a field value rather than from
        // getLabel.
        new LabelField( col2, o.get( $( 25 ) ), o.get( $( 34 ) ) + $( 83 ) );
        new LabelField( col2, $( 2 ), o.get( $( 45 ) ) );
        new LabelField( col2, $( 79 ), o.get( $( 74 ) ) );

        new LabelField( col3, o.getLabel( $( 51 ) ), o.getFormatted( $( 51 ) ) );
        new LabelField( col3, o.getLabel( $( 56 ) ), o.getFormatted( $( 56 ) ) );
        new LabelField( col3, o.getLabel( $( 24 ) ), o.getFormatted( $( 48 ) ) );
        new LabelField( col3, o.getLabel( $( 11 ) ), o.get( $( 54 ) ) );
        new LabelField( col3, o.getLabel( $( 42 ) ), o.get( $( 68 ) ) );

        Composite col4 = Widgets.createGrid( content, 2 );
        Widgets.indent( col4, 4 );
        // When the record type matches this regular expression, DateFormats fills the column from
        // the text field; otherwise the text is shown as one label.
        if( o.get( $( 64 ) ).matches( $( 40 ) ) )
            DateFormats.addDetails( model.rows, col4, o.get( $( 10 ) ) );
        else
            new LabelField( col4, o.getLabel( $( 10 ) ), o.get( $( 10 ) ) );
    }
}
