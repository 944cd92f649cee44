/*
 * Base for Labstory R primitives, holding the feedback that setContext stores and that exec
 * implementations use to reach the document and plot output.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.r.stdlib.RPrimitive;

/** Base class for Labstory-specific R primitives */
public abstract class LSPrimitive implements RPrimitive
{
	protected LabstoryRFeedback feedback;
	public void setContext(LabstoryRFeedback feedback)
	{
		this.feedback = feedback;
	}
}
