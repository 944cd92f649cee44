/*
 * Serves the R-style d, p, q and r functions for ten distributions from one class, with the
 * distributions themselves supplied by Apache Commons Math. The called name is split in two: its
 * first letter picks density, cumulative probability, quantile or random draws, and the rest picks
 * the distribution. A getter reads that distribution's parameters from the environment and builds
 * a new distribution object on every call, then execOnDist forwards it to the matching operation.
 * Continuous and discrete distributions travel through parallel overloads, chosen at compile time
 * by each getter's return type, so discrete quantiles and draws come back as integer vectors.
 */
package org.pelretra.r.stdlib.stats;

import org.apache.commons.math3.distribution.AbstractIntegerDistribution;
import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

/**
 * Common class for many probability distributions.
 * 
 */
public class CommonProbDist implements RPrimitive
{
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		// functionName needs at least one character; for "pnorm" the tail "norm" picks the
		// distribution, and the leading 'p' is read later in execOnDist.
		String distname=functionName.substring(1);

		// binom, pois and hyper return integer distributions and so bind to the
		// AbstractIntegerDistribution overload of execOnDist; the other seven bind to the real
		// overload.
		RValueContainer container;
		
		// The getter runs before the operation letter is checked, so a name such as "xnorm" still
		// reads mean and sd first and only then fails in execOnDist.
		if(distname.equals("t"))
			container=execOnDist(executor, env, functionName, getDistT(executor, env, functionName));
		else if(distname.equals("norm"))
			container=execOnDist(executor, env, functionName, getDistNormal(executor, env, functionName));
		else if(distname.equals("chisq"))
			container=execOnDist(executor, env, functionName, getDistChisq(executor, env, functionName));
		else if(distname.equals("f"))
			container=execOnDist(executor, env, functionName, getDistF(executor, env, functionName));
		else if(distname.equals("exp"))
			container=execOnDist(executor, env, functionName, getDistExp(executor, env, functionName));
		else if(distname.equals("beta"))
			container=execOnDist(executor, env, functionName, getDistBeta(executor, env, functionName));
		else if(distname.equals("gamma"))
			container=execOnDist(executor, env, functionName, getDistGamma(executor, env, functionName));
		else if(distname.equals("binom"))
			container=execOnDist(executor, env, functionName, getDistBinom(executor, env, functionName));
		else if(distname.equals("pois"))
			container=execOnDist(executor, env, functionName, getDistPoisson(executor, env, functionName));
		else if(distname.equals("hyper"))
			container=execOnDist(executor, env, functionName, getDistHyper(executor, env, functionName));
		else
			throw new RExecException("Unknown dist "+distname);

		
		return container;
	}
	

	/**
	 * Dispatches discrete distributions on the first letter of the called name: d gives
	 * probability mass, p cumulative probability, q integer quantiles and r integer draws. Any
	 * other letter throws.
	 */
	private RValueContainer execOnDist(RExecutor executor, REnvironment env, String functionName, AbstractIntegerDistribution dist) throws RExecException
	{
		char c=functionName.charAt(0);
		RValueContainer container;
		if(c=='d')
			container=execDensity(executor, env, dist);
		else if(c=='p')
			container=execCumulativeDensity(executor, env, dist);
		else if(c=='q')
			container=execQuantile(executor, env, dist);
		else if(c=='r')
			container=execRandom(executor, env, dist);
		else
			throw new RExecException("Unknown random cmd "+c);
		
		
		return container;
	}

	/**
	 * Same dispatch as the discrete overload, but each operation here works on doubles and returns
	 * double vectors.
	 */
	private RValueContainer execOnDist(RExecutor executor, REnvironment env, String functionName, AbstractRealDistribution dist) throws RExecException
	{
		char c=functionName.charAt(0);
		RValueContainer container;
		if(c=='d')
			container=execDensity(executor, env, dist);
		else if(c=='p')
			container=execCumulativeDensity(executor, env, dist);
		else if(c=='q')
			container=execQuantile(executor, env, dist);
		else if(c=='r')
			container=execRandom(executor, env, dist);
		else
			throw new RExecException("Unknown random cmd "+c);
		
		
		return container;
	}
	
	/**
	 * Quantiles for continuous distributions. p is coerced to double, and lower.tail is reduced to
	 * one boolean that applies to every element.
	 */
	public RValueContainer execQuantile(RExecutor executor, REnvironment env, final AbstractRealDistribution dist) throws RExecException
	{
		RValueVector valP=env.getReadonlyValueVector(executor, "p").convertReadOnly(RAtomicType.DOUBLE);
		RValueVector valLowerTail=env.getReadonlyValueVector(executor, "lower.tail");
		
		boolean lowerTail=RValueVector.getAsScalarBoolean(valLowerTail);
		
		// The output has the same length as p, so a zero-length p yields an empty result.
		RValueVector v=RValueVector.allocate(RAtomicType.DOUBLE,valP.size());
		
		double[] inArr=(double[])valP.getInternalArray();
		boolean[] inNA=valP.getInternalIsNA();
		double[] outArr=(double[])v.getInternalArray();
		boolean[] outNA=v.getInternalIsNA();
		
		for(int i=0;i<valP.size();i++)
		{
			double p=inArr[i];
			// The upper tail is handled by flipping the probability before inversion; e.g. p=0.9
			// with lower.tail=FALSE asks the library for the quantile at 0.1.
			if(!lowerTail)
				p=1-p;

			// Commons Math throws an OutOfRangeException for a probability outside [0,1], so such
			// input ends the call instead of producing a value.
			outArr[i]=dist.inverseCumulativeProbability(p);
			// The value at an NA slot is still computed from whatever is stored there; only the
			// copied flag marks the result as NA.
			outNA[i]=inNA[i];
		}

		return new RValueContainer(v);
	}
	
	/**
	 * Discrete counterpart of the method above. The library returns an int for each probability,
	 * so the result is an INTEGER vector as long as p.
	 */
	public RValueContainer execQuantile(RExecutor executor, REnvironment env, final AbstractIntegerDistribution dist) throws RExecException
	{
		RValueVector valP=env.getReadonlyValueVector(executor, "p").convertReadOnly(RAtomicType.DOUBLE);
		RValueVector valLowerTail=env.getReadonlyValueVector(executor, "lower.tail");
		
		boolean lowerTail=RValueVector.getAsScalarBoolean(valLowerTail);
		
		RValueVector v=RValueVector.allocate(RAtomicType.INTEGER,valP.size());

		double[] inArr=(double[])valP.getInternalArray();
		boolean[] inNA=valP.getInternalIsNA();
		int[] outArr=(int[])v.getInternalArray();
		boolean[] outNA=v.getInternalIsNA();
		
		for(int i=0;i<valP.size();i++)
		{
			double p=inArr[i];
			if(!lowerTail)
				p=1-p;

			outArr[i]=dist.inverseCumulativeProbability(p);
			outNA[i]=inNA[i];
		}
		
		return new RValueContainer(v);
	}
	
	
	/**
	 * Cumulative probability for continuous distributions. Unlike the quantile path, the
	 * complement is taken after evaluation, so a result of 0.975 becomes 0.025 when lower.tail is
	 * FALSE.
	 */
	public RValueContainer execCumulativeDensity(RExecutor executor, REnvironment env, final AbstractRealDistribution dist) throws RExecException
	{
		RValueVector valQ=env.getReadonlyValueVector(executor, "q").convertReadOnly(RAtomicType.DOUBLE);
		RValueVector valLowerTail=env.getReadonlyValueVector(executor, "lower.tail");
		
		boolean lowerTail=RValueVector.getAsScalarBoolean(valLowerTail);

		RValueVector v=RValueVector.allocate(RAtomicType.DOUBLE,valQ.size());
		
		double[] inArr=(double[])valQ.getInternalArray();
		boolean[] inNA=valQ.getInternalIsNA();
		double[] outArr=(double[])v.getInternalArray();
		boolean[] outNA=v.getInternalIsNA();
		
		for(int i=0;i<valQ.size();i++)
		{
			outArr[i]=dist.cumulativeProbability(inArr[i]);
			if(!lowerTail)
				outArr[i]=1-outArr[i];

			outNA[i]=inNA[i];
		}
		
		return new RValueContainer(v);
	}
	
	/**
	 * Discrete counterpart of the method above; the output stays a double vector because
	 * probabilities are fractional.
	 */
	public RValueContainer execCumulativeDensity(RExecutor executor, REnvironment env, final AbstractIntegerDistribution dist) throws RExecException
	{
		// q is coerced to INTEGER because the discrete library call takes an int point.
		RValueVector valQ=env.getReadonlyValueVector(executor, "q").convertReadOnly(RAtomicType.INTEGER);
		RValueVector valLowerTail=env.getReadonlyValueVector(executor, "lower.tail");
		
		boolean lowerTail=RValueVector.getAsScalarBoolean(valLowerTail);
		
		RValueVector v=RValueVector.allocate(RAtomicType.DOUBLE,valQ.size());
		
		int[] inArr=(int[])valQ.getInternalArray();
		boolean[] inNA=valQ.getInternalIsNA();
		double[] outArr=(double[])v.getInternalArray();
		boolean[] outNA=v.getInternalIsNA();
		
		for(int i=0;i<valQ.size();i++)
		{
			outArr[i]=dist.cumulativeProbability(inArr[i]);
			if(!lowerTail)
				outArr[i]=1-outArr[i];
			
			outNA[i]=inNA[i];
		}
		
		return new RValueContainer(v);
	}

	/**
	 * Draws n samples, where n is reduced to one int that sets the output length directly. Each
	 * draw comes from the generator owned by the distribution object built for this call.
	 */
	public RValueContainer execRandom(RExecutor executor, REnvironment env, final AbstractRealDistribution dist) throws RExecException
	{
		RValue valN=env.getReadonlyValue(executor, "n");
		
		int n=RValueVector.getAsScalarInt(valN);
		
		RValueVector v=RValueVector.allocate(RAtomicType.DOUBLE,n);
		
		double[] arr=(double[])v.getInternalArray();
		
		// Only the values are written; the new vector's NA flags are left as allocate set them.
		for(int i=0;i<n;i++)
		{
			arr[i]=dist.sample();
		}

		return new RValueContainer(v);
	}

	/**
	 * Discrete draws fill an INTEGER vector; which argument holds the draw count depends on the
	 * distribution's runtime type, tested below.
	 */
	public RValueContainer execRandom(RExecutor executor, REnvironment env, final AbstractIntegerDistribution dist) throws RExecException
	{
		// rhyper's n is a parameter of the distribution; its number of draws is nn.
		RValue valN=env.getReadonlyValue(executor, dist instanceof HypergeometricDistribution ? "nn" : "n");
		
		int n=RValueVector.getAsScalarInt(valN);
		
		RValueVector v=RValueVector.allocate(RAtomicType.INTEGER,n);
		
		int[] arr=(int[])v.getInternalArray();
		
		for(int i=0;i<n;i++)
		{
			arr[i]=dist.sample();
		}
		
		return new RValueContainer(v);
	}
	

	/**
	 * Like the p and q functions, this copies the input NA flags to the output.
	 */
	public static RValueContainer execDensity(RExecutor executor, REnvironment env, final AbstractRealDistribution dist) throws RExecException
	{
		// x is coerced to double so the density can be evaluated point by point, and the output
		// length follows x.
		RValueVector valX=env.getReadonlyValueVector(executor, "x").convertReadOnly(RAtomicType.DOUBLE);
		double[] arrIn=(double[])valX.getInternalArray();
		
		RValueVector v=RValueVector.allocate(RAtomicType.DOUBLE,valX.size());
		
		double[] arr=(double[])v.getInternalArray();
		boolean[] inNA=valX.getInternalIsNA();
		boolean[] outNA=v.getInternalIsNA();
		
		for(int i=0;i<valX.size();i++)
		{
			arr[i]=dist.density(arrIn[i]);
			outNA[i]=inNA[i];
		}

		return new RValueContainer(v);
	}
	
	public static RValueContainer execDensity(RExecutor executor, REnvironment env, final AbstractIntegerDistribution dist) throws RExecException
	{
		// The discrete density is the probability mass at each integer point, so x is first
		// coerced to INTEGER.
		RValueVector valX=env.getReadonlyValueVector(executor, "x").convertReadOnly(RAtomicType.INTEGER);
		int[] arrIn=(int[])valX.getInternalArray();

		RValueVector v=RValueVector.allocate(RAtomicType.DOUBLE,valX.size());

		double[] arr=(double[])v.getInternalArray();
		boolean[] inNA=valX.getInternalIsNA();
		boolean[] outNA=v.getInternalIsNA();

		for(int i=0;i<valX.size();i++)
		{
			// probability(int) gives P(X = x); e.g. for a binomial with size 2 and prob 0.5, x=1
			// gives 0.5.
			arr[i]=dist.probability(arrIn[i]);
			outNA[i]=inNA[i];
		}

		return new RValueContainer(v);
	}


	/**
	 * Each getter turns its named parameters into scalars and passes them straight to the library
	 * constructor, which throws on invalid values such as sd <= 0.
	 */
	public NormalDistribution getDistNormal(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valMean=env.getReadonlyValueVector(executor, "mean");
		RValueVector valSD=env.getReadonlyValueVector(executor, "sd");
		
		double mean=RValueVector.getAsScalarDouble(valMean);
		double sd=RValueVector.getAsScalarDouble(valSD);
		
		return new NormalDistribution(mean, sd);
	}
	/**
	 * Student t with df degrees of freedom; df is read as a double, so non-integer values pass
	 * through.
	 */
	public TDistribution getDistT(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valDf=env.getReadonlyValueVector(executor, "df");
		
		double df=RValueVector.getAsScalarDouble(valDf);
		
		return new TDistribution(df);
	}
	public ChiSquaredDistribution getDistChisq(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valDf=env.getReadonlyValueVector(executor, "df");
		
		double df=RValueVector.getAsScalarDouble(valDf);
		
		return new ChiSquaredDistribution(df);
	}
	/**
	 * F distribution with numerator df1 and denominator df2, passed in that order.
	 */
	public FDistribution getDistF(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valDf1=env.getReadonlyValueVector(executor, "df1");
		RValueVector valDf2=env.getReadonlyValueVector(executor, "df2");
		
		double df1=RValueVector.getAsScalarDouble(valDf1);
		double df2=RValueVector.getAsScalarDouble(valDf2);
		
		return new FDistribution(df1,df2);
	}


	/**
	 * shape1 and shape2 map to the library's alpha and beta, in that order.
	 */
	public BetaDistribution getDistBeta(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valAlpha=env.getReadonlyValueVector(executor, "shape1");
		RValueVector valBeta=env.getReadonlyValueVector(executor, "shape2");
		
		double alpha=RValueVector.getAsScalarDouble(valAlpha);
		double beta=RValueVector.getAsScalarDouble(valBeta);
		
		return new BetaDistribution(alpha, beta);
	}
	/**
	 * The library gamma takes shape and scale, so the scale argument is passed unchanged; no rate
	 * argument is read.
	 */
	public GammaDistribution getDistGamma(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valShape=env.getReadonlyValueVector(executor, "shape");
		RValueVector valScale=env.getReadonlyValueVector(executor, "scale");
		
		double shape=RValueVector.getAsScalarDouble(valShape);
		double scale=RValueVector.getAsScalarDouble(valScale);
		
		return new GammaDistribution(shape, scale);
	}
	/**
	 * E.g. rate 2 becomes mean 0.5, and rate 0.25 becomes mean 4.
	 */
	public ExponentialDistribution getDistExp(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valDf=env.getReadonlyValueVector(executor, "rate");
		
		double df=RValueVector.getAsScalarDouble(valDf);
		
		// The library takes the mean, which is the inverse of the rate
		return new ExponentialDistribution(1/df);
	}




	/**
	 * Poisson with mean lambda, read as a double.
	 */
	public PoissonDistribution getDistPoisson(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valDf=env.getReadonlyValueVector(executor, "lambda");
		
		double df=RValueVector.getAsScalarDouble(valDf);
		
		return new PoissonDistribution(df);
	}
	/**
	 * size is read as an int because the library binomial takes a whole number of trials, while
	 * prob stays a double.
	 */
	public BinomialDistribution getDistBinom(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valSize=env.getReadonlyValueVector(executor, "size");
		RValueVector valProb=env.getReadonlyValueVector(executor, "prob");
		
		int size=RValueVector.getAsScalarInt(valSize);
		double prob=RValueVector.getAsScalarDouble(valProb);
		
		return new BinomialDistribution(size, prob);
	}



	/**
	 * Reads m successes, n failures and k drawn. For example, m=3, n=2 and k=2 give a population
	 * of 5 with 3 successes and a sample of 2. Because n is a parameter here, execRandom reads its
	 * draw count from a different argument.
	 */
	public HypergeometricDistribution getDistHyper(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValueVector valM=env.getReadonlyValueVector(executor, "m");
		RValueVector valN=env.getReadonlyValueVector(executor, "n");
		RValueVector valK=env.getReadonlyValueVector(executor, "k");
		
		int m=RValueVector.getAsScalarInt(valM);
		int n=RValueVector.getAsScalarInt(valN);
		int k=RValueVector.getAsScalarInt(valK);
		
		// Population is m successes plus n failures, k drawn
		return new HypergeometricDistribution(m+n,m,k);
	}

}
