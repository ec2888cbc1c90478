/*
 * Integration tests that start the Jetty server through Server.start, using a configuration loaded
 * after system properties point at the test DVM programs. Each test then POSTs to /gas/ws/r/APP/OP
 * and checks the answers, the headers and the live DVM processes found among this JVM's
 * descendants. Before starting, each test sets REQUEST_RESULT and KEEP_ALIVE. tearDown clears
 * them, stops the server and waits until no calc or cart DVM is left. pointAtStandIn, await and
 * dvms are public static so that other test classes reuse them.
 */
package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torberex.gas.config.Configuration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.session.SessionIdManager;
import org.junit.After;
import org.junit.Test;

/** Web services through the server, with real DVM stand-in processes. */
public class ServerTest {
    private org.eclipse.jetty.server.Server jetty;

    /** Points the DVM command at the stand-in of this class path. */
    public static void pointAtStandIn() {
        System.setProperty("stubs.classpath", System.getProperty("java.class.path"));
        System.setProperty("stubs.programs", "../stubs/programs");
        System.setProperty("gbc.dir", "../stubs/gbc");
        System.setProperty("webapp.dir", "src/main/webapp");
        // Port 0 is read back from the connector through getLocalPort by every request helper.
        System.setProperty("gas.port", "0");
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 20 s and fails the test with "timed out" once the deadline
        // passes. The condition is checked before each sleep, so a condition that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The running DVM processes of a program. */
    public static List<ProcessHandle> dvms(String program) {
        // descendants also covers children of children, and isAlive drops exited processes. A
        // missing command line counts as "", so such a process never matches "calc.prog" or
        // "cart.prog".
        return ProcessHandle.current().descendants().filter(p -> p.isAlive()
                && p.info().commandLine().orElse("").contains(program + ".prog")).collect(Collectors.toList());
    }

    private void start(String requestResult, String keepAlive) throws Exception {
        pointAtStandIn();
        // Set before Configuration.load so that the loaded configuration sees them.
        System.setProperty("REQUEST_RESULT", requestResult);
        System.setProperty("KEEP_ALIVE", keepAlive);
        this.jetty = Server.start(Configuration.load());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("REQUEST_RESULT");
        System.clearProperty("KEEP_ALIVE");
        this.jetty.stop();
        // DVMs are separate processes that may outlive the server briefly, so this polls rather
        // than checking once.
        await(() -> dvms("calc").isEmpty() && dvms("cart").isEmpty());
    }

    /** POSTs body to the web service path; returns status, then X-Dvm-Id, body and Set-Cookie. */
    private String[] post(String path, String body, String cookie) throws IOException {
        int port = ((ServerConnector) this.jetty.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/gas/ws/r/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        int status = c.getResponseCode();
        // The body is read only on 200, because HttpURLConnection.getInputStream throws for error
        // statuses.
        String text = status == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim() : "";
        String setCookie = c.getHeaderField("Set-Cookie");
        // Only the name=value part of Set-Cookie is kept. When none is set, the cookie that was
        // sent passes through, so chaining results keeps the same session.
        return new String[] {String.valueOf(status), c.getHeaderField("X-Dvm-Id"), text,
            setCookie == null ? cookie : setCookie.split(";")[0]};
    }

    private static void signal(String sig, List<ProcessHandle> processes) throws Exception {
        for (ProcessHandle p : processes) {
            // Each kill runs through sh and is waited for, so the signal is delivered before the
            // test goes on.
            new ProcessBuilder("sh", "-c", "kill -" + sig + " " + p.pid()).start().waitFor();
        }
    }

    @Test
    public void answersThreeRequestsAtOnceWithTwoDVMs() throws Exception {
        start("10", "300");
        ExecutorService pool = Executors.newFixedThreadPool(3);
        List<Future<String[]>> answers = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String body = "10 " + i;
            // Three parallel requests with bodies "10 1" to "10 3"; request i must answer "sum="
            // followed by 10+i.
            answers.add(pool.submit(() -> post("calc/add", body, null)));
        }
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String[] r = answers.get(i - 1).get();
            assertEquals("200", r[0]);
            assertTrue(r[2], r[2].startsWith("sum=" + (10 + i) + " "));
            ids.add(r[1]);
        }
        pool.shutdown();
        // Only two distinct X-Dvm-Id values across the three answers, so one DVM served two
        // requests.
        assertEquals(2, ids.stream().distinct().count());
    }

    @Test
    public void releasesADVMWhoseResultTimesOut() throws Exception {
        start("1", "300");
        List<ProcessHandle> stopped = dvms("calc");
        // SIGSTOP freezes every calc DVM, so none can answer and the server must answer 504. The
        // finally block resumes them even if the assertion fails.
        signal("STOP", stopped);
        try {
            assertEquals("504", post("calc/add", "1", null)[0]);
        } finally {
            signal("CONT", stopped);
        }
        // The released DVM ends and a new one takes its slot.
        await(() -> dvms("calc").size() == 2 && !dvms("calc").containsAll(stopped));
        assertEquals("200", post("calc/add", "1", null)[0]);
    }

    @Test
    public void waitsWithoutLimitWhenRequestResultIsZero() throws Exception {
        start("0", "300");
        List<ProcessHandle> stopped = dvms("calc");
        signal("STOP", stopped);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Future<String[]> answer = pool.submit(() -> post("calc/add", "4 5", null));
        // The request stays pending while the DVMs are frozen for 2 s. After SIGCONT it still gets
        // "4 5" summed to 9.
        Thread.sleep(2000);
        signal("CONT", stopped);
        assertEquals("sum=9 count=1", answer.get()[2]);
        pool.shutdown();
    }

    @Test
    public void stopLeavesNoDVMProcess() throws Exception {
        start("10", "300");
        assertEquals("sum=7 count=1", post("cart/add", "7", null)[2]);
        assertEquals(1, dvms("cart").size());
        // Stops the server while a cart DVM is known to be running, then waits for every DVM to
        // end.
        this.jetty.stop();
        await(() -> dvms("calc").isEmpty() && dvms("cart").isEmpty());
    }

    @Test
    public void bindsOneDVMToEachSessionUntilItExpires() throws Exception {
        start("10", "2");
        // Session expiry is checked every second, so a 2 s KEEP_ALIVE can lapse within the await.
        this.jetty.getBean(SessionIdManager.class).getSessionHouseKeeper().setIntervalSec(1);
        String[] first = post("cart/add", "1", null);
        // Sending the first answer's cookie reuses its session, so count reaches 2 on the same
        // X-Dvm-Id. The third request has no cookie and gets a new DVM with count 1.
        String[] second = post("cart/add", "2", first[3]);
        String[] other = post("cart/add", "3", null);
        assertEquals("sum=1 count=1", first[2]);
        assertEquals("sum=2 count=2", second[2]);
        assertEquals(first[1], second[1]);
        assertEquals("sum=3 count=1", other[2]);
        assertNotEquals(first[1], other[1]);
        assertEquals(2, dvms("cart").size());
        // Both sessions expire after 2 s of inactivity, which releases their DVMs.
        await(() -> dvms("cart").isEmpty());
    }
}
