/*
 * Builds the submission step of a wizard, with copied person, firm and reference fields, an
 * access-code entry, a submit button and a button that opens a tax calculator dialog. All values,
 * validation and translations come from the single presenter's transient model. On submit the
 * model is validated first. Only when it has no ERROR or DIALOG_ERROR entries are the tax year,
 * person id and cleaned access code passed to the presenter's transfer. Success sets an
 * upload-finished flag and opens an info dialog that leads to the final wizard step, while a
 * TransferException opens an error dialog chosen by its error code.
 */
package com.calbetra.lujp.ui.views.wizard.submission;

import com.calbetra.fk.A.ModelValueAccessor;
import com.calbetra.component.button.IFEntityButton;
import com.calbetra.component.dialog.ConfirmDialogNopEvent;
import com.calbetra.component.dialog.IFAlertDescriptorConfirmDialog;
import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.calbetra.component.dialog.IFContextConfirmDialog;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.html.IFHyperlinkAnchor;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.component.util.lumo.LumoFontSize;
import com.calbetra.fk.B.C.AlertType;
import com.calbetra.fk.C.A.GoToDialogRequest;
import com.calbetra.fk.impl.C.AlertDescriptor;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.calbetra.lujp.ui.views.wizard.submission.taxcalculation.TaxCalculator;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.router.Route;

import java.util.List;
import java.util.logging.Level;

import org.vaadin.textfieldformatter.CustomStringBlockFormatter;

@Route(value = "attachmentsAuthorisation", layout = MainLayout.class)
public class SubmissionView extends SplitViewFrameWizard {

	private static final long serialVersionUID = 5047955167339764714L;

	/**
	 * Common keys resolved through the model's translations, not getTranslation, for the alert
	 * dialog button labels.
	 */
	private static final String COMMON_OK = "common.ok";
	private static final String COMMON_CANCEL = "common.cancel";		

	/**
	 * Wizard step that the success dialog's GoToDialogRequest moves to.
	 */
	private static final String WIZARD_FINAL_STEP   	   = "attachmentsReceipt";
	/**
	 * Prefix of the error message key, completed with "." and the lowercased error code, for
	 * example "submissionError.invalid_credentials".
	 */
	private static final String MSG_ACTION_ERROR    	   = "submissionError";
	/**
	 * Used both to build the label and field and to read the person id from the model on submit.
	 */
	private static final String PERSON_ID           	   = "STES1_PersID_Copy";
	private static final String ACCESS_CODE         	   = "firmData_accessCode";
	private static final String SUBMIT_BUTTON           = "action.uploadAttachments.btn";
	private static final String TAX_YEAR_ID         	   = "taxPeriod";          
	/**
	 * Model flag set to TRUE only after transfer returns without throwing.
	 */
	private static final String UPLOAD_FINISHED_ID = "inETaxFU_UploadFinished";

	private final SubmissionPresenter presenter = new SubmissionPresenter();

	private IFTextField accessCode;

	private IFEntityButton submitButton;

	/**
	 * Created lazily; its href is replaced from the presenter before every programmatic click.
	 */
	private IFHyperlinkAnchor invisbleTaxCalculationAnchor;

	public SubmissionView() {
		setViewContent(createContent());
	}

	private final Component createContent() {
		FlexBoxLayout content = createNoTableContentLayout();
		content.add(new IFHtmlKeyText("X_REQUIRED_AUTHORIZATION"));
		content.add(new IFHtmlKeyText("attachment.authority.header"));
		content.add(getBody());
		content.add(getMaintenanceAnchor());
		content.add(getInvisibleTaxCalculationAnchor());
		return content;
	}

