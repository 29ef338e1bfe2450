/*
 * Groups a payload-free EventBus message type; subscribers react only to its class, never to any
 * field.
 */
package com.cyveto.yjs.activity;

/**
 * Holds only the event that OrderDetailActivity and PayActivity post on EventBus after they have
 * changed an order, for an order list to reload.
 */
public class TradeActivity {

	public static class Refresh {
	}
}
