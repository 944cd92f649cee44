/*
 * Builds the base R environment. It binds each binary operator as an R function that forwards to
 * its primitive and adds NA and NULL. It then registers the Java primitives group by group and
 * runs bundled R scripts in env, one after another in the order listed. Any failure while loading
 * is printed and turned into a RuntimeException.
 */
package org.pelretra.r.stdlib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.ast.AstFunctionCall;
import org.pelretra.r.ast.AstFunctionDecl;
import org.pelretra.r.ast.AstSymbol;
import org.pelretra.r.ast.AstValue;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;
import org.pelretra.r.stdlib.core.PrimitiveArrayDim;
import org.pelretra.r.stdlib.core.PrimitiveArrayDimNames;
import org.pelretra.r.stdlib.core.PrimitiveArrayIndex;
import org.pelretra.r.stdlib.core.PrimitiveBinop;
import org.pelretra.r.stdlib.core.PrimitiveMatrix;
import org.pelretra.r.stdlib.core.PrimitiveNot;
import org.pelretra.r.stdlib.core.PrimitiveStop;
import org.pelretra.r.stdlib.core.PrimitiveTypeOf;
import org.pelretra.r.stdlib.core.PrimitiveWarning;
import org.pelretra.r.stdlib.dim.PrimitiveLength;
import org.pelretra.r.stdlib.io.PrimitivePrint;
import org.pelretra.r.stdlib.isas.PrimitiveIsAtomic;
import org.pelretra.r.stdlib.isas.PrimitiveIsNull;
import org.pelretra.r.stdlib.isas.PrimitiveIsVector;
import org.pelretra.r.stdlib.math.PrimitiveMinus;
import org.pelretra.r.stdlib.math.PrimitiveSqrt;
import org.pelretra.r.stdlib.math.PrimitiveSum;
import org.pelretra.r.stdlib.stats.CommonProbDist;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueFunction;

public class RegisterStdLib {
	public static void reg(RExecutor executor,REnvironment env) {
		
		// Each operator gets its own PrimitiveBinop under the operator's name, plus an env binding
		// to a two-argument R function, e.g. "+" becomes function(e1, e2) .Primitive("+").
		for(String opName : Arrays.asList("=","||","&&","|","&","^","<",">","<=",">=","==","!=","+","-","*","/",":")) {
			executor.registerPrimitive(opName, new PrimitiveBinop());
			AstFunctionDecl fdecl=new AstFunctionDecl();
			fdecl.addAnonymousArg("e1");
			fdecl.addAnonymousArg("e2");
			AstFunctionCall fc=new AstFunctionCall();
			fc.function=new AstSymbol(".Primitive");
			fc.addAnonymousArg(new AstValue(opName));
			fdecl.body=fc;
			env.put(opName,new RValueContainer(new RValueFunction(fdecl)));			
		}
		// NA and NULL are bound as plain values, not functions.
		env.put("NA",RValue.NA);
		env.put("NULL",RValue.NULL);
		
		try {

		//============================ std lib ===========================
			executor.registerPrimitive("warning", new PrimitiveWarning());
			executor.registerPrimitive("stop", new PrimitiveStop());
			executor.registerPrimitive("not", new PrimitiveNot());
		// vector
			executor.registerPrimitive("typeof",new PrimitiveTypeOf());
			executor.registerPrimitive("c", new PrimitiveC());
			executor.registerPrimitive("sum", new PrimitiveSum());
			// Each group's primitives are registered before the script that follows them; matrix
			// only after stdlib.R has run.
			executor.registerPrimitive("[", new PrimitiveArrayIndex());
			runStream(executor, env, "stdlib.R");
			executor.registerPrimitive("matrix", new PrimitiveMatrix());
			runStream(executor, env, "createvar.R");

		// dims
		{
			executor.registerPrimitive("length", new PrimitiveLength());
			executor.registerPrimitive("dim", new PrimitiveArrayDim());
			executor.registerPrimitive("dimnames", new PrimitiveArrayDimNames());
			runStream(executor,env,"dims.R");
		}
		
		
		// io
		{
			executor.registerPrimitive("print", new PrimitivePrint());
			runStream(executor,env,"io.R");
		}
		
		
		// isas
		{
			executor.registerPrimitive("is.atomic", new PrimitiveIsAtomic());
			executor.registerPrimitive("is.vector", new PrimitiveIsVector());
			executor.registerPrimitive("is.null", new PrimitiveIsNull());
			runStream(executor,env,"isas.R");
		}
		
		// math
		{
			executor.registerPrimitive("sqrt", new PrimitiveSqrt());
			// Kept under the name -uni, separate from the binary "-" registered above.
			executor.registerPrimitive("-uni", new PrimitiveMinus());
			runStream(executor,env,"math.R");		
		}
		
		runStream(executor, env, "list.R");
		
		// 4 prefixes by 13 names give 52 registrations such as dnorm, pbinom, qt and rpois, each
		// with its own CommonProbDist.
		for(String pre : new String[]{"d","p","q","r"}) {
			for(String distname : new String[]{"norm","t","f","chisq","beta","binom","exp","gamma","geom","hyper","logis","nbinom","pois"}) {
				executor.registerPrimitive(pre+distname, new CommonProbDist());
			}
		}
		runStream(executor, env, "statistics.R");
		
		System.out.println();
		System.out.println("==== environment set up");
		} catch (Exception e) {
			// The trace is printed here because the RuntimeException thrown next does not carry
			// the cause.
			e.printStackTrace();
			throw new RuntimeException("Trouble loading stdlib");
		}
	}
	
	
	/**
	 * Reads a named resource, which Class.getResourceAsStream resolves relative to RPrimitive's
	 * package, parses the whole text into one command and evaluates it in env.
	 */
	public static void runStream(RExecutor executor,REnvironment env,String name) throws IOException, ParseException, RExecException {
		System.err.println("doing "+name);
		InputStream is=RPrimitive.class.getResourceAsStream(name);
		String stdlib=LabnoteUtil.readStreamToString(is);
		// Closed once read and before parsing, so a parse error does not leave it open.
		is.close();
		RParser p=new RParser();
		AstCommand cs=p.parse(stdlib);
		executor.eval(env, cs, false);
		
	}

	
}
