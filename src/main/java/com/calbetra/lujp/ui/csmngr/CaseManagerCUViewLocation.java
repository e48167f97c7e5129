/*
 * Builds the new-case form step that asks for a storage location and a case name, and rebuilds its
 * content on every attach. Outside web mode, a read-only path field starts from the user's
 * preferred storage location. It changes only through a button that passes the current path to the
 * browser function selectTaxCasesPath. The client-callable setTaxCasesPath fires a
 * SelectNewLocationCalledEvent on the UI, and the view's own listener applies that path. Both
 * fields are bound to ProductMetadata through the inherited binder, and the case name is checked
 * for uniqueness against the chosen path.
 */
package com.calbetra.lujp.ui.csmngr;

import com.google.common.base.Strings;
import com.calbetra.services.Services;
import com.calbetra.build.BuildInfo;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.UserPreferences;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClientCallable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.textfield.TextFieldVariant;
import com.vaadin.flow.data.validator.StringLengthValidator;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.shared.Registration;

/**
 * This view collects user input related to tax case storage location plus
 * case name.
 */
public class CaseManagerCUViewLocation extends CaseManagerCUNewCaseView {

    private static final long serialVersionUID = 4139203567471358792L;

    /**
     * Set only when the location controls are built, which happens outside web mode; otherwise it
     * stays null, and the uniqueness check then passes a null path to the presenter.
     */
    private TextField taxCasesPath;

    public CaseManagerCUViewLocation(ProductMetadata product, CaseManagerPresenter presenter) {
        super(product, presenter);
    }

    @Override
    protected void onAttach(AttachEvent event) {
        // The content and its listeners are created again on each attach, so the path field starts
        // from the default location every time the view is shown.
        super.onAttach(event);
        setContent(this.getContentComponent());
    }

    @Override
    protected boolean hasSaveNavi() {
        return true;
    }

    /**
     * Does not write the field directly: it fires the event on the UI so the listener from
     * getContentComponent applies the value and re-enables the select button. It needs the view to
     * be attached, because getUI().get() throws otherwise.
     */
    @ClientCallable
    public final void setTaxCasesPath(final String taxCasesPath) {
        ComponentUtil.fireEvent(this.getUI().get(), new SelectNewLocationCalledEvent(this, false, taxCasesPath));
    }

