/*
 * Builds a single profile of the handset's platform name and key codes. It identifies the platform
 * first from the client's platform name string, then from which vendor classes can be loaded, then
 * from soft-key names reported by a blank Canvas. Each probe method then picks key codes for that
 * platform. Construction order matters: the probe canvas must exist before platform detection, and
 * the platform must be set before any key probe reads it. The single instance is created during
 * class initialization, so Client.getInstance() must already work at that point.
 */
package com.zalvedex.client;

import javax.microedition.lcdui.Canvas;

public final class DeviceProfile {
  /**
   * One of "Nokia", "Sony Ericsson", "BlackBerry", "Android", "Samsung", "Motorola", "Siemens",
   * "LG" or "not defined", exactly as returned by detectPlatform; the probe methods compare
   * against these strings.
   */
  public final String platform;
  public final int leftSoftKey;
  public final int rightSoftKey;
  public final int clearKey;
  public final int menuKey;
  public final int backKey;
  /**
   * Never shown on screen; the probes only call its getKeyName.
   */
  private final Canvas probeCanvas;
 
  /**
   * Set by probeLeftSoftKey or probeRightSoftKey when they fall back to their default code.
   */
  private boolean keyProbeFailed = false;
  private boolean initDone = false;
  
  /**
   * False when either soft-key probe fell back to its default.
   */
  public final boolean keysReady;
  /**
   * Created eagerly, so the constructor and every probe run when the class is first initialized.
   */
  private static final DeviceProfile INSTANCE = new DeviceProfile();
  /**
   * Ten character codes on BlackBerry and an empty array on every other platform, so it is never
   * null.
   */
  public final int[] blackBerryKeys;
  public final int supportLevel;
  
  private DeviceProfile() {
    this.probeCanvas = new KeyProbeCanvas(this);

    this.platform = detectPlatform();
    this.leftSoftKey = probeLeftSoftKey();
    this.rightSoftKey = probeRightSoftKey();
    this.clearKey = probeClearKey();
    this.menuKey = probeMenuKey();
    this.backKey = probeBackKey();
    this.blackBerryKeys = (platform.equals("BlackBerry")) ? new int[]{
        '0',
        'w',
        'e',
        'r',
        's',
        'd',
        'f',
        'z',
        'x',
        'c',
    } : new int[0];
    // Must come after both soft-key probes, because they are what set keyProbeFailed.
    this.keysReady = keyProbeFailed ? false : true;
    // Fully supported (100) when the logo fits; otherwise unsupported (0).
    this.supportLevel = Client.getInstance().isLogoFitting() ? 100 : 0;
  }
  
  private String detectPlatform() {
    try {
      // The first match wins in this order; for example, a name containing both "nokia" and
      // "android" yields "Nokia". Catching Throwable lets a failing or null platform name fall
      // through to the class probes.
      String s = Client.getInstance().getPlatformName().toLowerCase();
      if (s.indexOf("nokia") != -1) {
        return "Nokia";
      }
      if (s.indexOf("sonyericsson") != -1) {
        return "Sony Ericsson";
      }
      if (s.indexOf("rim wireless handheld") != -1 || s.indexOf("blackberry") != -1) {
        return "BlackBerry";
      }
      if (s.indexOf("android") != -1) {
        return "Android";
      }
    } catch (Throwable _e) {}    
    try {
      // Class.forName succeeds only when that vendor class is present; a ClassNotFoundException
      // moves on to the next test.
      Class.forName("com.samsung.util.Vibration");    
      return "Samsung";
    } catch (Throwable _e) {}    
    try {
      Class.forName("com.motorola.multimedia.Vibrator");    
      return "Motorola";
    } catch (Throwable _e) {}    
    try {
      Class.forName("com.motorola.graphics.j3d.Effect3D");    
      return "Motorola";
    } catch (Throwable _e) {}    
    try {
      Class.forName("com.motorola.multimedia.Lighting");    
      return "Motorola";
    } catch (Throwable _e) {}    
    try {
      Class.forName("com.motorola.multimedia.FunLight");    
      return "Motorola";
    } catch (Throwable _e) {}
    // Each further key name is only probed when the previous lookup throws.
    try {
      // Key codes -21, 21 and -20 are tested for a name containing "SOFT", ignoring case.
      if (this.probeCanvas.getKeyName(-0x15).toUpperCase().indexOf("SOFT") >= 0) {
        return "Motorola";
      }
    } catch (Throwable _e) {
      try {
        if (this.probeCanvas.getKeyName(0x15).toUpperCase().indexOf("SOFT") >= 0) {
          return "Motorola";
        }
      } catch (Throwable _e2) {
        try {
          if (this.probeCanvas.getKeyName(-0x14).toUpperCase().indexOf("SOFT") >= 0) {
            return "Motorola";
          }
        } catch (Throwable _e3) {}
      }
    }
    // Reached only when no Motorola test matched.
    try {
      Class.forName("com.siemens.mp.io.File");    
      return "Siemens";
    } catch (Throwable _e) {}    
    try {
      Class.forName("mmpp.media.MediaPlayer");    
      return "LG";
    } catch (Throwable _e) {}    
    try {
      Class.forName("mmpp.phone.Phone");    
      return "LG";
    } catch (Throwable _e) {}    
    try {
      Class.forName("mmpp.lang.MathFP");    
      return "LG";
    } catch (Throwable _e) {}    
    try {
      Class.forName("mmpp.media.BackLight");    
      return "LG";
    } catch (Throwable _e) {}   
    // The probe methods treat this value as the cue to scan key codes generically.
    return "not defined";
  }
  
