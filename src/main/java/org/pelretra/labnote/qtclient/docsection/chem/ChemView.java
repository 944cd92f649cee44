package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGraphicsEllipseItem;
import com.trolltech.qt.gui.QGraphicsLineItem;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsTextItem;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTransform;
import com.trolltech.qt.gui.QWheelEvent;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.vecmath.Vector2d;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;
import org.pelretra.labnote.client.docobject.chem.ChemDrawStructGen;
import org.pelretra.labnote.client.docobject.chem.ChemDrawUtil;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.chem.InsertionMol;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.util.Mutable;

/**
 * The GUI view of the document for chemdraw.
 * This singly handles all GUI functionality, and the DocumentObjectChemSketch
 * takes care of all internal document details.
 *
 */
public class ChemView extends QGraphicsView
{
	// Global variables
	public static TreeSet<Double> snapAngles = new TreeSet<Double>();
	/**
	 * Search radius of 1.5 bond lengths. It is also the side of the grid cells used to bin atoms,
	 * so the 3x3 cell neighbourhood around a point covers at least this radius.
	 */
	private static double normalBondSearchLength;
	private static QColor colorWhite; 
    private static QColor colorBlack; 

	// Document and view information
	protected Molecule candidateMol; // used for showing hovering results
	protected Object currentHover; // bond or atom that is currently HOVERED over
	protected boolean pointerOnAtom; // boolean: Is the cursor currently over an atom?
	protected WeakHashMap<Atom, Object> selectedElements = new WeakHashMap<>(); // atoms and bonds that are currently selected
	protected boolean enableSnap = true; // true if we should try to snap new bonds to common angles
	protected DocumentObjectChemSketch sketch = new DocumentObjectChemSketch(); // the ChemSketch document, for the real document details
	protected QPointF currentViewCenter = new QPointF(); // the current point at the center of the viewport
	private QPoint LastPanPoint = new QPoint(); // the last point at which you pan (right clicked) when navigating
	private boolean isFinalView = false; // if this viewport is being used for final data access, we do not allow all these navigation controls
	protected org.pelretra.chemistry.core.Atom closestAtom = null; 
	protected org.pelretra.chemistry.core.Atom atomStartingPoint = null;
	protected Vector2d suggestNewAtomPos = null;
	private LinkedList<QGraphicsLineItem> itemCursors = new LinkedList<>(); // every single cursor with a particular look 
	protected QPoint lastMousePos = new QPoint(0, 0); //the point at which the mouse was last seen 
	/**
	 * Grid cell key to the atoms in that cell. It is rebuilt only by storeAtomsInCells, so it goes
	 * stale until moleculeWasUpdated is called after an edit.
	 */
	private HashMap<Integer, LinkedList<Atom>> mapCellAtoms = new HashMap<>();
	protected InsertionMol currentDrawStruct = new InsertionMol();

	/** Enumeration for the tool that is currently active */
	public enum Tool { NONE, SELECT, ERASER, DRAW_ATOM, DRAW_STRUCT, DRAW_TEXT };
	protected Tool currentTool = Tool.NONE;

	
	/* unmanaged data */
	protected ImRect selectItemBoundingBox;
	

	/** Static initializer, for initializing global variables */
	static {
		// Candidate bond directions in radians within [0, 2*PI]. It is a TreeSet, so values added
		// twice, such as multiples of PI/5 that match existing entries, are kept once.
		snapAngles.add(0d);
		snapAngles.add(Math.PI / 6.0); 	snapAngles.add(Math.PI / 3.0); 	snapAngles.add(Math.PI * 2.0 / 4.0);
		snapAngles.add(2.0943951023931953); 	snapAngles.add(2.6179938779914944); 	snapAngles.add(Math.PI); 	snapAngles.add(3.665191429188092); 
		snapAngles.add(4.1887902047863905); 	snapAngles.add(Math.PI * 3.0 / 2.0); 	snapAngles.add(5.235987755982989); 	snapAngles.add(5.759586531581287);
		// Multiples of PI/5 for five-membered rings. i = 0, 5 and 10 are left out because 0, PI
		// and 2*PI are already in the set.
		for(int i = 1; i < 5; i++) {
			snapAngles.add(i * Math.PI / 5.0);
		}
		for(int i = 6; i < 10; i++) {
			snapAngles.add(i * Math.PI / 5.0);
		}
		// An upper bound of 2*PI lets ceiling() find a value for any angle normalised into [0,
		// 2*PI).
		snapAngles.add(2*Math.PI);
		
		normalBondSearchLength = ChemDrawUtil.normalBondLength * 1.5;
		colorWhite = new QColor(255, 255, 255);
        colorBlack = new QColor(0, 0, 0);
	}
	
