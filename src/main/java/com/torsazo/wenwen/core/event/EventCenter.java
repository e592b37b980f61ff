/*
 * Global publish-subscribe registry held in static state: handlers are registered under an event,
 * removed again, and called in registration order when that event is triggered. Each event is
 * keyed by Event.toString, so the String-id overloads and the Event overloads share one map.
 */
package com.torsazo.wenwen.core.event;

import com.torsazo.streaming.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventCenter {

	private static final String TAG = EventCenter.class.getSimpleName();
	/**
	 * Maps Event.toString to its handlers. A key is created on first registration and stays in the
	 * map even after its list is emptied.
	 */
	private static Map<String, List<EventHandler>> eventHandlerMap = new HashMap<String, List<EventHandler>>();

	public static void registerEvent(String eventId, Object receiver,
			String methodName) {
		registerEvent(new Event(eventId), new EventHandler(receiver, methodName));
	}

	/**
	 * Duplicates are found with List.contains, which relies on EventHandler.equals, so registering
	 * an equal handler twice stores it only once.
	 */
	public static void registerEvent(Event event, EventHandler eventHandler) {
		String name = event.toString();
		if (eventHandlerMap.containsKey(name)) {
			List<EventHandler> eventHandlers = eventHandlerMap.get(name);
			if (!eventHandlers.contains(eventHandler)) {
				eventHandlers.add(eventHandler);
			}
		} else {
			List<EventHandler> eventHandlers = new ArrayList<EventHandler>();
			eventHandlers.add(eventHandler);
			eventHandlerMap.put(name, eventHandlers);
		}
	}

	/**
	 * Builds a fresh EventHandler, so the registered one is found and removed only through equals.
	 */
	public static void unRegisterEvent(String eventId, Object receiver,
			String methodName) {
		unRegisterEvent(new Event(eventId), new EventHandler(receiver,
				methodName));
	}

	public static void unRegisterEvent(Event event, EventHandler eventHandler) {
		String name = event.toString();
		if (eventHandlerMap.containsKey(name)) {
			List<EventHandler> eventHandlers = eventHandlerMap.get(name);
			eventHandlers.remove(eventHandler);
		}
	}

	/**
	 * A handler that throws is logged with its receiver class and method name, and the loop moves
	 * on, so later handlers still run. An event with no registration does nothing beyond the log
	 * line.
	 */
	public static void triggerEvent(Event event, EventParam eventParam) {
		LogUtil.i(TAG, "trigger event:" + event.toString());
		String name = event.toString();
		if (eventHandlerMap.containsKey(name)) {
			List<EventHandler> eventHandlers = eventHandlerMap.get(name);
			for (EventHandler eventHandler : eventHandlers) {
				try {
					LogUtil.i(TAG, "name: " + name);
					eventHandler.handle(eventParam);
				} catch (Exception e) {
					LogUtil.w(
							TAG,
							"triggerEvent warnning: "
									+ eventHandler.receiver.getClass()
											.getSimpleName() + "|"
									+ eventHandler.methodName, e);
				}
			}
		}
	}

}
