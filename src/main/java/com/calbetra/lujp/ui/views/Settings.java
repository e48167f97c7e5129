/*
 * Builds a modal settings dialog with two tabs: a read-only storage path picked through a
 * client-side directory chooser, and proxy host and port fields governed by a checkbox. Every
 * field starts from the current user's preferences, which are read afresh through the service
 * singleton on each access. The path button asks a client script to show the chooser, and the
 * script reports back through the client-callable setter, which also re-enables the button.
 * Confirming writes all fields into the preferences and saves the user, and the dialog closes only
 * when that save succeeds.
 */
package com.calbetra.lujp.ui.views;

import com.google.common.base.Strings;
import com.calbetra.component.HasDesktopCode;
import com.calbetra.component.IFHasClose;
import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.calbetra.component.tabs.IFPaginatedTabs;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.calbetra.services.data.UserPreferences;
import com.vaadin.flow.component.ClientCallable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasTheme;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.IntegerField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.textfield.TextFieldVariant;

import java.util.logging.Level;

@HasDesktopCode(comment = "This view has content valid only for desktop")
public final class Settings extends ConfirmDialog implements Loggable, HasTheme, IFHasClose {

	private static final long serialVersionUID = -2200681550835511675L;
	private final TextField	taxCasesPath;
	/**
	 * Button to select product storage location.
	 */
	final Button taxCasesPathBtn;
	
	private final Checkbox useProxySettings;
	private final TextField proxyHost;
	private final IntegerField proxyPort;
	
	private SettingsPresenter presenter;

	public Settings(){
		super();
		
		setId("settings-dialog");
		
		// No reject button is shown; cancel is the only way to leave without saving.
		setRejectable(false);
		setCancelable(true);
		setCancelText(getTranslation("settings.dialog.btn.cancel"));
		setCancelButtonTheme("small");

		// widen the settings dialog
		addThemeName(IFConfirmDialogVariant.WIDTH_MEDIUM.getVariantName());
		
		taxCasesPath = new TextField(getTranslation("settings.dialog.case.path"));
		taxCasesPathBtn = new Button(getTranslation("settings.dialog.case.path.btn.text"));
		
		useProxySettings = new Checkbox(getTranslation("settings.dialog.proxy.tab.useproxy"));
		useProxySettings.setAriaLabel(getTranslation("settings.dialog.proxy.tab.useproxy"));
		useProxySettings.getStyle().set("font-size", "var(--lumo-font-size-s)");
		
		proxyHost = new TextField(getTranslation("settings.dialog.proxy.tab.host"));
		proxyHost.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		proxyHost.setClearButtonVisible(true);
		
		proxyPort = new IntegerField(getTranslation("settings.dialog.proxy.tab.port"));
		proxyPort.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		proxyPort.setClearButtonVisible(true);
		
		setHeader(getTranslation("settings.dialog.title"));
		// Must run after all fields are constructed, because the tab builders configure the fields
		// and load their initial values.
		setText(getContent());
		
		setActions();
		
		// Created last, once the dialog is fully built, and given a back reference to this dialog.
		presenter = new SettingsPresenter(this);
	}

	/**
	 * It's called from client script to notify the server 
	 * on dialog selection.
	 */
	@ClientCallable
	public final void setTaxCasesPath(final String path) {
		// The finally block re-enables the button even when the path is null or empty or setValue
		// throws, since the button disabled itself on click; an empty or null path keeps the
		// previous value.
		try{
			if(!Strings.isNullOrEmpty(path)) taxCasesPath.setValue(path);
		}finally {
			taxCasesPathBtn.setEnabled(true);
		}
	}
	
	private final Component getContent() {
		final Div content = new Div();
		content.setSizeFull();
		
		final IFPaginatedTabs tabs = new IFPaginatedTabs();
		tabs.addTab(getTranslation("settings.dialog.case.tab.title"), getTaxCasesPathLayout());
		tabs.addTab(getTranslation("settings.dialog.proxy.tab.title"), getProxyTabContent());
		tabs.setSizeFull();
		
		// The tab strip and its pages container are added side by side, so both the headers and
		// the selected page are shown.
		content.add(tabs, tabs.getPagesContainer());
		return content;
	}
	
