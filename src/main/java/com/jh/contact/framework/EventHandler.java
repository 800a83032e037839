/*
 * Keeps a static map from each event to its subscribed handlers, guarded by the class lock.
 * Subscribing ignores duplicates, and notifyEvent copies the list under the lock before calling
 * each handler's method outside it. The only event is onChatChanged, and subclasses override its
 * empty default.
 */
package com.jh.contact.framework;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An in-process event bus: handlers subscribe to events, and notifyEvent calls them, in the order
 * they subscribed, with the event's arguments.
 */
public abstract class EventHandler {
	public enum Event {
		onChatChanged
	}

	/**
	 * Shared by every caller; access goes through synchronized methods or a block on
	 * EventHandler.class.
	 */
	private static final Map<Event, List<EventHandler>> handlers = new EnumMap<Event, List<EventHandler>>(Event.class);

	public static synchronized void addEventHandler(Event[] events, EventHandler handler) {
		for (Event event : events) {
			List<EventHandler> list = handlers.get(event);
			if (list == null) {
				list = new ArrayList<EventHandler>();
				handlers.put(event, list);
			}
			// Duplicates are found with equals, so subscribing twice still yields a single call.
			if (!list.contains(handler)) {
				list.add(handler);
			}
		}
	}

	public static synchronized void removeEventHandler(Event[] events, EventHandler handler) {
		for (Event event : events) {
			List<EventHandler> list = handlers.get(event);
			if (list != null) {
				list.remove(handler);
			}
		}
	}

	public static void notifyEvent(Event event, Object... args) {
		List<EventHandler> list;
		synchronized (EventHandler.class) {
			// Calls run on a copy taken under the lock, so a handler may subscribe or unsubscribe
			// during dispatch, and the change applies from the next notify.
			list = handlers.get(event) == null ? new ArrayList<EventHandler>() : new ArrayList<EventHandler>(handlers.get(event));
		}
		for (EventHandler handler : list) {
			if (event == Event.onChatChanged) {
				handler.onChatChanged(args);
			}
		}
	}

	/**
	 * Does nothing by default; subclasses override it to receive the arguments.
	 */
	public void onChatChanged(Object... args) {
	}
}
