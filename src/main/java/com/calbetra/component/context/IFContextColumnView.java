package com.calbetra.component.context;

import com.calbetra.component.IFHasEntity;
import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.services.Services;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Composite;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.shared.Registration;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.logging.Level;

/**
 * A "transposed" table of the form model: one column per row ("context") of a table, side by side,
 * each filled with the {@link IFAbstractContextContent#getContent() content} of an instance of the
 * given class made through its constructor {@code (ModelEntity context, Integer index)}. The fields of a
 * column are bound to its row. An action layout above the columns adds a row or removes the last
 * one; with captions (the default) each column is headed by its number and a button that removes
 * it. When columns are added or removed, an {@link IFContextModifiedEvent} is posted on the UI's
 * event bus.
 * <p>
 * The component id is the table id. The component keeps its element property {@code overflow}
 * (true when the columns are wider than the component) up to date and fires the DOM event
 * {@code layoutChange} when it changes.
 */
public class IFContextColumnView extends Composite<Div> implements HasSize, HasStyle, IFHasEntity, Loggable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every column has this width and does not shrink, so many rows make the columns overflow
	 * sideways.
	 */
	private static final String COLUMN_WIDTH = "11em";

	private static final String CAPTION_HEIGHT = "1.6em";

	/**
	 * Runs on the root element with the columns layout as $0. Overflow means more than 1px wider
	 * than the visible width, e.g. 502 over 500 overflows but 501 does not. The event fires only
	 * when the state changes. The observer is set once per element and only where ResizeObserver
	 * exists; the check also runs on the next animation frame.
	 */
	private static final String OVERFLOW_SCRIPT = "const el=this;"
			+ "const upd=()=>{const o=el.scrollWidth>el.clientWidth+1;"
			+ "if(!!el.overflow!==o){el.overflow=o;el.dispatchEvent(new CustomEvent('layoutChange'));}};"
			+ "if(!el.__ifOverflowObserver&&window.ResizeObserver){"
			+ "el.__ifOverflowObserver=new ResizeObserver(upd);el.__ifOverflowObserver.observe(el);"
			+ "if($0){el.__ifOverflowObserver.observe($0);}}"
			+ "requestAnimationFrame(upd);";

	private final String tableId;
	private final Class<? extends IFAbstractContextContent> contentType;
	private final boolean showCaption;
	private final HorizontalLayout actions = new HorizontalLayout();
	private final Button addButton = new Button();
	private final Button removeButton = new Button();
	private final HorizontalLayout columns = new HorizontalLayout();

	private TransientModel model;
	private boolean tableKnown;
	private int size;
	private Registration modelRegistration;

	public IFContextColumnView(String tableId, Class<? extends IFAbstractContextContent> contentType) {
		this(tableId, contentType, true);
	}

	/**
	 * @param tableId     the table id of the model
	 * @param contentType the class of the column contents
	 * @param showCaption false: the columns have no heading (number and remove button)
	 */
	public IFContextColumnView(String tableId, Class<? extends IFAbstractContextContent> contentType,
			boolean showCaption) {
		this.tableId = tableId;
		this.contentType = contentType;
		this.showCaption = showCaption;
		// May be null here; attach resolves the model again.
		model = IFRowScope.currentModel();

		final Div root = getContent();
		setId(tableId);
		root.addClassName("if-context-column-view");
		root.getStyle().set("display", "flex").set("flex-direction", "column").set("box-sizing", "border-box");

		// German fallback, used when the key has no translation.
		addButton.setText(IFRowScope.translate(root, "context.add", "Hinzufügen"));
		addButton.setIcon(VaadinIcon.PLUS.create());
		addButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		addButton.setId(tableId + ".add");
		addButton.addClickListener(event -> addContext());
		removeButton.setText(IFRowScope.translate(root, "context.remove", "Entfernen"));
		removeButton.setIcon(VaadinIcon.MINUS.create());
		removeButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		removeButton.setId(tableId + ".remove");
		removeButton.addClickListener(event -> removeLastContext());
		actions.setPadding(false);
		actions.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		actions.add(addButton, removeButton);

		columns.setPadding(false);
		columns.setSpacing(false);
		columns.addClassName("if-context-columns");
		// With max-content and no shrinking, the columns can grow past the root's width, which the
		// overflow script detects. min-width keeps them at least as wide as the root.
		columns.getStyle().set("width", "max-content").set("min-width", "100%").set("flex-shrink", "0");

		root.add(actions, columns);

		addAttachListener(event -> attach());
		addDetachListener(event -> detach());
		// No event on the first build: the view is new, so there is no change to announce.
		rebuild(false);
	}

	/** The layout with the buttons that add and remove columns (callers may move or hide it). */
	public HorizontalLayout getActionComponentsLayout() {
		return actions;
	}

	/** The number of columns. */
	public int getSize() {
		return size;
	}

	/** The table id. */
	@Override
	public String getModelId() {
		return tableId;
	}

	// ---------------------------------------------------------------- internals

	private void attach() {
		// The current model may differ from the one found at construction.
		model = IFRowScope.currentModel();
		// Announces the change if the row count changed while the view was detached.
		rebuild(true);
		// Drops the earlier listener so a reattach never leaves two listeners.
		if (modelRegistration != null) {
			modelRegistration.remove();
			modelRegistration = null;
		}
		if (model != null) {
			modelRegistration = model.addChangeListener(event -> {
				final String path = event.getPath();
				// A null or empty path counts as a change of the whole model; changes to other ids
				// do not rebuild.
				if (path == null || path.isEmpty() || path.equals(tableId)) {
					rebuild(true);
				}
			});
		}
	}

	private void detach() {
		if (modelRegistration != null) {
			modelRegistration.remove();
			modelRegistration = null;
		}
	}

	private void addContext() {
		// Without a model or a known table the action does nothing; rebuild disables the buttons
		// in that case.
		if (model == null || !tableKnown) {
			return;
		}
		try {
			model.addRow(tableId);
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING, "cannot add a row to " + tableId, e);
		}
		// While attached, the change listener rebuilds; a detached view rebuilds here instead, so
		// it never builds twice.
		if (modelRegistration == null) {
			rebuild(true);
		}
	}

	private void removeLastContext() {
		if (model == null || !tableKnown) {
			return;
		}
		final List<ModelEntity> rows = model.getRows(tableId);
		if (!rows.isEmpty()) {
			// Removes the last row, which has the highest column number.
			removeContext(rows.get(rows.size() - 1));
		}
	}

	private void removeContext(final ModelEntity row) {
		try {
			model.removeRow(row);
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING, "cannot remove " + row, e);
		}
		if (modelRegistration == null) {
			rebuild(true);
		}
	}

	private void rebuild(final boolean announce) {
		final int before = size;
		// Every rebuild replaces all columns, so their contents and bindings are made anew.
		columns.removeAll();
		tableKnown = false;
		int count = 0;
		if (model != null) {
			try {
				final List<ModelEntity> rows = model.getRows(tableId);
				// Set only after the table has been read; an unknown table leaves both buttons
				// disabled.
				tableKnown = true;
				for (int i = 0; i < rows.size(); i++) {
					columns.add(createColumn(rows.get(i), i));
					count++;
				}
			} catch (IllegalArgumentException e) {
				getLogger().log(Level.WARNING, "no table " + tableId + " in the model", e);
			}
		}
		size = count;
		addButton.setEnabled(tableKnown);
		removeButton.setEnabled(tableKnown && size > 0);
		// Sent on every rebuild so the overflow check measures the new columns.
		getContent().getElement().executeJs(OVERFLOW_SCRIPT, columns.getElement());
		// Only a change in the count is posted, e.g. a rebuild from 3 columns to 3 posts nothing.
		if (announce && before != size) {
			post(new IFContextModifiedEvent(tableId, size));
		}
	}

	private Component createColumn(final ModelEntity row, final int index) {
		final ContextColumn column = new ContextColumn(row);
		column.setWidth(COLUMN_WIDTH);
		column.setPadding(false);
		column.setSpacing(false);
		column.setDefaultHorizontalComponentAlignment(FlexComponent.Alignment.CENTER);
		column.getStyle().set("flex-shrink", "0");
		column.addClassName("if-context-column");
		if (showCaption) {
			final HorizontalLayout caption = new HorizontalLayout();
			caption.setHeight(CAPTION_HEIGHT);
			caption.setWidthFull();
			caption.setPadding(false);
			caption.setSpacing(true);
			caption.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
			caption.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
			// Columns are numbered from 1 for the user, while the index stays 0-based.
			final Span number = new Span(String.valueOf(index + 1));
			number.getStyle().set("font-weight", "600");
			final Icon remove = VaadinIcon.CLOSE_SMALL.create();
			remove.setSize("1em");
			remove.getStyle().set("cursor", "pointer");
			remove.getElement().setAttribute("title", IFRowScope.translate(getContent(), "context.remove", "Entfernen"));
			remove.addClassName("if-context-remove");
			// Removes this column's own row, not the last one.
			remove.addClickListener(event -> removeContext(row));
			caption.add(number, remove);
			column.add(caption);
		}
		// Made inside the row's scope, so bindings created in the constructor or in getContent
		// capture this row.
		final Component content = IFRowScope.call(row, () -> {
			try {
				final Constructor<? extends IFAbstractContextContent> constructor = contentType.getConstructor(ModelEntity.class,
						Integer.class);
				return constructor.newInstance(row, index).getContent();
			} catch (ReflectiveOperationException | RuntimeException e) {
				getLogger().log(Level.WARNING, "cannot make a " + contentType.getName() + " for " + row, e);
				return null;
			}
		});
		if (content != null) {
			column.add(content);
			// the cells keep their row height when they show an error, so they stay beside their labels
			com.calbetra.component.IFComponentUtil.getAllChildren(content)
					.filter(c -> c instanceof com.vaadin.flow.component.HasValidation && c instanceof HasStyle)
					.forEach(c -> ((HasStyle) c).addClassName("if-context-cell"));
		}
		return column;
	}

	private void post(final Object event) {
		try {
			// A failed post is only logged, so the view stays usable.
			Services.getInstance().getListenerRegistry().post(event);
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, "cannot post " + event, e);
		}
	}

	/** One column: the holder of its row for the fields inside. */
	private static final class ContextColumn extends VerticalLayout implements IFRowScope.Holder {

		private static final long serialVersionUID = 1L;

		/**
		 * Fields inside that captured no row find it through this holder.
		 */
		private final ModelEntity row;

		ContextColumn(final ModelEntity row) {
			this.row = row;
		}

		@Override
		public ModelEntity getRow() {
			return row;
		}
	}
}
