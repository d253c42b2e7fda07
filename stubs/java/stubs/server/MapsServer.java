// Stand-in for the maps server, which can't be had (see the class comment).
package stubs.server;

import app.descriptors.DescriptorRegistry;
import app.geo.proj.MarkerTile;
import app.geo.proj.Record;
import app.geo.proj.ShapeIndex;
import app.geo.proj.StyleTable;
import app.geo.proj.StyledTile;
import app.geo.proj.TileImage;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.VarIntCodec;
import app.model.NavSettings;
import app.tags.FieldSpec;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maps server, which can't be had. It answers the batches that app.net.EventBus
 * posts, on 127.0.0.1: each request gets the plainest reply its request class reads, built from
 * the request's own fields. Map tiles (26) come back as tiles without features for the asked
 * coordinates, raster tiles (72) as blank images, traffic (68) as tiles without segments, a
 * locale's string table (39) as a table without strings, a named image (27) as not found, a
 * search (46) as a result set without places, directions (28) as no route, and location reports
 * (32) and privacy checks (71) as done. A request of another type gets an empty reply, which its
 * read fails on, so the bus treats it as not answered.
 */
public class MapsServer implements HttpHandler {

  /** The version of the served data; tile stores clear their caches when it changes. */
  private static final int DATA_VERSION = 0;

  private final HttpServer http;

