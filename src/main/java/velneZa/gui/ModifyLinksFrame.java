/*
 * Modal dialog for editing the sales and rental front-page links held in the panel's link array.
 * The constructor builds the two text fields and the buttons, then shows the dialog; because it is
 * modal, that call returns only once the dialog is disposed. Apply accepts the links only when
 * both contain the required site prefix, writes them into the shared array and has the panel
 * rebuild its combo box before reporting the change. Cancel just closes the dialog and logs.
 */
package velneZa.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class ModifyLinksFrame extends JDialog{

	private static final long serialVersionUID = 3L;
	/**
	 * The same array object the panel owns, so writes here change the panel's links directly; only
	 * the first two slots are edited.
	 */
	private String[] velneZaFrontPages;
	
	private VelneZaPanel thisParent;
	private JTextField salesLink;
	private JTextField rentalLink;
	private SpringLayout myDialogLayout;
	private JButton btnCancel;
	private JButton btnApply;
	
	public ModifyLinksFrame(VelneZaFrame emptyframe, VelneZaPanel parent, String[] links) {
		super(emptyframe, "Modify Sales and Rental Links", true);
		this.setResizable(false);
		
		myDialogLayout = new SpringLayout();
		this.getContentPane().setLayout(myDialogLayout);
		
		JLabel lblSales = new JLabel("Sales  ");
		myDialogLayout.putConstraint(SpringLayout.WEST, lblSales, 10, SpringLayout.WEST, getContentPane());
		myDialogLayout.putConstraint(SpringLayout.NORTH, lblSales, 13, SpringLayout.NORTH, getContentPane());
		this.getContentPane().add(lblSales);
		
		salesLink = new JTextField();
		// Index 0 is the sales link and index 1 the rental link, so the array needs at least two
		// entries.
		salesLink.setText(links[0]);
		myDialogLayout.putConstraint(SpringLayout.NORTH, salesLink, 10, SpringLayout.NORTH, getContentPane());
		myDialogLayout.putConstraint(SpringLayout.EAST, salesLink, -10, SpringLayout.EAST, getContentPane());
		myDialogLayout.putConstraint(SpringLayout.WEST, salesLink, 50, SpringLayout.WEST, getContentPane());
		this.getContentPane().add(salesLink);
		
		JLabel lblRental = new JLabel("Rental");
		myDialogLayout.putConstraint(SpringLayout.WEST, lblRental, 10, SpringLayout.WEST, getContentPane());
		myDialogLayout.putConstraint(SpringLayout.NORTH, lblRental, 13, SpringLayout.SOUTH, salesLink);
		getContentPane().add(lblRental);
		
		rentalLink = new JTextField();
		rentalLink.setText(links[1]);
		myDialogLayout.putConstraint(SpringLayout.NORTH, rentalLink, 10, SpringLayout.SOUTH, salesLink);
		myDialogLayout.putConstraint(SpringLayout.EAST, rentalLink, -10, SpringLayout.EAST, getContentPane());
		myDialogLayout.putConstraint(SpringLayout.WEST, rentalLink, 50, SpringLayout.WEST, getContentPane());
		getContentPane().add(rentalLink);
		
		btnCancel = new JButton("Cancel");
		myDialogLayout.putConstraint(SpringLayout.NORTH, btnCancel, 10, SpringLayout.SOUTH, rentalLink);
		myDialogLayout.putConstraint(SpringLayout.EAST, btnCancel, -346, SpringLayout.EAST, getContentPane());
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
				thisParent.appendStatusText("Modification Cancelled.\n");
			}
		});
		getContentPane().add(btnCancel);
		
		btnApply = new JButton("Apply");
		myDialogLayout.putConstraint(SpringLayout.NORTH, btnApply, 10, SpringLayout.SOUTH, rentalLink);
		myDialogLayout.putConstraint(SpringLayout.WEST, btnApply, 354, SpringLayout.WEST, getContentPane());
		myDialogLayout.putConstraint(SpringLayout.EAST, btnApply, -275, SpringLayout.EAST, getContentPane());
		btnApply.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonApply();
			}

		});
		getContentPane().add(btnApply);
		
		// These must be assigned before setUpFrame, because the modal setVisible blocks there and
		// the button handlers that read them run while it blocks.
		thisParent = parent;
		velneZaFrontPages = links;
		
		setUpFrame();

	}
	
	private void setUpFrame() {
		this.setPreferredSize(new Dimension(710, 135));
		this.pack();
		this.setLocationRelativeTo(null);
		// Blocks until the dialog is disposed, since it was created modal.
		this.setVisible(true);		
	}
	
	private void buttonApply() {
		String criteria = "https://www.allhomes.com.au";
		String sales = salesLink.getText().trim();
		String rental = rentalLink.getText().trim();
		
		// contains accepts the prefix anywhere in the text, and both links must pass; if either
		// fails, neither is stored and the dialog stays open for correction.
		if(sales.contains(criteria) && rental.contains(criteria)) {
			
			velneZaFrontPages[0] = sales;
			velneZaFrontPages[1] = rental;
			
			// Rebuilds the combo entries from the updated array before the status lines are
			// written.
			thisParent.setAllHomeLinkText();
			dispose();
			thisParent.appendStatusText("Sales link changed to: ");
			thisParent.appendStatusText(sales + "\n");
			thisParent.appendStatusText("Rental link changed to: ");
			thisParent.appendStatusText(rental + "\n");
			
		} else {
			JOptionPane.showMessageDialog(null, "Input link is not a valid Allhomes web link.",
					"Web Link Error", JOptionPane.ERROR_MESSAGE);
		}
		
	}
}
