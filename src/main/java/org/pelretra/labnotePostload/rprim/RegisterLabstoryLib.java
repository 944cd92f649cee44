/*
 * Installs the Labstory R library into an executor: it registers the Java primitives under their R
 * names, gives each one the feedback, then runs the bundled labstory.R script in the given
 * environment. Any failure is printed and rethrown as a RuntimeException.
 */
package org.pelretra.labnotePostload.rprim;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class RegisterLabstoryLib
{

	/** Register and execute the Labstory R library */
	public static void reg(RExecutor executor, REnvironment env, LabstoryRFeedback feedback)
	{
		try
		{
			//Java-implemented primitives
			HashMap<String,LSPrimitive> prims=new HashMap<String, LSPrimitive>();
			prims.put("labstory.lplot.new", new LSPrimitiveLPlotNew());
			prims.put("labstory.lplot.show", new LSPrimitiveLPlotShow());
			prims.put("labstory.lplot.lines", new LSPrimitiveLPlotLines());
			prims.put("labstory.lplot.points", new LSPrimitiveLPlotPoints());
			prims.put("labstory.lplot.hist", new LSPrimitiveLPlotHist());
			prims.put("labstory.import.table", new LSPrimitiveImportTable());
			// Context is set here, before the script runs, so that feedback is in place for any
			// primitive call made while the script is evaluated.
			for(String s:prims.keySet())
			{
				executor.registerPrimitive(s, prims.get(s));
				prims.get(s).setContext(feedback);
			}

			runStream(executor,env,"labstory.R");

			System.out.println();
			System.out.println("==== labstory environment set up");

		} catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException("Trouble loading labstory stdlib");
		}
	}

	public static void runStream(RExecutor executor, REnvironment env, String name) throws IOException, ParseException, RExecException
	{

		//Read the library
		System.err.println("doing "+name);
		// The name resolves against this class's package, so labstory.R is loaded from beside
		// these classes on the classpath.
		InputStream is=RegisterLabstoryLib.class.getResourceAsStream(name);
		String stdlib=LabnoteUtil.readStreamToString(is);
		is.close();

		//Parse library
		RParser p=new RParser();
		AstCommand cs=p.parse(stdlib);

		//Run library
		executor.eval(env,cs,false);
	}
	
}
