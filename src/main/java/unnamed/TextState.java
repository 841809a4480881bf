package unnamed;

/**
 * Internal line state for text flow.
 */
final class TextState {
  /* line cursor */
  short startX;
  short startY;
  short leftPad;
  short rightPad;
  short topPad;

  /* flow */
  TextState next = null;

  /* style */
  byte styleCode;
  byte styleMask;
  boolean bold = false;
  boolean italic = false;

  /* metrics */
  int lineWidth;

  /**
   * Create an empty state.
   */
  TextState(TextLayout layout) {
    this.startX = 0;
    this.startY = 0;
    this.styleCode = 0;
    this.styleMask = 0;
    this.lineWidth = 0;
  }

  /**
   * Copy a state.
   */
  TextState(TextLayout layout, TextState other) {
    this.startX = other.startX;
    this.startY = other.startY;
    this.styleCode = other.styleCode;
    this.styleMask = other.styleMask;
    this.bold = other.bold;
    this.italic = other.italic;
    this.lineWidth = other.lineWidth;
    this.leftPad = other.leftPad;
    this.rightPad = other.rightPad;
    this.topPad = other.topPad;
    this.next = other.next;
  }
}
