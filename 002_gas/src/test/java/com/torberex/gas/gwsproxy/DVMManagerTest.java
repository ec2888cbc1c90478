/*
 * Tests DVMManager directly, without a server, for the calc application, plus AvgTimeComputer.
 * start builds a manager, runs init, starts it with 2, and waits for initialDVMStarted before any
 * assertion. tearDown clears the MAX_AVAILABLE property, stops the manager if one was created, and
 * waits until no calc process is left.
 */
package com.torberex.gas.gwsproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torberex.gas.ServerTest;
import com.torberex.gas.config.Configuration;

import java.util.List;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Test;

/** The pool of DVMs of a pooled web service, with real DVM stand-in processes. */
public class DVMManagerTest {
    private DVMManager manager;

    private DVMManager start() throws Exception {
        ServerTest.pointAtStandIn();
        Configuration config = Configuration.load().forApplication("calc");
        this.manager = new DVMManager(config);
        this.manager.init(config);
        // Asks for 2 DVMs, which the counts in startsThePoolAtInit expect.
        this.manager.start(2);
        ServerTest.await(this.manager::initialDVMStarted);
        return this.manager;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("app.calc.MAX_AVAILABLE");
        // Null in the tests that never call start.
        if (this.manager != null) {
            this.manager.stop();
        }
        ServerTest.await(() -> ServerTest.dvms("calc").isEmpty());
    }

    @Test
    public void startsThePoolAtInit() throws Exception {
        DVMManager m = start();
        assertEquals(2, m.getDVMInstanceCount());
        assertEquals(2, m.getReady2ServeDVMCount());
        assertEquals(0, m.getDVMStartingCount());
        assertEquals(2, ServerTest.dvms("calc").size());
        assertTrue(m.getDVMStartupTime() > 0);
    }

    @Test
    public void replacesAFailedDVMInItsSlot() throws Exception {
        DVMManager m = start();
        List<ProcessHandle> before = ServerTest.dvms("calc");
        // Kills one DVM; the await then needs two processes again, without the killed one, and 2
        // ready DVMs.
        before.get(0).destroyForcibly();
        // The slot is released, then a new DVM is started in it.
        ServerTest.await(() -> ServerTest.dvms("calc").size() == 2 && !ServerTest.dvms("calc").contains(before.get(0))
                && m.getReady2ServeDVMCount() == 2);
        // The surviving DVM is untouched: only the failed slot is refilled.
        assertTrue(ServerTest.dvms("calc").contains(before.get(1)));
        assertEquals(2, m.getDVMInstanceCount());
    }

    @Test
    public void refusesMaxAvailableMinusOne() throws Exception {
        // Set before Configuration.load so that forApplication sees -1. The exact ServletException
        // message is asserted.
        System.setProperty("app.calc.MAX_AVAILABLE", "-1");
        Configuration config = Configuration.load().forApplication("calc");
        try {
            new DVMManager(config).init(config);
            fail();
        } catch (ServletException e) {
            assertEquals("ConfigError : MAX_AVAILABLE invalid", e.getMessage());
        }
    }

    @Test
    public void averagesTheLastSamples() {
        AvgTimeComputer avg = new AvgTimeComputer(Configuration.load().getLogger(), 5, "startup");
        // With no sample yet, the average is 0.
        assertEquals(0, avg.getAverageTime());
        for (long t : new long[] {1000, 10, 20, 30, 40, 50}) {
            avg.compute(t);
        }
        // Six samples with a window of 5: the first, 1000, drops out, and (10+20+30+40+50)/5 = 30.
        assertEquals(30, avg.getAverageTime());
    }
}