  /** Starts answering at the port on 127.0.0.1; port 0 takes a free one. */
  public MapsServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this);
    http.start();
  }

  /** The address for the maps.server.url property. */
  public String getUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/glm/mmap";
  }

  public void stop() {
    http.stop(0);
  }

  public void handle(HttpExchange exchange) throws IOException {
    byte[] reply;
    try {
      reply = answerBatch(new DataInputStream(exchange.getRequestBody()));
    } catch (IOException e) {
      // not a batch
      exchange.sendResponseHeaders(400, -1);
      exchange.close();
      return;
    }
    exchange.sendResponseHeaders(200, reply.length);
    OutputStream out = exchange.getResponseBody();
    out.write(reply);
    out.close();
  }

  /** Reads the batch header and answers each request frame, in order, under its own type. */
  private byte[] answerBatch(DataInputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(in.readShort());
    // language, client, build, client name, source, application, logging id, account
    for (int i = 0; i < 8; i++) {
      in.readUTF();
    }
    in.readBoolean();
    in.readInt();
    in.skipBytes(4 * in.readInt());
    for (int i = in.readInt(); i > 0; i--) {
      in.readUTF();
    }
    int count = in.readInt();
    out.writeInt(count);
    for (int i = 0; i < count; i++) {
      int type = in.readInt();
      int length = in.readInt();
      byte[] body = new byte[Math.abs(length)];
      in.readFully(body);
      if (length < 0) {
        body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
      }
      byte[] answer = answer(type, body);
      out.writeInt(type);
      out.writeInt(answer.length);
      out.write(answer);
    }
    out.flush();
    return bytes.toByteArray();
  }

  /** The reply body of one request, or an empty one for a request it cannot answer. */
  private byte[] answer(int type, byte[] body) {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      switch (type) {
        case 26:
          answerTile(in, out);
          break;
        case 27:
          // tilecache.TileResult: the flag that the image exists
          in.readUTF();
          out.writeBoolean(false);
          break;
        case 28:
          answerRoute(in, out);
          break;
        case 32:
          // app.locationhistory.CacheRequest: a location report, taken (status 0)
          answerStatus(DescriptorRegistry.subjectRequestDescriptor, out);
          break;
        case 39:
          answerResource(in, out);
          break;
        case 71:
          // app.locationhistory.ResultRequest: a privacy check, answered with status 0
          answerStatus(DescriptorRegistry.subjectUpdateDescriptor, out);
          break;
        case 46:
          answerSearch(in, out);
          break;
        case 68:
          answerTraffic(in, out);
          break;
        case 72:
          answerRaster(in, body.length, out);
          break;
        default:
          return new byte[0];
      }
      out.flush();
    } catch (IOException e) {
      return new byte[0];
    }
    return bytes.toByteArray();
  }

  /**
   * tilecache.TileRequest: the store name and tile key; the reply is the data version, the flag
   * that the tile has data, and the tile as the named store reads it.
   */
  private void answerTile(DataInputStream in, DataOutputStream out) throws IOException {
    String store = in.readUTF();
    TileKey key = TileKey.read(in);
    VarIntCodec.writeVarInt(out, DATA_VERSION);
    TileRecord tile = null;
    if ("MapTileStore".equals(store)) {
      tile = new MarkerTile(key, new StyleTable(), new Record[0], -1L);
    } else if ("SatelliteTileStore".equals(store)) {
      tile = new TileImage(key, 256, 256, blankImage(256));
    } else if ("TrafficTileStore".equals(store)) {
      tile = new StyledTile(key, new ShapeIndex[0]);
    } else if ("LayerTileStore".equals(store)) {
      // a layer tile with status 0 and no entries
      out.writeBoolean(true);
      TagIo.writeTag(out, new ProtoMessage(null));
      return;
    }
    out.writeBoolean(tile != null);
    if (tile != null) {
      tile.write(out);
    }
  }

  /** A reply message of the given kind that holds only status 0 (done) at field 1. */
  private void answerStatus(FieldSpec kind, DataOutputStream out) throws IOException {
    ProtoMessage reply = new ProtoMessage(kind);
    reply.setInt(1, 0);
    TagIo.writeTag(out, reply);
  }

  /**
   * app.model.StringsRequest: a resource id; the reply holds it as one item. The string table of
   * a locale (the id is the locale, then the remote strings path) comes back with no strings, so
   * the client's getText gives ""; any other resource is not found.
   */
  private void answerResource(DataInputStream in, DataOutputStream out) throws IOException {
    String id = TagIo.readTag(DescriptorRegistry.coordinateQueryDescriptor, in).getString(4);
    ProtoMessage response = new ProtoMessage(DescriptorRegistry.responseDescriptor);
    ProtoMessage item = response.addMessage(1);
    item.setString(2, id);
    String path = NavSettings.getInstance().getRemoteStringsPath();
    if (id.endsWith(path)) {
      ByteArrayOutputStream block = new ByteArrayOutputStream();
      DataOutputStream table = new DataOutputStream(block);
      table.writeUTF(id.substring(0, id.length() - path.length()));
      table.writeInt(0);
      table.flush();
      item.setInt(3, 200);
      item.setBytes(6, block.toByteArray());
    } else {
      item.setInt(3, 404);
    }
    TagIo.writeTag(out, response);
  }

  /**
   * app.model.RouteDirections: the route query, its kind and its waypoints; the reply is a route
   * response of that kind at stage 4, no route: each waypoint comes back as asked (type 2), with
   * no trips.
   */
  private void answerRoute(DataInputStream in, DataOutputStream out) throws IOException {
    ProtoMessage query = new ProtoMessage(DescriptorRegistry.routeQueryDescriptor);
    query.parse(in);
    ProtoMessage response = new ProtoMessage(DescriptorRegistry.routeResponseDescriptor);
    response.setInt(1, 4);
    response.addInt(2, query.getInt(1));
    for (int i = 0; i < query.getCount(2); i++) {
      ProtoMessage feedback = response.addMessage(5);
      feedback.setInt(6, 2);
      feedback.addMessage(7, query.getMessageAt(2, i));
    }
    TagIo.writeTag(out, response);
  }

  /**
   * app.model.RouteRequest2: the query, its kind, place on the map and offset; the reply is a
   * result set for the query at that place and offset without places (and an empty session id),
   * which the request reads as no results.
   */
  private void answerSearch(DataInputStream in, DataOutputStream out) throws IOException {
    ProtoMessage query = new ProtoMessage(null);
    query.parse(in);
    ProtoMessage result = new ProtoMessage(DescriptorRegistry.resultDescriptor);
    result.setInt(1, 0);
    result.setString(2, "");
    result.setString(3, query.getString(2));
    result.setMessage(7, query.getMessage(3));
    result.setInt(11, query.getInt(4));
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.requestDescriptor);
    reply.setMessage(1, result);
    TagIo.writeTag(out, reply);
  }

  /**
   * app.map.RouteListener: the tile count, then each tile's level, column and row; the reply is
   * a traffic record without segments for each tile.
   */
  private void answerTraffic(DataInputStream in, DataOutputStream out) throws IOException {
    int count = in.readShort();
    for (int i = 0; i < count; i++) {
      in.readByte();
      in.readInt();
      in.readInt();
      out.writeBytes("TRAF");
      out.writeShort(0);
    }
  }

  /**
   * app.map.TileImageRequest: the quality, the tile count, then each tile's type, level, column
   * and row; the reply is a tile image list with a blank image for each tile. The experiment
   * sync shares the message type; its body is a tagged message, and it gets the empty list,
   * which it reads as no experiments on.
   */
  private void answerRaster(DataInputStream in, int length, DataOutputStream out)
      throws IOException {
    ProtoMessage list = new ProtoMessage(DescriptorRegistry.tileImageListDescriptor);
    in.readByte();
    int count = in.readUnsignedShort();
    if (length == 3 + 10 * count) {
      byte[] image = blankImage(256);
      for (int i = 0; i < count; i++) {
        ProtoMessage entry = list.addMessage(1);
        entry.setInt(1, i);
        entry.setInt(2, 0);
        entry.getOrCreateMessage(3).setBytes(1, image);
      }
    }
    TagIo.writeTag(out, list);
  }

  /** A blank square PNG image of the given side. */
  private static byte[] blankImage(int side) throws IOException {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", png);
    return png.toByteArray();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toByteArray();
  }
}
