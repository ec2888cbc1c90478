// Stand-in for the runtime that executes programs (the DVM), which this project cannot have:
// the DVM stand-in's own copy of a program's user interface tree, and the reader of the brace
// syntax its orders and the client's events are written in.
package com.torberex.stubs.dvm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The nodes of a program's tree by id, changed by the orders an, un and rn and by ConfigureEvents. */
final class AuiTree {

    static final class Node {
        final int id;
        final String type;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        Node parent;

        Node(int id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    private final Map<Integer, Node> nodes = new HashMap<>();

    Node get(int id) {
        return nodes.get(id);
    }

    /** Applies every order of the list: {an PARENT TYPE ID {attrs} {children}}, {un ID {attrs}}, {rn ID}. */
    void apply(List<Object> orders) {
        for (Object o : orders) {
            List<?> order = (List<?>) o;
            String verb = (String) order.get(0);
            if (verb.equals("an")) {
                // The root names itself as its parent: {an 0 UserInterface 0 ...}
                Node parent = order.get(1).equals(order.get(3)) ? null : nodes.get(Integer.parseInt((String) order.get(1)));
                add(parent, order.subList(2, order.size()));
            } else if (verb.equals("un")) {
                Node n = nodes.get(Integer.parseInt((String) order.get(1)));
                if (n != null) {
                    setAttributes(n, (List<?>) order.get(2));
                }
            } else if (verb.equals("rn")) {
                remove(nodes.get(Integer.parseInt((String) order.get(1))));
            }
        }
    }

    /** Sets each {name "value"} pair on the node. */
    static void setAttributes(Node n, List<?> attributes) {
        for (Object a : attributes) {
            List<?> pair = (List<?>) a;
            n.attributes.put((String) pair.get(0), pair.size() > 1 ? (String) pair.get(1) : "");
        }
    }

    /** Adds {TYPE ID {attrs} {children}} under parent (null for the root). */
    private void add(Node parent, List<?> spec) {
        Node n = new Node(Integer.parseInt((String) spec.get(1)), (String) spec.get(0));
        remove(nodes.get(n.id));
        setAttributes(n, (List<?>) spec.get(2));
        nodes.put(n.id, n);
        n.parent = parent;
        if (parent != null) {
            parent.children.add(n);
        }
        if (spec.size() > 3) {
            for (Object child : (List<?>) spec.get(3)) {
                add(n, (List<?>) child);
            }
        }
    }

    private void remove(Node n) {
        if (n == null) {
            return;
        }
        for (Node child : new ArrayList<>(n.children)) {
            remove(child);
        }
        if (n.parent != null) {
            n.parent.children.remove(n);
        }
        nodes.remove(n.id);
    }

    /** Reads words, "quoted strings" (backslash escapes) and {braced lists} into Strings and nested Lists. */
    static List<Object> parse(String text) {
        List<List<Object>> stack = new ArrayList<>();
        stack.add(new ArrayList<>());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '{') {
                List<Object> list = new ArrayList<>();
                stack.get(stack.size() - 1).add(list);
                stack.add(list);
                i++;
            } else if (c == '}') {
                if (stack.size() > 1) {
                    stack.remove(stack.size() - 1);
                }
                i++;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; i < text.length() && text.charAt(i) != '"'; i++) {
                    if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                        i++;
                    }
                    sb.append(text.charAt(i));
                }
                stack.get(stack.size() - 1).add(sb.toString());
                i++;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else {
                int start = i;
                while (i < text.length() && "{}\" \t\r\n".indexOf(text.charAt(i)) < 0) {
                    i++;
                }
                stack.get(stack.size() - 1).add(text.substring(start, i));
            }
        }
        return stack.get(0);
    }

    /** Writes a value between quotes, escaping backslash and quote. */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
