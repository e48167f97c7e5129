/*
 * Builds the branch-data wizard page at route branchData. From top to bottom it shows a required
 * notice, a yes/no radio group from UIUtils keyed X_Hat_Zweigniederlassungen, an editable branches
 * grid and an entity checkbox keyed X_Steuerausscheidung. The grid rows are BranchesGridDataBean
 * objects, and the column ids match their field names. The content is assembled once in the
 * constructor.
 */
package com.calbetra.lujp.ui.views.wizard.common.branches;

import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.grid.IFGridView;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.radiobutton.IFKeyRadioButtonGroupBoolean;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.router.Route;

@Route(value = "branchData", layout = MainLayout.class)
public class Branches extends SplitViewFrameWizard {

    private static final long serialVersionUID = -5503699238787220454L;

    public Branches() {
        super();
        this.setViewContent(this.createContent());
    }

    private final Component createContent() {
        FlexBoxLayout content = this.createNoTableContentLayout();

        IFHtmlKeyText lable = new IFHtmlKeyText("X_REQUIRED_BRANCHES");
        content.add(lable);

        IFKeyRadioButtonGroupBoolean optionDatas = UIUtils.createYesNoRadioGroup("X_Hat_Zweigniederlassungen");
        content.add(optionDatas);

        content.add(getTable());

        IFEntityCheckbox branchAllocation = new IFEntityCheckbox("X_Steuerausscheidung");
        content.add(branchAllocation);

        return content;
    }

    /**
     * Static because it reads no view state; each call builds a new grid with one combo box column
     * and two text field columns.
     */
    private static final IFGridView<BranchesGridDataBean> getTable() {

        IFGridView<BranchesGridDataBean> grid = new IFGridView<>("branches", BranchesGridDataBean.class);
        grid.setSizeFull();
        grid.getGrid().setSizeFull();

        // The id must equal the field name in BranchesGridDataBean; a combo box column fits that
        // field's IFComboBoxItem type.
        Grid.Column<BranchesGridDataBean> cantonColumn = grid.addComboBoxColumn("branchCanton");
        cantonColumn.setTextAlign(ColumnTextAlign.START);
        // Each column is start-aligned and sized to its content through auto width, rather than
        // sharing space evenly.
        cantonColumn.setAutoWidth(true);

        Grid.Column<BranchesGridDataBean> zipCodeColumn = grid.addTextFieldColumn("branchZipCode");
        zipCodeColumn.setTextAlign(ColumnTextAlign.START);
        zipCodeColumn.setAutoWidth(true);

        Grid.Column<BranchesGridDataBean> cityColumn = grid.addTextFieldColumn("branchCity");
        cityColumn.setTextAlign(ColumnTextAlign.START);
        cityColumn.setAutoWidth(true);

        return grid;
    }
}
