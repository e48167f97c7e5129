package com.calbetra.lujp2021.A;

import com.calbetra.lujp2021.B.ModelSettings;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The link to the canton's online tax calculator, filled with the values of the tax calculation
 * form (tcName, tcBegin, tcEnd, tcVariant, tcTaxation, tcMunicipality) and the final taxable
 * amounts of the declaration. The calculator's address is the model property (or system property)
 * {@value #URL_KEY}.
 * <p>
 * A link is made only when all fields of the form are filled. Query parameters: {@code year, name, begin, end} (dates as yyyy-MM-dd), {@code variant, taxation,
 * municipality} (codes), {@code taxableIncome, federalTaxableIncome, taxableCapital}; empty values
 * are left out.
 */
public class TaxCalculatorLink {

	public static final String URL_KEY = "taxcalculator.url";

	/** Parameter name to model id, in link order. */
	private static final Map<String, String> PARAMETERS = new LinkedHashMap<>();

	static {
		// The year comes from taxPeriod, which is not a required field, so a link can lack it.
		PARAMETERS.put("year", "taxPeriod");
		PARAMETERS.put("name", "tcName");
		PARAMETERS.put("begin", "tcBegin");
		PARAMETERS.put("end", "tcEnd");
		PARAMETERS.put("variant", "tcVariant");
		PARAMETERS.put("taxation", "tcTaxation");
		PARAMETERS.put("municipality", "tcMunicipality");
		PARAMETERS.put("taxableIncome", "FinalTaxableIncome");
		PARAMETERS.put("federalTaxableIncome", "FinalIncomeFederalTax");
		PARAMETERS.put("taxableCapital", "FinalTaxableAssets");
	}

	/** The fields of the tax calculation form that the calculator needs. */
	private static final String[] REQUIRED = { "tcName", "tcBegin", "tcEnd", "tcVariant", "tcTaxation", "tcMunicipality" };

	/** Whether a link can be made: the calculator's address is configured and the form is filled. */
	public boolean canCreateLink(com.calbetra.fk.B.D.FormModel model) {
		// baseUrl is null when no system property is set and the model is not a DefaultFormModel.
		if (model == null || baseUrl(model) == null) {
			return false;
		}
		for (String id : REQUIRED) {
			if (value(model, id).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** The link; "" when no address is configured. */
	public String createLink(com.calbetra.fk.B.D.FormModel model) {
		// Required fields are not checked here; call canCreateLink first when a complete form
		// matters.
		final String base = model != null ? baseUrl(model) : null;
		if (base == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder(base);
		// "calc" gets '?', "calc?lang=de" gets '&', and "calc?" or "calc?lang=de&" gets none
		// before the first parameter.
		char separator = base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? 0 : '&') : '?';
		for (Map.Entry<String, String> parameter : PARAMETERS.entrySet()) {
			final String value = value(model, parameter.getValue());
			if (value.isEmpty()) {
				continue;
			}
			if (separator != 0) {
				sb.append(separator);
			}
			sb.append(encode(parameter.getKey())).append('=').append(encode(value));
			separator = '&';
		}
		return sb.toString();
	}

	private static String baseUrl(com.calbetra.fk.B.D.FormModel model) {
		final com.calbetra.fk.impl.D.DefaultFormModel.ModelProperties properties = model instanceof com.calbetra.fk.impl.D.DefaultFormModel
				? ((com.calbetra.fk.impl.D.DefaultFormModel) model).getModelProperties()
				: null;
		return ModelSettings.of(properties).get(URL_KEY);
	}

	private static String value(com.calbetra.fk.B.D.FormModel model, String id) {
		if (!model.hasField(id)) {
			return "";
		}
		final Object v = new com.calbetra.fk.A.ModelValueAccessor() {}.getModelValue(model, id);
		if (v == null) {
			return "";
		}
		if (v instanceof Double) {
			final double d = (Double) v;
			// Whole doubles lose the fraction: 12500.0 gives "12500" while 12500.5 stays
			// "12500.5".
			return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
		}
		return v.toString().trim();
	}

	private static String encode(String s) {
		// URLEncoder writes spaces as '+'; a literal '+' is already "%2B", so only spaces become
		// "%20".
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
