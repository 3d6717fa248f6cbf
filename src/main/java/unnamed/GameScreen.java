/*
 * Shows a purchase or prompt message in a framed text box with confirm, back or retry labels, and
 * routes the player's answer to shop or game-manager actions. onMessage wraps the text to the text
 * area and, when it overflows, snaps the area to whole lines and turns on the scroll markers.
 * update scrolls on every tick and then reads keys or HUD buttons according to the inherited mode,
 * while render draws the same state. createView registers the offers under ids that onAction maps
 * back to their outcome. The singleton reads the static layout when it is first built, so layout
 * must be assigned before the first getInstance call.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {

    /**
     * Created lazily by getInstance; the private constructor means every caller shares this one
     * screen and its text state.
     */
    private static GameScreen instance;

    /**
     * Must be assigned before getInstance first runs, because initLayout takes the text and button
     * rectangles from it.
     */
    public static SpriteFrame layout;
    private TextStyle textBox;
    private TextScroller scroller;
    private TextLayout wrappedText;
    private Rect textArea;
    private boolean hasOverflow;
    private Rect buttonArea;
    private boolean showMarker;
    /**
     * markerY and markerX are set by initLayout: horizontally centred on the text area and 3
     * pixels below its bottom edge.
     */
    private static int markerY;
    private static int markerX;

    // marker above the text, shown while the text can scroll up
    private boolean barVisible;
    // marker below the text, shown while the text can scroll down
    private boolean imageVisible;

    /**
     * The array order matters: addMenuItems pairs each text with an entry id, and onAction handles
     * those same ids.
     */
    private static final String[] messages = new String[]{
            "激活正版，开启所有的关卡，同时得到威力巨大的混沌战魂、护盾宝石激活后的魔力护盾以及和胡夫交易必须的牛奶1000。",
            "胡夫售卖的道具不错吧？当然，他的贪婪也是毋庸质疑的，想要和他进行交易，就要有足够的牛奶。\n兑换2000牛奶吧，为自己补足交易筹码。",
            "又不小心饮恨在关卡中？对没完没了的死亡和跑路感到厌倦？\n在附近的安全点复活吧，附加的10秒无敌，足够您处理任何突发情况。",
            "还在为穿越险地时数量繁多的敌人而苦恼？\n召唤英灵之王吧，强大的君主之魂会扫清所有出现在屏幕内的宵小，为您的前进扫清一条道路。",
            "感觉到敌人的生命力太强韧？\n购买“强力药水”吧，神秘的药剂会让您脱胎换骨，任何敌人在您增强一倍的攻击力下都会灰飞烟灭。"
    };

    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    private GameScreen() {
        initLayout();
    }

    public void applyPosition(int scrollLimit, int contentHeight) {
        super.applyPosition(scrollLimit, contentHeight);
        Hud.getInstance().setState((byte) 30);
    }

    /**
     * Both answers, confirm and cancel, pass through here, so the HUD mode is cleared whichever
     * way the player chose.
     */
    protected void fireAction(boolean b) {
        super.fireAction(b);
        Hud.getInstance().clearMode();
    }

    /**
     * Scrolling is handled before the key checks, so a scroll press on this tick has already
     * updated the markers that mode 0 tests.
     */
    public void update() {
        scrollText();
        switch (getMode()) {
            case 0:
                if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isOkPressed()) {
                    // imageVisible stays true while text remains below, so in mode 0 OK only
                    // dismisses once the player has scrolled to the end.
                    if (!imageVisible) {
                        dismiss();
                    }
                    break;
                } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isCancelPressed()) {
                    fireAction(false);
                }
                break;
            // Mode 2 offers no cancel; only OK is read, and it fires a positive answer.
            case 2:
                if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isOkPressed()) {
                    fireAction(true);
                }
                break;
            // Modes 3 and 4 share input handling and differ only in the label render draws for
            // player 1.
            case 3:
            case 4:
                if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isOkPressed()) {
                    dismiss();
                    break;
                } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isCancelPressed()) {
                    fireAction(false);
                }
                break;
        }
    }

    /**
     * The text is drawn with flag 20, TOP | LEFT, so bit 1 is clear and drawTextBlock uses the
     * left edge of the text area.
     */
    public void render(Graphics g) {
        GraphicsUtil.fillScreen(g, 0);
        g.setColor(0xA07C74);
        buttonArea.fill(g);
        layout.paint(g);
        drawTextBlock(g, 20);
        if (showMarker) {
            if (barVisible) {
                GraphicsUtil.drawRegion(g, Hud.zhishiImage, markerX, textArea.y - 3, 33, 3);
            }
            if (imageVisible) {
                // Anchor 17 is TOP | HCENTER, so the lower marker is centred on markerX just below
                // the text area.
                g.drawImage(Hud.zhishiImage, markerX, markerY, 17);
            }
        }
        switch (getMode()) {
            case 0:
                // This mirrors update: the OK label is hidden exactly while OK is ignored in mode
                // 0.
                if (!imageVisible) {
                    drawButton(g, (byte) 1, (byte) 1);
                }
                drawButton(g, (byte) 5, (byte) 2);
                break;
            case 2:
                drawButton(g, (byte) 1, (byte) 1);
                break;
            case 3:
                drawButton(g, (byte) 6, (byte) 1);
                drawButton(g, (byte) 5, (byte) 2);
                break;
            case 4:
                drawButton(g, (byte) 1, (byte) 1);
                drawButton(g, (byte) 5, (byte) 2);
                break;
        }
    }

    /**
     * Example: a text area at y 40 with height 100 puts the lower marker at y 143.
     */
    private void initLayout() {
        Font f = GameCanvas.getFont();
        scroller = new TextScroller();
        textBox = new TextStyle(null, f, 0, 2);
        textArea = GameScreen.layout.getTextArea();
        buttonArea = GameScreen.layout.getButtonArea();
        markerY = textArea.y + textArea.height + 3;
        markerX = textArea.x + textArea.width/2;
    }

    /**
     * Sets the text to show and prepares scrolling when it does not fit.
     * @param msg message String
     */
    public void onMessage(String msg) {
        if (msg == null) return;
        imageVisible = false;
        barVisible = false;
        wrappedText = textBox.layout(msg, textArea.width);
        // setText reports whether the wrapped lines need more height than the area provides.
        hasOverflow = scroller.setText(wrappedText, textArea);
        if (hasOverflow) {
            // shrink the area to a whole number of lines
            int newHeight = textArea.height/(wrappedText.getLineHeight(0) + 2) * (wrappedText.getLineHeight(0) + 2);
            textArea.height = newHeight;
            scroller.setRange(textArea);
            scroller.alignStart();
            // The text starts at its first line, so only the lower marker shows until the player
            // scrolls.
            imageVisible = true;
        }
        showMarker = hasOverflow;
    }

    /**
     * Runs only for overflowing text. A press of A moves one step (line height + 2) in the
     * positive direction and B one step in the negative. The markers are recomputed only after a
     * move, so they keep their values between presses.
     */
    private void scrollText() {
        int delta;
        if (hasOverflow) {
            delta = 0;
            int scrollDistance = wrappedText.getLineHeight(0) + 2;
            if (GameCanvas.keys.isPressed(KeyBindings.MASK_A)) {
                delta = scrollDistance;
            } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_B)) {
                delta = -scrollDistance;
            }
            if (delta != 0) {
                scroller.scrollBy(delta, true);
                imageVisible = scroller.isTargetPastEnd();
                barVisible = scroller.isBeforeStart();
            }
        }
    }

    /**
     * The clip is pushed, narrowed to the text area and then popped, so lines scrolled outside the
     * box are cut off and later drawing is not clipped. Bit 1 of xFlag switches x to the area's
     * centre; y comes from the scroller position.
     */
    private void drawTextBlock(Graphics g, int xFlag) {
        GraphicsUtil.pushClip(g);
        GraphicsUtil.clipTo(g, textArea);
        g.setColor(0);
        String[] lines = wrappedText.getLines();
        int x = textArea.getX();
        if ((xFlag & 1) != 0) {
            x = textArea.getCenterX();
        }
        Util.drawLines(g,lines, x, scroller.getPosition(), xFlag);
        GraphicsUtil.popClip(g);
    }

    private void drawButton(Graphics g, byte b, byte player) {
        int color = 0xFFD700;
        int x;
        int anchor;
        // Player 1 uses the blue label and player 2 the red label. Their screen sides swap with
        // GameCanvas.running: 40 is BOTTOM | RIGHT and 36 is BOTTOM | LEFT, 2 pixels in from the
        // edge.
        if (player == 1) {
            if (GameCanvas.running) {
                x = GameCanvas.screenWidth - 2;
                anchor = 40;
            } else {
                x = 2;
                anchor = 36;
            }
            color = 0x1AF2FF;
        } else if (player == 2) {
            if (GameCanvas.running) {
                x = 2;
                anchor = 36;
            } else {
                x = GameCanvas.screenWidth - 2;
                anchor = 40;
            }
            color = 0xFF0000;
        } else {
            return;
        }
        int y = GameCanvas.screenHeight - 2;
        String bstr = null;
        // Any code other than 1, 5 or 6 returns before drawing, leaving no label.
        switch (b) {
            case 1:
                bstr = "确定";
                break;
            case 5:
                bstr = "返回";
                break;
            case 6:
                bstr = "重试";
                break;
            default:
                return;
        }
        g.setColor(color);
        g.drawString(bstr, x, y, anchor);
    }

    /**
     * The entries are registered and the game is unpaused before the ReceiptPrinter is built;
     * fillMenu then stores the same ids on it.
     */
    protected Screen createView() {
        addMenuItems();
        Screen.setPaused(false);
        ReceiptPrinter screen = new ReceiptPrinter(2, 165, "001", false, GameMidlet.getInstance(),this);
        fillMenu(screen);
        return screen;
    }

    private void addMenuItems() {
        super.putEntry(12, 4, messages[0]);
        super.putEntry(14, 3, messages[1]);
        super.putEntry(10, 5, messages[2]);
        super.putEntry(2, 1, messages[3]);
        super.putEntry(13, 2, messages[4]);
    }

    /**
     * The cast relies on createView always passing the ReceiptPrinter it just built.
     */
    private final void fillMenu(Screen screen) {
        ReceiptPrinter notes = (ReceiptPrinter) screen;
        notes.storeEntry(12, "01", 4);
        notes.storeEntry(14, "06", 3);
        notes.storeEntry(10, "02", 1);
        notes.storeEntry(2, "03", 1);
        notes.storeEntry(13, "10", 2);
    }

    /**
     * actionType is true for confirm and false for cancel. Ids 2, 13 and 14 go to the shop, 10 to
     * reviving, and 12 to unlocking; any other id is ignored.
     */
    public void onAction(int id, boolean actionType) {
        switch (id) {
            case 2:
            case 13:
            case 14:
                if (actionType) {
                    ShopScreen.getInstance().purchase();
                } else {
                    ShopScreen.getInstance().purchaseFailed();
                }
                break;
            case 10:
                if (actionType) {
                    GameManager.getInstance().reviveAtSafePoint();
                } else {
                    GameManager.getInstance().cancelRevive();
                }
                break;
            case 12:
                if (actionType) {
                    GameManager.getInstance().unlockFullVersion();
                } else {
                    GameManager.getInstance().cancelUnlock();
                }
                break;
            default:
                break;
        }
    }
}
