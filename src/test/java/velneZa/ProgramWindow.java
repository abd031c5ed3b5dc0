/*
 * Opens the program once through ProgramEntry.main and keeps its frame for every caller in the
 * JVM. The lookup helpers rest on findAll, a depth-first walk of the component tree, and on
 * showing, which scans the showing windows. waitFor polls a supplier up to 200 times, 100 ms apart
 * (about 20 s), and open and dialog use it to wait for windows. click queues a button press so a
 * modal dialog it opens does not block the test thread.
 */
package velneZa;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import velneZa.gui.VelneZaFrame;

/**
 * Test helper: the program's real window, opened once through ProgramEntry.main, and the
 * components, dialogs and status text found in it.
 */
public class ProgramWindow {
	/**
	 * Static, so every test class in the JVM shares one window and its accumulated status text.
	 */
	private static VelneZaFrame frame;

	/**
	 * Synchronized so two callers cannot both see null and launch the program twice.
	 */
	public static synchronized VelneZaFrame open() {
		if (frame == null) {
			ProgramEntry.main(new String[0]);
			frame = waitFor("the main window", () -> (VelneZaFrame) showing(w -> w instanceof VelneZaFrame));
		}
		return frame;
	}

	public static String statusText() {
		// The first JTextArea found in the frame is taken as the status area.
		return find(open(), JTextArea.class, area -> true).getText();
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> which) {
		List<T> found = findAll(root, type);
		// Removing the non-matches keeps the matches in depth-first order, and the first one is
		// returned.
		found.removeIf(which.negate());
		if (found.isEmpty())
			fail("no " + type.getSimpleName() + " found in " + root.getName());
		return found.get(0);
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Each child is added before its own descendants, so the order is depth-first with the
		// parent first.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	/** Clicks later on the Swing thread, since a click may open a modal dialog that blocks it. */
	public static void click(Container root, String text) {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		SwingUtilities.invokeLater(button::doClick);
	}

	public static void onSwing(Runnable task) throws Exception {
		// Blocks until the task has run on the event thread; it cannot be called from that thread.
		SwingUtilities.invokeAndWait(task);
	}

	public static Dialog dialog(String title) {
		return waitFor("dialog " + title, () -> (Dialog) showing(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())));
	}

	public static Window showing(Predicate<Window> which) {
		// Returns the first showing window that matches, in the order Window.getWindows lists
		// them.
		for (Window window : Window.getWindows())
			if (window.isShowing() && which.test(window))
				return window;
		return null;
	}

	public static <T> T waitFor(String what, Supplier<T> value) {
		for (int i = 0; i < 200; i++) {
			T result = value.get();
			// null and Boolean.FALSE both count as not ready, so a Boolean supplier can serve as a
			// condition.
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the polling early, and the wait then fails as a timeout.
				break;
			}
		}
		fail("timed out waiting for " + what);
		// fail throws, so this return only satisfies the compiler.
		return null;
	}
}
