/*
 * Describes one menu entry by TextTable ids for its label, hint and value text, plus rows, columns
 * and a size range. The size range is copied from InputValidator.policies, indexed by the entry's
 * type. The setters must fill every id and dimension before validate(), which throws Error while
 * any id is still -1 or any number is negative. The getters resolve ids through TextTable on each
 * call.
 */
package com.zalvedex.client;

import unnamed.TextTable;
import unnamed.InputValidator;

public final class MenuEntry implements Labeled {
  private int labelId = -1;
  private int hintId = -1;
  private int valueId = -1;
  private int rows = -1;
  private int cols = -1;
  private byte type;
  private int minSize = -1;
  private int maxSize = -1;

  protected MenuEntry(byte _type) {
    this.type = _type;
    // _type is used as an array index, so it must be a valid, non-negative index into policies.
    this.minSize = InputValidator.policies[_type].first;
    this.maxSize = InputValidator.policies[_type].second;
  }

  protected final void setLabelId(int _id) {
    this.labelId = _id;
  }

  protected final void setHintId(int _id) {
    this.hintId = _id;
  }

  protected final void setValueId(int _id) {
    this.valueId = _id;
  }

  protected final void setRows(int _r) {
    this.rows = _r;
  }
  
  protected final void setCols(int _c) {
    this.cols = _c;
  }

  final void validate() {
    if (this.labelId == -1) throw new Error();
    if (this.hintId == -1) throw new Error();
    if (this.valueId == -1) throw new Error();
    if (this.rows < 0) throw new Error();
    if (this.cols < 0) throw new Error();
    if (this.minSize < 0) throw new Error();
    if (this.maxSize < 0) throw new Error();
  }

  public final byte getType() {
    return this.type;
  }

  public final String getLabel() {
    return TextTable.get(this.labelId);
  }

  public final String getHintText() {
    return TextTable.get(this.hintId);
  }

  public final String getValueText() {
    return TextTable.get(this.valueId);
  }

  public final int getRows() {
    return this.rows;
  }
  
  public final int getCols() {
    return this.cols;
  }
}
