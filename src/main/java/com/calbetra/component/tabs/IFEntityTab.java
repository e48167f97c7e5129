package com.calbetra.component.tabs;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFRowScope;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.tabs.Tab;

/**
 * A tab that stands for a form model entity, e.g. the line number in front of a form row. It holds
 * the given content and, when asked to, the entity's label after it. It does not take the model id
 * as its component id: that belongs to the entity's field.
 */
public class IFEntityTab extends Tab implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	/**
	 * @param modelId     the model id
	 * @param showCaption true to show the entity's label after the content
	 * @param content     the content (e.g. the line number), may be null
	 */
	public IFEntityTab(String modelId, boolean showCaption, Component content) {
		this.modelId = modelId;
		addClassName("if-entity-tab");
		// A null model id gives an empty attribute rather than none, so every tab carries the
		// attribute.
		getElement().setAttribute("data-model-id", modelId == null ? "" : modelId);
		if (content != null) {
			add(content);
		}
		if (showCaption) {
			// The label is read once, here, from the current row scope's model; a later label
			// change does not update the span.
			add(new Span(IFRowScope.label(IFRowScope.model(IFRowScope.current()), modelId, this)));
		}
	}

	@Override
	public String getModelId() {
		return modelId;
	}
}
