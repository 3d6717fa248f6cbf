/*
 * Builds and draws a nine-patch border from the eight cells of a TileView, using the cell
 * numbering in the comment on the class. create stores the size and margins, then layout derives
 * the border insets from the corner cells, the inner and content rectangles, and the repeat
 * offsets for the edge cells. These steps run in that order because each one reads the result of
 * the one before. paint then tiles the edges under clips and draws the four corners on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// === 工具类：SpriteFrame（九宫格边框动画精灵） ===
// 图块序号：0 左上，1 右上，2 右下，3 左下，4 上边，5 右边，6 下边，7 左边
public class SpriteFrame {
	private int topMargin;     // 顶部边距
	private int bottomMargin;  // 底部边距
	private int leftMargin;    // 左侧边距
	private int rightMargin;   // 右侧边距
	private TileView tileset; // 九宫格图片集
	private Rect bounds;      // 整个边框的边界矩形
	private Rect innerRect;  // 内容区域（去除边框后的矩形）
	private Rect contentRect;  // 内容区域（去除边距后的矩形）
	private int insetLeft;    // 左侧内衬宽度（基于边框）
	private int insetRight;   // 右侧内衬宽度
	private int insetTop;     // 顶部内衬宽度
	private int insetBottom;  // 底部内衬宽度
	private int[] rowOffsets; // 垂直方向瓦片偏移（基于内区域）
	private int[] columnOffsets; // 水平方向瓦片偏移

	private SpriteFrame() { }

	/**
	 * 创建一个带有九宫格边框的动画精灵
	 * @param tileset 瓦片图集
	 * @param width 精灵宽度
	 * @param height 精灵的高度
	 * @param topMargin 顶部边距
	 * @param bottomMargin 底部边距
	 * @param leftMargin 左边距
	 * @param rightMargin 右边距
	 */
	public static SpriteFrame create(TileView tileset, int width, int height,
																int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
		SpriteFrame frame = new SpriteFrame();
		frame.tileset = tileset;
		frame.topMargin = topMargin;
		frame.bottomMargin = bottomMargin;
		frame.leftMargin = leftMargin;
		frame.rightMargin = rightMargin;
		// The bounds start at the origin, so getButtonArea and getTextArea currently return the
		// same values as the stored relative rects.
		frame.bounds = new Rect(0, 0, width, height);
		frame.layout();
		return frame;
	}

	// 获取相对原点的内区域（由SpriteFrame动画精灵定义内部可绘制区域）
	public Rect getButtonArea() {
		Rect r = new Rect();
		r.x = bounds.x + innerRect.x;
		r.y = bounds.y + innerRect.y;
		r.width = innerRect.width;
		r.height = innerRect.height;
		return r;
	}

	// 获取相对原点的内容区域（最终的实际内容绘制矩形）
	public Rect getTextArea() {
		Rect r = new Rect();
		r.x = bounds.x + contentRect.x;
		r.y = bounds.y + contentRect.y;
		r.width = contentRect.width;
		r.height = contentRect.height;
		return r;
	}

	private void layout() {
		computeInsets();
		// 基于原点的边框内区域矩形，原点左上角为(0，0)
		innerRect = new Rect();
		innerRect.x = insetLeft;
		innerRect.y = insetTop;
		innerRect.width = bounds.width - insetLeft - insetRight;
		innerRect.height = bounds.height - insetTop - insetBottom;

		// 基于原点的内容区域矩形，原点左上角为(0，0)
		contentRect = new Rect();
		contentRect.x = insetLeft + leftMargin;
		contentRect.y = insetTop + topMargin;
		// For example, a width of 100 with insets of 8 and 8 gives an inner width of 84; left and
		// right margins of 4 then give a content x of 12 and a content width of 76.
		contentRect.width = innerRect.width - leftMargin - rightMargin;
		contentRect.height = innerRect.height - topMargin - bottomMargin;

		computeOffsets();
	}

	/**
	 * Corner cells are drawn at the inner rectangle's corners, so their rectangles reach outward.
	 * A left cell at x -8 gives insetLeft 8, and a right cell at x 0 with width 8 gives insetRight
	 * 8. The larger extent of each corner pair wins.
	 */
	private void computeInsets() {
		int x0 = tileset.createPointFor(0).x;
		int y0 = tileset.createPointFor(0).y;
		int x1 = tileset.createPointFor(1).x + tileset.createPointFor(1).width;
		int y1 = tileset.createPointFor(1).y;
		int x2 = tileset.createPointFor(2).x + tileset.createPointFor(2).width;
		int y2 = tileset.createPointFor(2).y + tileset.createPointFor(2).height;
		int x3 = tileset.createPointFor(3).x;
		int y3 = tileset.createPointFor(3).y + tileset.createPointFor(3).height;
		insetLeft = -Math.min(x0, x3);
		insetRight = Math.max(x1, x2);
		insetTop = -Math.min(y0, y1);
		insetBottom = Math.max(y3, y2);
	}

	private void computeOffsets() {
		int tileHeight = tileset.createPointFor(7).height;
		int tileWidth = tileset.createPointFor(4).width;
		// One extra tile covers the remainder: an inner height of 84 with 10-pixel cells gives 9
		// rows spanning 90, and the clip in paint trims the excess. Cell 7's height also spaces
		// cell 5, and cell 4's width also spaces cell 6; a zero size throws ArithmeticException.
		int rows = innerRect.height / tileHeight + 1;
		int columns = innerRect.width / tileWidth + 1;

		rowOffsets = new int[rows];
		for (int i = 0; i < rows; ++i) {
			rowOffsets[i] = tileHeight * i;
		}

		columnOffsets = new int[columns];
		for (int i = 0; i < columns; ++i) {
			columnOffsets[i] = tileWidth * i;
		}
	}

	/**
	 * 绘制完整边框
	 */
	public void paint(Graphics graphics) {
		int originX = bounds.x;
		int originY = bounds.y;
		int innerX = originX + innerRect.x;
		int innerY = originY + innerRect.y;
		// The first clip limits the side edges to the inner rectangle's height so they stop short
		// of the corners; the second clip does the same horizontally for the top and bottom edges.
		GraphicsUtil.pushClip(graphics);
		graphics.setClip(0, innerY, GameCanvas.screenWidth, innerRect.height);

		for (int i = 0; i < rowOffsets.length; ++i) {
			tileset.paintCell(graphics, 7, 0, innerX, innerY + rowOffsets[i]);
			tileset.paintCell(graphics, 5, 0, innerX + innerRect.width, innerY + rowOffsets[i]);
		}

		graphics.setClip(innerX, 0, innerRect.width, GameCanvas.screenHeight);
		for (int i = 0; i < columnOffsets.length; ++i) {
			tileset.paintCell(graphics, 4, 0, innerX + columnOffsets[i], innerY);
			tileset.paintCell(graphics, 6, 0, innerX + columnOffsets[i], innerY + innerRect.height);
		}

		// The corners are drawn after the saved clip is restored, so they are not trimmed and they
		// cover the ends of the edges.
		GraphicsUtil.popClip(graphics);
		tileset.paintCell(graphics, 0, 0, innerX, innerY);
		tileset.paintCell(graphics, 1, 0, innerX + innerRect.width, innerY);
		tileset.paintCell(graphics, 2, 0, innerX + innerRect.width, innerY + innerRect.height);
		tileset.paintCell(graphics, 3, 0, innerX, innerY + innerRect.height);
	}
}
