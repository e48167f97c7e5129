/*
 * Builds a modal about dialog that shows build facts and a table of source modules. Each text line
 * joins a translated label and a value from BuildInfo as "label: value". The build-date line
 * appears only when a build date is present. The grid rows are copied from BuildInfo's module list
 * into AboutBean objects. The constructor assigns the date formatter before calling getContent,
 * because getContent uses it.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.build.jaxb.svn.SvnModule;
import com.calbetra.component.IFHasClose;
import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.calbetra.services.logging.Loggable;
import com.calbetra.build.BuildInfo;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows information about the application.
 */
@SuppressWarnings("serial")
public final class About extends ConfirmDialog implements Loggable, IFHasClose {

    private static final long serialVersionUID = -7412425667398514455L;

    /**
     * Medium-style localized date format tied to the component's locale. It formats the build-date
     * line.
     */
    private final DateTimeFormatter dateFormatter;

    public About() {
        super();
        setId("about-dialog");
        // This must run before setText(getContent()) below. If it came after, getContent would
        // read the still-unassigned final field and fail on the null formatter.
        this.dateFormatter = DateTimeFormatter.ofLocalizedDate(
                FormatStyle.MEDIUM).withLocale(getLocale());

        setHeader(getTranslation("about.dialog.header"));
        setText(this.getContent());
        // With reject and cancel turned off, confirm is the only button shown.
        setRejectable(false);
        setCancelable(false);

        // The listener closes the dialog. "small primary" is the theme applied to the confirm
        // button.
        setConfirmButton(getTranslation("about.dialog.confirm.button"),
                (event) -> this.close(),
                "small primary");

        // Adds the medium-width variant name to the dialog's theme list.
        getElement().getThemeList().add(
                IFConfirmDialogVariant.WIDTH_MEDIUM.getVariantName());
    }

    /**
     * Returns a full-size column with no padding, margin or spacing. It holds the build lines in a
     * fixed order, followed by the module grid.
     */
    private final Component getContent() {
        final VerticalLayout dialogLayout = new VerticalLayout();
        dialogLayout
                .setDefaultHorizontalComponentAlignment(FlexComponent.Alignment.CENTER);
        dialogLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.START);
        dialogLayout.setAlignItems(FlexComponent.Alignment.START);
        dialogLayout.setPadding(false);
        dialogLayout.setMargin(false);
        dialogLayout.setSizeFull();
        dialogLayout.setSpacing(false);

        // For example, a translated label "Version" and a version value of 1.2 give the line
        // "Version: 1.2".
        dialogLayout.add(
                new Span(String.format("%s: %s",
                        getTranslation("about.dialog.buildinfo.version"),
                        com.calbetra.build.BuildInfo.getVersion())));

        dialogLayout.add(new Span(String.format("%s: %s",
                getTranslation("about.dialog.buildinfo.buildnumber"),
                com.calbetra.build.BuildInfo.getBuildNumber())));

        // When no build date is known, this block is skipped and the dialog has no build-time
        // line.
        if (com.calbetra.build.BuildInfo.getBuildDate() != null) {
            // The Date goes through a Calendar in the UI locale, and that Calendar's time zone
            // decides the calendar day. A build at 23:30 UTC therefore shows as the next day in a
            // zone ahead of UTC.
            final Calendar date = Calendar.getInstance(getLocale());
            date.setTime(com.calbetra.build.BuildInfo.getBuildDate());
            final LocalDate buildts = date.toInstant()
                    .atZone(ZoneId.of(date.getTimeZone().getID())).toLocalDate();
            dialogLayout.add(
                    new Span(String.format("%s: %s",
                            getTranslation("about.dialog.buildinfo.buildtime"),
                            buildts.format(this.dateFormatter))));
        }

        // String.format prints whatever getProperty returns for "tax.period". A null value would
        // appear as the text "null".
        dialogLayout.add(new Span(String.format("%s: %s",
                getTranslation("about.dialog.buildinfo.taxyear"),
                BuildInfo.getProperty("tax.period"))));

        // The false argument stops the grid from creating columns from AboutBean's properties. The
        // three columns are added explicitly below.
        final Grid<AboutBean> details = new Grid<>(AboutBean.class, false);
        details.addThemeVariants(GridVariant.LUMO_COMPACT);
        details.addThemeVariants(GridVariant.LUMO_WRAP_CELL_CONTENT);
        details.addThemeVariants(GridVariant.LUMO_ROW_STRIPES);
        details.setSizeFull();
        details.setSelectionMode(Grid.SelectionMode.NONE);
        // All rows are visible, so the grid grows to fit every module instead of scrolling inside
        // the dialog.
        details.setAllRowsVisible(true);

        final List<AboutBean> beanlist = new ArrayList<>();
        // There is one row per module, in the order getModules returns them. An empty list leaves
        // only the header row.
        for (final SvnModule module : com.calbetra.build.BuildInfo.getSvnInfo().getModules()) {
            final AboutBean bean = new AboutBean();
            bean.setName(module.getName());
            bean.setPath(module.getPath());
            bean.setRevision(module.getRevision());
            beanlist.add(bean);
        }
        details.setItems(beanlist);
        // Each column reads one bean field. All three are sortable and sized to their content.
        details.addColumn(
                (bean) -> bean.getName())
                .setHeader(getTranslation("about.table.column.name"))
                .setAutoWidth(true).setSortable(true);
        details.addColumn(
                (bean) -> bean.getPath())
                .setHeader(getTranslation("about.table.column.path"))
                .setAutoWidth(true).setSortable(true);
        details.addColumn(
                (bean) -> bean.getRevision())
                .setHeader(getTranslation("about.table.column.revision"))
                .setAutoWidth(true).setSortable(true);

        dialogLayout.add(details);
        return dialogLayout;
    }

}
