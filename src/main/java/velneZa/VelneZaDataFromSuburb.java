package velneZa;

import java.net.SocketTimeoutException;
import java.util.Locale;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Is responsible for processing data from a suburb: from the suburb web page
 * to record identification.
 */
public abstract class VelneZaDataFromSuburb {
	/**
	 * Placeholder for any column the page does not provide.
	 */
	protected final String NOT_EXISTS_COLUMN = "N/A";
	protected final String allHomesWebDataTableRowIdentifier = "tr";
	protected final String allHomesWebDataTableColumnIdentifier = "td"; /*
																		 * in
																		 * row
																		 */

	private final String BLOCK_SIZE = "block size";
	private final String UNIMPROVED_VALUE = "unimproved value";
	private final String UNIMPROVED_VALUE_V2 = "UV:";
	private final String OTHER_SIZE = "size";
	private final String EER = "EER";

	/**
	 * Positions in the vital statistics array, following the order of allHomesVitalStatisPlusEER.
	 */
	private final int BLOCK_INDEX = 0;
	private final int UNIMPROVED_INDEX = 2;
	private final int OTHER_SIZE_INDEX = 1;
	private final int EER_INDEX = 3;

	/* For merging with other consistent array in outside class directly. */
	protected final String[] allHomesVitalStatisPlusEER = { BLOCK_SIZE, "other size", UNIMPROVED_VALUE };
	/**
	 * This order sets where getPropertiesSummary writes each value. The filters read price at
	 * index 1 and property type at index 4.
	 */
	protected final String[] allHomesPropertiesSummary = { "address", "price", "bedrooms", "bathrooms", "propertyType",
			"EER" };

	abstract SalesOrRentalSuburbDataStore getDataFromURL(String inputURL, String suburb)
			throws SocketTimeoutException, SalesOrRentalSuburbDataStore.RecordNotMatchPropertiesNumException;

	abstract boolean checkValid(String[] rawTableLine);