  private int probeLeftSoftKey() {
    try {
      // For Motorola, each of -21, 21 and -20 is named. An IllegalArgumentException leaves that
      // name empty, so it cannot match. A name containing "1" beats one containing "LEFT": if -21
      // is "SOFT LEFT" and 21 is "SOFT1", the result is 21.
      if (this.platform.equals("Motorola")) {
        String s0 = "";
        try { s0 = this.probeCanvas.getKeyName(-0x15).toUpperCase(); } catch (IllegalArgumentException _e) {}
        String s1 = "";
        try { s1 = this.probeCanvas.getKeyName(0x15).toUpperCase(); } catch (IllegalArgumentException _e) {}
        String s2 = "";
        try { s2 = this.probeCanvas.getKeyName(-0x14).toUpperCase(); } catch (IllegalArgumentException _e) {}
        if (s0.indexOf("SOFT") >= 0 && s0.indexOf("1") >= 0) {
          return -0x15;
        }
        if (s1.indexOf("SOFT") >= 0 && s1.indexOf("1") >= 0) {
          return 0x15;
        }
        if (s2.indexOf("SOFT") >= 0 && s2.indexOf("1") >= 0) {
          return -0x14;
        }
        if (s0.indexOf("SOFT") >= 0 && s0.indexOf("LEFT") >= 0) {
          return -0x15;
        }
        if (s1.indexOf("SOFT") >= 0 && s1.indexOf("LEFT") >= 0) {
          return 0x15;
        }
        if (s2.indexOf("SOFT") >= 0 && s2.indexOf("LEFT") >= 0) {
          return -0x14;
        }
      }
      else if (this.platform.equals("Nokia")) {
        // Nokia, Samsung and Sony Ericsson get a fixed -6 without asking the canvas.
        return -6;
      }
      else if (this.platform.equals("Samsung")) {
        return -6;
      }
      else if (this.platform.equals("Siemens")) {
        // Key -1 must be named with "SOFT" plus "1" or "LEFT". Any other name, or an exception,
        // ends at the fallback, which marks the probe failed.
        String s = this.probeCanvas.getKeyName(-1).toUpperCase();
        if (s.indexOf("SOFT") >= 0) {
          if (s.indexOf("1") >= 0) {
            return -1;
          }
          if (s.indexOf("LEFT") >= 0) {
            return -1;
          }
        }
      }
      else if (this.platform.equals("Sony Ericsson")) {
        return -6;
      }
      else if (this.platform.equals("not defined")) {
        // Scans -125 through 125 and returns the first code whose name has "SOFT" plus "1" or
        // "LEFT". Code 0 is stepped over, and exceptions for single codes are ignored so the scan
        // continues.
        for (int keyCode = -0x7d; keyCode <= 0x7d; keyCode++) {
          if (keyCode == 0) {
            keyCode++;
          }
          try {
            String s = this.probeCanvas.getKeyName(keyCode).toUpperCase();
            if (s.indexOf("SOFT") >= 0) {
              if (s.indexOf("1") >= 0) {
                return keyCode;
              }
              if (s.indexOf("LEFT") >= 0) {
                return keyCode;
              }
            }
          }
          catch (Throwable _e) {}
        }
        try {
          // If the scan finds nothing, -6 is accepted whenever it has a non-empty name, and this
          // path does not set the failure flag.
          String s = this.probeCanvas.getKeyName(-6).toUpperCase();
          if (s.length() > 0) {
            return -6;
          }
        }
        catch (Throwable _e) {}
      }
    }
    catch (Throwable _e) {}
    
    // Reached for Android, BlackBerry and LG, for any branch without a match, and after any
    // uncaught Throwable. The code stays usable, but keysReady becomes false.
    keyProbeFailed = true;
    return -6;
  }
  
