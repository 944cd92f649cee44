/*
 * Draws a scrollable, zoomable tree of LIMS result records on a canvas and turns taps into
 * expand/collapse or selection changes. setData, setExpanded and expandAll all end in placeItems,
 * which walks the expanded part of the tree depth first and rebuilds the rows list plus the
 * per-item depth, y position and height maps. onDraw and getRowFromPos read only those, so they
 * show the tree as of the last placeItems call. Drawing and hit-testing work in world coordinates
 * mapped through the camera, whose vertical limit follows contentTotalHeight.
 */
package org.pelretra.labnote.android.lims.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

import org.pelretra.labnote.android.type.ALimsValueFormatter;
import org.pelretra.labnote.android.util.LabstoryViewCamera;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.util.Mutable;

public class LimsTreeView extends View {

	
	/**
	 * Value handed to listeners when a row is tapped; toString delegates to the wrapped item.
	 */
	public static class TreeSelection implements Serializable {
		private static final long	serialVersionUID	= 1L;
		/**
		 * Only store selected item at the time, do not attempt to update
		 * anything if contents change.
		 */
		public ResultSetTreeItem	item;
		public TreeSelection(ResultSetTreeItem item) {
			this.item = item;
		}
		@Override
		public String toString() {
			return item.toString();
		}
	}

	public static interface TreeSelectionListener {
		public void selectionChanged(TreeSelection newSelection);
	}

	
	/**
	 * If this flag is set, the size of the view is set to display all tree
	 * contents.
	 */
	private boolean								autoZoom					= false;
	/**
	 * Maps between screen and world coordinates; onMeasure gives it the view size and touch
	 * handling moves it.
	 */
	protected LabstoryViewCamera				cam							= new LabstoryViewCamera();
	/**
	 * Distance between the box boundaries and the inner element.
	 */
	private float								contentMargin				= 5.0f;
	private Paint								colorExpander;
	private Paint								colorSelection;
	private Paint								colorText;
	private Paint								colorUnselected;
	/**
	 * Line height per attribute in heightOfItem and the text size of colorText, which copies it
	 * only once, in myinit.
	 */
	private int									textSize					= 40;
	/** Size of the expander, including borders */
	private int									sizeExpander				= 45;
	/** Vertical offset of the expander box */
	private int									expanderOffsetY				= 6;
	/** A very small distance between some in-table elements */
	private int									smalldist					= 5;
	/**
	 * Gap below each item's lines; the background bar ends at y+h-rowSpacing+2, leaving an 8 px
	 * dark strip between rows.
	 */
	private int									rowSpacing					= 10;

	/**
	 * setSelection notifies these in list order.
	 */
	public LinkedList<TreeSelectionListener>	listeners					= new LinkedList<TreeSelectionListener>();

	/** Current, total height of the content, updated by placeItems(). */
	private int									contentTotalHeight			= 0;

	private ResultSetTree						tree						= new ResultSetTree();

	/** Tells if a certain tree item is expanded or not */
	private WeakHashMap<ResultSetTreeItem,Object>	expandedItems			= new WeakHashMap<ResultSetTreeItem,Object>();
	/** List of all displayed rows. */
	private ArrayList<ResultSetTreeItem>		rows						= new ArrayList<ResultSetTreeItem>();
	/**
	 * Indent level per displayed item, 0 for the root's children; cleared and refilled by
	 * placeItems.
	 */
	private WeakHashMap<ResultSetTreeItem,Integer>	itemDepth				= new WeakHashMap<ResultSetTreeItem,Integer>();
	/** Absolute y position of the tree item */
	private WeakHashMap<ResultSetTreeItem,Integer>	itemPosY				= new WeakHashMap<ResultSetTreeItem,Integer>();
	/** Absolute height of each row */
	private WeakHashMap<ResultSetTreeItem,Integer>	itemHeight				= new WeakHashMap<ResultSetTreeItem,Integer>();
	
	/**
	 * Null until the first tap or setSelection; onDraw compares its item by reference to highlight
	 * one row.
	 */
	private TreeSelection selection;

	public LimsTreeView(Context context) {
		super(context);
		myinit(context);
	}

	public LimsTreeView(Context context, AttributeSet attr) {
		super(context, attr);
		myinit(context);
	}
	
	/**
	 * Rebuilds the tree from the result set, then lays it out again so rows and maps match the new
	 * items.
	 */
	public void setData(Map<LimsTableReference,DocumentObjectLimsTableDeclaration> allTableDecl, LimsView view, LimsResultSet rs) throws IOException {
		tree.updateContent(allTableDecl, view, rs);
		placeItems();
	}
	/**
	 * @param item The item to set expanded or not expanded.
	 * @param b Expand or not.
	 */
	public void setExpanded(ResultSetTreeItem item, boolean b) {
		// Only key presence matters; isExpanded ignores the null value.
		if(b) expandedItems.put(item, null);
		else expandedItems.remove(item);
		// Re-layout is needed because toggling adds or removes the item's subtree in rows and
		// shifts all later y positions.
		placeItems();
	}
	/**
	 * Set all items expanded.
	 */
	public void expandAll() {
		// The root itself is never marked; placeItemsHelper always walks its children regardless.
		expandAllHelper(tree.root);
		placeItems();
	}
	/**
	 * Marks every descendant, leaves included, so items that later gain children open already
	 * expanded.
	 */
	private void expandAllHelper(ResultSetTreeItem parent) {
		for(ResultSetTreeItem item : parent.children) {
			expandedItems.put(item, null);
			expandAllHelper(item);
		}
	}

