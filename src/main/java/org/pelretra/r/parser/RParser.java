/*
 * Recursive-descent parser that turns R-like source text into an AST, representing every operator,
 * indexing and '$' access as an AstFunctionCall named after the operator. The source is first
 * tokenized in full into one LinkedList that all methods share and consume from the front. Control
 * runs parse, parseCommandList, parseCommand, then parseExpr down through the precedence levels to
 * the primaries in parseExprLevel6. Most parse methods return null when their construct does not
 * start at the head, and throw ParseException once a construct has begun but cannot be finished.
 * Newline tokens end commands: binary operators, calls and indexing must sit on the same line as
 * their left operand, while openers and right-hand sides may follow newlines.
 */
package org.pelretra.r.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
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

public class RParser {

	/**
	 * Lower levels bind looser. Levels 1 and 2 are right-associative, because the right-hand side
	 * re-enters the same level, except that "&&" in level 1 and "&" in level 2 bind tighter than the
	 * rest of their level and group from the left, and comparisons bind tighter than "&" and "|";
	 * levels 3 and 4 group from the left: "a - b - c" becomes -(-(a, b), c).
	 * ":" binds tighter than level 4.
	 */
	private static LinkedList<String> infixLevel1 = new LinkedList<>();
	private static LinkedList<String> infixLevel2 = new LinkedList<>();
	private static LinkedList<String> infixLevel3 = new LinkedList<>();
	private static LinkedList<String> infixLevel4 = new LinkedList<>();
	static {
		infixLevel1.add("||");
		infixLevel1.add("&&");
		infixLevel1.add("=");
		infixLevel1.add("<-");

		infixLevel2.add("<");
		infixLevel2.add(">");
		infixLevel2.add("&");
		infixLevel2.add("|");
		infixLevel2.add(">=");
		infixLevel2.add("<=");
		infixLevel2.add("=>");
		infixLevel2.add("=<");
		infixLevel2.add("==");
		infixLevel2.add("!=");

		infixLevel3.add("-");
		infixLevel3.add("+");

		infixLevel4.add("*");
		infixLevel4.add("/");
		// level 4: "%xx%"
	}

	/**
	 * Reads the whole stream into one string with LabnoteUtil and parses it like parse(String).
	 */
	public AstCommand parse(InputStream is) throws IOException, ParseException {
		String stdlib = LabnoteUtil.readStreamToString(is);
		return parse(stdlib);
	}

	/**
	 * Reads the whole input into tokens before parsing. Returns the top-level command list, which
	 * can be empty, and throws a ParseException if any token is left unused.
	 */
	public AstCommand parse(String s) throws ParseException {
		RTokenizer tokenizer = new RTokenizer(s);
		LinkedList<Token> tokens = new LinkedList<>();
		// The tokenizer signals end of input by returning null; newline tokens are kept because
		// the grammar uses them to separate commands.
		while (true) {
			Token token = tokenizer.nextToken();
			if (token == null)
				break;
			tokens.add(token);
		}

		AstCommandSet cs = parseCommandList(tokens);
		// parseCommandList stops at the first token that cannot continue the list, such as a stray
		// ')', so leftovers mean a syntax error instead of being ignored.
		if (!tokens.isEmpty())
			throwExpected(tokens, "Expected end of input");
		return cs;
	}

	/**
	 * Looks past leading newline tokens for the special token expect; on a match it removes those
	 * newlines and the token itself (cnt counts both, so newline, newline, '{' gives cnt 3),
	 * otherwise it leaves the list untouched and returns false.
	 */
	private static boolean matchAndTakeSpecial(LinkedList<Token> tokens, String expect) {
		boolean result = false;
		if (tokens.isEmpty())
			return result;

		Iterator<Token> ittok = tokens.iterator();
		// skip all newlines
		int cnt = 0;
		while (true) {
			cnt++;
			if (!ittok.hasNext())
				return result;
			Token token0 = ittok.next();
			if (!token0.equals(RTokenizer.newline)) {
				TokenSpecial vs = new TokenSpecial(expect);
				if (token0.equals(vs)) {
					for (int i = 0; i < cnt; i++)
						tokens.removeFirst();
					return true;
				}
				return result;
			}
		}
	}

