package com.calbetra.component;

import com.calbetra.services.Services;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;

import java.util.logging.Level;
import java.util.stream.Stream;

/**
 * Lets a view mark components that belong to one mode only (web or webtop) and hide the ones that
 * do not belong to the mode the application runs in.
 */
public interface PlatformSpecificity extends Loggable {

	/** Marks the component as shown in web mode only. */
	default void setForWebOnly(Component component) {
		// Stored under one key, so a later mark replaces an earlier one.
		ComponentUtil.setData(component, "if.platform", "web");
	}

	/** Marks the component as shown in webtop mode only. */
	default void setForWebtopOnly(Component component) {
		ComponentUtil.setData(component, "if.platform", "webtop");
	}

	/**
	 * Hides the component and each of its descendants that is marked for the other mode.
	 */
	default void applyPlatformSpecificity(Component component) {
		if (component == null) {
			return;
		}
		// The mode is read on each call.
		final boolean web = Services.getInstance().getAppConfiguration().isWebMode();
		final String other = web ? "webtop" : "web";
		// The component itself is checked as well as its descendants.
		Stream.concat(Stream.of(component), IFComponentUtil.getAllChildren(component)).forEach(c -> {
			if (other.equals(ComponentUtil.getData(c, "if.platform"))) {
				// Only hides. Components without a mark or marked for the current mode are left as
				// they are.
				c.setVisible(false);
				// A supplier, so the message is only built when FINE is logged.
				getLogger().log(Level.FINE, () -> String.format("hidden for %s mode: %s", web ? "web" : "webtop", c.getId().orElse(c.getClass().getSimpleName())));
			}
		});
	}
}
