/*
 * Vaadin component event fired from a SplitViewFrameWizard that carries a DialogTree to its
 * listeners. getDialogTree returns the same object reference that was passed in, or null.
 */
package com.calbetra.lujp.ui;

import com.calbetra.fk.C.DialogTree;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.ComponentEvent;

public class UpdateActionItemInAppBarEvent extends ComponentEvent<SplitViewFrameWizard> {

	private static final long serialVersionUID = -1364261793428999409L;
	
	private DialogTree dialogTree;

	public UpdateActionItemInAppBarEvent(SplitViewFrameWizard source, boolean fromClient, DialogTree dialogTree) {
		super(source, fromClient);
		this.dialogTree = dialogTree;
	}

	/**
	 *
	 * @return the dialogTree
	 */
	public DialogTree getDialogTree() {
		return dialogTree;
	}

}
