/*
 * Network request that fetches data for one map layer, named by its display name. write builds a
 * viewStateDescriptor message with fixed fields, adds the map controller's location when there is
 * one, and sends it as a 4-byte size followed by the message bytes. read parses the reply. When
 * the status is 0 and field 2 is present, it applies field 2 to the layer and notifies the owning
 * LayerManager. Otherwise it logs a warning.
 */
package com.google.android.maps.driveabout.app;

import app.dataservice.GeoProtoUtil;
import app.descriptors.DescriptorRegistry;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.maps.util.MapsUtils;

class LayerInfoRequest extends BaseRequest {
  private final MapLayer item;
  final LayerManager owner;

  public LayerInfoRequest(LayerManager owner, MapLayer item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public int getMessageType() {
    return 46;
  }

  @Override
  public void write(DataOutput outputStream) throws IOException {
    ProtoMessage request = new ProtoMessage(DescriptorRegistry.viewStateDescriptor);
    request.setString(2, item.getDisplayName());
    request.setInt(1, 0);
    request.setInt(4, 0);
    request.setInt(5, 1);
    // The location field is optional and is left out when the owner has no map controller.
    if (owner.mapController != null) {
      request.setMessage(3,
          GeoProtoUtil.toLocationProto(owner.mapController));
    }
    request.setBool(6, false);
    request.setInt(21, 1);
      
    // The size prefix tells the receiver how many message bytes follow.
    outputStream.writeInt(request.getSerializedSize());

    // The cast requires the DataOutput passed in to also be an OutputStream; otherwise it throws
    // ClassCastException.
    request.writeTo((OutputStream) outputStream);
  }

  @Override
  public boolean read(DataInput inputStream) {
    ProtoMessage response = TagIo.readTag(
        DescriptorRegistry.resultLayerDescriptor, inputStream);

    ProtoMessage layerResultStatus = response.getMessage(1);
    int serverStatus = layerResultStatus.getInt(1);
    if (serverStatus == 0 &&
        response.has(2)) {
      item.applyLayerData(
          response.getMessage(2));
      owner.notifyLayersChanged();
    } else {
      MapsUtils.logWarning(
          "Response for: " + item.getDisplayName()+ " is missing LayerInfo: " +
          serverStatus);
    }
    // Returns true on both branches, so a missing layer or a nonzero status is only logged.
    return true;
  }
}
