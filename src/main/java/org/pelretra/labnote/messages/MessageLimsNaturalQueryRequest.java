/*
 * A request for a query over a LIMS view, limited to a number of hits. The query travels as text:
 * the sender pretty-prints it and the receiver parses it again. query then passes the view, the
 * query and the hit limit to the table manager's naturalQuery.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

public class MessageLimsNaturalQueryRequest extends Message {

	private LimsView view;
	public LimsQuery query;
	int maxhits;
	
	public void setMessage(LimsView view, LimsQuery query, int maxhits) {
		this.view=view;
		this.query=query;
		this.maxhits=maxhits;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeInt(maxhits);
		view.toStream(dos);
		// An empty string stands for no query, and unserializeMessage maps it back to null. A
		// round trip relies on parsing prettyPrint's output giving back an equivalent query.
		if (query==null)
			LabnoteUtil.writeString(dos, "");
		else
			LabnoteUtil.writeString(dos, query.prettyPrint());
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		maxhits=is.readInt();
		view=new LimsView();
		view.fromStream(is);
		try {
			String s=LabnoteUtil.readStringN(is, 10000);
			if (s.equals(""))
				query=null;
			else
				query=LimsQueryParser.parse(s);
		} catch (LimsQueryParser.QueryParseError e) {
			// A parse failure is printed and then rethrown as an IOException, so callers see it as
			// a stream error.
			e.printStackTrace();
			throw new IOException("Unable to unserialize query message");
		} 
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsNaturalQueryRequest o=(MessageLimsNaturalQueryRequest)msg;
		return view.equals(o.view);
	}
	
	
	public LimsResultSet query(LimsTableManager limsManager) throws IOException {
		return limsManager.naturalQuery(view, query, maxhits);
	}
	
	@Override
	public void randomContent() throws IOException {
		this.view=LimsView.randomInstance();
		this.query=LimsQuery.randomInstance();
	}

}
