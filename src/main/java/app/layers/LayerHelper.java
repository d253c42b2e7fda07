package app.layers;

import app.descriptors.DescriptorRegistry;
import app.map.LocationCodec;
import app.model.Route;
import app.model.RouteLeg;
import app.net.BaseRequest;
import app.net.EventBus;
import app.overlay.OverlayItem;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui4.MapController;
import html.TextUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the collapsed placemarks of a layer. A collapsed placemark (RouteLeg) is known only by its
 * layer and id, so its panel shows it as an overlay item in place of the place view while its
 * details are fetched; the place then opens with them. Before the panel is built, prepare gives it
 * the layer's title as its place line when it has none.
 */
public class LayerHelper {
  private final MapController host;
  private final LayerModel layer;
  /** The placemark whose details were last asked for. */
  private RouteLeg fetched;

  /** A collapsed placemark of a layer, shown over the map in place of its place view. */
  public static class Placemark implements OverlayItem {
    private final LayerModel layer;
    private final RouteLeg leg;

    Placemark(LayerModel layer, RouteLeg leg) {
      this.layer = layer;
      this.leg = leg;
    }

    /** The layer of the placemark; null for a layer view without a layer description. */
    public LayerModel getLayer() {
      return layer;
    }

    public RouteLeg getPlacemark() {
      return leg;
    }
  }

  /**
   * @param host the map screen the placemarks' places open on
   * @param layer its layer description, or null
   */
  public LayerHelper(MapController host, LayerModel layer) {
    this.host = host;
    this.layer = layer;
  }

  /**
   * The overlay item of a collapsed placemark, whose details are asked for once; null for any
   * other route.
   */
  public Placemark build(Route route) {
    if (!(route instanceof RouteLeg)) {
      return null;
    }
    RouteLeg leg = (RouteLeg) route;
    if (leg != fetched) {
      fetched = leg;
      EventBus.getInstance().post(new DetailsRequest(leg));
    }
    return new Placemark(layer, leg);
  }

  /** Readies a collapsed placemark before its panel is built. */
  public void prepare(Route route) {
    if (!(route instanceof RouteLeg)) {
      return;
    }
    RouteLeg leg = (RouteLeg) route;
    if (TextUtil.isEmpty(leg.loadStops()) && layer != null) {
      leg.nullToEmpty(layer.getTitle());
    }
  }

  /**
   * The details of a placemark: request {1 layer id, 2 placemark id, 3 point}, reply a layer
   * entry holder whose entry (1) holds the place (3). The place opens on the map screen.
   */
  private final class DetailsRequest extends BaseRequest {
    private final RouteLeg leg;
    private Route place;

    DetailsRequest(RouteLeg leg) {
      this.leg = leg;
    }

    public int getMessageType() {
      return 37;
    }

    public void write(DataOutput out) throws IOException {
      ProtoMessage request = new ProtoMessage(DescriptorRegistry.tileQueryDescriptor);
      request.setString(1, leg.getLevel());
      request.setString(2, leg.getKey());
      request.setMessage(3, LocationCodec.encodePoint(leg.getLocation()));
      out.writeInt(request.getSerializedSize());
      request.writeTo((OutputStream) out);
    }

    public boolean read(DataInput in) throws IOException {
      ProtoMessage entry = TagIo.readTag(DescriptorRegistry.layerEntryHolderDescriptor, in)
          .getMessage(1);
      if (entry != null && entry.has(3)) {
        place = Route.fromProto(entry.getMessage(3));
      }
      return true;
    }

    public void onComplete() {
      if (place != null) {
        host.post(new Runnable() {
          public void run() {
            host.getMapDisplay().addPhotoLayer(place, false);
          }
        });
      }
    }
  }
}
