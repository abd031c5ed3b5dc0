/*
 * Scrapes sales listings with sales-specific selectors. It gathers the results page and its
 * paginated pages, then fetches each listing page. The page's full summary plus its vital
 * statistics form a nine-column row. Rows that pass the sales filters go into one data store for
 * the suburb. Timeouts on the results or paginated pages are rethrown with the suburb named;
 * failures on single listings are reported and skipped.
 */
package velneZa;

import java.net.SocketTimeoutException;

import org.apache.commons.lang3.ArrayUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SalesDataFromSuburb extends VelneZaDataFromSuburb {
	private final int salesOrRentalMode = ProgramEntry.SALES_MODE;
	/**
	 * Nine columns in order: address, price, bedrooms, bathrooms, propertyType, EER, block size,
	 * other size, unimproved value.
	 */
	private String[] salesPropertiesPlusVSandEER = ArrayUtils.addAll(allHomesPropertiesSummary, allHomesVitalStatisPlusEER);
		
	@Override
	public SalesOrRentalSuburbDataStore getDataFromURL(String inputURL, String suburb) throws SocketTimeoutException, SalesOrRentalSuburbDataStore.RecordNotMatchPropertiesNumException, RuntimeException{
		String secondarySpace = "        ";
		
		try {
			Document document = SuburbsFromState.getWebPageFromURL(inputURL);
			
			Elements propertyList = gatherPropertyList(document); /* Gather property list in primarily and paginated pages */
			
			SalesOrRentalSuburbDataStore suburbDataRecords = new SalesOrRentalSuburbDataStore(suburb, salesPropertiesPlusVSandEER);
			
			/* Get the data from URL link of each properties */ 
			for (int i = 0; i < propertyList.size(); i++) {
				Element propertyItem = propertyList.get(i);
				
				Element propertyEntry = propertyItem.select("a.css-y7q6ij").first();
				String propertyURL = SuburbsFromState.getLinkFromWebElement(propertyEntry);
				Document propertyPage = null;
				try {
				// A failed fetch is reported by listing number and skipped, leaving the remaining
				// listings to be processed.
				propertyPage = SuburbsFromState.getWebPageFromURL(propertyURL);
				} catch (Exception e) {
					ProgramEntry.outputSystemStatus(secondarySpace + "Property: " + (i + 1) + ": " + propertyURL + " was unable to connect.");
					continue;
				}
				try {
					String[] propertySummaries = getPropertiesSummary(propertyPage);
					String[] vitalStatisAndEER = getVitalStatisticsAndEER(propertyPage, salesOrRentalMode);
					String[] fullRecord = ArrayUtils.addAll(propertySummaries, vitalStatisAndEER);
					// Rows failing the length or filter checks are dropped without a status
					// message, unlike fetch failures.
					if(checkValid(fullRecord)) {
						suburbDataRecords.addRecord(fullRecord);
					}
				} catch (Exception e) {
					// Catches parse errors and a length mismatch thrown by addRecord; only this
					// listing is lost.
					ProgramEntry.outputSystemStatus(secondarySpace + "Property " + (i + 1) + ": " + propertyURL + "   " + "was skipped unexpectly.");
				}
			// skip executing if any exception happens
			}	
		return suburbDataRecords;
	} catch (SocketTimeoutException e) {
		// Timeouts from the results page or pagination are rethrown naming the suburb.
		throw new SocketTimeoutException("Connection to " + suburb + " time out.");
	}
	}

	@Override
	protected boolean checkValid(String[] rawTableLine) {
		if (rawTableLine.length != salesPropertiesPlusVSandEER.length) {
			return false;
		}
		
		
		if (webFilterRules(rawTableLine) == false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rejects rows whose address contains "sold", whose price lacks "$", or whose property type is
	 * exactly "Land", and rewrites the price cell in place. For example, "$600,000 - $650,000"
	 * loses "$" and commas, then averages to (600000 + 650000) / 2.0 + 0.5 = 625000.5, stored as
	 * "$625000".
	 */
	private boolean webFilterRules(String[] rawTableLine) {
		if (FilterRules.isPatternMatching("sold", rawTableLine[0]) == true) {
			return false;
		}
		
		if (rawTableLine[1].contains("$") == false) {
			return false;
		}
		
		if (rawTableLine[1].contains("+")) {
			rawTableLine[1] = rawTableLine[1].replace("+", "");
			}
		/* reprocess prices */
		if (rawTableLine[1].contains("-")) {
			rawTableLine[1] = calcAveragePrice(rawTableLine[1]);
		}
		
		/* reprocess property type */
		if (rawTableLine[4].equals("Land")) {
			return false;
			}
		
		return true;
	}

	/**
	 * Gather the property list from the primary page and from all paginated pages.
	 */
	private Elements gatherPropertyList(Document suburb) throws SocketTimeoutException{
	/* Retrieve the property list from the primary page */
		Elements propertyList= suburb.select("div.css-1r6lu77");
		/* Retrieve the property list from paged pages */
		Elements pages = suburb.select("a[data-testid=paginator-page-button]");
		// With a single button nothing is removed, and that page is fetched and appended too.
		if(pages.size() > 1)
			pages.remove(0); // remove the first button, which is identical to the primary page
		for(Element page : pages) {
			String	url = SuburbsFromState.getLinkFromWebElement(page);
			ProgramEntry.outputSystemStatus(url);
			Document suburbPage = SuburbsFromState.getWebPageFromURL(url);
			Elements propertyPagedList = suburbPage.select("div.css-1r6lu77");
			propertyList.addAll(propertyPagedList);
		}
		return propertyList;
	}
}