	private final FormLayout getProxyTabContent() {
		// Registered before the stored value is applied below, so a stored true already marks the
		// host and port as required; unchecking clears both fields so the save writes empty values
		// for them.
		useProxySettings.addValueChangeListener(e -> {
			if (e.getValue().booleanValue()) {
				proxyHost.setRequired(true);
				proxyPort.setRequiredIndicatorVisible(true);
			} else {
				proxyHost.setRequired(false);
				proxyHost.setValue(proxyHost.getEmptyValue());
				proxyPort.setRequiredIndicatorVisible(false);
				proxyPort.setValue(proxyPort.getEmptyValue());
			}
		});
		
		useProxySettings.setValue(getUserPref().isUseProxy());
		// TextField does not accept null, so a missing host falls back to the field's empty value.
		if(getUserPref().getProxyHost() != null) proxyHost.setValue(getUserPref().getProxyHost());
		else proxyHost.setValue(proxyHost.getEmptyValue());
		// A null port simply leaves the IntegerField empty.
		proxyPort.setValue(getUserPref().getProxyPort());
		proxyPort.setMaxWidth("25%");
		
		final FormLayout layout = new FormLayout();
		// Use one column by default
		layout.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1));
		
		final Span text = new Span(getTranslation("settings.dialog.proxy.tab.text"));
		text.getStyle().set("font-size", "var(--lumo-font-size-s)");
		layout.add(text);
		layout.add(new Paragraph());
		layout.add(useProxySettings);
		layout.add(proxyHost);
		layout.add(proxyPort);
		return layout;
	}
	
	/**
	 * Builds the storage location row. The button asks the client script
	 * selectTaxCasesPath to show a directory selection dialog; the result
	 * comes back through {@link #setTaxCasesPath(String)}.
	 */
	private final HorizontalLayout getTaxCasesPathLayout() {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setSpacing(true);
		layout.setPadding(false);
		layout.setMargin(false);
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setJustifyContentMode(FlexComponent.JustifyContentMode.START);
		layout.setWidthFull();
		
		taxCasesPath.setId("taxCasesPath");
		// Same null fallback as for the proxy host, for the same reason.
		final String taxCasePathVal = getUserPref().getProductStorageLocation() != null 
				? getUserPref().getProductStorageLocation()
				: taxCasesPath.getEmptyValue();
		taxCasesPath.setValue(taxCasePathVal);
		// Read-only, so the path can change only through the directory chooser and
		// setTaxCasesPath.
		taxCasesPath.setReadOnly(true);
		taxCasesPath.setClearButtonVisible(false);
		taxCasesPath.setAutoselect(true);
		taxCasesPath.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		taxCasesPath.getStyle().set("flex-grow", "1");
		layout.setAlignSelf(FlexComponent.Alignment.STRETCH, taxCasesPath);
		
		taxCasesPathBtn.setId("taxCasesPathBtn");
		// Stays disabled until setTaxCasesPath runs, which blocks a second chooser request while
		// one is open.
		taxCasesPathBtn.setDisableOnClick(true);
		taxCasesPathBtn.addThemeVariants(ButtonVariant.LUMO_SMALL, ButtonVariant.LUMO_ERROR);
		taxCasesPathBtn.getStyle().set("align-self", "flex-end");
		taxCasesPathBtn.addClickListener(e -> {
			// Passes this dialog's element and the current path; the script calls setTaxCasesPath
			// on that element with the chosen directory.
			getUI().ifPresent(ui -> ui.getPage().executeJs("selectTaxCasesPath($0, $1)"
					, getElement(), taxCasesPath.getValue()));
		});
		
		layout.add(taxCasesPath, taxCasesPathBtn);
		return layout;
	}
	
	private final UserPreferences getUserPref() {
		// Optional.get() throws NoSuchElementException when no user is logged in; each call
		// re-reads the current user.
		return  Services.getInstance().getCurrentUser().get().getUser().getUserPreferences();
	}
	
	private final void setActions() {
		// Preferences are changed in memory before the user is saved; if saving fails, the error
		// is logged and shown, the dialog stays open, and the changed values stay in memory.
		final Button save = new Button(getTranslation("settings.dialog.btn.confirm"), e -> {
			try {
				// If this call throws, the proxy values below are not written and the catch block
				// runs.
				getUserPref().changeProductStorageLocation(taxCasesPath.getValue());
				
				getUserPref().setUseProxy(useProxySettings.getValue());
				getUserPref().setProxyHost(proxyHost.getValue());
				getUserPref().setProxyPort(proxyPort.getValue());
				
				// here we'll save the user
				// dialog will be closed only in case of successful user save
				Services.getInstance().updateUser(Services.getInstance().getCurrentUser().get().getUser());
				this.close();
			}catch (Exception exc) {
				getLogger().log(Level.SEVERE, String.format("%s#setActions: error when saving user preferences"
						, this.getClass().getSimpleName()), exc);
				// Receives a translation key, not translated text.
				UIUtils.showErrorNotification(getUI(), "settings.dialog.save.error");
			}
		});
		
		save.setThemeName("small primary");
		setConfirmButton(save);
	}
	
	private final SettingsPresenter getPresenter() {
		return presenter;
	}
}
