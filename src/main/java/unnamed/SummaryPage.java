package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CommandBar;
import shop.ItemCard;
import shop.LabelField;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.FormatUtil;

public class SummaryPage extends shop.Holder {

    private final tobject.TObject settings;
    private final tobject.TObject statistics;
    private final TreeMenuPage page;
    private final tobject.TObject preferences;
    private static final String[] STRINGS;

    // Zeichenketten entschlüsseln
    static {
        String[] strings = new String[98];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '"';
        int key = 38;
        int pos = -1;
        while( true ) {
            pos++;
            char[] chars = data.substring( pos, pos + segmentLength ).toCharArray();
            int j = 0;
            do {
                int mask;
                switch( j % 7 ) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                chars[j] = (char) ( chars[j] ^ ( key ^ mask ) );
                j++;
            } while( j < chars.length );
            strings[count++] = new String( chars ).intern();
            if( ( pos += segmentLength ) < dataLength ) {
                segmentLength = data.charAt( pos );
                continue;
            }
            if( key == 37 ) {
                break;
            }
            // Zweiter Block
            data = "";
            dataLength = "".length();
            segmentLength = '\u0002';
            key = 37;
            pos = -1;
        }
        STRINGS = strings;
    }

    public SummaryPage( TreeMenuPage page ) throws ServiceException {
        super( page.session );
        this.page = page;
        this.settings = this.target.getSettings( true );
        this.statistics = this.target.getStatistics( true );
        this.preferences = this.target.getPreferences( true );
    }

    @Override
    public void createControls( Composite parent ) {
        TabFolder tabFolder = new TabFolder( parent, SWT.NONE );
        TabItem mainTab = new TabItem( tabFolder, SWT.NONE );
        mainTab.setText( STRINGS[42] );
        mainTab.setControl( createMainTab( tabFolder ) );
        // Zusätzlicher Tab
        if( target.getConfig().getBool( STRINGS[82] ) ) {
            TabItem chartTab = new TabItem( tabFolder, SWT.NONE );
            chartTab.setText( STRINGS[68] );
            ChartPanel panel = new ChartPanel( target.getContext() );
            chartTab.setControl( panel.createContent( tabFolder ) );
        }
    }

    ////////////////////////////
    // Haupttab für Kommandos //

    private Composite createMainTab( TabFolder parent ) {
        Composite compo = Widgets.createPage( parent, 1 );
        // Kommandos
        CommandBar cmdPanel = new CommandBar( compo );
        // Daten neu laden
        Widgets.createRefreshButton( cmdPanel.container )
            .addListener( SWT.Selection, (Listener & Serializable) event -> {
                try {
                    target.getSettings( false );
                    target.getStatistics( false );
                } catch( ServiceException ohwell ) {
                    // Fehler ignorieren
                }
                page.refresh();
            } );
        Widgets.createButton( cmdPanel.container, STRINGS[69] )
            .addListener( SWT.Selection, (Listener & Serializable) event -> {
                try {
                    if( new ValidateDialog( target, this.settings.get( STRINGS[86] ) ).confirm() ) {
                        target.getSettings( false );
                        page.refresh();
                    }
                } catch( ServiceException ex ) {
                    Widgets.showError( ex.getMessage() );
                }
            } );
        Widgets.createButton( cmdPanel.container, STRINGS[66] )
            .addListener( SWT.Selection, (Listener & Serializable) event -> {
                try {
                    new ReportDialog2( target ).open();
                } catch( ServiceException ex ) {
                    Widgets.showError( ex.getMessage() );
                }
            } );
        Widgets.createButton( cmdPanel.container, STRINGS[85] )
            .addListener( SWT.Selection, (Listener & Serializable) event -> new AboutDialog( target ).open() );
        Widgets.createButton( cmdPanel.container, STRINGS[9] )
            .addListener( SWT.Selection, (Listener & Serializable) event -> new DetailDialog3( this ).open() );
        if( this.preferences.has( STRINGS[43] ) ) {
            Widgets.createButton( cmdPanel.container, STRINGS[67] )
                .addListener( SWT.Selection, (Listener & Serializable) event -> {
                    try {
                        new RefreshDialog( target ).open();
                        page.refresh();
                    } catch( ServiceException ohwell ) {
                        // Fehler ignorieren
                    }
                } );
        }
        /////////////////////////////////////
        // Detaillierte Informationen      //
        Composite infoPanel = Widgets.createGroup( compo, STRINGS[76], 3 );
        infoPanel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        Composite firstForms = Widgets.createForm( infoPanel, 2 );
        Composite secondForms = Widgets.createForm( infoPanel, 2 );
        Composite thirdForms = Widgets.createForm( infoPanel, 2 );

        ///////////////////////////////
        // Erste Spalte              //
        new shop.LabelField( firstForms,
            this.settings.getLabel( STRINGS[40] ),
            settings.get( STRINGS[13] ) );
        new shop.LabelField( firstForms,
            STRINGS[70],
            FormatUtil.formatSize( settings.get( STRINGS[35] ),
            FormatUtil.MB) );
        // Auslastung (Grafisch)
        Double occupance = settings.getDouble( STRINGS[32] );
        ItemCard card = new ItemCard( firstForms,
            STRINGS[59],
            occupance,
            FormatUtil.formatSize( settings.get( STRINGS[78] ),
            FormatUtil.MB )
                +
                STRINGS[77]
                +
                occupance + STRINGS[33],
            occupance > 94 );
        card.setHorizontalSpan( 2 );
        card.setVerticalSpan( 1 );
        card.build();
        new shop.LabelField( firstForms,
            STRINGS[10],
            FormatUtil.formatSize( settings.get( STRINGS[31] ), FormatUtil.MB ) );
        if( settings.has( STRINGS[53] ) ) {
            new shop.LabelField( firstForms,
                STRINGS[11],
                settings.getBool(STRINGS[81]) );
            new shop.LabelField( firstForms,
                STRINGS[17],
                settings.getBool(STRINGS[64]) );
        }
        ///////////////////////////////
        // Zweite Spalte             //
        new LabelField( secondForms,
            this.settings.getLabel( STRINGS[94] ),
            this.settings.get( STRINGS[94] ) ).highlight();
        shop.LabelField dateField = new shop.LabelField( secondForms,
            this.settings.getLabel( STRINGS[3] ),
            DateUtil.formatDate( this.settings.get( STRINGS[16] ) ) ).highlight();
        // Fehlendes Datum rot markieren
        if( settings.isEmpty( STRINGS[16] ) ) {
            dateField.getValueLabel().setForeground( Widgets.getColor( SWT.COLOR_RED ) );
            dateField.getValueLabel().setText( STRINGS[72] );
        }
        new shop.LabelField( secondForms,
            this.settings.getLabel( STRINGS[6] ),
            this.settings.get( STRINGS[44] ) + STRINGS[2] );
        new shop.LabelField( secondForms,
            STRINGS[45],
            preferences.get( STRINGS[83] ) );
        new shop.LabelField( secondForms,
            STRINGS[26],
            preferences.get( STRINGS[97] ) );
        new shop.LabelField( secondForms,
            this.settings.getLabel( STRINGS[25] ),
            this.settings.get( STRINGS[62] ) + STRINGS[19] );
        ///////////////////////////////
        // Dritte Spalte             //
        new shop.LabelField( thirdForms,
            STRINGS[34],
            preferences.get( STRINGS[21] ) + STRINGS[19] );
        if( this.settings.has( STRINGS[36] ) ) {
            new LabelField(thirdForms,
                STRINGS[47],
                this.settings.get(STRINGS[22]));
        }
        new shop.LabelField( thirdForms,
            this.settings.getLabel( STRINGS[87] ),
            this.settings.get( STRINGS[57] ) );
        new shop.LabelField( thirdForms,
            this.settings.getLabel( STRINGS[74] ),
            this.settings.get( STRINGS[15] ) );
        new shop.LabelField( thirdForms,
            STRINGS[51],
            preferences.getBool( STRINGS[89] ) );
        new shop.LabelField( thirdForms,
            this.settings.getLabel( STRINGS[88] ),
            DateUtil.formatDate( this.settings.get( STRINGS[58] ) ) );

        /////////////////////////////////
        // Zusammenfassung
        createSummarySection( compo );
        // Verlauf
        createHistorySection( compo );
        // Blatt zurückgeben
        return compo;
    }

