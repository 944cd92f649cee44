/*
 * Runs R-language script text inside the application. init creates one environment and executor
 * and registers the application's library functions into them, so variables persist across exec
 * calls. exec parses the text to an AST and executes it; any parse, execution or other error is
 * written as a message to the executor's output stream instead of being thrown. init must run
 * before setOS or exec, which both use the executor it creates.
 */
package org.pelretra.labnotePostload;

import java.io.PrintStream;

import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.script.LabstoryRinterface;
import org.pelretra.labnotePostload.rprim.RegisterLabstoryLib;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class LabstoryR implements LabstoryRinterface {

	private REnvironment env;
	private RExecutor exec;

	public LabstoryR() {

	}

	@Override
	public void init(LabstoryRFeedback feedback) {
		env = new REnvironment();
		exec = new RExecutor(env);

		RegisterLabstoryLib.reg(exec, env, feedback);
	}

	@Override
	public void setOS(PrintStream printStream) {
		exec.os = printStream;
	}

	@Override
	public void exec(String plainText) {
		try {

			RParser p = new RParser();
			AstCommand cs = p.parse(plainText);
			System.out.println("AST " + cs);

			exec.exec(env, cs);

		} catch (ParseException ee) {
			addText("Parse error: " + ee.getMessage());
			System.out.println(ee);
			ee.printStackTrace();
		} catch (RExecException e) {
			addText("Execution error: " + e.getMessage());
			e.printStackTrace();
		} catch (Throwable t)
		{
			addText("Execution error: " + t.getMessage());
			t.printStackTrace();
		}

	}

	private void addText(String s) {
		exec.os.println(s);
	}

}
