// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.Qt): the namespace of enums and flags, with Qt's values where the code compares them.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class Qt {
	/**
	 * Unlike Qt Jambi, these enums have no value(), so only their names and order exist and Qt's
	 * bit values are absent.
	 */
	public enum AlignmentFlag { AlignLeft, AlignRight, AlignHCenter, AlignTop, AlignBottom, AlignVCenter }
	public enum BrushStyle { NoBrush, SolidPattern }
	public enum CheckState { Unchecked, PartiallyChecked, Checked }
	public enum ContextMenuPolicy { DefaultContextMenu, CustomContextMenu }
	public enum DropAction { CopyAction }
	public enum ItemFlag { ItemIsSelectable, ItemIsEditable, ItemIsDragEnabled, ItemIsEnabled }
	public enum KeyboardModifier { ShiftModifier, ControlModifier }
	public enum MouseButton { LeftButton, RightButton }
	public enum Orientation { Horizontal, Vertical }
	public enum PenStyle { SolidLine, DashLine }
	public enum SortOrder { AscendingOrder, DescendingOrder }
	public enum ScrollBarPolicy { ScrollBarAsNeeded, ScrollBarAlwaysOff, ScrollBarAlwaysOn }
	public enum TextInteractionFlag { TextSelectableByMouse }
	public enum WindowModality { NonModal, WindowModal }

	public enum Key {
		Key_Backspace(0x01000003), Key_Delete(0x01000007), Key_Enter(0x01000005), Key_F5(0x01000034), Key_Return(0x01000004);

		private final int v;
		Key(int v) { this.v = v; }
		public int value() { return v; }
	}

	public static class ItemDataRole {
		public static final int DisplayRole = 0, DecorationRole = 1, EditRole = 2, ToolTipRole = 3, UserRole = 32;
	}

	public static class Alignment extends QFlags<AlignmentFlag> {
		public Alignment(AlignmentFlag... f) { super(f); }
	}

	public static class ItemFlags extends QFlags<ItemFlag> {
		public ItemFlags(ItemFlag... f) { super(f); }
	}

	public static class KeyboardModifiers extends QFlags<KeyboardModifier> {
		public KeyboardModifiers(KeyboardModifier... f) { super(f); }
	}
}
