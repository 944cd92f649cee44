/*
 * Tree-walking interpreter. eval dispatches on the node type and returns a container whose content
 * may still be a variable reference or a promise. Callers turn that into a value with
 * evaluateToValueReadonly or evaluateToValueContainer, or into an assignment target with
 * evaluateToVariableRefReadonly. A function call builds a new REnvironment, binds defaults and
 * then the caller's arguments as promises, and gathers leftover positional arguments into "...".
 * Primitives are registered by name through the constructor's standard-library setup and are
 * reached with .Primitive("name"). Top-level evaluation prints the value of each non-assignment
 * expression to os.
 */
package org.pelretra.r.exec;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.ast.AstCommandSet;
import org.pelretra.r.ast.AstCommandWhile;
import org.pelretra.r.ast.AstExpr;
import org.pelretra.r.ast.AstFor;
import org.pelretra.r.ast.AstFunctionCall;
import org.pelretra.r.ast.AstFunctionCallArg;
import org.pelretra.r.ast.AstFunctionDecl;
import org.pelretra.r.ast.AstIf;
import org.pelretra.r.ast.AstSymbol;
import org.pelretra.r.ast.AstValue;
import org.pelretra.r.parser.RParser;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.stdlib.RegisterStdLib;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueFunction;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueNull;
import org.pelretra.r.value.RValuePromise;
import org.pelretra.r.value.RValueVariableRef;
import org.pelretra.r.value.RValueVector;

public class RExecutor {
	/**
	 * Name-to-primitive table filled by registerPrimitive; registering a name again replaces the
	 * earlier entry.
	 */
	private HashMap<String, RPrimitive> primitiveFunctions =
			new HashMap<String, RPrimitive>();

	public RExecutor(REnvironment env) {
		// The field initializer above runs before this body, so the table already exists while the
		// standard library registers into it and into env.
		RegisterStdLib.reg(this, env);
	}

	public void registerPrimitive(String name, RPrimitive f) {
		primitiveFunctions.put(name, f);
	}

	/**
	 * Execute a unit of R code
	 * Any leftover values are printed out
	 * 
	 * @param env Environment of the execution
	 * @param g R code to execute
	 * @return Last container in the set
	 * @throws RExecException
	 */
	public RValueContainer exec(REnvironment env, AstCommand g) throws RExecException {
		// Runs as top level, so bare expressions inside g have their values printed.
		return eval(env, g, true);
	}

	private RValueContainer evalIf(REnvironment env, AstIf e) throws RExecException {
		// The condition must resolve to a one-element vector, checked by evalBoolean; with no else
		// branch a false condition yields a NULL container.
		if (evalBoolean(env, e.condition)) {
			return eval(env, e.caseTrue, false);
		} else {
			if (e.caseFalse != null)
				return eval(env, e.caseFalse, false);
			return new RValueContainer(new RValueNull());
		}
	}

	/**
	 * The body's values are discarded. A return() inside the body throws out of this loop to the
	 * enclosing call.
	 */
	private void evalWhile(REnvironment env, AstCommandWhile e) throws RExecException {
		while(evalBoolean(env, e.condition)) {
			eval(env, e.loop, false);
		}
	}

	private void evalFor(REnvironment env, AstFor e) throws RExecException {
		// The iteration set is evaluated once, before the first pass; the loop variable is bound
		// in env itself, so it overwrites any existing variable of that name and stays set after
		// the loop.
		RValue iterationVal = evaluateToValueReadonly(env, eval(env, e.iterationSet).getReadonly());
		if (!(iterationVal instanceof RValueVector))
			throw new RExecException("Can only iterate over a vector");

		RValueVector v = (RValueVector) iterationVal;
		
		// Each element from the vector is wrapped in a new container; for a three-element vector
		// the body runs three times.
		for(RValue value : v) {
			env.put(e.variable, new RValueContainer(value));
			eval(env, e.loop, false);
		}
	}

	private boolean evalBoolean(REnvironment env, AstCommand condition) throws RExecException {
		// References and promises are resolved first. A non-vector or a vector whose size is not 1
		// raises an unchecked RuntimeException rather than RExecException.
		RValue conditionVal = evaluateToValueReadonly(env, eval(env, condition, false).getReadonly());
		if (!(conditionVal instanceof RValueVector)) {
			throw new RuntimeException("Condition should evaluate to boolean vector of size 1, got " + conditionVal.getClass());
		}
		RValueVector condvec = (RValueVector) conditionVal;
		if (condvec.size() != 1)
			throw new RuntimeException("Condition must be of size 1, got " + condvec.size());
		return condvec.getBooleanScalar();
	}

