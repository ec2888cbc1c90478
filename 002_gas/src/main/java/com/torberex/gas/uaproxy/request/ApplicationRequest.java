package com.torberex.gas.uaproxy.request;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.UAProxy;
import com.torberex.gas.uaproxy.UASession;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The UA requests other than the bootstrap: start an application (POST /ua/r/APP), send data to
 * one of a session's tasks and answer with the DVM's next line (sua, interrupt), ping, close, and
 * the files of the web runtime (/ua/w/...).
 */
class ApplicationRequest extends SessionRequest {
    private final RequestType type;

    ApplicationRequest(final HttpServletRequest request, final HttpServletResponse response, final RequestType type) {
        super(request, response);
        this.type = type;
    }

    @Override
    public void go() {
        final Logger logger = (Logger) this.request.getAttribute("logger");
        try {
            if (this.type == RequestType.RESOURCE) {
                sendResource();
            } else if (this.type == RequestType.START) {
                start();
            } else {
                forward();
            }
        } catch (final IOException | ServletException e) {
            logger.error("UA request", this.request, "Failed: ", e);
            UAMessage.error(this.response, e.getMessage());
        }
    }

    /** Serves /ua/w/gbc/FILE from the web runtime's folder, the setting gbc.dir. */
    private void sendResource() throws IOException {
        final String name = this.request.getPathInfo().substring("/w/gbc".length());
        final Path file = Paths.get(getConfig().get("gbc.dir", "stubs/gbc"), name);
        if (!Files.isRegularFile(file)) {
            this.response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        final String mime = this.request.getServletContext().getMimeType(name);
        this.response.setContentType(mime != null ? mime : "application/octet-stream");
        Files.copy(file, this.response.getOutputStream());
    }

    /** Starts a session with the application's DVM; answers with the DVM's first line. */
    private void start() throws ServletException {
        final Configuration app = getConfig().forApplication(this.sessionId);
        if (!"ua".equals(app.get("type"))) {
            UAMessage.error(this.response, "Unknown application " + this.sessionId);
            return;
        }
        final UASession session = UAProxy.newSession(app);
        final UAProcess vm = session.launch();
        if (vm == null) {
            UAMessage.error(this.response, "Failed to start application " + this.sessionId);
            return;
        }
        vm.send(startAsync(), new byte[0], true);
    }

    private void forward() throws IOException {
        // Read before any parameter, which would take a form-encoded body as parameters.
        byte[] data = this.type == RequestType.INTERRUPT ? "interrupt\n".getBytes(StandardCharsets.UTF_8)
                : this.request.getInputStream().readAllBytes();
        final UASession session = UAProxy.getSession(this.sessionId);
        if (session == null) {
            UAMessage.error(this.response, "Unknown session " + this.sessionId);
            return;
        }
        final UAProcess vm = session.getProcess(this.request.getParameter("appId"));
        if (vm != null && (this.type == RequestType.SUA || this.type == RequestType.INTERRUPT)) {
            // Each message to the DVM is a line: a raw body (the client's meta) may come without its end.
            if (data.length > 0 && data[data.length - 1] != '\n') {
                data = Arrays.copyOf(data, data.length + 1);
                data[data.length - 1] = '\n';
            }
            vm.send(startAsync(), data, false);
            return;
        }
        // Ping, close, or a task that has ended.
        final UAMessage msg = new UAMessage(this.request, this.response);
        session.announceNewTasks(msg);
        if (vm == null || this.type == RequestType.CLOSE) {
            if (vm != null) {
                vm.release();
            }
            msg.setClosed();
        }
    }

    private AsyncContext startAsync() {
        final AsyncContext ctx = this.request.startAsync();
        ctx.setTimeout(0);
        return ctx;
    }
}
