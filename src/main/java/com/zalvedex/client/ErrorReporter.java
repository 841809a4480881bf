/*
 * Runnable that hands a captured throwable to the engine's fatal-error display when run.
 */
package com.zalvedex.client;

final class ErrorReporter implements Runnable {
   private final Throwable error;

   ErrorReporter(Client win, Throwable exception) {
      this.error = exception;
   }

   public final void run() {
      GameEngine.get().showFatalError(null, this.error);
   }
}
