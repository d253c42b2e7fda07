/*
 * Carries one named address with an optional note and turns it into a protocol message for
 * sending; the constructor sets the values and the rest of the class only reads them.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import html.TextUtil;

public class Endpoint {
    final RouteDirections owner;
    private String address;
    private String name;
    private String note;

    public Endpoint(RouteDirections owner, String name, String address, String note) {
        this.owner = owner;
        this.name = name;
        this.address = address;
        this.note = note;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Name and address are always added as fields 1 and 2. The note goes into field 3 only when
     * TextUtil.isEmpty says it has text, so a blank note leaves that field absent.
     */
    public ProtoMessage toMessage() {
        ProtoMessage routeRequestMessage = new ProtoMessage(DescriptorRegistry.attachmentDescriptor);
        routeRequestMessage.addString(1, this.name);
        routeRequestMessage.addString(2, this.address);
        if (!TextUtil.isEmpty(this.note)) {
            routeRequestMessage.addString(3, this.note);
        }
        return routeRequestMessage;
    }
}
