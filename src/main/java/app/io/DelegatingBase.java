/*
 * Forwards close, write, read, pause and resume to one DelegateHelper created with this object, so
 * a Storage subclass gains that behaviour by only supplying a context.
 */
package app.io;

public abstract class DelegatingBase extends Storage
{
    private final DelegateHelper helper=new DelegateHelper(this);

    protected DelegatingBase(android.content.Context context)
    {
        super(context);
    }

    public void close()
    {
        helper.close();
    }

    public boolean write(String key, byte[] data)
    {
        return helper.write(key, data);
    }

    public void pause()
    {
        helper.pauseAll();
    }

    public void resume()
    {
        helper.resumeAll();
    }

    public byte[] read(String key)
    {
        return helper.read(key);
    }
}
