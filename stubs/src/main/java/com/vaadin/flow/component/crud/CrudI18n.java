// Stand-in for com.vaadin.flow.component.crud.CrudI18n of Vaadin's commercial Crud
// (vaadin-crud-flow, licence checked), which is not used: the texts of the stand-in Crud.
package com.vaadin.flow.component.crud;

import java.io.Serializable;

/**
 * The texts of a {@link Crud}: editor titles, button captions and the confirmations asked before
 * deleting an item and before discarding changes.
 */
public class CrudI18n implements Serializable {

	private static final long serialVersionUID = 1L;

	private String newItem;
	private String editItem;
	private String saveItem;
	private String deleteItem;
	private String cancel;
	private Confirmations confirm;

	/** The English default texts. */
	public static CrudI18n createDefault() {
		final CrudI18n i18n = new CrudI18n();
		i18n.setNewItem("New item");
		i18n.setEditItem("Edit item");
		i18n.setSaveItem("Save");
		i18n.setDeleteItem("Delete...");
		i18n.setCancel("Cancel");
		// Unlike Vaadin's CrudI18n, this stub has no setConfirm, and Confirmations has no setters.
		// Only createDefault fills them, and their texts change through the Confirmation objects.
		i18n.confirm = new Confirmations();
		i18n.confirm.delete = new Confirmations.Confirmation("Delete item",
				"Are you sure you want to delete this item? This action cannot be undone.", "Delete", "Cancel");
		i18n.confirm.cancel = new Confirmations.Confirmation("Discard changes", "There are unsaved changes to this item.",
				"Discard", "Continue editing");
		return i18n;
	}

	public String getNewItem() {
		return newItem;
	}

	public void setNewItem(String newItem) {
		this.newItem = newItem;
	}

	public String getEditItem() {
		return editItem;
	}

	public void setEditItem(String editItem) {
		this.editItem = editItem;
	}

	public String getSaveItem() {
		return saveItem;
	}

	public void setSaveItem(String saveItem) {
		this.saveItem = saveItem;
	}

	public String getDeleteItem() {
		return deleteItem;
	}

	public void setDeleteItem(String deleteItem) {
		this.deleteItem = deleteItem;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	/** The stand-in Crud has no edit column that would show the label, so it is not kept. */
	public void setEditLabel(String editLabel) {
	}

	public Confirmations getConfirm() {
		return confirm;
	}

	/** The confirmations asked before deleting and before discarding changes. */
	public static class Confirmations implements Serializable {

		private static final long serialVersionUID = 1L;

		private Confirmation delete;
		private Confirmation cancel;

		public Confirmation getDelete() {
			return delete;
		}

		public Confirmation getCancel() {
			return cancel;
		}

		/** One confirmation: title, text and the captions of its two buttons. */
		public static class Confirmation implements Serializable {

			private static final long serialVersionUID = 1L;

			private String title;
			private String content;
			private final Button button = new Button();

			Confirmation(String title, String content, String confirm, String dismiss) {
				this.title = title;
				this.content = content;
				button.setConfirm(confirm);
				button.setDismiss(dismiss);
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public Button getButton() {
				return button;
			}

			/** The captions of the confirming and the dismissing button. */
			public static class Button implements Serializable {

				private static final long serialVersionUID = 1L;

				private String confirm;
				private String dismiss;

				public String getConfirm() {
					return confirm;
				}

				public void setConfirm(String confirm) {
					this.confirm = confirm;
				}

				public String getDismiss() {
					return dismiss;
				}

				public void setDismiss(String dismiss) {
					this.dismiss = dismiss;
				}
			}
		}
	}
}
