/*
 * Runs an interactive Swing console for the R interpreter: each line typed into the bottom field
 * is parsed and executed against one shared environment and executor, and everything goes into the
 * text area above. Anything the executor prints goes to the text area through a PrintStream that
 * forwards each byte to addText. Parse and execution errors are reported in the text area instead
 * of ending the program. The Up and Down keys browse earlier inputs through a newest-first history
 * list and a cursor, where -1 means an empty field.
 */
package org.pelretra.r.test;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.pelretra.labnotePostload.rprim.RegisterLabstoryLib;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class TestInteractive extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * One environment and executor serve the whole session, so variables defined by one command
	 * are seen by later ones.
	 */
	private REnvironment env = new REnvironment();
	private RExecutor exec = new RExecutor(env);

	final JTextArea textout = new JTextArea();
	final JTextField tfInput = new JTextField();

	private LinkedList<String> history = new LinkedList<>();
	/**
	 * Index into history of the entry shown while browsing; -1 means no entry is selected and the
	 * field is blank.
	 */
	private int curhist = -1;

	public TestInteractive() {
		RegisterLabstoryLib.reg(exec, env, null);

		// The executor's output goes to the text area one byte at a time, each byte turned into a
		// char and appended.
		exec.os = new PrintStream(new OutputStream() {

			@Override
			public void write(int c) throws IOException {
				addText("" + (char) c);
			}
		});

		// Enter fires this listener on the Swing event thread, so the window does not respond
		// until the command has finished.
		tfInput.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String s = tfInput.getText();
				// Newest input goes to index 0, so Up walks from recent to old; empty lines are
				// stored as well.
				history.addFirst(s);
				tfInput.setText("");
				// Submitting a command resets browsing, so the next Up shows this command.
				curhist = -1;

				// Echoes the command with a "@ " prefix so input and output can be told apart in
				// the transcript.
				addText("@ " + s + "\n");

				try {

					RParser p = new RParser();
					AstCommand cs = p.parse(s);
					System.out.println("AST " + cs);

					exec.exec(env, cs);

				} catch (ParseException ee) {
					System.out.println(e);
					addText("PARSE ERROR: " + ee.getMessage() + "\n");
					ee.printStackTrace();
				} catch (RExecException ee) {
					addText("EXECUTION ERROR: " + ee.getMessage() + "\n");
					ee.printStackTrace();
				} catch (Throwable ee) {
					addText("EXECUTION ERROR: " + ee.getMessage() + "\n");
					ee.printStackTrace();
				}

			}
		});

		tfInput.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Example with history ["c","b","a"]: Up from -1 shows "c" (0), Up again "b" (1),
				// Down returns to "c", and a second Down reaches -1 and clears the field. Up stops
				// at the oldest entry and Down stops at -1.
				if (e.getKeyCode() == KeyEvent.VK_UP
						|| e.getKeyCode() == KeyEvent.VK_DOWN) {
					if (e.getKeyCode() == KeyEvent.VK_UP
							&& curhist < history.size() - 1)
						curhist++;
					else if (e.getKeyCode() == KeyEvent.VK_DOWN
							&& curhist >= 0)
						curhist--;

					if (curhist == -1)
						tfInput.setText("");
					else {
						String s = history.get(curhist);
						tfInput.setText(s);
					}
				}

			}

			@Override
			public void keyPressed(KeyEvent e) {

			}
		});

		setLayout(new BorderLayout());
		add(textout, BorderLayout.CENTER);
		add(tfInput, BorderLayout.SOUTH);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(600, 400);
		setVisible(true);
		tfInput.requestFocus();

		textout.setEditable(false);
		textout.setFont(Font.decode("courier-12"));
		tfInput.setFont(Font.decode("courier-12"));
	}

	private void addText(String s) {
		// Rebuilds the whole text on every call, including once for each printed byte.
		textout.setText(textout.getText() + s);
	}

	public static void main(String[] args) {
		// The constructor builds and shows the window; nothing more is needed to start the
		// console.
		new TestInteractive();
	}

}
