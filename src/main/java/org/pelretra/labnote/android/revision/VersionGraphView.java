/*
 * Draws a revision graph as boxes joined by lines under a camera matrix, and keeps a set of
 * selected revision IDs. setGraph lays the nodes out, trims the selection to revisions still in
 * the graph, and centers the camera on the graph bounds; onMeasure centers again when the size is
 * measured. onDraw writes each node's width and height from its measured text, and the connecting
 * lines use those sizes. The left half of a box shows local storage and the right half shows
 * remote storage.
 */
package org.pelretra.labnote.android.revision;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.util.AUtil;
import org.pelretra.labnote.android.util.LabstoryViewCamera;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RandomAccessibleFile;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.RevisionFile;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphBounds;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;

public class VersionGraphView extends View {
	private Paint colorLine;
	private Paint colorText;
	private Paint colorBox, colorBorder;
	private int measuredWidth, measuredHeight;
	
	/**
	 * Supplies the matrix applied to the canvas in onDraw; centerGraph positions it.
	 */
	protected LabstoryViewCamera cam = new LabstoryViewCamera();
	RevisionGraph graph = new RevisionGraph();

	private float contentMargin = 5;
	private float textSize = 18;
	/**
	 * Selected revision IDs, shared by reference through getSelected; an outline is drawn around
	 * each selected node.
	 */
	public HashSet<BlobID> selected=new HashSet<BlobID>();
	
	
	
	
	public VersionGraphView(Context context) {
		super(context);
		myinit(context);
	}

	public VersionGraphView(Context context, AttributeSet as) {
		super(context, as);
		myinit(context);
	}

	
	
