package com.zalvedex.client;

import unnamed.HomeMenu;
import unnamed.InboxWindow;
import unnamed.ScreenManager;
import unnamed.StatusBar;

/**
 * Refreshes counters on the status bar and whichever screen is current; the header may be null.
 */
final class ResetTask implements Runnable {
  private MessageStore owner;
  
  ResetTask(MessageStore _owner) {
    this.owner = _owner;
  }
  
  public final void run() {
    ScreenManager sharedMgr = GameEngine.get().getScreens();
    StatusBar header = sharedMgr.getHeader();
    if (header != null) {
      header.refreshCounts();
    }    
    // Only the current screen is refreshed; other screens are left unchanged.
    if (sharedMgr.getCurrent() instanceof HomeMenu) {
      sharedMgr.getHomeMenu().refreshCounts();
    }
    if (sharedMgr.getCurrent() instanceof InboxWindow) {
      sharedMgr.getInboxScreen().refresh();
    }
  }
  
}
