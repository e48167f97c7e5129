/*
 * Keeps a list of row beans in step with one table of the current model and shows them in a grid
 * whose cells are model-bound fields. rebuild reads the table's rows and makes one bean per row by
 * reflection, filling its properties through the setters that findSetters collects once. Cell
 * edits update the bean through setProperty, and model change events either rebuild everything or
 * refill a single bean. The model is read from the current UI at construction and again on attach,
 * which also registers the change listener that detach removes. While no listener is registered,
 * adding or deleting a row rebuilds directly.
 */
package com.calbetra.component.grid;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.combobox.IFComboBox;
import com.calbetra.component.combobox.IFComboBoxItem;
import com.calbetra.component.context.IFRowScope;
import com.calbetra.component.context.IFValueConverter;
import com.calbetra.component.datepicker.IFDatePicker;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Composite;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextFieldVariant;
import com.vaadin.flow.shared.Registration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * A table of the form model as a grid: one row per model row, one editable cell per column. Each
 * row is a bean of the given class, made through its constructor {@code (ModelEntity row, Integer index)};
 * the bean's properties named like the columns are filled from the model row and follow the cells.
 * The cells are the model-bound fields ({@link IFTextField}, {@link IFIntegerField}, ...) bound to
 * the row, so what is entered is stored in the model at once, and derived cells are read-only.
 * <p>
 * Above the grid a toolbar holds the caption (the table's label, unless the three-argument form
 * says false; {@link #setToolbar(Component)} replaces it) and the button that adds a row. Each row
 * has an edit button (a form with all columns of the row) and a delete button. The three can be
 * hidden. The component id is the table id.
 *
 * @param <T> the bean class
 */
public class IFGridView<T extends GridDataBean> extends Composite<VerticalLayout>
		implements HasSize, HasStyle, IFHasEntity, Loggable {

	private static final long serialVersionUID = 1L;

	private enum Kind {
		TEXT, INTEGER, FLOAT, DATE, CHECKBOX, COMBOBOX
	}

	private final String tableId;
	private final Class<T> beanType;
	private final Grid<T> grid = new Grid<>();
	private final HorizontalLayout toolbar = new HorizontalLayout();
	private final Div toolbarSlot = new Div();
	private final Button addButton = new Button();
	/**
	 * Insertion order is column order, which is also the field order of the edit form.
	 */
	private final Map<String, Kind> columnKinds = new LinkedHashMap<>();
	private final List<Grid.Column<T>> dataColumns = new ArrayList<>();
	private final Grid.Column<T> editColumn;
	private final Grid.Column<T> actionColumn;
	/**
	 * Position i holds the bean of model row i, as long as every bean could be made.
	 * onModelChanged relies on this to find a row's bean.
	 */
	private final List<T> beans = new ArrayList<>();
	/**
	 * Maps property name to setter, e.g. "amount" to setAmount. It is filled once in the
	 * constructor, before any bean is made.
	 */
	private final Map<String, Method> setters = new LinkedHashMap<>();

	private TransientModel model;
	/**
	 * True only after the last rebuild read the table without an IllegalArgumentException. It
	 * gates adding rows.
	 */
	private boolean tableKnown;
	/**
	 * Non-null only while the view is attached and a model was found. Add and delete use it to
	 * tell whether a model event will trigger the rebuild for them.
	 */
	private Registration modelRegistration;

	public IFGridView(String tableId, Class<T> beanType) {
		this(tableId, beanType, true);
	}

	/**
	 * @param tableId     the table id of the model
	 * @param beanType    the row bean class
	 * @param showCaption false: no caption (the table's label) above the grid
	 */
	public IFGridView(String tableId, Class<T> beanType, boolean showCaption) {
		this.tableId = tableId;
		this.beanType = beanType;
		// Runs first because fill, called by rebuild at the end of the constructor, needs the
		// setters.
		findSetters();
		// This model supplies the caption and column headers. attach may replace it later with the
		// then-current UI's model.
		model = IFRowScope.currentModel();

		final VerticalLayout layout = getContent();
		layout.setPadding(false);
		layout.setSpacing(false);
		layout.addClassName("if-grid-view");
		setId(tableId);

		toolbarSlot.addClassName("if-grid-toolbar");
		if (showCaption) {
			final Span caption = new Span(IFRowScope.label(model, tableId, layout));
			caption.getStyle().set("font-weight", "600");
			toolbarSlot.add(caption);
		}
		addButton.setText(IFRowScope.translate(layout, "grid.add", "Zeile hinzufügen"));
		addButton.setIcon(VaadinIcon.PLUS.create());
		addButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		addButton.setId(tableId + ".add");
		addButton.addClickListener(event -> addRow());
		toolbar.setWidthFull();
		toolbar.setPadding(false);
		toolbar.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		toolbar.add(toolbarSlot, addButton);
		toolbar.setFlexGrow(1, toolbarSlot);

		grid.setSelectionMode(Grid.SelectionMode.NONE);
		grid.addThemeVariants(GridVariant.LUMO_COMPACT, GridVariant.LUMO_COLUMN_BORDERS);
		grid.setAllRowsVisible(true);
		grid.setWidthFull();
		// The edit and delete columns are added before any data column; addColumn reorders them to
		// the end each time.
		editColumn = grid.addComponentColumn(this::createEditButton).setKey("if-edit").setFlexGrow(0)
				.setWidth("4em");
		actionColumn = grid.addComponentColumn(this::createDeleteButton).setKey("if-action").setFlexGrow(0)
				.setWidth("4em");

		layout.add(toolbar, grid);
		layout.setFlexGrow(1, grid);
		updateToolbar();

		addAttachListener(event -> attach());
		addDetachListener(event -> detach());
		// Fills the grid right away, so rows show even before the view is attached.
		rebuild();
	}

	/** The grid. */
	public Grid<T> getGrid() {
		return grid;
	}

	/** The table id. */
	@Override
	public String getModelId() {
		return tableId;
	}

	/** Puts the component at the toolbar's start, instead of the caption. */
	public void setToolbar(Component component) {
		toolbarSlot.removeAll();
		if (component != null) {
			toolbarSlot.add(component);
		}
		updateToolbar();
	}

	/** Shows or hides the button that adds a row. */
	public void setNewItemComponentVisible(boolean visible) {
		addButton.setVisible(visible);
		updateToolbar();
	}

	/** Shows or hides the column with the delete buttons. */
	public void setActionColumnVisible(boolean visible) {
		actionColumn.setVisible(visible);
	}

	/** Shows or hides the column with the edit buttons. */
	public void setEditColumnVisible(boolean visible) {
		editColumn.setVisible(visible);
	}

	public Grid.Column<T> addTextFieldColumn(String propertyId) {
		return addColumn(propertyId, Kind.TEXT);
	}

	public Grid.Column<T> addIntegerFieldColumn(String propertyId) {
		return addColumn(propertyId, Kind.INTEGER);
	}

	public Grid.Column<T> addFloatFieldColumn(String propertyId) {
		return addColumn(propertyId, Kind.FLOAT);
	}

	public Grid.Column<T> addDateFieldColumn(String propertyId) {
		return addColumn(propertyId, Kind.DATE);
	}

	public Grid.Column<T> addCheckboxColumn(String propertyId) {
		return addColumn(propertyId, Kind.CHECKBOX);
	}

	public Grid.Column<T> addComboBoxColumn(String propertyId) {
		return addColumn(propertyId, Kind.COMBOBOX);
	}

	// ---------------------------------------------------------------- columns and cells

	private Grid.Column<T> addColumn(final String propertyId, final Kind kind) {
		// The renderer builds a fresh field for each bean, without a caption, because the column
		// header carries the label.
		final Grid.Column<T> column = grid.addComponentColumn(bean -> createCell(bean, propertyId, kind, false));
		column.setKey(propertyId);
		column.setHeader(IFRowScope.label(model, propertyId, getContent()));
		columnKinds.put(propertyId, kind);
		dataColumns.add(column);
		// Re-sets the full order so that every data column added so far comes before the edit and
		// delete columns.
		final List<Grid.Column<T>> order = new ArrayList<>(dataColumns);
		order.add(editColumn);
		order.add(actionColumn);
		grid.setColumnOrder(order);
		return column;
	}

	private Component createCell(final T bean, final String propertyId, final Kind kind, final boolean showCaption) {
		// Builds the field with the bean's row as the current row, so the field binds to that row
		// rather than to the UI's model.
		return IFRowScope.call(bean.getRow(), () -> {
			final Component cell;
			switch (kind) {
			case INTEGER:
				cell = small(new IFIntegerField(propertyId, showCaption));
				break;
			case FLOAT:
				cell = small(new IFFloatField(propertyId, showCaption));
				break;
			case DATE:
				final IFDatePicker date = new IFDatePicker(propertyId, showCaption);
				date.getElement().getThemeList().add("small");
				cell = date;
				break;
			case CHECKBOX:
				cell = new IFEntityCheckbox(propertyId, showCaption);
				break;
			case COMBOBOX:
				final IFComboBox<Object> combo = new IFComboBox<>(propertyId, showCaption);
				combo.getElement().getThemeList().add("small");
				cell = combo;
				break;
			case TEXT:
			default:
				cell = small(new IFTextField(propertyId, showCaption));
				break;
			}
			if (cell instanceof HasSize) {
				((HasSize) cell).setWidthFull();
			}
			// Mirrors every change of the field into the bean property of the same name.
			// Properties without a setter are ignored.
			if (cell instanceof HasValue) {
				((HasValue<?, ?>) cell).addValueChangeListener(event -> setProperty(bean, propertyId, event.getValue()));
			}
			return cell;
		});
	}

	private static IFTextField small(final IFTextField field) {
		field.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		return field;
	}

	private Component createEditButton(final T bean) {
		final Button button = new Button(VaadinIcon.EDIT.create(), event -> openEditor(bean));
		button.addThemeVariants(ButtonVariant.LUMO_TERTIARY_INLINE, ButtonVariant.LUMO_ICON);
		button.getElement().setAttribute("title", IFRowScope.translate(getContent(), "grid.edit", "Zeile bearbeiten"));
		button.addClassName("if-grid-edit");
		return button;
	}

	private Component createDeleteButton(final T bean) {
		final Button button = new Button(VaadinIcon.TRASH.create(), event -> deleteRow(bean));
		button.addThemeVariants(ButtonVariant.LUMO_TERTIARY_INLINE, ButtonVariant.LUMO_ICON, ButtonVariant.LUMO_ERROR);
		button.getElement().setAttribute("title",
				IFRowScope.translate(getContent(), "grid.delete", "Zeile löschen"));
		button.addClassName("if-grid-delete");
		// Deleting needs a model, so without one the button is shown but disabled.
		button.setEnabled(model != null);
		return button;
	}

	/** A dialog with a form of all columns of the row; the fields store what is entered at once. */
	private void openEditor(final T bean) {
		final Dialog dialog = new Dialog();
		dialog.setWidth("40em");
		// The row number shown is one-based: index 0 gives the table label followed by " 1".
		final H3 header = new H3(
				IFRowScope.label(model, tableId, getContent()) + " " + (bean.getIndex() == null ? "" : bean.getIndex() + 1));
		final FormLayout form = new FormLayout();
		form.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1), new FormLayout.ResponsiveStep("30em", 2));
		// Makes new captioned fields for every column, bound to the same row as the grid cells.
		columnKinds.forEach((propertyId, kind) -> form.add(createCell(bean, propertyId, kind, true)));
		final Button close = new Button(IFRowScope.translate(getContent(), "common.close", "Schliessen"),
				event -> dialog.close());
		close.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
		final HorizontalLayout buttons = new HorizontalLayout(close);
		buttons.setWidthFull();
		buttons.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
		dialog.add(header, form, buttons);
		dialog.open();
	}

	private void addRow() {
		// Does nothing when there is no model or the last rebuild could not find the table.
		if (model == null || !tableKnown) {
			return;
		}
		try {
			model.addRow(tableId);
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING, "cannot add a row to " + tableId, e);
		}
		// With a listener registered, the model's change event rebuilds the grid, so rebuilding
		// here would do it twice.
		if (modelRegistration == null) {
			rebuild();
		}
	}

	private void deleteRow(final T bean) {
		if (model == null) {
			return;
		}
		try {
			model.removeRow(bean.getRow());
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING, "cannot remove " + bean.getRow(), e);
			// After a failed removal, rebuilds anyway so the grid again shows the model's actual
			// rows.
			rebuild();
			return;
		}
		if (modelRegistration == null) {
			rebuild();
		}
	}

	// ---------------------------------------------------------------- rows and beans

	private void attach() {
		// Takes the model of the UI the view is attached to, which may differ from the one seen at
		// construction.
		final TransientModel current = IFRowScope.currentModel();
		if (current != model) {
			model = current;
		}
		rebuild();
		// Removes any earlier registration before adding one, so repeated attaches never leave two
		// listeners.
		if (modelRegistration != null) {
			modelRegistration.remove();
		}
		if (model != null) {
			modelRegistration = model.addChangeListener(this::onModelChanged);
		}
	}

	private void detach() {
		if (modelRegistration != null) {
			modelRegistration.remove();
			modelRegistration = null;
		}
	}

	private void onModelChanged(final com.calbetra.fk.impl.M.ModelChangedEvent event) {
		final String path = event.getPath();
		// An empty path or the table id itself means the rows may have changed, so the beans are
		// rebuilt from scratch.
		if (path == null || path.isEmpty() || path.equals(tableId)) {
			rebuild();
			return;
		}
		// A path into one row refreshes only that row's bean. For table "t", the path "t[3].x"
		// gives substring(2, 3) = "3", so bean 3 is refilled. A path without ']' makes substring
		// throw, which is caught and logged.
		if (path.startsWith(tableId + "[")) {
			final int end = path.indexOf(']');
			try {
				final int index = Integer.parseInt(path.substring(tableId.length() + 1, end));
				if (index >= 0 && index < beans.size()) {
					fill(beans.get(index));
				}
			} catch (RuntimeException e) {
				getLogger().log(Level.FINE, "unexpected path " + path, e);
			}
		}
	}

	private void rebuild() {
		// Every rebuild starts with no beans and an unknown table. An unknown table stays that way
		// and disables the add button.
		beans.clear();
		tableKnown = false;
		if (model != null) {
			try {
				final List<ModelEntity> rows = model.getRows(tableId);
				tableKnown = true;
				for (int i = 0; i < rows.size(); i++) {
					final T bean = newBean(rows.get(i), i);
					if (bean != null) {
						beans.add(bean);
					}
				}
			} catch (IllegalArgumentException e) {
				getLogger().log(Level.WARNING, "no table " + tableId + " in the model", e);
			}
		}
		addButton.setEnabled(model != null && tableKnown);
		// Hands the grid a copy, so clearing beans on the next rebuild does not touch the list the
		// grid holds.
		grid.setItems(new ArrayList<>(beans));
	}

	private T newBean(final ModelEntity row, final int index) {
		try {
			// The bean class must declare a public (ModelEntity, Integer) constructor. Any failure
			// is logged and the row gets no bean.
			final Constructor<T> constructor = beanType.getConstructor(ModelEntity.class, Integer.class);
			final T bean = constructor.newInstance(row, index);
			fill(bean);
			return bean;
		} catch (ReflectiveOperationException | RuntimeException e) {
			getLogger().log(Level.WARNING, "cannot make a " + beanType.getName() + " for " + row, e);
			return null;
		}
	}

	/** Sets the bean's properties that name model fields to the row's values. */
	private void fill(final T bean) {
		final ModelEntity row = bean.getRow();
		if (row == null || model == null) {
			return;
		}
		// Only properties whose names the model knows as fields are read. An unknown name or a
		// failing check skips the property, and a failing read is logged at FINE.
		for (final String propertyId : setters.keySet()) {
			final boolean known;
			try {
				known = model.hasField(propertyId);
			} catch (RuntimeException e) {
				continue;
			}
			if (!known) {
				continue;
			}
			try {
				setProperty(bean, propertyId, row.getValue(propertyId));
			} catch (RuntimeException e) {
				getLogger().log(Level.FINE, "cannot read " + propertyId + " of " + row, e);
			}
		}
	}

	private void findSetters() {
		// Takes every public one-argument setter, inherited ones included, and derives the
		// property name from what follows "set": setAmount gives "amount".
		for (final Method method : beanType.getMethods()) {
			if (method.getName().length() > 3 && method.getName().startsWith("set") && method.getParameterCount() == 1
					&& !method.getDeclaringClass().equals(Object.class)) {
				final String name = method.getName().substring(3);
				setters.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), method);
			}
		}
	}

	private void setProperty(final T bean, final String propertyId, final Object value) {
		final Method setter = setters.get(propertyId);
		if (setter == null) {
			return;
		}
		try {
			// The value is first converted to the setter's parameter type, and any reflection or
			// conversion failure is only logged.
			setter.invoke(bean, beanValue(setter.getParameterTypes()[0], propertyId, value));
		} catch (ReflectiveOperationException | RuntimeException e) {
			getLogger().log(Level.FINE, "cannot set " + propertyId + " of " + bean, e);
		}
	}

	/** A model or cell value as the type of a bean property. */
	private Object beanValue(final Class<?> type, final String propertyId, final Object value) {
		if (value == null) {
			return null;
		}
		if (type.equals(String.class)) {
			// A String property gets a combo item's code rather than its label. Other non-String
			// values get the display format, e.g. Double 1234.5 becomes "1'234.5".
			if (value instanceof IFComboBoxItem) {
				final Object code = ((IFComboBoxItem<?>) value).getValue();
				return code == null ? null : code.toString();
			}
			if (value instanceof String) {
				return value;
			}
			return IFValueConverter.format(value);
		}
		if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			// A non-Boolean value counts as true only when its text is "true", in any case.
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
		}
		if (IFComboBoxItem.class.isAssignableFrom(type)) {
			if (value instanceof IFComboBoxItem) {
				return value;
			}
			String label = null;
			if (model != null) {
				try {
					// Builds the item from a code. The label comes from the field's code list,
					// looked up by the code's text, and falls back to the code itself when the
					// lookup finds nothing or fails.
					label = model.getCodeList(propertyId).get(value.toString());
				} catch (RuntimeException e) {
					label = null;
				}
			}
			return new IFComboBoxItem<>(value, label != null ? label : value.toString());
		}
		if (type.equals(LocalDate.class) && value instanceof String) {
			return IFValueConverter.parseDate((String) value);
		}
		// Any other mismatch sets null, e.g. a Long value for an Integer property.
		return type.isInstance(value) ? value : null;
	}

	private void updateToolbar() {
		// Hides the whole toolbar when it would be empty, that is when the slot has no child and
		// the add button is hidden.
		toolbar.setVisible(toolbarSlot.getChildren().findAny().isPresent() || addButton.isVisible());
	}
}
