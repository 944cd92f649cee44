/*
 * Adds mouse editing to ChemView: selecting and dragging atoms, erasing, drawing atoms and bonds,
 * placing a prepared molecule, and clipboard copy, cut, paste and delete. The tool set through
 * setTool decides what the press, move and release handlers do. They read hover and placement
 * state inherited from the parent (currentHover, closestAtom, pointerOnAtom, suggestNewAtomPos,
 * candidateMol) and change sketch.mol directly. Each change to the molecule is followed by
 * moleculeWasUpdated and buildSceneFromDoc, which redraw the view. The element, charge and bond
 * order set through the setters apply only to atoms and bonds created after the call.
 */
package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QWidget;

import java.util.HashMap;
import java.util.LinkedList;

import javax.vecmath.Vector2d;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.chem.InsertionMol;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class ChemViewEditable extends ChemView {


	/*
	 * MISC DRAWING DETAILS
	 */

	private String currentAtom = "C";

	/**
	 * bond order of newly created bonds, 1=single bond, 2=double bond, etc...
	 */
	private int currentAtomOrder = 1;

	/**
	 * formal charge of the atom for newly created atoms
	 */
	private int currentAtomCharge = 0;

	/**
	 * True from a left press on an already selected atom until the release. While it is true,
	 * mouse moves translate the selected atoms instead of stretching the selection rectangle.
	 */
	private boolean isMovingItems ;

	private QMenu menuPopup;

	protected boolean holdLeftButton = false;

	public ChemViewEditable(QWidget parent) {
		super(parent);
	}

	public void setCurrentAtom(String string) {
		this.currentAtom = string;
	}

	public void setCurrentAtomOrder(int order) {
		this.currentAtomOrder = order;
	}

	public void setCurrentAtomCharge(int charge) {
		this.currentAtomCharge = charge;
	}

	/**
	 * The scene and the placement cursor are rebuilt at once, so the view reflects the new tool
	 * before the next mouse event.
	 */
	public void setTool(Tool tool) {
		currentTool = tool;
		buildSceneFromDoc();
		updatePlaceAtomCursor();
	}

	/**
	 * A null molecule is rejected with an exception, because DRAW_STRUCT needs a structure to
	 * place.
	 */
	public void setTool(InsertionMol drawStruct) {
		if (drawStruct == null)
			throw new RuntimeException();
		currentDrawStruct = drawStruct;
		setTool(Tool.DRAW_STRUCT);
	}

	public void mousePressEvent(QMouseEvent event) {
		super.mousePressEvent(event);

		if (event.button() == Qt.MouseButton.LeftButton) {
			holdLeftButton = true;
		}
		// The stored position is the base from which mouseMoveEvent computes drag offsets.
		lastMousePos = event.pos();
		QPointF spos = unmapXY(mapToScene(event.pos()));

		if (event.button() == Qt.MouseButton.LeftButton) {
			// Pressing on a selected atom starts a move. Pressing anywhere else starts a zero-size
			// selection rectangle at the press point, which mouseMoveEvent widens and the release
			// applies.
			if (currentTool == Tool.SELECT) {
				if (currentHover != null
						&& selectedElements.keySet().contains(currentHover)) {
					isMovingItems  = true;
				} else {
					selectItemBoundingBox = new ImRect();
					selectItemBoundingBox.x1 = selectItemBoundingBox.x2 = (float) spos
							.x();
					selectItemBoundingBox.y1 = selectItemBoundingBox.y2 = (float) spos
							.y();
					buildSceneFromDoc();
					isMovingItems  = false;
				}
			} else if (currentTool == Tool.ERASER) {
				if (currentHover instanceof Bond)
					sketch.mol.removeBond((Bond) currentHover);
				else if (currentHover instanceof Atom)
					sketch.mol.removeAtom((Atom) currentHover);
				moleculeWasUpdated();
				buildSceneFromDoc();
			} else if (currentTool == Tool.DRAW_ATOM) {
				// When the pointer is on an atom, the press only records it as the start of a
				// bond, which the release completes. Otherwise, if there is a nearby atom and a
				// proposed spot, a new atom is placed at the spot and bonded to the nearby atom.
				// If not, a lone atom is placed at the click.
				if (pointerOnAtom) {
					atomStartingPoint = closestAtom;
				} else {
					if (closestAtom != null && suggestNewAtomPos != null) {
						Atom a = createNewAtom(suggestNewAtomPos.x,
								suggestNewAtomPos.y);
						createReplaceBond(a, closestAtom);
						atomStartingPoint = null;

					} else {
						createNewAtom(spos.x(), spos.y());
					}
					moleculeWasUpdated();
					buildSceneFromDoc();
				}
			} else {
				// this is an insertion molecule
				if (candidateMol != null) {
					// The whole molecule is replaced by the candidate, not merged with it.
					sketch.mol = candidateMol;
					moleculeWasUpdated();
					buildSceneFromDoc();
				}
			}
		}
	}

	private Atom createNewAtom(double x, double y) {
		Atom a = new Atom();
		a.setPosition(x, y, 0);
		modifyAtom(a);
		sketch.mol.addAtom(a);
		return a;
	}

	private void modifyAtom(Atom a) {
		a.setElem(ElementData.atomicNumberFromSymbol(currentAtom));
		a.setCharge(currentAtomCharge);
	}

	/**
	 * Any existing bond between the two atoms is removed first, so each pair keeps at most one
	 * bond and drawing over a bond changes its order. Iterating over a copy of the bond list lets
	 * bonds be removed during the loop.
	 */
	private Bond createReplaceBond(Atom a, Atom b) {
		for (Bond bond : new LinkedList<Bond>(sketch.mol.getBonds())) {
			if (bond.connects(a, b))
				sketch.mol.removeBond(bond);
		}
		Bond bond = new Bond(a, b, currentAtomOrder);
		sketch.mol.addBond(bond);
		return bond;
	}

	private void selectFromRect() {
		if (selectItemBoundingBox != null) {
			selectedElements.clear();
			// A rectangle with no size means a plain click, which selects only the hovered atom,
			// if there is one. Otherwise every atom whose position lies inside the rectangle is
			// selected. Bonds are never added to the selection.
			if (selectItemBoundingBox.x1 == selectItemBoundingBox.x2
					&& selectItemBoundingBox.y1 == selectItemBoundingBox.y2) {
				if (currentHover != null && currentHover instanceof Atom)
					selectedElements.put((Atom) currentHover, null);

			} else {
				for (Atom a : sketch.mol.getAtoms()) {
					if (selectItemBoundingBox.containsPoint(a.getX(), a.getY()))
						selectedElements.put(a, null);
				}
			}
			// Clearing the rectangle stops a later release from applying it again.
			selectItemBoundingBox = null;
			buildSceneFromDoc();
		}
	}

	public void mouseReleaseEvent(QMouseEvent event) {
		super.mouseReleaseEvent(event);
		if (event.button() == Qt.MouseButton.LeftButton) {
			holdLeftButton = false;
			if (currentTool == Tool.SELECT) {
				if (isMovingItems) {
					isMovingItems  = false;
				} else {
					selectFromRect();
				}
			} else if (currentTool == Tool.DRAW_ATOM) {
				// Releasing on a different atom bonds it to the start atom, replacing any bond
				// already between them.
				if (atomStartingPoint != null) {
					if (closestAtom != atomStartingPoint &&
							closestAtom != null) {
						// connect the atoms with a bond of the current order
						Atom a = atomStartingPoint;
						createReplaceBond(a, closestAtom);
						moleculeWasUpdated();
						buildSceneFromDoc();
					} else {
						// Releasing on the start atom, or on no other atom, adds an atom at the
						// proposed spot and bonds it to the start atom. With no proposed spot,
						// the nearest atom takes the current element and charge.
						if (suggestNewAtomPos != null) {
							Atom a = createNewAtom(suggestNewAtomPos.x,
									suggestNewAtomPos.y);
							createReplaceBond(a, atomStartingPoint);

							moleculeWasUpdated();
							buildSceneFromDoc();
						} else {
							modifyAtom(closestAtom);
						}
					}
				}
				// The start atom is cleared on every left release in this tool, so each new bond
				// needs a fresh press.
				atomStartingPoint = null;
			}
		}
	}

	public void createPopupMenu(ImElem elem, QMouseEvent event) {
		System.out.println("create popup");
		menuPopup = new QMenu();
		QAction aPopupDelete = menuPopup.addAction(tr("Delete"));
		aPopupDelete.triggered.connect(this, "actionPopupDelete()");
		menuPopup.exec(event.globalPos());
	}

	public void mouseMoveEvent(QMouseEvent event) {
		super.mouseMoveEvent(event);
		QPointF spos = unmapXY(mapToScene(event.pos()));
		QPointF lastpos = unmapXY(mapToScene(lastMousePos));
		// dx and dy are the pointer's movement in molecule coordinates since the previous event.
		// For example, moving from (1.0, 2.0) to (1.5, 2.0) shifts every selected atom by 0.5
		// along x.
		double dx = spos.x() - lastpos.x();
		double dy = spos.y() - lastpos.y();

		if (currentTool == Tool.SELECT) {
			if (isMovingItems) {
				for (Atom atom : selectedElements.keySet()) {
					atom.translate(dx, dy, 0);
					moleculeWasUpdated();
					buildSceneFromDoc();
				}
			} else {
				if (selectItemBoundingBox!=null){
				selectItemBoundingBox.x2 = (float) spos.x();
				selectItemBoundingBox.y2 = (float) spos.y();
				}
			}
		}

		// The scene is rebuilt on every move whatever the tool, and the position is saved as the
		// base for the next move's offset.
		buildSceneFromDoc();
		lastMousePos = event.pos();
	}

	public void actionPopupDelete() {
		buildSceneFromDoc();
	}

	public void copySelected() {
		// Copies the selected atoms into a new sketch, centres them on the origin, and keeps only
		// bonds whose two ends are both selected, then puts the sketch on the clipboard. Bonds are
		// rebuilt through mapOldNewAtom, so they join the copied atoms rather than the originals.
		DocumentObjectChemSketch newsketch = new DocumentObjectChemSketch();
		HashMap<Atom, Atom> mapOldNewAtom = new HashMap<Atom, Atom>();
		for (Atom a : selectedElements.keySet()) {
			Atom newatom = new Atom(a);
			newsketch.mol.addAtom(newatom);
			mapOldNewAtom.put(a, newatom);
		}

		// translate all atoms to have the center on 0,0
		Vector2d mid = new Vector2d();
		for (Atom a : newsketch.mol.getAtoms())
			mid.add(new Vector2d(a.getX(), a.getY()));
		// Scaling the sum by 1/count gives the mean atom position. For example, atoms at (0,0) and
		// (2,4) give mid (1,2) and end up at (-1,-2) and (1,2).
		mid.scale(1.0 / newsketch.mol.getAtomsCount());
		for (Atom a : newsketch.mol.getAtoms())
			a.translate(-mid.x, -mid.y, 0);

		// copy bonds
		for (Bond b : new LinkedList<Bond>(sketch.mol.getBonds())) {
			if (selectedElements.keySet().contains(b.getFrom())
					&& selectedElements.keySet().contains(b.getTo())) {
				Bond newbond = new Bond(mapOldNewAtom.get(b.getFrom()),
						mapOldNewAtom.get(b.getTo()));
				newbond.copyProperties(b);
				newsketch.mol.addBond(newbond);
			}
		}
		QTutil.copyObjectToClipboard(newsketch);
	}

	public void cutSelected() {
		// Copy runs before delete, so the clipboard already holds the selection when it is removed
		// from the molecule.
		copySelected();
		deleteSelected();
	}

	public void paste() {
		// Clipboard atoms and bonds are added to this molecule and moved by the current view
		// centre. Since copySelected stores them around the origin, they land at the view centre.
		// The pasted atoms become the new selection, and clipboard content of any other type is
		// ignored.
		DocumentObject ob = QTutil.copyObjectFromClipboard();
		if (ob instanceof DocumentObjectChemSketch) {
			DocumentObjectChemSketch newsketch = (DocumentObjectChemSketch) ob;
			for (Atom a : newsketch.mol.getAtoms())
				sketch.mol.addAtom(a);
			for (Bond b : newsketch.mol.getBonds())
				sketch.mol.addBond(b);

			// translate all atoms to the center of the current view
			for (Atom a : newsketch.mol.getAtoms())
				a.translate(currentViewCenter.x(), currentViewCenter.y(), 0);

			selectedElements.clear();
			for (Atom a : newsketch.mol.getAtoms())
				selectedElements.put(a, null);

			moleculeWasUpdated();
			buildSceneFromDoc();
		} else
			return;
	}

	public void deleteSelected() {
		// Bonds that touch any selected atom are removed first, working on a copy of the bond
		// list; then the atoms themselves are removed.
		for (Bond b : new LinkedList<Bond>(sketch.mol.getBonds()))
			if (selectedElements.keySet().contains(b.getFrom())
					|| selectedElements.keySet().contains(b.getTo()))
				sketch.mol.removeBond(b);

		for (Atom a : selectedElements.keySet())
			sketch.mol.removeAtom(a);
		moleculeWasUpdated();
		buildSceneFromDoc();
	}

}
