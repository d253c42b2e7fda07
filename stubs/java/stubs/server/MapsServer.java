// Stand-in for the maps server, which can't be had (see the class comment).
package stubs.server;

import app.dataservice.GeoProtoUtil;
import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.MarkerTile;
import app.geo.proj.DashRecord;
import app.geo.proj.Record;
import app.geo.proj.RoadSegment;
import app.geo.proj.ShapeIndex;
import app.geo.proj.Style;
import app.geo.proj.StyleTable;
import app.geo.proj.StyledTile;
import app.geo.proj.TileImage;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.Vector2;
import app.geo.proj.VarIntCodec;
import app.map.LocationCodec;
import app.model.NavSettings;
import app.model.Route;
import app.protocol.MessageTypes;
import app.tags.FieldSpec;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maps server, which can't be had. It answers the batches that app.net.EventBus
 * posts, on 127.0.0.1: each request gets the reply its request class reads, computed from the
 * request's own fields and from a places data file (stubs/places.txt, or the file that the
 * maps.server.places property names): places with a name, address lines, a phone number, a point
 * and an id, then friends with their points, the catalog's layers and public updates. Searches (46)
 * find its places, or its friends for the friends search (with the invitations that the account has
 * not accepted); directions (28) run between its places or given points; marker details (37) and
 * starred places (80) are its places by id; map tiles (26) carry its places as labelled points
 * and its traffic segments as roads; the
 * public updates searches (81 by id, 82 in a rectangle) its updates, and the catalog (86) its
 * layers. Server parameters (75), feature restrictions (73) and directions options (43) are the
 * stand-in's own settings. Raster tiles (72) are images of the map type with its places drawn as
 * labelled dots, traffic (68) its traffic segments, a locale's string table (39) as a table without
 * strings, a named image (27) as not found, the writers' photos (48) as none; location reports
 * (32), log records (74), invites (47), push registrations (82, told apart from the search by the
 * body) and privacy updates (83) are done. Each account, known by the batch's token, keeps the
 * reporting mode that its reports (51) and privacy updates set, whether it accepted the friends'
 * terms (51) and the invitations it accepted (47); the account checks (71) give back the first two.
 * A message whose reply the client does not read, such as the startup code (16), gets an empty
 * reply; so does a request of another type, which its read fails on, so the bus treats it as not
 * answered.
 */
public class MapsServer implements HttpHandler {

  /** The version of the served data; tile stores clear their caches when it changes. */
  private static final int DATA_VERSION = 0;

  /** The speed of each route kind in km/h: driving, transit, walking, cycling. */
  private static final int[] SPEEDS = {50, 30, 5, 15};

  /** The stand-in's directions options, by id from 1: toggles, off unless a route asks. */
  private static final String[] OPTIONS = {"Avoid highways", "Avoid tolls"};

  private final HttpServer http;

  /** The data file's places and friends. */
  private final Vector places = new Vector();
  private final Vector friends = new Vector();

  /** The data file's catalog layers (key, name), public updates and traffic, as their fields. */
  private final Vector layers = new Vector();
  private final Vector updates = new Vector();
  private final Vector traffic = new Vector();

  /** What each account (the batch's token) told the server, by its token. */
  private final Hashtable accounts = new Hashtable();

  /** Starts answering at the port on 127.0.0.1; port 0 takes a free one. */
  public MapsServer(int port) throws IOException {
    readPlaces(System.getProperty("maps.server.places", "stubs/places.txt"));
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

  /**
   * A place or a friend of the data file; a friend has no address lines or phone, and may be one
   * who invites the user to share locations.
   */
  private static final class Place {
    String id;
    String name;
    String[] lines = new String[0];
    String phone = "";
    GeoPoint point;
    boolean invites;
  }

  /**
   * An account's state: its reporting mode (as its report or privacy update set it; automatic at
   * first), whether it accepted the friends' terms, and the ids of the invitations it accepted.
   */
  private static final class Account {
    int mode;
    boolean accepted;
    Vector friends = new Vector();
  }

  /** The account with the token, made on its first request. */
  private Account account(String token) {
    synchronized (accounts) {
      if (accounts.get(token) == null) {
        accounts.put(token, new Account());
      }
      return (Account) accounts.get(token);
    }
  }

  /**
   * Reads the data file: a place a line (id | name | address lines split by ";" | phone |
   * latitude,longitude), then after the line [friends] a friend a line (id | name |
   * latitude,longitude, then "invites" for one who invites the user), after [layers] a catalog
   * layer a line (key | name), after [updates] a public update a line (id | friend id | place id |
   * minutes ago | text) and after [traffic] a traffic segment a line (speed | place ids split by
   * ";"). Lines starting with # are comments.
   */
  private void readPlaces(String file) throws IOException {
    BufferedReader in =
        new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
    Vector list = places;
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      String[] fields = line.trim().split("\\s*\\|\\s*");
      if (line.trim().equals("[friends]")) {
        list = friends;
      } else if (line.trim().equals("[layers]")) {
        list = layers;
      } else if (line.trim().equals("[updates]")) {
        list = updates;
      } else if (line.trim().equals("[traffic]")) {
        list = traffic;
      } else if (list != places && list != friends && fields.length >= 2
          && !line.startsWith("#")) {
        list.addElement(fields);
      } else if (fields.length >= 3 && !line.startsWith("#")) {
        Place place = new Place();
        place.id = fields[0];
        place.name = fields[1];
        place.point = parsePoint(fields[list == friends ? 2 : fields.length - 1]);
        place.invites = list == friends && fields.length > 3 && fields[3].equals("invites");
        if (fields.length == 5) {
          place.lines = fields[2].split("\\s*;\\s*");
          place.phone = fields[3];
        }
        list.addElement(place);
      }
    }
    in.close();
  }

