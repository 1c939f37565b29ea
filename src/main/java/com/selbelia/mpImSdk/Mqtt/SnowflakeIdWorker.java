/*
 * Generates 64-bit ids that grow with time from one process-wide instance; generateId is
 * synchronized, so concurrent callers never share a (millisecond, sequence) pair.
 */
package com.selbelia.mpImSdk.Mqtt;

/**
 * Snowflake ids for client message sequence numbers: 41 bits of milliseconds since EPOCH, 10 bits
 * of worker id and 12 bits of per-millisecond sequence.
 */
public class SnowflakeIdWorker {
    private static final long EPOCH = 1577836800000L; // 2020-01-01T00:00:00Z
    private static final long WORKER_ID_BITS = 10L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * Evaluates to 1023, so worker ids run 0 to 1023.
     */
    private static final long MAX_WORKER_ID = ~(-1L << WORKER_ID_BITS);
    /**
     * Evaluates to 4095, allowing 4096 ids per millisecond.
     */
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private static volatile SnowflakeIdWorker instance;

    private final long workerId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public SnowflakeIdWorker(long workerId) {
        if (workerId > MAX_WORKER_ID || workerId < 0) {
            throw new IllegalArgumentException("workerId out of range: " + workerId);
        }
        this.workerId = workerId;
    }

    public static SnowflakeIdWorker getInstance() {
        if (instance == null) {
            synchronized (SnowflakeIdWorker.class) {
                if (instance == null) {
                    // The worker id is picked at random, so two processes can draw the same id.
                    instance = new SnowflakeIdWorker(new java.util.Random().nextInt((int) MAX_WORKER_ID + 1));
                }
            }
        }
        return instance;
    }

    public synchronized long generateId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            // clock went back: keep counting on the last timestamp
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            // For example, 4095 + 1 masked gives 0: the millisecond is used up, so the loop below
            // spins until the clock moves past it.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // Example: one millisecond after EPOCH, worker 5, sequence 2 gives (1<<22)|(5<<12)|2 =
        // 4214786.
        return ((timestamp - EPOCH) << (WORKER_ID_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
