package com.calbetra.lujp.ui.views.wizard.additional.prevyerlosses;

import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

/**
 * Registered under the route "lossOffSetting" and rendered inside MainLayout; this view shares its
 * serialVersionUID value with ModuleManagementView.
 */
@Route(value = "lossOffSetting", layout = MainLayout.class)
public class LossOffSettingView extends SplitViewFrameWizard {
	
	//~ Static attributes ................................................................................................................
	
    private static final long serialVersionUID = -5503699238787220454L;
    
    
    //~ Constructors .....................................................................................................................
    
    public LossOffSettingView() {
        // Initialize view
        setViewContent(createContent());
    }
    
    
    //~ Methods ..........................................................................................................................
    
    /**
     * Creates the GUI layout of the {@link LossOffSettingView}.
     * 
     * @return the content layout of the view
     */
    private final Component createContent() {
    	
        FlexBoxLayout contentFrameLayout = createNoTableContentLayout();
        
        // header
        IFHtmlKeyText headerKeyText = new IFHtmlKeyText("lossOffSetting.header");
        contentFrameLayout.add(headerKeyText);
        
        // The currency panel sits between the header and the form, so the currency label appears
        // right-aligned just above the value column.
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
    	// Justifying to END pushes the single currency label to the right edge, which works only
    	// because the panel is set to full width.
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
        // Below 20em the form uses one column, so each label and field stack on top of each other;
        // from 20em up it uses five columns per row.
        detailForm.setResponsiveSteps(
                new FormLayout.ResponsiveStep("0em", 1),
                new FormLayout.ResponsiveStep("20em", 5)
        );

        // add header text to form
        IFHtmlKeyText headerKeyText = new IFHtmlKeyText("lossOffSetting.label");
        // A colspan of 5 makes the header fill a whole row at the wide step, so the field rows
        // start on the next line.
        detailForm.add(headerKeyText, 5);
        
        // The rows are shown in array order, one row per entry; an empty array leaves only the
        // header in the form.
        final String[] fieldNames = {
    			"F0154_S2501",
    			"F0154_S2502",
    			"F0154_S2503",
    			"F0154_S2504",
    			"F0154_S2505",
    			"F0154_S2506",
    			"F0154_S2507",
    			"F0154_S2508",
    			"F0154_S2509",
    			"F0154_S2510"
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
    	
    	IFHtmlEntityLabel label = new IFHtmlEntityLabel(fieldName);
    	// Label colspan 4 plus the field's default span of 1 fills exactly 5 columns, so each
    	// label and its field share one row; changing either span breaks that pairing.
    	formLayout.add(label, 4);
    	
    	// The same field name binds both the label and the integer field, so the label always
    	// describes the value next to it.
    	IFIntegerField valueField = new IFIntegerField(fieldName, false);
    	formLayout.add(valueField);
    }
}
