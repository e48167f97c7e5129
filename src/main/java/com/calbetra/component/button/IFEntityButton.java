package com.calbetra.component.button;

import com.calbetra.services.Services;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;

import java.util.logging.Level;

/**
 * A button whose caption is the label of a form model entity; without a label in the model, the
 * translation of the id. Its id is the model id.
 */
public class IFEntityButton extends Button implements Loggable {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	public IFEntityButton(String modelId) {
		this.modelId = modelId;
		setId(modelId);
		setText(caption());
	}

	public IFEntityButton(String modelId, ComponentEventListener<ClickEvent<Button>> clickListener) {
		this(modelId);
		addClickListener(clickListener);
	}

	/** The id of the model entity whose label is the caption. */
	public String getModelId() {
		return modelId;
	}

	private String caption() {
		String label = null;
		try {
			// A failure to read the model is only logged at FINE and treated as no label, so the
			// constructor goes on.
			label = Services.getInstance().getCurrentModel().getLabel(modelId);
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, String.format("no model label for %s", modelId), e);
		}
		// A label equal to the id counts as missing, like a null or empty one.
		if (label == null || label.isEmpty() || label.equals(modelId)) {
			final String translation = getTranslation(modelId);
			// A translation starting with "!" is taken as a missing key, so the bare id becomes
			// the caption.
			return translation == null || translation.startsWith("!") ? modelId : translation;
		}
		return label;
	}
}
