package com.calbetra.component.html;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFRowScope;
import com.calbetra.fk.B.D.TransientModel;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.html.Div;

/**
 * The label of a form model entity, rendered as HTML (labels may carry markup). Without a label in
 * the model it shows the translation of the id.
 */
public class IFHtmlEntityLabel extends Div implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	private TransientModel shownFor;

	private boolean shown;

	public IFHtmlEntityLabel(String modelId) {
		this.modelId = modelId;
		addClassName("if-html-entity-label");
		getElement().setAttribute("data-model-id", modelId == null ? "" : modelId);
		update();
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		update();
	}

	private void update() {
		final TransientModel model = IFRowScope.model(IFRowScope.current());
		// Nothing is rendered again while the model is the same instance.
		if (shown && model == shownFor) {
			return;
		}
		shownFor = model;
		shown = true;
		final String label = IFRowScope.label(model, modelId, this);
		// Labels may carry markup, so they go in as HTML; a null label leaves the element empty.
		getElement().setProperty("innerHTML", label == null ? "" : label);
		if (model != null && modelId != null) {
			// isRequired is asked only for an id the model has. On an exception the attribute
			// keeps its previous value.
			try {
				getElement().setAttribute("required-entity", model.hasField(modelId) && model.isRequired(modelId));
			} catch (RuntimeException e) {
				// no state for the id
			}
		}
	}
}
