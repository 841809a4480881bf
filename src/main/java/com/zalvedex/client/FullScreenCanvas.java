/*
 * Canvas that switches itself into full-screen mode as soon as it is constructed.
 */
package com.zalvedex.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class FullScreenCanvas extends Canvas {
   FullScreenCanvas(Client client) {
      this.setFullScreenMode(true);
   }

   protected final void paint(Graphics graphics) {
   }
}
