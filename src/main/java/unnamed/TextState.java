package unnamed;

/**
 * One run of a TextLayout: its characters, position, style and line break.
 */
final class TextState {
  /* characters and position */
  short start;
  short length;
  short x;
  short baseline;
  short width;

  /* flow */
  TextState next = null;

  /* style and line breaks */
  byte styleCode;
  byte color;
  boolean lineStart = false;
  boolean afterTag = false;

  /* spaces before the run */
  int spaces;

  /**
   * Create an empty state.
   */
  TextState(TextLayout layout) {
    this.start = 0;
    this.length = 0;
    this.styleCode = 0;
    this.color = 0;
    this.spaces = 0;
  }

  /**
   * Copy a state.
   */
  TextState(TextLayout layout, TextState other) {
    this.start = other.start;
    this.length = other.length;
    this.styleCode = other.styleCode;
    this.color = other.color;
    this.lineStart = other.lineStart;
    this.afterTag = other.afterTag;
    this.spaces = other.spaces;
    this.x = other.x;
    this.baseline = other.baseline;
    this.width = other.width;
    this.next = other.next;
  }
}
