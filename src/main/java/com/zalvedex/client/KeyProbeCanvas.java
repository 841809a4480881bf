/*
 * Blank Canvas whose paint draws nothing, needed only because getKeyName is an instance method.
 */
package com.zalvedex.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class KeyProbeCanvas extends Canvas {
  KeyProbeCanvas(DeviceProfile _device) {}
    
  protected final void paint(Graphics _g) {}
}
