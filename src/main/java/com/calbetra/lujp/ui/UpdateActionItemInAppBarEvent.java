package com.calbetra.lujp.ui;

import com.calbetra.fk.C.A_2;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.ComponentEvent;

/**
 * Carries the dialog tree used to update the action item in the app bar.
 */
public class UpdateActionItemInAppBarEvent extends ComponentEvent<SplitViewFrameWizard> {

	private static final long serialVersionUID = -1364261793428999409L;
	
	private A_2 dialogTree;

	public UpdateActionItemInAppBarEvent(SplitViewFrameWizard source, boolean fromClient, A_2 dialogTree) {
		super(source, fromClient);
		this.dialogTree = dialogTree;
	}

	/**
	 *
	 * @return the dialogTree
	 */
	public A_2 getDialogTree() {
		return dialogTree;
	}

}
