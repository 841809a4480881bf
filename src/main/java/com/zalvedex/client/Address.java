/*
 * Holds a kind byte plus TextTable indices for a label and a body, a length and an offset, each
 * int starting at -1 until set. validate throws Error unless both indices were set and the length
 * is non-negative; the offset is not among its checks.
 */
package com.zalvedex.client;

import unnamed.TextTable;

public final class Address implements Labeled {
   private byte kind;
   private int titleIndex = -1;
   private int bodyIndex = -1;
   private int length = -1;
   private int offset = -1;

   protected Address(byte kind) {
      this.kind = kind;
   }

   protected final void setTitleIndex(int titleIndex) {
      this.titleIndex = titleIndex;
   }

   protected final void setBodyIndex(int bodyIndex) {
      this.bodyIndex = bodyIndex;
   }

   protected final void setLength(int len) {
      this.length = len;
   }

   public final void setOffset(int o) {
      this.offset = o;
   }

   final void validate() {
      if(this.titleIndex == -1) {
         throw new Error();
      } else if(this.bodyIndex == -1) {
         throw new Error();
      } else if(this.length < 0) {
         throw new Error();
      }
   }

   public final byte getKind() {
      return this.kind;
   }

   /**
    * Label and body are looked up in TextTable on every call rather than stored as strings.
    */
   public final String getLabel() {
      return TextTable.get(this.titleIndex);
   }

   public final String getBody() {
      return TextTable.get(this.bodyIndex);
   }

   public final int getLength() {
      return this.length;
   }

   public final int getOffset() {
      return this.offset;
   }
}
