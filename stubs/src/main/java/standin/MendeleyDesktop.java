// Stand-in for Mendeley Desktop, the reference manager whose citation chooser citeproclight.io.MendeleyDesktopClient opens.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

/**
 * Answers POST /citation/choose/interactive on 127.0.0.1 as if the user had picked all items of
 * a CSL-JSON array (none: cancelled).
 * Run: java standin.MendeleyDesktop PORT ITEMS.json, then start the client with
 * -Dlabnote.mendeley.url=http://127.0.0.1:PORT
 */
public class MendeleyDesktop {
	public static HttpServer start(int port, String cslJsonArray) throws IOException {
		HttpServer server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/citation/choose/interactive", ex -> {
			StringBuilder items=new StringBuilder();
			for(Object item:(org.json.simple.JSONArray)org.json.simple.JSONValue.parse(cslJsonArray))
				items.append(items.length()>0 ? "," : "").append("{\"itemData\":").append(org.json.simple.JSONValue.toJSONString(item)).append("}");
			byte[] b=(items.length()==0 ? "{\"citation\":null}" : "{\"citation\":{\"citationItems\":["+items+"]}}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try(OutputStream os=ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		System.out.println("Mendeley Desktop stand-in on 127.0.0.1:"+args[0]);
	}
}
