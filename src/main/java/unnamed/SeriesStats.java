/*
 * Keeps the last byte counters of one session row with the time they were read. Each update()
 * reads the row again and turns the differences into send and receive rates in MB per second,
 * which primaryValue() and secondaryValue() give rounded to one decimal. Both rates stay 0 until
 * the first update().
 */
package unnamed;

import tobject.TObject;

/** Transfer rates of one server session between two refreshes of the sessions monitor. */
class SeriesStats {

    static final String SENT = "BYTES_SENT";
    static final String RECEIVED = "BYTES_RECVD";

    Integer runId;
    private long sent;
    private long received;
    private long time;
    private double sentRate;
    private double receivedRate;

    SeriesStats(TObject row, Integer runId) {
        this.runId = runId;
        read(row, System.currentTimeMillis());
    }

    private void read(TObject row, long now) {
        sent = (long) Session2.number(row.get(SENT));
        received = (long) Session2.number(row.get(RECEIVED));
        time = now;
    }

    void update(TObject row) {
        long lastSent = sent;
        long lastReceived = received;
        long lastTime = time;
        long now = System.currentTimeMillis();
        read(row, now);
        // At least 1 ms is assumed, so two reads in the same millisecond do not divide by zero.
        double seconds = Math.max(1, now - lastTime) / 1000.0;
        // A counter that went down gives 0, not a negative rate; 10,485,760 more bytes over 2000
        // ms gives 10 MB / 2 s = 5.0 MB/s.
        sentRate = Math.max(0, sent - lastSent) / seconds / (1024.0 * 1024.0);
        receivedRate = Math.max(0, received - lastReceived) / seconds / (1024.0 * 1024.0);
    }

    Double primaryValue() {
        return Math.round(sentRate * 10) / 10.0;
    }

    Double secondaryValue() {
        return Math.round(receivedRate * 10) / 10.0;
    }
}
