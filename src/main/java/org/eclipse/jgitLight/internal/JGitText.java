/*
 * Supplies diff error message strings as public fields; get returns a new instance on each call,
 * so no instance is shared.
 */
package org.eclipse.jgitLight.internal;

public class JGitText{

	public static JGitText get() {
		return new JGitText();
	}
	
	public String kNotInRange = "JGIT: k not in range";
	public String sequenceTooLargeForDiffAlgorithm = "diff: sequence too large for diff algorithm";
	public String unexpectedOddResult = "diff: unexpected odd result";

}