  /** "latitude,longitude" in degrees as a point, or null when the text is not one. */
  private static GeoPoint parsePoint(String text) {
    String[] parts = text == null ? new String[0] : text.split(",");
    try {
      return parts.length != 2 ? null : new GeoPoint(
          (int) Math.round(Double.parseDouble(parts[0].trim()) * 1E6),
          (int) Math.round(Double.parseDouble(parts[1].trim()) * 1E6));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The places whose name or address lines hold every word of the query, in file order; for a
   * query "cid:" and an id, the place with that id.
   */
  private Vector find(String query) {
    Vector found = new Vector();
    if (query != null && query.startsWith("cid:")) {
      Place place = byId(query.substring(4));
      if (place != null) {
        found.addElement(place);
      }
      return found;
    }
    String[] words = (query == null ? "" : query).trim().toLowerCase().split("\\s+");
    for (int i = 0; i < places.size() && words[0].length() > 0; i++) {
      Place place = (Place) places.elementAt(i);
      StringBuffer text = new StringBuffer(place.name);
      for (int j = 0; j < place.lines.length; j++) {
        text.append(' ').append(place.lines[j]);
      }
      boolean all = true;
      for (int j = 0; j < words.length; j++) {
        all &= text.toString().toLowerCase().indexOf(words[j]) >= 0;
      }
      if (all) {
        found.addElement(place);
      }
    }
    return found;
  }

  /** The place with the id, or null. */
  private Place byId(String id) {
    for (int i = 0; i < places.size(); i++) {
      if (((Place) places.elementAt(i)).id.equals(id)) {
        return (Place) places.elementAt(i);
      }
    }
    return null;
  }

  /**
   * A place as app.model.Route reads it: name, point, address lines, phone, a business (22), and
   * its star key (144, "cid:" and its id).
   */
  private static void addPlace(ProtoMessage item, Place place) {
    item.setString(2, place.name);
    item.setMessage(3, Route.geometryToProto(place.point));
    for (int j = 0; j < place.lines.length; j++) {
      item.addString(4, place.lines[j]);
    }
    item.setString(11, place.phone);
    item.setBool(22, true);
    item.setString(144, "cid:" + place.id);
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
    // language, client, build, client name, source, application, logging id
    for (int i = 0; i < 7; i++) {
      in.readUTF();
    }
    // the signed-in account's token
    Account account = account(in.readUTF());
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
      byte[] answer = answer(type, body, account);
      out.writeInt(type);
      out.writeInt(answer.length);
      out.write(answer);
    }
    out.flush();
    return bytes.toByteArray();
  }

  /** The reply body of one request, or an empty one for a request it cannot answer. */
  private byte[] answer(int type, byte[] body, Account account) {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      switch (type) {
        case 16:
          // app.model.NavSettings.sendIntMessage: the startup code, taken; its reply is not read
          break;
        case 26:
          answerTile(in, out);
          break;
        case 27:
          // tilecache.TileResult: the flag that the image exists
          in.readUTF();
          out.writeBoolean(false);
          break;
        case 28:
          answerRoute(body, out);
          break;
        case 32:
          // app.locationhistory.LocationReport: a location report, taken (status 0)
          answerStatus(DescriptorRegistry.subjectRequestDescriptor, out);
          break;
        case 37:
          answerMarker(in, out);
          break;
        case 39:
          answerResource(in, out);
          break;
        case 71:
          answerState(account, out);
          break;
        case 51:
          answerReport(in, account, out);
          break;
        case 43:
          answerOptions(out);
          break;
        case 46:
          answerSearch(in, account, out);
          break;
        case 47:
          answerInvites(in, account, out);
          break;
        case 68:
          answerTraffic(in, out);
          break;
        case 73:
          answerRestrictions(in, out);
          break;
        case 74:
          // app.model.ThrottledRequest: a log record, taken; its reply is read and dropped
          TagIo.writeTag(out, new ProtoMessage(null));
          break;
        case 75:
          answerParameters(body, out);
          break;
        case 80:
          answerStarred(in, out);
          break;
        case 48:
          // app.locationhistory.PhotoBatchRequest: the writers' photos, none (status 0)
          answerStatus(DescriptorRegistry.profilePhotoRequestDescriptor, out);
          break;
        case 81:
        case 82:
          ProtoMessage search = searchQuery(body, type == 81);
          if (search != null) {
            answerUpdates(search, type == 81, out);
          } else if (type == 82) {
            // app.locationhistory.RegisterRequest: the push token, registered (status 0)
            answerStatus(DescriptorRegistry.countDescriptor, out);
          }
          break;
        case 86:
          answerCatalog(out);
          break;
        case 83:
          answerPrivacy(in, account, out);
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
      tile = new MarkerTile(key, styles(), placeRecords(key), -1L);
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

  /**
   * The data file's places in the tile, as point records labelled with their names, with their
   * phone numbers and, as server ids, their ids; then its traffic segments that reach into the
   * tile, as roads open both ways along the points of their places.
   */
  private Record[] placeRecords(TileKey key) {
    Vector records = new Vector();
    for (int i = 0; i < places.size(); i++) {
      Place place = (Place) places.elementAt(i);
      Vector2 at = Vector2.of(place.point.getLatitude(), place.point.getLongitude());
      if (key.toRect().contains(at)) {
        records.addElement(new DashRecord(at, place.phone, place.id, place.name, "",
            Style.getDefault(), 0, 0));
      }
    }
    for (int i = 0; i < traffic.size(); i++) {
      String[] ids = ((String[]) traffic.elementAt(i))[1].split("\\s*;\\s*");
      Vector path = new Vector();
      for (int j = 0; j < ids.length; j++) {
        Place place = byId(ids[j]);
        if (place != null) {
          path.addElement(Vector2.of(place.point.getLatitude(), place.point.getLongitude()));
        }
      }
      int[] coords = new int[3 * path.size()];
      for (int j = 0; j < path.size(); j++) {
        ((Vector2) path.elementAt(j)).writeTo(coords, j);
      }
      CoordList line = CoordList.fromArray(coords);
      if (path.size() > 1 && line.getBounds().intersects(key.toRect())) {
        records.addElement(new RoadSegment(line, new String[0], new String[0],
            Style.getDefault(), 0, 0, 0));
      }
    }
    Record[] array = new Record[records.size()];
    records.copyInto(array);
    return array;
  }

  /** A style table that holds the default style, the one that the place records use. */
  private static StyleTable styles() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    VarIntCodec.writeVarInt(out, 1);
    Style.getDefault().write(out);
    return StyleTable.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
  }

  /**
   * The query of an app.model.SearchRequest: the carrier's message with the name (81) or the two
   * corners and the limit (82); null for another body, such as the push token that
   * app.locationhistory.RegisterRequest sends under type 82.
   */
  private static ProtoMessage searchQuery(byte[] body, boolean byName) {
    try {
      ProtoMessage carrier = new ProtoMessage(null);
      carrier.parse(body);
      ProtoMessage query = carrier.getMessage(1);
      boolean rectangle = query != null && query.has(3) && query.getMessage(3).has(2)
          && query.has(1) && query.getMessage(1).has(1) && query.has(2);
      return query != null && (byName ? query.has(1) && query.has(2) : rectangle) ? query : null;
    } catch (IOException e) {
      return null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * app.model.SearchRequest: the data file's public updates with the id given (81), or at places
   * in the rectangle between the two corners (82), newest first, at most the limit. The reply is
   * status 0, the updates as threads (1 id, 2 text, 5 writer id, 9 time, 12 the place's point
   * and name) and their writers (1 id, 2 name).
   */
  private void answerUpdates(ProtoMessage query, boolean byName, DataOutputStream out)
      throws IOException {
    int limit = query.getMessage(byName ? 2 : 3).getInt(2);
    GeoPoint a = byName ? null : point(query.getMessage(1));
    GeoPoint b = byName ? null : point(query.getMessage(2));
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.containerRequestDescriptor);
    reply.setInt(1, 0);
    ProtoMessage results = reply.getOrCreateMessage(2);
    ProtoMessage threads = results.getOrCreateMessage(1);
    Vector found = new Vector();
    for (int i = 0; i < updates.size(); i++) {
      String[] update = (String[]) updates.elementAt(i);
      Place place = byId(update[2]);
      if (place != null && (byName ? update[0].equals(query.getString(1))
          : inside(place.point, a, b))) {
        int j = found.size();
        while (j > 0 && minutes((String[]) found.elementAt(j - 1)) > minutes(update)) {
          j--;
        }
        found.insertElementAt(update, j);
      }
    }
    Vector writers = new Vector();
    for (int i = 0; i < found.size() && i < limit; i++) {
      String[] update = (String[]) found.elementAt(i);
      Place place = byId(update[2]);
      ProtoMessage thread = threads.addMessage(1);
      thread.setString(1, update[0]);
      thread.setString(2, update[4]);
      thread.setLong(5, Long.parseLong(update[1]));
      thread.setLong(9, System.currentTimeMillis() - minutes(update) * 60000L);
      ProtoMessage feature = thread.getOrCreateMessage(12);
      feature.getOrCreateMessage(1).setInt(1, place.point.getLatitude());
      feature.getMessage(1).setInt(2, place.point.getLongitude());
      feature.setString(2, place.name);
      for (int j = 0; j < friends.size(); j++) {
        Place friend = (Place) friends.elementAt(j);
        if (friend.id.equals(update[1]) && !writers.contains(friend)) {
          writers.addElement(friend);
          ProtoMessage writer = results.addMessage(3);
          writer.setLong(1, Long.parseLong(friend.id));
          writer.setString(2, friend.name);
        }
      }
    }
    TagIo.writeTag(out, reply);
  }

  /** How many minutes ago the public update was written. */
  private static int minutes(String[] update) {
    return Integer.parseInt(update[3]);
  }

  /** A position message (1 latitude, 2 longitude in millionths of degrees) as a point. */
  private static GeoPoint point(ProtoMessage position) {
    return new GeoPoint(position.getInt(1), position.getInt(2));
  }

  /** True when the point lies in the rectangle between the two corners. */
  private static boolean inside(GeoPoint point, GeoPoint a, GeoPoint b) {
    return point.getLatitude() >= Math.min(a.getLatitude(), b.getLatitude())
        && point.getLatitude() <= Math.max(a.getLatitude(), b.getLatitude())
        && point.getLongitude() >= Math.min(a.getLongitude(), b.getLongitude())
        && point.getLongitude() <= Math.max(a.getLongitude(), b.getLongitude());
  }

  /**
   * app.catalog.CategoryCatalog: the catalog, whatever version the client holds: the data
   * version and the data file's layers, each with its key and name, listed in the layers group
   * ("__LAYERS", which the more-layers menu shows) as layer entries (kind 2) of that key and name.
   */
  private void answerCatalog(DataOutputStream out) throws IOException {
    ProtoMessage catalog = new ProtoMessage(DescriptorRegistry.categoryDescriptor);
    catalog.setInt(1, DATA_VERSION);
    ProtoMessage group = catalog.addMessage(5);
    group.setString(1, "__LAYERS");
    for (int i = 0; i < layers.size(); i++) {
      String[] layer = (String[]) layers.elementAt(i);
      ProtoMessage entry = catalog.addMessage(7);
      entry.setString(1, layer[0]);
      entry.setString(2, layer[1]);
      group.addString(2, layer[0]);
      ProtoMessage item = catalog.addMessage(6);
      item.setInt(1, 2);
      item.setString(2, layer[0]);
      item.setString(3, layer[1]);
    }
    TagIo.writeTag(out, catalog);
  }

  /**
   * app.locationhistory.ReportingModeRequest, and the friends' terms check
   * (app.handlers.TermsManager):
   * status 0 and the account's state, its reporting mode and whether it accepted the terms.
   */
  private void answerState(Account account, DataOutputStream out) throws IOException {
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.subjectUpdateDescriptor);
    reply.setInt(1, 0);
    ProtoMessage state = reply.getOrCreateMessage(3).getOrCreateMessage(1);
    state.setInt(1, account.mode);
    state.setBool(2, account.accepted);
    TagIo.writeTag(out, reply);
  }

  /**
   * app.handlers.ReportPacket: the account's state (1 reporting mode, 2 terms accepted, 3 the
   * terms' option) in an envelope, as the terms' answer sends it; the account keeps the mode and,
   * when given, whether it accepted the terms. The reply is result 0.
   */
  private void answerReport(DataInputStream in, Account account, DataOutputStream out)
      throws IOException {
    ProtoMessage request = new ProtoMessage(MessageTypes.REPORT_ENVELOPE);
    request.parse(in);
    ProtoMessage state = request.getMessage(1);
    account.mode = state.getInt(1);
    if (state.has(2)) {
      account.accepted = state.getBool(2);
    }
    answerStatus(MessageTypes.REPORT_RESPONSE, out);
  }

  /**
   * app.locationhistory.PrivacyUpdateMessage: an enabled flag and the reporting mode, which the
   * account keeps; the reply is state 0.
   */
  private void answerPrivacy(DataInputStream in, Account account, DataOutputStream out)
      throws IOException {
    ProtoMessage request = new ProtoMessage(DescriptorRegistry.flagCountHolderDescriptor);
    request.parse(in);
    account.mode = request.getMessage(1).getInt(2);
    answerStatus(DescriptorRegistry.idProbeDescriptor, out);
  }

  /**
   * app.locationhistory.TimelineSyncRequest, with its length first: lists of friend ids and
   * e-mail addresses; the ids of its first list (the invitations accepted) are the account's
   * friends from then on. The reply is status 0.
   */
  private void answerInvites(DataInputStream in, Account account, DataOutputStream out)
      throws IOException {
    ProtoMessage request = TagIo.readTag(DescriptorRegistry.valueListsDescriptor, in);
    for (int i = 0; i < request.getCount(1); i++) {
      account.friends.addElement(String.valueOf(request.getLong(1, i)));
    }
    answerStatus(DescriptorRegistry.idCheckDescriptor, out);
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
   * app.model.RouteDirections, or navigation2.DirectionsRequest with its length first: the route
   * kind and the waypoints. A waypoint with a point, or with a "latitude,longitude" query, is
   * used as asked (type 2); another query is the first place of the data file that it names,
   * which comes back resolved (type 0) with the place's name and point. When each is found, the
   * reply is at stage 0 with one trip through them (passing those of type 1 without a step);
   * otherwise the waypoints that name no place come back as not found (type 3) at stage 3,
   * without trips.
   */
  private void answerRoute(byte[] body, DataOutputStream out) throws IOException {
    boolean navigation = body.length > 4 && body[0] == 0;
    ProtoMessage query = new ProtoMessage(DescriptorRegistry.routeQueryDescriptor);
    query.parse(new ByteArrayInputStream(body, navigation ? 4 : 0, body.length));
    ProtoMessage response = new ProtoMessage(DescriptorRegistry.routeResponseDescriptor);
    response.addInt(2, query.getInt(1));
    GeoPoint[] points = new GeoPoint[query.getCount(2)];
    String[] names = new String[points.length];
    boolean[] via = new boolean[points.length];
    boolean found = true;
    for (int i = 0; i < points.length; i++) {
      ProtoMessage waypoint = query.getMessageAt(2, i);
      ProtoMessage feedback = response.addMessage(5);
      names[i] = waypoint.getString(1);
      via[i] = waypoint.getInt(5) == 1;
      points[i] = GeoProtoUtil.fromGeoProto(waypoint.getMessage(2));
      if (points[i] == null) {
        points[i] = parsePoint(names[i]);
      }
      Vector matches = points[i] == null ? find(names[i]) : new Vector();
      if (!matches.isEmpty()) {
        Place place = (Place) matches.elementAt(0);
        points[i] = place.point;
        names[i] = place.name;
        waypoint = feedback.addMessage(7);
        waypoint.setString(1, place.name);
        waypoint.setMessage(2, GeoProtoUtil.toGeoProto(place.point));
      } else {
        feedback.addMessage(7, waypoint);
      }
      feedback.setInt(6, matches.isEmpty() ? (points[i] == null ? 3 : 2) : 0);
      found &= points[i] != null;
      if (found && (names[i] == null || names[i].length() == 0)) {
        names[i] = points[i].toString();
      }
    }
    response.setInt(1, found ? 0 : 3);
    for (int i = 0; i < OPTIONS.length; i++) {
      ProtoMessage option = response.addMessage(14);
      option.setInt(1, i + 1);
      option.setInt(2, 0);
      for (int j = 0; j < query.getCount(10); j++) {
        if (query.getMessageAt(10, j).getInt(1) == i + 1) {
          option.setInt(2, query.getMessageAt(10, j).getInt(2));
        }
      }
    }
    if (found && points.length > 1) {
      int kind = query.getInt(1);
      addTrip(response.addMessage(8).addMessage(9), points, names, via,
          SPEEDS[navigation || kind < 0 || kind >= SPEEDS.length ? 0 : kind], navigation);
    }
    TagIo.writeTag(out, response);
  }

  /**
   * A trip through the points: the polyline (start point and 16-bit deltas, with points in
   * between where a delta would not fit), its great-circle distance, the duration at the speed
   * (km/h), no traffic delay, and a step at each point but those passed through (via), with its
   * text and the distance and time to the next step. For the navigation, a step also names the
   * panorama at its point, which its street view opens (the map's directions read that field as
   * a note), a step after the first is a maneuver told before its point, and the last step is the
   * arrival maneuver.
   */
  private static void addTrip(ProtoMessage trip, GeoPoint[] points, String[] names,
      boolean[] via, int speed, boolean navigation) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream deltas = new DataOutputStream(bytes);
    GeoPoint last = points[0];
    int distance = 0;
    int index = 0;
    ProtoMessage step = null;
    int stop = 0;
    for (int i = 0; i < points.length; i++) {
      boolean end = i == points.length - 1;
      int length = end ? 0 : (int) points[i].distanceTo(points[i + 1]);
      String text = end ? "Arrive at " + names[i] : "Head toward " + names[i + 1];
      distance += length;
      if (via[i]) {
        // a point passed through has no step: the step before it runs on to the next point
        length += step.getInt(15);
      } else {
        step = trip.addMessage(10);
        step.setInt(5, index);
      }
      step.setString(2, text);
      step.setString(6, text);
      step.setInt(15, length);
      step.setInt(3, length);
      step.setInt(4, length * 36 / (10 * speed));
      if (navigation && !via[i]) {
        step.setString(16, points[i].getLatitude() + "," + points[i].getLongitude());
      }
      if (navigation && i > 0 && !via[i]) {
        // the arrival (maneuver type 16), or on the way straight on (type 2), acted on within its
        // length of its point (50 m, or the distance from the stop before if shorter); the
        // navigation names the arrival after the destination it was given
        ProtoMessage maneuver = step.addMessage(19);
        maneuver.setInt(1, end ? 16 : 2);
        ProtoMessage action = maneuver.addMessage(6);
        action.setInt(1, 1);
        action.setInt(4, Math.min(50, (int) points[stop].distanceTo(points[i])));
      }
      stop = via[i] ? stop : i;
      int dLat = end ? 0 : points[i + 1].getLatitude() - points[i].getLatitude();
      int dLng = end ? 0 : points[i + 1].getLongitude() - points[i].getLongitude();
      int parts = end ? 0 : Math.max(1, (Math.max(Math.abs(dLat), Math.abs(dLng)) + 29999) / 30000);
      for (int k = 1; k <= parts; k++) {
        GeoPoint next = points[i].translate((int) ((long) dLat * k / parts),
            (int) ((long) dLng * k / parts));
        deltas.writeShort(next.getLatitude() - last.getLatitude());
        deltas.writeShort(next.getLongitude() - last.getLongitude());
        last = next;
        index++;
      }
    }
    ProtoMessage polyline = trip.addMessage(7);
    polyline.setMessage(8, GeoProtoUtil.toGeoProto(points[0]));
    polyline.setBytes(9, bytes.toByteArray());
    trip.setInt(2, distance * 36 / (10 * speed));
    trip.setInt(3, distance);
    trip.setInt(11, 0);
  }

  /**
   * app.model.RouteListRequest: the query, its kind, place on the map, offset and page size; the
   * reply is a result set for the query at that place and offset with the data file's places
   * that the query names, nearest to that place first, a page from the offset on, and the view
   * that shows them with that place, or without places the asked view, which the request reads
   * as no results.
   */
  private void answerSearch(DataInputStream in, Account account, DataOutputStream out)
      throws IOException {
    ProtoMessage query = new ProtoMessage(null);
    query.parse(in);
    ProtoMessage result = new ProtoMessage(DescriptorRegistry.resultDescriptor);
    result.setInt(1, 0);
    result.setString(2, "");
    result.setString(3, query.getString(2));
    result.setMessage(7, query.getMessage(3));
    result.setInt(11, query.getInt(4));
    if (query.getInt(1) == 7) {
      addFriends(result, account);
    } else {
      Vector found = find(query.getString(2));
      if (query.has(3)) {
        ProtoMessage center = query.getMessage(3).getMessage(1);
        sortByDistance(found, new GeoPoint(center.getInt(1), center.getInt(2)));
      }
      int last = Math.min(found.size(), query.getInt(4) + query.getInt(5));
      for (int i = query.getInt(4); i < last; i++) {
        addPlace(result.addMessage(8), (Place) found.elementAt(i));
      }
      if (query.has(3) && query.getInt(4) < last) {
        result.setMessage(7, viewOf(found, query.getInt(4), last, query.getMessage(3)));
      }
    }
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.requestDescriptor);
    reply.setMessage(1, result);
    TagIo.writeTag(out, reply);
  }

  /**
   * The view that shows the places from..to of the list and the asked view's point: centred on
   * the box around them, with spans (latitude, then longitude) of half again that box's, a quarter
   * on each side, so that each marker shows inside the map.
   */
  private static ProtoMessage viewOf(Vector places, int from, int to, ProtoMessage asked) {
    GeoPoint point = LocationCodec.parsePoint(asked.getMessage(1));
    Vector2[] points = new Vector2[to - from + 1];
    points[0] = Vector2.of(point.getLatitude(), point.getLongitude());
    for (int i = from; i < to; i++) {
      point = ((Place) places.elementAt(i)).point;
      points[i - from + 1] = Vector2.of(point.getLatitude(), point.getLongitude());
    }
    BoundingRect box = BoundingRect.fromPoints(points);
    Vector2 min = box.getMin();
    Vector2 max = box.getMax();
    return LocationCodec.encodeLocated(
        new GeoPoint(box.center().getLatE6(), box.center().getLngE6()),
        (max.getLatE6() - min.getLatE6()) * 3 / 2, (max.getLngE6() - min.getLngE6()) * 3 / 2, -1);
  }

  /**
   * The friends search (kind 7): the user's own entry (id 0; the client knows its own place),
   * then the data file's friends, each with its name, point and id, sharing its location now
   * (state 2); one who invites the user, until the account accepted, is listed without its point
   * as an invitation (state 1).
   */
  private void addFriends(ProtoMessage result, Account account) {
    for (int i = -1; i < friends.size(); i++) {
      Place friend = i < 0 ? new Place() : (Place) friends.elementAt(i);
      boolean invites = friend.invites && !account.friends.contains(friend.id);
      ProtoMessage item = result.addMessage(8);
      item.setString(2, i < 0 ? "" : friend.name);
      if (friend.point != null && !invites) {
        item.setMessage(3, Route.geometryToProto(friend.point));
      }
      ProtoMessage profile = item.getOrCreateMessage(110);
      profile.setLong(111, i < 0 ? 0 : Long.parseLong(friend.id));
      profile.setString(112, item.getString(2));
      profile.setLong(121, System.currentTimeMillis());
      profile.setInt(128, invites ? 1 : 2);
    }
  }

  /** Orders the places by their distance to the point, nearest first. */
  private static void sortByDistance(Vector list, GeoPoint point) {
    for (int i = 1; i < list.size(); i++) {
      Place place = (Place) list.elementAt(i);
      int j = i;
      while (j > 0 && ((Place) list.elementAt(j - 1)).point.distanceTo(point)
          > place.point.distanceTo(point)) {
        j--;
      }
      list.removeElementAt(i);
      list.insertElementAt(place, j);
    }
  }

  /**
   * app.model.ProtoRequest: the directions options, the stand-in's own; each has its id, title,
   * type 0 (a toggle) and default 0 (off). A route gives back the value of each that it asked.
   */
  private void answerOptions(DataOutputStream out) throws IOException {
    ProtoMessage list = new ProtoMessage(DescriptorRegistry.settingListDescriptor);
    for (int i = 0; i < OPTIONS.length; i++) {
      ProtoMessage option = list.addMessage(1);
      option.setInt(1, i + 1);
      option.setString(2, OPTIONS[i]);
      option.setInt(3, 0);
      option.setInt(7, 0);
    }
    TagIo.writeTag(out, list);
  }

  /**
   * The navigation's marker details request (MarkerDetailsState), with its length first: a
   * layer id and a marker's server id, which the map tiles give as a place's id. The reply holds
   * both and, as the marker, the place with that id, or no marker when there is none.
   */
  private void answerMarker(DataInputStream in, DataOutputStream out) throws IOException {
    in.readInt();
    ProtoMessage request = new ProtoMessage(DescriptorRegistry.tileQueryDescriptor);
    request.parse(in);
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.layerEntryHolderDescriptor);
    ProtoMessage entry = reply.getOrCreateMessage(1);
    entry.setString(1, request.getString(1));
    entry.setString(2, request.getString(2));
    Place place = byId(request.getString(2));
    if (place != null) {
      addPlace(entry.getOrCreateMessage(3), place);
    }
    TagIo.writeTag(out, reply);
  }