	private RValueContainer execCommandSet(REnvironment env, AstCommandSet cs, boolean topLevel) throws RExecException {
		// Commands run in order with the caller's topLevel flag, so each statement of a top-level
		// block is printed on its own. The last command's container is the result, and an empty
		// block gives NULL.
		for(int i = 0; i < cs.commands.size(); ++i) {
			AstCommand g = cs.commands.get(i);
			RValueContainer container = eval(env, g, topLevel);
			if (i == cs.commands.size() - 1)
				return container;
		}
		return new RValueContainer(new RValueNull());
	}

	/**
	 * Destination for top-level printing; it can be replaced to capture output.
	 */
	public PrintStream os = System.out;
	public InputStream is = System.in;
	/**
	 * Evaluation that never prints.
	 */
	public RValueContainer eval(REnvironment env, AstCommand expr) throws RExecException {
		return eval(env, expr, false);
	}

	public RValueContainer eval(REnvironment env, AstCommand expr, boolean topLevel) throws RExecException {
		// Some code to print out non-assigned // non-used values on top-level
		if (topLevel && expr instanceof AstExpr && !(expr instanceof AstCommandSet)) {
			// The two-argument eval is not top level, so this does not recurse into here.
			// Assignments with "=" or "<-" are not printed; for other expressions the value is
			// resolved and printed unless it is NULL. Example: "x <- 5" prints nothing, and "x"
			// then prints the bound value. Command sets are excluded so that execCommandSet
			// handles their statements one by one, and for/while are not AstExpr, so they are
			// never printed.
			RValueContainer tmp = eval(env, expr);
			AstFunctionCallArg arg = RParser.getEqualBinop((AstExpr) expr, "=");
			if (arg == null)
				arg = RParser.getEqualBinop((AstExpr) expr, "<-");
			if (arg == null) {
				RValue v = evaluateToValueReadonly(env, tmp.getReadonly());
				if (!RValue.isNull(v)) {
					os.println(v);
				}
			}
			return tmp;
		}

		if (expr instanceof AstFor) {
			AstFor e = (AstFor) expr;
			evalFor(env, e);
			return new RValueContainer(new RValueNull());
		}

		if (expr instanceof AstCommandWhile) {
			AstCommandWhile e = (AstCommandWhile) expr;
			evalWhile(env, e);
			return new RValueContainer(new RValueNull());
		}

		// topLevel is passed on so statements inside a top-level block still print.
		if (expr instanceof AstCommandSet)
			return execCommandSet(env, (AstCommandSet) expr, topLevel);

		if (expr instanceof AstSymbol) {
			AstSymbol sym = (AstSymbol) expr;
			// A symbol yields an unresolved reference rather than its value, so the same result
			// can serve as an assignment target or be looked up later by a resolver.
			RValueVariableRef ref = new RValueVariableRef(env, sym.name);
			return new RValueContainer(ref);
		}
		
		if (expr instanceof AstValue) {
			AstValue val = (AstValue) expr;
			// A literal with no value is R NULL; anything else becomes a one-element vector.
			if (val.value == null) {
				return new RValueContainer(new RValueNull());
			} else {
				return new RValueContainer(RValueVector.createScalar(val.value));
			}
		}

		if (expr instanceof AstFunctionCall) {
			AstFunctionCall fc = (AstFunctionCall) expr;
			return evalCall(env, fc);			
		}
		
		if (expr instanceof AstFunctionDecl) {
			AstFunctionDecl fdecl = (AstFunctionDecl) expr;
			// The closure keeps the defining environment, which later becomes the parent of each
			// call's scope.
			RValueFunction thefunc = new RValueFunction(fdecl);
			thefunc.env = env;
			return new RValueContainer(thefunc);
		}

		if (expr instanceof AstIf) {
			AstIf e = (AstIf) expr;
			return evalIf(env, e);
		}

		if (expr instanceof AstCommandSet) {
			return eval(env, expr);
		}
		
		// Any other node type raises an unchecked RuntimeException.
		throw new RuntimeException("unhandled expr: " + expr);
	}