  private int probeRightSoftKey() {
    try {
      if (this.platform.equals("Motorola")) {
        // For Motorola, each of 21, -22 and 22 is named; an unknown code leaves its name empty.
        // Names containing "2" are checked before names containing "RIGHT".
        String s0 = "";
        try { s0 = this.probeCanvas.getKeyName(0x15).toUpperCase(); } catch (IllegalArgumentException _e) {}
        String s1 = "";
        try { s1 = this.probeCanvas.getKeyName(-0x16).toUpperCase(); } catch (IllegalArgumentException _e) {}
        String s2 = "";
        try { s2 = this.probeCanvas.getKeyName(0x16).toUpperCase(); } catch (IllegalArgumentException _e) {}
        if (s1.indexOf("SOFT") >= 0 && s1.indexOf("2") >= 0) {
          return -0x16;
        }
        if (s0.indexOf("SOFT") >= 0 && s0.indexOf("2") >= 0) {
          return -0x16;
        }
        if (s2.indexOf("SOFT") >= 0 && s2.indexOf("2") >= 0) {
          return 0x16;
        }
        if (s1.indexOf("SOFT") >= 0 && s1.indexOf("RIGHT") >= 0) {
          return -0x15;
        }
        if (s0.indexOf("SOFT") >= 0 && s0.indexOf("RIGHT") >= 0) {
          return 0x16;
        }
        if (s2.indexOf("SOFT") >= 0 && s2.indexOf("RIGHT") >= 0) {
          return -0x16;
        }
      }
      else if (this.platform.equals("Nokia")) {
        return -7;
      }
      else if (this.platform.equals("Samsung")) {
        return -7;
      }
      else if (this.platform.equals("Siemens")) {
        // Key -4 must be named with "SOFT" plus "4" or "RIGHT"; otherwise the default -7 is used
        // and the failure flag is set.
        String s = this.probeCanvas.getKeyName(-4).toUpperCase();
        if (s.indexOf("SOFT") >= 0) {
          if (s.indexOf("4") >= 0) {
            return -4;
          }
          if (s.indexOf("RIGHT") >= 0) {
            return -4;
          }
        }
      }
      else if (this.platform.equals("Sony Ericsson")) {
        return -7;
      }
      else if (this.platform.equals("not defined")) {
        // Uses the same range and skip as the left-key scan, but accepts "SOFT" together with "2",
        // "4" or "RIGHT".
        for (int keyCode = -0x7d; keyCode <= 0x7d; keyCode++) {
          if (keyCode == 0) {
            keyCode++;
          }
          try {
            String s = this.probeCanvas.getKeyName(keyCode).toUpperCase();
            if (s.indexOf("SOFT") >= 0) {
              if (s.indexOf("2") >= 0) {
                return keyCode;
              }
              if (s.indexOf("4") >= 0) {
                return keyCode;
              }
              if (s.indexOf("RIGHT") >= 0) {
                return keyCode;
              }
            }
          }
          catch (Throwable _e) {}
        }
        // As with the left key, the fallback -7 is used without setting the failure flag when it
        // has a non-empty name.
        try {
          String s = this.probeCanvas.getKeyName(-7).toUpperCase();
          if (s.length() > 0) {
            return -7;
          }
        }
        catch (Throwable _e) {}
      }
    }
    catch (Throwable _e) {}
    
    keyProbeFailed = true;
    return -7;
  }
  
  private int probeClearKey() {
    // Every branch, including the catch, returns -8; the getKeyName lookups only decide which
    // return statement is reached.
    try {
      if (this.platform.equals("Motorola")) {
        return -8;
      }
      else if (this.platform.equals("Nokia")) {
        if (this.probeCanvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
          return -8;
        }
        return -8;
      }
      else if (this.platform.equals("Samsung")) {
        if (this.probeCanvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
          return -8;
        }
        return -8;
      }
      else if (this.platform.equals("Siemens")) {
        return -8;
      }
      else if (this.platform.equals("Sony Ericsson")) {
        if (this.probeCanvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
          return -8;
        }
        if (this.probeCanvas.getKeyName(-8).toUpperCase().indexOf("C") >= 0) {
          return -8;
        }
        return -8;
      }
    }
    catch (Throwable _e) {}
    return -8;
  }
  
  private int probeMenuKey() {
    try {
      // Sony Ericsson, Android and BlackBerry get -11; every other platform gets 0.
      if (this.platform.equals("Sony Ericsson")) {
        return -11;
      }
      else if (this.platform.equals("Android")) {
        return -11;
      }
      else if (this.platform.equals("BlackBerry")) {
        return -11;
      }
    }
    catch (Throwable _e) {}
    return 0;
  }
  
  private int probeBackKey() {
    try {
      // Android and BlackBerry get -12; every other platform gets 0.
      if (this.platform.equals("Android")) {
        return -12;
      }
      else if (this.platform.equals("BlackBerry")) {
        return -12;
      }
    }
    catch (Throwable _e) {}
    return 0;
  }
  
  /**
   * Returns the same eagerly built object on every call.
   */
  public static DeviceProfile getInstance() {
    return INSTANCE;
  }
}
