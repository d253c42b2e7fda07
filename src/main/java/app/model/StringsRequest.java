/*
 * Asks the server for one or more resources by id and distributes the response. The first item's
 * bytes go to an optional ByteSink. When a page is attached, items are loaded into it as HTML or
 * stored as style, image or raw values keyed by id.
 */
package app.model;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import html2.HtmlPage;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StringsRequest extends BaseRequest {
    private final String url;
    private ByteSink context;
    private final ProtoMessage request;
    private String fragment;
    private final int kind;
    private final HtmlPage page;

    /**
     * Sink-only form: with no page and kind -1, read delivers just the first item to ctx.
     */
    public StringsRequest(String id, ByteSink ctx) {
        this(null, 1, id, -1, null);
        this.context = ctx;
    }

    public StringsRequest(HtmlPage page, int type, String id, int kind, byte[] cookie) {
        super();
        this.request = new ProtoMessage(DescriptorRegistry.coordinateQueryDescriptor);
        this.page = page;
        this.kind = kind;
        this.url = id;
        // split off the part after '#'
        int p = id.indexOf(35);
        if (p != -1) {
            this.fragment = id.substring(p + 1);
            id = id.substring(0, p);
        }
        // For "help/index.html#top" the fragment becomes "top" and field 4 gets "help/index.html",
        // while url keeps the full string for the sink.
        this.request.setString(4, id);
    }

    @Override
    public int getMessageType() {
        return 39;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte[] data = this.request.toByteArray();
        out.writeInt(data.length);
        out.write(data);
    }

    @Override
    public boolean read(DataInput in) throws IOException {
        ProtoMessage response = TagIo.readTag(DescriptorRegistry.responseDescriptor, in);
        int count = response.getCount(1);
        for (int i = 0; i < count; i++) {
            ProtoMessage item = response.getMessageAt(1, i);
            String id = item.getString(2);
            byte[] data = item.getBytes(6);
            // Any status other than 200 marks the item as failed; the sink then receives null
            // instead of the bytes.
            boolean error = item.getInt(3) != 200;
            if (i == 0 && this.context != null) {
                this.context.write(this.url, !error ? data : null);
            }
            if (this.page != null) {
                String ct = item.getString(7);
                if (ct != null) {
                    String ct2 = ct.toLowerCase();
                    // Only for kind 1 is the first HTML item loaded as the page, then scrolled to
                    // the fragment or laid out again. Items without a content type are skipped
                    // entirely.
                    if (this.kind == 1 && i == 0 && ct2.indexOf("html") != -1) {
                        this.page.load(new ByteArrayInputStream(data), "UTF-8");
                        if (this.fragment != null) {
                            this.page.scrollTo(this.fragment);
                        } else {
                            this.page.getHistory().relayout(2);
                        }
                    } else if (!error) {
                        if (ct2.equals("text/css")) {
                            this.page.setValue(id, new String(data, "UTF-8"));
                        } else if (ct2.startsWith("image/")) {
                            this.page.setValue(id, AppContext.getInstance().getImageFactory().createImage(data, 0, data.length));
                        } else {
                            this.page.setValue(id, data);
                        }
                    }
                }
            }
        }
        return true;
    }
}
