/*
 * Holds one row of the branches grid in Branches. The constructor passes the model entity and row
 * index to GridDataBean. Getters and setters, whose names match the grid's column ids, read and
 * write a canton combo box item plus zip code and city strings.
 */
package com.calbetra.lujp.ui.views.wizard.common.branches;

import com.calbetra.component.combobox.IFComboBoxItem;
import com.calbetra.component.grid.GridDataBean;
import com.calbetra.fk.B.R.ModelEntity;

public class BranchesGridDataBean extends GridDataBean {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the selected combo box entry rather than plain text, and starts null until set.
     */
    private IFComboBoxItem<Object> branchCanton;

    private String branchZipCode;

    private String branchCity;

    public BranchesGridDataBean(ModelEntity data, Integer row) {
        super(data, row);
    }

    public IFComboBoxItem<Object> getBranchCanton() {
        return branchCanton;
    }

    public void setBranchCanton(IFComboBoxItem<Object> canton) {
        this.branchCanton = canton;
    }

    public String getBranchZipCode() {
        return branchZipCode;
    }

    public void setBranchZipCode(String zipCode) {
        this.branchZipCode = zipCode;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public void setBranchCity(String city) {
        this.branchCity = city;
    }

    @Override
    public String toString() {
        // Shows only zip code and city, and leaves out the canton.
        final StringBuilder builder = new StringBuilder();
        builder.append("BranchesGridDataBean [zipCode=");
        builder.append(this.branchZipCode);
        builder.append(", city=");
        builder.append(this.branchCity);
        builder.append("]");
        return builder.toString();
    }

}
