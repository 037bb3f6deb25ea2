package unnamed;

import app.AppLogger;
import app.Startup;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import shop.ResultDialog;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ShopSyncTask {

    private final Integer storeId;
    private final DataGateway dataSource;
    private LocalDateTime syncTime;
    private final LinkedHashMap<String, Integer> typeCodes = new LinkedHashMap<>();
    private String logHeader = STRINGS[92];
    private static boolean dryRun;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[117];
        int count = 0;
        setDryRun(false);
        // The string table is stored as length-prefixed chunks in two blocks, each chunk XOR-masked.
        String data = "";
        int length = data.length();
        char chunkLength = '\r';
        int key = 11;
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u000e';
            key = 13;
            pos = -1;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

    public ShopSyncTask(TObject config) throws ServiceException {
        storeId = config.getInt(STRINGS[59]);
        dataSource = new DataGateway(config);
        logHeader += dataSource.getShopName();

        typeCodes.put(STRINGS[71], 1);
        typeCodes.put(STRINGS[20], 2);
        typeCodes.put(STRINGS[72], 3);
        typeCodes.put(STRINGS[104], 4);
        typeCodes.put(STRINGS[53], 6);
        typeCodes.put(STRINGS[62], 7);
        typeCodes.put(STRINGS[43], 7);
        typeCodes.put(STRINGS[52], 8);
        typeCodes.put(STRINGS[50], 9);
        typeCodes.put(STRINGS[64], 10);

        if (dryRun) ResultDialog.setContextId("");
    }

    private boolean initSyncTime() throws DateTimeParseException {
        syncTime = dataSource.fetchSyncTime(false);
        return syncTime != null;
    }

    private void syncStockLimits() throws ServiceException, NullPointerException {
        TResult limits = dataSource.fetchLimits();
        Long endOfDay = MyShop.toEpochMillis(LocalDateTime.now().withNano(0).withSecond(0).withMinute(59).withHour(23));
        limits.forEach(x -> Startup.sessionStore.saveLimit(storeId, x.getInt(STRINGS[102]), x.getInt(STRINGS[81]), endOfDay));
    }

    private boolean isBelowThreshold(Double value) throws DateTimeParseException {
        return value < 100.1;
    }

    private void syncAccountBalance() throws ServiceException, NullPointerException {
        TObject balance = dataSource.fetchBalance(true);
        if (!balance.hasKey(STRINGS[7])) return;
        if (!isBelowThreshold(balance.getDouble(STRINGS[51]))) return;
        Startup.sessionStore.saveBalance(
                storeId, 1,
                balance.getDouble(STRINGS[56]),
                balance.getDouble(STRINGS[23]),
                balance.getDouble(STRINGS[33]),
                balance.getDouble(STRINGS[51]),
                MyShop.toEpochMillis(syncTime));
    }

    private void syncOrderStatus() throws ServiceException {
        TObject orders = dataSource.fetchOrders(true);
        if (!orders.hasKey(STRINGS[103])) orders = dataSource.fetchOrders(true);
        if (orders.hasKey(STRINGS[74])) {
            if (isBelowThreshold(orders.getDouble(STRINGS[115]))) {
                Startup.sessionStore.saveBalance(
                        storeId, 2,
                        orders.getDouble(STRINGS[0]),
                        orders.getDouble(STRINGS[34]),
                        orders.getDouble(STRINGS[25]),
                        orders.getDouble(STRINGS[115]),
                        MyShop.toEpochMillis(syncTime)
                );
            }
        }
        if (!orders.hasKey(STRINGS[46])) return;
        if (!isBelowThreshold(orders.getDouble(STRINGS[46]))) return;
        Startup.sessionStore.saveBalance(
                storeId, 3,
                orders.getDouble(STRINGS[1]),
                orders.getDouble(STRINGS[19]),
                orders.getDouble(STRINGS[101]),
                orders.getDouble(STRINGS[46]),
                MyShop.toEpochMillis(syncTime)
        );
    }

    private void syncSalesRecords() throws ServiceException, NullPointerException {
        Startup.sessionStore.clearRecords(storeId, syncTime);
        dataSource.fetchRecords(syncTime).forEach(x -> Startup.sessionStore.saveRecord(
                storeId,
                typeCodes.get(x.get(STRINGS[24])),
                "", x.getDouble(STRINGS[88]),
                x.getLong(STRINGS[14]),
                MyShop.toEpochMillis(syncTime)
        ));

        LocalDateTime pagedTime = syncTime.minusHours(24);
        Startup.sessionStore.clearRecords(storeId, pagedTime);
        dataSource.fetchRecords(pagedTime).forEach(x -> Startup.sessionStore.saveRecord(
                storeId,
                typeCodes.get(x.get(STRINGS[90])),
                "", x.getDouble(STRINGS[6]),
                x.getLong(STRINGS[97]),
                MyShop.toEpochMillis(pagedTime)
        ));
    }

    private void syncPagedRecords(int offset) throws ServiceException, NullPointerException {
        dataSource.fetchRecentRecords(offset).forEach(x -> Startup.sessionStore.saveRecord(
                storeId,
                typeCodes.get(x.get(STRINGS[90])),
                MyShop.subString(x.get(STRINGS[116]), 99),
                x.getDouble(STRINGS[6]),
                x.getLong(STRINGS[97]),
                MyShop.toEpochMillis(syncTime)
        ));
    }

    private Long parseTimestamp(TObject row) {
        try {
            return MyShop.toEpochMillis(DateParser.parse(row.get(STRINGS[36]) + " " + row.get(STRINGS[107])));
        } catch (DateTimeParseException ex) {
            return 0L;
        }
    }

    private void syncPendingEntries() throws NullPointerException {
        TResult pending = Startup.pendingOps.clone();
        pending.removeWhere(x -> !x.getBool(STRINGS[100]));

        if (pending.isEmptyResult()) return;

        pending.forEach(x -> Startup.sessionStore.savePendingEntry(x, MyShop.toEpochMillis(LocalDateTime.now().withNano(0))));
    }

    private void syncDailyTotals() throws NullPointerException {
        Long now = MyShop.toEpochMillis(LocalDateTime.now().withNano(0));
        try {
            dataSource.fetchDailyTotals().forEach(x -> Startup.sessionStore.saveDailyTotal(storeId, now, x));
            dataSource.fetchDailyDetails().forEach(x -> Startup.sessionStore.saveDailyDetail(storeId, now, x));
        } catch (ServiceException ex) {
        }
    }

    private void syncProductStock() throws ServiceException, NullPointerException {
        for (TObject entry : dataSource.fetchProducts()) {
            Integer typeCode = entry.valueEqualsAny(STRINGS[21], new String[]{STRINGS[66]}) ? 2 : 1;

            Double statusId = MyShop.round(
                    (entry.getDouble(STRINGS[57]) * entry.getDouble(STRINGS[37])) / 100, 0);

            Startup.sessionStore.saveStock(
                    storeId, typeCode,
                    entry.get(STRINGS[60]),
                    statusId,
                    entry.getDouble(STRINGS[4]),
                    entry.getDouble(STRINGS[108]),
                    parseTimestamp(entry)
            );

            if (dryRun) return;
        }
    }

    private void syncStockItems() throws ServiceException, NullPointerException {
        for (TObject entry : dataSource.fetchStockItems()) {
            Double statusId = MyShop.round(
                    (entry.getDouble(STRINGS[4]) * entry.getDouble(STRINGS[108])) / 100, 0);

            Startup.sessionStore.saveStock(
                    storeId, 3,
                    entry.get(STRINGS[38]),
                    statusId,
                    entry.getDouble(STRINGS[4]),
                    entry.getDouble(STRINGS[108]),
                    parseTimestamp(entry)
            );

            if (dryRun) return;
        }
    }

    private void syncStatusSummary() throws ServiceException, NullPointerException {
        TObject summary = dataSource.fetchStatusSummary();
        if (summary.isEmpty()) return;

        Startup.sessionStore.saveStatus(
                storeId, 11,
                summary.get(STRINGS[89]),
                summary.get(STRINGS[2]),
                "", "",
                parseTimestamp(summary)
        );
    }

    private void syncTransactions() throws NullPointerException {
        if (!dataSource.isReportEnabled(STRINGS[87])) return;

        TResult transactions = dataSource.fetchReport(STRINGS[58]);
        for (TObject entry : transactions) {
            try {
                Double statusId = MyShop.round(
                        (entry.getDouble(STRINGS[4]) * entry.getDouble(STRINGS[108])) / 100, 0);

                Startup.sessionStore.saveTransaction(
                        storeId, 4,
                        entry.get(STRINGS[38]),
                        statusId,
                        entry.getDouble(STRINGS[4]),
                        entry.getDouble(STRINGS[108]),
                        entry.getDouble(STRINGS[95]),
                        entry.getDouble(STRINGS[112]),
                        entry.getDouble(STRINGS[44]),
                        MyShop.toEpochMillis(syncTime)
                );
            } catch (DateTimeParseException ex) {
            }

            if (dryRun) return;
        }
    }

    private void syncPriceChanges() throws NullPointerException {
        if (!dataSource.isReportEnabled(STRINGS[8])) return;

        TResult priceLogs = dataSource.fetchReport(STRINGS[69]);
        for (TObject entry : priceLogs) {
            try {
                Double oldPrice = 0.0;
                if (!entry.isEmptyValue(STRINGS[54])) oldPrice = entry.getDouble(STRINGS[9]).doubleValue();
                Double newPrice = 0.0;
                if (!entry.isEmptyValue(STRINGS[22])) newPrice = entry.getDouble(STRINGS[29]).doubleValue();

                if (isBelowThreshold(newPrice)) {
                    Startup.sessionStore.saveTransaction(
                            storeId, 5,
                            entry.get(STRINGS[38]),
                            entry.getDouble(STRINGS[6]),
                            oldPrice, newPrice,
                            entry.getDouble(STRINGS[27]),
                            entry.getDouble(STRINGS[80]),
                            entry.getDouble(STRINGS[28]),
                            MyShop.toEpochMillis(syncTime)
                    );
                }
            } catch (DateTimeParseException ex) {
            }

            if (dryRun) return;
        }
    }

    private void syncRemovedItems() throws ServiceException, NullPointerException {
        TResult active = dataSource.fetchActiveItems(false);
        Startup.sessionStore.findItems(storeId).stream()
                .filter(x -> !active.containsRow(STRINGS[38], x.get(STRINGS[26])))
                .forEach(x -> Startup.sessionStore.removeItem(storeId, x.get(STRINGS[67])));
    }

    private void syncCategoryCounts() throws ServiceException {
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();

        dataSource.fetchCategories().forEach(x -> counts.put(x.get(STRINGS[49]), 0));
        for (TObject item : dataSource.fetchItems()) {
            String category = item.get(STRINGS[45]);
            if (item.valueEqualsAny(STRINGS[98], new String[]{STRINGS[16]}) && counts.containsKey(category)) {
                counts.put(category, counts.get(category) + 1);
            }
            if (dryRun) break;
        }

        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Startup.sessionStore.saveCategoryCount(storeId, 1, entry.getKey(), entry.getValue(), MyShop.toEpochMillis(syncTime));
            if (dryRun) return;
        }
    }

    private void syncNewItems() throws ServiceException, NullPointerException {
        for (TObject item : dataSource.fetchNewItems()) {
            if (Startup.sessionStore.findItem(storeId, item.get(STRINGS[49]), item.get(STRINGS[99]), item.getInt(STRINGS[15]), item.getInt(STRINGS[18])).isEmpty()) {
                Startup.sessionStore.saveItem(storeId, item);
            }
            if (dryRun) return;
        }
    }

    private void syncStorageUsage() throws ServiceException, NullPointerException {
        TObject usage = dataSource.fetchStorageUsage(true);
        if (usage.hasKey(STRINGS[78])) {
            Double physicalPages = (usage.getDouble(STRINGS[110]) * Math.pow(1024, 4));
            Startup.sessionStore.saveStatus(storeId, 12, String.valueOf(physicalPages), "", "", "", MyShop.toEpochMillis(syncTime));
        }
        if (usage.hasKey(STRINGS[75])) {
            Double virtualPages = usage.getDouble(STRINGS[68]) * Math.pow(1024, 4);
            Startup.sessionStore.saveStatus(storeId, 13, String.valueOf(virtualPages), "", "", "", MyShop.toEpochMillis(syncTime));
        }
    }

    public boolean runFullSync() {
        AppLogger.LOGGER_COLL.write(Level.INFO, STRINGS[17] + dataSource.getShopName());
        if (!dataSource.isReachable(5)) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }
        if (!initSyncTime()) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }

        String logMessage = "";
        try {
            logMessage = buildLogMessage(STRINGS[73]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncDailyTotals();
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[82]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncPendingEntries();
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[5]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncSalesRecords();
            syncPagedRecords(24);
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            reportCounters();
        } catch (ServiceException ex) {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, STRINGS[30]);
        }

        try {
            logMessage = buildLogMessage(STRINGS[91]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncRemovedItems();
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[105]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncNewItems();
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[76]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncStorageUsage();
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        return true;
    }

    public boolean runStatusSync() {
        AppLogger.LOGGER_COLL.write(Level.INFO, STRINGS[55] + dataSource.getShopName());
        if (!dataSource.isReachable(5)) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }

        String logMessage = "";
        try {
            logMessage = buildLogMessage(STRINGS[61]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncStatusSummary();
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        return true;
    }

    public boolean runDailySync() {
        AppLogger.LOGGER_COLL.write(Level.INFO, STRINGS[70] + dataSource.getShopName());
        if (!dataSource.isReachable(5)) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }
        if (!initSyncTime()) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }

        String logMessage = "";
        try {
            logMessage = buildLogMessage(STRINGS[11]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncStockItems();
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[77]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncTransactions();
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[39]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncPriceChanges();
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[106]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncAccountBalance();
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[65]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncStockLimits();
        } catch (ServiceException ex) {
            logFailure(false, logMessage);
        } catch (NullPointerException ex) {
            logFailure(true, logMessage);
        }

        return true;
    }

    private void reportCounters() throws ServiceException {
        Startup.sessionStore.resetCounter(storeId, STRINGS[83]);
        Startup.sessionStore.saveCounter(storeId, STRINGS[94], "", dataSource.fetchFirstCounter());
        Startup.sessionStore.resetCounter(storeId, STRINGS[85]);
        Startup.sessionStore.saveCounter(storeId, STRINGS[86], "", dataSource.fetchSecondCounter());
        Startup.sessionStore.resetCounter(storeId, STRINGS[111]);
        Startup.sessionStore.saveCounter(storeId, STRINGS[93], "", dataSource.fetchThirdCounter());
        Startup.sessionStore.resetCounter(storeId, STRINGS[41]);
        Startup.sessionStore.saveCounter(storeId, STRINGS[42], "", dataSource.fetchFourthCounter());
    }

    private void logFailure(boolean fatal, String operation) {
        String prefix = fatal ? STRINGS[35] : STRINGS[32];
        AppLogger.LOGGER_COLL.write(Level.SEVERE, dataSource.logPrefix + prefix + operation);
    }

    public boolean runMainSync() {
        AppLogger.LOGGER_COLL.write(Level.INFO, STRINGS[63] + dataSource.getShopName());
        if (!dataSource.isReachable(5)) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }
        if (!initSyncTime()) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }

        String logMessage = "";
        try {
            logMessage = buildLogMessage(STRINGS[113]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncProductStock();
        } catch (Exception ex) {
            logFailure(false, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[48]);
            AppLogger.LOGGER_COLL.write(Level.INFO, logMessage);
            syncOrderStatus();
        } catch (Exception ex) {
            logFailure(false, logMessage);
        }

        try {
            logMessage = buildLogMessage(STRINGS[114]);
            syncCategoryCounts();
        } catch (Exception ex) {
            logFailure(false, logMessage);
        }

        return true;
    }

    private String buildLogMessage(String operation) {
        return dataSource.getShopName() + STRINGS[47] + operation;
    }

    public boolean runReportSync() {
        if (!dataSource.isReachable(5)) {
            AppLogger.LOGGER_COLL.write(Level.INFO, logHeader);
            return false;
        }

        String shopName = dataSource.getShopName();
        try {
            TResult notifyingId = dataSource.fetchReportRows();
            TObject orderData = dataSource.extractOrderData(notifyingId.clone());
            TObject statusData = dataSource.extractStatusData(notifyingId.clone());

            Long syncTstamp = orderData.getDateMillis(STRINGS[96]);
            Startup.sessionStore.saveReport(
                    storeId,
                    orderData.getDouble(STRINGS[31]),
                    orderData.getDouble(STRINGS[12]),
                    orderData.getInt(STRINGS[84]),
                    syncTstamp, 1
            );

            Startup.sessionStore.saveReport(
                    storeId,
                    statusData.getDouble(STRINGS[79]),
                    statusData.getDouble(STRINGS[40]),
                    statusData.getInt(STRINGS[13]),
                    syncTstamp, 2
            );
        } catch (ServiceException ex) {
            AppLogger.LOGGER_COLL.write(Level.INFO, STRINGS[3] + shopName);
        } catch (NullPointerException ex) {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, STRINGS[109] + shopName);
        } catch (DateTimeParseException ex) {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, STRINGS[10] + shopName);
        }
        return true;
    }

    public static void setDryRun(boolean value) {
        dryRun = value;
    }

    public static boolean isDryRun() {
        return dryRun;
    }

    public static boolean isLive() {
        if (!isDryRun()) return true;
        return false;
    }
}
