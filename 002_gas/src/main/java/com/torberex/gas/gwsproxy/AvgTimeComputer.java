/*
 * Keeps the last samples.length times in a ring buffer and logs the new average at debug level
 * after each one.
 */
package com.torberex.gas.gwsproxy;

import com.torberex.gas.logger.Logger;

/**
 * Moving average of the last granularity samples (milliseconds).
 */
class AvgTimeComputer {
    private final Logger logger;
    private final String name;
    private final long[] samples;
    private int count;
    private int next;

    AvgTimeComputer(Logger logger, int granularity, String name) {
        this.logger = logger;
        this.name = name;
        this.samples = new long[granularity];
    }

    synchronized void compute(long time) {
        this.samples[this.next] = time;
        this.next = (this.next + 1) % this.samples.length;
        this.count = Math.min(this.count + 1, this.samples.length);
        this.logger.debug("DVM Manager", "Average ", this.name, " time=", getAverageTime());
    }

    synchronized long getAverageTime() {
        long sum = 0;
        // The first count slots are exactly the filled ones, both before the ring is full and
        // after; for example, 10, 20 and 30 in a ring of 2 leave 30 and 20, which average 25.
        for (int i = 0; i < this.count; i++) {
            sum += this.samples[i];
        }
        return this.count == 0 ? 0 : sum / this.count;
    }
}
