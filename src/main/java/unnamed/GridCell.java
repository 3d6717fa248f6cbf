package unnamed;

/**
 * Token that also holds its grid row and column.
 */
class GridCell extends Token {
  private int row;
  private int col;

  public GridCell(String text, int row, int col) {
    super(text, (byte) 5);
    this.row = row;
    this.col = col;
  }

  public int getRow() {
    return row;
  }

  public int getCol() {
    return col;
  }

}
