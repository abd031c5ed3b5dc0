/*
 * Collects rental listings for each agent in an agents table. Each agent row links to that agent's
 * sales page. The second header column on that page gives the agent name and the link to the
 * agent's rental listings. Those listings are scraped through the inherited suburb logic, and the
 * result is one data store per table row, named after the agent.
 */
package velneZa;

import java.net.SocketTimeoutException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RentalDataFromAgent extends RentalDataFromSuburbOrAgent{
	private final String agentTableIdentifier = "table#agentsTable";

	private final String agentSalesPageContainer = "div#left_container";
	private final String agentSalesToRentalPageHeader = "div.column";
	private final String agentNameIdentifier = "span";  //It is the first "span" element within the header
	
	/**
	 * Agents get four columns, without the property type that suburb rows carry; the parent
	 * constructor appends the three vital-statistics columns, giving seven.
	 */
	private static final String[] allHomesRentalPropertiesFromAgent = {"address", "rent", "bedrooms", "rentalType"};		
	
	public RentalDataFromAgent() {
		super(allHomesRentalPropertiesFromAgent);
	}
		
	public SalesOrRentalSuburbDataStore[] getDataFromAgent (String inputURL, String suburb) throws SocketTimeoutException, SalesOrRentalSuburbDataStore.RecordNotMatchPropertiesNumException {
		Document document = SuburbsFromState.getWebPageFromURL(inputURL);
		
		Element agentTable = document.select(agentTableIdentifier).first();
		Elements agentsInforRows = agentTable.select(allHomesWebDataTableRowIdentifier);
		
		agentsInforRows.remove(0);  //skip table header to get only agents names and relative URL
		int agentNum = agentsInforRows.size();
		SalesOrRentalSuburbDataStore[] agentsDataStores = new SalesOrRentalSuburbDataStore[agentNum];
		
		for (int i = 0; i < agentNum; i++) {
			Elements agentColumns = agentsInforRows.get(i).select(allHomesWebDataTableColumnIdentifier);
			// Rows with any other column count leave their slot in the returned array null, so
			// callers must expect null entries.
			if(agentColumns.size() == 3) {  //Agent Name column and icon column should be ruled out 
				Element agentOtherInfor = agentColumns.get(1);
				Element agentSalesLink = agentOtherInfor.select("a").last();
				String agentSalesURL = SuburbsFromState.getLinkFromWebElement(agentSalesLink);
				// Get agent's sales page
				Document document2 = SuburbsFromState.getWebPageFromURL(agentSalesURL); 
				Element agentSalesContainer = document2.select(agentSalesPageContainer).first();
				// Get agent's rental page
				Element agentSalesHeader = agentSalesContainer.select(agentSalesToRentalPageHeader).get(1);
				
				// The header's first span gives the name, and the header element itself supplies
				// the link that getDataFromURL scrapes as a rental list.
				String agentName = agentSalesHeader.select(agentNameIdentifier).first().text().trim();
				String agentURL = SuburbsFromState.getLinkFromWebElement(agentSalesHeader);
				SalesOrRentalSuburbDataStore agentDataStore = getDataFromURL(agentURL, agentName);
				agentsDataStores[i] = agentDataStore;
			}
		}
		return agentsDataStores;
	}
}
