/*
 * Main panel with a combo box of the three front-page links, Execute and ModifyLinks buttons, and
 * a read-only status log. Choosing a combo entry sets the run mode. Execute picks the link for
 * that mode, asks for an output directory and starts the crawl on a background thread, keeping the
 * controls disabled until it returns. The link array is created here and shared with
 * ModifyLinksFrame, which edits it in place and calls setAllHomeLinkText to refresh the combo.
 */
package velneZa.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultCaret;

import velneZa.ProgramEntry;

public class VelneZaPanel extends JPanel {
	
	private static final long serialVersionUID = 2L;
	
	
	private JButton execute;
	private JButton modifyLinks;
	private JComboBox<String> allHomeLinksContainer;
	
	private SpringLayout myPanelLayout;
	
	private JTextArea statusTexts;
	private JScrollPane scrollPane ;
	
	private String[] salesOrRentalFrontPages;
	
	/**
	 * Starts in sales mode to match the first combo entry, which is selected by default.
	 */
	private int salesOrRentalMode = ProgramEntry.SALES_MODE;
	
	public VelneZaPanel(VelneZaFrame parent) {
		
		execute = new JButton("Execute");
		modifyLinks = new JButton("ModifyLinks");
		allHomeLinksContainer = new JComboBox<String>();
		
		myPanelLayout = new SpringLayout();
		
		statusTexts = new JTextArea("System status...");
		statusTexts.setBorder(new LineBorder(Color.GRAY));
		statusTexts.setEditable(false);
		DefaultCaret caret = (DefaultCaret)statusTexts.getCaret();
		// ALWAYS_UPDATE moves the caret on every document change, even when text is appended from
		// the worker thread, so the log keeps following the latest line.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		
		scrollPane = new JScrollPane(statusTexts);
		
		// Runs before setUpPanel, so the combo box is filled before its action listener is
		// attached; the initial fill therefore neither clears the log nor changes the mode.
		dataInitialisation();
		setUpPanel();
	}	
	
	public void appendStatusText(String textToAppend) {
		statusTexts.append(textToAppend + "\n");
		// Moving the caret to the end scrolls the view to the text just added.
		statusTexts.setCaretPosition(statusTexts.getDocument().getLength());
	}
	
	private void clearStatusText(String initialisation) {
		// Replaces the whole log; this newline plus the callers' own trailing "\n" leave a blank
		// line under the heading.
		statusTexts.setText(initialisation + "\n");
	}

	private void dataInitialisation() {
		salesOrRentalFrontPages = new String[] {"https://www.allhomes.com.au/browse-sale/act/","https://www.allhomes.com.au/browse-rent/act/",
									"http://www.allhomes.com.au/ah/act/agents"};
		setAllHomeLinkText();
	}
	