	private RValueContainer evalCall(REnvironment env, AstFunctionCall fc) throws RExecException {
		// return() throws so that nested loops and blocks unwind up to the catch at the end of
		// the enclosing function's call.
		if (fc.function instanceof AstSymbol && ((AstSymbol) fc.function).name.equals("return")) {
			// Only the first argument is used, so a bare return() with no arguments fails on
			// get(0). The value is resolved in the caller's scope before throwing. This throw is
			// outside the try below, so it reaches the catch of the enclosing function call, not
			// this one.
			RValueContainer valRight = evaluateToValueContainer(env, eval(env, fc.args.get(0).value));
			throw new RExecExceptionReturn(valRight);
		}
		try {
			// For an assignment the left side must resolve, through any promises, to a variable
			// reference, otherwise evaluateToVariableRefReadonly throws; that is what makes the
			// cast below succeed. The right side is resolved to a value container, bound and
			// returned.
			if (fc.function instanceof AstSymbol && RValue.isAssignment(((AstSymbol) fc.function).name)) {
				RValue valLeft = evaluateToVariableRefReadonly(env, eval(env, fc.args.get(0).value).getReadonly());
				RValueContainer valRight = evaluateToValueContainer(env, eval(env, fc.args.get(1).value));
				RValueVariableRef variable = (RValueVariableRef) valLeft;
				variable.assign(valRight);
				return valRight;
			}
			// The first argument must be a vector. When it is a non-empty character vector, its
			// name selects a registered primitive, and an unknown name raises a RuntimeException.
			// Any other vector falls through to the ordinary call path below.
			if (fc.function instanceof AstSymbol && ((AstSymbol) fc.function).name.equals(".Primitive")) {
				if (fc.args.isEmpty()) {
					throw new RExecException("Invalid use of .Primitive");
				}
				RValue valFunc = evaluateToValueReadonly(env,
						eval(env, fc.args.get(0).value).getReadonly());
				if (!(valFunc instanceof RValueVector)) {
					throw new RExecException(".Primitive expects vector");
				}
				RValueVector v = (RValueVector) valFunc;
				if (v.size() > 0 && v.getAtomicType() == RAtomicType.CHARACTER) {
					String internalFunctionName = v.getStringScalar();
					RPrimitive internal = primitiveFunctions.get(internalFunctionName);
					if (internal == null) {
						throw new RuntimeException("Missing internal: " + internalFunctionName);
					}

					// The primitive gets env, the scope this call runs in, so a primitive used as
					// a function body sees that function's bound parameters.
					return internal.exec(this, env, internalFunctionName);
				}
			}
			
			// The callee is resolved and must be a function; otherwise an unchecked
			// RuntimeException names its type.
			RValue valFunc = evaluateToValueReadonly(env, eval(env, fc.function).getReadonly());
			if (!(valFunc instanceof RValueFunction)) {
				throw new RuntimeException("trying to call non-function: " + valFunc.getHumanReadbleType());
			}
			
			RValueFunction thefunc = (RValueFunction) valFunc;

			AstFunctionDecl fdecl = thefunc.decl;
			
			// The new scope's parent is the environment where the function was defined; operator
			// functions made in Java have none and use the caller's.
			REnvironment newenv = new REnvironment(thefunc.env != null ? thefunc.env : env);
			// A parameter without a default is bound to RValue.NULL.
			for(AstFunctionCallArg arg : fdecl.args) {
				// Defaults are bound first so that arguments given in the call override them;
				// defaults are evaluated in the function's own environment.
				if (arg.value != null) {
					RValue val = new RValuePromise(this, newenv, arg.value);
					newenv.put(arg.name, new RValueContainer(val));
				} else {
					newenv.put(arg.name, RValue.NULL);
				}
			}

			// Collects positional arguments that land on a "..." parameter; 10 is only the initial
			// capacity.
			ArrayList<RValueContainer> forEllipsis = new ArrayList<RValueContainer>(10);
			// Names of parameters already filled by this call's arguments.
			HashSet<String> coveredArg = new HashSet<String>();
			
			// push function call arguments in new environment
			// package ellipsis if any
			for(AstFunctionCallArg arg : fc.args) {
				// Arguments are promises, so they are evaluated lazily and only if used; "..." passes on
				// the caller's own "..." arguments one by one.
				ArrayList<RValueContainer> values = new ArrayList<RValueContainer>();
				// When the caller has no "..." list, the argument is passed on as a single promise
				// of the symbol itself.
				RValue dots = arg.name == null && new AstSymbol(AstSymbol.ellipsis).equals(arg.value)
						? env.getReadonlyValue(this, AstSymbol.ellipsis) : null;
				if (dots instanceof RValueList)
					for(RValueContainer c : (RValueList) dots)
						values.add(c);
				else
					values.add(new RValueContainer(new RValuePromise(this, env, arg.value)));
				for(RValueContainer valc : values) {
					if (arg.name == null) {
						// A positional argument goes to the first declared parameter not yet
						// covered. "..." absorbs it without being marked covered, so later
						// positional arguments also land there. Example: function(a, ..., b)
						// called with (1, 2, 3) binds a=1, puts 2 and 3 into "...", and leaves b
						// at its default. When no parameter remains, the argument is not bound.
						for(int i = 0; i < fdecl.args.size(); ++i) {
							AstFunctionCallArg thisDeclaredArg = fdecl.args.get(i);
							if (coveredArg.contains(thisDeclaredArg.name))
								continue;
							if (thisDeclaredArg.name.equals(AstSymbol.ellipsis)) {
								forEllipsis.add(valc);
								break;
							} else {
								newenv.put(thisDeclaredArg.name, valc);
								coveredArg.add(thisDeclaredArg.name);
								break;
							}
						}
					} else {
						// A named argument fills its parameter, so positional ones skip it.
						newenv.put(arg.name, valc);
						// Arguments are processed left to right, so with function(a, b) the call
						// (1, a=2) first binds a=1 positionally and then rebinds a to 2. A name
						// that matches no parameter is still bound in the new scope.
						coveredArg.add(arg.name);
					}
				}
			}

			// The "..." list is always bound, even when empty, so a nested call forwarding "..."
			// finds a list.
			RValueList listEllipsis = RValueList.allocate(forEllipsis.size());
			for(int i = 0; i < forEllipsis.size(); ++i) {
				listEllipsis.list[i] = forEllipsis.get(i);
			}

			// Bound after the defaults, so this replaces the NULL binding of a declared "..."
			// parameter.
			newenv.put("...", new RValueContainer(listEllipsis));

			// The body is not top level, so its values are not printed. The result may still be an
			// unresolved reference or promise, which the caller resolves.
			return eval(newenv, thefunc.decl.body, false);
		} catch (RExecExceptionReturn returned) {
			// The returned container was already resolved before the throw.
			return returned.con;
		}
	}

