package org.pelretra.labnote.client.docobject.chem;

import java.util.HashMap;

import javax.vecmath.Vector2d;

import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;
import org.pelretra.labnote.util.Matrix2d;

/**
 * This class makes it possible to add smaller structures as independent molecules.
 * Such molecules have incompletely defined bonds that form "valences". Such submolecules can then be added to existing structures accordingly.
 * 
 * It should be possible to bond to a bond, an atom, or to create a new structure.
 * Hence, only need to give one atom/bond in the incomplete molecule.
 * 
 * Partial bond: start-at-target, end-at-point
 * 
 *
 */
public class ChemDrawStructGen {
	
	public static InsertionMol createMolHex(double bondDist) {
		return createMolN(bondDist, 6);
	}
	
	public static InsertionMol createMolPenta(double bondDist) {
		return createMolN(bondDist, 5);
	}
	
	public static InsertionMol createMolPentaDouble(double bondDist) {
		InsertionMol mol=createMolN(bondDist, 5);
		// Ring bonds run atom i to i+1, so bonds 1 and 3 give two non-adjacent double bonds in the
		// five-ring.
		mol.mol.getBond(1).setOrder(2);
		mol.mol.getBond(3).setOrder(2);
		return mol;
	}
	
	public static InsertionMol createMolSquare(double bondDist) {
		return createMolN(bondDist, 4);
	}
	
	public static InsertionMol createMolTriangle(double bondDist) {
		return createMolN(bondDist, 3);
	}
	
	public static InsertionMol createMolHexDouble(double bondDist) {
		InsertionMol mol=createMolN(bondDist, 6);
		for (int i=0;i<6;i++){
			// Bonds alternate 1,2,1,2,1,2 around the six-ring.
			int order=i%2==0?1:2;
			mol.mol.getBond(i).setOrder(order);
		}
		return mol;
	}
	
	private static InsertionMol createMolN(double bondDist, int n) {
		Molecule mol=new Molecule();
		
		// Circumradius of a regular n-gon with side bondDist; for n=6 and bondDist 1,
		// d=0.5/sin(30°)=1.
		double d = (bondDist/2) / Math.sin(Math.PI/n); //radius
		
		for (int i=0; i<n;i++){
			Atom a=new Atom();
			a.setElem(ElementData.atomicNumberFromSymbol("C"));
			mol.addAtom(a);

			//Place it on the ring. The first atom ends up at the origin
			double ang=((double)i)*2*Math.PI/n-Math.PI;
			a.setPosition(Math.cos(ang)*d + d, Math.sin(ang)*d, 0);
		}
		
		for (int i=0;i<n;i++){
			Bond b=new Bond(mol.getAtom(i), mol.getAtom((i+1)%n), 1);
			mol.addBond(b);
		}
		
		return new InsertionMol(mol);
	}

	public static InsertionMol createMolPentaStraight(double bondDist) {
		Molecule mol=new Molecule();
		for (int i=0; i<5;i++){
			Atom a=new Atom();
			a.setElem(ElementData.atomicNumberFromSymbol("C"));
			mol.addAtom(a);
		}
		
		// The modulo adds the closing bond from atom 4 back to atom 0.
		for (int i=0;i<5;i++){
			Bond b=new Bond(mol.getAtom(i), mol.getAtom((i+1)%5), 1);
			mol.addBond(b);
		}
		
		// Atom 0 at the origin, atoms 1 and 4 at x=bondDist, atoms 2 and 3 at x=2·bondDist, spread
		// ±bondDist/2 in y.
		double y=bondDist/2;
		double x1=bondDist;
		double x2=bondDist+bondDist;
		mol.getAtom(0).setPosition(0, 0, 0);
		mol.getAtom(1).setPosition(x1, -y, 0);
		mol.getAtom(4).setPosition(x1, y, 0);
		mol.getAtom(2).setPosition(x2, -y, 0);
		mol.getAtom(3).setPosition(x2, y, 0);
		InsertionMol ins=new InsertionMol(mol);
		//todo first and last bond can be connected!
		ins.replaceAtom=0;
		// Bond 2 joins atoms 2 and 3, the vertical edge at the far end from atom 0.
		ins.replaceBond=2;
		return ins;
	}

	
	/**
	 * Rotates about the origin in the XY plane; z is kept.
	 */
	private static void rotateMolXY(Molecule mol, double angle) {
		Matrix2d m=new Matrix2d();
		m.rot(angle);
		for (int i=0;i<mol.getAtomsCount();i++){
			Atom a=mol.getAtom(i);
			Vector2d v=new Vector2d(a.getX(),a.getY());
			m.transform(v);
			a.setPosition(v.x, v.y, a.getZ());
		}
		
	}
	
