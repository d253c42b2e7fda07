package store;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;

public class StarRecord
{
    /**
     * STATE_NORMAL is the default. toBlock omits field 2 for it, and reading restores it.
     */
    public static final int STATE_NORMAL = -1;
    public static final int STATE_PENDING = 1;
    public static final int CLASS_STARRED = 1;
    private String name;
    private ProtoMessage extras;
    private int state;

    public StarRecord()
    {
        name = "";
        extras = null;
        state = STATE_NORMAL;
    }

    public StarRecord(ProtoMessage block)
    {
        name = block.getString(1);
        state = TagIo.getIntOr(block, 2, STATE_NORMAL);
        // Without field 3, extras stays null.
        if (block.has(3)) {
            extras = block.getMessage(3);
        }
    }

    /**
     * The name comes from field 144, and data is wrapped as field 1 of a new container. The state
     * stays STATE_NORMAL.
     */
    public static StarRecord fromBlock(ProtoMessage data)
    {
        StarRecord record = new StarRecord();
        record.setName(data.getString(144));
        ProtoMessage container = new ProtoMessage(DescriptorRegistry.layerHolderDescriptor);
        container.setMessage(1, data);
        record.setExtras(container);
        return record;
    }

    public String getName()
    {
        return name;
    }

    public void setState(int i)
    {
        state = i;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ProtoMessage getExtras()
    {
        return extras;
    }

    public void setExtras(ProtoMessage extras)
    {
        this.extras = extras;
    }

    public ProtoMessage toBlock()
    {
        ProtoMessage block = new ProtoMessage(DescriptorRegistry.layerRefDescriptor);
        block.setString(1, name);
        if (state != STATE_NORMAL) {
            block.setInt(2, state);
        }
        if (extras != null) {
            block.setMessage(3, extras);
        }
        return block;
    }
}
