/*
 * Scrapes rental listings from a results page and its paginated pages into one data store. It
 * fetches each listing page, builds a row from the page's summary fields plus its vital
 * statistics, and keeps rows that pass the rental filters. The constructor fixes the column list:
 * the default uses the suburb columns, while a subclass may pass its own. Both get the
 * vital-statistics columns appended. getPropertiesSummary, checkValid and webFilterRules all index
 * rows by that same column order.
 */
package velneZa;

import java.net.SocketTimeoutException;

import org.apache.commons.lang3.ArrayUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RentalDataFromSuburbOrAgent extends VelneZaDataFromSuburb {
	private final String[] allHomesRentalPropertiesFromSuburb = {"address", "rent", "bedrooms", "propertyType", "rentalType"};	
	private final int salesOrRentalMode = ProgramEntry.RENTAL_MODE;
	
	protected String[] rentalPropertiesPlusVSandEER;
	private String[] rentalPropertiesFromSuburbOrAgent;
	
	public RentalDataFromSuburbOrAgent() {
		rentalPropertiesFromSuburbOrAgent = allHomesRentalPropertiesFromSuburb;
		// With the suburb columns this gives eight: the five rental columns followed by block
		// size, other size and unimproved value.
		rentalPropertiesPlusVSandEER = ArrayUtils.addAll(rentalPropertiesFromSuburbOrAgent, allHomesVitalStatisPlusEER);

	}
	public RentalDataFromSuburbOrAgent(String[] rentalPropertiesFromAgent) {
		rentalPropertiesFromSuburbOrAgent = rentalPropertiesFromAgent;
		rentalPropertiesPlusVSandEER = ArrayUtils.addAll(rentalPropertiesFromSuburbOrAgent, allHomesVitalStatisPlusEER);
	}
	
	@Override
	public SalesOrRentalSuburbDataStore getDataFromURL(String inputURL, String suburb) throws SocketTimeoutException, SalesOrRentalSuburbDataStore.RecordNotMatchPropertiesNumException {
		String secondarySpace = "        ";
		
		try {
			Document document = SuburbsFromState.getWebPageFromURL(inputURL);
			
			Elements propertyList = gatherPropertyList(document); /* Gather property list in primarily and paginated pages */
			
			// The store's header is the full column list, so addRecord accepts only rows of
			// exactly that length.
			SalesOrRentalSuburbDataStore suburbDataRecords = new SalesOrRentalSuburbDataStore(suburb, rentalPropertiesPlusVSandEER);
			
			for (int i = 0; i < propertyList.size(); i++) {
				Element propertyItem = propertyList.get(i);
				
				Element propertyEntry = propertyItem.select("a.allhomes-search-listing-card__link").first();
				String propertyURL = SuburbsFromState.getLinkFromWebElement(propertyEntry);
				Document propertyPage = null;
				// A listing page that fails to load is reported and skipped, so one bad listing
				// does not end the whole suburb.
				try {
					propertyPage = SuburbsFromState.getWebPageFromURL(propertyURL);
				} catch (Exception e) {
					ProgramEntry.outputSystemStatus(secondarySpace + "Property: " + (i + 1) + ": " + propertyURL + " was unable to connect.");
					continue;
				}
				try {
					String[] propertySummaries = getPropertiesSummary(propertyPage);
					String[] vitalStatisAndEER = getVitalStatisticsAndEER(propertyPage, salesOrRentalMode);
					String[] fullRecord = ArrayUtils.addAll(propertySummaries, vitalStatisAndEER);
					if(checkValid(fullRecord)) {
						suburbDataRecords.addRecord(fullRecord);
					}	
				} catch (Exception e) {
					// Parse errors and a length mismatch thrown by addRecord both land here; the
					// row is dropped and the loop moves on.
					ProgramEntry.outputSystemStatus(secondarySpace + "Property " + (i + 1) + ": " + propertyURL + "   " + "was skipped unexpectly.");
				}
			// skip executing if any exception happens
			}
	
		return suburbDataRecords;
	} catch (SocketTimeoutException e) {
		// Only timeouts from the results page or pagination reach here; they are rethrown with the
		// suburb name in place of the original message.
		throw new SocketTimeoutException("Connection to " + suburb + " time out.");
	}
	}

	/**
	 * The rental columns of a property page, each from the summary field of the same name; "rent"
	 * is the listing's price.
	 */
	@Override
	protected String[] getPropertiesSummary(Element propertyPage) {
		String[] summaries = super.getPropertiesSummary(propertyPage);
		// For example, the suburb columns address, rent, bedrooms, propertyType and rentalType
		// take summary indices 0, 1, 2 and 4, and rentalType, absent from the summary, becomes
		// N/A.
		String[] rentalSummaries = new String[rentalPropertiesFromSuburbOrAgent.length];
		for (int i = 0; i < rentalSummaries.length; i++) {
			String column = rentalPropertiesFromSuburbOrAgent[i].equals("rent") ? "price" : rentalPropertiesFromSuburbOrAgent[i];
			int index = ArrayUtils.indexOf(allHomesPropertiesSummary, column);
			rentalSummaries[i] = (index == ArrayUtils.INDEX_NOT_FOUND) ? NOT_EXISTS_COLUMN : summaries[index];
		}
		return rentalSummaries;
	}

	@Override
	protected boolean checkValid(String[] rawTableLine) {
		// The length check also guards the fixed indices 0 and 1 that webFilterRules reads.
		if (rawTableLine.length != rentalPropertiesPlusVSandEER.length) {
			return false;
		}
		
		if (webFilterRules(rawTableLine) == false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rejects rows whose address mentions "rented" or whose rent lacks "$", and rewrites the rent
	 * cell in place so the stored row holds the cleaned value. For example, "$500 - $550 per week"
	 * becomes "$500 - $550" and then averages to (500 + 550) / 2.0 + 0.5 = 525.5, stored as
	 * "$525".
	 */
	private boolean webFilterRules(String[] rawTableLine) {
		if (FilterRules.isPatternMatching("rented", rawTableLine[0]) == true) {
			return false;
		}
		
		if (rawTableLine[1].contains("$") == false) {
			return false;
		}
		if (rawTableLine[1].contains("per week")) {
			rawTableLine[1] = rawTableLine[1].replace("per week", "").trim();
		}
		if (rawTableLine[1].contains("PW")) {
			rawTableLine[1] = rawTableLine[1].replace("PW", "").trim();
		}
		if (rawTableLine[1].contains("p/w")) {
			rawTableLine[1] = rawTableLine[1].replace("p/w", "").trim();
		}
		if (rawTableLine[1].contains("...")) {
			rawTableLine[1] = rawTableLine[1].replace("...", "").trim();
		}
		
		// reprocess rent range prices
		if (rawTableLine[1].contains("-")) {
			rawTableLine[1] = calcAveragePrice(rawTableLine[1]);
		}
		return true;
	}

	/**
	 * In rental mode, there is one more thing, which is the possibility of there having multiple property pages, we need to identify all of the webpage with table records.
	 */
	private Elements gatherPropertyList(Document suburb) throws SocketTimeoutException{
	/* Retrieve the property list from the primary page */
		Elements propertyList= suburb.select("div.allhomes-listing-search-results__row");
		/* Retrieve the property list from paged pages */
		Elements pages = suburb.select("a.paginator__page-button");
		// With exactly one button nothing is removed, so that button's page is fetched and its
		// rows are appended as well.
		if(pages.size() > 1)
			pages.remove(0); // remove the first button, which is identical to the primary page
		for(Element page : pages) {
			String	url = SuburbsFromState.getLinkFromWebElement(page);
			// Each paginated URL is echoed to the status display before it is fetched.
			ProgramEntry.outputSystemStatus(url);
			Document suburbPage = SuburbsFromState.getWebPageFromURL(url);
			Elements propertyPagedList = suburbPage.select("div.allhomes-listing-search-results__row");
			propertyList.addAll(propertyPagedList);
		}
		return propertyList;
	}
	

}
