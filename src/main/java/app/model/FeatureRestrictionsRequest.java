/*
 * Builds a type-73 request whose message holds a repeated field 1 of (type, value) pairs added by
 * addRestriction; write sends its size then its bytes, read hands the reply stream to the
 * listener, and register posts the request on the shared event bus.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.net.BaseRequest;
import app.net.EventBus;
import app.tags.ProtoMessage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Request for the client's feature restrictions.
 */
public class  FeatureRestrictionsRequest extends BaseRequest {

	private final Restorable listener;
	
  public FeatureRestrictionsRequest( Restorable l ) {
  	listener = l;
  	proto = new ProtoMessage(DescriptorRegistry.tileImageBatchDescriptor);
  }
  public boolean isReusable() {
    return false; 
  }


  @Override
  public int getMessageType() {
    return 73;
  }
  
  @Override
  public String toString() {
    return "ClientFeatureRestrictionsRequest"; 
  }
  
  
  public void addRestriction( int type, int value ) {
  	ProtoMessage p = new ProtoMessage(DescriptorRegistry.tileImageDescriptor);
  	p.setInt( 1, type );
  	p.setInt( 2, value );
  	proto.addMessage( 1, p );
  }

  @Override
  public void write( DataOutput out ) throws IOException {
    // The size prefix tells the reader how many message bytes follow.
    out.writeInt( proto.getSerializedSize() );
    proto.writeTo( (OutputStream) out );
  }


  @Override
  public boolean read( DataInput in ) {

  	// Without a listener the reply is left unread yet still reported as handled.
  	if( listener != null )
  		listener.restore( in );
  	
    return true;
  }

  private final ProtoMessage proto;
	public void register() {
		EventBus.getInstance().post(this );
		
	}

}
