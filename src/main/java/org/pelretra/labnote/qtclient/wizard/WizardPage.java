package org.pelretra.labnote.qtclient.wizard;

import com.trolltech.qt.gui.QWidget;

/**
 * A page decides whether the wizard may advance or be skipped from it.
 */
public abstract class WizardPage extends QWidget{

    /**
     * Goto next page of the wizard. If sanity checks fail, return false
     */
	public abstract boolean next();

    /**
     * Check if the wizard can be skipped
     */
    public abstract boolean canSkip();

}
