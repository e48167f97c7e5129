package com.calbetra.component.html;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFRowScope;
import com.calbetra.fk.B.D.TransientModel;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.html.Span;

/**
 * The label of a form model entity as plain text. Without a label in the model it shows the
 * translation of the id.
 */
public class IFEntityLabel extends Span implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	private TransientModel shownFor;

	private boolean shown;

	public IFEntityLabel(String modelId) {
		this.modelId = modelId;
		addClassName("if-entity-label");
		// A null model id gives an empty attribute rather than no attribute.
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
		// The current row scope may differ at attach from construction, so the text is checked
		// again.
		update();
	}

	private void update() {
		final TransientModel model = IFRowScope.model(IFRowScope.current());
		// Nothing is rendered again while the model is the same instance. An equal but different
		// model object still re-renders.
		if (shown && model == shownFor) {
			return;
		}
		shownFor = model;
		shown = true;
		setText(IFRowScope.label(model, modelId, this));
	}
}
