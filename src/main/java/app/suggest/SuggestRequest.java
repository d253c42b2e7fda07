/*
 * Network request that carries a query, map settings, a location and an optional priority, and
 * turns the reply into suggestions for a ScheduledSuggestProvider. Requests wait in the owner's
 * queue. A reply is published only when its request is the last one queued with nothing pending,
 * and earlier queued requests are cancelled as replies arrive.
 */
package app.suggest;

import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.map.LocationCodec;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/*
* Request to get suggest results from net.
  */
class SuggestRequest extends BaseRequest {
  final ScheduledSuggestProvider owner;

  public SuggestRequest(final ScheduledSuggestProvider owner, String query, ProtoMessage settings, GeoPoint pref, int priority) {
    this.owner = owner;
    this.query = query;
    this.settings = settings;
    this.pref = pref;
    this.priority = priority;

  }

  private int resolveRanking(int type) {
    // SUGGEST_MY_PLACE entries use the owner's mode when it is set (not -1); others use the
    // provider priority.
    if (type == Suggestion.SUGGEST_MY_PLACE && owner.mode != -1) {
      return owner.mode;
    }
    return owner.getPriority();
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  @Override
  public boolean isRetryable() {
    return false;
  }

  /**
   * Gets the type of this request.
   */
  @Override
  public int getMessageType() {
    return 76;
  }

  /**
   * Writes request content to data output.
   */
  @Override
  public void write(DataOutput dataOutput) throws IOException {
    ProtoMessage parcel = new ProtoMessage(DescriptorRegistry.viewportKeyDescriptor);
    // Field 4 is omitted for the default priority of 0.
    if (priority != 0) {
      parcel.setInt(4, priority);
    }
    if (settings != null) {
      parcel.setMessage(2, settings);
    }
    if (pref != null) {
      ProtoMessage pref = LocationCodec.encodeLocation(this.pref);
      parcel.setMessage(3, pref);
    }
    parcel.setString(1, query);
    // Requires dataOutput to be an OutputStream at runtime; otherwise the cast throws
    // ClassCastException.
    parcel.writeTo((OutputStream) dataOutput);

  }

  /**
   * Reads query results from data input.
   */
  @Override
  public boolean read(DataInput dataInput) {
    ProtoMessage ans = TagIo.readTag(DescriptorRegistry.optionGroupListDescriptor, dataInput);
    SuggestionList list = new SuggestionList(ans.getString(1));
    if (ans.getCount(2) != 0) {
      ProtoMessage wAns = ans.getMessageAt(2, 0);
      for (int i = 0; i < wAns.getCount(2); i++) {
        ProtoMessage layer = wAns.getMessageAt(2, i);
        int type = layer.getInt(3);
        // add keeps server order, capped at SuggestionList.maxSize.
        list.add(new Suggestion(layer.getString(1), layer.getString(2), type, BaseSuggestProvider.SUGGEST_REMOTE_PROVIDER, resolveRanking(type)));
      }
    }
    // Replies for requests no longer queued are discarded.
    if (owner.queue.contains(this)) {
      if (owner.queue.size() == 1 && owner.pending == null) {
        owner.publish(list);
      }
      synchronized (this) {
        // Pops from the front up to this request, cancelling older ones; e.g. with queue [r1, r2,
        // r3], r2's reply cancels r1, removes r2 and leaves r3.
        while (owner.queue.size() > 0) {
          SuggestRequest pop = (SuggestRequest)owner.queue.elementAt(0);
          owner.queue.removeElement(pop);
          if (pop != this) {
            pop.setCancelled();
          }
          else {
            break;
          }
        }
      }
    }

    return true;
  }

  private ProtoMessage settings = null;
  private GeoPoint pref = null;
  private String query = null;
  private int priority = 0;
}
