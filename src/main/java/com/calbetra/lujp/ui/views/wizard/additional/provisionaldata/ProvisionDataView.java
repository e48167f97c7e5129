package com.calbetra.lujp.ui.views.wizard.additional.provisionaldata;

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
 * Registered under the route "provisionData" and rendered inside MainLayout.
 */
@Route(value = "provisionData", layout = MainLayout.class)
public class ProvisionDataView extends SplitViewFrameWizard {
	
	//~ Static attributes ................................................................................................................
	
    private static final long serialVersionUID = 5838498325530708240L;
    
    
    //~ Constructors .....................................................................................................................
    
    public ProvisionDataView() {
        // Initialize view
        setViewContent(createContent());
    }
    
    
    //~ Methods ..........................................................................................................................
    
    /**
     * Creates the GUI layout of the {@link ProvisionDataView} which holds the provision data form.
     * 
     * @return the content layout of the view
     */
    private final Component createContent() {
    	
        FlexBoxLayout contentFrameLayout = createNoTableContentLayout();
        
        // The info text and the label text come before the currency panel, so both appear above
        // the currency label and the form.
        IFHtmlKeyText pdInfoText = new IFHtmlKeyText("X_REQUIRED_PROVISIONDATA");
        contentFrameLayout.add(pdInfoText);
        
        // label text
        IFHtmlKeyText headerKeyText = new IFHtmlKeyText("provisionData.label");
        contentFrameLayout.add(headerKeyText);
        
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
    	
    	// The panel takes full width and justifies to END, so the currency label lines up at the
    	// right edge over the value fields.
    	HorizontalLayout currencyPanel = new HorizontalLayout();
    	currencyPanel.setWidthFull();
    	currencyPanel.setMargin(false);
    	currencyPanel.setPadding(false);
    	currencyPanel.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
    	currencyPanel.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
    	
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
        // At widths from 20em the grid has five columns, giving four columns for the label and one
        // for the value; narrower screens fall back to one stacked column.
        detailForm.setResponsiveSteps(
                new FormLayout.ResponsiveStep("0em", 1),
                new FormLayout.ResponsiveStep("20em", 5)
        );

        // add header text to form
        IFHtmlKeyText headerKeyText = new IFHtmlKeyText("provisionData.header");
        // Spanning all 5 columns keeps the header on its own row, so every field row that follows
        // starts at the left.
        detailForm.add(headerKeyText, 5);
        
        // Each name here creates one label and value row in this order; adding a name adds a row
        // with no further changes needed.
        final String[] fieldNames = {
    			"F0154_2901",
    			"F0154_2902"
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
    	    	
    	// The label key is built by appending ".keyNr" to the field name, e.g. "F0154_2901" gives
    	// "F0154_2901.keyNr", so each field needs a matching key under that name.
    	NumberedEntityLabel label = new NumberedEntityLabel(fieldName + ".keyNr", fieldName);
    	// A span of 4 leaves exactly one column at the 5-column step, so the value field stays on
    	// the same row as its label.
    	formLayout.add(label, 4);
    	
    	IFIntegerField valueField = new IFIntegerField(fieldName, false);
    	formLayout.add(valueField);
    }
}
