/*
 * Runs EventBus against a local HTTP server that echoes each request frame back. A posted Echo
 * request is written as a frame with type 42. Server parses the batch header, records the platform
 * name and returns every frame body under its own type, or under replyType when that is set.
 * Events records every listener callback as text, in order, so each test compares the whole
 * sequence. stop() shuts the bus down, clears its singleton and stops the server after each test.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class EventBusTest {

  /** The maps server: answers each frame of a batch with its body, under replyType if set. */
  static class Server implements HttpHandler {
    final HttpServer http;
    int status = 200;
    int replyType = -1;
    String platformName;

    Server(int port) throws IOException {
      http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      http.createContext("/", this);
      http.start();
      // createBus reads this property, so a Server must be created before the bus.
      System.setProperty("maps.server.url",
          "http://127.0.0.1:" + http.getAddress().getPort() + "/glm/mmap");
    }

    public void handle(HttpExchange exchange) throws IOException {
      DataInputStream in = new DataInputStream(exchange.getRequestBody());
      // Skips the header fields that come before the platform name: a short and seven strings.
      in.readShort();
      for (int i = 0; i < 7; i++) {
        in.readUTF();
      }
      platformName = in.readUTF();
      in.readBoolean();
      in.readInt();
      // A count of four-byte values follows; they are skipped without being read.
      in.skipBytes(4 * in.readInt());
      // Then a counted list of strings, also unused, before the frame count.
      for (int i = in.readInt(); i > 0; i--) {
        in.readUTF();
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // The reply mirrors the request batch: a short, the frame count, and then type, length and
      // body for each frame.
      out.writeShort(1);
      int count = in.readInt();
      out.writeInt(count);
      for (int i = 0; i < count; i++) {
        int type = in.readInt();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        out.writeInt(replyType < 0 ? type : replyType);
        out.writeInt(body.length);
        out.write(body);
      }
      // A length of -1 tells HttpServer to send no body, which is what the error cases need.
      exchange.sendResponseHeaders(status, status == 200 ? bytes.size() : -1);
      OutputStream reply = exchange.getResponseBody();
      if (status == 200) {
        reply.write(bytes.toByteArray());
      }
      reply.close();
    }
  }

  /**
   * Echo is a request of type 42 that sends its text and stores the text that comes back in reply.
   */
  static class Echo extends BaseRequest {
    final String text;
    final boolean retryable;
    String reply;

    Echo(String text, boolean retryable) {
      this.text = text;
      this.retryable = retryable;
    }

    public int getMessageType() {
      return 42;
    }

    public void write(DataOutput out) throws IOException {
      out.writeUTF(text);
    }

    public boolean read(DataInput in) throws IOException {
      reply = in.readUTF();
      return true;
    }

    public boolean isRetryable() {
      return retryable;
    }
  }

  /**
   * Events collects status, error and completion callbacks as strings in call order; done is
   * released on the first completion so the asynchronous test can wait for it.
   */
  static class Events implements RequestListener, NetworkListener {
    final Vector seen = new Vector();
    final CountDownLatch done = new CountDownLatch(1);

    public void onComplete(BaseRequest request) {
      seen.addElement("done " + ((Echo) request).reply);
      done.countDown();
    }

    public void onError(int cause, boolean wasRepeated) {
      seen.addElement("error " + cause + " " + wasRepeated);
    }

    public void handleStatus(int status, boolean started) {
      seen.addElement("status " + status + " " + started);
    }
  }

  private Server server;
  private EventBus bus;
  private final Events events = new Events();

  /**
   * Builds the bus against the URL that Server, or the refused-connection test, puts in the system
   * property.
   */
  private void createBus() {
    bus = EventBus.create(System.getProperty("maps.server.url"), "build", "client", "en");
    bus.setRequestListener(events);
    bus.register(events);
  }

  @After
  public void stop() {
    if (bus != null) {
      bus.shutdown();
    }
    EventBus.clearInstance();
    if (server != null) {
      server.http.stop(0);
    }
  }

  @Test
  public void postedRequestGetsItsReplyFromTheServer() throws Exception {
    server = new Server(0);
    createBus();
    bus.setPlatformName("user@example.com");
    bus.start();
    Echo request = new Echo("route?", true);
    bus.post(request);
    assertTrue(events.done.await(10, TimeUnit.SECONDS));
    assertEquals("route?", request.reply);
    // The platform name set on the bus reaches the server in the batch header.
    assertEquals("user@example.com", server.platformName);
    assertEquals("[status 3 true, done route?]", events.seen.toString());
  }

  @Test
  public void serverErrorsReachTheListenerAndTheRequestIsSentAgain() throws Exception {
    server = new Server(0);
    createBus();
    Echo request = new Echo("x", true);
    bus.post(request);
    server.status = 500;
    bus.runNext();
    server.status = 200;
    server.replyType = 7;
    bus.runNext();
    server.replyType = -1;
    bus.runNext();
    assertEquals("[status 2 true, error 2 false, status 2 true, error 2 true,"
        + " status 3 true, done x]", events.seen.toString());
    assertFalse(bus.hasPending());
  }

  @Test
  public void refusedConnectionFailsAndDropsRequestThatIsNotRetryable() throws Exception {
    // Binds a free port and then closes it, so the URL points at a port where nothing listens and
    // the connection is refused.
    ServerSocket socket = new ServerSocket(0);
    System.setProperty("maps.server.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
    socket.close();
    createBus();
    Echo request = new Echo("x", false);
    bus.post(request);
    bus.runNext();
    // The failure reports status 4 with false, and because the request is not retryable it is
    // dropped instead of being queued again.
    assertEquals("[status 4 false, error 4 false]", events.seen.toString());
    assertFalse(bus.hasPending());
    assertEquals(null, request.reply);
  }
}
