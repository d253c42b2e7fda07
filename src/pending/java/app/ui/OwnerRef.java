/*
 * Callback that keeps a reference to its owning ContentLoadCallback.
 */
package app.ui;

final class OwnerRef implements Callback
{
    final ContentLoadCallback owner;

    OwnerRef(ContentLoadCallback owner)
    {
        this.owner = owner;
    }
}
