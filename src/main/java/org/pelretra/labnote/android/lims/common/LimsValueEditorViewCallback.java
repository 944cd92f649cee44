/*
 * Lets the value editor report each edited value and have its host build and start activities for
 * pickers and scanners.
 */
package org.pelretra.labnote.android.lims.common;

import android.content.Intent;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public interface LimsValueEditorViewCallback {
	public abstract void editedDocument(LimsAttributeValue value);

	public abstract Intent createIntent(Class<?> cl);

	public abstract void runIntent(Intent intent);
}
