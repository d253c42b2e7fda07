package store;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;

public class StarredItem
{
    private String url = "";
    /**
     * Records whether starred was set or read, so toBlock omits field 2 when it never was and a
     * round trip keeps it absent.
     */
    private boolean hasFlag = false;
    private boolean starred = false;
    private String title = null;
    private String extra = null;
    private ProtoMessage extras = null;

    public StarredItem()
    {
    }

    public StarredItem(ProtoMessage block)
    {
        url = block.getString(1);
        hasFlag = block.has(2);
        starred = TagIo.getBoolean(block, 2);
        title = TagIo.getStringOrNull(block, 3);
        extra = TagIo.getStringOrNull(block, 4);
        if (block.has(5)) {
            extras = block.getMessage(5);
        }
    }

    public String getUrl()
    {
        return url;
    }

    public void setExtras(ProtoMessage extras)
    {
        this.extras = extras;
    }

    public void setUrl(String s)
    {
        url = s;
    }

    public void setStarred(boolean b)
    {
        hasFlag = true;
        starred = b;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean isStarred()
    {
        return starred;
    }

    public String getTitle()
    {
        return title;
    }

    public ProtoMessage getExtras()
    {
        return extras;
    }

    /**
     * Field 1 is always written; fields 2 to 5 only when present.
     */
    public ProtoMessage toBlock()
    {
        ProtoMessage block = new ProtoMessage(DescriptorRegistry.shapeLayerDescriptor);
        block.setString(1, url);
        if (hasFlag) {
            block.setBool(2, starred);
        }
        if (title != null) {
            block.setString(3, title);
        }
        if (extra != null) {
            block.setString(4, extra);
        }
        if (extras != null) {
            block.setMessage(5, extras);
        }
        return block;
    }
}
