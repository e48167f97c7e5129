/*
 * Checks the case rules below the UI. It covers name uniqueness and lookup through the application
 * service, the year, owner, identifier and status criteria of ProductMetadataFilter, and the order
 * of the service's case page. It also covers the metadata a presenter copies out of a form model,
 * and that model's write/read round trip. The service tests wrap AppTestSupport.start and stop in
 * try/finally so each gets its own started app, while the filter and model tests run without one.
 * Cases are built by product() and stored with a freshly serialised model from model().
 */
package com.calbetra.lujp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.fk.impl.D.DefaultFormModel;
import com.calbetra.lujp.ui.UIPresenter;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.ApplicationServiceException;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;
import com.vaadin.flow.data.provider.QuerySortOrder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The rules the case manager's jobs rest on: case names, filter and sort of the case list, the
 * metadata taken from the form model and the model's serialisation.
 */
class CaseManagerRulesTest {

	/**
	 * Shares the current meta version id with CaseManagerTest so both files store cases of the
	 * same category.
	 */
	static final String MV = CaseManagerTest.MV;

	/**
	 * Builds unsaved metadata with year 2021 and the current meta version; callers pass null for
	 * location or owner to leave them unset.
	 */
	static ProductMetadata product(String name, String location, String owner) {
		final ProductMetadata pm = new ProductMetadata();
		pm.setName(name);
		pm.setLocation(location);
		pm.setMetaVersion(MV);
		pm.setProductYear(2021);
		pm.setProductOwner(owner);
		return pm;
	}

	/**
	 * Serialises a new, empty form model of the current meta version, which createProduct takes as
	 * the case's binary content.
	 */
	static byte[] model() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultFormModel.create(MV).write(out);
		return out.toByteArray();
	}

	@Test
	void caseNamesAreRequiredAndUniquePerLocation() throws Exception {
		final Path userData = AppTestSupport.start();
		try {
			final ApplicationService service = Services.getInstance();
			final String a = userData.resolve("a").toString();
			final String b = userData.resolve("b").toString();
			// The same name is accepted at two different locations, so uniqueness holds per name
			// and location pair; repeating it at location a, or using a blank name, throws.
			service.createProduct(product("X.lujp2021", a, null), model());
			service.createProduct(product("X.lujp2021", b, null), model());
			assertThrows(ApplicationServiceException.class, () -> service.createProduct(product("X.lujp2021", a, null), model()));
			assertThrows(ApplicationServiceException.class, () -> service.createProduct(product(" ", a, null), model()));
			// Lookup needs both parts to match: the right name at an unknown location c, or an
			// unknown name at a, finds nothing.
			assertTrue(service.findProduct("X.lujp2021", a).isPresent());
			assertFalse(service.findProduct("X.lujp2021", userData.resolve("c").toString()).isPresent());
			assertFalse(service.findProduct("Y.lujp2021", a).isPresent());
		} finally {
			AppTestSupport.stop();
		}
	}

	@Test
	void filterMatchesYearCriteriaIgnoringCaseAndOpenStatusByDefault() {
		// pm has product year 2021, which the filter built for "2021" accepts, and it has neither
		// identifier nor status.
		final ProductMetadata pm = product("A", null, "Alpha AG");
		final ProductMetadataFilter filter = new ProductMetadataFilter("2021");
		assertTrue(filter.test(pm));
		// A blank criterion is ignored, and "PHA" matches inside "Alpha AG", so owner matching is
		// a substring search that ignores case.
		filter.setProductOwner(" ");
		assertTrue(filter.test(pm));
		filter.setProductOwner("PHA");
		assertTrue(filter.test(pm));
		// pm has no identifier, so this identifier criterion excludes it.
		filter.setProductIdentifier("1");
		assertFalse(filter.test(pm));
		filter.setProductIdentifier(null);
		// With no status stored the case passes the OPEN filter but not SUBMITTED_ONLINE, so a
		// missing status counts as open.
		filter.setProductStatus("OPEN");
		assertTrue(filter.test(pm));
		filter.setProductStatus("SUBMITTED_ONLINE");
		assertFalse(filter.test(pm));
		filter.setProductStatus(null);
		// With year 2020 set as the application year, the 2021 product is excluded.
		filter.setApplicationYear(2020);
		assertFalse(filter.test(pm));
	}

	@Test
	void caseListSortsMissingValuesFirstAndLastChangedFirstByDefault() throws Exception {
		AppTestSupport.start();
		try {
			final ApplicationService service = Services.getInstance();
			// The sleeps give B, A and N distinct change times in that order, so N is the last
			// changed.
			service.createProduct(product("B", null, "beta"), model());
			Thread.sleep(5);
			service.createProduct(product("A", null, "Alpha"), model());
			Thread.sleep(5);
			service.createProduct(product("N", null, null), model());
			// No sort order means last changed first: N, A, B. Ascending owner puts N's null owner
			// first and "Alpha" before "beta", descending reverses it with null last, and
			// ascending change date puts the oldest, B, first.
			assertEquals(List.of("N", "A", "B"), names(service, null));
			assertEquals(List.of("N", "A", "B"), names(service, QuerySortOrder.asc("productOwner").build()));
			assertEquals(List.of("B", "A", "N"), names(service, QuerySortOrder.desc("productOwner").build()));
			assertEquals(List.of("B", "A", "N"), names(service, QuerySortOrder.asc("lastChangeDate").build()));
		} finally {
			AppTestSupport.stop();
		}
	}

	/**
	 * Reads the first page of up to ten cases with no filter and returns their names in page
	 * order.
	 */
	static List<String> names(ApplicationService service, List<QuerySortOrder> sort) {
		return service.getProducts(0, 10, null, sort).map(ProductMetadata::getName).collect(Collectors.toList());
	}

	@Test
	void metadataComesFromTheModelWhichSurvivesSerialisation() throws Exception {
		// X_ModelType "capital" comes back as the subtype label "Kapitalgesellschaft /
		// Genossenschaft", while firm and person id are copied as they are and the year reads
		// "2021".
		final DefaultFormModel model = DefaultFormModel.create(MV);
		model.setValue("X_FIRMA", "Alpha AG");
		model.setValue("X_PersID", "1234567");
		model.setValue("X_ModelType", "capital");
		final ProductMetadata pm = new ProductMetadata();
		// An empty anonymous UIPresenter is enough to call the method under test without any view.
		new UIPresenter() {
		}.updateMetadataWithValuesFromFK(pm, model);
		assertEquals(List.of("2021", "Alpha AG", "1234567", "Kapitalgesellschaft / Genossenschaft"),
				List.of(pm.getProductYear(), pm.getProductOwner(), pm.getProductIdentifier(), pm.getProductSubtype()));

		// After a write and read, the model keeps its meta version and the set values. It also
		// holds the subtype label under caseMgrProductSubtype, which the test never set directly,
		// and yields null for a key never set.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out);
		final DefaultFormModel back = DefaultFormModel.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(MV, back.getMetaVersion());
		assertEquals("Alpha AG", back.getValue("X_FIRMA"));
		assertEquals("Kapitalgesellschaft / Genossenschaft", back.getValue("caseMgrProductSubtype"));
		assertNull(back.getValue("X_PLZ"));
	}
}
