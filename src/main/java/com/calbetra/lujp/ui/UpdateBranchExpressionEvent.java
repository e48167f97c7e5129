/*
 * Vaadin component event that passes a branch expression string from any source component to its
 * listeners. The constructor stores the string without checks, so listeners may receive null.
 */
package com.calbetra.lujp.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class UpdateBranchExpressionEvent extends ComponentEvent<Component>{

	private static final long serialVersionUID = -1364261793428999409L;
	
	private String branchExpression;
	
	public UpdateBranchExpressionEvent(Component source, boolean fromClient, String branchExpression) {
		super(source, fromClient);
		this.branchExpression = branchExpression;
	}

	/**
	 *
	 * @return the branchExpression
	 */
	public String getBranchExpression() {
		return branchExpression;
	}

}