	private void setUpPanel() {		
		this.setLayout(myPanelLayout);
		this.add(allHomeLinksContainer);
		this.add(execute);
		this.add(modifyLinks);
		this.add(scrollPane);
		

		myPanelLayout.putConstraint(SpringLayout.NORTH, allHomeLinksContainer, 10, SpringLayout.NORTH, this);
		myPanelLayout.putConstraint(SpringLayout.WEST, allHomeLinksContainer, 10, SpringLayout.WEST, this);
		myPanelLayout.putConstraint(SpringLayout.EAST, allHomeLinksContainer, -10, SpringLayout.EAST, this);
		myPanelLayout.putConstraint(SpringLayout.NORTH, execute, 5, SpringLayout.SOUTH, allHomeLinksContainer);
		myPanelLayout.putConstraint(SpringLayout.EAST, execute, -10, SpringLayout.EAST, this);
		myPanelLayout.putConstraint(SpringLayout.NORTH, modifyLinks, 5, SpringLayout.SOUTH, allHomeLinksContainer);
		myPanelLayout.putConstraint(SpringLayout.EAST, modifyLinks, -10, SpringLayout.WEST, execute);
		myPanelLayout.putConstraint(SpringLayout.NORTH, scrollPane, 10, SpringLayout.SOUTH, execute);
		myPanelLayout.putConstraint(SpringLayout.WEST, scrollPane, 10, SpringLayout.WEST, this);
		myPanelLayout.putConstraint(SpringLayout.SOUTH, scrollPane, -10, SpringLayout.SOUTH, this);
		myPanelLayout.putConstraint(SpringLayout.EAST, scrollPane, -10, SpringLayout.EAST, this);
		
		allHomeLinksContainer.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				switch (allHomeLinksContainer.getSelectedIndex()) {
				
					case 0:
						clearStatusText("Sales Mode.\n");
						salesOrRentalMode = ProgramEntry.SALES_MODE;
						break;
					case 1:
						clearStatusText("Rental Mode.\n");
						salesOrRentalMode = ProgramEntry.RENTAL_MODE;
						break;
					case 2:
						clearStatusText("Agent Mode.\n");
						salesOrRentalMode = ProgramEntry.AGENT_MODE;
						break;
					// Reached for -1, which getSelectedIndex returns when nothing is selected; the
					// mode falls back to sales and the log flags it.
					default:
						clearStatusText("Sales Mode.\n");
						salesOrRentalMode = ProgramEntry.SALES_MODE;
						appendStatusText("ERROR!! False Selection!!!!!!!!");
						break;
				}

			}
		});
		
		execute.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				executePerformed();
			}
		});
		
		modifyLinks.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				clearStatusText("Modifying Web Links...\n");
				new ModifyLinksFrame(null, VelneZaPanel.this, salesOrRentalFrontPages);
			}
		});
	}
	
	private void executePerformed() {
		// Index 0 is the fallback link when the mode matches none of the three constants.
		String url = salesOrRentalFrontPages[0];
		
		if(salesOrRentalMode == ProgramEntry.SALES_MODE) {
			clearStatusText("Selecting output directory for Sales...\n");
			url = salesOrRentalFrontPages[0];
		}
		if(salesOrRentalMode == ProgramEntry.RENTAL_MODE) {
			clearStatusText("Selecting output directory for Rental...\n");
			url = salesOrRentalFrontPages[1];
		}
		if(salesOrRentalMode == ProgramEntry.AGENT_MODE) {
			clearStatusText("Selecting output directory for Agents...\n");
			url = salesOrRentalFrontPages[2];
		}
		
		String directory = selectDirectory();
		
		// selectDirectory returns an empty string when the chooser is cancelled, so no thread is
		// started.
		if(!directory.equals(""))
			webRetrivingThreadStart(url, directory, salesOrRentalMode);
		else
			appendStatusText("Cancelled.");
		
	}
	
	
	private void webRetrivingThreadStart(String url, String outputDirectory, int salesOrRentalMode) {
		// Runs the crawl off the event thread so the window stays responsive; url, directory and
		// mode are captured as they were at the click.
		Thread webDataWorker = new Thread() {
			
			@Override
            public void run() {
				// Controls stay disabled for the whole run so the mode and links cannot change
				// mid-crawl; they come back once runSuburbsFromStateSystem returns.
				disableEditingState();
				
            	ProgramEntry.runSuburbsFromStateSystem(url, outputDirectory, salesOrRentalMode);
            	
				enableEditingState();
			}
		};
		
		webDataWorker.start();
	}
	
	private void disableEditingState() {
		allHomeLinksContainer.setEnabled(false);
		execute.setEnabled(false);
		modifyLinks.setEnabled(false);
	}
	
	private void enableEditingState() {
		allHomeLinksContainer.setEnabled(true);
		execute.setEnabled(true);
		modifyLinks.setEnabled(true);
	}
	
	private String selectDirectory() {
		JFileChooser c = new JFileChooser();
		
		// Only directories can be picked; the absolute path of the chosen one becomes the output
		// directory.
		c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int rVal = c.showSaveDialog(null);
	    
		if (rVal == JFileChooser.APPROVE_OPTION) {
			String directory = c.getSelectedFile().getAbsolutePath();
			appendStatusText("Output directory:" + directory + "\n");
			return directory;
	    }
		
		return "";
	}
	
	protected void setAllHomeLinkText() {
		String sales = "Sales - " + salesOrRentalFrontPages[0];
		String rental = "Rental - " + salesOrRentalFrontPages[1];
		String agents = "Agents - " + salesOrRentalFrontPages[2];
		
		// Entries are re-added in array order so that indexes 0, 1 and 2 keep meaning sales,
		// rental and agents in the combo listener and in executePerformed.
		allHomeLinksContainer.removeAllItems();
		allHomeLinksContainer.addItem(sales);
		allHomeLinksContainer.addItem(rental);
		allHomeLinksContainer.addItem(agents);
	}

}
