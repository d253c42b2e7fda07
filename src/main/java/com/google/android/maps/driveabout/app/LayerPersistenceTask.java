/*
 * Network request that asks for the layer list and passes the parsed response to the LayerManager
 * that created it. write sends a length-prefixed message naming __LAYERS, and read parses the
 * reply and hands it to handleLayerUpdate.
 */
package com.google.android.maps.driveabout.app;

import app.descriptors.DescriptorRegistry;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;

/**
 * Request issued by the LayerManager to get layer definitions.
 */
class LayerPersistenceTask extends BaseRequest {
  
  final LayerManager layerManager;
  
  LayerPersistenceTask(LayerManager layerManager) {
    this.layerManager = layerManager;
  }
  
  @Override
  public int getMessageType() {
    return 57;
  }

  /**
   * Writes the "__LAYERS" request.
   */
  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage layerRequest =
        new ProtoMessage(DescriptorRegistry.layersRequestDescriptor);
    layerRequest.setString(3, "__LAYERS");
    // Prefixes the serialized message with its byte length.
    out.writeInt(layerRequest.getSerializedSize());
    layerRequest.writeTo((OutputStream) out);
  }

  /**
   * Processes the server LayersResponse, updating the LayerManager's layer
   * list.
   */
  @Override
  public boolean read(DataInput in) {
    ProtoMessage root = TagIo.readTag(
        DescriptorRegistry.layersResponseDescriptor, in);
    
    layerManager.handleLayerUpdate(root);
    // Returns true after each parsed response, whether or not any layer matched.
    return true;
  }
}
