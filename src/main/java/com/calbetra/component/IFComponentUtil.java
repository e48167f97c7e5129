package com.calbetra.component;

import com.vaadin.flow.component.Component;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helpers for walking and changing the component tree.
 */
public final class IFComponentUtil {

	private IFComponentUtil() {
	}

	/**
	 * All descendants of the component (children, their children, ...), depth first, without the
	 * component itself.
	 */
	public static Stream<Component> getAllChildren(Component component) {
		if (component == null) {
			return Stream.empty();
		}
		// Pre-order: each child comes before its own descendants. Recursion goes one level deeper
		// per tree level.
		return component.getChildren().flatMap(child -> Stream.concat(Stream.of(child), getAllChildren(child)));
	}

	/**
	 * Removes every descendant of parent whose id is the given one from its own parent.
	 */
	public static void removeComponentFromParent(Component parent, String id) {
		if (parent == null || id == null) {
			return;
		}
		// Collected first, so the tree is not changed while the stream is still walking it.
		final List<Component> found = getAllChildren(parent)
				.filter(c -> c.getId().map(id::equals).orElse(false))
				.collect(Collectors.toList());
		found.forEach(c -> c.getElement().removeFromParent());
	}
}
