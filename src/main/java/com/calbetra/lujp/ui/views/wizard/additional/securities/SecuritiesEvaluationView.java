package com.calbetra.lujp.ui.views.wizard.additional.securities;

import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.NumberedEntityLabel;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

/**
 * Registered under the route "securitiesEvaluation" and rendered inside MainLayout.
 */
@Route(value = "securitiesEvaluation", layout = MainLayout.class)
public class SecuritiesEvaluationView extends SplitViewFrameWizard {
	
	//~ Static attributes ................................................................................................................
	
    private static final long serialVersionUID = -1409443665888742667L;
    
    
    //~ Constructors .....................................................................................................................
    
    public SecuritiesEvaluationView() {
        // Initialize view
        setViewContent(createContent());
    }
    
    
    //~ Methods ..........................................................................................................................
    
    /**
     * Creates the GUI layout of the {@link SecuritiesEvaluationView} which holds the securities evaluation form.
     * 
     * @return the content layout of the view
     */
    private final Component createContent() {
    	
        FlexBoxLayout contentFrameLayout = createNoTableContentLayout();
 
        // This view has no separate label text, so the currency panel comes right after the info
        // text.
        IFHtmlKeyText seInfoText = new IFHtmlKeyText("X_REQUIRED_SECURITIESEVALUATION");
        contentFrameLayout.add(seInfoText);
        
        // add currency panel
        HorizontalLayout currencyPanel = createCurrencyPanel();
        contentFrameLayout.add(currencyPanel);
        
        // create form layout
        FormLayout formLayout = getFormLayout();
        contentFrameLayout.add(formLayout);
        
        return contentFrameLayout;
    }
    
    /**
     * Creates the currency panel.
     * 
     * @return {@link HorizontalLayout} containing the currency label on the right side.
     */
    private HorizontalLayout createCurrencyPanel() {
    	
    	HorizontalLayout currencyPanel = new HorizontalLayout();
    	currencyPanel.setWidthFull();
    	currencyPanel.setMargin(false);
    	currencyPanel.setPadding(false);
    	currencyPanel.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
    	currencyPanel.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
    	
    	// The currency label is bound to the field "F0152_101", the same field shown in the other
    	// wizard views' currency panels.
    	IFEntityLabel label = new IFEntityLabel("F0152_101");
    	currencyPanel.add(label);
    	
    	return currencyPanel;
    }
    
    /**
     * Creates the {@link FormLayout} holding the additional elements.
     * 
     * @return the form with one row per field
     */
    private FormLayout getFormLayout() {
    	
    	// Create form
        FormLayout detailForm = new FormLayout();
        // Two breakpoints: one column from 0em, so each label and field stack; five columns from
        // 20em, where label and field share a row.
        detailForm.setResponsiveSteps(
                new FormLayout.ResponsiveStep("0em", 1),
                new FormLayout.ResponsiveStep("20em", 5)
        );

        // add header text to form
        IFHtmlKeyText headerKeyText = new IFHtmlKeyText("securitiesEvaluation.header");
        // A colspan of 5 makes the header take the full row at the wide step, so the rows that
        // follow are not shifted sideways.
        detailForm.add(headerKeyText, 5);
        
        // Names follow different patterns, and "edv7730" is not in the F0154 style, but each one
        // goes through the same row builder and needs both a matching field and a ".keyNr" key.
        final String[] fieldNames = {
    			"F0154_2801",
    			"F0154_2802",
    			"edv7730"
        };
        
        for (String fieldName : fieldNames) {
        	addFormRow(detailForm, fieldName);
        }
    	
    	return detailForm;
    }
    
    /**
     * Creates an entry in the {@link FormLayout}.
     * 
     * @param formLayout the form to add the row to
     * @param fieldName the entity field shown in the row
     */
    private void addFormRow(FormLayout formLayout, String fieldName) {
    	    	
    	// The numbered label reads its key from the field name plus ".keyNr", e.g. "edv7730" gives
    	// "edv7730.keyNr".
    	NumberedEntityLabel label = new NumberedEntityLabel(fieldName + ".keyNr", fieldName);
    	// Label span 4 plus the field's single column makes the 5 columns of the wide step, so
    	// each label and value pair stays on one row.
    	formLayout.add(label, 4);
    	
    	IFIntegerField valueField = new IFIntegerField(fieldName, false);
    	formLayout.add(valueField);
    }
}
