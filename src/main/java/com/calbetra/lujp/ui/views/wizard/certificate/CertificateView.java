/*
 * Builds the certificate wizard page at route certificate. The page shows a required notice, a
 * second text with an entity checkbox, an info text, and an editable grid of
 * CertificateGridDataProvider rows. The constructor builds the content once through createContent
 * and getGrid. Every column id constant equals a field name in CertificateGridDataProvider, so the
 * two classes must change together.
 */
package com.calbetra.lujp.ui.views.wizard.certificate;

import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.grid.IFGridView;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.router.Route;

@Route(value = "certificate", layout = MainLayout.class)
public class CertificateView extends SplitViewFrameWizard {

    private static final long serialVersionUID = -5660088170560421949L;

    private static final String X_REQUIRED_ID = "X_REQUIRED_CERTIFICATE";

    /**
     * Table identifier passed to IFGridView; all eight columns below are added to this grid.
     */
    private static final String TABLE_ID = "F6502_Bescheinigung";

    /**
     * This constant and the ones after it must stay identical to the matching field names in
     * CertificateGridDataProvider.
     */
    private static final String OFFICIAL_NAME_ID = "certificationNAME";

    private static final String FIRST_NAME_ID = "certificationVORNAME";

    private static final String ZIPCODE_ID = "certificationPLZ";

    private static final String CITY_ID = "certificationWOHNORT";

    private static final String DEDUCTION_ID = "certificationTOTALNETTO";

    private static final String BOARD_ID = "certificationBoardOfDirectors";

    private static final String SHAREHOLDER_ID = "certificationShareholder";

    private static final String DIRECTOR_ID = "certificationManagingDirector";

    public CertificateView() {
        this.setViewContent(this.createContent());

    }

    private final Component createContent() {
        // Uses the table variant of the content layout; the other wizard pages here use
        // createNoTableContentLayout.
        FlexBoxLayout content = this.createTableContentLayout();

        IFHtmlKeyText certificateLabel = new IFHtmlKeyText(X_REQUIRED_ID);
        content.add(certificateLabel);

        IFHtmlKeyText noSalaryExpensesLabel = new IFHtmlKeyText("certificate.label2");
        content.add(noSalaryExpensesLabel);
        IFEntityCheckbox expensesCb = new IFEntityCheckbox("F6502_keineLohnSpesen");
        content.add(expensesCb);

        IFHtmlKeyText infoLabel = new IFHtmlKeyText("certificate.label");
        content.add(infoLabel);

        content.add(this.getGrid());

        return content;
    }

    private final IFGridView<CertificateGridDataProvider> getGrid() {
        IFGridView<CertificateGridDataProvider> grid = new IFGridView<>(TABLE_ID, CertificateGridDataProvider.class);
        // Keeps the eight columns at least 1285px wide in total. setSizeFull on both the wrapper
        // and its inner Grid lets them grow beyond that.
        grid.setMinWidth("1285px");
        grid.setSizeFull();
        grid.getGrid().setSizeFull();

        grid.addTextFieldColumn(OFFICIAL_NAME_ID);

        grid.addTextFieldColumn(FIRST_NAME_ID);

        grid.addTextFieldColumn(ZIPCODE_ID);

        grid.addTextFieldColumn(CITY_ID);

        Grid.Column<CertificateGridDataProvider> deductionColumn = grid.addIntegerFieldColumn(DEDUCTION_ID);
        // Flex grow 4 gives this column four times the spare-width share of a column left at the
        // Vaadin default of 1.
        deductionColumn.setFlexGrow(4);

        // These three checkbox columns bind the Boolean role flags.
        grid.addCheckboxColumn(BOARD_ID);

        grid.addCheckboxColumn(SHAREHOLDER_ID);

        grid.addCheckboxColumn(DIRECTOR_ID);

        return grid;
    }

}