	/*package*/ FormLayout getBody() {
		FormLayout body = new FormLayout();
		// Below 400px the form has two columns; from 400px it has six, so each label (2), field
		// (3) and empty Span (1) fill exactly one row.
		body.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 2), new FormLayout.ResponsiveStep("400px", 6));
		body.add(new IFHtmlEntityLabel(PERSON_ID),2);
		body.add(new IFTextField(PERSON_ID, false), 3);
		// Pads the sixth column so the next label starts on a new row.
		body.add(new Span());
		body.add(new IFHtmlEntityLabel("STES1_Firma_Copy"),2);
		body.add(new IFTextField("STES1_Firma_Copy", false), 3);
		body.add(new Span());
		body.add(new IFHtmlEntityLabel("STES1_Referenz_Copy"),2);
		body.add(new IFTextField("STES1_Referenz_Copy", false), 3);
		body.add(new Span());
		body.add(new IFHtmlEntityLabel(ACCESS_CODE),2);
		body.add(getCodeField(), 3);
		body.add(new Span());
		// Blank two-column cell in the label position so the button lines up under the fields.
		body.add(new Span(), 2);
		body.add(getSubmitButton(), 3);
		body.add(new Span());
		body.add(new Span(), 2);
		body.add(createTaxCalculationDialog(), 3);
		body.add(new Span());
		return body;
	}

	private IFEntityButton getSubmitButton() {
		// Built once; later calls return the same instance.
		if (submitButton == null) {
			submitButton = new IFEntityButton(SUBMIT_BUTTON, event -> {
				onSubmit();
				// setDisableOnClick disables the button on click, and it is re-enabled once
				// onSubmit returns normally, whether validation failed, transfer failed or it
				// succeeded.
				submitButton.setEnabled(true);
			});
			submitButton.setThemeName("primary");
			submitButton.setDisableOnClick(true);
		}
		return submitButton;
	}

	private IFTextField getCodeField() {
		// A new field is created on each call and replaces the reference that onSubmit reads.
		this.accessCode = new IFTextField(ACCESS_CODE, false);
		this.accessCode.setPlaceholder(getTranslation("submission.pattern.accesscode"));
		// EAGER makes the listener run on every keystroke rather than on blur.
		this.accessCode.setValueChangeMode(ValueChangeMode.EAGER);
		this.accessCode.addValueChangeListener(event -> {
			// Four blocks of 4 characters plus 3 dashes give 19 characters, so the field loses
			// focus once the code is complete, and also when it is cleared.
			if(this.accessCode.isEmpty() || event.getValue().length() >= 19) {
				this.accessCode.blur();
			}
		});

		CustomStringBlockFormatter.Options options = new CustomStringBlockFormatter.Options();
		// The formatter shows "ABCD1234EFGH5678" as "ABCD-1234-EFGH-5678".
		options.setBlocks(new int[]{4, 4, 4, 4});
		options.setDelimiters(new String[]{"-"});
		final CustomStringBlockFormatter formatter = new CustomStringBlockFormatter(options);
		formatter.extend(this.accessCode);

		return this.accessCode;
	}

	private HorizontalLayout getMaintenanceAnchor() {
		HorizontalLayout anchorLayout = new HorizontalLayout();
		Icon icon = new Icon(VaadinIcon.GLOBE);
		icon.setColor("green");
		anchorLayout.add(icon);
		anchorLayout.add(new IFHyperlinkAnchor("https://steuern.lu.ch/steuererklaerung/wartungefiling", getTranslation("submission.link.maintenance")));
		return anchorLayout;
	}

	private final void onSubmit() {
		if (validate()) {
			// The tax year is read as a boxed long and narrowed to int; a null value would throw
			// on unboxing.
			int taxYear = (int)(long) new ModelValueAccessor() {}.getModelValue(getPresenter().getTransientModel(), TAX_YEAR_ID);
			String personId = (String)new ModelValueAccessor() {}.getModelValue(getPresenter().getTransientModel(), PERSON_ID);
			// Strips whitespace and the formatter's dashes, so "ABCD-1234-EFGH-5678" becomes
			// "ABCD1234EFGH5678" before it is passed as a char array.
			String code = accessCode.getValue().replaceAll("\\s", "").replaceAll("-", "");
			try {
				getPresenter().transfer(taxYear, null, personId, code.toCharArray());
				// Set before the dialog opens, so the flag is in the model by the time the user
				// moves on to the final step.
				new ModelValueAccessor() {}.setModelValue(getPresenter().getTransientModel(), UPLOAD_FINISHED_ID, Boolean.TRUE);
				createConfirmDialog(AlertType.INFO, getTranslation("submissionFinished"), new GoToDialogRequest(WIZARD_FINAL_STEP)).open();
			} catch (TransferException cause) {
				// The error code is lowercased to match the translation key, for example
				// INVALID_TAX_YEAR becomes "submissionError.invalid_tax_year".
				String message = getTranslation(MSG_ACTION_ERROR + "." + cause.getErrorCode().toLowerCase());
				createConfirmDialog(AlertType.ERROR, message, new ConfirmDialogNopEvent()).open();
				getLogger().log(Level.SEVERE, "Error executing the submission", cause);
			}
		}
	}

	private final boolean validate() {
		com.calbetra.fk.B.H.ModelValidation model = getPresenter().getTransientModel().getValidation();
		// Runs validation of the whole model and collects the resulting entries.
		List containers = model.validate(null).getEntries();
		// Only ERROR and DIALOG_ERROR entries block submission; any other severity lets it
		// proceed.
		if (model.countEntries(com.calbetra.fk.B.H.Severity.ERROR, containers)
				+ model.countEntries(com.calbetra.fk.B.H.Severity.DIALOG_ERROR, containers) > 0) {
			createConfirmDialog(AlertType.ERROR, getTranslation("subissionError.incomplete"), new ConfirmDialogNopEvent()).open();
			return false;
		}

		return true;
	}

	private IFAlertDescriptorConfirmDialog createConfirmDialog(AlertType type, String message, Object event) {
		AlertDescriptor confirmDescriptor = new AlertDescriptor(type, message);
		// The first button is both default and confirm button.
		confirmDescriptor.setDefaultButton(0);
		confirmDescriptor.setConfirmButtons(0);

		com.calbetra.fk.B.D.ModelTranslations translations = getPresenter().getTransientModel().getTranslations();
		String okText = translations.getCommonText(getLocale(), COMMON_OK);
		String cancelText = translations.getCommonText(getLocale(), COMMON_CANCEL);
		// QUESTION and WARNING get OK and Cancel; every other type gets OK only.
		if (AlertType.QUESTION.equals(type) || AlertType.WARNING.equals(type)) {
			confirmDescriptor.setButtonLabels(okText, cancelText);
		} else {
			confirmDescriptor.setButtonLabels(okText);
		}
		// The event is what confirming triggers: a GoToDialogRequest after success, a
		// ConfirmDialogNopEvent for errors.
		return new IFAlertDescriptorConfirmDialog(confirmDescriptor, event);
	}

	private final SubmissionPresenter getPresenter() {
		return presenter;
	}
	
	private IFEntityButton createTaxCalculationDialog() {
		IFEntityButton dialogButton = new IFEntityButton("tcButton");
		UIUtils.setFontSize(LumoFontSize.XS, dialogButton);
		dialogButton.addClickListener(event -> {
			// A fresh dialog with a new TaxCalculator is built on each click, so no form state
			// carries over between openings.
			IFContextConfirmDialog dialog = UIUtils.createContextDialog(IFConfirmDialogVariant.WIDTH_SMALL, "taxCalculator");
			dialog.setCancelText(getTranslation("taxcalculation.button.cancel"));
			dialog.setConfirmText(getTranslation("taxcalculation.button.save"));
			dialog.addConfirmListener(confirmEvent -> {
				// The href is read again from the presenter at confirm time, then the anchor is
				// clicked to follow it.
				getInvisibleTaxCalculationAnchor().setHref(getPresenter().getTaxCalculationHref());
				getInvisibleTaxCalculationAnchor().click();
			});
			dialog.add(new TaxCalculator());
			dialog.open();
		});
		return dialogButton;
	}

	private IFHyperlinkAnchor getInvisibleTaxCalculationAnchor() {
		if (invisbleTaxCalculationAnchor == null) {
			// First created during createContent, using the presenter's href at that moment.
			invisbleTaxCalculationAnchor = new IFHyperlinkAnchor(getPresenter().getTaxCalculationHref());
		}
		return invisbleTaxCalculationAnchor;
	}

}
