/*
 * Starts the Swing frame on the event dispatch thread and acts as a static hub between the GUI and
 * the scraper. Status text from scraping is routed to the frame's panel, and each scraping run
 * builds a fresh SuburbsFromState for the chosen mode. The mode constants are the values passed on
 * as salesOrRentalMode.
 */
package velneZa;

import javax.swing.SwingUtilities;

import velneZa.gui.VelneZaFrame;

public class ProgramEntry {
	public static final boolean isDevelopMode = true;
	public static final boolean isDebugMode = false;
	public static final int SALES_MODE = 1;
	public static final int RENTAL_MODE = 2;
	public static final int AGENT_MODE = 3;

	/**
	 * Assigned only inside the Runnable queued by main, so it is set on the event dispatch thread.
	 */
	private static VelneZaFrame velneZaGUI;
	private static SuburbsFromState suburbsFromState;

	/**
	 * Works only after main's Swing task has built the frame; before that velneZaGUI is
	 * still null.
	 */
	public static void outputSystemStatus(String newStatus) {
		velneZaGUI.getVelneZaPanel().appendStatusText(newStatus);
	}

	/**
	 * Each call replaces the previous suburbsFromState, so only the latest run is referenced here.
	 */
	public static void runSuburbsFromStateSystem(String frontPageURL, String outputDirectory, int salesOrRentalMode) {
		suburbsFromState = new SuburbsFromState(salesOrRentalMode);
		suburbsFromState.browseThroughSuburbs(frontPageURL, outputDirectory);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				velneZaGUI = new VelneZaFrame();

			}
		});

	}
	
	

}
