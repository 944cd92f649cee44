/*
 * Parses the resource test1.R, found next to this class, into an AST, prints it pretty-printed,
 * and runs it in a new environment. Before that it prints the environment's initial variable
 * names, and any Throwable is printed instead of being thrown.
 */
package org.pelretra.r.test;

import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.RParser;

public class TestParser {

	public static void main(String[] args) {
		try {
			REnvironment env = new REnvironment();
			RExecutor exec = new RExecutor(env);
			
			System.out.println(env.variableNames());
			
			RParser p = new RParser();
			AstCommand cs = p.parse(TestParser.class.getResourceAsStream("test1.R"));
			System.out.println("AST " + cs.prettyPrint());
			
			exec.exec(env, cs);

		} catch (Throwable e) {
			System.out.println(e);
			e.printStackTrace();
		}

	}

}
