/*
 * Shows a dialog panel whose text comes from a table of items, each with an id, a kind that picks
 * the face image, and lines of text. show() sets up the panel for a kind and either slides it in
 * or opens it at once. update() then steps a phase machine from opening through active to closing.
 * In the active phase an E press finishes printing or turns the page, F slides the panel out, and
 * in kind 3 the A and B keys move a cursor over labels. When a kind 3 dialog finishes closing it
 * sets the variant of the event tied to the chosen label.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogScreen {

	/**
	 * itemIds and itemKinds run parallel to the text table: entry i of each belongs to the i-th
	 * group of lines that load() adds.
	 */
	private short[] itemIds;
	private short[] itemKinds;
	private TextPaginator textTable;
	private ScriptRunner slideAnim = new ScriptRunner();
	/**
	 * Holds one of the PHASE_ constants; update() and paint() branch on it.
	 */
	private byte state = PHASE_INACTIVE;
	/**
	 * Holds the kind given to show(). Kind 1 slides in and out sideways and draws a frame, kind 3
	 * shows selectable labels, and other kinds slide out downwards.
	 */
	private byte mode;
	private short panelX;
	private short panelY;
	private short panelWidth;
	private short panelHeight;
	private short contentWidth;
	private short contentHeight;
	private short slideDistance;
	private int[] choiceEventIds;
	private String[] labels;
	private CyclicCursor selector;
	private boolean isEmpty;
	private boolean pendingConfirm;
	public Image faceImage;
	private static final byte PHASE_INACTIVE = 0;
	private static final byte PHASE_OPENING = 1;
	private static final byte PHASE_ACTIVE = 2;
	private static final byte PHASE_CLOSING = 3;

	public void setChoiceEventIds(int[] eventIds) {
		choiceEventIds = eventIds;
	}

	/**
	 * Each entry is an item id. Its position in the table is looked up and that item's first line
	 * becomes the label, so load() must have run.
	 */
	public void setLines(int[] indices) {
		labels = new String[indices.length];
		for (int i = 0; i < indices.length; i++) {
			int index = indexOfItem(indices[i]);
			labels[i] = textTable.getFirstLine(index);
		}
	}

	/**
	 * Reads a short count, then for each item a short id, a short kind, a short line count and
	 * that many UTF strings. Any exception is only reported, so the arrays made before it stay in
	 * place.
	 */
	public void load(String filename) {
		try {
			CachedAsset asset = new ResourceLoader("/r5", false)
					.loadResource(filename);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(asset.getData()));
			short count = input.readShort();
			itemIds = new short[count];
			itemKinds = new short[count];
			textTable = new TextPaginator();
			// The array position of each item is the index that show() and setLines() pass to the
			// text table, so items must be added in file order.
			for (int i = 0; i < count; i++) {
				itemIds[i] = input.readShort();
				itemKinds[i] = input.readShort();
				short lineCount = input.readShort();
				String[] lines = new String[lineCount];
				for (int line = 0; line < lineCount; line++) {
					lines[line] = input.readUTF();
				}
				textTable.addLines(lines);
			}
			input.close();
			input = null;
		} catch (Exception e) {
			Util.printError(e);
		}
	}

	/**
	 * Linear search; returns -1 when no item has this id.
	 */
	private int indexOfItem(int itemId) {
		for (int i = 0; i < itemIds.length; i++) {
			if (itemIds[i] == itemId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An itemId of -1 opens a dialog with no text. Any other id must have been loaded, because the
	 * kind lookup indexes itemKinds with the found position.
	 */
	public void show(int itemId, int kind) {
		int index = -1;
		if (itemId != -1) {
			index = indexOfItem(itemId);
			isEmpty = false;
			if(itemKinds[index] == 0){
				faceImage = GameManager.getInstance().headImage;
			} else if(itemKinds[index] == 1){
				faceImage = GameManager.getInstance().npcHeadImage;
			} else {
				faceImage = null;
			}
		} else {
			Hud.getInstance().menuPrinter.finish();
			textTable.clear();
			isEmpty = true;
		}
		mode = (byte) kind;
		// Kind 1 is inset 8 px from both sides and centred for an 88 px height. Other kinds span
		// the full width and sit 20 px above a 92 px band: a 320 px screen gives panelY 208.
		if (kind == 1) {
			panelX = 8;
			panelY = (short) Hud.getInstance().computeCenterY(88);
		} else {
			panelX = 0;
			panelY = (short) (GameCanvas.screenHeight - 20 - 92);
		}
		// Kind 3 needs setLines() first; the cursor shows every label at once.
		if (kind == 3) {
			selector = new CyclicCursor(labels.length, labels.length);
		}
		// panelX is taken off both sides, so kind 1 on a 240 px screen is 224 px wide. The text
		// area is 24 px narrower and 20 px shorter than the panel.
		panelWidth = (short) (GameCanvas.screenWidth - (panelX * 2));
		panelHeight = 88;
		contentWidth = (short) (panelWidth - 24);
		contentHeight = (short) (panelHeight - 20);
		slideDistance = 6;
		textTable.configure(Hud.getInstance().bossLayout, contentWidth, contentHeight);
		if (index != -1) {
			textTable.paginate(index);
		}
		Hud.getInstance().refresh();
		if (kind == 1) {
			slideIn();
		} else {
			finishOpen();
		}
		// Consuming E and resetting touch stops the press that opened the dialog from being read
		// by handleInput as a new E press.
		GameCanvas.keys.consume(KeyBindings.MASK_E);
		GameCanvas.touch.reset();
	}

	public boolean isShowing() {
		return state != PHASE_INACTIVE;
	}

	public void update() {
		switch (state) {
			case PHASE_OPENING:
				updateOpening();
				break;
			case PHASE_ACTIVE:
				handleInput();
				break;
			case PHASE_CLOSING:
				updateClosing();
				break;
		}
	}

	private void updateOpening() {
		slideAnim.update();
		if (!slideAnim.isRunning()) {
			finishOpen();
		}
	}

	private void updateClosing() {
		slideAnim.update();
		// The panel closes before a kind 3 choice is applied.
		if (!slideAnim.isRunning()) {
			close();
			if (mode == 3) {
				confirmSelection();
			}
		}
	}

	private void handleInput() {
		TextPrinter textPrinter = Hud.getInstance().menuPrinter;
		// While text is still printing, E only completes it. Once printing is done, kind 3 closes
		// the panel, and other kinds turn the page or close after the last page.
		if (GameCanvas.keys.isHeld(KeyBindings.MASK_E) || Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
			GameCanvas.keys.consume(KeyBindings.MASK_E);
			GameCanvas.touch.reset();
			if (textPrinter.isFinished()) {
				if (mode == 3) {
					slideOut();
					return;
				}
				if (textTable.hasNextPage()) {
					textTable.advancePage();
					queueItem();
				} else {
					slideOut();
				}
			} else {
				textPrinter.finish();
			}
			return;
		}
		// F closes the panel in any mode. On a dialog with no text it also sets pendingConfirm, so
		// confirmSelection takes entry 1 instead of the cursor's entry.
		if (GameCanvas.keys.isHeld(KeyBindings.MASK_F) || Hud.getInstance().isTouched(KeyBindings.MASK_F)) {
			GameCanvas.keys.consume(KeyBindings.MASK_F);
			GameCanvas.touch.reset();
			slideOut();
			if(isEmpty){
				pendingConfirm = true;
			}
			return;
		}
		// The cursor moves only in kind 3, once the text has finished printing and a selector
		// exists.
		if (!textPrinter.isFinished() || mode != 3 || selector == null) {
			return;
		}
		if (GameCanvas.keys.isPressed(KeyBindings.MASK_A)) {
			selector.retreat(1);
		} else if (GameCanvas.keys.isPressed(KeyBindings.MASK_B)) {
			selector.advance(1);
		}
	}

	/**
	 * choiceEventIds needs one entry per label, and at least two when pendingConfirm is set.
	 */
	private void confirmSelection() {
		isEmpty = false;
		int selectedIndex;
		// After an F close on an empty dialog, choiceEventIds[1] is used, whatever the cursor
		// shows.
		if(!pendingConfirm){
			selectedIndex = selector.getHead();
		} else {
			selectedIndex = 1;
		}
		pendingConfirm = false;
		GameManager.getInstance().findEventById((byte) 21, choiceEventIds[selectedIndex]).setVariant(1);
	}

	public void paint(Graphics g) {
		Hud hud = Hud.getInstance();
		GameManager manager = GameManager.getInstance();
		int innerLeft = 0;
		int innerTop = 0;
		int innerRight = 0;
		int innerBottom = 0;
		int panelLeft;
		int panelTop;
		// Kind 1 reads the slide value as the panel's x; other kinds read it as the panel's y.
		if (mode == 1) {
			panelLeft = slideAnim.getStepper().getValue();
			panelTop = panelY;
			innerLeft = (panelLeft + 219) - 8;
			innerTop = panelTop + 72;
			hud.drawPanelFrame(g, panelLeft, panelTop, panelWidth, panelHeight);
		} else {
			panelLeft = panelX;
			panelTop = slideAnim.getStepper().getValue();
			innerLeft = panelLeft + 219;
			innerTop = panelTop + 72;
			int iconX = panelLeft + panelWidth;
			int iconY = panelTop;
			// The image is anchored by its bottom-right corner at the panel's top-right corner, so
			// it sits just above the panel's right end.
			if(faceImage != null){
				g.drawImage(faceImage, iconX, iconY, Graphics.RIGHT | Graphics.BOTTOM);
			}

			manager.drawBorder(g, panelLeft, panelTop, panelWidth, panelHeight);
			manager.drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
		}
		// Text, labels and corner buttons are drawn only in the active phase; while sliding, only
		// the panel is drawn.
		if (state == PHASE_ACTIVE) {
			TextPrinter textPrinter = hud.menuPrinter;
			int padding = 12;
			int textX = panelLeft + padding;
			int textY = panelTop + (padding - 2);
			if (!isEmpty) {
				textPrinter.draw(g, textX, textY, Graphics.LEFT | Graphics.TOP);
			}
			if (mode == 3) {
				int start = selector.getStart();
				int end = selector.getEnd();
				int head = selector.getHead();
				// Labels are spaced 20 px apart, starting 15 px into the panel, and the cursor's
				// head gets the highlight colour: index 2 is drawn at panelTop + 55.
				for (int index = start; index <= end; index++) {
					if (index == head) {
						g.setColor(0x22fbfd);
					} else {
						g.setColor(0xb8b6b2);
					}
					int textHeight = 20;
					g.drawString(labels[index], panelLeft + 10, panelTop + 15 + (index * textHeight), Graphics.LEFT | Graphics.TOP);
				}
			}
			if (mode != 1) {
				manager.drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
			}
			hud.drawCornerButtons(g, (byte) 1, (byte) 3);
			hud.drawCornerButtons(g, (byte) 2, (byte) 2);
		}
	}

	/**
	 * Two stages: the panel first moves past its resting place by slideDistance, then back to it.
	 * Kind 1 goes from the screen's right edge to panelX - 6, then to panelX.
	 */
	private void slideIn() {
		if (mode == 1) {
			int start = GameCanvas.screenWidth;
			int mid = panelX - slideDistance;
			slideAnim.initialize(2);
			slideAnim.enqueue(start, mid, -32, -20);
			slideAnim.enqueue(mid, panelX, 4, -1);
			slideAnim.start();
		} else {
			int start = 0;
			int mid = panelY + slideDistance;
			slideAnim.initialize(2);
			slideAnim.enqueue(start, mid, 32, 48);
			slideAnim.enqueue(mid, panelY, -4, 1);
			slideAnim.start();
		}
		state = PHASE_OPENING;
	}

	/**
	 * The reverse of slideIn: a pull back of slideDistance, then off the left edge (end
	 * -panelWidth) for kind 1, or below the bottom edge for other kinds.
	 */
	private void slideOut() {
		if (mode == 1) {
			int start = panelX;
			int mid = panelX + slideDistance;
			int end = -panelWidth;
			slideAnim.initialize(2);
			slideAnim.enqueue(start, mid, 4, -1);
			slideAnim.enqueue(mid, end, -32, -20);
			slideAnim.start();
		} else {
			int start = panelY;
			int mid = panelY - slideDistance;
			int end = GameCanvas.screenHeight;
			slideAnim.initialize(2);
			slideAnim.enqueue(start, mid, -4, 1);
			slideAnim.enqueue(mid, end, 32, 48);
			slideAnim.start();
		}
		state = PHASE_CLOSING;
	}

	/**
	 * Starting the stepper from the resting place to the same place fixes the value paint reads.
	 * The current page is then handed to the printer.
	 */
	private void finishOpen() {
		Stepper stepper = slideAnim.getStepper();
		if (mode == 1) {
			stepper.start(panelX, panelX, 0, 0);
		} else {
			stepper.start(panelY, panelY, 0, 0);
		}
		queueItem();
		state = PHASE_ACTIVE;
	}

	private void close() {
		textTable.clear();
		state = PHASE_INACTIVE;
	}

	/**
	 * A dialog with no text queues nothing; show() already finished the printer, so handleInput
	 * treats the text as printed.
	 */
	private void queueItem() {
		if(!isEmpty){
			TextLayout block = textTable.getCurrentBlock();
			Hud.getInstance().menuPrinter.setText(block);
		}
	}
}