    private final Component getContentComponent() {
        VerticalLayout layout = new VerticalLayout();
        layout.setMargin(false);
        layout.setPadding(false);

        // In web mode no location field is bound, so the binder leaves the bean's location
        // untouched.
        if (!Services.getInstance().getAppConfiguration().isWebMode()) {
            // path to tax cases
            HorizontalLayout locationLayout = new HorizontalLayout();
            locationLayout.setSpacing(true);
            locationLayout.setPadding(false);
            locationLayout.setMargin(false);
            locationLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
            locationLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.START);
            locationLayout.setWidthFull();
        
            TextField taxCasesPath = new TextField(this.getTranslation("csmngr.editor.location.title"));
            taxCasesPath.setId("taxCasesPath");

            final String defaultLocation = this.getDefaultLocation();
            // A missing preference gives the field's empty value, which fails the required check
            // below until a path is chosen.
            taxCasesPath.setValue(defaultLocation != null ? defaultLocation : taxCasesPath.getEmptyValue());
            // Read-only, so the path can change only through the select button and the event
            // listener.
            taxCasesPath.setReadOnly(true);
            taxCasesPath.setClearButtonVisible(false);
            taxCasesPath.setAutoselect(true);

            taxCasesPath.addThemeVariants(TextFieldVariant.LUMO_SMALL);
            taxCasesPath.getStyle().set("flex-grow", "1");

            taxCasesPath.setRequired(true);

            locationLayout.setAlignSelf(FlexComponent.Alignment.STRETCH, taxCasesPath);
            this.taxCasesPath = taxCasesPath;

            Button selectCasesPath = new Button(this.getTranslation("settings.dialog.case.path.btn.text")); 
            selectCasesPath.setId("taxCasesPathBtn");
            // Disabled on click so a second request cannot start while one is open; the event
            // listener re-enables it.
            selectCasesPath.setDisableOnClick(true);
            selectCasesPath.addThemeVariants(ButtonVariant.LUMO_SMALL, ButtonVariant.LUMO_ERROR);
            selectCasesPath.getStyle().set("align-self", "flex-end");
            final Registration clickRegistration = selectCasesPath.addClickListener(e -> {
                this.getUI().ifPresent(ui -> {
                    // Hands the browser this view's element, on which setTaxCasesPath is
                    // client-callable, together with the current path.
                    ui.getPage().executeJs("selectTaxCasesPath($0, $1)", this.getElement(), this.taxCasesPath.getValue());
                });
            });
            this.getRegistrations().add(clickRegistration);
            // Registered on the UI because setTaxCasesPath fires the event there. A null or empty
            // location leaves the path unchanged, and the finally block re-enables the button even
            // if setValue throws.
            final Registration newLocationRegistration = ComponentUtil.addListener(this.getUI().get(), SelectNewLocationCalledEvent.class, e -> {
                try {
                    if (!Strings.isNullOrEmpty(e.getNewLocation())) {
                        this.taxCasesPath.setValue(e.getNewLocation());
                    }
                } finally {
                    selectCasesPath.setEnabled(true);
                }
            });
            this.getRegistrations().add(newLocationRegistration);

            locationLayout.add(taxCasesPath, selectCasesPath);
            layout.add(locationLayout);

            String emptyLocationMessage = this.getTranslation("csmngr.editor.location.validation");
            // The getter prefers the bean's stored location and falls back to the user default,
            // which may be null. The length validator, with minimum 1 and no maximum, rejects an
            // empty path.
            this.getBinder().forField(taxCasesPath).asRequired(new StringLengthValidator(emptyLocationMessage, 1, null))
                .bind((ProductMetadata m) -> m.getLocation().isPresent() ? m.getLocation().get() : this.getDefaultLocation(), (ProductMetadata m, String s) -> m.setLocation(s));
        }

        TextField caseName = new TextField(this.getTranslation("csmngr.editor.name", BuildInfo.getProperty("tax.period")));
        caseName.addThemeVariants(TextFieldVariant.LUMO_SMALL);
        caseName.setAutoselect(true);
        caseName.setClearButtonVisible(true);
        caseName.setWidthFull();
        // The suffix shows the file extension configured for the current tax period, looked up
        // under "taxcase.filename.extension." followed by that period.
        caseName.setSuffixComponent(new Label(Services.getInstance().getAppConfiguration().getString("taxcase.filename.extension." + BuildInfo.getProperty("tax.period"))));
        layout.add(caseName);

        // the case name must be unique at the chosen storage location
        SerializablePredicate<String> isUnique = (String s) -> this.getCaseManagerPresenter().isProductUnique(caseName.getValue(), taxCasesPath != null ? taxCasesPath.getValue() : null);

        // Validation runs as required first, then uniqueness. The predicate ignores its argument
        // and reads caseName directly. Its taxCasesPath is the field, not the local from the if
        // block, so in web mode the presenter receives a null path.
        this.getBinder().forField(caseName)
            .asRequired(new StringLengthValidator(this.getTranslation("csmngr.editor.name.empty"), 1, null))
            .withValidator(isUnique, this.getTranslation("csmngr.editor.name.duplicate"))
            .bind(ProductMetadata::getName, ProductMetadata::setName);

        return layout;
    }

    private final String getDefaultLocation() {
        String defaultLocation = null;
        // Throws if the Optional from getCurrentUser() is empty. A null UserPreferences gives null here, which
        // callers turn into an empty field.
        UserPreferences userPreferences = Services.getInstance().getCurrentUser().get().getUser().getUserPreferences();
        if (userPreferences != null) {
            defaultLocation = userPreferences.getProductStorageLocation();
        }
        return defaultLocation;
    }
}