	/**
	 * Repaints, then notifies each listener, even when the new selection is null or the same item.
	 */
	public void setSelection(TreeSelection sel) {
		selection = sel;
		invalidate();
		for(TreeSelectionListener l : listeners) {
			l.selectionChanged(sel);
		}
	}

	public TreeSelection getSelection() { return selection; }

	/**
	 * Sets up the four paints and black background; a view that is not clickable would not receive
	 * the tap handling in onTouchEvent.
	 */
	private void myinit(Context context) {
		setFocusable(true);
		setClickable(true);

		colorSelection = new Paint();
		colorSelection.setColor(Color.argb(255, 20, 100, 20));
		colorSelection.setStyle(Paint.Style.FILL_AND_STROKE);
		colorSelection.setStrokeWidth(3.0f);

		colorUnselected = new Paint();
		colorUnselected.setColor(Color.argb(255, 20, 20, 20));
		colorUnselected.setStyle(Paint.Style.FILL_AND_STROKE);

		colorExpander = new Paint();
		colorExpander.setColor(Color.WHITE);
		colorExpander.setStyle(Paint.Style.STROKE);

		colorText = new Paint();
		colorText.setColor(Color.WHITE);
		colorText.setTextSize(textSize);

		Paint colorBG = new Paint();
		colorBG.setColor(Color.BLACK);
		setBackgroundColor(colorBG.getColor());

		// Lays out what the tree holds at construction, so rows and maps exist before the first
		// draw.
		placeItems();
	}

