/*
 * Pairs a Handler with an integer position in public fields.
 */
package app.ui;

import app.handlers.Handler;

class ItemRef
{
    public Handler target;
    public int position;

    public ItemRef(Handler source, int i)
    {
        target = source;
        position = i;
    }
}
