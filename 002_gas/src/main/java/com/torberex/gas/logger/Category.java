package com.torberex.gas.logger;

/**
 * Log categories, from the most to the least verbose. VM is the channel of DVM lifecycle events.
 */
public enum Category {
    DEBUG, VM, INFO, ERROR
}
