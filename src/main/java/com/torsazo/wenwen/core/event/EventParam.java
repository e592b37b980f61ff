/*
 * Pairs the object that raised an event with its payload for the handlers.
 */
package com.torsazo.wenwen.core.event;

/**
 * Event parameter container.
 * 
 */
public class EventParam {

	public Object src;
	public Object data;

	public EventParam(Object src, Object data) {
		this.src = src;
		this.data = data;
	}

}
