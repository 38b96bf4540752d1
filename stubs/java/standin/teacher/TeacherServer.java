/*
 * Stand-in for the teacher's classroom server that the student app (com.lanreno.digilab) talks to.
 * Own code, written from the protocol the app speaks (digilab/protocol, digilab/net): it listens on
 * 127.0.0.1 for the login (21005, big-endian size), the link (21010, little-endian length-prefixed
 * packets; a heartbeat every 5 s keeps it past the app's 3 x 10 s read timeouts), chat (21011),
 * uploads (21008) and the student's video (21003), and pushes files to the student's own 21008.
 * Run on its own: java -cp target/classes standin.teacher.TeacherServer, then type commands.
 */
package standin.teacher;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TeacherServer implements AutoCloseable {
  public static final int PORT_LOGIN = 21005, PORT_LINK = 21010, PORT_CHAT = 21011, PORT_FILES = 21008,
      PORT_VIDEO = 21003;
  /** The 6-byte header mask: "Lanreno" as far as it fits with its NUL. */
  static final byte[] MASK = {'L', 'a', 'n', 'r', 'e', 0};
  static final int HEADER = 13;

  /** A login read on 21005. */
  public static class Login {
    public String mask, userName, className, hostName, desktopNum;
  }

  /** A packet read on 21010 or 21011: its header fields and its whole bytes. */
  public static class Packet {
    public int size, dataType, sender, cmdCount;
    public String mask;
    public byte[] bytes;

    /** The body as CommandPacket lays it out: wCmdType, wItemSize, uCommand, wParam, lParam. */
    public int cmdType() { return le().getShort(16) & 0xffff; }
    public int itemSize() { return le().getShort(18) & 0xffff; }
    public int command() { return le().getInt(20); }
    public int wParam() { return le().getInt(24); }
    public int lParam() { return le().getInt(28); }
    /** A zero-terminated ASCII field. */
    public String text(int offset, int length) { return cstring(bytes, offset, length); }
    ByteBuffer le() { return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN); }
  }

  /** A video frame read on 21003. */
  public static class Frame {
    public boolean keyFrame;
    public int width, height;
    public byte[] h264;
  }

  public final BlockingQueue<Login> logins = new LinkedBlockingQueue<>();
  public final BlockingQueue<Packet> linkPackets = new LinkedBlockingQueue<>();
  public final BlockingQueue<Packet> chatPackets = new LinkedBlockingQueue<>();
  public final BlockingQueue<Map<String, byte[]>> uploads = new LinkedBlockingQueue<>();
  public final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();

  private final String host;
  private final List<ServerSocket> servers = new ArrayList<>();
  private final List<Socket> sockets = new ArrayList<>();
  private volatile Socket link, chat;
  private volatile boolean running = true;
  private volatile long heartbeatMillis = 5000;

  public TeacherServer(String host) {
    this.host = host;
  }

  /** How often a heartbeat goes out on the link (5 s unless set; under the app's 10 s read timeout). */
  public TeacherServer heartbeat(long millis) {
    heartbeatMillis = millis;
    return this;
  }

  /** Listens on all five ports. */
  public TeacherServer start() throws IOException {
    return start(PORT_LOGIN, PORT_LINK, PORT_CHAT, PORT_FILES, PORT_VIDEO);
  }

  /** Listens on the given ones of the five ports (the student's own 21008 may need the port). */
  public TeacherServer start(int... ports) throws IOException {
    for (int port : ports) {
      switch (port) {
        case PORT_LOGIN: listen(port, this::readLogin); break;
        case PORT_LINK: listen(port, s -> {
            link = s;
            try {
              readPackets(s, linkPackets);
            } finally {
              if (link == s) {
                link = null; // the student closed the link
              }
            }
          });
          break;
        case PORT_CHAT: listen(port, s -> { chat = s; readPackets(s, chatPackets); }); break;
        case PORT_FILES: listen(port, s -> uploads.add(readFiles(new DataInputStream(s.getInputStream())))); break;
        case PORT_VIDEO: listen(port, this::readFrames); break;
        default: throw new IllegalArgumentException("not a teacher port: " + port);
      }
    }
    daemon(() -> {
      while (running) {
        sleep(heartbeatMillis);
        sendIfLinked(packet(3, new byte[0]));
      }
    });
    return this;
  }

  // ------------------------------------------------------------------ teacher -> student, 21010

  /** A command packet (data type 1): uCommand with its wParam and lParam. */
  public void sendCommand(int uCommand, int wParam, int lParam) throws IOException {
    ByteBuffer body = le(23);
    body.position(3);
    body.putShort((short) 0xff01).putShort((short) 16);
    body.putInt(uCommand).putInt(wParam).putInt(lParam).putInt(0);
    send(link, packet(1, body.array()));
  }

  /** Teach: 0 ends it, 1 forced, 2 optional. */
  public void teach(int mode) throws IOException { sendCommand(0x250, mode, 0); }

  public void call(int state) throws IOException { sendCommand(0x300, state, 0); }

  public void projectionMacroOn(int width, int height) throws IOException {
    sendCommand(0x103, 0, (height << 16) | (width & 0xffff));
  }

  public void projectionScreenOn() throws IOException { sendCommand(0x104, 0, 0); }

  public void projectionOff() throws IOException { sendCommand(0x102, 0, 0); }

  /** One H.264 frame (data type 0) behind the 40-byte video header, in one packet. */
  public void sendVideo(byte[] h264, int width, int height, boolean keyFrame, int frameId) throws IOException {
    ByteBuffer video = le(40 + h264.length);
    video.put(new byte[] {'L', 'a', 'n', 'r', 'e', 'n', 'o'}).putShort((short) 1).put((byte) 1);
    video.put((byte) (keyFrame ? 1 : 0)).put((byte) 0).putShort((short) width).putShort((short) height);
    video.putInt(frameId).putInt(0).putInt(keyFrame ? 1 : 0).putInt(h264.length).putInt(0);
    video.putShort((short) h264.length).putShort((short) 1).put(h264);
    send(link, packet(0, video.array()));
  }

  // ------------------------------------------------------------------ teacher -> student, 21011

  /** A chat packet of the given data type (4 text, 5 image, 6 PPT, 13 audio). */
  public void sendChat(int dataType, byte[] payload) throws IOException {
    send(chat, packet(dataType, payload));
  }

  public void sendChatText(String text) throws IOException {
    byte[] t = text.getBytes(StandardCharsets.UTF_8);
    byte[] payload = new byte[t.length + 1];
    System.arraycopy(t, 0, payload, 0, t.length);
    sendChat(4, payload);
  }

  // ------------------------------------------------------------------ teacher -> student's 21008

  /** Pushes files to the student's file receiver: files header, then a 61-byte header per file. */
  public void pushFiles(String studentHost, int port, Map<String, byte[]> files) throws IOException {
    try (Socket s = new Socket(studentHost, port)) {
      OutputStream out = s.getOutputStream();
      int total = 0;
      for (byte[] content : files.values()) {
        total += content.length + 61;
      }
      ByteBuffer head = le(12).put(MASK).put((byte) files.size()).put((byte) 0).putInt(total);
      out.write(head.array());
      for (Map.Entry<String, byte[]> file : files.entrySet()) {
        ByteBuffer h = le(61).put((byte) 'F').put((byte) 'F');
        byte[] name = file.getKey().getBytes(StandardCharsets.US_ASCII);
        h.put(name, 0, Math.min(name.length, 48));
        h.position(51);
        h.put((byte) 1).put((byte) 0).putInt(file.getValue().length).putInt(file.getValue().length);
        out.write(h.array());
        out.write(file.getValue());
      }
      out.flush();
    }
  }

  // ------------------------------------------------------------------ waiting, closing

  public static <T> T await(BlockingQueue<T> queue, long millis) throws InterruptedException {
    T t = queue.poll(millis, TimeUnit.MILLISECONDS);
    if (t == null) {
      throw new AssertionError("the teacher stand-in got nothing within " + millis + " ms");
    }
    return t;
  }

  /** The next link packet of the given data type, skipping others. */
  public Packet awaitLink(int dataType, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (true) {
      Packet p = await(linkPackets, Math.max(1, end - System.currentTimeMillis()));
      if (p.dataType == dataType) {
        return p;
      }
    }
  }

  public boolean isLinked() {
    return link != null && !link.isClosed();
  }

  public boolean isChatting() {
    return chat != null && !chat.isClosed();
  }

  @Override
  public void close() {
    running = false;
    synchronized (sockets) {
      for (ServerSocket s : servers) {
        closeQuietly(s);
      }
      for (Socket s : sockets) {
        closeQuietly(s);
      }
    }
  }

  // ------------------------------------------------------------------ reading

  private void readLogin(Socket s) throws IOException {
    DataInputStream in = new DataInputStream(s.getInputStream());
    int size = in.readInt(); // big-endian, as LoginPacket writes it
    byte[] rest = new byte[size - 4];
    in.readFully(rest);
    Login login = new Login();
    login.mask = cstring(rest, 0, 8);
    login.userName = cstring(rest, 8, 40);
    login.className = cstring(rest, 48, 50);
    login.hostName = cstring(rest, 98, 50);
    login.desktopNum = cstring(rest, 148, 20);
    logins.add(login);
    System.out.println("login: " + login.userName + " / " + login.desktopNum + " from " + login.hostName);
  }

  private void readPackets(Socket s, BlockingQueue<Packet> into) throws IOException {
    DataInputStream in = new DataInputStream(s.getInputStream());
    while (running) {
      byte[] head = new byte[HEADER];
      in.readFully(head);
      Packet p = new Packet();
      ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
      p.size = h.getInt();
      p.mask = cstring(head, 4, 6);
      p.dataType = head[10];
      p.sender = head[11];
      p.cmdCount = head[12];
      // a device-info chat packet is followed by zeros up to 2000 bytes
      int length = p.dataType == 9 ? 2000 : p.size;
      p.bytes = new byte[Math.max(length, HEADER)];
      System.arraycopy(head, 0, p.bytes, 0, HEADER);
      in.readFully(p.bytes, HEADER, p.bytes.length - HEADER);
      if (p.dataType == 1 && p.bytes.length >= 36 && p.bytes.length < 96 && p.command() == 0x301) {
        // the call packet carries 60 bytes of names beyond the size its header gives
        byte[] all = new byte[96];
        System.arraycopy(p.bytes, 0, all, 0, p.bytes.length);
        in.readFully(all, p.bytes.length, 96 - p.bytes.length);
        p.bytes = all;
      }
      into.add(p);
      System.out.println("packet on " + s.getLocalPort() + ": type " + p.dataType + ", " + p.bytes.length + " bytes");
    }
  }

  private static Map<String, byte[]> readFiles(DataInputStream in) throws IOException {
    byte[] head = new byte[12];
    in.readFully(head);
    int count = head[6] & 0xff;
    Map<String, byte[]> files = new LinkedHashMap<>();
    for (int i = 0; i < count; i++) {
      byte[] h = new byte[61];
      in.readFully(h);
      byte[] content = new byte[ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getInt(53)];
      in.readFully(content);
      files.put(cstring(h, 2, 49), content);
    }
    System.out.println("upload: " + files.keySet());
    return files;
  }

  private void readFrames(Socket s) throws IOException {
    DataInputStream in = new DataInputStream(s.getInputStream());
    while (running) {
      byte[] head = new byte[HEADER];
      in.readFully(head);
      int size = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
      Frame f = new Frame();
      f.keyFrame = in.readByte() == 1;
      f.width = in.readShort(); // big-endian, as ProtocolCodec writes them
      f.height = in.readShort();
      f.h264 = new byte[size - HEADER - 5];
      in.readFully(f.h264);
      frames.add(f);
    }
  }

  // ------------------------------------------------------------------ plumbing

  interface Handler {
    void handle(Socket s) throws IOException;
  }

  private void listen(int port, Handler handler) throws IOException {
    ServerSocket server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
    synchronized (sockets) {
      servers.add(server);
    }
    daemon(() -> {
      while (running) {
        try {
          Socket s = server.accept();
          synchronized (sockets) {
            sockets.add(s);
          }
          daemon(() -> {
            try {
              handler.handle(s);
            } catch (EOFException e) {
              // the student closed the connection
            } catch (IOException e) {
              if (running) {
                System.out.println("port " + port + ": " + e);
              }
            }
          });
        } catch (IOException e) {
          return;
        }
      }
    });
  }

  private static byte[] packet(int dataType, byte[] payload) {
    ByteBuffer p = le(HEADER + payload.length);
    p.putInt(HEADER + payload.length).put(MASK).put((byte) dataType).put((byte) 1).put((byte) 1);
    return p.put(payload).array();
  }

  private void sendIfLinked(byte[] bytes) {
    try {
      if (isLinked()) {
        send(link, bytes);
      }
    } catch (IOException e) {
      // the next heartbeat tries again
    }
  }

  private static synchronized void send(Socket s, byte[] bytes) throws IOException {
    if (s == null) {
      throw new IOException("the student is not connected");
    }
    s.getOutputStream().write(bytes);
    s.getOutputStream().flush();
  }

  private static ByteBuffer le(int size) {
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  static String cstring(byte[] b, int offset, int length) {
    int end = offset;
    while (end < offset + length && b[end] != 0) {
      end++;
    }
    return new String(b, offset, end - offset, StandardCharsets.UTF_8);
  }

  private static void daemon(Runnable r) {
    Thread t = new Thread(r, "teacher-stand-in");
    t.setDaemon(true);
    t.start();
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private static void closeQuietly(AutoCloseable c) {
    try {
      c.close();
    } catch (Exception e) {
      // closing anyway
    }
  }

  /**
   * Commands on stdin: teach MODE | call STATE | macro W H | screen | off | chat TEXT |
   * video FILE.h264 W H | push FILE... | quit
   */
  public static void main(String[] args) throws Exception {
    String host = args.length > 0 ? args[0] : "127.0.0.1";
    try (TeacherServer t = new TeacherServer(host).start()) {
      System.out.println("teacher stand-in on " + host);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String line; (line = in.readLine()) != null; ) {
        String[] a = line.trim().split("\\s+", 2);
        String[] n = a.length > 1 ? a[1].split("\\s+") : new String[0];
        try {
          switch (a[0]) {
            case "teach": t.teach(Integer.parseInt(n[0])); break;
            case "call": t.call(Integer.parseInt(n[0])); break;
            case "macro": t.projectionMacroOn(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
            case "screen": t.projectionScreenOn(); break;
            case "off": t.projectionOff(); break;
            case "chat": t.sendChatText(a.length > 1 ? a[1] : ""); break;
            case "video":
              t.sendVideo(Files.readAllBytes(new File(n[0]).toPath()), Integer.parseInt(n[1]),
                  Integer.parseInt(n[2]), true, 0);
              break;
            case "push":
              Map<String, byte[]> files = new LinkedHashMap<>();
              for (String f : n) {
                files.put(new File(f).getName(), Files.readAllBytes(new File(f).toPath()));
              }
              t.pushFiles(host, PORT_FILES, files);
              break;
            case "quit": return;
            default: System.out.println("?");
          }
        } catch (IOException | RuntimeException e) {
          System.out.println(e);
        }
      }
    }
  }
}