	/**
	 * Attach partial molecule to targetMol, replacing specified atoms in the molecule
	 * @param srcAtom Atom in source molecule that should be replaced. It will not exist in the resulting molecule
	 * @param targetAtom
	 */
	public static void attachMoleculeReplaceAtom(Molecule srcMol, Atom srcAtom, Molecule targetMol, Atom targetAtom) {
		//Need a way to transfer all atoms that are not being replaced
		for (Atom a:srcMol.getAtoms())
			if (a!=srcAtom) {
				// Atom objects are moved, not copied, so srcMol shares them with targetMol
				// afterwards.
				targetMol.addAtom(a);
			}
		for (Bond b:srcMol.getBonds()){
			// Bonds touching the replaced atom are rewired to targetAtom before being added.
			if (b.getFrom()==srcAtom)
				b.setFrom(targetAtom);
			if (b.getTo()==srcAtom)
				b.setTo(targetAtom);
			targetMol.addBond(b);
		}
		
		//TODO make ignoring atoms easier: just invalidate atom from the source! Doing a copy can be smart anyway
	}
	
	
	/**
	 * Attach partial molecule to targetMol: add a single bond to a particular atom
	 * @param insMol
	 * @param targetMol
	 * @param targetAtom
	 * @param angle radians to which angle to place the partial molecule
	 * @param bdist distance from targetAtom
	 */
	public static void attachMoleculeAddBond(InsertionMol insMol, Molecule targetMol, Atom targetAtom, double angle, double bdist) {
		Molecule srcMol=insMol.mol;
		// Returns without change on an empty molecule, which has no atom to index.
		if (srcMol.getAtomsCount()==0) //sanity check
			return;
		Atom srcAtom=srcMol.getAtom(insMol.replaceAtom);
		//Shift out by the bond distance, rotate, then move relative to the target atom
		srcMol.translate(bdist, 0, 0);
		rotateMolXY(srcMol,angle);
		
		
		// Z is also shifted, though rotation only acts in XY.
		srcMol.translate(targetAtom.getX(), targetAtom.getY(), targetAtom.getZ());
		
		attachMoleculeAdd(srcMol, srcAtom, targetMol, targetAtom);
	}
	
	private static double getAngleOfBond(Bond b) {
		double dx=b.getTo().getX()-b.getFrom().getX();
		double dy=b.getTo().getY()-b.getFrom().getY();
		return Math.atan2(dy, dx);
	}
	
	private static double getAngleOfAtoms(Atom from, Atom to) {
		double dx=to.getX()-from.getX();
		double dy=to.getY()-from.getY();
		return Math.atan2(dy, dx);
	}

