package com.torberex.gma.client.controllers;

/**
 * A controller whose widget adds decoration (padding, button) around its text, in pixels.
 */
public interface IDecorationController {

	int getGridExtraHeight();

	int getGridExtraWidth();
}
