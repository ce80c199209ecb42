// Stand-in for the Bukkit API: which plug-ins are enabled, and the event handlers they registered.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final Set<String> enabled = new HashSet<String>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public void enable(String name) {
		this.enabled.add(name);
	}

	public boolean isPluginEnabled(String name) {
		return this.enabled.contains(name);
	}

	/**
	 * Registers each one-argument @EventHandler method of the listener, kept in priority order.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterTypes().length == 1) {
				this.handlers.add(new Object[] {handler, listener, method});
			}
		}
		this.handlers.sort(Comparator.comparing((Object[] h) -> ((EventHandler) h[0]).priority()));
	}

	/**
	 * Runs every handler that takes this event, cancelled or not, in priority order.
	 */
	public void callEvent(Object event) {
		for (Object[] handler : this.handlers) {
			Method method = (Method) handler[2];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[1], event);
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException("Handler " + method.getName() + " failed", ex);
				}
			}
		}
	}
}
