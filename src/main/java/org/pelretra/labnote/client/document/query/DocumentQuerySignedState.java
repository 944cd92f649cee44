/*
 * Query leaf for state:<value>, matching documents whose revision status reports the same
 * SignedState, compared with ==. Construction with null throws a RuntimeException, so prettyPrint
 * and getSearchString call toString on the state without a check.
 */
package org.pelretra.labnote.client.document.query;

import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.SignedState;

public class DocumentQuerySignedState extends DocumentQuery
	{
	private SignedState state;
	
	public DocumentQuerySignedState(SignedState s)
		{
		state=s;
		if(s==null)
			throw new RuntimeException("Null state");
		}

	@Override
	public boolean matchesInfo(DocumentInfo info)
		{
		return state==info.revstatus.getSignedState();
		}

	@Override
	public String prettyPrint()
		{
		return "State:"+state.toString();
		}

	public String getSearchString()
		{
		return state.toString();
		}
	
	}
