package unnamed;

/**
 * Line label token (kind 5): holds the index of its label in the registry's labels and
 * the width the label takes.
 */
class GridCell extends Token {
  private int labelIndex;
  private int width;

  public GridCell(String text, int labelIndex, int width) {
    super(text, (byte) 5);
    this.labelIndex = labelIndex;
    this.width = width;
  }

  public int getLabelIndex() {
    return labelIndex;
  }

  public int getWidth() {
    return width;
  }

}
