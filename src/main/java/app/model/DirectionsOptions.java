/*
 * Holds the directions option definitions, one instance per app language. The constructor loads
 * the last saved block from storage under a language-specific key; applyOptions installs a block,
 * indexes it by each option's id and saves it unless it came from storage. ensureOptions and
 * requestIfMissing post a ProtoRequest on the event bus and set pendingLoad, which blocks further
 * requests until applyOptions runs.
 */
package app.model;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.io.Storage;
import app.tags.ProtoMessage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class DirectionsOptions
{
  private static DirectionsOptions instance;
  ProtoMessage optionBlock;
  boolean pendingLoad = false;
  Hashtable optionsById = new Hashtable(0);
  private final String locale;
  private final Storage store = AppContext.getInstance().getStorage();
  
  private DirectionsOptions(String locale)
  {
    this.locale = locale;
    loadFromStore();
  }
  
  /**
   * Created on the first call; refreshForLocale replaces it when the language changes.
   */
  public static synchronized DirectionsOptions getInstance()
  {
    if (instance == null) {
      refreshForLocale();
    }
    return instance;
  }
  
  private boolean loadFromStore()
  {
    ProtoMessage stored = readStoredOptions();
    if ((stored != null) && (stored.has(1)))
    {
      applyOptions(stored.getMessage(1), true);
      return true;
    }
    return false;
  }
  
  public static synchronized void refreshForLocale()
  {
    String str = AppContext.getLanguage();
    // The same language keeps the existing instance and its loaded options.
    if ((instance == null) || (!str.equals(instance.locale))) {
      instance = new DirectionsOptions(str);
    }
  }
  
  private void requestLoad()
  {
    pendingLoad = true;
    app.net.EventBus.getInstance().post(new ProtoRequest(this));
  }
  
  private ProtoMessage readStoredOptions()
  {
    // Missing, empty or unparsable data all give null, leaving optionBlock null after
    // construction.
    byte[] data = store.read(storageKey());
    ProtoMessage message = new ProtoMessage(DescriptorRegistry.settingListHolderDescriptor);
    if ((data == null) || (data.length == 0)) {
      return null;
    }
    try
    {
      message.parse(data);
      return message;
    }
    catch (IOException e)
    {
      return null;
    }
  }
  
  private void saveOptions(ProtoMessage message)
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] data;
    try
    {
      message.writeTo(output);
      data = output.toByteArray();
      output.close();
    }
    catch (IOException e)
    {
      // applyOptions has already installed the options when this is thrown.
      throw new RuntimeException("Error saving directions options: " + e.getMessage());
    }
    String key = storageKey();
    // a failed write is ignored
    if (store.write(data, key) <= 0) {}
  }
  
  private String storageKey()
  {
    // Example: language "de" stores under "OptionDefinitionBlock_de".
    return "OptionDefinitionBlock_" + locale;
  }
  
  public void applyOptions(ProtoMessage options, boolean fromStore)
  {
    optionBlock = options;
    int k = options.getCount(1);
    Hashtable table = new Hashtable(k);
    int i = 0;
    while (i < k)
    {
      ProtoMessage option = options.getMessageAt(1, i);
      int j = option.getInt(1);
      // Ids come from each option's field 1; with duplicate ids the later option wins in the
      // table, while optionBlock still holds both.
      table.put(new Integer(j), option);
      i += 1;
    }
    optionsById = table;
    pendingLoad = false;
    if (!fromStore)
    {
      ProtoMessage block = new ProtoMessage(DescriptorRegistry.settingListHolderDescriptor);
      // Wrapped in field 1 of a holder, the shape loadFromStore reads back.
      block.addMessage(1, options);
      saveOptions(block);
    }
  }
  
  /**
   * Returns matches in the block's order, not the order of ids, each at most once; null ids or no
   * loaded block give an empty Vector.
   */
  public Vector filterByIds(int[] ids)
  {
    if ((ids != null) && (optionBlock != null))
    {
      Vector result = new Vector(ids.length);
      int j = optionBlock.getCount(1);
      int i = 0;
      while (i < j)
      {
        ProtoMessage option = optionBlock.getMessageAt(1, i);
        int k = option.getInt(1);
        for (int m = 0; m < ids.length; m++)
        {
          if (k == ids[m])
          {
            result.addElement(option);
            break;
          }
        }
        i += 1;
      }
      return result;
    }
    return new Vector();
  }
  
  public void ensureOptions(int[] ids)
  {
    if (pendingLoad) {
      return;
    }
    int i = 0;
    while (i < ids.length)
    {
      Integer id = new Integer(ids[i]);
      // The first missing id sends one request and ends the scan.
      if (!optionsById.containsKey(id))
      {
        requestLoad();
        return;
      }
      i += 1;
    }
  }
  
  public void requestIfMissing()
  {
    if ((optionBlock == null) && (!pendingLoad)) {
      requestLoad();
    }
  }
}