  /**
   * app.model.NameRecord, as store.StarManager syncs a starred place: its star key; the reply is
   * status 0 with the place of that key, as a search gives it, or without one.
   */
  private void answerStarred(DataInputStream in, DataOutputStream out) throws IOException {
    ProtoMessage request = new ProtoMessage(DescriptorRegistry.keyDescriptor);
    request.parse(in);
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.resultHolderDescriptor);
    ProtoMessage result = reply.getOrCreateMessage(1);
    result.setInt(1, 0);
    String key = request.getString(1);
    Place place = key.startsWith("cid:") ? byId(key.substring(4)) : null;
    if (place != null) {
      addPlace(result.addMessage(8), place);
    }
    TagIo.writeTag(out, reply);
  }

  /**
   * app.model.FeatureRestrictionsRequest, with its length first: each asked category with its
   * level; the reply gives each back at that level without a value list, so nothing is
   * restricted.
   */
  private void answerRestrictions(DataInputStream in, DataOutputStream out) throws IOException {
    in.readInt();
    ProtoMessage request = new ProtoMessage(DescriptorRegistry.tileImageBatchDescriptor);
    request.parse(in);
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.tileImageListDescriptor);
    for (int i = 0; i < request.getCount(1); i++) {
      reply.addMessage(1, request.getMessageAt(1, i));
    }
    TagIo.writeTag(out, reply);
  }

  /**
   * Server parameters. app.dataservice.ParameterRequest, with its length first, asks for the
   * timing parameters: they come back as version 1 with the data version as hash, and the
   * stand-in's parameters, the client's defaults. app.voicesearch.ServerParamsRequest lists the
   * keys it wants; each comes back with the data version and its settings: 2 the capabilities,
   * all on, 3 the hotword and 4 the voice search languages, both the client's defaults.
   */
  private void answerParameters(byte[] body, DataOutputStream out) throws IOException {
    boolean timing = body.length > 4 && body[0] == 0;
    ProtoMessage request = new ProtoMessage(DescriptorRegistry.configListDescriptor);
    request.parse(new ByteArrayInputStream(body, timing ? 4 : 0, body.length));
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.configGroupDescriptor);
    for (int i = 0; i < request.getCount(1); i++) {
      int key = request.getMessageAt(1, i).getInt(1);
      ProtoMessage entry = reply.addMessage(1);
      entry.setInt(1, key);
      if (timing) {
        entry.setLong(2, DATA_VERSION);
        entry.getOrCreateMessage(3);
      } else {
        entry.setBytes(2, new byte[] {DATA_VERSION});
        ProtoMessage settings = entry.getOrCreateMessage(key + 2);
        for (int flag = 1; key == 2 && flag <= 8; flag++) {
          settings.setBool(flag, true);
        }
      }
    }
    TagIo.writeTag(out, reply);
  }

  /**
   * app.map.RouteListener: the tile count, then each tile's level, column and row; the reply is
   * a traffic record for each tile with the data file's traffic segments that reach into it,
   * each its speed and the points of its places.
   */
  private void answerTraffic(DataInputStream in, DataOutputStream out) throws IOException {
    int count = in.readShort();
    for (int i = 0; i < count; i++) {
      ZoomLevel zoom = ZoomLevel.of(in.readByte());
      int left = in.readInt() * 256;
      int top = in.readInt() * 256;
      Vector segments = new Vector();
      for (int j = 0; j < traffic.size(); j++) {
        String[] segment = (String[]) traffic.elementAt(j);
        String[] ids = segment[1].split("\\s*;\\s*");
        Vector points = new Vector();
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int k = 0; k < ids.length; k++) {
          Place place = byId(ids[k]);
          if (place != null) {
            points.addElement(place.point);
            box[0] = Math.min(box[0], place.point.pixelX(zoom));
            box[1] = Math.min(box[1], place.point.pixelY(zoom));
            box[2] = Math.max(box[2], place.point.pixelX(zoom));
            box[3] = Math.max(box[3], place.point.pixelY(zoom));
          }
        }
        if (points.size() > 1 && box[0] < left + 256 && box[2] >= left && box[1] < top + 256
            && box[3] >= top) {
          segments.addElement(new Object[] {segment[0], points});
        }
      }
      out.writeBytes("TRAF");
      out.writeShort(segments.size());
      for (int j = 0; j < segments.size(); j++) {
        Object[] segment = (Object[]) segments.elementAt(j);
        Vector points = (Vector) segment[1];
        out.writeByte(Integer.parseInt((String) segment[0]));
        out.writeShort(points.size());
        for (int k = 0; k < points.size(); k++) {
          out.writeInt(((GeoPoint) points.elementAt(k)).getLatitude());
          out.writeInt(((GeoPoint) points.elementAt(k)).getLongitude());
        }
      }
    }
  }

  /**
   * app.map.TileImageRequest: the quality, the tile count, then each tile's type, level, column
   * and row; the reply is a tile image list with an image of each tile's places. The experiment
   * sync shares the message type; its body is a tagged message, and it gets the empty list,
   * which it reads as no experiments on.
   */
  private void answerRaster(DataInputStream in, int length, DataOutputStream out)
      throws IOException {
    ProtoMessage list = new ProtoMessage(DescriptorRegistry.tileImageListDescriptor);
    in.readByte();
    int count = in.readUnsignedShort();
    if (length == 3 + 10 * count) {
      for (int i = 0; i < count; i++) {
        int kind = in.readByte();
        ZoomLevel zoom = ZoomLevel.of(in.readByte());
        int left = in.readInt() * 256;
        int top = in.readInt() * 256;
        ProtoMessage entry = list.addMessage(1);
        entry.setInt(1, i);
        entry.setInt(2, 0);
        entry.getOrCreateMessage(3).setBytes(1, placesImage(kind, zoom, left, top));
      }
    }
    TagIo.writeTag(out, list);
  }

  /**
   * A PNG tile whose left and top edges are at the given map pixels of the zoom level, with the
   * data file's places drawn as red dots labelled with their names: light for the map (type 2),
   * dark for the satellite view (3, 6), green for the terrain (7).
   */
  private byte[] placesImage(int kind, ZoomLevel zoom, int left, int top) throws IOException {
    BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(kind == 3 || kind == 6 ? 0x3A4A3C : kind == 7 ? 0xD8E6C4 : 0xF2EFE9));
    g.fillRect(0, 0, 256, 256);
    for (int i = 0; i < places.size(); i++) {
      Place place = (Place) places.elementAt(i);
      // the image clips what falls outside; a label that runs on is drawn in the next tile too
      int x = place.point.pixelX(zoom) - left;
      int y = place.point.pixelY(zoom) - top;
      g.setColor(Color.RED);
      g.fillOval(x - 4, y - 4, 8, 8);
      g.setColor(kind == 3 || kind == 6 ? Color.WHITE : Color.DARK_GRAY);
      g.drawString(place.name, x + 6, y + 4);
    }
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    return png.toByteArray();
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