	public ChemView(QWidget parent)
	{
		super(parent);

		// style options
		scale(.5, .5);
		setBackgroundBrush(new QBrush(QColor.fromRgb(255, 255, 255)));
		setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		setMouseTracking(true);
        setEnabled(true);

        setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);
        // A very large scene rect, so setViewCenter can pan freely instead of being held by the
        // items' extent.
        setSceneRect(-1e7, -1e7, 2e7, 2e7);
        setScene(new QGraphicsScene());
	}
	
	/**
	 * Bins every atom of the current molecule by its document coordinates divided by the cell
	 * size. Casting to int truncates toward zero, so cell 0 spans (-1, 1) cell widths on each
	 * axis.
	 */
	private void storeAtomsInCells() {
		mapCellAtoms.clear();
		for(org.pelretra.chemistry.core.Atom a : sketch.mol.getAtoms()) {
			int i = getCellIndex((int)(a.getX() / normalBondSearchLength), (int)(a.getY() / normalBondSearchLength));
			LinkedList<org.pelretra.chemistry.core.Atom> atoms = mapCellAtoms.get(i);
			if(atoms == null) {
				mapCellAtoms.put(i, (atoms = new LinkedList<>()));
			}
			atoms.add(a);
		}
	}
	private int getCellIndex(int x, int y) {
		// Only the sum x + y reaches the key, so every cell on one anti-diagonal shares a list.
		// For example, cells (1,2) and (3,0) both map to 3 << 10 = 3072. Lookups can therefore
		// return atoms from other cells, and getNearbyAtom measures each atom's exact distance
		// anyway.
		return (x + y) << 10;
	}

	/** 
	 * This should be called whenever anything is done to the underlying ChemSketch
	 * document, so that the view can update its internal data structures as well if
	 * necessary. I.e., labnote internal non-rendering stuff. 
	 */
	public void moleculeWasUpdated() {
		storeAtomsInCells();
	}

	/**
	 * Returns the nearest binned atom to the document point (x, y), or null. dist2 receives the
	 * squared distance only when an atom is returned. On null, dist2 is left unchanged.
	 */
	public Atom getNearbyAtom(double x, double y, Mutable<Double> dist2) {
		// which atoms are nearby
		int midx = (int)(x / normalBondSearchLength);
		int midy = (int)(y / normalBondSearchLength);
		Atom cl = null;
		// The cl == null test below, not this 0.0, makes sure the first atom found is taken.
		double cd2 = 0.0; // closest distance squared
		for(int ax = midx - 1; ax <= midx + 1; ax++)
		{
			for(int ay = midy - 1; ay <= midy + 1; ay++)
			{
				LinkedList<Atom> list = mapCellAtoms.get(getCellIndex(ax, ay));
				if(list == null) continue;
				for(Atom a : list)
				{
					double dx = a.getX() - x;
					double dy = a.getY() - y;
					double d2 = (dx * dx + dy * dy);
					if(d2 < cd2 || cl == null) {
						cd2 = d2;
						cl = a;
					}
				} // for each atom in a cell
			} // for each cell in y
		} // for each cell in x
		
		// The acceptance limit is the squared length, in scene units, of two viewport pixels, so
		// it changes with zoom.
		QPointF compareVector = mapToScene(2, 0).subtract(mapToScene(0, 0));
		double maxDist2 = compareVector.x() * compareVector.x() + compareVector.y() * compareVector.y();
		if(cd2 >= maxDist2 || cl == null) {
			cl = null;
		} else {
			if(dist2 != null) {
				dist2.value = cd2;
			}
		}
		
		return cl;
	}
	
	
	/**
	 * Returns the bond whose perpendicular foot from (x, y) lies strictly between its ends and is
	 * nearest, or null. orientation must be non-null. dist2 is always written and holds null when
	 * no bond qualifies.
	 */
	public Bond getNearbyBond(double x, double y, Mutable<Double> dist2, Mutable<Boolean> orientation)
	{
		// TODO: spatial binning for bonds
		// which bonds are nearby
		Double closest2 = null;
		Bond bClosest = null;
		for(Bond b : sketch.mol.getBonds()) {
			Vector2d u = new Vector2d(x, y);
			Vector2d p = new Vector2d(b.getFrom().getX(), b.getFrom().getY());
			Vector2d n = new Vector2d(b.getTo().getX(), b.getTo().getY());
			n.sub(p); u.sub(p);
			// n is the bond direction, u is the vector from the bond start to the point
			double linlen = n.length();
			// A zero-length bond makes t NaN here, so the range test below fails and the bond is
			// skipped.
			n.scale(1/linlen);
			// n is now the unit direction of the bond
			double t = n.dot(u); // how far along the bond? 
			if(t > 0 && t < linlen) { // within the bond
				Vector2d perp = new Vector2d(n);
				perp.scale(t);
				// perp = t*n - u, the perpendicular offset from the bond line. Only its squared
				// length is used.
				perp.sub(u); // subtract the horizontal component
				
				double l = perp.lengthSquared();
				if(closest2 == null || l < closest2) {
					closest2 = l;
					bClosest = b;
					// The sign of the 2D cross product gives the side of the bond the point is on.
					// It is kept only for the closest bond so far.
					orientation.value = n.x * u.y - n.y * u.x > 0; // cross product of n and u tells which side of the bond
				}
			}
		}		
		dist2.value = closest2;
		return bClosest;
	}

	/** Set this view to have no border all around, for final access. 
	 *  This means disabling the user inputs that dynamically scale the 
	 *  window, etc. */
	public void setIsFinalView()
	{
		isFinalView = true;
		// Height-for-width lets the layout ask heightForWidth, so the final view takes the
		// document's aspect ratio.
		QSizePolicy sizePolicy = new QSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Preferred);
		sizePolicy.setHeightForWidth(true);
		setSizePolicy(sizePolicy);
	}

	/** Rebuilds the scene from the document that is currently loaded. 
	 *  TODO: rewrite to not need to rebuild the entire scene. */
	public void buildSceneFromDoc() {
		// Clears every item, including cursor lines, so itemCursors is emptied at once to drop
		// handles to removed items.
		QGraphicsScene scene = scene();
		scene.clear();
		itemCursors.clear();
		
		// Hover has to be worked out before drawing, because addDocumentToScene colours the
		// hovered bond and atom.
		updateHover();
		getPreviewStructure();
		// With a structure preview active, the preview molecule is drawn in place of the document,
		// and no atom cursor is shown.
		if(candidateMol != null) {
			addDocumentToScene(scene, candidateMol);
		} else {
			addDocumentToScene(scene, sketch.mol);
			updatePlaceAtomCursor();
		}
		
		if(selectItemBoundingBox != null) { // BoundingBox for selection rendering
			// draw the bounding box for selected objects
			QGraphicsRectItem itemSelectRect = new QGraphicsRectItem();
            itemSelectRect.setPen(new QPen(new QColor(0, 0, 0)));
            itemSelectRect.setRect(mapXY(selectItemBoundingBox.x1), mapXY(selectItemBoundingBox.y1), mapXY(selectItemBoundingBox.x2) - mapXY(selectItemBoundingBox.x1), mapXY(selectItemBoundingBox.y2) - mapXY(selectItemBoundingBox.y1));
            itemSelectRect.setZValue(100000);
            scene.addItem(itemSelectRect);
		}
		
		// case: the sketch is empty
		// Then, we will show some text as a placeholder
		if(isFinalView && sketch.isEmpty()) {
			QFont fontToEdit = new QFont("Helvetica", 24);
			String strToEdit = this.tr("Double-click to edit. Note, this section is for alpha-testing only!");
			QGraphicsTextItem textToEdit = new QGraphicsTextItem(strToEdit);
			textToEdit.setFont(fontToEdit);
			textToEdit.setPos(0, - textToEdit.boundingRect().height());
			textToEdit.setZValue(10000);
			scene.addItem(textToEdit);
		}
	}
	
	/**
	 * Builds candidateMol, a copy of the document with currentDrawStruct attached, for the
	 * DRAW_STRUCT tool. Otherwise candidateMol is null. The order of tests gives bonds within
	 * sqrt(0.1) search lengths priority over atoms within sqrt(0.4).
	 */
	private void getPreviewStructure() {
		QPointF spos = unmapXY(mapToScene(lastMousePos));
		candidateMol = null;
		if(currentTool == Tool.DRAW_STRUCT) {
			// if we are over an atom, and it is relatively close, we will be adding onto that atom
			Mutable<Double> dist2atom = new Mutable<Double>();
			Atom nearbyAtom = getNearbyAtom(spos.x(), spos.y(), dist2atom);

			Mutable<Double> dist2bond = new Mutable<Double>();
			Mutable<Boolean> orientation = new Mutable<>();
			Bond nearbyBond = getNearbyBond(spos.x(), spos.y(), dist2bond, orientation);
			
			if(nearbyBond != null && dist2bond.value < normalBondSearchLength * normalBondSearchLength * 0.1) {
				candidateMol = new Molecule();
				// The preview works on a shallow copy so the sketch molecule is not edited while
				// hovering.
				candidateMol.shallowCopy(sketch.mol); 
				InsertionMol addMol = new InsertionMol(currentDrawStruct);
				ChemDrawStructGen.attachMoleculeReplaceBond(addMol, candidateMol, nearbyBond, ChemDrawUtil.normalBondLength, orientation.value);
			} else if(nearbyAtom != null && dist2atom.value < normalBondSearchLength * normalBondSearchLength * 0.4 /* longer range to attach to atom */) {
				suggestNewAtomPos = new Vector2d(spos.x(), spos.y());
				double dx = spos.x() - nearbyAtom.getX(), dy = spos.y() - nearbyAtom.getY();
				double angle = Math.atan2(dy, dx);
				if(enableSnap) angle = closestSnapAngle(angle);				
				candidateMol = new Molecule();
				candidateMol.shallowCopy(sketch.mol); 
				InsertionMol addMol = new InsertionMol(currentDrawStruct);
				ChemDrawStructGen.attachMoleculeAddBond(addMol, candidateMol, nearbyAtom, angle, ChemDrawUtil.normalBondLength);
			} else {
				// standalone molecule
				candidateMol = new Molecule();
				candidateMol.shallowCopy(sketch.mol); 
				InsertionMol addMol = new InsertionMol(currentDrawStruct);
				// A free-standing structure is placed with its own origin at the cursor.
				addMol.mol.translate(spos.x(), spos.y(), 0.0);
				ChemDrawStructGen.appendMolecule(addMol.mol, candidateMol);
			}
		}		
	}
	
	private void clearCursorItems() {
		for(QGraphicsLineItem itemCursor : itemCursors) {
			if(itemCursor.scene() != null)
				itemCursor.scene().removeItem(itemCursor);
		}
		itemCursors.clear();
	}
	
	/** Update the currently hovered object */
	protected void updateHover()
	{
		currentHover = null;

		// Order of priority: atom within 0.2 search lengths, then bond within about 0.32, then
		// atom within about 0.32. This lets a tight atom hit win over a bond passing near it.
		if(currentTool == Tool.ERASER || currentTool == Tool.SELECT) {
			// atoms win when very close, then bonds, then atoms at a longer range
			QPointF spos = unmapXY(mapToScene(lastMousePos));
			Mutable<Double> dist2atom = new Mutable<Double>();
			Atom nearbyAtom = getNearbyAtom(spos.x(), spos.y(), dist2atom);

			Mutable<Double> dist2bond = new Mutable<Double>();
			Mutable<Boolean> orientation = new Mutable<>(); // ignored
			Bond nearbyBond = getNearbyBond(spos.x(), spos.y(), dist2bond, orientation);
			if(nearbyAtom != null && dist2atom.value < normalBondSearchLength * normalBondSearchLength * 0.04) {
				currentHover = nearbyAtom;
			} else if(nearbyBond != null && dist2bond.value < normalBondSearchLength * normalBondSearchLength * 0.1) {
				currentHover = nearbyBond;
			} else if(nearbyAtom != null && dist2atom.value < normalBondSearchLength * normalBondSearchLength * 0.1) {
				currentHover = nearbyAtom;
			}

		} // eraser or select tool
	} // updateHover
	
	/**
	 * Redraws the dashed-off cursor line for DRAW_ATOM. It sets closestAtom, pointerOnAtom and
	 * suggestNewAtomPos as side effects, and other code reads these.
	 */
	protected void updatePlaceAtomCursor()
	{
		// first, destroy the old cursor
		clearCursorItems();

		
		QPointF spos = unmapXY(mapToScene(lastMousePos));
		boolean showNewBondLine = false;
		closestAtom = null;
		pointerOnAtom = false;
		
		Mutable<Double> dist2 = new Mutable<Double>();
		closestAtom = getNearbyAtom(spos.x(), spos.y(), dist2);
		if(closestAtom != null)
		{
			// Squared-distance bands, in search lengths: below sqrt(0.1) the pointer is on the
			// atom, from there to sqrt(2) a new bond is suggested, and beyond that no atom counts.
			if(dist2.value < normalBondSearchLength * normalBondSearchLength * 2)
			{
				if(dist2.value > normalBondSearchLength * normalBondSearchLength * 0.1)
					showNewBondLine = true; // not close enough to drop a ball there
				else
					pointerOnAtom = true; // cursor is on top of the atom
			}
			else
				closestAtom = null; // too far away from nearest atom to count, so reset to drop a ball
		}

		// if set, we show a dragging line from the atom atomStartingPoint to the cursor,
		// else from the closest atom
		Atom lineFromAtom;
		// During a drag from atomStartingPoint, the line is always shown from that atom, even when
		// nothing is nearby.
		if(atomStartingPoint != null) {
			lineFromAtom = atomStartingPoint;
			showNewBondLine = true;
		} else {
			lineFromAtom = closestAtom;
		}
		if(currentTool != Tool.DRAW_ATOM) {
			showNewBondLine = false;
		}
		
		suggestNewAtomPos = null;
		if(showNewBondLine)
		{
			suggestNewAtomPos = new Vector2d(spos.x(), spos.y());
			if(enableSnap)
			{
				// With snapping, only the direction comes from the cursor, and the suggested atom
				// is placed one normal bond length away.
				double dx = spos.x() - lineFromAtom.getX(), dy = spos.y() - lineFromAtom.getY();
				double angle = Math.atan2(dy, dx);
				angle = closestSnapAngle(angle);
				suggestNewAtomPos.x = lineFromAtom.getX() + Math.cos(angle) * ChemDrawUtil.normalBondLength;
				suggestNewAtomPos.y = lineFromAtom.getY() + Math.sin(angle) * ChemDrawUtil.normalBondLength;
			}
			
			// Dropping onto an existing atom ends the suggested bond at that atom.
			if(pointerOnAtom) {
				suggestNewAtomPos = new Vector2d(closestAtom.getX(), closestAtom.getY());
			}
			
			QGraphicsLineItem itemCursor = new QGraphicsLineItem();
			itemCursors.add(itemCursor);
			itemCursor.setLine(mapXY(lineFromAtom.getX()), mapXY(lineFromAtom.getY()), mapXY(suggestNewAtomPos.x), mapXY(suggestNewAtomPos.y));

			QPen pen = new QPen();
	        pen.setColor(colorBlack);
	        pen.setWidth(0);
	        itemCursor.setPen(pen);
			itemCursor.setZValue(100000);
			scene().addItem(itemCursor);
			
		} 
		
	}
	
	// snap to angle
	private double closestSnapAngle(double angle)
	{
		if(angle < 0) angle += 2*Math.PI;
		Double angleAbove = snapAngles.ceiling(angle);
		Double angleBelow = snapAngles.floor(angle);
		if(angleAbove == null) angleAbove = 2*Math.PI;
		if(angleBelow == null) angleBelow = 0.0;
		return ((angleAbove - angle) < (angle - angleBelow)) ? angleAbove : angleBelow;
	}
	
	/**
	 * Adds line, circle and text items for mol to scene and returns the next free z value. Each
	 * bond gets one z level, then each atom one per item it adds, so later items draw on top.
	 */
	public int addDocumentToScene(QGraphicsScene scene, Molecule mol) {
        QPen penSelect = new QPen();
        penSelect.setColor(new QColor(255, 0, 255));

		int currentZ = 0;
		// Spacing is in document units. Double bonds are offset by half of it each side, and
		// triple bonds by the full amount each side of the centre line.
		double doubleBondSpacing = 0.05; // TODO: take this value from a remembered global value, editable by user
		for(Bond bond : mol.getBonds()) {
			Atom aFrom = bond.getFrom();
			Atom aTo = bond.getTo();

			QPen penBond = new QPen();
			if(bond == currentHover) {
				penBond.setColor(new QColor(255, 0, 255));
			} else {
				penBond.setColor(colorBlack);
			}
	        penBond.setWidth(0);
			
			if(bond.getOrder() == 2) {
				// two parallel lines, no middle line
            	// calculate parallel line offsets
            	Vector2d v = new Vector2d(aTo.getX() - aFrom.getX(), aTo.getY() - aFrom.getY());
            	v.normalize();
            	// The unit normal to the bond, (-vy, vx), is used to offset the parallel lines.
            	Vector2d offset = new Vector2d(-v.y, v.x);
            	offset.scale(doubleBondSpacing / 2);
            	{
            	QGraphicsLineItem lineItem = new QGraphicsLineItem();
				lineItem.setPen(penBond);
            	lineItem.setLine(mapXY(aFrom.getX() + offset.x), mapXY(aFrom.getY() + offset.y), mapXY(aTo.getX() + offset.x), mapXY(aTo.getY() + offset.y));
				lineItem.setZValue(currentZ);
                scene.addItem(lineItem);
            	}
				{
				QGraphicsLineItem lineItem1 = new QGraphicsLineItem();
				lineItem1.setPen(penBond);
				lineItem1.setLine(mapXY(aFrom.getX() - offset.x), mapXY(aFrom.getY() - offset.y), mapXY(aTo.getX() - offset.x), mapXY(aTo.getY() - offset.y));
				lineItem1.setZValue(currentZ);
                scene.addItem(lineItem1);
				}
			} else if(bond.getOrder() == 1 || bond.getOrder() == 3 || bond.getOrder() >= 4) {
				// lines
				QGraphicsLineItem lineItemMid = new QGraphicsLineItem();
				lineItemMid.setPen(penBond);
				lineItemMid.setLine(mapXY(aFrom.getX()), mapXY(aFrom.getY()), mapXY(aTo.getX()), mapXY(aTo.getY()));
				lineItemMid.setZValue(currentZ);
                scene.addItem(lineItemMid);
	            
	            // additional lines
	            if(bond.getOrder() == 3) {
	            	// calculate parallel line offsets
	            	Vector2d v = new Vector2d(aTo.getX() - aFrom.getX(), aTo.getY() - aFrom.getY());
	            	v.normalize();
	            	Vector2d offset = new Vector2d(-v.y, v.x);
	            	offset.scale(doubleBondSpacing);
	            	{
	            	QGraphicsLineItem lineItem = new QGraphicsLineItem();
	            	lineItem.setPen(penBond);
	            	lineItem.setLine(mapXY(aFrom.getX() + offset.x), mapXY(aFrom.getY() + offset.y), mapXY(aTo.getX() + offset.x), mapXY(aTo.getY() + offset.y));
					lineItem.setZValue(currentZ);
					scene.addItem(lineItem);
	            	}
	            	{
	            	QGraphicsLineItem lineItem = new QGraphicsLineItem();
	            	lineItem.setPen(penBond);
	            	lineItem.setLine(mapXY(aFrom.getX() - offset.x), mapXY(aFrom.getY() - offset.y), mapXY(aTo.getX() - offset.x), mapXY(aTo.getY() - offset.y));
					lineItem.setZValue(currentZ);
					scene.addItem(lineItem);
	            	}
	            }
			} else {
				System.out.println("Unknown bond order: " + bond.getOrder());
			}
			
			currentZ++;
		}
		
		//draw atoms
		QFont fontAtom = new QFont("Helvetica", 50);
		QPen penAtom = new QPen();
		QBrush brushAtom = new QBrush();
		brushAtom.setStyle(Qt.BrushStyle.SolidPattern);
		for(Atom atom : mol.getAtoms())
		{
		    // The label is the element symbol plus a superscript charge as HTML. For example, a
		    // charge of 2 gives "<sup>+2</sup>", and a charge of -2 gives "<sup>+-2</sup>".
		    String strElem = ElementData.symbol(atom.getElementNum());

			// FIXME do all of these calculations ONE TIME, in a wrapper class
			String strAtom = strElem;
			if(atom.getCharge() != 0) {
				if(atom.getCharge() == 1) {
					strAtom += "<sup>+</sup>";
				} else if(atom.getCharge() == -1) {
					strAtom += "<sup>-</sup>";
				} else {
					strAtom += "<sup>+" + atom.getCharge() + "</sup>";
				}
			}

				// Carbon
				// do not draw the symbol for an uncharged carbon, only a small dot
				double x = mapXY(atom.getX()), y = mapXY(atom.getY());
				// Only an uncharged carbon gives the plain "C" label. It is drawn as a small
				// coloured dot, and every other atom gets a white disc with a coloured label on
				// it.
				if(!strAtom.equals("C")) { 
					// Circle to set behind the text
					int[] colarr = ElementData.color(atom.getElementNum());
					// A white element colour would not show on the white background and disc, so
					// it is drawn black.
					if(colarr[0] == 255 && colarr[1] == 255 && colarr[2] == 255) {
						colarr[0] = colarr[1] = colarr[2] = 0;
					}
					QColor atomColor = new QColor(colarr[0], colarr[1], colarr[2]);
					double radius = scaleXY(0.25);

					QGraphicsEllipseItem itemCircle = new QGraphicsEllipseItem();
					// The white disc hides the bond lines under the label. This needs the disc's z
					// to be above the bonds, which holds because bonds were given z levels first.
					brushAtom.setColor(colorWhite);
					penAtom.setColor(colorWhite);
					penAtom.setWidth(0);
					itemCircle.setPen(penAtom);
					itemCircle.setBrush(brushAtom);
					itemCircle.setRect(x - radius, y - radius, 2 * radius, 2 * radius);
					itemCircle.setZValue(currentZ);
                    scene.addItem(itemCircle);
					currentZ++;

					// create text item
					QGraphicsTextItem itemText = new QGraphicsTextItem();
					itemText.setHtml(strAtom);
					itemText.setDefaultTextColor(atomColor);
					itemText.setFont(fontAtom);
					itemText.setPos(x - itemText.boundingRect().width() / 2, y - itemText.boundingRect().height() / 2);
					itemText.setZValue(currentZ);
                    scene.addItem(itemText);
					currentZ++;
				} else {
					int[] colarr = ElementData.color(atom.getElementNum());
					QColor atomColor = new QColor(colarr[0], colarr[1], colarr[2]);
					brushAtom.setColor(atomColor);
					penAtom.setColor(colorBlack);
					penAtom.setWidth(0);
					
					double radius = scaleXY(0.1);
					QGraphicsEllipseItem itemCircle = new QGraphicsEllipseItem();
					itemCircle.setPen(penAtom);
					itemCircle.setBrush(brushAtom);
					itemCircle.setRect(x - radius, y - radius, 2 * radius, 2 * radius);
					itemCircle.setZValue(currentZ);
                    scene.addItem(itemCircle);
					currentZ++;
				}

				// draw the selection indicator if necessary
				if(selectedElements.containsKey(atom) || atom == currentHover) {
					double radius = scaleXY(0.3);
					QGraphicsEllipseItem itemCircle = new QGraphicsEllipseItem();
					itemCircle.setPen(penSelect);
					itemCircle.setRect(x - radius, y - radius, 2 * radius, 2 * radius);
					itemCircle.setZValue(currentZ);
                    scene.addItem(itemCircle);
					currentZ++;
				}
		}
		
		return currentZ;
	}
	
	/** converts a coordinate from the document frame to the screen frame */
	public double mapXY(double x)
	{
		return scaleXY(x);
	}
	/** converts a coordinate from the screen frame to the document frame */
	public double unmapXY(double x)
	{
		return unscaleXY(x);
	}
	/** converts a coordinate from the document frame to the screen frame */
	public QPointF mapXY(QPointF p)
	{
		return new QPointF(mapXY(p.x()), mapXY(p.y()));
	}
	/** converts a coordinate from the screen frame to the document frame */
	public QPointF unmapXY(QPointF p)
	{
		return new QPointF(unmapXY(p.x()), unmapXY(p.y()));
	}
	/** converts the measure of something on the document frame to the screen frame */
	public double scaleXY(double v)
	{
		// A document unit is 100 scene units, so a coordinate of 1.5 maps to 150.
		return 100 * v;
	}
	/** converts the measure of something on the screen frame to the document frame */
	public double unscaleXY(double v)
	{
		return v / 100;
	}
	
	public void setObject(DocumentObjectChemSketch sketch) {
		this.sketch = sketch;
		moleculeWasUpdated();
		buildSceneFromDoc();
		centerOnAllObjects();
	}
	
	public DocumentObjectChemSketch getObject() {
		return sketch;
	}
	
	private void centerOnRect(ImRect bb, double scaleExtra) {
		// An empty document or a zero-width or zero-height box would make the scale infinite, so
		// the view only recentres on the origin.
		if(bb == null || bb.getWidth() == 0 || bb.getHeight() == 0) {
			setViewCenter(new QPointF(0, 0));	
		} else {
			// Fits the box into scaleExtra of the viewport. For example, an 800 px wide view, 0.8,
			// and a 320 wide box give scale 2. The smaller axis scale is used so both axes fit.
			double sWidth = width() * scaleExtra / bb.getWidth(), sHeight = height() * scaleExtra / bb.getHeight();
			double scale = Math.min(sWidth, sHeight);
			QTransform trans = QTransform.fromScale(scale, scale);
			setTransform(trans, false);
			setViewCenter(new QPointF((bb.x1 + bb.x2) / 2, (bb.y1 + bb.y2) / 2));
		}
	}
	
	/**
	 * Scrolls and scales to fit the entire document to the area.
	 */
	public void centerOnAllObjects() {
		// Fits the box to 80% of the viewport, leaving a margin.
		centerOnRect(calcBoundingBox(), .8);
	}
	

	/**
	 * Centres on centerPoint, clamped so the visible area stays inside sceneRect.
	 * currentViewCenter keeps the result, because panning and zooming add deltas to it.
	 */
	public void setViewCenter(QPointF centerPoint)
	{
		QRectF visibleArea = mapToScene(rect()).boundingRect();
		QRectF sceneBounds = sceneRect();
		double boundX = sceneBounds.left() + visibleArea.width() / 2.0, boundY = sceneBounds.top() + visibleArea.height() / 2.0;
		double boundWidth = sceneBounds.width() - 2 * boundX, boundHeight = sceneBounds.height() - 2 * boundY;
		QRectF bounds = new QRectF(boundX, boundY, boundWidth, boundHeight);
		
		if(bounds.contains(centerPoint))
		{
			currentViewCenter = centerPoint;
		}
		else
		{
			System.out.println("outside bounds");
			if(visibleArea.contains(sceneBounds))
			{ 
				currentViewCenter = sceneBounds.center();
			}
			else
			{
				currentViewCenter = centerPoint;
				if(centerPoint.x() > bounds.x() + bounds.width())
					currentViewCenter.setX(bounds.x() + bounds.width());
				else if(centerPoint.x() < bounds.x())
					currentViewCenter.setX(bounds.x());
				if(centerPoint.y() > bounds.y() + bounds.height())
					currentViewCenter.setY(bounds.y() + bounds.height());
				else if(centerPoint.y() < bounds.y())
					currentViewCenter.setY(bounds.y());
			}
		}
		centerOn(currentViewCenter);
	}

	/**
	 * A right press starts a pan. A null LastPanPoint means no pan is in progress.
	 */
	public void mousePressEvent(QMouseEvent event)
	{
		if(!isFinalView){ 
			if(event.button() == Qt.MouseButton.RightButton)
			{
				if(!isFinalView) LastPanPoint = event.pos();
			}
		}
	}
	
	public void mouseReleaseEvent(QMouseEvent event)
	{
		if(!isFinalView)
			LastPanPoint = new QPoint();
	}
	
	public void mouseMoveEvent(QMouseEvent event)
	{
		updatePlaceAtomCursor();
		
		// The pan delta is taken in scene coordinates, so dragging moves the content by the same
		// on-screen distance at any zoom.
		if(!LastPanPoint.isNull())
		{
            QPointF delta = mapToScene(LastPanPoint).subtract(mapToScene(event.pos())); // distance delta in terms of SCENE coordinates
            LastPanPoint = event.pos();
            setViewCenter(currentViewCenter.add(delta));
		}
	}
	
	public void wheelEvent(QWheelEvent event)
	{
		if(!isFinalView)
		{
			// Zooms by 1.15 per wheel event, then shifts the centre so the scene point under the
			// pointer stays under the pointer.
			QPointF pointBeforeScale = mapToScene(event.pos());
			double scaleFactor = 1.15;
			if(event.delta() > 0)
				scale(scaleFactor, scaleFactor);
			else
				scale(1/scaleFactor, 1/scaleFactor);
			QPointF pointAfterScale = mapToScene(event.pos());
			QPointF offset = pointBeforeScale.subtract(pointAfterScale);
			setViewCenter(currentViewCenter.add(offset));
		}
		else
		{
			// Ignored wheel events pass to the parent, so a final view embedded in a page lets the
			// page scroll.
			event.ignore();
		}
	}
	
	@Override
	public void resizeEvent(QResizeEvent event)
	{
		// A final view refits the document on every resize before the centre is clamped.
		if(isFinalView) centerOnAllObjects();
		QRectF visibleArea = mapToScene(rect()).boundingRect();
		setViewCenter(visibleArea.center());
		super.resizeEvent(event);
	}
	
	@QtBlockedSlot
	public int heightForWidth(int width)
	{
		ImRect bb = calcBoundingBox();
		int h;
		// With fewer than two atoms, the box may be missing or flat, so the ratio is not computed
		// and a fixed height is used.
		if(sketch.mol.getAtoms().size() < 2) 
		{
			h = 50; // if there are fewer than two atoms, have a default height
		}
		else
		{
			double ratio = (double)(bb.getHeight()) / bb.getWidth();
			h = (int)(width * ratio);
			if (h < 10) h = 10; // sanity
		}
		return h;
	}
	
	public ImRect calcBoundingBox()
	{
		// Renders into a throwaway scene to measure the drawn extent, labels included. Returns
		// null when nothing is drawn. The result is in scene units, not document units.
		QGraphicsScene scene = new QGraphicsScene();
		addDocumentToScene(scene, sketch.mol);
		ImRect bb;
		if (scene.items().isEmpty())
		{
			bb = null;
		}
		else
		{
			QRectF rect = scene.itemsBoundingRect();
			bb = new ImRect();
			bb.x1 = (float)rect.topLeft().x();
			bb.y1 = (float)rect.topLeft().y();
			bb.x2 = (float)rect.bottomRight().x();
			bb.y2 = (float)rect.bottomRight().y();
		}
		return bb;
	}

}
