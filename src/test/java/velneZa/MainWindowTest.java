/*
 * Drives the program's one shared main window through the ProgramWindow helpers. It checks the
 * title and the three entries of the links combo box, then checks that choosing each entry puts
 * that entry's mode message in the status area. It then works the Modify Links dialog three ways:
 * a rejected sales link raises an error dialog and keeps the dialog open, Cancel logs a
 * cancellation, and Apply with valid links replaces both entries. The frame is opened once and
 * reused, so the link changes from the second test stay in place afterwards.
 */
package velneZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velneZa.ProgramWindow.*;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import velneZa.gui.VelneZaFrame;

/** The window jobs: start and mode first, then Modify Links, which changes the links. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {
	private static final String SALES = "https://www.allhomes.com.au/browse-sale/act/";
	private static final String RENTAL = "https://www.allhomes.com.au/browse-rent/act/";

	/**
	 * JComboBox.class is a raw type, so the result of find has to be cast to JComboBox<String>.
	 * The always-true predicate takes the first combo box in depth-first order.
	 */
	@SuppressWarnings("unchecked")
	private static JComboBox<String> links(VelneZaFrame frame) {
		return find(frame, JComboBox.class, box -> true);
	}

	@Test
	public void mainWindowOpensAndChoosesEachMode() throws Exception {
		VelneZaFrame frame = open();
		assertEquals("Sales and Rental Data Retriver - V0.6.6 08/06/2022 Canberra main page update", frame.getTitle());
		JComboBox<String> links = links(frame);
		assertEquals(3, links.getItemCount());
		assertEquals("Sales - " + SALES, links.getItemAt(0));
		assertEquals("Rental - " + RENTAL, links.getItemAt(1));
		assertEquals("Agents - http://www.allhomes.com.au/ah/act/agents", links.getItemAt(2));

		String[] modes = { "Rental Mode.", "Agent Mode.", "Sales Mode." };
		for (int i = 0; i < modes.length; i++) {
			// Traced: i=0 selects index 1 (Rental), i=1 selects 2 (Agent), and i=2 selects 0
			// (Sales), which is the order of the modes array.
			int index = (i + 1) % 3;
			onSwing(() -> links.setSelectedIndex(index));
			// An exact match means each selection replaces the status text rather than adding to
			// it.
			assertEquals(modes[i] + "\n\n", statusText());
		}
	}

	@Test
	public void modifyLinksRejectsCancelsAndApplies() throws Exception {
		VelneZaFrame frame = open();
		JComboBox<String> links = links(frame);

		click(frame, "ModifyLinks");
		Dialog modify = dialog("Modify Sales and Rental Links");
		List<JTextField> fields = findAll(modify, JTextField.class);
		assertEquals(SALES, fields.get(0).getText());
		assertEquals(RENTAL, fields.get(1).getText());
		// Setting the text with invokeAndWait puts it in place before the Apply click is queued.
		onSwing(() -> fields.get(0).setText("https://example.com/browse-sale/act/"));
		click(modify, "Apply");
		click(dialog("Web Link Error"), "OK");
		// The error must be gone before checking the Modify dialog, which a rejected Apply leaves
		// open with the list unchanged.
		waitFor("the error closed", () -> showing(w -> w instanceof Dialog && "Web Link Error".equals(((Dialog) w).getTitle())) == null);
		assertTrue(modify.isShowing());
		assertEquals("Sales - " + SALES, links.getItemAt(0));
		click(modify, "Cancel");
		waitFor("Modification Cancelled.", () -> statusText().contains("Modification Cancelled.\n"));
		assertEquals("Sales - " + SALES, links.getItemAt(0));

		click(frame, "ModifyLinks");
		Dialog again = dialog("Modify Sales and Rental Links");
		List<JTextField> newFields = findAll(again, JTextField.class);
		onSwing(() -> {
			// The spaces at both ends are stripped on Apply, as the expected entry below shows.
			newFields.get(0).setText(" https://www.allhomes.com.au/browse-sale/nsw/ ");
			newFields.get(1).setText("https://www.allhomes.com.au/browse-rent/nsw/");
		});
		click(again, "Apply");
		// Waiting on the rental message and then asserting the sales one expects the sales message
		// to be logged no later than the rental one.
		waitFor("the links changed", () -> statusText().contains("Rental link changed to: \nhttps://www.allhomes.com.au/browse-rent/nsw/\n"));
		assertTrue(statusText().contains("Sales link changed to: \nhttps://www.allhomes.com.au/browse-sale/nsw/\n"));
		assertEquals("Sales - https://www.allhomes.com.au/browse-sale/nsw/", links.getItemAt(0));
		assertEquals("Rental - https://www.allhomes.com.au/browse-rent/nsw/", links.getItemAt(1));
		// The agents entry is outside this dialog and keeps its link.
		assertEquals("Agents - http://www.allhomes.com.au/ah/act/agents", links.getItemAt(2));
	}
}
