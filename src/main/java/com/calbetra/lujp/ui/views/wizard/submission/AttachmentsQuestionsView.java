/*
 * Builds the wizard step that asks whether attachments go in online or offline: a navigation hint
 * followed by one boolean radio group keyed "onlineSubmit". The view holds no state and registers
 * no listeners; it only lays out the key-based components.
 */
package com.calbetra.lujp.ui.views.wizard.submission;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.radiobutton.IFKeyRadioButtonBoolean;
import com.calbetra.component.radiobutton.IFKeyRadioButtonGroupBoolean;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.radiobutton.RadioGroupVariant;
import com.vaadin.flow.router.Route;

import java.util.Arrays;

@Route(value = "attachmentsQuestions", layout = MainLayout.class)
public class AttachmentsQuestionsView extends SplitViewFrameWizard {

	// /////////////////////////////////////////////////////////////////////////
	// attributes
	// /////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 9157212761416521055L;

	// /////////////////////////////////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////////////////////////////////
	public AttachmentsQuestionsView() {
		this.setViewContent(createContent());
	}

	// /////////////////////////////////////////////////////////////////////////
	// private methods
	// /////////////////////////////////////////////////////////////////////////
	private final Component createContent() {
		// get base container
		FlexBoxLayout content = createNoTableContentLayout();

		// add nav info
		IFHtmlKeyText navInfoText = new IFHtmlKeyText("X_REQUIRED_QUESTIONS");
		content.add(navInfoText);

		// create questions
		var group = new IFKeyRadioButtonGroupBoolean("onlineSubmit");
		// TRUE is the online option and FALSE the offline option; each entry carries a text key
		// rather than display text.
		group.setItems(Arrays.asList(
				new IFKeyRadioButtonBoolean(Boolean.TRUE, "attachment.onlineOption"),
				new IFKeyRadioButtonBoolean(Boolean.FALSE, "attachment.offlineOption")));
		// Stacks the two options vertically instead of placing them side by side.
		group.addThemeVariants(RadioGroupVariant.LUMO_VERTICAL);
		content.add(group);

		return content;
	}

}
