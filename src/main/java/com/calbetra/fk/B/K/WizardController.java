package com.calbetra.fk.B.K;

import com.calbetra.fk.C.A.WizardNavigationEvent;
import com.calbetra.fk.C.A.GoToDialogRequest;
import com.calbetra.services.logging.Loggable;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;

/**
 * The wizard controller of an open case. It listens on the UI's bus for "go to dialog" requests
 * ({@link GoToDialogRequest}) and answers with a navigation ({@link WizardNavigationEvent}); it holds the active step and steps forward
 * and back over the visible steps in tree order. Call {@link #dispose()} when the case is closed.
 */
public class WizardController implements Serializable, Loggable {

	private static final long serialVersionUID = 1L;

	private final com.calbetra.fk.impl.D.AbstractFormModel model;
	/**
	 * Transient: after deserialization the bus is null, so the controller neither posts nor
	 * unregisters.
	 */
	private final transient EventBus bus;
	private String activeStep;

	/** A controller of the model that registers itself on the bus. */
	public WizardController(final com.calbetra.fk.B.D.TransientModel model, final EventBus bus) {
		if (!(model instanceof com.calbetra.fk.impl.D.AbstractFormModel)) {
			throw new IllegalArgumentException("unknown model implementation " + model);
		}
		this.model = (com.calbetra.fk.impl.D.AbstractFormModel) model;
		this.bus = bus;
		if (bus != null) {
			// A null bus is allowed; the controller then moves the active step without posting any
			// events.
			bus.register(this);
		}
	}

	/** Unregisters from the bus. */
	public void dispose() {
		if (bus != null) {
			// Guava throws IllegalArgumentException for an object that is not registered, so
			// dispose may be called more than once.
			try {
				bus.unregister(this);
			}
			catch (IllegalArgumentException e) {
				// not registered
			}
		}
	}

	public Wizard getWizard() {
		return new Wizard(this);
	}

	public com.calbetra.fk.B.D.TransientModel getMainTransientModel() {
		return model;
	}

	/** The active step; when none was set, the first visible step. */
	public String getActiveStepId() {
		final List<String> steps = model.getVisibleSteps();
		// A step set explicitly is returned even if it is hidden now; neighbour() copes with
		// hidden steps.
		if (activeStep != null) {
			return activeStep;
		}
		return steps.isEmpty() ? null : steps.get(0);
	}

	/** Sets the active step (e.g. when a route was opened directly) and marks it visited. */
	public void setActiveStep(final String dialogId) {
		// A null id clears the active step, so getActiveStepId falls back to the first visible
		// step. Visited marks are never removed here.
		this.activeStep = dialogId;
		if (dialogId != null) {
			model.markVisited(dialogId);
		}
	}

	/** The location for a dialog (a category goes to its first visible step) and an optional field path. */
	public String location(final String dialogId, final String linkTarget) {
		String step = dialogId;
		final com.calbetra.fk.impl.D.ModelDefinition.Dialog dialog = model.getDefinition().getDialog(dialogId);
		// A dialog with children is a category, and its first visible step in tree order is used.
		// If none is visible, the category id itself stays the location.
		if (dialog != null && !dialog.getChildren().isEmpty()) {
			for (final String visible : model.getVisibleSteps()) {
				if (isBelow(visible, dialogId)) {
					step = visible;
					break;
				}
			}
		}
		if (linkTarget == null || linkTarget.isEmpty()) {
			return step;
		}
		// the component id of a field is its model id (the last segment of the path)
		final int dot = linkTarget.lastIndexOf('.');
		// Examples: "branches[0].branchCanton" gives "branchCanton", "X_FIRMA" stays as it is, and
		// "branches[2]" gives "branches".
		String componentId = dot >= 0 ? linkTarget.substring(dot + 1) : linkTarget;
		final int bracket = componentId.indexOf('[');
		if (bracket >= 0) {
			componentId = componentId.substring(0, bracket);
		}
		return step + "/" + componentId;
	}

