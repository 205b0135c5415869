/*
 * Runnable that delivers one EntityStoreEvent to a fixed listener array, calling
 * entityStoreChanged from the last element back to the first; the entityStore argument is not
 * kept.
 */
package JP.co.obnevio.caddies.golf.model;

  class ListenerNotifier implements Runnable {
  	final EntityStoreListener[] listeners;
  	final EntityStoreEvent event;

      ListenerNotifier(EntityStore entityStore, EntityStoreListener[] listeners,
                         EntityStoreEvent event)
      {
      	this.listeners = listeners;
          this.event = event;
      }

      public void run() {
          for (int i = listeners.length-1; i >= 0; i--) {
              listeners[i].entityStoreChanged(event);
          }
      }
  }