	/**
	 * Like matchAndTakeSpecial but without skipping newlines, for operators, calls and indexing:
	 * one that starts a new line starts a new command.
	 */
	private static boolean takeSpecialOnLine(LinkedList<Token> tokens, String expect) {
		if (tokens.isEmpty() || !tokens.getFirst().equals(new TokenSpecial(expect)))
			return false;
		tokens.removeFirst();
		return true;
	}

	/**
	 * Consumes exactly the special token expectString at the head, without skipping newlines, or
	 * throws with up to ten upcoming tokens in the message to show where parsing stopped.
	 */
	private static void expect(LinkedList<Token> tokens, String expectString) throws ParseException {
		TokenSpecial expect = new TokenSpecial(expectString);
		if (tokens.isEmpty())
			throw new org.pelretra.r.parser.ParseException("Expecting " + expect);
		Token token0 = tokens.get(0);
		if (token0.equals(expect))
			tokens.removeFirst();
		else {
			LinkedList<Token> tokenssoon = new LinkedList<>();
			for (int i = 0; i < tokens.size() && i < 10; i++)
				tokenssoon.add(tokens.get(i));
			throw new ParseException("Expecting " + expect + ", got " + tokenssoon);
		}
	}

	/**
	 * Removes all leading newline tokens and reports whether there was at least one;
	 * parseCommandList uses that result to decide whether another command may follow.
	 */
	private static boolean skipNewLines(LinkedList<Token> tokens) throws ParseException {
		boolean found = false;
		while (true) {
			if (tokens.isEmpty())
				break;
			Token token0 = tokens.get(0);
			if (!token0.equals(RTokenizer.newline))
				break;
			found = true;
			tokens.removeFirst();
		}
		return found;
	}

	/**
	 * Parses '{' commands '}' into one AstCommandSet, returning null and consuming nothing when no
	 * '{' comes next; the closing brace may be on its own line.
	 */
	private AstCommandSet parseCommandBlock(LinkedList<Token> tokens) throws ParseException {
		AstCommandSet set;
		if (matchAndTakeSpecial(tokens, "{")) {
			set = parseCommandList(tokens);
			skipNewLines(tokens);
			expect(tokens, "}");
		} else
			set = null;
		return set;
	}

	/**
	 * Reads commands separated by one or more newlines. The list ends when no command starts at
	 * the head or when a command is not followed by a newline, leaving the rest for the caller,
	 * which then expects '}' or end of input: a, two newlines, b, '}' yields [a, b] and leaves
	 * '}'.
	 */
	private AstCommandSet parseCommandList(LinkedList<Token> tokens) throws ParseException {
		AstCommandSet cs = new AstCommandSet();
		skipNewLines(tokens);
		while (true) {
			AstCommand cmd = parseCommand(tokens);
			if (cmd == null)
				break;
			cs.commands.add(cmd);
			if (skipNewLines(tokens) == false)
				break;
		}
		return cs;
	}

	/**
	 * Tries for, then while, then a general expression; if-commands and blocks are reached through
	 * the expression path.
	 */
	private AstCommand parseCommand(LinkedList<Token> tokens) throws ParseException {
		AstCommand cmd;

		cmd = parseFor(tokens);
		if (cmd == null) {
			cmd = parseWhile(tokens);
			cmd = cmd != null ? cmd : parseExpr(tokens);
		}

		return cmd;
	}

	/**
	 * Returns an AstIf, or null when the head is not 'if'. 'else' is found with
	 * matchAndTakeSpecial, so it may sit on a later line than the true clause; when none follows,
	 * the newlines stay for the command list.
	 */
	private AstExpr parseIf(LinkedList<Token> tokens) throws ParseException {
		AstIf ai;
		if (matchAndTakeSpecial(tokens, "if")) {
			ai = new AstIf();

			skipNewLines(tokens);

			expect(tokens, "(");
			skipNewLines(tokens);

			ai.condition = parseExpr(tokens);
			if (ai.condition == null)
				throw new ParseException("If expecting condition expression");
			skipNewLines(tokens);

			expect(tokens, ")");
			skipNewLines(tokens);

			ai.caseTrue = parseCommand(tokens);
			if (ai.caseTrue == null)
				throw new ParseException("If expecting true clause");

			if (matchAndTakeSpecial(tokens, "else")) {
				skipNewLines(tokens);
				ai.caseFalse = parseCommand(tokens);
				if (ai.caseFalse == null)
					throw new ParseException("If expecting false clause");
			}
		} else
			ai = null;
		return ai;
	}

