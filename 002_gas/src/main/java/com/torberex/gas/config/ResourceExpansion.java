package com.torberex.gas.config;

/** The text of a template once ResourceResolver has expanded it. */
public class ResourceExpansion {
    private final String output;

    public ResourceExpansion(final String output) {
        this.output = output;
    }

    public String getOutput() {
        return this.output;
    }
}
