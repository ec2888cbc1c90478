/*
 * Drives the UA protocol over HTTP against one server shared by the whole class, with demo.prog as
 * the program. Covered are the bootstrap page (GET), starting a session (POST /ua/r/demo), sua,
 * ping, interrupt and close requests on a session's task (appId), the web runtime's files, and the
 * announcement of a child program as task 1. The session id is the X-TorbeRex-Id header of the
 * start answer. The last test checks UAMessage's timeout header against a recording dynamic proxy
 * response instead of a server.
 */
package com.torberex.gas.uaproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torberex.gas.Server;
import com.torberex.gas.ServerTest;
import com.torberex.gas.config.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The UA protocol through the started server, with real DVM stand-in processes running demo.prog. */
public class UAProxyTest {
    private static org.eclipse.jetty.server.Server jetty;

    @BeforeClass
    public static void start() throws Exception {
        ServerTest.pointAtStandIn();
        // One server for all tests, so sessions left open stay alive until stop; the tests that
        // start sessions close them or let their program end.
        jetty = Server.start(Configuration.load());
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    /** Sends the request (POST when body is not null); the connection holds the answer, body read into body(). */
    private static HttpURLConnection call(String path, String body) throws IOException {
        int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/gas" + path).openConnection();
        c.setReadTimeout(20000);
        // A non-null body, even "", makes the request a POST. SessionRequest.create then routes
        // /ua/r/demo to starting the application instead of the bootstrap page.
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        // The error stream is used from 400 on, because getInputStream throws there; either stream
        // is closed after reading.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String sua(String session, int appId, String body) throws IOException {
        // pageId is always 1 here.
        return body(call("/ua/sua/" + session + "?appId=" + appId + "&pageId=1", body));
    }

    /** Starts demo.prog and answers its meta with the client's; returns the session id. */
    private static String startDemo() throws IOException {
        HttpURLConnection c = call("/ua/r/demo", "");
        // The DVM's first line names a procId made of the session id followed by "#".
        assertTrue(body(c).startsWith("meta Connection {{encoding \"UTF-8\"} {procId \"" + c.getHeaderField("X-TorbeRex-Id") + "#"));
        String session = c.getHeaderField("X-TorbeRex-Id");
        // Answering the DVM's meta with the client's meta brings the first order, om 0, which
        // builds the UserInterface.
        assertTrue(sua(session, 0, "meta Client {{name \"GMA\"}}").startsWith("om 0 {} {{an 0 UserInterface 0 "));
        return session;
    }

    @Test
    public void servesTheBootstrapPageWithEveryPropertyExpanded() throws Exception {
        // The query keeps its raw form in startUri. In the expanded parameters "a+b%20c" becomes
        // "n=a+b+c", while the encoded é stays %C3%A9.
        HttpURLConnection c = call("/ua/r/demo?x=1&n=a+b%20c&e=%C3%A9", null);
        String page = body(c);
        assertEquals(200, c.getResponseCode());
        assertEquals("text/html;charset=utf-8", c.getContentType().toLowerCase().replace(" ", ""));
        assertFalse(page, page.contains("${"));
        assertTrue(page, page.contains("gbcUri: \"/gas/ua/w/gbc\""));
        assertTrue(page, page.contains("gwcJsUri: \"/gas/ua/w/gbc\""));
        assertTrue(page, page.contains("shortSessionName: \"demo\""));
        assertTrue(page, page.contains("connectorUri: \"/gas\""));
        assertTrue(page, page.contains("startUri: \"/gas/ua/r/demo?x=1&n=a+b%20c&e=%C3%A9\""));
        assertTrue(page, page.contains("x=1") && page.contains("n=a+b+c") && page.contains("e=%C3%A9"));
        assertTrue(page, page.contains("reloadOnRestart: false,"));
        assertTrue(page, page.contains("serverVersion: \"1.0\""));
        // A GET on /ua/r has no session yet, hence an empty sessionId and appId 0.
        assertTrue(page, page.contains("sessionId: \"\"") && page.contains("appId: \"0\""));
        // GET on a task of a session: its page names the session and the task.
        page = body(call("/ua/sua/s1?appId=2", null));
        assertTrue(page, page.contains("sessionId: \"s1\"") && page.contains("appId: \"2\""));
        // The web runtime's files.
        assertTrue(body(call("/ua/w/gbc/index.html", null)).contains("<script src=\"gbc.js\">"));
        assertTrue(body(call("/ua/w/gbc/gbc.js", null)).contains("window.gbc = {"));
    }

    @Test
    public void answersNotFoundWhenTheBootstrapTemplateIsMissing() throws Exception {
        // Points demo at a web-runtime setting whose bootstrap file does not exist. The finally
        // block clears both properties, because the server is shared with the other tests.
        System.setProperty("app.demo.gbc", "other");
        System.setProperty("gbc.other.bootstrap", "missing/bootstrap.html");
        try {
            HttpURLConnection c = call("/ua/r/demo", null);
            assertEquals(404, c.getResponseCode());
            assertEquals("Failed to load bootstrap.html", body(c).trim());
        } finally {
            System.clearProperty("app.demo.gbc");
            System.clearProperty("gbc.other.bootstrap");
        }
    }

    @Test
    public void startsASessionAndForwardsEvents() throws Exception {
        HttpURLConnection c = call("/ua/r/demo", "");
        assertEquals(200, c.getResponseCode());
        assertEquals("150", c.getHeaderField("X-TorbeRex-Timeout"));
        assertEquals("1", c.getHeaderField("X-TorbeRex-VmReady"));
        assertEquals("browser-multi-page, close-session, ft-lock-file", c.getHeaderField("X-TorbeRex-Server-Features"));
        String session = c.getHeaderField("X-TorbeRex-Id");
        assertTrue(body(c).startsWith("meta Connection "));
        assertTrue(sua(session, 0, "meta Client {{name \"GMA\"}}").startsWith("om 0 {} {{an 0 UserInterface 0 "));
        // Sets field 4 to "abc", then fires action 15; demo.prog answers with three updates in one
        // om 1 line.
        assertEquals("om 1 {} {{un 4 {{value \"abc\"}}} {un 6 {{value \"abc\"}}} {un 13 {{text \"Hello abc\"}}}}\n",
                sua(session, 0, "event _om 1{}{{ConfigureEvent 0 {{idRef \"4\"}{value \"abc\"}}}{ActionEvent 0 {{idRef \"15\"}}}}\n"));
        assertEquals("om 2 {} {{rn 11}}\n", sua(session, 0, "event _om 2{}{{ActionEvent 0 {{idRef \"16\"}}}}\n"));
        // getResponseCode is what sends the request; closing task 0 releases the DVM on the shared
        // server.
        call("/ua/close/" + session + "?appId=0", null).getResponseCode();
    }

    @Test
    public void pingsInterruptsClosesAndRejectsUnknownSessions() throws Exception {
        String session = startDemo();
        HttpURLConnection c = call("/ua/ping/" + session + "?appId=0", null);
        assertEquals(200, c.getResponseCode());
        assertNull(c.getHeaderField("X-TorbeRex-Error"));
        // An interrupt needs no body, because ApplicationRequest sends "interrupt\n" to the DVM
        // itself.
        c = call("/ua/interrupt/" + session + "?appId=0", null);
        assertEquals("om 1 {} {{un 13 {{text \"Interrupted\"}}}}\n", body(c));
        c = call("/ua/close/" + session + "?appId=0", null);
        assertEquals("true", c.getHeaderField("X-TorbeRex-Closed"));
        // Once the session's last task has been released, the session id is no longer known.
        c = call("/ua/ping/" + session + "?appId=0", null);
        assertTrue(c.getHeaderField("X-TorbeRex-Error").startsWith("Unknown session"));
    }

    @Test
    public void answersClosedWhenTheProgramEnds() throws Exception {
        String session = startDemo();
        // Action 19 ends demo.prog, so the answer is empty and marks the task closed.
        HttpURLConnection c = call("/ua/sua/" + session + "?appId=0&pageId=1", "event _om 1{}{{ActionEvent 0 {{idRef \"19\"}}}}\n");
        assertEquals("", body(c));
        assertEquals("true", c.getHeaderField("X-TorbeRex-Closed"));
    }

    @Test
    public void announcesAChildProgramAsANewTask() throws Exception {
        String session = startDemo();
        // Action 18 starts a child program, which receives application id 1, the first after the
        // session's DVM at 0.
        HttpURLConnection c = call("/ua/sua/" + session + "?appId=0&pageId=1", "event _om 1{}{{ActionEvent 0 {{idRef \"18\"}}}}\n");
        assertEquals("om 1 {} {{un 13 {{text \"Child started\"}}}}\n", body(c));
        assertEquals("1", c.getHeaderField("X-TorbeRex-NewTask"));
        // An empty sua on task 1 gets the child's first line, whose procIdParent starts with the
        // parent's session id.
        assertTrue(sua(session, 1, "").contains("{procIdParent \"" + session + "#"));
        assertTrue(sua(session, 1, "meta Client {{name \"GMA\"}}").startsWith("om 0 {} {{an 0 UserInterface 0 {{name \"child\"}"));
        // Action 3 ends the child, so task 1 is answered closed, then task 0 is closed explicitly.
        c = call("/ua/sua/" + session + "?appId=1&pageId=1", "event _om 1{}{{ActionEvent 0 {{idRef \"3\"}}}}\n");
        assertEquals("true", c.getHeaderField("X-TorbeRex-Closed"));
        call("/ua/close/" + session + "?appId=0", null).getResponseCode();
    }

    @Test
    public void halvesTheTimeoutWithAFloorOf15() {
        List<String> headers = new ArrayList<>();
        // The proxy response records only the values of addHeader("X-TorbeRex-Timeout", ...) and
        // returns null for every other call. The request passed to UAMessage is null.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
                    if (m.getName().equals("addHeader") && args[0].equals("X-TorbeRex-Timeout")) {
                        headers.add((String) args[1]);
                    }
                    return null;
                });
        UAMessage msg = new UAMessage(null, response);
        // Worked values: 61 halves to 30, 31 to 15, and 20 halves to 10, which is then raised to
        // the floor of 15.
        msg.setTimeout(61);
        msg.setTimeout(31);
        msg.setTimeout(20);
        assertEquals(List.of("30", "15", "15"), headers);
    }
}