	/**
	 * Same shape as parseIf without an else: 'while' ( condition ) body, with newlines allowed
	 * around the parentheses.
	 */
	private AstCommand parseWhile(LinkedList<Token> tokens) throws ParseException {
		AstCommandWhile acw;
		if (matchAndTakeSpecial(tokens, "while")) {
			acw = new AstCommandWhile();
			skipNewLines(tokens);
			expect(tokens, "(");
			skipNewLines(tokens);
			acw.condition = parseExpr(tokens);
			if (acw.condition == null)
				throw new ParseException("While expecting condition expression");
			skipNewLines(tokens);
			expect(tokens, ")");
			skipNewLines(tokens);
			acw.loop = parseCommand(tokens);
			if (acw.loop == null)
				throw new ParseException("while expecting body");
		} else
			acw = null;
		return acw;
	}

	/**
	 * Parses 'for' ( symbol in expression ) body; the loop variable must be a single symbol token,
	 * and only its name is kept.
	 */
	private AstCommand parseFor(LinkedList<Token> tokens) throws ParseException {
		AstFor af;
		if (matchAndTakeSpecial(tokens, "for")) {
			af = new AstFor();
			skipNewLines(tokens);
			expect(tokens, "(");
			skipNewLines(tokens);
			AstSymbol sym = parseSymbol(tokens);
			if (sym == null)
				throw new ParseException("Expecting variable in for-loop");
			af.variable = sym.name;
			skipNewLines(tokens);
			expect(tokens, "in");
			skipNewLines(tokens);
			af.iterationSet = parseExpr(tokens);
			if (af.iterationSet == null)
				throw new ParseException("Expecting set to loop over");
			expect(tokens, ")");
			af.loop = parseCommand(tokens);
			if (af.loop == null)
				throw new ParseException("for() is expecting body");
		} else
			af = null;
		return af;
	}

	/**
	 * Consumes and wraps the head token if it is a symbol, otherwise returns null and leaves it;
	 * the list must be non-empty because getFirst throws NoSuchElementException on an empty
	 * LinkedList.
	 */
	private AstSymbol parseSymbol(LinkedList<Token> tokens) {
		Token s = tokens.getFirst();
		if (s instanceof TokenSymbol) {
			tokens.removeFirst();
			return new AstSymbol(((TokenSymbol) s).sym);
		} else
			return null;
	}

	/**
	 * Literal counterpart of parseSymbol, with the same non-empty precondition.
	 */
	private AstValue parseValue(LinkedList<Token> tokens) {
		Token s = tokens.getFirst();
		if (s instanceof TokenValue) {
			tokens.removeFirst();
			return new AstValue(((TokenValue) s).getValue());
		} else
			return null;
	}

	/*
	 * expr: if|value|symbol expr: expr op expr expr: (expr) expr: expr oparray
	 */
	private AstExpr parseExpr(LinkedList<Token> tokens) throws ParseException {
		return parseExprLevel1(tokens);
	}

	/**
	 * Unlike the other levels, apart from a leading chain of "&&" this level takes at most one
	 * operator and returns right away.
	 * Chaining comes from the recursive call on the right-hand side.
	 */
	private AstExpr parseExprLevel1(LinkedList<Token> tokens) throws ParseException {
		AstExpr qa;
		// if()
		qa = parseIf(tokens);
		if (qa != null)
			return qa;

		if (tokens.isEmpty())
			return null;

		qa = exprLevel2(tokens);

		// "&&" binds tighter than "||", "=" and "<-", and groups from the left.
		while (takeSpecialOnLine(tokens, "&&")) {
			skipNewLines(tokens);
			AstExpr qb = parseIf(tokens);
			if (qb == null)
				qb = exprLevel2(tokens);
			if (qb == null)
				throwExpected(tokens, "Expected right-hand side of &&");
			// Example: 'a && b && c' gives &&(&&(a, b), c).
			qa = makeBinOp(qa, "&&", qb);
		}

		// Only the first level-1 operator is taken; its right side recurses into this level, so 'x
		// <- y <- 1' gives <-(x, <-(y, 1)) and 'a && b || c' gives ||(&&(a, b), c).
		for (String infix : infixLevel1) {
			if (takeSpecialOnLine(tokens, infix)) {
				skipNewLines(tokens);

				AstExpr qb = parseExprLevel1(tokens);
				if (qb == null)
					throwExpected(tokens, "Expected right-hand side of " + infix);

				qa = makeBinOp(qa, infix, qb);
				return qa;
			}
		}
		return qa;
	}

