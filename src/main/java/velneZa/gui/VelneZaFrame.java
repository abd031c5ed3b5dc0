/*
 * Main window that shows a VelneZaPanel as its whole content, uses 500 by 322 as both its minimum
 * and preferred size, and centres itself on screen.
 */
package velneZa.gui;

import java.awt.Dimension;

import javax.swing.JFrame;

public class VelneZaFrame extends JFrame{

	private static final long serialVersionUID = 1L;

	private VelneZaPanel velneZaPanel;
	
	public VelneZaFrame() {
		//Set up frame
		super("Sales and Rental Data Retriver - V0.6.6 08/06/2022 Canberra main page update");
		this.setMinimumSize(new Dimension(500, 322));
				
		velneZaPanel = new VelneZaPanel(null);
		
		setUpFrame();
	}
	
	public VelneZaPanel getVelneZaPanel() {
		return velneZaPanel;
	}
	
	private void setUpFrame() {
		this.setContentPane(velneZaPanel);
		this.setPreferredSize(new Dimension(500, 322));
		this.pack();
		// Closing the window ends the JVM, including any crawl still running on the worker thread.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setLocationRelativeTo(null);
		this.setVisible(true);		
	}
}