    ///////////////////////////////
    // Abschnitt "Historie"      //
    ///////////////////////////////
    private void createHistorySection( Composite master ) {
        Composite histPanel = Widgets.createSection( master, STRINGS[49], 1 );
        new HistoryTable2(
            this,
            histPanel,
            new String[] { STRINGS[28] },
            EnumSet.of( shop.ConfigFlag.NO_HEADER, shop.ConfigFlag.NO_DETAILS ) );
    }

    ///////////////////////////////
    // Abschnitt "Zusammenfassung"//
    ///////////////////////////////
    private void createSummarySection( Composite parent ) {
        //  Sektionsrahmen
        Composite srPanel = Widgets.createGrid( parent, 2 );
        Composite sumPanel = Widgets.createSection( srPanel, STRINGS[52], 2 );
        new LabelField( sumPanel, this.statistics.getLabel( STRINGS[12] ),
            this.statistics.get( STRINGS[71] ) );
        new LabelField( sumPanel, STRINGS[8],
            FormatUtil.formatSize( this.statistics.get( STRINGS[92] ),
                FormatUtil.MB ) );
        new LabelField( sumPanel, STRINGS[84],
            FormatUtil.formatSize( this.statistics.get( STRINGS[38] ), FormatUtil.MB ) );
        new LabelField( sumPanel, STRINGS[61],
            FormatUtil.formatSize( this.statistics.get( STRINGS[5] ), FormatUtil.MB ) );
        new LabelField( sumPanel, this.statistics.getLabel( STRINGS[41] ),
            this.statistics.get( STRINGS[30] ) );
        //
        Composite gaugePanel = Widgets.createFrame( srPanel, STRINGS[18], 2 );
        // -- Auslastung (Grafisch)
        Double level = this.statistics.getDouble( STRINGS[50] );
        ItemCard gauge = new ItemCard( gaugePanel,
            STRINGS[29],
            level,
            FormatUtil.formatSize( this.statistics.get(STRINGS[46]), FormatUtil.MB)
                + STRINGS[95]
                + level + STRINGS[91]
                + FormatUtil.formatSize( this.statistics.get(STRINGS[79]), FormatUtil.MB),
            false )
            .setHorizontalSpan( 2 );
        gauge.setVerticalSpan( 1 );
        gauge.build();
        new LabelField( gaugePanel, STRINGS[80], FormatUtil.formatSize( this.statistics.get( STRINGS[63] ), FormatUtil.MB ) );
        new LabelField( gaugePanel, this.statistics.getLabel( STRINGS[7] ), this.statistics.getBool( STRINGS[55] ) );
        new LabelField( gaugePanel, this.statistics.getLabel( STRINGS[1] ), this.statistics.get( STRINGS[4] ) );
        new LabelField( gaugePanel, STRINGS[60], this.statistics.get( STRINGS[24] ) )
            .setTooltip( STRINGS[23] );
    }

}
