/*
 * Holds a fixed number for an entry type: 0 for type 0, otherwise InputValidator.levelHours at
 * that index. It is formatted once into text by DisplayUtils.formatSigned. Each of its two labels
 * has two modes. After setSymbolA or setSymbolB, the id is a format template filled with the
 * number text and TextTable entry 92. After a clear call, the fixed id is looked up plainly.
 * validate() throws Error unless both labels are in one of these modes and width and height are
 * non-negative.
 */
package com.zalvedex.client;

import unnamed.TextTable;
import unnamed.DisplayUtils;
import unnamed.InputValidator;

public final class NumberEntry implements Labeled {
  private byte type;
  private double number;
  private int symbolA = -1;
  private int symbolB = -1;
  private String text;
  private int width = -1;
  private int height = -1;
  private boolean symbolASet = false;
  private boolean symbolBSet = false;

  protected NumberEntry(byte _type) {
    this.type = _type;
    if (type == 0) {
      this.number = 0;
    }
    else {
      this.number = InputValidator.levelHours[_type];
    }
    // Computed only here, so getLabel and getSymbolBText always show the constructor's number.
    this.text = DisplayUtils.formatSigned(this.number, false);
  }

  protected final void setSymbolA(int _id) {
    this.symbolA = _id;
    this.symbolASet = true;
  }
  
  // Falls back to the default text id, shown without the number.
  protected final void clearSymbolA(int _id) {
    this.symbolA = 287;
    this.symbolASet = false;
  }

  protected final void setSymbolB(int _id) {
    this.symbolB = _id;
    this.symbolBSet = true;
  }

  // Falls back to the default text id, shown without the number.
  protected final void clearSymbolB(int _id) {
    this.symbolB = 286;
    this.symbolBSet = false;
  }

  protected final void setWidth(int _w) {
    this.width = _w;
  }
 
  public final void setHeight(int _h) {
    this.height = _h;
  }
  
  final void validate() {
    if (this.symbolA == -1) throw new Error();
    if (this.symbolB == -1) throw new Error();
    if (this.width < 0) throw new Error();
    if (this.height < 0) throw new Error();
  }

  public final byte getType() {
    return this.type;
  }

  public final double getNumber() {
    return this.number;
  }
  
  public final String getLabel() {
    // The flag, not the id, picks between the template fill and a plain lookup.
    if (this.symbolASet) {
      return TextTable.format(this.symbolA, new String[] {
          this.text,
          TextTable.get(92)
      });
    }
      return TextTable.get(this.symbolA);
  }
  
  public final String getSymbolBText() {
    if (this.symbolBSet) {
      return TextTable.format(this.symbolB, new String[] {
          this.text,
          TextTable.get(92)
      });
    }
    return TextTable.get(this.symbolB);
  }

  public final int getWidth() {
    return this.width;
  }
  
  public final int getHeight() {
    return this.height;
  }
}
