package com.calbetra.component.context;

import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValidation;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.function.SerializableConsumer;
import com.vaadin.flow.shared.Registration;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

/**
 * Binds a field component to one id of the form model. The model is the current UI's model or,
 * inside a table row ({@link IFRowScope}), the row. The binding
 * <ul>
 * <li>shows the model's label as the field's caption (when the field shows one),</li>
 * <li>makes a derived (computed) field read-only and marks a required one,</li>
 * <li>shows the stored value, and follows the model's changes while the field is attached,</li>
 * <li>writes what the user enters back to the model; input the converter cannot read is not stored,
 * the field shows the converter's message instead.</li>
 * </ul>
 *
 * @param <P> the field's value type
 */
public final class IFModelBinding<P> implements Serializable, Loggable {

	private static final long serialVersionUID = 1L;

	private final Component component;
	private final HasValue<?, P> field;
	private final String modelId;
	private final IFValueConverter<P> converter;
	private final SerializableConsumer<String> captionSetter;
	private final HasValidation validation;
	/**
	 * The row scope at construction; when set, it takes precedence over a row found from the
	 * component.
	 */
	private final ModelEntity capturedRow;

	private SerializableConsumer<TransientModel> modelListener;
	private ModelEntity row;
	private TransientModel model;
	private boolean bound;
	private Registration modelRegistration;
	/**
	 * The last model value shown; refreshes compare against it to skip values that have not
	 * changed.
	 */
	private Object shownValue;
	private boolean shown;
	private String error;
	/**
	 * True only when this binding made the field read-only, so it never lifts a read-only state
	 * set elsewhere.
	 */
	private boolean readOnlyByModel;
	/**
	 * Set while the binding itself sets the field, so that change is not written back to the
	 * model.
	 */
	private boolean updating;

	/**
	 * @param component     the field
	 * @param field         the field's value
	 * @param modelId       the model id
	 * @param converter     converts between the field's value and the model's
	 * @param captionSetter sets the field's caption, or null when it shows none
	 * @param validation    shows conversion errors, or null
	 */
	public IFModelBinding(final Component component, final HasValue<?, P> field, final String modelId,
			final IFValueConverter<P> converter, final SerializableConsumer<String> captionSetter,
			final HasValidation validation) {
		this.component = component;
		this.field = field;
		this.modelId = modelId;
		this.converter = converter;
		this.captionSetter = captionSetter;
		this.validation = validation;
		// Read here so fields made inside a row scope stay bound to that row wherever they are
		// attached.
		this.capturedRow = IFRowScope.current();
		field.addValueChangeListener(event -> {
			// Only client input is written back; the updating flag also blocks writes caused by
			// show.
			if (event.isFromClient() && !updating) {
				write(event.getValue());
			}
		});
		component.addAttachListener(event -> attach());
		component.addDetachListener(event -> detach());
	}

	/** Told of the model each time the binding finds it (e.g. to load a code list). */
	public IFModelBinding<P> setModelListener(final SerializableConsumer<TransientModel> listener) {
		this.modelListener = listener;
		return this;
	}

	/** Finds the model and shows its value; the component calls it at the end of its constructor. */
	public void init() {
		resolve();
		refresh(true);
	}

	public String getModelId() {
		return modelId;
	}

	/** The model the field is bound to, or null. */
	public TransientModel getModel() {
		return model;
	}

	/** The row the field is bound to, or null for the root. */
	public ModelEntity getRow() {
		return row;
	}

	/** Shows the error of the last input again (after the component's own validation reset it). */
	public void reapplyError() {
		if (error != null && validation != null) {
			validation.setErrorMessage(error);
			validation.setInvalid(true);
		}
	}

	/** Shows the stored value again (e.g. after the items of a choice changed). */
	public void refresh() {
		refresh(true);
	}

	// ---------------------------------------------------------------- internals

	private void attach() {
		final TransientModel before = model;
		final ModelEntity rowBefore = row;
		resolve();
		// Forced when the model or row changed or nothing has been shown yet; otherwise an
		// unchanged value is not set again.
		refresh(before != model || rowBefore != row || !shown);
		subscribe();
	}

	private void detach() {
		if (modelRegistration != null) {
			modelRegistration.remove();
			modelRegistration = null;
		}
	}

