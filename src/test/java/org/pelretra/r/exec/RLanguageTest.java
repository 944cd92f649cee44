package org.pelretra.r.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Test;
import org.pelretra.r.parser.RParser;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueVector;

/** The R language as the interpreter runs it, checked against what GNU R gives. */
public class RLanguageTest {
	private final REnvironment env = new REnvironment();
	private final RExecutor exec = new RExecutor(env);
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Runs code at top level and gives what it printed. */
	private String run(String code) throws Exception {
		out.reset();
		exec.os = new PrintStream(out, true);
		exec.exec(env, new RParser().parse(code));
		return out.toString();
	}

	/** Evaluates an expression to numbers; NA gives NaN. */
	private double[] num(String expr) throws Exception {
		run("v <- " + expr);
		RValueVector v = ((RValueVector) env.getReadonlyValue(exec, "v")).convertReadOnly(RAtomicType.DOUBLE);
		double[] d = ((double[]) v.getInternalArray()).clone();
		for (int i = 0; i < d.length; i++)
			if (v.getInternalIsNA()[i])
				d[i] = Double.NaN;
		return d;
	}

	private void fails(String code, String message) throws Exception {
		try {
			run(code);
			fail(code);
		} catch (RExecException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void language() throws Exception {
		String script = "x <- c(4, 9, 16)\n"
				+ "x[2]\n"
				+ "sqrt(x) * 2 - 1\n"
				+ "x > 5\n"
				+ "m <- matrix(c(1, 2, 3, 4, 5, 6), nrow = 2, ncol = 3)\n"
				+ "m[2, 3]\n"
				+ "m[, 2]\n"
				+ "dim(m)\n"
				+ "is.null(dimnames(m))\n"
				+ "length(m)\n"
				+ "sum(x, 1)\n"
				+ "typeof(x)\n"
				+ "c(is.atomic(x), is.vector(m), is.null(x))\n"
				+ "f <- function(n, start = 0, ...) {\n"
				+ "  total <- start\n"
				+ "  i <- 0\n"
				+ "  while (i < n) {\n"
				+ "    i <- i + 1\n"
				+ "    if (i == 3) return(total + sum(...))\n"
				+ "    total <- total + i\n"
				+ "  }\n"
				+ "  total\n"
				+ "}\n"
				+ "f(2)\n"
				+ "f(5, start = 10, 100, 200)\n"
				+ "for (k in 1:2) print(k * 10)\n"
				+ "counter <- function() { n <- 0; function() { n <- n + 1; n } }\n"
				+ "next1 <- counter()\n"
				+ "next1()\n"
				+ "g <- function() { warning(\"careful\"); 7 }\n"
				+ "g()\n";
		assertEquals("9\n 3 5 7\n false  true  true\n6\n 3 4\n 2 3\ntrue\n6\n30\n\"double\"\n"
				+ "  true false false\n3\n313\n10\n20\n1\n7\n", run(script));
		fails("stop(\"x is \", x[1])", "\"x is \"4");
	}

	@Test
	public void descendingSequences() throws Exception {
		assertArrayEquals(new double[] { 5, 4, 3, 2, 1, 3.5, 2.5, 1.5 }, num("c(5:1, 3.5:1)"), 0);
	}

	@Test
	public void numbersPrintWithoutGroupingWhateverTheLocale() throws Exception {
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("5050\n1000000\n2.5\n", run("sum(1:100)\n1000000\n2.5\n"));
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void powerBindsTighterThanMinusAndColonAndGroupsFromTheRight() throws Exception {
		assertArrayEquals(new double[] { 512, -4, 18, 0.5, 1, 4, 9, 1, 2, 3, 4 }, num("c(2^3^2, -2^2, 2*3^2, 2^-1, (1:3)^2, 1:2^2)"), 0);
		assertEquals("500\n", run("n <- 1000 * 2^(-1)\nprint(n)\n"));
	}

	@Test
	public void distributionsMatchR() throws Exception {
		// reference values from GNU R 4.2.2 (Debian r-base-core)
		double[] r = { 0.1257944092, 0.9331927987, 3.563103131, 0.06680720127, 0.3222618686, 0.9490302606, 2.228138852,
				0.3145403831, 0.7973063575, 4.3468314, 0.2075537487, 0.9499564788, 5.991464547, 2.1609, 0.579825,
				0.2644499833, 0.214990848, 0.3822806016, 4, 0.6177193984, 0.2706705665, 0.8646647168, 0.3465735903,
				0.1465251111, 0.08030139707, 1.67834699, 0.0129576306, 0.4193747429, 5, 0.2240418077, 0.4231900811, 5, 5 };
		assertArrayEquals(r, num("c(dnorm(1, mean = 2, sd = 3), pnorm(1.5), qnorm(0.9, mean = 1, sd = 2), "
				+ "pnorm(1.5, lower.tail = FALSE), dt(0.5, df = 4), pt(2, df = 5), qt(0.975, df = 10), "
				+ "df(1.2, df1 = 3, df2 = 7), pf(2, df1 = 3, df2 = 7), qf(0.95, df1 = 3, df2 = 7), "
				+ "dchisq(2, df = 3), pchisq(3.84, df = 1), qchisq(0.95, df = 2), "
				+ "dbeta(0.3, shape1 = 2, shape2 = 5), pbeta(0.3, shape1 = 2, shape2 = 5), qbeta(0.5, shape1 = 2, shape2 = 5), "
				+ "dbinom(3, size = 10, prob = 0.4), pbinom(3, size = 10, prob = 0.4), qbinom(0.5, size = 10, prob = 0.4), "
				+ "pbinom(3, size = 10, prob = 0.4, lower.tail = FALSE), "
				+ "dexp(1, rate = 2), pexp(1, rate = 2), qexp(0.5, rate = 2), "
				+ "dgamma(2, shape = 2, rate = 2), pgamma(2, shape = 3, scale = 2), qgamma(0.5, shape = 2), "
				+ "dhyper(2, m = 10, n = 7, k = 8), phyper(4, m = 10, n = 7, k = 8), qhyper(0.5, m = 10, n = 7, k = 8), "
				+ "dpois(2, lambda = 3), ppois(2, lambda = 3), qpois(0.9, lambda = 3), qpois(0.1, lambda = 3, lower.tail = FALSE))"), 1e-8);
		// random draws: count and range
		String[][] draws = { { "rnorm(50, mean = 100, sd = 1)", "90", "110" }, { "rt(50, df = 30)", "-10", "10" },
				{ "rf(50, df1 = 3, df2 = 7)", "0", "1e9" }, { "rchisq(50, df = 2)", "0", "1e9" },
				{ "rbeta(50, shape1 = 2, shape2 = 5)", "0", "1" }, { "rbinom(50, size = 10, prob = 0.4)", "0", "10" },
				{ "rexp(50, rate = 2)", "0", "1e9" }, { "rgamma(50, shape = 2, scale = 3)", "0", "1e9" },
				{ "rhyper(50, m = 10, n = 7, k = 8)", "1", "8" }, { "rpois(50, lambda = 3)", "0", "1e9" } };
		for (String[] d : draws) {
			double[] v = num(d[0]);
			assertEquals(d[0], 50, v.length);
			for (double x : v)
				assertTrue(d[0] + " gave " + x, x >= Double.parseDouble(d[1]) && x <= Double.parseDouble(d[2]));
		}
		fails("dgeom(1, prob = 0.5)", "Unknown dist geom");
	}

	@Test
	public void logicalOperatorsGroupAsInR() throws Exception {
		// "&&" binds tighter than "||"; a comparison takes a "!" operand; a token left over is an error
		assertEquals("true\ntrue\n", run("FALSE && FALSE || TRUE\nTRUE == !FALSE"));
		try {
			run("x <- 1 )");
			fail();
		} catch (org.pelretra.r.parser.ParseException e) {
		}
		assertEquals("false false \ntrue  false \n\n", run("!matrix(c(1, 0, 3, 4), nrow = 2)"));
	}

	@Test
	public void scoping() throws Exception {
		// a function sees the names where it was made, not those of its caller; assignment is local
		run("a <- 1\nf <- function() a\ng <- function() { a <- 2; f() }\nh <- function() { a <- 3; a }\n"
				+ "adder <- function(n) function(x) x + n\nadd5 <- adder(5)\nn <- 100");
		assertArrayEquals(new double[] { 1, 3, 1, 8 }, num("c(g(), h(), a, add5(3))"), 0);
		// defaults are evaluated inside the call, after the arguments are bound
		run("k <- function(x, len = length(x)) len");
		assertArrayEquals(new double[] { 4 }, num("k(c(1, 2, 3, 4))"), 0);
		// a loop variable is set in the running environment and keeps its last value
		assertArrayEquals(new double[] { 3 }, num("{ for (i in 1:3) i; i }"), 0);
		fails("nothere + 1", "Missing variable: nothere");
	}

	@Test
	public void argumentMatching() throws Exception {
		run("f <- function(a, b = 2, c = 3) a * 100 + b * 10 + c\ns <- function(first, ..., last = 0) first + sum(...) + last\n"
				+ "w <- function(...) s(...)");
		// named arguments fill their parameter whatever their place; the rest fill the others in order
		assertArrayEquals(new double[] { 123, 523, 153, 456, 153 },
				num("c(f(1), f(b = 2, 5), f(1, 5), f(c = 6, 4, 5), f(1, c = 3, 5))"), 0);
		// "..." takes what is left; a parameter after it is reached by name only; "..." passes on
		assertArrayEquals(new double[] { 1, 10, 1010, 10 }, num("c(s(1), s(1, 2, 3, 4), s(1, 2, 3, 4, last = 1000), w(1, 2, 3, 4))"), 0);
		// operators are functions with arguments e1 and e2, and group from the left
		assertArrayEquals(new double[] { 5, 2, 7, 2, 4, 6 }, num("c(10 - 3 - 2, 8 / 2 / 2, `+`(3, 4), 2 * 1:3)"), 0);
	}

	@Test
	public void recycling() throws Exception {
		// the shorter operand is recycled over the longer one, for arithmetic and comparison alike
		assertArrayEquals(new double[] { 11, 22, 13, 24 }, num("c(1, 2, 3, 4) + c(10, 20)"), 0);
		assertArrayEquals(new double[] { 2, 4, 6 }, num("c(1, 2, 3) * 2"), 0);
		assertEquals("  true false false  true\n", run("c(1, 2, 3, 4) == c(1, 4)"));
		// integer and double give double; matrix() fills by column, or by row when asked
		assertEquals("\"double\"\n", run("typeof(1L + 0.5)"));
		assertEquals("1 2 3 \n4 5 6 \n\n", run("matrix(c(1, 2, 3, 4, 5, 6), ncol = 3, byrow = TRUE)"));
		assertEquals("3 5 \n4 6 \n\n", run("matrix(c(1, 2, 3, 4, 5, 6), nrow = 2)[1:2, 2:3]"));
		assertEquals("1 2 3 4 5 6 \n\n", run("matrix(c(1, 2, 3, 4, 5, 6), nrow = 1)"));
		fails("matrix(c(1, 2, 3, 4, 5), nrow = 2, ncol = 2)", "Invalid size of matrix");
	}

	@Test
	public void naAndNull() throws Exception {
		// an index out of range gives NA; NA goes through arithmetic, comparison and sum
		assertArrayEquals(new double[] { 2, Double.NaN }, num("c(1, 2)[c(2, 5)]"), 0);
		assertArrayEquals(new double[] { Double.NaN, 3, Double.NaN }, num("c(1, 2)[c(5, 1, 7)] + c(1, 2)"), 0);
		assertEquals("NA\n    NA false\n", run("sum(c(1, 2, 3)[c(1, 4)])\nc(5, 6)[c(3, 1)] > 5"));
		assertEquals("\"logical\"\n", run("typeof(NA)"));
		// NULL: a parameter given no value and no default is NULL; NULL values are not printed
		run("f <- function(a, b) is.null(b)\ng <- function() NULL");
		assertEquals("true\n  true false\n", run("f(1)\ng()\nc(is.null(NULL), is.null(NA))"));
		assertEquals("integer(0)\n", run("c()"));
		assertEquals(0, num("c(1, 2) + c()").length);
		assertArrayEquals(new double[] { 0.3989422804, Double.NaN, 0.25, Double.NaN }, num("c(dnorm(c(0, 2)[c(1, 5)]), dbinom(c(1, 2)[c(1, 5)], size = 4, prob = 0.5))"), 1e-8);
		fails("sum(NULL)", "Sum over NULL");
	}
}