	/**
	 * Walks up the parent chain and is true when an ancestor, not the step itself, is the
	 * category. An unknown step gives false. The parent links must not form a cycle, or the loop
	 * never ends.
	 */
	private boolean isBelow(final String stepId, final String categoryId) {
		for (com.calbetra.fk.impl.D.ModelDefinition.Dialog d = model.getDefinition().getDialog(stepId); d != null; d = d
				.getParent() == null ? null : model.getDefinition().getDialog(d.getParent())) {
			if (categoryId.equals(d.getParent())) {
				return true;
			}
		}
		return false;
	}

	/** Answers a "go to dialog" request: the step becomes active and a navigation is posted. */
	@Subscribe
	public void onGoToDialog(final GoToDialogRequest request) {
		if (request.getDialogId() == null) {
			return;
		}
		final String location = location(request.getDialogId(), request.getLinkTarget());
		// The location may end in "/componentId"; only the part before the slash is the step.
		final int slash = location.indexOf('/');
		setActiveStep(slash < 0 ? location : location.substring(0, slash));
		// The step is made active and visited before posting, so handlers that read
		// getActiveStepId see the new step.
		post(location);
	}

	/** Leaving for the case manager resets the active step. */
	@Subscribe
	public void onCaseManagerEntered(final com.calbetra.fk.A.CaseManagerEnteredEvent event) {
		// Visited marks are kept; only the active step is reset, so the next read falls back to
		// the first visible step.
		activeStep = null;
	}

	/** Goes to the next visible step; returns its id, or null when the active step is the last. */
	public String next() {
		// With no step set, this counts from the first visible step, so next() goes to the second
		// one.
		return step(getActiveStepId(), 1);
	}

	/** Goes to the previous visible step; returns its id, or null when the active step is the first. */
	public String previous() {
		return step(getActiveStepId(), -1);
	}

	/** Goes to the visible step after the given one (null when there is none). */
	public String next(final String fromStep) {
		return step(fromStep, 1);
	}

	/** Goes to the visible step before the given one (null when there is none). */
	public String previous(final String fromStep) {
		return step(fromStep, -1);
	}

	public boolean hasNext(final String fromStep) {
		return neighbour(fromStep, 1) != null;
	}

	public boolean hasPrevious(final String fromStep) {
		return neighbour(fromStep, -1) != null;
	}

	private String step(final String from, final int direction) {
		final String target = neighbour(from, direction);
		if (target != null) {
			// The step being left is marked visited so DialogTree can count it complete;
			// setActiveStep marks the target.
			if (from != null) {
				model.markVisited(from);
			}
			setActiveStep(target);
			post(target);
		}
		// Without a neighbour nothing changes and no event is posted.
		return target;
	}

	/** The visible step next to a step in a direction; a hidden or unknown step counts from its place in the tree. */
	private String neighbour(final String from, final int direction) {
		final List<String> steps = model.getVisibleSteps();
		if (steps.isEmpty()) {
			return null;
		}
		if (from == null) {
			// Without a start step, going forward lands on the first visible step and going back
			// lands nowhere.
			return direction > 0 ? steps.get(0) : null;
		}
		int index = steps.indexOf(from);
		if (index < 0) {
			// the step is hidden now: find the visible steps around its place in tree order
			final List<com.calbetra.fk.impl.D.ModelDefinition.Dialog> all = model.getDefinition().getDialogsInOrder();
			int position = -1;
			// There is no break, so the last match wins if an id appears twice in the order.
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getId().equals(from)) {
					position = i;
				}
			}
			if (position < 0) {
				// An id the definition doesn't know behaves like null: forward goes to the first
				// visible step.
				return direction > 0 ? steps.get(0) : null;
			}
			String candidate = null;
			// Scans outward from the hidden step's place. Example: with order A, B, C and B
			// hidden, next from B gives C and previous gives A.
			for (int i = position + direction; i >= 0 && i < all.size(); i += direction) {
				if (steps.contains(all.get(i).getId())) {
					candidate = all.get(i).getId();
					break;
				}
			}
			return candidate;
		}
		index += direction;
		// Stepping past either end gives null.
		return index >= 0 && index < steps.size() ? steps.get(index) : null;
	}

	private void post(final String location) {
		if (bus != null) {
			// Logs and posts only when there is a bus; otherwise the return value of step() is the
			// only result.
			getLogger().log(Level.FINE, "wizard navigates to {0}", location);
			bus.post(new WizardNavigationEvent(location));
		}
	}
}
