/* Stand-in for E4A's runtime: hands each event to the handler that the app registers. */
package com.e4a.runtime.events;

import com.e4a.runtime.components.Component;

public class EventDispatcher {
	public interface Handler {
		void handle(Component component, String eventName, Object... args);
	}

	private static Handler handler;

	public static void registerHandler(Handler handler) {
		EventDispatcher.handler = handler;
	}

	public static void dispatchEvent(Component component, String eventName, Object... args) {
		if (handler != null) {
			handler.handle(component, eventName, args);
		}
	}
}