	/**
	 * Adds three top-level items with two children each, all from random records, then expands
	 * everything.
	 */
	public void addTestData() {
		for(int i = 0; i < 3; i++) {
			ResultSetTreeItem item1 = new ResultSetTreeItem();
			item1.record = LimsTableRecord.randomInstance();
			ResultSetTreeItem item2 = new ResultSetTreeItem();
			item2.record = LimsTableRecord.randomInstance();
			ResultSetTreeItem item3 = new ResultSetTreeItem();
			item3.record = LimsTableRecord.randomInstance();
			tree.root.addChild(item1);
			item1.addChild(item2);
			item1.addChild(item3);
		}
		expandAll();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int measuredWidth, measuredHeight;
		// With autoZoom the height is the content height, ignoring the height spec: three items of
		// 130 px give 390.
		if(autoZoom) {
			measuredWidth = MeasureSpec.getSize(widthSpec);
			placeItems();
			measuredHeight = contentTotalHeight;
		} else {
			measuredWidth = MeasureSpec.getSize(widthSpec);
			measuredHeight = MeasureSpec.getSize(heightSpec);
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
		cam.setMeasures(measuredWidth, measuredHeight);
	}

	private int heightOfItem(ResultSetTreeItem item) {
		// One text line per attribute plus spacing: 3 attributes give 3*40+10 = 130.
		return item.record.valueTable.size()*textSize + rowSpacing;
	}

	/**
	 * Computes the y position of each item within the view., and the content height.
	 */
	private void placeItems() {
		// Requests a repaint; itemPosY and itemHeight are overwritten per displayed item rather
		// than cleared.
		invalidate();
		itemDepth.clear();
		rows.clear();
		// A mutable holder carries the running y through the recursion, since an int argument
		// could not report back the advance.
		Mutable<Integer> y = new Mutable<Integer>();
		y.value = 0;
		placeItemsHelper(tree.root, 0, 0, y);
		contentTotalHeight = y.value;
	}
	/**
	 * Helper to {@link}placeItems().
	 * @param parent The item to add subitems to.
	 * @param row Current row number.
	 * @return Last row number
	 */
	private int placeItemsHelper(ResultSetTreeItem parent, int row, int depth, Mutable<Integer> y) {
		for(ResultSetTreeItem item : parent.children) {
			int height = heightOfItem(item);
			rows.add(item);
			itemDepth.put(item, depth);
			itemPosY.put(item, y.value);
			itemHeight.put(item, height);
			row += 1;
			y.value += height;
			// Collapsed items keep their subtree out of rows, so it is neither drawn nor tappable.
			if(isExpanded(item))
				row = placeItemsHelper(item, row, depth+1, y);
		}
		return row;
	}

	private boolean isExpanded(ResultSetTreeItem item) {
		return expandedItems.containsKey(item);
	}

	private int computeXBase(int depth) {
		// 30 px per level plus a small margin: depth 2 gives 65.
		return depth*30 + smalldist;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		Rect exprect = new Rect();
		// World x just past the right screen edge, so background bars span the whole visible width
		// at any pan or zoom.
		float w = cam.camera2worldX(getWidth() + 10);

		canvas.save();
		// Everything below is drawn in world coordinates through the camera matrix.
		canvas.concat(cam.getCameraMatrix());
		
		for(int curRow=0; curRow<rows.size(); curRow++) {
			ResultSetTreeItem item = rows.get(curRow);

			int depth = itemDepth.get(item);
			int xBase = computeXBase(depth);
			int y = itemPosY.get(item);
			int h = itemHeight.get(item);

			{
				Paint bgcolor = colorUnselected;
				if(selection != null && selection.item == item) bgcolor = colorSelection;
				canvas.drawRect(
						0, y,
						w, y+h-rowSpacing+2,
						bgcolor
						);
			}

			// Text starts right of the expander box: depth 2 gives 45+5+65 = 115, plus the 5 px
			// margin at drawing.
			int xText = sizeExpander + smalldist + xBase;
			int textHeight = textSize;

			int indexKey = 1;
			for(LimsAttributeID key : item.record.valueTable.keySet()) {
				LimsAttributeValue val = item.record.valueTable.get(key);
				String s = key.getShortName() + " = " + ALimsValueFormatter.format(getContext(), val);
				// Baselines step by textSize from the item top: the first attribute at y+40, the
				// second at y+80.
				canvas.drawText(s, xText+contentMargin, textHeight*indexKey+y, colorText);
				indexKey++;
			}

			// Only items with children get an expander box, offset 6 px down and sized 45 px.
			if(!item.children.isEmpty()) {
				int expx = xBase;
				int expy = y + expanderOffsetY;
				exprect.left = expx;
				exprect.right = sizeExpander+expx;
				exprect.top = expy;
				exprect.bottom = sizeExpander+expy;
				canvas.drawRect(exprect, colorExpander);
				int midy = expy+sizeExpander/2;
				// Horizontal bar of the sign, inset by smalldist from both sides; alone it reads
				// as a minus, meaning expanded.
				canvas.drawLine(smalldist+expx+1, midy, sizeExpander+expx-smalldist, midy, colorExpander);
				if(!isExpanded(item)) {
					int midx = expx+sizeExpander/2;
					// Vertical bar turns the minus into a plus for collapsed items.
					canvas.drawLine(midx, smalldist+expy+1, midx, sizeExpander+expy-smalldist, colorExpander);
				}
			}

		}
		canvas.restore();
	}

	/**
	 * Sets the auto zoom flag.
	 */
	public void setAutoZoom(boolean b) { autoZoom = b; }

	protected static float dist2(float dx, float dy) {
		return dx*dx+dy*dy;
	}

	protected static float dist2(float[] u, float[] v) {
		return dist2(u[0]-v[0], u[1]-v[1]);
	}

	/**
	 * Scans from the last row upward to the first item starting above y, then returns it only if y
	 * lies within its height; with rows at 0 (130 px) and 130 (90 px), y=150 gives 1 and y=0 gives
	 * null.
	 */
	public Integer getRowFromPos(float y) {
		// Do a linear search!
		for(int i = rows.size()-1; i>=0; i--) {
			ResultSetTreeItem item = rows.get(i);
			int itemY = itemPosY.get(item);
			if(itemY < y) {
				if(itemY+heightOfItem(item) > y) {
					return i;
				} else return null;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Two or more pointers pan or zoom the camera, then clamp it to the content.
		if (event.getPointerCount() > 1) {
			cam.handleTwoFingers(event);
			restrictCam();
			invalidate();
		} else {
			if(event.getPointerCount() == 1){
				// A release of a gesture that did not move the camera counts as a tap, hit-tested
				// in world coordinates.
				if((event.getActionMasked() & MotionEvent.ACTION_UP) > 0) {
					// Click action...
					if(!cam.hasMoved()) {
						float x = cam.camera2worldX(event.getX(0));
						float y = cam.camera2worldY(event.getY(0));
						Integer row = getRowFromPos(y);
						if(row != null) {
							ResultSetTreeItem item = rows.get(row);
							int depth = itemDepth.get(item);
							int xBase = computeXBase(depth);
							// The expander zone runs to xBase+70 world px, so at depth 0 any x
							// below 75 toggles instead of selecting.
							if(x < sizeExpander+xBase+smalldist+20) {	// Tap on expander button
								setExpanded(item, !isExpanded(item));
							} else {
								setSelection(new TreeSelection(item));
							}
						}
					}
				} else {
					// Other one-finger events drag the camera.
					cam.handleOneFinger(event);
					restrictCam();
				}
			}
			cam.setHasMoved(event);

			invalidate();
		}
		return true;
	}

	/**
	 * Uses the content height from the last placeItems, so the camera limits follow expanding and
	 * collapsing.
	 */
	private void restrictCam() {
		cam.restrictUpper(null, (float) contentTotalHeight);
		cam.restrictLower();
	}
}
