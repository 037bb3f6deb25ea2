/*
 * Builds a report tab for one target from data read up front. The constructor calls loadData,
 * which reads a pending-operation row, the latest bill, invoice totals, item and payment figures
 * and a session-store record into fields. createTab later turns those fields into a toolbar, three
 * text groups and three charts inside a scrolling pane, making only a few further service calls
 * while drawing. Most labels and lookup keys come from the static strings table, which is filled
 * once when the class loads. createTab also starts a RefreshThread built with 900000 ms values.
 */
package unnamed;

import chart.apex.ApexColumn;
import chart.apex.ApexDonut;

import app.Startup;
import app.auth.SessionState;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.ItemCard;
import shop.CounterBox;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ReportPanel extends shop.Holder {

	/**
	 * Row found for the target's code in loadData; most info and detail rows read their text from
	 * it, so loadData must run before any fill method.
	 */
	private TObject trow;
	private Integer overdueDays;
	private Integer remainDays;
	private Integer fetchableCount;
	private Double avgPrice;
	private Double edgePrice;
	private Double bulkDiscount;
	private String progressTxt;
	private String statusTxt;
	/**
	 * These text fields start as empty strings, so a row whose source field is empty shows a blank
	 * value.
	 */
	private String infoTxt = "";
	private String riskTxt = "";
	private String waitCountTxt = "";
	/**
	 * Amounts start at 0.0, so the progress section shows zeros when loadTotals returns early or
	 * no payment info exists.
	 */
	private Double mainStock = 0.0;
	private Double edgeStock = 0.0;
	private Double mainTotal = 0.0;
	private Double edgeTotal = 0.0;
	private Double balance = 0.0;
	private Double grandTotal = 0.0;
	private Double received = 0.0;
	private Double billed = 0.0;

	private Double totalAmount;
	private Double paidAmount;
	private String dueDate;
	private TResult rows;
	private final AppContext6 context;
	/**
	 * Record returned by the session store for the target number with type 11; an empty record
	 * makes both of its identity rows blank.
	 */
	protected TObject ipLimit;
	/**
	 * Maps a key string to a color code from shop.EventColor; filled in the constructor before any
	 * chart is drawn.
	 */
	final LinkedHashMap<String, String> eventLabels = new LinkedHashMap<>();
	/**
	 * Series names for the column chart, keyed by the slot types 1 to 3 that buildColumnChart
	 * passes to addDailySeries.
	 */
	final LinkedHashMap<Integer, String> slotLabels = new LinkedHashMap<>();
	Composite contentPanel;
	/**
	 * Assigned once by the static block below; every strings[n] index used in this class must be
	 * below its 130 slots.
	 */
	private static final String[] strings;

	// 암호화된 문자열 테이블 복호화 (두 개의 묶음 문자열, 각 조각 앞에 길이 문자)
	static {
		// Each packed run holds pieces, each one followed by a char giving the next piece's
		// length; decoded pieces are stored in order.
		final String[] decoded = new String[130];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 8;
		int pos = -1;
		int key = 30;
		boolean secondPart = false;
		while (true) {
			pos++;
			final String part = packed.substring(pos, pos + partLength);
			decoded[count++] = decode(part, key);
			pos += partLength;
			// A length char is read only while pos is still inside the run; otherwise the run is
			// finished and the loop either ends or switches runs.
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second run uses its own starting piece length of 7 and key 96, and pos is reset
			// to -1 because each pass increments it before reading.
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			partLength = 7;
			pos = -1;
			key = 96;
		}
		strings = decoded;
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven fixed values by
	 * position; index 7 uses the same mask as index 0. The result is interned, so equal decoded
	 * strings share one instance.
	 */
	private static String decode(final String part, final int key) {
		final char[] chars = part.toCharArray();
		int i = 0;
		do {
			final int mask;
			switch (i % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 57;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Label maps are filled before loadData, and loadData runs here, so a ServiceException from
	 * any data call stops construction.
	 */
	public ReportPanel(AppContext6 appContext) throws ServiceException {
		super(appContext.session);

		this.context = appContext;
		this.eventLabels.put(strings[37], shop.EventColor.EVENT_COMPLETED.code());
		this.eventLabels.put(strings[76], shop.EventColor.EVENT_MISSED.code());
		this.eventLabels.put(strings[123], shop.EventColor.EVENT_FAILED.code());
		this.eventLabels.put(strings[119], shop.EventColor.EVENT_UNKNOWN.code());
		this.slotLabels.put(1, strings[16]);
		this.slotLabels.put(2, strings[51]);
		this.slotLabels.put(3, strings[86]);
		this.loadData();
	}


	// 데이터 로딩
	final void loadData() throws ServiceException {
		// The overdue and remaining day counts fall back to the target's own values when the row's
		// field is empty.
		this.trow = Startup.pendingOps.searchObj(strings[106], this.target.getCode()).clone();
		this.overdueDays = this.trow.isEmptyValue(strings[26]) ? this.target.getOverdueDays() : this.trow.getInt(strings[18]);
		this.remainDays = this.trow.isEmptyValue(strings[126]) ? this.target.getRemainDays() : this.trow.getInt(strings[111]);
		this.fetchableCount = this.getItemCount();
		this.avgPrice = this.target.getAvgPrice();
		this.edgePrice = this.target.getEdgePrice();
		this.bulkDiscount = this.target.getBulkDiscount();
		// 값이 없으면 기본값 사용
		if (this.trow.isEmptyValue(strings[32])) {
			final TObject param = this.target.getDefaults();
			this.progressTxt = param.get(strings[93]);
			this.statusTxt = param.get(strings[22]);
		} else {
			this.progressTxt = this.trow.get(strings[93]);
			this.statusTxt = this.trow.get(strings[71]);
		}
		if (!this.trow.isEmptyValue(strings[6])) {
			this.infoTxt = shop.func.FormatUtil.formatRounded(this.trow.getDouble(strings[41]), shop.func.FormatUtil.MB, 1).trim();
		}
		if (!this.trow.isEmptyValue(strings[20])) {
			this.riskTxt = shop.func.FormatUtil.formatRounded(this.trow.getDouble(strings[4]), shop.func.FormatUtil.MB, 1);
		}
		if (!this.trow.isEmptyValue(strings[28])) {
			this.waitCountTxt = shop.func.FormatUtil.formatSize(this.trow.getDouble(strings[77]), shop.func.FormatUtil.TB);
		}
		// Bill values are stored now and read later by fillInfoRows for the due date and the
		// amount and ratio row.
		final TObject latestBill = this.target.getLatestBill(true);
		this.totalAmount = latestBill.getDouble(strings[52]);
		this.paidAmount = latestBill.getDouble(strings[81]);
		this.dueDate = latestBill.get(strings[59]);
		this.loadTotals();
		this.rows = this.target.getRows(true);
		final TObject paymInfo = this.trow.getResult(strings[34]).first();
		// received and billed are added to their starting value of 0.0 rather than assigned, and
		// each only when its field is present.
		if (!paymInfo.isEmpty()) {
			if (!paymInfo.isEmptyValue(strings[10])) {
				this.received += paymInfo.getDouble(strings[114]);
			}
			if (!paymInfo.isEmptyValue(strings[53])) {
				this.billed += paymInfo.getDouble(strings[70]);
			}
		}

		this.ipLimit = Startup.sessionStore.find(this.target.getNo(), 11);
	}

	/**
	 * The refresh timer starts only after the tab content is built.
	 */
	public void createTab(final Composite parent) {
		final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		final TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(strings[35]);
		item.setControl(this.createScrollPane(tabFolder));
		this.startRefreshTimer();
	}

	private Composite createScrollPane(final Composite parent) {
		// Both expand flags make the content fill the viewport, and setMinSize below gives the
		// vertical scrollbar the content's full height.
		final ScrolledComposite scrollPane = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrollPane.setExpandHorizontal(true);
		scrollPane.setExpandVertical(true);
		final Composite content = shop.Widgets.createComposite(scrollPane, 1);
		scrollPane.setContent(content);
		// The toolbar is added before contentPanel, so it sits above the summary panels.
		this.addToolbarButtons(content);
		this.contentPanel = shop.Widgets.createComposite(content, 1);
		this.contentPanel.setBackground(shop.ColorName.LIGHTGRAY.color());
		this.contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 요약 패널 생성
		this.buildSummaryPanels(this.contentPanel);
		// Must run after buildSummaryPanels; measuring earlier would give a minimum size without
		// the panels and the scrollbar would not cover them.
		scrollPane.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrollPane;
	}


	// 15분 자동 갱신 타이머
	private void startRefreshTimer() {
		// 900000 ms is 15 × 60 × 1000, and the same value is passed twice.
		final String message = shop.DateFormats.format(strings[65], this.target);
		new RefreshThread(this, message, 900000, 900000).start();
	}

	// 아이템 개수 반환, 값이 없으면 0
	private Integer getItemCount() throws ServiceException {
		final TObject itemRow = this.target.getItemRow(true);
		// Returns 0 when the item row lacks the field, so the identity group shows 0 rather than
		// failing.
		return itemRow.isEmptyValue(strings[104]) ? 0 : itemRow.getInt(strings[27]);
	}

	private Double readAmount(final TResult mapped, final String state) {
		// Finds the invoice whose key field equals state; when none matches, 0.0 is returned, so a
		// missing state adds nothing to the sums in loadTotals.
		final TObject selected = mapped.searchObj(strings[66], state);
		return selected.isEmpty() ? 0.0 : selected.getDouble(strings[58]);
	}

	// 합계 로딩
	private void loadTotals() throws ServiceException {
		final TResult mappedInvoices = this.target.getInvoices(true);
		// An empty result leaves all six amount fields at 0.0.
		if (mappedInvoices.isEmpty2()) return;
		
		this.mainStock = this.readAmount(mappedInvoices, strings[46]);
		this.edgeStock = this.readAmount(mappedInvoices, strings[13]);
		this.mainTotal = this.readAmount(mappedInvoices, strings[109]);
		this.edgeTotal = this.readAmount(mappedInvoices, strings[73]);
		// For example, main 120.0 and edge 30.0 give a balance of 150.0; grandTotal adds the two
		// totals the same way.
		this.balance  = this.mainStock + this.edgeStock;
		this.grandTotal  = this.mainTotal + this.edgeTotal;
	}


	// 툴바 버튼 생성
	private void addToolbarButtons(final Composite parent) {
		final shop.ToolPanel bar = new shop.ToolPanel(parent);
		// The intersection cast makes each lambda serializable; a ServiceException from opening a
		// dialog is shown to the user instead of being thrown.
		shop.Widgets.toolItem(bar.toolBar, strings[61]).addListener(SWT.Selection, (Listener & Serializable)event -> {
			try {
				new ReportDialog2(ReportPanel.this.target).open();
			} catch (ServiceException ex) {
				shop.Widgets.showError(ex.getMessage());
			}
		});
		shop.Widgets.toolItem(bar.toolBar, strings[100]).addListener(SWT.Selection,
				(Listener & Serializable)event -> {
					try {
						new PairSelectPanel(ReportPanel.this.target).open();
					} catch (ServiceException ex) {
						shop.Widgets.showError(ex.getMessage());
					}
				});
		shop.Widgets.toolItem(bar.toolBar, strings[29]).addListener(SWT.Selection,
				(Listener & Serializable)event -> shop.DateFormats.show(target));
	}

	final void buildSummaryPanels(final Composite parent) {
		// The first row holds the three text groups and the second row holds the three chart
		// groups; only the second row fills vertical space.
		final Composite row1 = shop.Widgets.createComposite(parent, 3);
		row1.setBackground(shop.ColorName.LIGHTGRAY.color());
		row1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		row1.setLayout(shop.Widgets.gridLayout(3, 5, 5, 5, 5, true));
		final Composite row2 = shop.Widgets.createComposite(parent, 3);
		row2.setBackground(shop.ColorName.LIGHTGRAY.color());
		row2.setLayoutData(new GridData(GridData.FILL_BOTH));
		row2.setLayout(shop.Widgets.gridLayout(3, 5, 5, 5, 5, true));
		final shop.GroupBox infoGroup = new shop.GroupBox(row1, strings[102], 1);
		final shop.GroupBox paramGroup = new shop.GroupBox(row1, strings[84], 1);
		final shop.GroupBox identityGroup = new shop.GroupBox(row1, strings[116], 1);
		shop.GroupBox financGroup = new shop.GroupBox(row2, strings[57], 1);
		// Clicking a chart group's header asks the context to open a related section.
		financGroup.getHeader().addListener(SWT.MouseDown, (Listener & Serializable)event -> ReportPanel.this.context.openSection(strings[82]));
		final shop.GroupBox perfGroup = new shop.GroupBox(row2, strings[60], 1);
		perfGroup.getHeader().addListener(SWT.MouseDown, (Listener & Serializable)event -> ReportPanel.this.context.openSection(strings[122]));
		final shop.GroupBox statGroup = new shop.GroupBox(row2, strings[12], 1);
		statGroup.getHeader().addListener(SWT.MouseDown, (Listener & Serializable)event -> ReportPanel.this.context.openSection(strings[90]));

		this.fillInfoRows(infoGroup.body);
		this.fillDetailRows(paramGroup.body);
		this.fillIdentityRows(identityGroup.body);
		this.buildColumnChart(financGroup.body);
		this.buildProgressSection(perfGroup.body);
		this.buildDonutChart(statGroup.body);

		// On a tablet each text group uses one column, otherwise three; perfGroup gets one more,
		// giving 2 or 4.
		final int layout = SessionState.getInstance().isTablet() ? 1 : 3;
		shop.Widgets.setColumns(infoGroup.body, layout);
		shop.Widgets.setColumns(paramGroup.body, layout);
		shop.Widgets.setColumns(identityGroup.body, layout);
		shop.Widgets.setColumns(perfGroup.body, layout + 1);
	}

	private void fillInfoRows(final Composite parent) {
		final Composite row = shop.Widgets.createComposite(parent, 2);
		shop.GroupBox.addRow(row, strings[74], this.trow.get(strings[97]));
		shop.GroupBox.addRow(row, strings[44], this.trow.get(strings[54]));
		shop.GroupBox.addRow(row, strings[1], this.trow.get(strings[107]));
		final String machineId = MyShop.subString(this.trow.get(strings[129]), this.trow.get(strings[2]).length() - 3);
		shop.GroupBox.addRow(row, strings[87], machineId);
		// The due label starts empty and stays empty if neither branch below applies or a date
		// fails to parse.
		final shop.LabelField dueLabel = shop.GroupBox.addRow(row, strings[80], "");
		try {
			if (!this.dueDate.isEmpty()) {
				// Hours run from the bill due date to the row's time; for example, 40 hours
				// exceeds 36 and turns the label red, while 30 does not.
				final Long hours = MyShop.between(MyShop.parseDateTime(this.dueDate), MyShop.parseDateTime(this.trow.get(strings[101])), ChronoUnit.HOURS);
				// 36시간을 넘으면 빨간색으로 표시
				if (hours > 36L) {
					dueLabel.getControl().setForeground(shop.ColorName.REALRED.color());
				}
				dueLabel.getControl().setText(shop.func.DateUtil.formatTime(this.dueDate));
			} else if (!this.trow.isEmptyValue(strings[112])) {
				dueLabel.getControl().setText(strings[69]);
				dueLabel.getControl().setForeground(shop.ColorName.REALRED.color());
			}
		} catch (DateTimeParseException ex) {}
		final shop.LabelField ratioLabel = shop.GroupBox.addRow(row, strings[0], shop.func.FormatUtil.formatSize(this.totalAmount, shop.func.FormatUtil.MB) + strings[40] + this.paidAmount + "");
		// The ratio label turns red above 90.0, so 95.0 is red and exactly 90.0 is not.
		if (this.paidAmount > 90.0) {
			ratioLabel.getControl().setForeground(shop.ColorName.REALRED.color());
		}
		try {
			// If the month stats call fails, both monthly rows are left out and the group still
			// renders.
			final TObject monthStats = this.target.getMonthStats(true);
			shop.GroupBox.addRow(row, strings[15], shop.func.FormatUtil.formatSize(monthStats.getDouble(strings[120]), shop.func.FormatUtil.MB) + strings[98] + monthStats.get(strings[127]) + "");
			shop.GroupBox.addRow(row, strings[31], shop.func.FormatUtil.formatSize(monthStats.getDouble(strings[56]), shop.func.FormatUtil.MB) + strings[98] + monthStats.get(strings[94]) + "");
		} catch (ServiceException ex) {}
	}

	private void fillDetailRows(final Composite parent) {
		final Composite row = shop.Widgets.createComposite(parent, 2);
		if (this.target.hasOption(strings[105])) {
			shop.GroupBox.addRow(row, strings[50], this.riskTxt);
		}
		shop.GroupBox.addRow(row, strings[3], this.infoTxt);
		try {
			shop.GroupBox.addRow(row, strings[7], Startup.numberFormat.format(this.target.getCount(true, true)));
		} catch (ServiceException ex) {}
		shop.GroupBox.addRow(row, strings[43], this.waitCountTxt.trim());
		shop.GroupBox.addRow(row, strings[83], shop.func.FormatUtil.formatSize(this.avgPrice, shop.func.FormatUtil.MB).trim());
		// Stays at this default unless the option is set and a non-empty option row is read
		// without error.
		String optionValue = strings[55];
		if (this.target.hasOption(strings[75])) {
			try {
				final TObject optionRow = this.target.getOptionRow(true);
				if (!optionRow.isEmpty()) {
					optionValue = shop.func.FormatUtil.formatSizeText(optionRow.get(strings[30]), shop.func.FormatUtil.MB).trim();
				}
			} catch (ServiceException ex) {
			}
		}
		shop.GroupBox.addRow(row, strings[19], optionValue);
		// A zero price or discount shows a fixed text instead of a formatted size.
		shop.GroupBox.addRow(row, strings[11], (this.edgePrice == 0.0) ? strings[49] : shop.func.FormatUtil.formatSize(this.edgePrice, shop.func.FormatUtil.MB).trim());
		shop.GroupBox.addRow(row, strings[63], (this.bulkDiscount == 0.0) ? strings[49] : shop.func.FormatUtil.formatSize(this.bulkDiscount, shop.func.FormatUtil.MB).trim());
	}

	private void fillIdentityRows(final Composite parent) {
		final Composite row = shop.Widgets.createComposite(parent, 2);
		shop.GroupBox.addRow(row, strings[5], String.valueOf(this.overdueDays));
		shop.GroupBox.addRow(row, strings[24], String.valueOf(this.remainDays));
		// Each try block covers only its own rows, so one failing lookup drops just those rows and
		// the rest still appear.
		try {
			shop.GroupBox.addRow(row, strings[128], Startup.numberFormat.format(this.fetchableCount));
		} catch (Exception ex) {}
		try {
			shop.GroupBox.addRow(row, strings[42], this.ipLimit.isEmpty() ? "" : Startup.numberFormat.format(this.ipLimit.getInt(strings[47])));
			shop.GroupBox.addRow(row, strings[79], this.ipLimit.isEmpty() ? "" : shop.func.FormatUtil.formatSize(this.ipLimit.getDouble(strings[78]), shop.func.FormatUtil.B).trim());
		} catch (Exception ex) {}
		try {
			shop.GroupBox.addRow(row, strings[108], String.valueOf(this.target.getTotal(true)));
		} catch (ServiceException ex) {
		}
		shop.GroupBox.addRow(row, strings[33], shop.func.FormatUtil.formatSizeText(this.progressTxt, shop.func.FormatUtil.MB).trim());
		shop.GroupBox.addRow(row, strings[68], shop.func.FormatUtil.formatSizeText(this.statusTxt, shop.func.FormatUtil.MB).trim());
	}

	private void buildProgressSection(final Composite parent) {
		final Composite sub = shop.Widgets.createComposite(parent, 1);
		sub.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		final Composite stockRow1 = shop.Widgets.createComposite(sub, 2);
		stockRow1.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
		new CounterBox(stockRow1, strings[113]).bold();
		new CounterBox(stockRow1, shop.func.FormatUtil.formatSize(this.balance, shop.func.FormatUtil.B));
		final Composite stockRow2 = shop.Widgets.createComposite(sub, 2);
		stockRow2.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
		stockRow2.setLayout(shop.Widgets.gridLayout(2, 0, 0, 100, 0, true));
		new CounterBox(stockRow2, strings[85]).bold().getLabel().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		new CounterBox(stockRow2, strings[62]).bold().getLabel().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		new CounterBox(stockRow2, shop.func.FormatUtil.formatSize(this.mainStock, shop.func.FormatUtil.B)).getLabel().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		new CounterBox(stockRow2, shop.func.FormatUtil.formatSize(this.edgeStock, shop.func.FormatUtil.B)).getLabel().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		shop.Widgets.spacer(sub, 1, 40);
		final Composite totalRow1 = shop.Widgets.createComposite(sub, 2);
		totalRow1.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
		new CounterBox(totalRow1, strings[118]).bold();
		new CounterBox(totalRow1, shop.func.FormatUtil.formatSize(this.grandTotal, shop.func.FormatUtil.B));
		final Composite totalRow2 = shop.Widgets.createComposite(sub, 2);
		totalRow2.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
		totalRow2.setLayout(shop.Widgets.gridLayout(2, 0, 0, 100, 0, true));
		new CounterBox(totalRow2, strings[36]).bold();
		new CounterBox(totalRow2, strings[39]).bold();
		new CounterBox(totalRow2, shop.func.FormatUtil.formatSize(this.mainTotal, shop.func.FormatUtil.B)).getLabel().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		new CounterBox(totalRow2, shop.func.FormatUtil.formatSize(this.edgeTotal, shop.func.FormatUtil.B)).getLabel().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		shop.Widgets.spacer(sub, 1, 40);
		final Composite payRow = shop.Widgets.createComposite(sub, 2);
		payRow.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
		new CounterBox(payRow, strings[117]).bold();
		// 비율(%), 기준 금액이 0이면 0
		final Double receiptRate = (this.billed > 0.0) ? (this.received * 100.0 / this.billed) : 0.0;
		final ItemCard card = new ItemCard(sub, "", receiptRate, shop.func.FormatUtil.formatSizeText(Double.toString(this.received), shop.func.FormatUtil.B) + strings[89] + shop.func.FormatUtil.formatSize(this.billed, shop.func.FormatUtil.B), false);
		// The mode is set before create() builds the card.
		card.setMode(1);
		card.create();
	}

	private void buildColumnChart(final Composite parent) {
		final ApexColumn charts = new ApexColumn(parent, strings[88]);
		// Both bounds are 23:59:00, eight days apart; at 14:05 on day 10 the range runs from day 2
		// at 23:59 to day 10 at 23:59.
		final LocalDateTime fromDate = LocalDateTime.now().withNano(0).withSecond(0).withMinute(59).withHour(23).minusDays(8L);
		final LocalDateTime toDate = LocalDateTime.now().withNano(0).withSecond(0).withMinute(59).withHour(23);
		this.addDailySeries(charts, 1, fromDate, toDate);
		this.addDailySeries(charts, 2, fromDate, toDate);
		this.addDailySeries(charts, 3, fromDate, toDate);
		// Stacking puts the three slot series for each day in one column.
		charts.getJson().setStacked(true);
		charts.getJson().setColor(strings[92], strings[38], strings[125]);
		charts.show();
	}

	private void addDailySeries(ApexColumn columnChart, int slotType, LocalDateTime fromDate, LocalDateTime toDate) {
		// The date map comes from the chart for the range, and stored values are written into it
		// by day key.
		final LinkedHashMap series = columnChart.getMapDates(fromDate, toDate);
		for (TObject entry : Startup.sessionStore.list(this.target.getNo(), slotType, MyShop.toDateKey(fromDate))) {
			try {
				// Each entry's time is cut to midnight so its key matches the day key; an entry
				// that fails to parse is skipped, and a later entry for the same day replaces an
				// earlier one.
				LocalDateTime day = entry.getDateTime(strings[8]).withHour(0).withMinute(0).withSecond(0).withNano(0);
				series.put(MyShop.toDateKey(day), entry.getRounded(strings[48], 0));
			} catch (Exception ex) {
			}
		}
		columnChart.getJson().addTimeSeries(this.slotLabels.get(slotType), series);
	}

	private void buildDonutChart(final Composite parent) {
		final ApexDonut donutChart = new ApexDonut(parent);
		final int total = this.rows.size();
		if (total > 0) {
			// Counts rows whose flag is true; with 10 rows and 4 true, the two slices are 4 and 6.
			// With no rows, no slices are added and only the total setting is applied.
			final long engineers = this.rows.stream2().filter(row -> row.getBool(strings[121])).count();
			donutChart.getJson().addItem(strings[23], engineers, this.eventLabels.get(strings[86]));
			donutChart.getJson().addItem(strings[110], total - engineers, this.eventLabels.get(strings[16]));
		}
		donutChart.getJson().setTotal(true, strings[21]);
		donutChart.show();
	}

}
