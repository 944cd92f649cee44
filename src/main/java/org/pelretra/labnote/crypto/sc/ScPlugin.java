package org.pelretra.labnote.crypto.sc;

import java.security.Security;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class ScPlugin implements PluginDef {

	@Override
	public void install() {
		Security.addProvider(new BouncyCastleProvider());
		KeyTypeRegistry.registerKeyType("PGP",KeyPGP.class,SignaturePGP.class);
	}

}
