/*
 * Builds the column of inputs shown for one context entry of the tax separation step, as a
 * vertical stack of single-field rows and empty gaps. The constructor hands the context and index
 * to the superclass, and getContent assembles the stack from the private factories below. Each
 * factory wraps one field or gap in its own horizontal row. Row order and row heights matter more
 * than anything else here, because each entry sits beside a matching row of the panel built by
 * TaxSeparationView.getTableLayout.
 */
package com.calbetra.lujp.ui.views.wizard.taxseparation;

import com.calbetra.component.context.IFAbstractContextContent;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.fk.B.R.ModelEntity;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

public final class TaxSeparationContextContent extends IFAbstractContextContent {
	private static final long serialVersionUID = -1128933035781060764L;

	/**
	 * Every field fills its row. The heights fix rows that must not size to their content:
	 * LABEL_HEIGHT for gaps beside header rows, FIELD_HEIGHT for the final gap, and
	 * WRAPPED_LABEL_FIELD_HEIGHT for two specific entries.
	 */
	private static final String FIELD_WIDTH = "100%";
	private static final String LABEL_HEIGHT = "26px";
	private static final String FIELD_HEIGHT = "44px";
	private static final String WRAPPED_LABEL_FIELD_HEIGHT = "52px";

	/**
	 * Both arguments go straight to the superclass. Nothing in this class reads them again.
	 */
	public TaxSeparationContextContent(final ModelEntity context,
	                                   final Integer index) {
		super(context, index);
	}

	@Override
	public Component getContent() {
		// Padding and spacing are off, so each row takes only the height its own layout gives it.
		// Extra gaps would push later entries out of line with the panel rows.
		final VerticalLayout contentLayout = new VerticalLayout();
		contentLayout.setPadding(false);
		contentLayout.setSpacing(false);

		// This order is a contract with TaxSeparationView.getTableLayout: 25 entries against 25
		// panel rows. For example, the two LABEL_HEIGHT gaps below sit beside the capital header
		// and the balance subtitle. Adding, removing or moving an entry here needs the same change
		// there.
		contentLayout.add(createTextField("X_ZWEIG_KANTON", WRAPPED_LABEL_FIELD_HEIGHT));
		contentLayout.add(createTextField("X_ZWEIGORT2"));
		contentLayout.add(getPlaceHolder(LABEL_HEIGHT));
		contentLayout.add(getPlaceHolder(LABEL_HEIGHT));
		contentLayout.add(createIntegerField("F8001_GRUNDSP"));
		contentLayout.add(createIntegerField("F8001_MAMOAUSP"));
		contentLayout.add(createIntegerField("F8001_WARENSP"));
		contentLayout.add(createIntegerField("F8001_UEBRIGSP"));
		contentLayout.add(createIntegerField("F8001_WKAAUS1SP"));
		contentLayout.add(createIntegerField("F8001_WKAAUS2SP"));
		contentLayout.add(createIntegerField("F8001_TOTALAKTIVASP"));
		contentLayout.add(createFloatField("F8001_TOTALAKTIVAPERCSP"));
		// Gap beside the profit header row of the panel.
		contentLayout.add(getPlaceHolder(LABEL_HEIGHT));
		contentLayout.add(createIntegerField("F8001_GEHLOHNSP"));
		contentLayout.add(createIntegerField("F8001_MIETZINSAWSP"));
		contentLayout.add(createIntegerField("F8001_UMSATZSP"));
		contentLayout.add(createFloatField("F8001_UMSATZPERCSP"));
		// Gap beside the rental income subtitle row of the panel.
		contentLayout.add(getPlaceHolder(LABEL_HEIGHT));
		contentLayout.add(createIntegerField("F8001_Verkaufsgewinn"));
		contentLayout.add(createIntegerField("F8001_MIETERTRAGSP"));
		contentLayout.add(createIntegerField("F8001_LIEGENSCHSP"));
		// Taller row, matching the fixed WRAPPED_LABEL_FIELD_HEIGHT used for the canton entry at
		// the top.
		contentLayout.add(createIntegerField("F8001_GVLIEGENSCHSP", WRAPPED_LABEL_FIELD_HEIGHT));
		contentLayout.add(createIntegerField("F8001_ABLIEGENSCHSP"));
		contentLayout.add(createIntegerField("F8001_DIRSTSP"));
		// FIELD_HEIGHT rather than LABEL_HEIGHT: the panel's last row is a total that carries a
		// field but has nothing in this column.
		contentLayout.add(getPlaceHolder(FIELD_HEIGHT));

		return contentLayout;
	}

	/**
	 * Plain wrapper with no fixed height, so the row takes the field's own height. The false flag
	 * is the same one TaxSeparationView.createIntegerField passes as isMandetory.
	 */
	private final HorizontalLayout createIntegerField(final String entityId) {
		final IFIntegerField field = new IFIntegerField(entityId, false);
		field.setWidth(FIELD_WIDTH);

		final HorizontalLayout layout = new HorizontalLayout();
		layout.add(field);

		return layout;
	}

	/**
	 * Unlike the one-argument form, the row is pinned to the given height and its field is centred
	 * vertically, so the field sits mid-row when the row is taller than the field.
	 */
	private final HorizontalLayout createIntegerField(final String entityId,
	                                                  final String height) {
		final IFIntegerField field = new IFIntegerField(entityId, false);
		field.setWidth(FIELD_WIDTH);

		final HorizontalLayout layout = new HorizontalLayout();
		layout.setSpacing(true);
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setHeight(height);
		layout.add(field);

		return layout;
	}

	/**
	 * Same plain wrapping, used for the two float entries in the stack.
	 */
	private final HorizontalLayout createFloatField(final String entityId) {
		final IFFloatField field = new IFFloatField(entityId, false);
		field.setWidth(FIELD_WIDTH);

		final HorizontalLayout layout = new HorizontalLayout();
		layout.add(field);

		return layout;
	}

	private final HorizontalLayout createTextField(final String entityId) {
		final IFTextField field = new IFTextField(entityId, false);
		field.setWidth(FIELD_WIDTH);

		final HorizontalLayout layout = new HorizontalLayout();
		layout.add(field);

		return layout;
	}

	private final HorizontalLayout createTextField(final String entityId,
	                                               final String height) {
		final IFTextField field = new IFTextField(entityId, false);
		field.setWidth(FIELD_WIDTH);

		final HorizontalLayout layout = new HorizontalLayout();
		layout.setSpacing(true);
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setHeight(height);
		layout.add(field);

		return layout;
	}

	/**
	 * Empty full-width row of fixed height that holds the place of a panel row with no value in
	 * this column.
	 */
	private final HorizontalLayout getPlaceHolder(final String height) {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setSpacing(true);
		layout.setHeight(height);
		layout.setWidth(FIELD_WIDTH);

		return layout;
	}
}
