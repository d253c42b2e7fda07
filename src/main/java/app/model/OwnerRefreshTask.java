/*
 * Runnable that, when run, calls perform() on the responder held by the SyncRequest it was built
 * with.
 */
package app.model;

final class OwnerRefreshTask
  implements Runnable
{
  final SyncRequest owner;
  
  OwnerRefreshTask(SyncRequest request)
  {
    owner = request;
  }
  
  @Override
  public void run()
  {
    owner.responder.perform();
  }
}
