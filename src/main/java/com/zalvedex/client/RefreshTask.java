/*
 * Runnable that calls the owner's saveToStore when run.
 */
package com.zalvedex.client;

final class RefreshTask implements Runnable {
   private Client owner;

   RefreshTask(Client win) {
      this.owner = win;
   }

   public final void run() {
      this.owner.saveToStore();
   }
}
