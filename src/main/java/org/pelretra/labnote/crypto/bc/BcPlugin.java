/*
 * Installs the BouncyCastle JCE provider, then binds the type name PGP to this package's key and
 * signature classes in KeyTypeRegistry.
 */
package org.pelretra.labnote.crypto.bc;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.crypto.KeyTypeRegistry;

public class BcPlugin implements PluginDef {
	public void install() {
		Security.addProvider(new BouncyCastleProvider());
		KeyTypeRegistry.registerKeyType("PGP",KeyPGP.class,SignaturePGP.class);
	}
}
