package com.torberex.gma.client.model;

/**
 * An action the program fires without the user: it never switches the current window. Actions named by IDENTIFIERS
 * count as background actions whatever their node.
 */
public interface IBackgroundActionNode extends IActionNode
{
   String[] IDENTIFIERS = { "cordovacallback" };
}
