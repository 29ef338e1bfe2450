/*
 * Plain EventBus message holding a numeric code, sender and target classes, and two untyped
 * payloads.
 */
package com.cyveto.yjs.event;

public class Event
{
	public int what;

	public Class<?> fromClass;

	public Class<?> targetClass;

	public Object data;

	public Object data2;
}
