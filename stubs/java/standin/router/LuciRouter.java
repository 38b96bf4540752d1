/*
 * Stand-in for the OpenWrt LuCI router that com.lanreno.scann.LanrenoDeviceScannerActivity asks for the
 * camera's address. Own code, written from the requests the scanner sends, on 127.0.0.1:
 * - POST /cgi-bin/luci/ with the form luci_username, luci_password: right ones get a 302 with
 *   "Set-Cookie: sysauth=<session>; path=/cgi-bin/luci/", wrong ones a 403 with the login page;
 * - GET /cgi-bin/luci/nradio/client/list with "Cookie: sysauth=<session>": the Wi-Fi clients as
 *   {"code":0,"result":{"client":[{"mac":..,"ip":..,"ssid":..}]}} (a client without a lease has no "ip"),
 *   without a valid session a 403.
 * Run on its own: java -cp target/classes standin.router.LuciRouter port user password [mac,ip,ssid ...]
 */
package standin.router;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LuciRouter implements AutoCloseable {
  private static final String LOGIN_PATH = "/cgi-bin/luci/";
  private static final String CLIENT_LIST_PATH = "/cgi-bin/luci/nradio/client/list";

  private final ServerSocket server;
  private final String user, password;
  /**
   * Sessions here never expire and last until the router closes, unlike LuCI, whose login sessions
   * time out after the configured session time.
   */
  private final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private final List<String[]> clients = new CopyOnWriteArrayList<>();
  private final SecureRandom random = new SecureRandom();

  public LuciRouter(int port, String user, String password) throws IOException {
    this.user = user;
    this.password = password;
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(this::accept, "luci-router");
    t.setDaemon(true);
    t.start();
  }

  public int getPort() { return server.getLocalPort(); }

  /** A Wi-Fi client of the router; ip null while it has no lease. */
  public void addClient(String mac, String ip, String ssid) {
    clients.add(new String[]{mac, ip, ssid});
  }

  @Override
  public void close() throws IOException { server.close(); }

  private void accept() {
    while (!server.isClosed()) {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        handle(s);
      } catch (IOException e) {
        // closed, or the client went away: next one
      }
    }
  }

  private void handle(Socket s) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
    String[] requestLine = String.valueOf(in.readLine()).split(" ");
    if (requestLine.length < 2) {
      return;
    }
    Map<String, String> headers = new HashMap<>();
    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
      }
    }
    char[] body = new char[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
    for (int n = 0; n < body.length; ) {
      int r = in.read(body, n, body.length - n);
      if (r < 0) break;
      n += r;
    }
    String method = requestLine[0], path = requestLine[1];
    OutputStream out = s.getOutputStream();
    if (method.equals("POST") && path.equals(LOGIN_PATH)) {
      Map<String, String> form = parseForm(new String(body));
      if (user.equals(form.get("luci_username")) && password.equals(form.get("luci_password"))) {
        String session = String.format("%032x", new java.math.BigInteger(128, random));
        sessions.add(session);
        respond(out, "302 Found", "Location: " + LOGIN_PATH + ";stok=" + session + "/\r\n"
            + "Set-Cookie: sysauth=" + session + "; path=" + LOGIN_PATH + "; HttpOnly\r\n", "text/html", "");
      } else {
        respond(out, "403 Forbidden", "", "text/html", "<html><body><form method=\"post\">"
            + "<input name=\"luci_username\"/><input name=\"luci_password\" type=\"password\"/></form></body></html>");
      }
    } else if (method.equals("GET") && path.equals(CLIENT_LIST_PATH)) {
      if (!sessions.contains(cookie(headers.get("cookie"), "sysauth"))) {
        respond(out, "403 Forbidden", "", "text/plain", "not logged in");
        return;
      }
      StringBuilder json = new StringBuilder("{\"code\":0,\"result\":{\"client\":[");
      for (int i = 0; i < clients.size(); i++) {
        String[] c = clients.get(i);
        json.append(i == 0 ? "" : ",").append("{\"mac\":\"").append(c[0]).append('"');
        if (c[1] != null) {
          json.append(",\"ip\":\"").append(c[1]).append('"');
        }
        json.append(",\"ssid\":\"").append(c[2]).append("\"}");
      }
      respond(out, "200 OK", "", "application/json", json.append("]}}").toString());
    } else {
      respond(out, "404 Not Found", "", "text/plain", "not found");
    }
  }

  private static Map<String, String> parseForm(String body) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return form;
  }

  private static String cookie(String header, String name) {
    if (header != null) {
      for (String part : header.split(";")) {
        String[] kv = part.trim().split("=", 2);
        if (kv.length == 2 && kv[0].equals(name)) {
          return kv[1];
        }
      }
    }
    return "";
  }

  private static void respond(OutputStream out, String status, String extraHeaders, String type, String body)
      throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    String head = "HTTP/1.1 " + status + "\r\n" + extraHeaders + "Content-Type: " + type + "\r\n"
        + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    out.write(bytes);
    out.flush();
  }

  public static void main(String[] args) throws Exception {
    try (LuciRouter router = new LuciRouter(Integer.parseInt(args[0]), args[1], args[2])) {
      for (int i = 3; i < args.length; i++) {
        String[] c = args[i].split(",", 3);
        router.addClient(c[0], c[1].isEmpty() ? null : c[1], c[2]);
      }
      System.out.println("LuCI router on 127.0.0.1:" + router.getPort() + "; Enter stops it");
      System.in.read();
    }
  }
}