	/**
	 * From a constainer result, take its value
	 * - if it is a variable ref, retrieve the container in the environment
	 * - if it is a pormise, eval the promise
	 * 
	 * @param valc Container to evaluate
	 * @return Readonly container containing the actual value when done
	 * @throws RExecException
	 */
	public RValueContainer evaluateToValueContainer(REnvironment env, RValueContainer valc) throws RExecException {
		// A null container gives null. Other values pass through unchanged.
		if (valc == null)
			return null;
		
		RValue val = valc.getReadonly();
		// The lookup is delegated to the reference. If the variable is missing, the visible names
		// are printed to standard output before RExecException is thrown.
		if (val instanceof RValueVariableRef) {
			RValueVariableRef valref = (RValueVariableRef) val;
			valc = valref.evaluateToValueContainer(this);
			if (valc == null) {
				System.out.println(env.variableNames());
				throw new RExecException("Missing variable: " + valref.getVariableName());
			}
			return valc;
		} else if (val instanceof RValuePromise) {
			RValuePromise promise = (RValuePromise) val;
			valc = promise.getValue();
			// A promise is resolved recursively in its own environment, so chains of promises and
			// references unwind fully.
			valc = evaluateToValueContainer(promise.getEnvironment(), valc);
			if (valc == null) {
				throw new RExecException("Missing content in referenced value");
			}
			return valc;
		}

		return valc;
	}

	/**
	 * Take a container, to evaluate it:
	 * - if variable ref, take the container of the actual value
	 * - if promise for vector, call the promise
	 * 
	 * @throws RExecException
	 */
	public RValue evaluateToValueReadonly(REnvironment env, RValue val) throws RExecException {
		// Same resolution as evaluateToValueContainer, but returns the content instead of the
		// container.
		if (val instanceof RValueVariableRef) {
			RValueVariableRef valref = (RValueVariableRef) val;
			RValueContainer valc = valref.evaluateToValueContainer(this);
			if (valc == null) {
				System.out.println(new TreeSet<String>(env.variableNames()));
				throw new RExecException("Missing variable: " + valref.getVariableName());
			}
			return valc.getReadonly();
		} else if (val instanceof RValuePromise) {
			RValuePromise promise = (RValuePromise) val;
			RValue promiseValue = promise.getValue().getReadonly();
			// Recursion uses the promise's environment, not env.
			promiseValue = evaluateToValueReadonly(promise.getEnvironment(), promiseValue);
			if (promiseValue == null) {
				throw new RExecException("Missing content in referenced value");
			}
			return promiseValue;
		}
		return val;
	}

	/**
	 * Resolve promises until a variable reference is reached
	 * @throws RExecException if the value is not a variable reference
	 */
	public RValue evaluateToVariableRefReadonly(REnvironment env, RValue val) throws RExecException {
		// Only promise chains are unwrapped. Anything else, such as the literal in "5 <- 1",
		// raises "Cannot evaluate to variable".
		if (val instanceof RValuePromise) {
			val = evaluateToVariableRefReadonly(env, ((RValuePromise) val).getValue().getReadonly());
		} else if (val instanceof RValueVariableRef) {
		} else {
			throw new RExecException("Cannot evaluate to variable");
		}
		return val;
	}

	/**
	 * Goes to standard error, not os.
	 */
	public void printWarning(String message) {
		System.err.println(message);
	}
}