	private void myinit(Context context) {
		setFocusable(true);
		setClickable(true);

		colorLine = new Paint();
		colorLine.setColor(Color.YELLOW);
		colorLine.setStyle(Paint.Style.STROKE);
		colorLine.setStrokeWidth(3);

		colorBorder = new Paint();
		colorBorder.setStyle(Paint.Style.STROKE);
		colorBorder.setStrokeWidth(3);

		colorBox = new Paint();
		colorBox.setStyle(Paint.Style.FILL);

		colorText = new Paint();

		Paint colorBG = new Paint();
		colorBG.setColor(Color.BLACK);
		this.setBackgroundColor(colorBG.getColor());

		// When the application flag is set, the graph is filled from a revision file at a fixed
		// path instead of waiting for setGraph; a read failure aborts construction.
		if (LabnoteApplication.insideEclipse) {
			// fake revision file
			try {
				RevisionFile revfile = new RevisionFile(new RandomAccessibleFile(new File("/home/labuser/.config/labstory/docfiles/0.revfile"), "rw"));
				HashMap<BlobID, Revision> map = new HashMap<BlobID, Revision>();
				for (BlobID id : revfile.getRevisionIDs()) {
					map.put(id, revfile.getRevision(id));
				}
				graph.addLocalNodes(map);

			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			graph.doNodeLayout();
			this.invalidate();
		}

	}
	
	
	public void centerGraph(){
		RevisionGraphBounds bounds = graph.getBounds();
		// Graphs without bounds leave the camera unchanged; otherwise the midpoint of the bounds
		// is passed along with the measured size (x1 0 and x2 200 give 100).
		if (bounds!=null)
			cam.setMidPos((float) ((bounds.x1 + bounds.x2) / 2.0), (float) ((bounds.y1 + bounds.y2) / 2.0),measuredWidth,measuredHeight);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		// Centered on each measure, since the centering depends on the measured size.
		centerGraph();
	}

	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		
		canvas.concat(cam.getCameraMatrix());
		
		colorText.setColor(Color.BLACK);
		colorText.setTextSize(textSize);

		for (BlobID nodeID : graph.mapIdNode.keySet()) {
			RevisionGraphNode node = graph.mapIdNode.get(nodeID);

			// determine text
			String text1 = nodeID.equals(BlobID.ZERO) ? "<working copy>" : node.rev.getCurrentRevision().toString();
			String text2 = AUtil.formatDateTime(getContext(),new Date(node.rev.getTimestamp()));
			String text3 = node.rev.getCommitter();
			String text4 = node.rev.getDevice();

			Rect boundsText1 = new Rect();
			Rect boundsText2 = new Rect();
			Rect boundsText3 = new Rect();
			Rect boundsText4 = new Rect();
			measureCenteredText(boundsText1, text1);
			measureCenteredText(boundsText2, text2);
			measureCenteredText(boundsText3, text3);
			measureCenteredText(boundsText4, text4);

			// determine size
			int maxWidth = Math.max(Math.max(Math.max(boundsText1.width(), boundsText2.width()), boundsText3.width()), boundsText4.width());
			// The widest of the four lines plus a margin on each side: widths 80, 120, 60 and 90
			// give 120 + 2 * 5 = 130.
			node.width = maxWidth + 2 * contentMargin;
			// Four text lines are stacked one text1 height apart, and 4.8 heights leave room below
			// the last baseline; a height of 20 gives 96.
			node.height = 4.8 * boundsText1.height();

			int colorR;
			int colorL;
			// Grey marks a node that is not stored. Otherwise pink marks local storage and blue
			// marks remote storage, with white for either side that is absent.
			if (node.isNotStored()) {
				colorR = colorL = Color.rgb(100, 100, 100);
			} else {
				int cEMPTY = Color.rgb(255, 255, 255);
				if (node.existsLocally) {
					colorL = Color.rgb(255, 200, 200);
				} else {
					colorL = cEMPTY;
				}

				if (node.existsRemote) {
					colorR = Color.rgb(200, 200, 255);
				} else {
					colorR = cEMPTY;
				}

			}

			colorBox.setColor(colorL);
			// The left half runs from x - width/2 to one unit past x, overlapping the right half
			// so that no gap shows between the two colors.
			canvas.drawRect((float) (node.x - node.width / 2), (float) (node.y), (float) (node.x + 1), (float) (node.y + node.height), colorBox);
			colorBox.setColor(colorR);
			canvas.drawRect((float) (node.x), (float) (node.y), (float) (node.x + node.width / 2), (float) (node.y + node.height), colorBox);
			if (selected.contains(node.rev.getCurrentRevision())) {
				float marg = 5;
				colorBorder.setColor(Color.MAGENTA);
				canvas.drawRect((float) (node.x - node.width / 2 - marg), (float) (node.y - marg), (float) (node.x + node.width / 2 + marg),
						(float) (node.y + node.height + marg), colorBorder);
			}
			// Drawn 10 units out, outside the 5-unit selection outline, so both outlines can show
			// on one node.
			if (node.workingCopy) {
				float marg = 10;
				colorBorder.setColor(Color.rgb(100, 255, 100));
				canvas.drawRect((float) (node.x - node.width / 2 - marg), (float) (node.y - marg), (float) (node.x + node.width / 2 + marg),
						(float) (node.y + node.height + marg), colorBorder);
			}

			drawCenteredText(canvas, boundsText1, text1, (float) node.x, (float) (node.y));
			drawCenteredText(canvas, boundsText2, text2, (float) node.x, (float) (node.y) + boundsText1.height());
			drawCenteredText(canvas, boundsText3, text3, (float) node.x, (float) (node.y) + boundsText1.height() * 2);
			drawCenteredText(canvas, boundsText4, text4, (float) node.x, (float) (node.y) + boundsText1.height() * 3);

		}

		// draw the lines after all nodes so the nodes do not cover them
		for (RevisionGraphNode nodeThis : graph.nodes()) {
			for (BlobID derives : nodeThis.rev.getDerives()) {
				RevisionGraphNode nodeParent = graph.mapIdNode.get(derives);
				if (nodeParent != null) {
					// Each line runs from the top center of the derived node to the bottom center
					// of its parent; parents that are not in the graph are skipped.
					canvas.drawLine((float) nodeThis.x, (float) nodeThis.y, (float) nodeParent.x, (float) (nodeParent.y + nodeParent.height), colorLine);
				}
			}
		}

		canvas.restore();
	}

	private void measureCenteredText(Rect boundsForText, String text) {
		colorText.getTextBounds(text, 0, text.length(), boundsForText);
	}

	private void drawCenteredText(Canvas canvas, Rect boundsForText, String text, float x, float y) {
		// Centers the text horizontally on x and puts the baseline one text height plus the margin
		// below y.
		canvas.drawText(text, x - boundsForText.width() / 2, y + boundsForText.height() + contentMargin, colorText);
	}



	/**
	 * Squared length of the vector, with no square root; (3, 4) gives 25.
	 */
	protected static float dist2(float x2, float y2) {
		return x2 * x2 + y2 * y2;
	}

	protected static float dist2(float[] a, float[] b) {
		return dist2(a[0] - b[0], a[1] - b[1]);
	}

	
/**
 * Replaces the graph, lays it out, drops selected IDs that are absent from it, centers it and
 * requests a redraw.
 */
public void setGraph(RevisionGraph graph) {
		this.graph=graph;
		graph.doNodeLayout();
		
		//keep prior selection if available
		selected.retainAll(graph.blobs());
		this.centerGraph();
		this.invalidate();
	}

public Collection<BlobID> getSelected() {
	// Returns the live set, not a copy, so changes made by callers alter what is drawn.
	return selected;
}




public RevisionGraph getGraph() {
	return graph;
}
	
}
