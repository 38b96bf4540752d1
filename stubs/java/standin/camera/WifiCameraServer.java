/*
 * Stand-in for the Wi-Fi microscope camera that com.lanreno.camera (CameraFinder, wifi.MicroscopeCamera,
 * wifi.ParamCamera, wifi.WifiCamera) talks to. Own code, written from the requests those classes send:
 * an HTTP camera on 127.0.0.1 that encodes a moving test pattern into real JPEG frames.
 * - Microscope mode (no model): GET /input.json (controls), GET /?action=stream&stream=0 (multipart
 *   parts with Content-Type, Content-Length, SeqNo, MCU-status and Objective headers, then the 24-byte
 *   "\r\n--boundarydonotcross\r\n"), GET /?action=snapshot, GET /?action=command&id=..&group=..&value=..,
 *   and the heartbeat on TCP (8088 unless told otherwise: 'M', 7, 2, int32 LE seqNo, answered by one byte).
 * - Both modes: GET /conf.txt, the device's key=value settings (the spectrometer circle that
 *   MicroImageActivity reads when the physical switch is on).
 * - Hub mode (a model such as "Panthera"): /input.json is not found; GET /camera (device JSON),
 *   GET /camera/<streamurl>, GET /camera/capture, GET and POST /camera/params.
 * Set values are kept and served back; brightness, mirror, flip and resolution change the frames.
 * Run on its own: java -cp target/classes standin.camera.WifiCameraServer [port [heartbeatPort [model]]]
 * then type "state <objective> <light>" to change the microscope state, "conf <key> <value>" to change a
 * conf.txt line, or "quit".
 */