	/**
	 * Every binary operator becomes a call of the function named by the operator with the two
	 * operands as unnamed arguments, so 'a + b' becomes +(a, b).
	 */
	public AstExpr makeBinOp(AstExpr qa, String infix, AstExpr qb) {
		AstFunctionCall fc = new AstFunctionCall();
		fc.function = new AstSymbol(infix);
		fc.addAnonymousArg(qa);
		fc.addAnonymousArg(qb);
		return fc;
	}

	/**
	 * Always throws, appending up to ten upcoming tokens to the message; code after a call to it
	 * is never reached.
	 */
	private void throwExpected(LinkedList<Token> tokens, String string) throws ParseException {
		LinkedList<Token> tokenssoon = new LinkedList<>();
		for (int i = 0; i < tokens.size() && i < 10; i++)
			tokenssoon.add(tokens.get(i));

		throw new ParseException(string + ", got " + tokenssoon);
	}

	/**
	 * Parses a '!' expression, or a chain of '&' over comparisons followed by at most one more
	 * level-2 operator whose right side recurses into this level: 'a & b | c' gives |(&(a, b), c)
	 * and 'a | b & c' gives |(a, &(b, c)).
	 */
	private AstExpr exprLevel2(LinkedList<Token> tokens) throws ParseException {
		AstExpr qa;
		if (tokens.isEmpty())
			qa = null;
		else {

			// '!' takes a whole level-2 expression, so '!a == b' gives !(==(a, b)) and '!a & b'
			// gives !(&(a, b)); nothing after it is checked at this level.
			if (matchAndTakeSpecial(tokens, "!")) {
				AstExpr qa1 = exprLevel2(tokens);
				if (qa1 == null)
					throw new ParseException("! expecting expression");
				AstFunctionCall call = new AstFunctionCall();
				qa = call;
				call.function = new AstSymbol("!");
				call.addAnonymousArg(qa1);
			} else {

				// "&" binds looser than the comparisons and tighter than "|", and groups from the left.
				qa = exprCompare(tokens);
				while (takeSpecialOnLine(tokens, "&")) {
					skipNewLines(tokens);
					AstExpr qb = exprCompare(tokens);
					if (qb == null)
						throwExpected(tokens, "Expected right-hand side of &");
					qa = makeBinOp(qa, "&", qb);
				}
				// The '&' chain is already consumed, so this matches '|' or a comparison
				// exprCompare left over: 'a < b < c' gives <(<(a, b), c).
				for (String infix : infixLevel2) {
					if (takeSpecialOnLine(tokens, infix)) {
						skipNewLines(tokens);

						AstExpr qb = exprLevel2(tokens);
						if (qb == null)
							throwExpected(tokens, "Expected right-hand side of " + infix);

						qa = makeBinOp(qa, infix, qb);
						return qa;

					}
				}
			}
		}
		return qa;
	}

	/**
	 * Parses one operand of "&": a level-3 expression with at most one comparison, or a "!"
	 * expression.
	 */
	private AstExpr exprCompare(LinkedList<Token> tokens) throws ParseException {
		if (!tokens.isEmpty() && tokens.getFirst().equals(new TokenSpecial("!")))
			return exprLevel2(tokens);
		AstExpr qa = exprLevel3(tokens);
		// '&' and '|' are skipped so that exprLevel2 handles them above this call; 'a + 1 == b'
		// gives ==(+(a, 1), b).
		for (String infix : infixLevel2) {
			if (!infix.equals("&") && !infix.equals("|") && takeSpecialOnLine(tokens, infix)) {
				skipNewLines(tokens);
				// A "!" operand, as in "a == !b", is read by exprLevel2.
				AstExpr qb = !tokens.isEmpty() && tokens.getFirst().equals(new TokenSpecial("!")) ? exprLevel2(tokens) : exprLevel3(tokens);
				if (qb == null)
					throwExpected(tokens, "Expected right-hand side of " + infix);
				return makeBinOp(qa, infix, qb);
			}
		}
		return qa;
	}

