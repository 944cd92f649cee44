package org.pelretra.labnote.qtclient.attributeType;

import java.util.List;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * Receives values chosen through the insert drop-down, always as a list.
 */
public interface InsertTypeDropdownCallback {

	void insertDropdownType(List<LimsAttributeValue> vals);
}