	private void subscribe() {
		// Removes any earlier listener so one binding never listens twice.
		detach();
		if (model != null) {
			// The UI is captured once per subscription; each attach subscribes again.
			final UI ui = component.getUI().orElse(null);
			modelRegistration = model.addChangeListener(event -> {
				// Changes made outside this UI's thread are applied through access, which holds
				// the session lock. Without a UI or session the refresh runs directly.
				if (ui != null && UI.getCurrent() != ui && ui.getSession() != null) {
					ui.access(() -> refresh(false));
				} else {
					refresh(false);
				}
			});
		}
	}

	private void resolve() {
		ModelEntity resolvedRow = capturedRow;
		if (resolvedRow == null) {
			// Without a captured row, the row is looked up from the component.
			resolvedRow = IFRowScope.find(component);
		}
		final TransientModel resolvedModel = IFRowScope.model(resolvedRow);
		row = resolvedRow;
		model = resolvedModel;
		bound = false;
		if (resolvedModel != null && modelId != null) {
			try {
				// Unknown ids and list-valued ids are not bound; the field then shows nothing and
				// stores nothing.
				final Class<?> type = resolvedModel.hasField(modelId) ? resolvedModel.getValueType(modelId) : null;
				bound = type != null && !List.class.isAssignableFrom(type);
			} catch (RuntimeException e) {
				bound = false;
			}
		}
		if (resolvedModel != null && modelListener != null) {
			// Called even when the id is not bound, as long as there is a model, e.g. to load a
			// code list.
			modelListener.accept(resolvedModel);
		}
		if (captionSetter != null) {
			// The caption is set even when there is no model.
			captionSetter.accept(IFRowScope.label(resolvedModel, modelId, component));
		}
		boolean derived = false;
		boolean required = false;
		if (bound) {
			try {
				derived = resolvedModel.isDerived(modelId);
				required = resolvedModel.isRequired(modelId);
			} catch (RuntimeException e) {
				getLogger().log(Level.FINE, "no state for " + modelId, e);
			}
		}
		if (derived) {
			field.setReadOnly(true);
			readOnlyByModel = true;
		} else if (readOnlyByModel) {
			field.setReadOnly(false);
			readOnlyByModel = false;
		}
		// A derived field is not marked required, since the user cannot fill it.
		if (required && !derived) {
			component.getElement().setAttribute("required-entity", true);
			field.setRequiredIndicatorVisible(true);
		}
	}

	private Object read() {
		if (!bound) {
			return null;
		}
		try {
			// Inside a row the value is read from that row, otherwise from the model root.
			return row != null ? model.getValue(row, modelId) : model.getValue(modelId);
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, "cannot read " + modelId, e);
			return null;
		}
	}

	private void refresh(final boolean force) {
		if (!bound) {
			return;
		}
		final Object value = read();
		// Change events that leave this value unchanged end here.
		if (!force && shown && Objects.equals(value, shownValue)) {
			return;
		}
		shownValue = value;
		shown = true;
		show(converter.toPresentation(value));
		// A value shown from the model replaces any error from earlier input.
		clearError();
	}

	private void show(final P presentation) {
		// Null is shown as the field's empty value, e.g. an unchecked box.
		final P next = presentation == null ? field.getEmptyValue() : presentation;
		// Skips setValue when the value is equal, so no value change event fires.
		if (Objects.equals(field.getValue(), next)) {
			return;
		}
		updating = true;
		try {
			field.setValue(next);
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, "cannot show " + modelId, e);
		} finally {
			// Reset in finally, so a failing setValue cannot block later user input.
			updating = false;
		}
	}

	private void write(final P presentation) {
		final Object value;
		try {
			value = converter.toModel(presentation);
		} catch (IFValueConverter.Invalid e) {
			// Unreadable input is not stored: the model keeps its old value and the field keeps
			// what was entered.
			setError(IFRowScope.translate(component, e.getKey(), e.getMessage()));
			return;
		}
		if (!bound) {
			// With nothing bound, the input is dropped without showing an error.
			clearError();
			return;
		}
		try {
			if (row != null) {
				model.setValue(row, modelId, value);
			} else {
				model.setValue(modelId, value);
			}
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, "value refused for " + modelId, e);
			// A refused value shows a general message, with a German fallback text.
			setError(IFRowScope.translate(component, "validation.value", "Dieser Wert ist hier nicht gültig."));
			return;
		}
		// Shows the value as the model stored it, which may differ from the input, and clears the
		// error.
		refresh(true);
	}

	private void setError(final String message) {
		error = message;
		reapplyError();
	}

	private void clearError() {
		if (error != null) {
			error = null;
			if (validation != null) {
				validation.setInvalid(false);
				validation.setErrorMessage(null);
			}
		}
	}
}