	/**
	 * Parses a left-grouping chain of '+' and '-' over level-4 operands, or a single '$' access
	 * after the first operand, in which case the chain is not read. Example: 'a + b * c' gives
	 * +(a, *(b, c)).
	 */
	private AstExpr exprLevel3(LinkedList<Token> tokens) throws ParseException {
		AstExpr expr;
		if (tokens.isEmpty())
			expr = null;
		else {

			AstExpr qa = exprLevel4(tokens);

			// The item after "$" is a single symbol or literal, not an expression.
			if (takeSpecialOnLine(tokens, "$")) {
				AstExpr sym = parseSymbol(tokens);
				if (sym == null)
					sym = parseValue(tokens);
				if (sym == null)
					throw new ParseException("Expecting index after $");
				AstFunctionCall call = new AstFunctionCall();
				expr = call;
				call.function = new AstSymbol("$");
				call.addAnonymousArg(qa);
				call.addAnonymousArg(sym);
			} else {

				next: for (;;) {
					for (String infix : infixLevel3) {
						if (takeSpecialOnLine(tokens, infix)) {
							skipNewLines(tokens);

							AstExpr qb = exprLevel4(tokens);
							if (qb == null)
								throwExpected(tokens, "Expected right-hand side of " + infix);

							qa = makeBinOp(qa, infix, qb);
							// Restarts the scan of the operator list after each match, so a chain
							// of any length folds into the left operand.
							continue next;
						}
					}
					return qa;
				}
			}
		}
		return expr;
	}

	/**
	 * Parses a left-grouping chain of '*', '/' and any special token starting with '%', each over
	 * ':' operands: 'a %in% b * c' gives *(%in%(a, b), c).
	 */
	private AstExpr exprLevel4(LinkedList<Token> tokens) throws ParseException {
		if (tokens.isEmpty())
			return null;

		AstExpr qa;
		qa = parseExprColon(tokens);

		next: for (;;) {
			for (String infix : infixLevel4) {
				if (takeSpecialOnLine(tokens, infix)) {
					skipNewLines(tokens);

					AstExpr qb = parseExprColon(tokens);
					if (qb == null)
						throwExpected(tokens, "Expected right-hand side of " + infix);

					qa = makeBinOp(qa, infix, qb);
					continue next;
				}
			}

			if (!tokens.isEmpty()) {
				Token token0 = tokens.getFirst();
				if (token0 instanceof TokenSpecial) {
					TokenSpecial ts = (TokenSpecial) token0;
					// The operator's full token text, such as '%in%', becomes the function name.
					if (ts.sym.startsWith("%")) {
						tokens.remove();

						skipNewLines(tokens);

						AstExpr qb = parseExprColon(tokens);
						if (qb == null)
							throwExpected(tokens, "Expected right-hand side of " + ts.sym);

						qa = makeBinOp(qa, ts.sym, qb);
						continue next;
					}
				}
			}

			return qa;
		}
	}

	/**
	 * Takes at most one ':' between level-5 operands, so '-1:n' gives :(-uni(1), n) and '1:n-1'
	 * gives -(:(1, n), 1).
	 */
	private AstExpr parseExprColon(LinkedList<Token> tokens) throws ParseException {
		AstExpr qa = parseExprLevel5(tokens);
		if (qa != null && takeSpecialOnLine(tokens, ":")) {
			skipNewLines(tokens);
			AstExpr qb = parseExprLevel5(tokens);
			if (qb == null)
				throwExpected(tokens, "Expected right-hand side of :");
			qa = makeBinOp(qa, ":", qb);
		}
		return qa;
	}