	/**
	 * Get the basic properties such as address, price, property type, bedrooms, bathrooms, EER
	 */
	protected String[] getPropertiesSummary(Element propertyPage) {
		// When a selector finds nothing, first() returns null and the next select throws into the
		// catch below.
		Element summaryIdentifier = propertyPage.select("div.css-n32yol.e9vzjw50").first();
		Element summaryIcons = propertyPage.select("div.css-1qq148s.etrbpx50").first();

		String[] summaries = new String[allHomesPropertiesSummary.length];
		for (int i = 0; i < summaries.length; i++) {
			summaries[i] = NOT_EXISTS_COLUMN;
		}

		// On a failure partway through, fields already filled are kept and the rest stay N/A.
		try {
			// Get Address, Price, and property type
			Element addressWrapper = summaryIdentifier.select("h1.css-hed0vw.e9vzjw54").first();
			summaries[0] = getAssembleAddressFromWrapper(addressWrapper.select("div")); // get address
			summaries[1] = getPrice(summaryIdentifier); // get price
			summaries[4] = summaryIcons.select("span.css-1apbjvj.etrbpx51").first().text().trim(); // get property type
			// Get number of bedrooms, number of bathrooms, EER
			for (Element iconElement : summaryIcons.select("span.css-8dprsf.etrbpx52")) {
				Element iconSvg = iconElement.select("svg.domain-icon.css-1uxkevy").first();
				String title = iconSvg.select("title").first().text();
				if (isContain(title, "bedrooms")) {
					summaries[2] = iconElement.select("span.css-17k95w5.etrbpx53").first().text().trim(); // get number of bedrooms
				} else if (isContain(title, "bathrooms")) {
					summaries[3] = iconElement.select("span.css-17k95w5.etrbpx53").first().text().trim(); // get number of bathrooms
				} else if (isContain(title, EER)) { // get EER
					summaries[5] = iconElement.select("span.css-17k95w5.etrbpx53").first().text().trim();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			for (int i = 0; i < allHomesPropertiesSummary.length; i++) {
				if (summaries[i] == NOT_EXISTS_COLUMN) {
				}
			}
		}
		return summaries;
	}

	/**
	 * Get the vital statistics about the property, e.g., land size, other size,
	 * unimproved value, etc.
	 * 
	 * @throws SocketTimeoutException
	 */
	protected String[] getVitalStatisticsAndEER(Element propertyPage, int salesOrRentalMode) throws SocketTimeoutException {
		// If the key details block is absent, the select below throws and the caller skips the
		// property.
		Element tableKeyDetails = propertyPage.select("div.css-netm7m").first();
		// A missing statistics table inside that block gives three N/A values instead.
		String[] vitalStatistics = getVitalStatisFromVSTable(tableKeyDetails.select("div.css-1ysz481").first(), salesOrRentalMode);

		return vitalStatistics;
	}

	/**
	 * This method may be used for calculating an average price when there is a price range.
	 */
	protected String calcAveragePrice(String prices) {
		// A range such as "$500 - $600" splits into two parts. Any other number of parts is
		// returned unchanged.
		String[] twoPrices = prices.split("-");
		if (twoPrices.length != 2)
			return prices;
		/* may throw number format exception */
		int price1 = 0;
		int price2 = 0;
		twoPrices[0] = twoPrices[0].replace("$", "").trim();
		twoPrices[0] = twoPrices[0].replace(",", "").trim();
		twoPrices[1] = twoPrices[1].replace("$", "").trim();
		twoPrices[1] = twoPrices[1].replace(",", "").trim();
		// If either side is not a plain integer, the result is "$0".
		try {
			price1 = Integer.parseInt(twoPrices[0]);
			price2 = Integer.parseInt(twoPrices[1]);
		} catch (NumberFormatException e) {
			return String.format("$0");
		}
		// Mean rounded half up: 500 and 601 give 550.5, returned as "$551".
		return (String.format("%s%d", "$", (int) ((price1 + price2) / 2.0 + 0.5)));
	}

	/**
	 * Get vital statistics out from the table, in which each row pairs a
	 * description with its value.
	 */
	private String[] getVitalStatisFromVSTable(Element tableVS, int salesOrRentalMode) {
		// Always three entries, N/A where the table has no matching row.
		String[] vitalStatistics = new String[allHomesVitalStatisPlusEER.length];
		for (int i = 0; i < vitalStatistics.length; i++) {
			vitalStatistics[i] = NOT_EXISTS_COLUMN;
		}

		if (tableVS == null) {
			return vitalStatistics;
		}

		/* Each line is a pair: description and its raw value, which needs cleaning. */
		for (Element tableRow : tableVS.select("div.css-hboir5")) {
			String vsDescription = tableRow.select("span.css-nqo9lc").first().text().trim();
			String vsRawlValue = tableRow.select("span.css-5hg4fg").first().text().trim();

			// "block size" is tested before the bare "size", so block size never lands in other
			// size.
			if (isContain(vsDescription, BLOCK_SIZE)) {
				vitalStatistics[BLOCK_INDEX] = getVitalStatisValue(vsRawlValue);
			} else if (isContain(vsDescription, UNIMPROVED_VALUE_V2)
					|| isContain(vsDescription, UNIMPROVED_VALUE)) {
				vitalStatistics[UNIMPROVED_INDEX] = getVitalStatisValue(vsRawlValue);
			} else if (isContain(vsDescription, OTHER_SIZE)) {
				vitalStatistics[OTHER_SIZE_INDEX] = getVitalStatisValue(vsRawlValue);

			}
		}
		return vitalStatistics;
	}

	/**
	 * For trim rawVitalStatisValue, remove the unit such as "sqm", "Hectares",
	 * etc.; hectares are converted to square metres.
	 */
	private String getVitalStatisValue(String rawVitalStatisValue) {
		if (rawVitalStatisValue != null) {
			// Only the first space-separated token is kept: "650 sqm" becomes "650".
			String[] tokens = rawVitalStatisValue.split(" ");
			// Hectares become square metres: "1.5 Hectares" gives "15000.0". The test is
			// case-sensitive.
			if (rawVitalStatisValue.contains("Hectares")) {
				double hectValue = Double.parseDouble(tokens[0].trim().replace(",", ""));
				return String.valueOf(hectValue * 10000);
			} else
				return tokens[0].trim();
		} else
			return null;
	}

	private String getAssembleAddressFromWrapper(Elements addressWrapper) {
		String address = "";
		for (Element element : addressWrapper) {
			address += element.text().trim() + " "; // get address from a wrapper
		}
		return address;
	}

	/**
	 * This GetPrice, from suburb only.
	 */
	private String getPrice(Element summaryIdentifier) {
		/*
		 * There is another price presentation for non residential property
		 * type, so it should be taken into consideration.
		 */
		Elements pricelist = summaryIdentifier.select("div.css-1kxp4if.e9vzjw52");

		// Fall back to the non residential price element when the first one is missing.
		if (pricelist == null || pricelist.isEmpty()) {
			pricelist = summaryIdentifier.select("h2.allhomes-listing-summary__price.is-non-resi");
		}

		// Throws if neither price element exists; getPropertiesSummary catches it and leaves the
		// price N/A.
		return pricelist.first().text().trim();

	}


	/**
	 * Case-insensitive substring test. An empty container never matches.
	 */
	private boolean isContain(String container, String containee) {
		if (container.length() == 0)
			return false;
		return container.toLowerCase(Locale.ENGLISH).contains(containee.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * A null on either side compares unequal.
	 */
	private boolean isEqual(String s1, String s2) {
		if (s1 != null && s2 != null) {
			return (s1.toLowerCase(Locale.ENGLISH).equals(s2.toLowerCase(Locale.ENGLISH)));
		} else {
			return false;
		}
	}
}
