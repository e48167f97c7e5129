package com.calbetra.lujp.ui.views;

import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.services.Services;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.router.RouteConfiguration;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;

/**
 * The frame of a view: the content, beside it the details (a drawer), and below both the footer.
 */
public class SplitViewFrame extends Div implements BeforeEnterObserver, Loggable {

	private static final long serialVersionUID = -6431569373453926405L;

	/**
	 * Block name for the CSS classes. The inner parts add suffixes such as __content and
	 * __details.
	 */
	private static final String CLASS_NAME = "split-view-frame";

	private final FlexBoxLayout wrapper;
	private final FlexBoxLayout content;
	private final Div details;
	private final Div footer;

	public SplitViewFrame() {
		addClassName(CLASS_NAME);

		content = new FlexBoxLayout();
		content.addClassName(CLASS_NAME + "__content");
		content.setFlexDirection(FlexLayout.FlexDirection.COLUMN);

		details = new Div();
		details.addClassName(CLASS_NAME + "__details");

		wrapper = new FlexBoxLayout(content, details);
		wrapper.addClassName(CLASS_NAME + "__wrapper");
		// Only the content grows; the details column keeps its own width.
		wrapper.setFlexGrow(1, content);

		footer = new Div();
		footer.addClassName(CLASS_NAME + "__footer");

		add(wrapper, footer);
	}

	/**
	 * Each setter replaces everything in its area. Calling it with no arguments just empties the
	 * area.
	 */
	public void setViewContent(Component... components) {
		content.removeAll();
		content.add(components);
	}

	public void setViewDetails(Component... components) {
		details.removeAll();
		details.add(components);
	}

	public void setViewFooter(Component... components) {
		footer.removeAll();
		footer.add(components);
	}

	/**
	 * Nothing to check for a plain frame; views override it.
	 */
	@Override
	public void beforeEnter(BeforeEnterEvent event) {
		// no checks
	}

	/**
	 * The path of the {@link Route} of this view's class (also available in the constructor).
	 */
	public Optional<String> getRouteValue() {
		// getClass() gives the runtime subclass, so this reads the concrete view's @Route. The
		// frame itself carries none, so a plain frame yields empty.
		final Route route = getClass().getAnnotation(Route.class);
		return route != null ? Optional.of(route.value()) : Optional.empty();
	}

	/**
	 * The view registered for the route path, if any.
	 */
	public Optional<Class<? extends Component>> getRegisteredRoute(String routeId) {
		// Lookup errors are logged and turned into empty, so one bad id cannot stop the navigation
		// menu from being built.
		try {
			return RouteConfiguration.forApplicationScope().getRoute(routeId);
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING,
					String.format("%s#getRegisteredRoute: cannot look up route %s", getClass().getSimpleName(), routeId), e);
			return Optional.empty();
		}
	}

	/**
	 * The title of the form model's dialog whose id is this view's route, when a case is open;
	 * otherwise an empty text.
	 */
	public String getModelViewTitle(Locale locale) {
		final Optional<String> route = getRouteValue();
		// Without a route or an open case there is no dialog to look for, so empty text is
		// returned without touching the model.
		if (!route.isPresent() || !Services.getInstance().getCurrentProduct().isPresent()) {
			return "";
		}
		try {
			final String title = findTitle(new com.calbetra.fk.C.DialogTree().getRoots(), route.get());
			return title != null ? title : "";
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING,
					String.format("%s#getModelViewTitle: no title for %s", getClass().getSimpleName(), route.get()), e);
			return "";
		}
	}

	/**
	 * Depth-first search in list order; the first node whose id matches decides the result. Every
	 * element must be a DialogNode, otherwise the cast throws and getModelViewTitle turns that
	 * into empty text.
	 */
	private static String findTitle(List<?> nodes, String id) {
		if (nodes == null) {
			return null;
		}
		for (Object node : nodes) {
			final com.calbetra.fk.C.DialogNode dialog = (com.calbetra.fk.C.DialogNode) node;
			if (id.equals(dialog.getId())) {
				return dialog.getTitle();
			}
			final String title = findTitle(dialog.getChildren(), id);
			if (title != null) {
				return title;
			}
		}
		return null;
	}
}