	/**
	 * Handles prefix minus, then a primary with any number of calls, indexings and '$' accesses,
	 * then an optional '^'. Prefix minus becomes the one-argument call '-uni' over a whole level-5
	 * expression, so '-x[1]^2' gives -uni(^([(x, 1), 2)).
	 */
	private AstExpr parseExprLevel5(LinkedList<Token> tokens) throws ParseException {

		AstExpr qa;

		if (tokens.isEmpty())
			qa = null;

		else if (matchAndTakeSpecial(tokens, "-")) {
			AstExpr qa1 = parseExprLevel5(tokens);
			AstFunctionCall call = new AstFunctionCall();
			qa = call;
			call.function = new AstSymbol("-uni");
			call.addAnonymousArg(qa1);
		} else {

			qa = parseExprLevel6(tokens);

			// Postfix operators apply left to right: 'f(x)[1]$a' gives $([(f(x), 1), a).
			if (qa != null)
				while (true) {
					AstExpr qb = parseExprLevel5rec(tokens, qa);
					if (qb == null)
						break;
					qa = qb;
				}

			// "^" binds tighter than unary minus and ":", and groups from the right: 2^3^2 is 2^(3^2).
			if (qa != null && takeSpecialOnLine(tokens, "^")) {
				skipNewLines(tokens);
				AstExpr qb = parseExprLevel5(tokens);
				if (qb == null)
					throwExpected(tokens, "Expected right-hand side of ^");
				qa = makeBinOp(qa, "^", qb);
			}
		}

		return qa;
	}

	/**
	 * Applies one postfix operator found on the same line to qa and returns the new node, or null
	 * if none follows. '[[...]]' is closed by two separate ']' tokens and takes arguments by
	 * function-call rules, while '[...]' uses parseArrayCallArgs so empty positions are kept.
	 */
	private AstExpr parseExprLevel5rec(LinkedList<Token> tokens, AstExpr qa) throws ParseException {

		AstFunctionCall expFuncCall;

		// function call?
		expFuncCall = parseFunctionCall(qa, tokens);

		if (expFuncCall == null) {
			// az[[]]?
			if (takeSpecialOnLine(tokens, "[[")) {
				expFuncCall = new AstFunctionCall();
				expFuncCall.function = new AstSymbol("[[");
				expFuncCall.addAnonymousArg(qa);

				parseFunctionCallArgs(tokens, expFuncCall);

				skipNewLines(tokens);
				expect(tokens, "]");
				expect(tokens, "]");
			}

			// az[]?
			else if (takeSpecialOnLine(tokens, "[")) {
				expFuncCall = new AstFunctionCall();
				expFuncCall.function = new AstSymbol("[");
				expFuncCall.addAnonymousArg(qa);

				parseArrayCallArgs(tokens, expFuncCall);

				skipNewLines(tokens);
				expect(tokens, "]");
			}

			// az$name?
			else if (takeSpecialOnLine(tokens, "$")) {
				AstExpr sym = parseSymbol(tokens);
				if (sym == null)
					sym = parseValue(tokens);
				if (sym == null)
					throw new ParseException("Expecting index after $");
				expFuncCall = new AstFunctionCall();
				expFuncCall.function = new AstSymbol("$");
				expFuncCall.addAnonymousArg(qa);
				expFuncCall.addAnonymousArg(sym);
			}

			else
				expFuncCall = null;
		}

		return expFuncCall;
	}

	/**
	 * Primaries are a braced block, a function literal, a parenthesised expression, or a single
	 * symbol or literal chosen by exprSymOrValue, which returns null for any other token.
	 */
	private AstExpr parseExprLevel6(LinkedList<Token> tokens) throws ParseException {

		AstExpr expr;

		// { ... }
		expr = parseCommandBlock(tokens);

		if (expr == null) {
			if (tokens.isEmpty())
				expr = null;

			// function decl
			else if (matchAndTakeSpecial(tokens, "function"))
				expr = parseFunctionDecl(tokens);

			else if (matchAndTakeSpecial(tokens, "(")) {
				// Parentheses restart at level 1, so assignments are allowed inside, and newlines
				// may come before ')'.
				expr = parseExprLevel1(tokens);
				skipNewLines(tokens);
				expect(tokens, ")");
			} else
				expr = exprSymOrValue(tokens);
		}

		return expr;
	}

	/**
	 * Parses zero or more comma-separated arguments with newlines allowed around them; a comma
	 * must be followed by an argument, so 'f(a,)' throws.
	 */
	private void parseFunctionCallArgs(LinkedList<Token> tokens, AstFunctionCall cmd) throws ParseException {
		skipNewLines(tokens);

		AstFunctionCallArg firstarg = parseFunctionCallArg(tokens);
		if (firstarg != null) {
			cmd.args.add(firstarg);

			while (matchAndTakeSpecial(tokens, ",")) {
				skipNewLines(tokens);

				AstFunctionCallArg arg = parseFunctionCallArg(tokens);

				if (arg == null)
					throwExpected(tokens, "expecting function argument");
				else
					cmd.args.add(arg);
			}
		}

		skipNewLines(tokens);
	}

