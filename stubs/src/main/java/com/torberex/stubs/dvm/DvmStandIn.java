// Stand-in for the runtime that executes programs (the DVM), which this project cannot have.
// It runs a program file (stubs/programs/*.prog): sends the program's tree, keeps its own copy of
// it, applies the client's ConfigureEvents and answers each event message from the program file.
// In web-service mode it answers raw HTTP requests instead. The README tells how it is used.
package com.torberex.stubs.dvm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One running program. main() runs it as a process, run() inside the caller's process. */
public final class DvmStandIn {
    private static final Set<Socket> RUNNING = ConcurrentHashMap.newKeySet();
    private static final String INTERRUPT = "\0interrupt";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    private final Path programFile;
    private final Map<String, String> env;
    private final String id;
    private final String mode;
    private final String parentId;
    private final Map<String, List<String>> sections = new HashMap<>();
    private final AuiTree tree = new AuiTree();
    private int omCount;
    private int childCount;
    private DataInputStream in;
    private DataOutputStream out;

    private DvmStandIn(Path programFile, Map<String, String> env, String parentId) throws IOException {
        this.programFile = programFile;
        this.env = env;
        this.id = env.getOrDefault("FGL_PROXY_ID", String.valueOf(ProcessHandle.current().pid()));
        this.mode = env.getOrDefault("FGL_DVM_MODE", "client");
        this.parentId = parentId;
        List<String> section = null;
        for (String line : Files.readAllLines(programFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new ArrayList<>();
                sections.put(line.substring(1, line.length() - 1).trim(), section);
            } else if (section != null && !line.isEmpty() && !line.startsWith("#")) {
                section.add(line);
            }
        }
    }

    /** args: the program file, then the id of the parent DVM for a child program. */
    public static void main(String[] args) throws Exception {
        new DvmStandIn(Paths.get(args[0]), System.getenv(), args.length > 1 ? args[1] : null).runProgram();
    }

    /** Runs the program in this process until it ends; environment holds NAME=value strings. */
    public static int run(String programFile, List<String> environment) {
        Map<String, String> env = new HashMap<>();
        for (String e : environment) {
            int eq = e.indexOf('=');
            if (eq > 0) {
                env.put(e.substring(0, eq), e.substring(eq + 1));
            }
        }
        try {
            new DvmStandIn(Paths.get(programFile), env, null).runProgram();
        } catch (IOException e) {
            // stopped, or the other end went away: the program ends
        }
        return 0;
    }

