/*
 * Crawls a listings front page for suburb links and, for each suburb in turn, fetches its data and
 * writes it to a file in the chosen output directory. browseThroughSuburbs drives the walk: it
 * loads the front page through getWebPageFromURL, reads each link's name and absolute URL, and
 * hands them to startSuburbDataRetrivingAndPrint, which picks the fetch and write routines by the
 * mode given at construction. A time-out or record mismatch on one suburb opens a Skip/Retry
 * dialog, and the answer decides whether that same suburb is tried again. Any other failure ends
 * the whole walk with a Stop dialog.
 */
package velneZa;

import java.net.SocketTimeoutException;

import javax.swing.JOptionPane;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SuburbsFromState {

	/**
	 * Compared against the ProgramEntry mode constants; a value matching none of them makes each
	 * suburb a no-op that still counts as done.
	 */
	private final int salesOrRentalMode;
	
	private final String suburbGroupString = "css-12t7imx";
	private final String linkGroupString = "css-axaovw";
	
	private final String frontPageTableClass = "css-17nvsey";
	
	protected static final String webLinkIdentifier = "a";

	public SuburbsFromState(int salesOrRentalMode) {

		this.salesOrRentalMode = salesOrRentalMode;
	}

	public void browseThroughSuburbs(String frontPageURL, String outputDirectory) {

		try {
			Document document = getWebPageFromURL(frontPageURL);

			//get suburbs table area
			Elements frontPageTables = document.getElementsByClass(frontPageTableClass);
			// Only the first element with the table class is used; if there is none, get(0) throws
			// and the outer catch shows the Stop dialog.
			Element suburbsTable = frontPageTables.get(0);

			//get Suburb groups from front page, each including suburbs that starting with same word
			Elements suburbGroups = suburbsTable.getElementsByClass(suburbGroupString);

			String suburbName = "";
			String suburbURL = "";
			
			//in each ("A" "B" "C") suburb group
			for (Element suburbGroup : suburbGroups) {
				
				Elements linkGroup = suburbGroup.getElementsByClass(linkGroupString);
				
				//in each ("abstract" "action" "actor") suburb links
				for (Element link : linkGroup) { 
					suburbName = link.text().trim();// suburb name
					
					suburbURL = getLinkFromWebElement(link);// suburb page url

					ProgramEntry.outputSystemStatus("\n" + suburbName);
					ProgramEntry.outputSystemStatus(suburbURL);

					//start retriving specific suburb data and output the data to a file
					boolean retry = true;
					// Loops on the same suburb while the user keeps choosing Retry; success or
					// Skip returns false and moves on to the next link.
					while (retry) {
						retry = startSuburbDataRetrivingAndPrint(suburbURL, suburbName, outputDirectory);
					}
				}
			}

			ProgramEntry.outputSystemStatus("Finished.");

		} catch (Exception e) {
			connectionToFrontPageException(e.toString(), "Unexpected Error");
			e.printStackTrace();
		}
	}

	//get link that a web Element is linked to
	protected static String getLinkFromWebElement(Element element) {
		// Takes the href of the first anchor under the element that has one, resolved against the
		// page's base URL; jsoup gives an empty string when no anchor has an href.
		return element.select(webLinkIdentifier).attr("abs:href");
	}

	//Get web page from url 
	protected static Document getWebPageFromURL(String inputURL) throws SocketTimeoutException {

		Document document = null;
		
		// The counter is bumped after each try and then checked, so a page that never loads gets
		// six attempts: after the sixth the counter reaches 7 and the loop stops.
		int counter = 1;
		int maxCount = 6;
		
		while (document == null) {
			document = assistForGetWebPageFromURL(inputURL);
			counter++;
			if(counter > maxCount)
				break;
		}
		
		// Six failed attempts surface as a SocketTimeoutException, since the helper turns every
		// exception into null.
		if(document == null) 
			throw new SocketTimeoutException();
		
		return document;
	}
	
	private static Document assistForGetWebPageFromURL(String inputURL){
		try {
			// Any exception from connecting or parsing becomes null, which the caller treats as a
			// reason to try again.
			return Jsoup.connect(inputURL).userAgent("Mozilla").get();
		} catch (Exception e) {
			return null;
		}
	}

	//start retriving suburb data and output the data to a file
	private boolean startSuburbDataRetrivingAndPrint(String suburbURL, String suburb, String outputDirectory) {
		SalesOrRentalSuburbDataStore suburbTable;

		try {
			// The three checks are independent ifs; sales and rental both write through
			// printSuburbData, while agent mode gets one store per agent and writes them with
			// printAgentData.
			if (salesOrRentalMode == ProgramEntry.SALES_MODE) {
				suburbTable = new SalesDataFromSuburb().getDataFromURL(suburbURL, suburb);
				WriteSalesDataBySuburb.printSuburbData(suburbTable, outputDirectory);
			}
			if (salesOrRentalMode == ProgramEntry.RENTAL_MODE) {
				suburbTable = new RentalDataFromSuburbOrAgent().getDataFromURL(suburbURL, suburb);
				WriteSalesDataBySuburb.printSuburbData(suburbTable, outputDirectory);
			}
			if (salesOrRentalMode == ProgramEntry.AGENT_MODE) {
				SalesOrRentalSuburbDataStore[] agentsDataStore = new RentalDataFromAgent().getDataFromAgent(suburbURL, suburb);
				WriteSalesDataBySuburb.printAgentData(agentsDataStore, outputDirectory);
			}

			// false tells the caller's loop that this suburb is finished and should not be fetched
			// again.
			return false;

		} catch (SocketTimeoutException e) {
			String message = "Suburb " + suburb + " connection time out.";
			String title = "Connection Time Out";
			return suburbLevelExceptionHandling(suburb, message, title, e);
		} catch (SalesOrRentalSuburbDataStore.RecordNotMatchPropertiesNumException e) {
			String message = "Suburb " + suburb + " Record not match title.";
			String title = "Record Not Match Exception";
			return suburbLevelExceptionHandling(suburb, message, title, e);
		}

	}

	//exception popup window
	private boolean suburbLevelExceptionHandling(String suburb, String message, String title, Exception e) {
		Object[] options = { "Skip", "Retry" };

		// Retry is passed as the initial choice, so it is the button selected when the dialog
		// opens.
		int result = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, options[1]);

		switch (result) {
		// Closing the dialog is treated the same as Skip.
		case JOptionPane.CLOSED_OPTION:
		case 0: // pass
			break;
		case 1: // retry
			// Only this case returns true, which makes the caller's while loop fetch the same
			// suburb again.
			return true;
		default:
			JOptionPane.showMessageDialog(null, "Fatal Error! Suburb " + suburb + " Skipped.", "Error", JOptionPane.ERROR_MESSAGE);
		}

		ProgramEntry.outputSystemStatus("Suburb " + suburb + " skiped.\n");
		
		return false;
	}
	
	//exception popup window
	private void connectionToFrontPageException(String message, String title) {
		// A single Stop choice; whatever the answer, the method just returns and the walk has
		// already ended.
		Object[] options = { "Stop"};

		int result = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, options[0]);

		switch (result) {
		case JOptionPane.CLOSED_OPTION:
		case 0: // stop
			break;
		default:
			JOptionPane.showMessageDialog(null, "Fatal Error!", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