	/**
	 * Unlike call arguments, an empty position becomes the symbol NULL so each index keeps its
	 * position: 'm[, 2]' gives args m, NULL, 2 and 'm[]' gives m, NULL.
	 */
	private void parseArrayCallArgs(LinkedList<Token> tokens, AstFunctionCall cmd) throws ParseException {
		skipNewLines(tokens);

		AstFunctionCallArg firstarg = parseFunctionCallArg(tokens);
		if (firstarg != null) {
			cmd.args.add(firstarg);
		} else
			cmd.args.add(new AstFunctionCallArg(null, new AstSymbol("NULL")));

		while (matchAndTakeSpecial(tokens, ",")) {
			skipNewLines(tokens);

			AstFunctionCallArg arg = parseFunctionCallArg(tokens);

			if (arg != null) {
				cmd.args.add(arg);
			} else
				cmd.args.add(new AstFunctionCallArg(null, new AstSymbol("NULL")));
		}

		skipNewLines(tokens);
	}

	/**
	 * The first argument, the value switched on, is parsed normally; later ones may be 'name ='
	 * with no value, so 'switch(x, a=, b=1)' gives x, a with a null value, and b with value 1.
	 */
	private void parseSwitchCallArgs(LinkedList<Token> tokens, AstFunctionCall cmd) throws ParseException {
		skipNewLines(tokens);

		AstFunctionCallArg firstarg = parseFunctionCallArg(tokens);
		if (firstarg != null) {
			cmd.args.add(firstarg);

			while (matchAndTakeSpecial(tokens, ",")) {
				skipNewLines(tokens);

				AstFunctionCallArg arg = parseSwitchCallArg(tokens);

				if (arg == null)
					throwExpected(tokens, "expecting function argument");
				else
					cmd.args.add(arg);
			}
		}

		skipNewLines(tokens);
	}

	/**
	 * Parses '(' args ')' on the same line as qa with qa as the callee, so any expression can be
	 * called, as in 'f(1)(2)'; returns null and consumes nothing when no '(' follows.
	 */
	private AstFunctionCall parseFunctionCall(AstExpr qa, LinkedList<Token> tokens) throws ParseException {
		AstFunctionCall call;
		if (takeSpecialOnLine(tokens, "(")) {
			call = new AstFunctionCall();

			call.function = qa;

			// Only a callee that is the bare symbol 'switch' gets the relaxed argument rules.
			if (call.function instanceof AstSymbol && ((AstSymbol) call.function).name.equals("switch"))
				parseSwitchCallArgs(tokens, call);
			else
				parseFunctionCallArgs(tokens, call);

			expect(tokens, ")");
		} else
			call = null;
		return call;
	}

	/**
	 * Parses the parameter list after 'function', allowing '()' with no parameters; a comma must
	 * be followed by another parameter.
	 */
	private AstFunctionDecl parseFunctionPrototype(LinkedList<Token> tokens) throws ParseException {
		AstFunctionDecl decl;
		if (matchAndTakeSpecial(tokens, "(")) {
			decl = new AstFunctionDecl();

			AstFunctionCallArg firstarg = parseFunctionPrototypeArg(tokens);
			if (firstarg != null) {
				decl.args.add(firstarg);

				while (matchAndTakeSpecial(tokens, ",")) {
					AstFunctionCallArg arg = parseFunctionPrototypeArg(tokens);

					if (arg == null)
						throw new ParseException("expecting function argument");
					decl.args.add(arg);
				}

			}

			skipNewLines(tokens);
			expect(tokens, ")");
		} else
			decl = null;
		return decl;
	}

	/**
	 * Arguments are full expressions; 'name = value' arrives as an '=' call and becomes a named
	 * argument, while any other form, including 'name <- value', stays unnamed. Returns null when
	 * no expression starts here.
	 */
	private AstFunctionCallArg parseFunctionCallArg(LinkedList<Token> tokens) throws ParseException {
		AstExpr oneexp = parseExpr(tokens);
		AstFunctionCallArg arg;

		if (oneexp == null)
			arg = null;
		else {
			arg = getEqualBinop(oneexp);

			if (arg == null)
				arg = new AstFunctionCallArg(null, oneexp);
		}
		return arg;
	}

