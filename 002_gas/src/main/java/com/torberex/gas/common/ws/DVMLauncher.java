package com.torberex.gas.common.ws;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;

/**
 * Starts the DVM processes of one application. It listens on a loopback port; each DVM is started
 * from the configured command with FGLSERVER (that address), FGL_PROXY_ID and FGL_DVM_MODE in its
 * environment, connects back and sends the line "id PROXY_ID". The connection is then handed to its
 * proxy. When a connected DVM of a pool ends, the starter is asked for a new one.
 */
public class DVMLauncher {
    private static final AtomicInteger sequence = new AtomicInteger();
    private static final String PROBE = "-";
    private final Configuration config;
    private final Logger logger;
    private final AsynchronousServerSocketChannel server;
    private final int port;
    /** DVMs launched and not yet connected, by the id they were given. */
    private final Map<String, DVMProxy> launched = new ConcurrentHashMap<String, DVMProxy>();
    private DVMStarterInterface starter;
    private volatile boolean stopped;

    public DVMLauncher(Configuration config) throws ServletException {
        this.config = config;
        this.logger = config.getLogger();
        try {
            this.server = AsynchronousServerSocketChannel.open()
                    .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            this.port = ((InetSocketAddress) this.server.getLocalAddress()).getPort();
        } catch (IOException e) {
            throw new ServletException("Cannot listen for DVMs", e);
        }
    }

    public void start() {
        Thread t = new Thread(this::acceptLoop, "DVMLauncher-" + this.port);
        t.setDaemon(true);
        t.start();
    }

    /** Starts, then asks the starter for count DVMs. */
    public void start(int count, DVMStarterInterface starter) {
        this.starter = starter;
        start();
        for (int i = 0; i < count; i++) {
            starter.startDVM();
        }
    }

    /** Stops launching and releases the DVMs still launching. */
    public void stop() {
        this.stopped = true;
        try {
            this.server.close();
        } catch (IOException e) {
            // already closed
        }
        for (DVMProxy p : this.launched.values()) {
            p.release();
        }
        this.launched.clear();
    }

    public int getLaunchedDVMCount() {
        return this.launched.size();
    }

    public boolean launchDVM(DVMProxy p) {
        if (this.stopped) {
            return false;
        }
        String id = p.getId() + "#" + sequence.incrementAndGet();
        ProcessBuilder pb = new ProcessBuilder(this.config.get("command", "").trim().split("\\s+"));
        pb.environment().put("FGLSERVER", "127.0.0.1:" + this.port);
        pb.environment().put("FGL_PROXY_ID", id);
        pb.environment().put("FGL_DVM_MODE", this.config.get("mode", "ws"));
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
        p.launching(id);
        this.launched.put(id, p);
        Process proc;
        try {
            proc = pb.start();
        } catch (IOException e) {
            this.launched.remove(id);
            this.logger.error("DVM Launcher", p, "Cannot start ", pb.command(), ": ", e.getMessage());
            return false;
        }
        if (!p.launched(proc)) {
            this.launched.remove(id);
            return false;
        }
        proc.onExit().thenRun(() -> exited(id, p, proc));
        return true;
    }

    /** Waits for a DVM started by another DVM that names itself p.getId(); no process is started. */
    public void expect(DVMProxy p) {
        p.launching(p.getId());
        this.launched.put(p.getId(), p);
    }

    /**
     * Returns once every DVM that connected before this call has been handed to its proxy (or after
     * ms milliseconds): connections are accepted in the order they came, so a connection of its own,
     * naming no DVM, is accepted and closed after them.
     */
    public void awaitAccepted(int ms) {
        if (this.stopped) {
            return;
        }
        try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), this.port)) {
            probe.setSoTimeout(ms);
            probe.getOutputStream().write(("id " + PROBE + "\n").getBytes(StandardCharsets.UTF_8));
            probe.getInputStream().read();
        } catch (IOException e) {
            // stopped, or not accepted in time
        }
    }

    private void exited(String id, DVMProxy p, Process proc) {
        boolean connected = this.launched.remove(id) == null;
        this.logger.vm("DVM Launcher", p, "DVM process ended, exit code ", proc.exitValue());
        p.exited(proc);
        // Only a DVM that had connected is replaced, so a command that cannot start is not retried.
        if (connected && !this.stopped && this.starter != null) {
            this.starter.startDVM();
        }
    }

    private void acceptLoop() {
        while (!this.stopped) {
            AsynchronousSocketChannel ch;
            try {
                ch = this.server.accept().get();
            } catch (Exception e) {
                break;
            }
            String id = readId(ch);
            DVMProxy p = id == null ? null : this.launched.remove(id);
            if (p == null || !p.connected(ch, this.port)) {
                if (!PROBE.equals(id)) {
                    this.logger.error("DVM Launcher", "Unknown DVM connection, id=", id);
                }
                try {
                    ch.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    /** Reads the first line "id PROXY_ID" byte by byte, so nothing after it is consumed. */
    private String readId(AsynchronousSocketChannel ch) {
        StringBuilder line = new StringBuilder();
        ByteBuffer b = ByteBuffer.allocate(1);
        try {
            while (true) {
                b.clear();
                if (ch.read(b).get(30, TimeUnit.SECONDS) <= 0) {
                    return null;
                }
                if (b.get(0) == '\n') {
                    break;
                }
                line.append((char) b.get(0));
            }
        } catch (Exception e) {
            return null;
        }
        String s = new String(line.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
        return s.startsWith("id ") ? s.substring(3).trim() : null;
    }
}
