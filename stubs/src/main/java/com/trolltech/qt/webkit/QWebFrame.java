// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebFrame): a frame; its page's scripts run in a JavaScript engine (Nashorn) as in WebKit.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;
import java.util.regex.*;
import javax.script.*;

public class QWebFrame extends QObject {
	/**
	 * Nashorn has no DOM: scripts using document or window fail here.
	 */
	private final ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");

	/** A new page with a new global object; its {@code <script>} elements run in order. */
	public void setHtml(String html) {
		engine.setBindings(engine.createBindings(), ScriptContext.ENGINE_SCOPE);
		Matcher script = Pattern.compile("(?is)<script[^>]*>(.*?)</script>").matcher(html);
		while (script.find())
			evaluateJavaScript(script.group(1));
	}

	/** The script's value in this page (a JavaScript number as a Java Number); null after a script error, as in WebKit. */
	public Object evaluateJavaScript(String js) {
		try {
			return engine.eval(js);
		} catch (ScriptException e) {
			return null;
		}
	}

	public QWebElement documentElement() { return new QWebElement(this); }
}
