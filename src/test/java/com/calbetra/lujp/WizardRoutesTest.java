/*
 * Opens one stored case, then for each of six values of X_ModelType walks the model's visible
 * steps and navigates to every wizard page not under submission and not already opened. For each
 * page it checks that the router shows the view class bound to the step and that no key text
 * renders with a leading "!". The @AfterEach method stops the application that the test starts.
 */
package com.calbetra.lujp;

import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.services.Services;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.router.RouteConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Every wizard page outside submission opens with its texts for a legal entity type that shows it. */
class WizardRoutesTest {

	@AfterEach
	void stop() {
		AppTestSupport.stop();
	}

	@Test
	void everyPageOpensWithItsTexts() throws Exception {
		AppTestSupport.start();
		final Map<String, Object> values = new HashMap<>();
		for (String id : List.of("wizardCapitalTax", "X_QAmortisation", "X_QLossOffset", "X_QStorage", "X_QSecurities",
				"X_QFollowingYear", "X_QInvestments", "X_QHiddenEquity", "wizardSegmentAccounting", "X_QRemark",
				"X_Steuerausscheidung")) {
			values.put(id, true);
		}
		WizardTestSupport.openCase("Alle Seiten", values);
		final com.calbetra.fk.impl.D.AbstractFormModel model = (com.calbetra.fk.impl.D.AbstractFormModel) Services.getInstance().getCurrentModel();
		final List<String> opened = new ArrayList<>();
		final List<String> problems = new ArrayList<>();
		for (String type : List.of("capital", "collection", "corporation", "association", "secondary", "taxexempt")) {
			model.setValue("X_ModelType", type);
			for (String step : model.getVisibleSteps()) {
				// A step with no session route gives null here and is skipped by the next check.
				final Class<?> view = RouteConfiguration.forSessionScope().getRoute(step).orElse(null);
				// The opened list makes a page that several types show get checked only once.
				if (view == null || !view.getName().contains(".wizard.") || view.getName().contains(".submission.")
						|| opened.contains(step)) {
					continue;
				}
				UI.getCurrent().navigate(step);
				if (!view.isInstance(UI.getCurrent().getInternals().getActiveRouterTargetsChain().get(0))) {
					problems.add(step + ": not shown");
				}
				// An innerHTML starting with "!" is reported as a key with no text.
				_find(IFHtmlKeyText.class).stream()
						.filter(t -> t.getElement().getProperty("innerHTML", "").startsWith("!"))
						.forEach(t -> problems.add(step + ": no text for " + t.getKey()));
				opened.add(step);
			}
		}
		assertEquals(List.of(), problems);
		// The count is of distinct pages, so adding or dropping a wizard page changes it; the list
		// is printed when the count fails.
		assertEquals(33, opened.size(), opened.toString());
	}
}