package standin.camera;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WifiCameraServer implements AutoCloseable {
  static final String BOUNDARY = "boundarydonotcross";
  static final int[][] SIZES = {{320, 240}, {640, 480}, {160, 120}};
  static final String STREAM_URL = "stream";

  /** One camera control, as the camera lists it. */
  static class Control {
    final String name, id, type;
    final int min, max, step, def;
    volatile int value;

    Control(String name, String id, String type, int min, int max, int def) {
      this.name = name; this.id = id; this.type = type;
      this.min = min; this.max = max; this.step = 1; this.def = def; this.value = def;
    }

    String json() {
      return String.format("{\"name\":\"%s\",\"id\":\"%s\",\"type\":\"%s\",\"min\":%d,\"max\":%d,"
          + "\"step\":%d,\"default\":%d,\"value\":%d,\"dest\":0,\"flags\":0,\"group\":1}",
          name, id, type, min, max, step, def, value);
    }
  }

  private final String model;
  private final ServerSocket http, heartbeat;
  private final Map<String, Control> controls = new LinkedHashMap<>();
  /** The device's conf.txt (key=value lines): the spectrometer circle in the image's pixels. */
  private final Map<String, String> conf = new LinkedHashMap<>();
  private volatile boolean open = true;
  private volatile int seqNo = 0, objective = 10, light = 50;
  private volatile int lastHeartbeatSeqNo = 0, heartbeats = 0;

  /** model null: a microscope (input.json); otherwise a hub camera answering /camera with it. */
  public WifiCameraServer(int port, int heartbeatPort, String model) throws IOException {
    this.model = model;
    InetAddress lo = InetAddress.getByName("127.0.0.1");
    http = new ServerSocket(port, 50, lo);
    if (model == null) {
      heartbeat = new ServerSocket();
      heartbeat.setReuseAddress(true);
      try {
        heartbeat.bind(new java.net.InetSocketAddress(lo, heartbeatPort));
      } catch (IOException e) {
        http.close();
        throw e;
      }
    } else {
      heartbeat = null;
    }
    String[][] table = model == null ? new String[][]{
        {"Brightness", "9963776", "-64", "64", "0"}, {"Contrast", "9963777", "0", "64", "32"},
        {"Saturation", "9963778", "0", "128", "64"}, {"Hue", "9963779", "-40", "40", "0"},
        {"Gamma", "9963792", "72", "500", "100"}, {"Gain", "9963795", "0", "100", "0"},
        {"Sharpness", "9963803", "0", "6", "2"}, {"White Balance Temperature", "9963802", "2800", "6500", "4600"},
        {"White Balance Temperature, Auto", "9963788", "0", "1", "1"},
        {"Exposure, Auto", "10094849", "0", "1", "1"}, {"Exposure (Absolute)", "10094850", "1", "5000", "156"},
        {"Red Gain", "9963807", "0", "255", "128"}, {"Green Gain", "9963808", "0", "255", "128"},
        {"Blue Gain", "9963809", "0", "255", "128"}, {"Vertical Flip", "9963821", "0", "1", "0"},
        {"Horizontal Flip", "9963822", "0", "1", "0"}, {"Encode Type", "10029312", "0", "1", "0"},
        {"Resolution", "1", "0", "2", "0"}}
        : new String[][]{
        {"Exposure, Auto", "4098", "0", "1", "1"}, {"Exposure (Absolute)", "4099", "1", "5000", "156"},
        {"Gain", "4100", "0", "100", "0"}, {"Brightness", "4101", "-64", "64", "0"},
        {"Gamma", "4104", "72", "500", "100"}, {"Whitebalance", "4107", "2800", "6500", "4600"},
        {"Hue", "4110", "-40", "40", "0"}, {"Contrast", "4111", "0", "64", "32"},
        {"Saturation", "4112", "0", "128", "64"}, {"Sharpness", "4113", "0", "6", "2"},
        {"Auto_Whitebalance", "4114", "0", "1", "1"}, {"Mirror", "4115", "0", "1", "0"},
        {"Flip", "4116", "0", "1", "0"}};
    for (String[] c : table) {
      String type = Integer.parseInt(c[3]) == 1 ? "2" : "1";
      controls.put(c[1], new Control(c[0], c[1], type, Integer.parseInt(c[2]), Integer.parseInt(c[3]),
          Integer.parseInt(c[4])));
    }
    int[] size = size();
    setConf("SpectrometerCaliWidth", String.valueOf(size[0]));
    setConf("SpectrometerCenterX", String.valueOf(size[0] / 2));
    setConf("SpectrometerCenterY", String.valueOf(size[1] / 2));
    setConf("SpectrometerDiameter", String.valueOf(size[1] / 2));
    daemon(this::acceptHttp, "camera-http");
    if (heartbeat != null) {
      daemon(this::acceptHeartbeat, "camera-heartbeat");
    }
  }

  public int getPort() { return http.getLocalPort(); }

  public int getHeartbeatPort() { return heartbeat == null ? -1 : heartbeat.getLocalPort(); }

  /** The microscope's objective and light, sent as "MCU-status: objective.light". */
  public void setMicroscopeState(int objective, int light) {
    this.objective = objective;
    this.light = light;
  }

  /** Sets a key=value line of the conf.txt the camera serves. */
  public void setConf(String key, String value) {
    synchronized (conf) {
      conf.put(key, value);
    }
  }

  public int getLastHeartbeatSeqNo() { return lastHeartbeatSeqNo; }

  public int getHeartbeatCount() { return heartbeats; }

  @Override
  public void close() {
    open = false;
    try {
      http.close();
      if (heartbeat != null) heartbeat.close();
    } catch (IOException ignored) {
    }
  }

  private static void daemon(Runnable r, String name) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
  }

  private void acceptHttp() {
    while (open) {
      try {
        Socket s = http.accept();
        daemon(() -> serve(s), "camera-client");
      } catch (IOException e) {
        return;
      }
    }
  }

  private void acceptHeartbeat() {
    while (open) {
      try {
        Socket s = heartbeat.accept();
        daemon(() -> {
          try (Socket c = s) {
            InputStream in = c.getInputStream();
            byte[] packet = new byte[7];
            while (readFully(in, packet)) {
              ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
              if (b.get(0) == 'M' && b.get(1) == 7 && b.get(2) == 2) {
                lastHeartbeatSeqNo = b.getInt(3);
                heartbeats++;
                c.getOutputStream().write(1);
              }
            }
          } catch (IOException ignored) {
          }
        }, "camera-heartbeat-client");
      } catch (IOException e) {
        return;
      }
    }
  }

  private static boolean readFully(InputStream in, byte[] b) throws IOException {
    int n = 0;
    while (n < b.length) {
      int r = in.read(b, n, b.length - n);
      if (r < 0) return false;
      n += r;
    }
    return true;
  }

  private void serve(Socket s) {
    try (Socket c = s) {
      InputStream in = c.getInputStream();
      String requestLine = readLine(in);
      if (requestLine == null) return;
      int contentLength = 0;
      for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
        if (h.toLowerCase().startsWith("content-length:")) {
          contentLength = Integer.parseInt(h.substring(15).trim());
        }
      }
      byte[] body = new byte[contentLength];
      readFully(in, body);
      String[] parts = requestLine.split(" ");
      String method = parts[0], target = parts.length > 1 ? parts[1] : "/";
      String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
      Map<String, String> query = parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
      route(c.getOutputStream(), method, path, query, new String(body, StandardCharsets.UTF_8));
    } catch (IOException ignored) {
    }
  }

  private void route(OutputStream out, String method, String path, Map<String, String> q, String body)
      throws IOException {
    String action = q.get("action");
    if (path.equals("/conf.txt")) {
      StringBuilder sb = new StringBuilder();
      synchronized (conf) {
        conf.forEach((k, v) -> sb.append(k).append('=').append(v).append("\r\n"));
      }
      reply(out, 200, "text/plain", sb.toString().getBytes(StandardCharsets.UTF_8));
    } else if (model == null && path.equals("/input.json")) {
      reply(out, 200, "application/json", controlsJson("controls"));
    } else if (model == null && path.equals("/") && "stream".equals(action)) {
      stream(out);
    } else if (model == null && path.equals("/") && "snapshot".equals(action)) {
      reply(out, 200, "image/jpeg", encodeFrame());
    } else if (model == null && path.equals("/") && "command".equals(action)) {
      boolean ok = set(q.get("id"), q.get("value"));
      reply(out, ok ? 200 : 404, "text/plain", (ok ? "ok" : "no such control").getBytes(StandardCharsets.UTF_8));
    } else if (model == null && path.equals("/") && action == null) {
      reply(out, 200, "text/plain", "Wi-Fi microscope".getBytes(StandardCharsets.UTF_8));
    } else if (model != null && path.equals("/camera")) {
      reply(out, 200, "application/json", deviceJson());
    } else if (model != null && path.equals("/camera/" + STREAM_URL)) {
      stream(out);
    } else if (model != null && path.equals("/camera/capture")) {
      reply(out, 200, "image/jpeg", encodeFrame());
    } else if (model != null && path.equals("/camera/params") && method.equals("POST")) {
      Matcher id = Pattern.compile("\"id\"\\s*:\\s*\"?([0-9]+)").matcher(body);
      Matcher value = Pattern.compile("\"value\"\\s*:\\s*\"?([-0-9.]+)").matcher(body);
      boolean ok = id.find() && value.find() && set(id.group(1), value.group(1));
      reply(out, ok ? 200 : 400, "application/json", (ok ? "{\"result\":0}" : "{\"result\":-1}").getBytes(StandardCharsets.UTF_8));
    } else if (model != null && path.equals("/camera/params")) {
      reply(out, 200, "application/json", controlsJson("parameters"));
    } else {
      reply(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  private boolean set(String id, String value) {
    Control c = id == null ? null : controls.get(id);
    if (c == null || value == null) return false;
    try {
      int v = Math.round(Float.parseFloat(value));
      c.value = Math.max(c.min, Math.min(c.max, v));
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private byte[] controlsJson(String key) {
    StringBuilder sb = new StringBuilder("{\"" + key + "\":[");
    String sep = "";
    for (Control c : controls.values()) {
      sb.append(sep).append(c.json());
      sep = ",";
    }
    return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
  }

  private byte[] deviceJson() {
    int[] size = size();
    return String.format("{\"serialno\":\"SN-%d\",\"model\":\"%s\",\"name\":\"%s camera\",\"firmware\":\"1.0\","
        + "\"pictures\":\"0\",\"streamtype\":\"mjpeg\",\"streamurl\":\"%s\",\"videowidth\":%d,\"videoheight\":%d,"
        + "\"calibration\":{\"width\":%d,\"height\":%d,\"value\":1.0,\"objective\":%d}}",
        getPort(), model, model, STREAM_URL, size[0], size[1], size[0], size[1], objective)
        .getBytes(StandardCharsets.UTF_8);
  }

  private void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
    String head = "HTTP/1.0 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
        + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.US_ASCII));
    out.write(body);
    out.flush();
  }

  /** Multipart JPEG parts at about 10 frames a second until the client goes or the camera closes. */
  private void stream(OutputStream out) throws IOException {
    out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY
        + "\r\nCache-Control: no-cache\r\n\r\n--" + BOUNDARY + "\r\n").getBytes(StandardCharsets.US_ASCII));
    while (open) {
      byte[] jpeg = encodeFrame();
      int seq = ++seqNo;
      String head = "Content-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\nSeqNo: " + seq
          + "\r\nMCU-status: " + objective + "." + light + "\r\nObjective: " + objective + "\r\n\r\n";
      ByteArrayOutputStream part = new ByteArrayOutputStream();
      part.write(head.getBytes(StandardCharsets.US_ASCII));
      part.write(jpeg);
      part.write(("\r\n--" + BOUNDARY + "\r\n").getBytes(StandardCharsets.US_ASCII));
      out.write(part.toByteArray());
      out.flush();
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private int value(String microscopeId, String hubId) {
    Control c = controls.get(model == null ? microscopeId : hubId);
    return c == null ? 0 : c.value;
  }

  private int[] size() {
    int r = model == null ? value("1", null) : 0;
    return SIZES[Math.max(0, Math.min(SIZES.length - 1, r))];
  }

  /** Colour bars moving one step a frame, with brightness, mirror and flip applied. */
  byte[] encodeFrame() throws IOException {
    int[] size = size();
    int w = size[0], h = size[1];
    int brightness = value("9963776", "4101");
    boolean flip = value("9963821", "4116") != 0, mirror = value("9963822", "4115") != 0;
    int[] bars = {0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000};
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    int shift = seqNo * 4;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int sx = mirror ? w - 1 - x : x, sy = flip ? h - 1 - y : y;
        int rgb = sy < h * 3 / 4 ? bars[((sx + shift) * bars.length / w) % bars.length] : (sx * 255 / w) * 0x010101;
        int r = clamp((rgb >> 16 & 0xff) + brightness), g = clamp((rgb >> 8 & 0xff) + brightness),
            b = clamp((rgb & 0xff) + brightness);
        img.setRGB(x, y, r << 16 | g << 8 | b);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "jpg", out);
    return out.toByteArray();
  }

  private static int clamp(int v) {
    return Math.max(0, Math.min(255, v));
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    int ch;
    while ((ch = in.read()) != -1 && ch != '\n') {
      if (ch != '\r') sb.append((char) ch);
    }
    return ch == -1 && sb.length() == 0 ? null : sb.toString();
  }

  private static Map<String, String> parseQuery(String query) throws IOException {
    Map<String, String> map = new LinkedHashMap<>();
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      } else if (!pair.isEmpty()) {
        map.put(pair, "");
      }
    }
    return map;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    int heartbeatPort = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
    String model = args.length > 2 ? args[2] : null;
    try (WifiCameraServer camera = new WifiCameraServer(port, heartbeatPort, model)) {
      System.out.println((model == null ? "Wi-Fi microscope" : model + " hub camera") + " on 127.0.0.1:"
          + camera.getPort() + (model == null ? ", heartbeat on " + camera.getHeartbeatPort() : ""));
      BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      for (String line = console.readLine(); line != null && !line.trim().equals("quit"); line = console.readLine()) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 3 && words[0].equals("state")) {
          camera.setMicroscopeState(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
          System.out.println("MCU-status now " + words[1] + "." + words[2]);
        } else if (words.length == 3 && words[0].equals("conf")) {
          camera.setConf(words[1], words[2]);
          System.out.println("conf.txt: " + words[1] + "=" + words[2]);
        } else if (!line.trim().isEmpty()) {
          System.out.println("commands: state <objective> <light> | conf <key> <value> | quit");
        }
      }
    }
  }
}
