/*
 * Shows the participator step of the wizard at route participator under MainLayout. Its content is
 * a required-fields note, a label and an editable grid of participator rows. The grid is tied to
 * the F0181_Teilhaber table with ParticipatorGridDataProvider as the row type. Each column is
 * named by a property of that class, so the MODEL_ID constants must match its getter and setter
 * names.
 */
package com.calbetra.lujp.ui.views.wizard.participator;

import com.calbetra.component.grid.IFGridView;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.router.Route;

@Route(value = "participator", layout = MainLayout.class)
public class ParticipatorView extends SplitViewFrameWizard
{
	private static final long serialVersionUID = 3261816983562414859L;

	private static final String X_REQUIRED_ID = "X_REQUIRED_PARTICIPATOR";

	private static final String TABLE_PARTICIPATOR            = "F0181_Teilhaber";
	/**
	 * Column ids: each string equals a property name in ParticipatorGridDataProvider. For example,
	 * partnerNUMMER matches getPartnerNUMMER and setPartnerNUMMER, so renaming one side without
	 * the other breaks the match.
	 */
	private static final String MODEL_ID_NUMBER               = "partnerNUMMER";
	private static final String MODEL_ID_NAME                 = "partnerNAME";
	private static final String MODEL_ID_ADDRESS              = "partnerADRESSE";
	private static final String MODEL_ID_AHVNR                = "partnerAHVNR";
	private static final String MODEL_ID_MUNICIPALITY         = "partnerGEMEINDE";
	private static final String MODEL_ID_CHECKBOX_T           = "partnerT";
	private static final String MODEL_ID_CHECKBOX_K           = "partnerK";
	private static final String MODEL_ID_ENTRY_DATE           = "partnerE";
	private static final String MODEL_ID_LEAVING_DATE         = "partnerA";

	// Column-Width
	private static final String WIDTH_SHORT_COLUMN = "8em";
	private static final String WIDTH_MEDIUM_COLUMN = "14em";
	private static final String WIDTH_LONG_COLUMN = "22em";

	public ParticipatorView()
	{
		// Content is built once, in the constructor, so each view instance gets its own grid.
		setViewContent(createContent());
	}
	
	private final Component createContent()
	{
		FlexBoxLayout layout = createTableContentLayout();
		layout.setMinWidth("30em");
		
		// The order of the adds sets the order on screen: note, then label, then grid.
		layout.add(new IFHtmlKeyText(X_REQUIRED_ID));
		
		layout.add(new IFHtmlKeyText("participator.label"));
		
		layout.add(getTable());
		
		return layout;
	}
	
    private final IFGridView<ParticipatorGridDataProvider> getTable() {
        IFGridView<ParticipatorGridDataProvider> table = new IFGridView<ParticipatorGridDataProvider>(TABLE_PARTICIPATOR, ParticipatorGridDataProvider.class);
        table.setSizeFull();
        table.getGrid().setSizeFull();

        // Flex grow 0 keeps every column at its set width; the nine widths add up to
        // 8+22+22+14+14+8+8+14+14 = 124em, well above the layout's 30em minimum width.
        table.addIntegerFieldColumn(MODEL_ID_NUMBER).setFlexGrow(0).setWidth(WIDTH_SHORT_COLUMN);
        table.addTextFieldColumn(MODEL_ID_NAME).setFlexGrow(0).setWidth(WIDTH_LONG_COLUMN);
        table.addTextFieldColumn(MODEL_ID_ADDRESS).setFlexGrow(0).setWidth(WIDTH_LONG_COLUMN);
        table.addTextFieldColumn(MODEL_ID_AHVNR).setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);
        table.addTextFieldColumn(MODEL_ID_MUNICIPALITY).setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);
        table.addCheckboxColumn(MODEL_ID_CHECKBOX_T).setFlexGrow(0).setWidth(WIDTH_SHORT_COLUMN);
        table.addCheckboxColumn(MODEL_ID_CHECKBOX_K).setFlexGrow(0).setWidth(WIDTH_SHORT_COLUMN);
        table.addDateFieldColumn(MODEL_ID_ENTRY_DATE).setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);
        table.addDateFieldColumn(MODEL_ID_LEAVING_DATE).setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);
        
        return table;
    }
}
