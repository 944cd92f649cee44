/*
 * Drives the console window that TestInteractive.main opens, always on the Swing event thread.
 * type fills the input field and fires its action listeners. key sends a key release to the field
 * and reads its text back. The test checks the transcript and then walks the history with Up and
 * Down.
 */
package org.pelretra.r.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The R console window, on an X display (Xvfb under CI): typed lines, history keys, errors. */
public class TestInteractiveTest {
	private TestInteractive console;

	private void type(final String line) throws Exception {
		// invokeAndWait returns only after the field has fired its action, so the lines are posted
		// in order.
		SwingUtilities.invokeAndWait(() -> {
			console.tfInput.setText(line);
			console.tfInput.postActionEvent();
		});
	}

	private String key(final int code) throws Exception {
		// The one-element array carries the text out of the lambda, which cannot assign a local
		// variable.
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			console.tfInput.dispatchEvent(new KeyEvent(console.tfInput, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code,
					KeyEvent.CHAR_UNDEFINED));
			text[0] = console.tfInput.getText();
		});
		return text[0];
	}

	@Test
	public void consoleEvaluatesWalksHistoryAndGoesOnAfterErrors() throws Exception {
		// main returns after setting up the window, so the console is then picked out of all open
		// frames.
		TestInteractive.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f instanceof TestInteractive)
				console = (TestInteractive) f;
		assertTrue(console.isShowing());

		type("x <- c(1, 2) * 3");
		type("x");
		type("stop(\"no good\")");
		type("x[2] + 1");
		// Each input is echoed after "@ " and the error is printed, yet the next line still runs:
		// x is 3 6, so x[2] + 1 gives 7.
		assertEquals("@ x <- c(1, 2) * 3\n@ x\n 3 6\n@ stop(\"no good\")\nEXECUTION ERROR: \"no good\"\n@ x[2] + 1\n7\n", console.textout.getText());

		assertEquals("x[2] + 1", key(KeyEvent.VK_UP));
		assertEquals("stop(\"no good\")", key(KeyEvent.VK_UP));
		assertEquals("x", key(KeyEvent.VK_UP));
		assertEquals("x <- c(1, 2) * 3", key(KeyEvent.VK_UP));
		// Up on the oldest entry keeps it.
		assertEquals("x <- c(1, 2) * 3", key(KeyEvent.VK_UP));
		assertEquals("x", key(KeyEvent.VK_DOWN));
		assertEquals("stop(\"no good\")", key(KeyEvent.VK_DOWN));
		assertEquals("x[2] + 1", key(KeyEvent.VK_DOWN));
		// Down past the newest entry empties the field.
		assertEquals("", key(KeyEvent.VK_DOWN));
		SwingUtilities.invokeAndWait(console::dispose);
	}
}