	public static AstFunctionCallArg getEqualBinop(AstExpr oneexp) {
		return getEqualBinop(oneexp, "=");
	}

	/**
	 * Recognises a call of op whose first operand is a symbol, such as one built by makeBinOp for
	 * 'x = 1', and returns an argument named by that symbol with the second operand as its value;
	 * any other expression, such as 'f(y) = 1', gives null.
	 */
	public static AstFunctionCallArg getEqualBinop(AstExpr oneexp, String op) {
		if (oneexp instanceof AstFunctionCall) {
			AstFunctionCall fc = (AstFunctionCall) oneexp;
			if (fc.function.equals(new AstSymbol(op))) {
				AstFunctionCallArg argLeft = fc.args.get(0);
				AstFunctionCallArg argRight = fc.args.get(1);

				if (argLeft.value instanceof AstSymbol) {
					return new AstFunctionCallArg((AstSymbol) argLeft.value, argRight.value);
				}
			}
		}
		return null;
	}

	/**
	 * Tries an ordinary argument on a snapshot of the tokens; if that throws, the list is
	 * restored, since the failed attempt may have consumed tokens, and 'symbol =' with no value is
	 * read instead. If that also fails, the first exception is rethrown so its message describes
	 * the ordinary parse.
	 */
	private AstFunctionCallArg parseSwitchCallArg(LinkedList<Token> tokens) throws ParseException {

		LinkedList<Token> savedlist = new LinkedList<>(tokens);
		AstFunctionCallArg arg;

		try {
			arg = parseFunctionCallArg(tokens);
		} catch (ParseException e) {
			tokens.clear();
			tokens.addAll(savedlist);

			try {
				AstSymbol sym = parseSymbol(tokens);
				skipNewLines(tokens);
				expect(tokens, "=");

				arg = new AstFunctionCallArg(sym, null);
			} catch (Exception e1) {
				throw e;
			}
		}
		return arg;
	}

	/**
	 * A parameter is a bare symbol without a default or 'symbol = default'; any other expression
	 * throws, and null means no parameter here, as in '()'.
	 */
	private AstFunctionCallArg parseFunctionPrototypeArg(LinkedList<Token> tokens) throws ParseException {
		AstFunctionCallArg a = null;

		skipNewLines(tokens);

		AstExpr oneexp = parseExpr(tokens);

		if (oneexp != null) {
			if (oneexp instanceof AstSymbol)
				a = new AstFunctionCallArg((AstSymbol) oneexp, null);
			else {
				a = getEqualBinop(oneexp);

				if (a == null)
					throw new ParseException("Function prototype expecting name(=value)");
			}
		}
		return a;
	}

	/**
	 * Called after 'function' is consumed. Builds a declaration holding the prototype's parameters
	 * and the next command as body, which may start on a later line: 'function(x, y = 2) x + y'
	 * gives parameters x and y with default 2 and body +(x, y).
	 */
	private AstExpr parseFunctionDecl(LinkedList<Token> tokens) throws ParseException {
		AstFunctionDecl expFuncCall;
		expFuncCall = parseFunctionPrototype(tokens);

		if (expFuncCall == null)
			throw new ParseException("Expecting function prototype");

		AstFunctionDecl fdecl = new AstFunctionDecl();
		fdecl.args = expFuncCall.args;
		skipNewLines(tokens);
		fdecl.body = parseCommand(tokens);
		if (fdecl.body == null)
			throwExpected(tokens, "Expecting function body");

		return fdecl;
	}

	/**
	 * Tries a literal first, then a symbol; any other token, such as ')' or a newline, gives null
	 * and stays in place. Needs a non-empty list.
	 */
	private AstExpr exprSymOrValue(LinkedList<Token> tokens) throws ParseException {

		AstExpr expr = parseValue(tokens);

		if (expr == null) {

			AstSymbol s = parseSymbol(tokens);
			if (s != null)
				expr = s;

			else
				expr = null;
		}
		return expr;
	}

}
