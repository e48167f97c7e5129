/*
 * Builds a routed wizard page whose content is assembled once, in the constructor, and handed to
 * the inherited frame through setViewContent. createContent fills the frame's no-table content
 * layout from top to bottom: a key text, the question column from createFormLayout, then an entity
 * checkbox. createFormLayout puts a header text over ten yes/no radio groups, each made by
 * UIUtils.createYesNoRadioGroup from a single key. The view keeps no fields of its own beyond the
 * components it adds.
 */
package com.calbetra.lujp.ui.views.wizard.additional.modulemanagement;

import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.router.Route;

/**
 * Vaadin serves this view at the "moduleManagement" path and renders it inside MainLayout.
 */
@Route(value = "moduleManagement", layout = MainLayout.class)
public class ModuleManagementView extends SplitViewFrameWizard {
	
	//~ Static attributes ................................................................................................................
	
    private static final long serialVersionUID = -5503699238787220454L;
    
    
    //~ Constructors .....................................................................................................................
    
    public ModuleManagementView() {
        // Initialize view
        setViewContent(createContent());
    }
    
    
    //~ Methods ..........................................................................................................................
    
    /**
     * Creates the GUI layout of the {@link ModuleManagementView} which holds the module management form.
     * 
     * @return the content layout of the view
     */
    private final Component createContent() {
    	
        // Children appear in the order they are added, so the steps below fix the on-screen
        // sequence.
        FlexBoxLayout contentFrameLayout = createNoTableContentLayout();
        
        IFHtmlKeyText requiredModulesText = new IFHtmlKeyText("X_REQUIRED_MODULES");
        contentFrameLayout.add(requiredModulesText);
        
        // Placing the form here keeps the questions between the required-modules text and the
        // acceptance checkbox.
        contentFrameLayout.add(createFormLayout());
        
        // The checkbox is added last, so it renders below every question.
        IFEntityCheckbox qmAcceptedCheckbox = new IFEntityCheckbox("X_QMAccepted");
        contentFrameLayout.add(qmAcceptedCheckbox);
        
        return contentFrameLayout;
    }
    
    /**
     * Creates the {@link FlexLayout} holding the additional elements.
     * 
     * @return the column layout with the yes/no questions
     */
    private final Component createFormLayout() {
    	
    	// Create form
        FlexLayout layout;
        layout = new FlexLayout();
        // A column direction gives each radio group its own line; the default row direction would
        // place them side by side.
        layout.setFlexDirection(FlexLayout.FlexDirection.COLUMN);

        // add header text to form
        IFHtmlKeyText headerKeyText = new IFHtmlKeyText("title.modules.question");
        // The header goes in before the groups so it stays at the top of the column.
        layout.add(headerKeyText);
    
        // Create panels for each module point
        Component capitalTaxPanel = UIUtils.createYesNoRadioGroup("wizardCapitalTax");
        // Each call builds a separate yes/no group from its key; adding a question means one more
        // call at the position where it should appear.
        layout.add(capitalTaxPanel);

        Component amortisationPanel = UIUtils.createYesNoRadioGroup("X_QAmortisation");
        layout.add(amortisationPanel);
        
        Component lossOffsetPanel = UIUtils.createYesNoRadioGroup("X_QLossOffset");
        layout.add(lossOffsetPanel);
        
        Component storagePanel = UIUtils.createYesNoRadioGroup("X_QStorage");
        layout.add(storagePanel);
        
        Component secureitiesPanel = UIUtils.createYesNoRadioGroup("X_QSecurities");
        layout.add(secureitiesPanel);
        
        Component followingYearPanel = UIUtils.createYesNoRadioGroup("X_QFollowingYear");
        layout.add(followingYearPanel);
        
        Component investmentsPanel = UIUtils.createYesNoRadioGroup("X_QInvestments");
        layout.add(investmentsPanel);
        
        Component hiddenEquityPanel = UIUtils.createYesNoRadioGroup("X_QHiddenEquity");
        layout.add(hiddenEquityPanel);
        
        Component segmentAccountPanel = UIUtils.createYesNoRadioGroup("wizardSegmentAccounting");
        layout.add(segmentAccountPanel);
        
        Component remarkPanel = UIUtils.createYesNoRadioGroup("X_QRemark");
        layout.add(remarkPanel);
        
    	// The column is returned unattached, and createContent inserts it into the frame.
    	return layout;
    }
}