	/**
	 * Attach partial molecule to targetBond.
	 * The insertion needs to be aligned in correct orientation. 
	 * The bond from: and to: will be replaced
	 * @param targetBond
	 * @param orientation Whether this is oriented as the target (targetBond.getFrom-to-targetBond.getTo) would be (true) or reverse the direction (false)
	 */
	public static void attachMoleculeReplaceBond(InsertionMol insMol, Molecule targetMol, Bond targetBond, double bdist, boolean orientation) {
		Molecule srcMol=insMol.mol;
		if (srcMol.getAtomsCount()==0) //sanity check
			return;
		
		// replaceBond must be a valid bond index of srcMol.
		Bond srcBond=srcMol.getBond(insMol.replaceBond);

		//Instert point should be centered at this atom
		Atom targetAtom;
		if (orientation) 
			targetAtom=targetBond.getFrom();
		else
			targetAtom=targetBond.getTo();

		// The source bond's from atom is the anchor that lands on targetAtom.
		Atom srcAtom=srcBond.getFrom();
		
		//Rotate so that bond is in same angle. The bond of interest will always start at (0,0)
		double angleTarget, angleSource;
		if (orientation) {  //If to is the one sought to be added, then the bond order is from->to in the target
			angleTarget=getAngleOfAtoms(targetBond.getFrom(), targetBond.getTo());
		} else {     //If from is the one sought to be added, then the bond order is to->from
			angleTarget=getAngleOfAtoms(targetBond.getTo(), targetBond.getFrom());
		}
		angleSource=getAngleOfBond(srcBond);
		
		// Rotating by the angle difference makes the source bond point the same way as the target
		// bond, taken in the chosen orientation.
		rotateMolXY(srcMol,angleTarget-angleSource);
		
		//Move the attachment point to the point immediately
		srcMol.translate(-srcAtom.getX(), -srcAtom.getY(), -srcAtom.getZ());
		srcMol.translate(targetAtom.getX(), targetAtom.getY(), targetAtom.getZ());
		
		attachMoleculeReplaceBond(srcMol, srcBond, targetMol, targetBond, orientation);
	}
	
	
	/**
	 * Add molecule srcMol to targetMol and add a single bond between srcAtom and targetAtom
	 * @param srcAtom atom in srcMol to bond to targetAtom
	 * @param targetAtom 
	 */
	public static void attachMoleculeAdd(Molecule srcMol, Atom srcAtom, Molecule targetMol, Atom targetAtom) {
		//Todo this has the same problems as previous! ads double bond into rings
		appendMolecule(srcMol, targetMol);
		// The new single bond joins the added piece to targetAtom.
		Bond b=new Bond(srcAtom, targetAtom, 1);
		targetMol.addBond(b);
	}
	
	
	/**
	 * Append molecule srcMol to targetMol. Atoms will be disjoint
	 */
	public static void appendMolecule(Molecule srcMol, Molecule targetMol) {
		// Atom and bond objects are shared, not copied.
		for (Atom a:srcMol.getAtoms())
				targetMol.addAtom(a);
		for (Bond b:srcMol.getBonds()){
			targetMol.addBond(b);
		}
	}
	
	
	/**
	 * Attach partial molecule to targetMol, replacing specified bond
	 * @param srcBond Bond in source molecule that should be replaced. It will not exist in the resulting molecule
	 */
	private static void attachMoleculeReplaceBond(Molecule srcMol, Bond srcBond, Molecule targetMol, Bond targetBond, boolean orientation) {
		//Need a way to transfer all atoms that are not being replaced
		for (Atom a:srcMol.getAtoms())
			if (a!=srcBond.getFrom() && a!=srcBond.getTo()) {
				// The two endpoints of srcBond are dropped; the target bond's atoms stand in for
				// them.
				targetMol.addAtom(a);
			}
		
		//TODO all bonds that are transferred should be copies, and the srcMol molecule discarded afterwards. this need not be a fast function

		HashMap<Atom,Atom> map=new HashMap<Atom, Atom>();
		// Every atom maps to itself by default, so only the two bond endpoints get redirected.
		for (Atom a:srcMol.getAtoms())
			map.put(a, a);
		if (orientation) { 
			// With orientation true, from goes to from; otherwise the ends are swapped to match
			// the reversed direction.
			map.put(srcBond.getFrom(), targetBond.getFrom());
			map.put(srcBond.getTo(), targetBond.getTo());
		} else {
			map.put(srcBond.getFrom(), targetBond.getTo());
			map.put(srcBond.getTo(), targetBond.getFrom());
		}
		

		for (Bond b:srcMol.getBonds())
			if (b!=srcBond){
				b.setFrom(map.get(b.getFrom()));
				b.setTo(map.get(b.getTo()));
//Todo transfer additional properties here?
				targetMol.addBond(b);
			}
		
	}
	
}
