/*
 * Runs an in-game shop through one shared instance, in two layouts chosen by mode. Mode 0 is a
 * list carried by a Walker that slides in and out, and mode 1 is a shorter list drawn inside the
 * GameHud side panel. Callers set mode, phase and, where needed, rewards, then call loadGoods;
 * update and paint then run each frame. While the menu is open, a small state machine moves
 * between browsing, confirm and message states, and the try-buy and purchase methods act on the
 * hero and save data. When the slide-out animation ends, exitShop hands control back according to
 * phase and resets mode to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen
{

    /**
     * Created on first request by getInstance and kept for the rest of the run, so every field
     * below survives between shop visits.
     */
    private static ShopScreen instance;

    /**
     * Carries the mode 0 menu. In handleMenu, its state 2 is stepped by stepIn until it reads 1,
     * its state 3 by stepOut until it reads 0, and state 1 lets input through.
     */
    private Walker walker;

    /**
     * Static and set by loadGoods to goods.length, so every ShopScreen use sees the count of the
     * last list loaded.
     */
    private static int goodsCount;

    /**
     * Chooses the backdrop in paint (1 draws the scene, 2 updates and draws the world) and where
     * exitShop returns.
     */
    private byte phase;

    /**
     * 1 is browsing the list, 2 is showing the message after a purchase, 3 is a plain message and
     * 4 is waiting for confirmation. paint reads it to pick the text area and corner buttons.
     */
    private byte state;

    /**
     * Cursor over goods positions, rebuilt by loadGoods with goodsCount and 3. drawItems draws the
     * rows from getStart to getEnd.
     */
    private CyclicCursor cursor;

    /**
     * Parallel to goods: tiles[i] animates goods[i]. refreshSelection gives the head tile column 0
     * and every other tile column 1.
     */
    private TileView[] tiles;

    private CyclicCursor pairCursor = new CyclicCursor(2, 2);

    /**
     * Item kinds in list order. A kind indexes itemCosts, itemDescriptions and descImages
     * directly, and the prop image arrays at kind - 1.
     */
    private static byte[] goods;

    /**
     * Cursor position recorded by selectItem. purchase compares the bought position with it.
     */
    private int suggestedIndex;

    /**
     * Set by selectItem and cleared only by exitShop in phase 2, which turns it into an event
     * change.
     */
    private boolean itemSuggested;

    /**
     * Set by tryBuyMilk when it asks its question. While it is set, A and B do nothing and mode 1
     * paint draws the text area. The next buy press on that good, or F in mode 1, clears it.
     */
    private boolean overLimitAsked;

    // frames left before the tooltip is drawn
    private int tooltipDelay = 5;

    /**
     * Set by purchase when the suggested position is bought. exitShop uses it to choose the reward
     * and then clears it.
     */
    private boolean suggestedBought;

    /**
     * Row pitch in drawItems, also used by drawTooltip to step below the selected row.
     */
    final byte rowHeight = 42;

    /**
     * Fixed width the tooltip text is laid out in.
     */
    private int tooltipWidth = 150;

    /**
     * Replaced by the laid-out text height on each refreshTooltip.
     */
    private int tooltipHeight = 100;

    private TextLayout tooltipLayout;

    private TextPrinter tooltipPrinter = new TextPrinter();

    /**
     * Two event ids. exitShop uses index 0 when the suggested item was not bought and index 1 when
     * it was.
     */
    private int[] rewards;

    /**
     * 0 for the Walker list, 1 for the GameHud list. exitShop resets it to 0.
     */
    private byte mode;

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static ShopScreen getInstance()
    {
        if (ShopScreen.instance == null)
        {
            ShopScreen.instance = new ShopScreen();
        }
        return ShopScreen.instance;
    }

    private ShopScreen()
    {
        walker = new Walker();
        // The base is set once at the horizontal centre, 16 px above the screen bottom.
        walker.setBase(GameCanvas.halfWidth, GameCanvas.screenHeight - 16);
    }

    public void setPhase(byte phase)
    {
        this.phase = phase;
    }

    private void setState(byte state)
    {
        this.state = state;
    }

    /**
     * Must follow setMode, because the goods list, cursor and entry animation depend on mode. It
     * builds one tile per good, then refreshSelection marks the head and builds the tooltip, so
     * the tiles must exist first. It ends in state 1, ready for input.
     */
    public void loadGoods()
    {
        switch (mode)
        {
        default:
            break;
        case 0:
            // At stage (4, 1) the list has nine goods and ends with kind 12; elsewhere it has the
            // first eight.
            if (GameManager.getInstance().isCurrentStage(4, 1))
            {
                goods = (new byte[] {
                    1, 4, 9, 10, 11, 14, 16, 15, 12
                });
            }
            else
            {
                goods = (new byte[] {
                    1, 4, 9, 10, 11, 14, 16, 15
                });
            }
            goodsCount = goods.length;
            cursor = new CyclicCursor(goodsCount, 3);
            // Only starts the entry animation; handleMenu advances it frame by frame through the
            // Walker's state 2.
            walker.slideInFromTop();
            break;

        case 1:
            goods = (new byte[] {
                3, 13, 5
            });
            goodsCount = goods.length;
            cursor = new CyclicCursor(goodsCount, 3);
            // Mode 1 animates the GameHud instead of the Walker, and handleHudMenu advances it.
            GameHud.getInstance().slideInFromTop();
            break;
        }
        // Arrays are indexed by kind - 1, so kind 9 uses element 8 and kind 1 uses element 0.
        Image images[] = GameManager.propImagesStatic;
        Background backgrounds[] = GameManager.propSpritesStatic;
        tiles = new TileView[goodsCount];
        for (int index = 0; index < goodsCount; index++)
        {
            tiles[index] = new TileView(images[goods[index] - 1], backgrounds[goods[index] - 1]);
        }

        refreshSelection();
        GameManager.getInstance().showOverlay();
        setState((byte)1);
    }

    /**
     * Maps an item id to its place in the mode 0 list so the cursor can start on it. The positions
     * follow that list's order: yf 0 (kind 1), mt 1 (kind 4), zs 2 (kind 9), gj 3 (kind 10), bz 4
     * (kind 11), holyAxe 5, holySpear 6, holyDagger 7, crown 8. An id with no match leaves
     * position 0. The cursor must already exist, so this call belongs after loadGoods.
     */
    public void selectItem(int item)
    {
        int index = 0;
        if (item == PlayerProfile.yf)
        {
            index = 0;
        }
        else
        if (item == PlayerProfile.mt)
        {
            index = 1;
        }
        else
        if (item == PlayerProfile.zs)
        {
            index = 2;
        }
        else
        if (item == PlayerProfile.gj)
        {
            index = 3;
        }
        else
        if (item == PlayerProfile.bz)
        {
            index = 4;
        }
        else
        if (item == PlayerProfile.holyAxe)
        {
            index = 5;
        }
        else
        if (item == PlayerProfile.holySpear)
        {
            index = 6;
        }
        else
        if (item == PlayerProfile.holyDagger)
        {
            index = 7;
        }
        else
        if (item == PlayerProfile.crown)
        {
            index = 8;
        }
        // Recorded so purchase can tell whether the suggested position was bought.
        suggestedIndex = index;
        cursor.seek(index);
        itemSuggested = true;
        refreshTooltip();
    }

    /**
     * Per-frame entry. The HUD and the tooltip countdown advance first, then the current layout
     * handles its animation or input.
     */
    public void update()
    {
        GameManager.getInstance().updateHud();
        tickTooltipDelay();
        switch (mode)
        {
        default:
            break;
        case 0:
            handleMenu();
            break;

        case 1:
            handleHudMenu();
            break;
        }
    }

    /**
     * Counts down to 0, and drawTooltip draws nothing until it gets there. With the reset value of
     * 5, the tooltip shows on the fifth update after the last move.
     */
    private void tickTooltipDelay()
    {
        if (tooltipDelay > 0)
        {
            tooltipDelay--;
        }
    }

    /**
     * Same flow as handleMenu, driven by the GameHud menu state. Input is read only in state 1,
     * and the exit runs once the slide-out reaches 0.
     */
    private void handleHudMenu()
    {
        GameHud gamehud = GameHud.getInstance();
        switch (gamehud.getMenuState())
        {
        default:
            break;
        case 1:
            handleState();
            break;

        case 2:
            gamehud.stepIn(false);
            byte leftState = gamehud.getMenuState();
            resetTooltipDelay();
            switch (leftState)
            {
            case 0:
                break;

            case 1:
                // Runs on the frame the slide-in finishes, when stepIn has moved the state to 1.
                GameManager.applyCameraSetup(GameManager.getInstance().wobble, GameManager.getInstance().camera, 1, false);
                break;
            }
            break;

        case 3:
            gamehud.stepOut(false);
            byte rightState = gamehud.getMenuState();
            resetTooltipDelay();
            switch (rightState)
            {
            case 0:
                // Runs on the frame the slide-out finishes: the overlay shown by loadGoods is
                // hidden before control leaves the shop.
                GameManager.getInstance().hideOverlay();
                exitShop();
                break;

            case 1:
                break;
            }
            break;
        }
    }

    /**
     * There is no default branch, so a Walker in state 0 or any other value leaves the frame
     * without input.
     */
    public void handleMenu()
    {
        switch (walker.getState())
        {
        case 1:
            handleState();
            break;

        case 2:
            walker.stepIn(false);
            byte leftState = walker.getState();
            resetTooltipDelay();
            switch (leftState)
            {
            case 0:
                break;

            case 1:
                GameManager.applyCameraSetup(GameManager.getInstance().wobble, GameManager.getInstance().camera, 1, false);
                break;
            }
            break;

        case 3:
            walker.stepOut(false);
            byte rightState = walker.getState();
            resetTooltipDelay();
            switch (rightState)
            {
            case 0:
                GameManager.getInstance().hideOverlay();
                exitShop();
                break;

            case 1:
                break;
            }
            break;
        }
    }

    /**
     * Dispatches on the shop's own state; only state 1 moves the cursor or starts a purchase.
     */
    private void handleState()
    {
        switch (state)
        {
        default:
            break;
        case 1:
            handleInput();
            break;

        case 2:
            handlePurchaseMessage();
            break;

        case 3:
            handlePlainMessage();
            break;

        case 4:
            handleConfirm();
            break;
        }
    }

    public void resetTooltipDelay()
    {
        tooltipDelay = 5;
    }

    /**
     * A and B move the cursor one step each way around the list, E tries to buy the good under the
     * cursor and F leaves. The checks are else-if, so at most one key acts per frame.
     */
    private void handleInput()
    {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_A))
        {
            if (overLimitAsked)
            {
                return;
            }
            // After a move, the tile columns and tooltip text are refreshed and the tooltip is
            // hidden again for 5 frames.
            cursor.retreat(1);
            refreshSelection();
            resetTooltipDelay();
        }
        else
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_B))
        {
            if (overLimitAsked)
            {
                return;
            }
            cursor.advance(1);
            refreshSelection();
            resetTooltipDelay();
        }
        else
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isTouched(KeyBindings.MASK_E))
        {
            // The switch is on the good's kind, not on its position, so the same handler serves
            // both lists.
            int head = cursor.getHead();
            switch (goods[head])
            {
            case 1:
                tryBuyHealthMilk();
                break;

            case 3:
                tryBuySkillTonic();
                break;

            case 4:
                tryBuySkillRefill();
                break;

            case 5:
                // A second E on this good, while its question is pending, also lands here and lets
                // tryBuyMilk go on.
                tryBuyMilk();
                break;

            case 9:
                tryBuySpeedBoost();
                break;

            case 10:
                tryBuyAttackBoost();
                break;

            case 11:
                tryBuyShield();
                break;

            case 14:
                tryBuyHolyAxe();
                break;

            case 16:
                tryBuyHolySpear();
                break;

            case 15:
                tryBuyHolyDagger();
                break;

            case 12:
                tryBuyCrown();
                break;

            case 13:
                tryBuyPotion();
                break;
            }
        }
        else
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isTouched(KeyBindings.MASK_F))
        {
            switch (mode)
            {
            case 0:
                // Starts the exit. handleMenu then steps the Walker's state 3 and calls exitShop
                // when it reaches 0.
                walker.slideOutDown();
                break;

            case 1:
                // In mode 1, the first F only dismisses the pending question; a second F starts
                // the slide-out.
                if (overLimitAsked)
                {
                    overLimitAsked = false;
                    break;
                }
                GameHud.getInstance().slideOutDown();
                break;
            }
        }
    }

    /**
     * Compares the hero's gold field with two limits. At 9999 or more it shows a message. From
     * 8000 to 9998 the first press puts a question in the text area and sets overLimitAsked
     * without changing state, so state stays 1. Example: with 8500, the first E asks, and the
     * second E clears the flag and calls applyPosition(14, 2). Below 8000 it calls applyPosition
     * at once.
     */
    private void tryBuyMilk()
    {
        int milk = GameManager.getInstance().player.gold;
        if (milk >= 9999)
        {
            showMessage("\u725b\u5976\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650\uff0c\u65e0\u6cd5\u7ee7\u7eed\u8d2d\u4e70\u3002");
        }
        else if (milk >= 8000 && !overLimitAsked)
        {
            Hud.getInstance().setEmptyText("\u725b\u5976\u6570\u91cf\u4e0a\u9650\u4e3a9999\uff0c\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70\uff1f");
            overLimitAsked = true;
        }
        else
        {
            overLimitAsked = false;
            GameScreen screen = GameScreen.getInstance();
            screen.applyPosition(14, 2);
        }
    }

    /**
     * Phase 2 resumes the game. If selectItem made a suggestion, event 21 with id rewards[1]
     * (suggestion bought) or rewards[0] (not bought) gets variant 1, so rewards must hold two
     * entries by then. Phase 1 returns to the pause menu.
     */
    private void exitShop()
    {
        switch (phase)
        {
        case 2:
            GameManager.getInstance().resume();
            if (itemSuggested)
            {
                int rewardIndex = 0;
                if (suggestedBought)
                {
                    rewardIndex = 1;
                }
                suggestedBought = false;
                itemSuggested = false;
                GameManager.getInstance().findEventById((byte)21, rewards[rewardIndex]).setVariant(1);
            }
            break;

        case 1:
            GameManager.getInstance().showPauseMenu();
            break;
        }
        // Reset so the next opening uses the Walker list unless setMode is called first.
        mode = 0;
    }

    /**
     * Loops over the cursor capacity, which loadGoods sets to goodsCount, so every tile gets a
     * column.
     */
    private void refreshSelection()
    {
        int head = cursor.getHead();
        int capacity = cursor.getCapacity();
        for (int index = 0; index < capacity; index++)
        {
            int column = index != head ? 1 : 0;
            tiles[index].setColumn(column);
        }

        refreshTooltip();
    }

    /**
     * Puts a confirmation text in the text area and switches to state 4, where handleConfirm waits
     * for E or F.
     */
    private void showMilkConfirm(){
        Hud.getInstance().setEmptyText("\u4f60\u771f\u7684\u8981\u62ff\u725b\u5976\u6765\u6362\u8fd9\u4e2a\uff1f");
        setState((byte)4);
    }

    /**
     * Each try-buy method first checks whether the hero needs the item, then whether it is
     * affordable, and only then asks for confirmation. Here the need is a value below its maximum,
     * and the cost is itemCosts[1].
     */
    private void tryBuyHealthMilk() {
        Hero hero = GameManager.getInstance().player;
        if (hero.getValue() < hero.getMaxValue()) {
            if(hasEnoughMilk(GameText.itemCosts[1])){
                showMilkConfirm();
            }else{
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        }else{
            showMessage("\u60a8\u5f88\u5065\u58ee\uff01\u8fd8\u662f\u770b\u770b\u522b\u7684\u5546\u54c1\u5427\uff01");
        }
    }

    /**
     * Checks skill slot 1 against its maximum level; the cost is read at index 4, this good's
     * kind.
     */
    private void tryBuySkillRefill() {
        Hero hero = GameManager.getInstance().player;
        if (hero.getSkillLevel(1) < hero.getMaxSkillLevel(1)) {
            if(hasEnoughMilk(GameText.itemCosts[4])){
                showMilkConfirm();
            }else{
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        }else{
            showMessage("\u4f60\u7684\u6280\u80fd\u8fd8\u672a\u4f7f\u7528\uff0c\u4e0d\u9700\u8981\u8865\u5145\uff01");
        }
    }

    /**
     * Buff id 2 must be absent, so this boost cannot be stacked.
     */
    private void tryBuySpeedBoost() {
        Hero hero = GameManager.getInstance().player;
        if (!hero.hasBuff((byte)2)) {
            if(hasEnoughMilk(GameText.itemCosts[9])){
                showMilkConfirm();
            }else{
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        }else{
            showMessage("\u5df2\u6709\u52a0\u901f\u6548\u679c\uff0c\u6548\u679c\u65e0\u6cd5\u53e0\u52a0\uff01");
        }
    }

    /**
     * Buff id 1 must be absent; otherwise the method works like tryBuySpeedBoost.
     */
    private void tryBuyAttackBoost() {
        Hero hero = GameManager.getInstance().player;
        if (!hero.hasBuff((byte)1)) {
            if(hasEnoughMilk(GameText.itemCosts[10])){
                showMilkConfirm();
            }else{
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        }else{
            showMessage("\u5df2\u6709\u653b\u51fb\u589e\u5f3a\u6548\u679c\uff0c\u6548\u679c\u65e0\u6cd5\u53e0\u52a0\uff01");
        }
    }

    /**
     * A shield is offered only while shieldValue is 0 or below.
     */
    private void tryBuyShield() {
        Hero hero = GameManager.getInstance().player;
        if (hero.shieldValue<=0) {
            if (hasEnoughMilk(GameText.itemCosts[11])) {
                showMilkConfirm();
            } else {
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        } else {
            showMessage("\u60a8\u5df2\u7ecf\u6709\u62a4\u76fe\u4e86\uff01");
        }
    }

    /**
     * Integer division yields at least 1 exactly when gold reaches the cost, for a positive cost.
     * Example: 150 / 200 is 0, so false; 200 / 200 is 1, so true.
     */
    private boolean hasEnoughMilk(int needGoldCount){
        return ((GameManager.getInstance().player.getGold() / needGoldCount) >= 1);
    }

    /**
     * State 3 keeps the message up until handlePlainMessage sees E.
     */
    private void showMessage(String message){
        Hud.getInstance().setEmptyText(message);
        setState((byte) 3);
    }

    /**
     * The hero must already have this partner, afford the pack and hold fewer than 99.
     * showMilkConfirm sets state 4 first, and the following setEmptyText then replaces its text
     * with this good's own confirmation.
     */
    private void tryBuyHolyAxe() {
        Hero hero = GameManager.getInstance().player;
        if (hero.hasPartnerId(Direction.HOLY_AXE_HASH)) {
            if (hasEnoughMilk(GameText.itemCosts[14])) {
                if(hero.findPartnerById(Direction.HOLY_AXE_HASH).getCount()<99){
                    showMilkConfirm();
                    Hud.getInstance().setEmptyText("\u8981\u786e\u8ba4\u7ee7\u7eed\u8d2d\u4e70\u4e48\uff1f\u60a8\u80fd\u643a\u5e26\u7684\u6570\u91cf\u4e0a\u9650\u662f99\uff01");
                }else{
                    showMessage("\u60a8\u53ef\u4ee5\u643a\u5e26\u7684\u6570\u91cf\u5df2\u8fbe\u5230\u4e0a\u9650\uff01");
                }
            } else {
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        } else {
            showMessage("\u771f\u9057\u61be\uff0c\u60a8\u597d\u50cf\u8fd8\u4e0d\u4f1a\u4f7f\u7528\u5723\u65a7\uff01");
        }

    }

    /**
     * Same checks as tryBuyHolyAxe, for the spear partner id and cost index 16.
     */
    private void tryBuyHolySpear() {
        Hero hero = GameManager.getInstance().player;
        if (hero.hasPartnerId(Direction.HOLY_SPEAR_HASH)) {
            if (hasEnoughMilk(GameText.itemCosts[16])) {
                if(hero.findPartnerById(Direction.HOLY_SPEAR_HASH).getCount()<99){
                    showMilkConfirm();
                    Hud.getInstance().setEmptyText("\u8981\u786e\u8ba4\u7ee7\u7eed\u8d2d\u4e70\u4e48\uff1f\u60a8\u80fd\u643a\u5e26\u7684\u6570\u91cf\u4e0a\u9650\u662f99\uff01");
                }else{
                    showMessage("\u60a8\u53ef\u4ee5\u643a\u5e26\u7684\u6570\u91cf\u5df2\u8fbe\u5230\u4e0a\u9650\uff01");
                }
            } else {
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        } else {
            showMessage("\u771f\u9057\u61be\uff0c\u60a8\u597d\u50cf\u8fd8\u4e0d\u4f1a\u4f7f\u7528\u5723\u77db\uff01");
        }
    }

    /**
     * Same checks as tryBuyHolyAxe, for the dagger partner id and cost index 15.
     */
    private void tryBuyHolyDagger() {
        Hero hero = GameManager.getInstance().player;
        if (hero.hasPartnerId(Direction.HOLY_DAGGER_HASH)) {
            if (hasEnoughMilk(GameText.itemCosts[15])) {
                if(hero.findPartnerById(Direction.HOLY_DAGGER_HASH).getCount()<99){
                    showMilkConfirm();
                    Hud.getInstance().setEmptyText("\u8981\u786e\u8ba4\u7ee7\u7eed\u8d2d\u4e70\u4e48\uff1f\u60a8\u80fd\u643a\u5e26\u7684\u6570\u91cf\u4e0a\u9650\u662f99\uff01");
                }else{
                    showMessage("\u60a8\u53ef\u4ee5\u643a\u5e26\u7684\u6570\u91cf\u5df2\u8fbe\u5230\u4e0a\u9650\uff01");
                }
            } else {
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        } else {
            showMessage("\u771f\u9057\u61be\uff0c\u60a8\u597d\u50cf\u8fd8\u4e0d\u4f1a\u4f7f\u7528\u5723\u98de\u5200\uff01");
        }
    }

    /**
     * Refused once crownGranted or versionOpened is set. Otherwise it needs only the cost at index
     * 12.
     */
    private void tryBuyCrown() {
        if (GameManager.crownGranted || GameManager.versionOpened) {
            showMessage("\u4f60\u5df2\u7ecf\u83b7\u5f97\u8fc7\u51a5\u738b\u7684\u627f\u8ba4\u4e86\uff0c\u4e0d\u9700\u8981\u518d\u4e70\u8fd9\u4e2a\u73a9\u610f\u513f\u4e86\uff01");
        } else {
            if (hasEnoughMilk(GameText.itemCosts[12])) {
                showMilkConfirm();
            } else {
                showMessage("\u60a8\u7684\u725b\u5976\u4e0d\u8db3\uff01");
            }
        }
    }

    /**
     * When skill slot 0 is below its maximum, it goes straight to applyPosition(2, 2) with no gold
     * check or confirm step here.
     */
    private void tryBuySkillTonic() {
        Hero hero = GameManager.getInstance().player;
        if (hero.getSkillLevel(0) < hero.getMaxSkillLevel(0)) {
            GameScreen screen = GameScreen.getInstance();
            screen.applyPosition(2, 2);
        }else{
            showMessage("\u4f60\u7684\u6280\u80fd\u8fd8\u672a\u4f7f\u7528\uff0c\u4e0d\u9700\u8981\u8865\u5145\uff01");
        }
    }

    /**
     * Allowed once: the potionTaken flag, which purchase sets and saves, blocks later attempts.
     */
    private void tryBuyPotion() {
        if (!GameManager.potionTaken) {
            GameScreen screen = GameScreen.getInstance();
            screen.applyPosition(13, 2);
        }else{
            showMessage("\u4f60\u5df2\u7ecf\u4e70\u8fc7\u8fd9\u74f6\u836f\u6c34\u4e86\uff0c\u51e1\u4eba\u6ca1\u6cd5\u627f\u53d7\u4e24\u74f6\u836f\u5242\u7684\u529b\u91cf\uff01");
        }
    }

    /**
     * E completes the purchase, and F goes back to browsing without spending anything.
     */
    private void handleConfirm()
    {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isTouched(KeyBindings.MASK_E))
        {
            purchase();
        }
        else
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isTouched(KeyBindings.MASK_F))
        {
            setState((byte)1);
        }
    }

    /**
     * Applies the good under the cursor and, for most kinds, subtracts itemCosts[kind]. Kinds 3,
     * 13 and 5 spend no gold here: they save player data or a flag instead and show their own
     * message. Kind 5 adds 2000 gold. The method is public and reads the cursor head, so it acts
     * on whatever good is selected when it is called.
     */
    public void purchase()
    {
        Hero hero = GameManager.getInstance().player;
        int index = cursor.getHead();
        byte kind = goods[index];
        String s = "\u597d\u7684\uff0c\u4e70\u5356\u6210\u4ea4\uff01\u671f\u5f85\u4f60\u7684\u4e0b\u6b21\u5149\u4e34\uff01";
        switch (kind)
        {
        case 1:
            GameManager.createItemById(PlayerProfile.yf).apply();
            hero.spendGold(GameText.itemCosts[1]);
            break;

        case 9:
            GameManager.createItemById(PlayerProfile.zs).apply();
            hero.spendGold(GameText.itemCosts[9]);
            break;

        case 10:
            GameManager.createItemById(PlayerProfile.gj).apply();
            hero.spendGold(GameText.itemCosts[10]);
            break;

        case 3:
            GameManager.createItemById(PlayerProfile.sp).apply();
            GameManager.getInstance().savePlayerData();
            s = "\u9053\u5177\u8d2d\u4e70\u6210\u529f\uff01";
            break;

        case 4:
            GameManager.createItemById(PlayerProfile.mt).apply();
            hero.spendGold(GameText.itemCosts[4]);
            break;

        case 12:
            // The static flag is saved under a fixed key and also flips event 8, id 1, to variant
            // 1, so tryBuyCrown refuses later purchases.
            GameManager.crownGranted = true;
            SaveData.getInstance().setBoolean("shengjiachong", GameManager.crownGranted);
            GameManager.getInstance().findEventById((byte)8, 1).setVariant(1);
            hero.spendGold(GameText.itemCosts[12]);
            break;

        case 13:
            GameManager.createItemById(PlayerProfile.qi).apply();
            GameManager.potionTaken = true;
            SaveData.getInstance().setBoolean("qiangli", GameManager.potionTaken);
            GameManager.getInstance().player.applyStrengthBoost();
            s = "\u9053\u5177\u8d2d\u4e70\u6210\u529f\uff01";
            break;

        case 11:
            GameManager.createItemById(PlayerProfile.bz).apply();
            hero.spendGold(GameText.itemCosts[11]);
            break;

            case 5:
            GameManager.getInstance().player.addGold(2000);
            GameManager.getInstance().savePlayerData();
            s="\u5151\u6362\u725b\u5976\u6210\u529f\uff01";
            break;
            case 14:
            // Packs add 20 axes, 15 spears or 30 daggers, capped by addToCount. updateWeaponCount
            // follows the change.
            addToCount(hero.findPartnerById(Direction.HOLY_AXE_HASH), 20);
            hero.spendGold(GameText.itemCosts[14]);
            GameManager.getInstance().updateWeaponCount();
            break;
            case 16:
            addToCount(hero.findPartnerById(Direction.HOLY_SPEAR_HASH), 15);
            hero.spendGold(GameText.itemCosts[16]);
            GameManager.getInstance().updateWeaponCount();
            break;
            case 15:
            addToCount(hero.findPartnerById(Direction.HOLY_DAGGER_HASH), 30);
            hero.spendGold(GameText.itemCosts[15]);
            GameManager.getInstance().updateWeaponCount();
            break;
        }
        // Compares cursor positions, not kinds, with the position selectItem recorded.
        if (itemSuggested && index == suggestedIndex)
        {
            suggestedBought = true;
        }
        Hud.getInstance().setEmptyText(s);
        // Pending presses are cleared after switching to state 2, so handlePurchaseMessage starts
        // with none recorded.
        setState((byte)2);
        GameCanvas.keys.consumePressed(-1L);
    }

    /**
     * A pack adds to the count held, up to the 99 the hero can carry: 25 held and 20 bought give
     * 45.
     */
    private void addToCount(Item held, int amount)
    {
        held.setCount(Math.min(held.getCount() + amount, 99));
    }

    /**
     * Public route into the plain-message state with a failure text. The player dismisses it with
     * E and returns to browsing.
     */
    public void purchaseFailed()
    {
        Hud.getInstance().setEmptyText("\u8d2d\u4e70\u5931\u8d25\uff01");
        setState((byte)3);
    }

    /**
     * Draws in layers: backdrop by phase, then the menu by mode, then the HUD panels, then the
     * state's text area and buttons. In phase 2 the world is also updated here, so it moves on
     * every paint.
     */
    public void paint(Graphics g)
    {
        switch (phase)
        {
        default:
            break;

        case 1:
            GameManager.getInstance().drawScene(g);
            break;

        case 2:
            GameManager.getInstance().updateWorld();
            GameManager.getInstance().drawWorld(g);
            break;
        }
        switch (mode)
        {
        default:
            break;

        case 0:
            drawMenu(g);
            break;

        case 1:
            drawSideInfo(g);
            if (overLimitAsked)
            {
                Hud.getInstance().drawTextArea(g);
            }
            break;
        }
        GameManager.getInstance().drawHudPanels(g);
        Hud hud = Hud.getInstance();
        // States 1 and 4 show both corner buttons, while states 2 and 3 show only button 1, which
        // matches the E-only handlers. States 2, 3 and 4 show the text area.
        switch (state)
        {
        default:
            break;

        case 1:
            hud.drawCornerButtons(g, (byte)1, (byte)1);
            hud.drawCornerButtons(g, (byte)2, (byte)2);
            break;

        case 4:
            hud.drawTextArea(g);
            hud.drawCornerButtons(g, (byte)1, (byte)1);
            hud.drawCornerButtons(g, (byte)2, (byte)2);
            break;

        case 3:
            hud.drawTextArea(g);
            hud.drawCornerButtons(g, (byte)1, (byte)1);
            break;

        case 2:
            hud.drawTextArea(g);
            hud.drawCornerButtons(g, (byte)1, (byte)1);
            break;
        }
    }

    /**
     * Places the GameHud from the HUD camera, draws its left panel and the item panel image, then
     * lays the list out from the GameHud origin.
     */
    private void drawSideInfo(Graphics g)
    {
        GameHud gamehud = GameHud.getInstance();
        gamehud.updateOrigin(Hud.getInstance().getCurrentCamera());
        gamehud.paintLeft(g);
        gamehud.drawLeftImage(g, GameManager.getInstance().itemPanelImage);
        drawItems(g, gamehud.getOriginX(), gamehud.getOriginY());
    }

    /**
     * Converts the Walker's target position from world to screen coordinates through the camera,
     * so the menu follows the slide animation.
     */
    public void drawMenu(Graphics g)
    {
        int walkerX = walker.getTargetX();
        int walkerY = walker.getTargetY();
        Camera camera = GameManager.getInstance().camera;
        drawFrame(g, camera.toLocalX(walkerX), camera.toLocalY(walkerY));
    }

    private void drawFrame(Graphics g, int x, int y)
    {
        drawBackground(g, x, y);
        drawItems(g, x, y);
    }

    /**
     * Fills the frame rect, paints the slate cell, then places three animated sprites: one 227 px
     * above y, and two 95 px to either side and 110 px below that one. Each advanceRow call steps
     * its sprite's animation once per paint.
     */
    private void drawBackground(Graphics g, int x, int y)
    {
        Hud hud = Hud.getInstance();
        Rect rect = hud.shopSlate.grid.getFrameRect(0, 0);
        g.setColor(0xeb9b1e);
        rect.fillAt(g, x, y);
        hud.shopSlate.paintCell(g, 0, 0, x, y);
        int panelX = x;
        int panelY = y - 227;
        hud.shopNpcA.paintCurrent(g, panelX, panelY);
        hud.shopNpcA.advanceRow();
        int buttonOffset = 95;
        int leftX = panelX - buttonOffset;
        int rightX = panelX + buttonOffset;
        int buttonY = panelY + 110;
        hud.shopNpcB.paintCurrent(g, leftX, buttonY);
        hud.shopNpcB.advanceRow();
        hud.shopNpcC.paintCurrent(g, rightX, buttonY);
        hud.shopNpcC.advanceRow();
        // Anchor 17 is HCENTER | TOP in MIDP Graphics, so the image is centred on x.
        g.drawImage(hud.shopTextImage, x, y - 204, 17);
    }

    /**
     * Draws only the cursor's visible rows. Row r sits at y - 167 + 42 * (r - start), shifted 20
     * px higher in mode 1; for example, the second visible row is at y - 125 in mode 0. Each row
     * has a border, an animated tile, a description image and a price, the head row gets the
     * cursor, and the tooltip is anchored at the head row.
     */
    public void drawItems(Graphics g, int x, int y)
    {
        Hud hud = Hud.getInstance();
        int barY = (y - 16);
        int barBottom = y - 17;
        int head = cursor.getHead();
        hud.drawUpDownArrows(g, x, barY, barBottom, 0, cursor.getCapacity() - 1, head);
        int start = cursor.getStart();
        int end = cursor.getEnd();
        int cursorX = 0;
        int cursorY = 0;
        for (int row = start; row <= end; row++)
        {
            byte kind = goods[row];
            int itemX = x - 74;
            int itemY = (y - 167) + rowHeight * (row - start);
            if (mode == 1)
            {
                itemY -= 20;
            }
            // Anchor 20 is TOP | LEFT in MIDP Graphics.
            g.drawImage(hud.shopBorder, itemX, itemY, 20);
            tiles[row].paintCurrent(g, itemX + 17, itemY + 27);
            tiles[row].advanceRow();
            g.drawImage(hud.slateFlute, itemX + 38, itemY + 33, 20);
            g.drawImage(Hud.getInstance().descImages[kind], itemX + 38, itemY + 3, 20);
            int priceX = itemX + 140;
            int priceY = itemY + 30;
            int digits[] = Util.toDigits(GameText.itemCosts[kind]);
            int align = 0;
            // Places the price background one pixel further left than the offset computeOffset
            // returns for the digit count and tile width.
            int bgX = priceX - FrameGrid.computeOffset(hud.digitTiles.getTileWidth(), digits.length, align) - 1;
            // goods 3, 13 and 5 are bought through the payment screen and show no price
            if (kind != 3 && kind != 13 && kind != 5)
            {
                hud.digitTiles.drawFrameRow(g, digits, priceX, priceY, align, 40);
                // Anchor 40 is BOTTOM | RIGHT in MIDP Graphics, so the image ends at bgX and
                // priceY.
                g.drawImage(hud.pNumImage, bgX, priceY, 40);
            }
            if (row == head)
            {
                GameManager.getInstance().drawCursor(g, itemX, itemY);
                cursorX = itemX;
                cursorY = itemY;
            }
        }

        // Offset 35 px right of the cursor row.
        drawTooltip(g, cursorX + 35, cursorY);
    }

    /**
     * Lays out the head good's description in the fixed width and takes the tooltip height from
     * the result, so drawTooltip places and clips it to the real text size.
     */
    private void refreshTooltip()
    {
        int head = cursor.getHead();
        byte kind = goods[head];
        String lines[] = new String[1];
        lines[0] = GameText.itemDescriptions[kind];
        String s = Hud.getInstance().joinLines(lines);
        tooltipLayout = Hud.getInstance().creditLayout.layout(s, tooltipWidth);
        tooltipHeight = tooltipLayout.getTotalHeight();
        tooltipPrinter.setText(tooltipLayout);
        tooltipPrinter.finish();
    }

    /**
     * Draws nothing while the delay runs. If drawing below the row would pass 10 px above the
     * screen bottom, the box goes above the row; otherwise its top is 32 px below y. Example:
     * screenHeight 320, y 200, height 100 gives 342 > 310, so top is 100.
     */
    private void drawTooltip(Graphics g, int x, int y)
    {
        if (tooltipDelay > 0)
        {
            return;
        }
        int top;
        if (y + rowHeight + tooltipHeight > (GameCanvas.screenHeight - 10))
        {
            top = y - tooltipHeight;
        }
        else
        {
            top = (y + rowHeight) - 10;
        }
        // The caller's clip is saved and then restored after drawing. In between, the clip is the
        // box plus a 1 px margin.
        GraphicsUtil.pushClip(g);
        g.setClip(x - 1, top - 1, tooltipWidth + 2, tooltipHeight + 2);
        GameManager.drawStripes(g, x, top, tooltipWidth, tooltipHeight, 0, 60, true);
        tooltipPrinter.draw(g, x, top, 0);
        GraphicsUtil.popClip(g);
    }

    /**
     * Only E leaves the post-purchase message and returns to browsing.
     */
    private void handlePurchaseMessage()
    {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isTouched(KeyBindings.MASK_E))
        {
            setState((byte)1);
        }
    }

    /**
     * Same as handlePurchaseMessage, for messages that follow no purchase.
     */
    private void handlePlainMessage()
    {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isTouched(KeyBindings.MASK_E))
        {
            setState((byte)1);
        }
    }

    /**
     * Used only by exitShop in phase 2 after selectItem, which reads index 0 or 1.
     */
    public void setRewards(int rewards[])
    {
        this.rewards = rewards;
    }

    /**
     * loadGoods reads the mode set here, so call it first.
     */
    public void setMode(byte mode)
    {
        this.mode = mode;
    }
}
