package org.pelretra.labnote.client;

/** Used to install plugins */
public interface PluginDef {
	/**
	 * Called once at install time to register the plugin.
	 */
	void install();
}