    /** Ends every program running in this process. */
    public static void stopAll() {
        for (Socket s : RUNNING) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void runProgram() throws IOException {
        String server = env.get("FGLSERVER");
        int colon = server.lastIndexOf(':');
        Socket socket = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
        RUNNING.add(socket);
        try {
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            if (!mode.equals("client")) {
                out.write(("id " + id + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            if (mode.equals("ws")) {
                serveHttp();
                return;
            }
            send(meta());
            if (parentId != null) {
                // Tells the parent that this child is connected (see startChild).
                System.out.println("connected");
                System.out.flush();
            }
            for (String msg = read(); msg != null; msg = read()) {
                if (msg.equals(INTERRUPT)) {
                    answer(orders("interrupt", null));
                    continue;
                }
                List<Object> items = AuiTree.parse(msg);
                if (items.isEmpty()) {
                    continue;
                }
                if (items.get(0).equals("file") && items.size() > 1) {
                    // A file of the program's folder, asked for by the client: "ok <base64>" or "error".
                    // The UR runtime's files (FGLDIR/web_utilities/gbc/gbc/...) are its stand-in's, stubs/gbc.
                    Path file = programFile.resolveSibling(((String) items.get(1)).replaceFirst("^web_utilities/gbc/gbc/", "../gbc/"));
                    send(Files.isRegularFile(file) ? "ok " + Base64.getEncoder().encodeToString(Files.readAllBytes(file)) : "error", 'R');
                } else if (items.get(0).equals("meta")) {
                    // The client's meta: answer it with the program's tree.
                    answer(orders("tree", null));
                } else if (items.get(0).equals("event")) {
                    StringBuilder orders = new StringBuilder();
                    for (Object event : (List<?>) items.get(items.size() - 1)) {
                        String o = onEvent((List<?>) event);
                        if (o == null) {
                            if (mode.equals("client")) {
                                out.writeByte('C');
                                out.writeInt(0);
                                out.flush();
                            }
                            return;
                        }
                        orders.append(orders.length() > 0 && !o.isEmpty() ? " " : "").append(o);
                    }
                    answer(orders.toString());
                }
            }
        } finally {
            RUNNING.remove(socket);
            socket.close();
        }
    }

    private String meta() {
        List<String> meta = sections.getOrDefault("meta", List.of());
        String rendering = "native";
        for (String line : meta) {
            String[] kv = line.split("\\s+", 2);
            if (kv[0].equals("rendering")) {
                rendering = kv[1];
            }
        }
        return "meta Connection {{encoding \"UTF-8\"} {procId " + AuiTree.quote(id) + "} {rendering " + AuiTree.quote(rendering) + "}"
                + (parentId != null ? " {procIdParent " + AuiTree.quote(parentId) + "}" : "") + "}";
    }

    /** Handles one event; returns the orders it causes, or null when the program ends. */
    private String onEvent(List<?> event) throws IOException {
        String type = (String) event.get(0);
        List<?> attributes = event.size() > 2 ? (List<?>) event.get(2) : List.of();
        AuiTree.Node node = null;
        for (Object a : attributes) {
            List<?> pair = (List<?>) a;
            if (pair.get(0).equals("idRef")) {
                node = tree.get(Integer.parseInt((String) pair.get(1)));
            }
        }
        if (type.equals("ConfigureEvent") && node != null) {
            AuiTree.setAttributes(node, attributes);
            node.attributes.remove("idRef");
            // As a runtime does: a focusable node asked for gets the focus, an applied value is sent back.
            StringBuilder answer = new StringBuilder();
            AuiTree.Node root = tree.get(0);
            String id = String.valueOf(node.id);
            if (root != null && node.attributes.containsKey("tabIndex") && "1".equals(node.attributes.get("active"))
                    && !id.equals(root.attributes.get("focus"))) {
                root.attributes.put("focus", id);
                answer.append("{un 0 {{focus ").append(AuiTree.quote(id)).append("}}}");
            }
            for (Object a : attributes) {
                if (((List<?>) a).get(0).equals("value")) {
                    answer.append(answer.length() > 0 ? " " : "").append("{un ").append(id).append(" {{value ")
                            .append(AuiTree.quote(node.attributes.get("value"))).append("}}}");
                }
            }
            return answer.toString();
        } else if (type.equals("ActionEvent") && node != null) {
            String name = node.attributes.getOrDefault("action", node.attributes.get("name"));
            return orders("action " + name, null);
        } else if (type.equals("FunctionCallEvent")) {
            return orders("functioncall", firstValue(event));
        }
        return "";
    }

    /** The first {value "..."} pair inside the event, else "". */
    private static String firstValue(List<?> list) {
        for (Object o : list) {
            if (o instanceof List) {
                List<?> l = (List<?>) o;
                if (l.size() == 2 && "value".equals(l.get(0)) && l.get(1) instanceof String) {
                    return (String) l.get(1);
                }
                String v = firstValue(l);
                if (!v.isEmpty()) {
                    return v;
                }
            }
        }
        return "";
    }

    /**
     * The orders of a program file section with the current values filled in, applied to the
     * stand-in's tree. "end" ends the program (null); "start FILE" starts a child program.
     */
    private String orders(String section, String result) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : sections.getOrDefault(section, List.of())) {
            if (line.equals("end")) {
                return null;
            }
            if (line.startsWith("start ")) {
                startChild(line.substring(6).trim());
                continue;
            }
            Matcher m = PLACEHOLDER.matcher(line);
            StringBuffer filled = new StringBuffer();
            while (m.find()) {
                String value;
                if (m.group(1).equals("result")) {
                    value = result;
                } else {
                    AuiTree.Node n = tree.get(Integer.parseInt(m.group(1)));
                    value = n == null ? "" : n.attributes.getOrDefault("value", "");
                }
                String quoted = AuiTree.quote(value == null ? "" : value);
                m.appendReplacement(filled, Matcher.quoteReplacement(quoted.substring(1, quoted.length() - 1)));
            }
            m.appendTail(filled);
            sb.append(sb.length() > 0 ? " " : "").append(filled);
        }
        tree.apply(AuiTree.parse(sb.toString()));
        return sb.toString();
    }

    /** Starts a child program (a process); returns once it has connected and sent its meta. */
    private void startChild(String file) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), DvmStandIn.class.getName(), programFile.resolveSibling(file).toString(), id);
        pb.environment().putAll(env);
        pb.environment().put("FGL_PROXY_ID", id + "." + (++childCount));
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process child = pb.start();
        new BufferedReader(new InputStreamReader(child.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    private void answer(String orders) throws IOException {
        send("om " + (omCount++) + " {} {" + (orders == null ? "" : orders) + "}");
    }

    private void send(String message) throws IOException {
        send(message, 'A');
    }

    /** Sends one message (client mode: a chunk of the given type). */
    private void send(String message, char type) throws IOException {
        byte[] bytes = (message + "\n").getBytes(StandardCharsets.UTF_8);
        if (mode.equals("client")) {
            out.writeByte(type);
            out.writeInt(bytes.length);
        }
        out.write(bytes);
        out.flush();
    }

    /** The next message (INTERRUPT for an interrupt), or null when the connection ends. */
    private String read() throws IOException {
        if (!mode.equals("client")) {
            String line = readLine();
            return line != null && line.equals("interrupt") ? INTERRUPT : line;
        }
        while (true) {
            int type = in.read();
            if (type < 0) {
                return null;
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            if (type == 'I') {
                return INTERRUPT;
            } else if (type == 'C') {
                return null;
            } else if (type == 'A' || type == 'R') {
                return new String(data, StandardCharsets.UTF_8);
            }
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() > 0 ? line.toString(StandardCharsets.UTF_8) : null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** Web-service mode: answers each raw HTTP request with the sum of the numbers in its body and a request count. */
    private void serveHttp() throws IOException {
        int count = 0;
        for (String requestLine = readLine(); requestLine != null; requestLine = readLine()) {
            if (requestLine.isEmpty()) {
                continue;
            }
            int length = 0;
            for (String h = readLine(); h != null && !h.isEmpty(); h = readLine()) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            long sum = 0;
            Matcher m = NUMBER.matcher(new String(body, StandardCharsets.UTF_8));
            while (m.find()) {
                sum += Long.parseLong(m.group());
            }
            count++;
            byte[] answer = ("sum=" + sum + " count=" + count + "\n").getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain;charset=UTF-8\r\nContent-Length: " + answer.length
                    + "\r\nX-Dvm-Id: " + id + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(answer);
            out.flush();
        }
    }
}
