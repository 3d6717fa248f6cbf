/*
 * Runs the game's top-level screen flow as one state machine on a canvas, covering logo, intro,
 * sound prompt, staged loading, main menu, stage select, sound settings, help, about, exit prompt,
 * story scroll and the in-game screens. Each frame, render first runs the update for the current
 * state through updateState and then draws that state through drawState. setState runs the one-time
 * setup for the state it enters. A pause overlay (pauseRequested) replaces both the update and the
 * draw until cancel is pressed. Shared text printers, cameras and token registries are built once
 * during loading and reused by every text screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameMidlet;

public final class Hud extends GameCanvas {
    /**
     * Set by the constructor so static callers reach the single canvas through getInstance.
     */
    private static Hud instance;

    /**
     * State codes: setState, updateState and drawState each switch on these values, so a new state
     * needs a case in all three switches that apply to it.
     */
    private static final byte STATE_LOGO = 1;
    private static final byte STATE_OPTION = 2;
    private static final byte STATE_GAME_INIT = 4;
    private static final byte STATE_MENU = 5;
    private static final byte STATE_STAGE_SELECT = 6;
    private static final byte STATE_NEW_GAME_INTRO = 7;
    private static final byte STATE_GAME = 8;
    private static final byte STATE_SOUND = 9;
    private static final byte STATE_HELP = 10;
    private static final byte STATE_ABOUT = 11;
    private static final byte STATE_EXIT = 13;
    private static final byte STATE_INTRO_NEW = 18;
    private static final byte STATE_STORY = 20;
    private static final byte STATE_BASIC_GAME = 30;
    private static final byte STATE_TRIAL = 50;

    /**
     * Current screen. Assign it only through setState, so that the entry setup for the new screen
     * runs.
     */
    private byte state;
    /**
     * The three load flags make the ensure* methods run their loading once, even though the
     * loading state is entered again after the story scroll.
     */
    private boolean menuLoaded;
    private boolean gameLoaded;
    private boolean stageLoaded;
    /**
     * Set when the canvas is hidden while auto-pause applies. resumeMusic uses it to restart the
     * current music track or clears it.
     */
    private boolean pausedByHide;
    /**
     * When true, updateState only polls for cancel and drawState only draws the pause screen.
     */
    private boolean pauseRequested;

    /**
     * Offscreen buffer, created only when GameText.doubleBuffered is set. Every frame is then drawn
     * here first and copied to the screen.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;

    public TextScroller menuCamera;
    public TextPrinter menuPrinter;
    private TextScroller scrollCamera;
    private TextPrinter scrollPrinter;
    private TokenRegistry menuTokens;
    private TextStyle menuLayout;
    private TextLayout menuText;
    private TokenRegistry settingsTokens;
    public TextStyle settingsLayout;
    private TextLayout settingsText;
    public TokenRegistry shopTokens;
    public TextStyle shopLayout;
    public TextLayout shopText;
    private TokenRegistry emptyTokens;
    public TextStyle emptyLayout;
    public TextLayout emptyText;
    private TokenRegistry resultTokens;
    public TextStyle resultLayout;
    private TokenRegistry creditTokens;
    public TextStyle creditLayout;
    private TokenRegistry bossTokens;
    public TextStyle bossLayout;
    private TextLayout bossText;

    private ColorRamp gridRampA;
    private ColorRamp gridRampB;

    private byte optionIndex;
    private boolean soundOn;
    private byte volumeLevel;
    private byte listIndex;
    /**
     * Camera over the full screen, used by the menu screens and by the wobble transition when not
     * in game mode.
     */
    private Camera defaultCamera = new Camera(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    private Wobble wobble = new Wobble();
    /**
     * Cycles 0..5 through updateBlink.
     */
    private byte tickCounter;
    private Image stage1Name;
    private Image stage2Name;
    private Image stage3Name;
    private TileSheet stageLvlA;
    private TileSheet stageLvlB;
    private TileSheet stageLvlC;
    private TileSheet mapA;
    private TileSheet mapB;
    private Image[] mapImages = new Image[2];
    private TileView chooseArrow;
    private byte stageIndex;
    private boolean movingRight;
    private TileSheet buttonSheet;
    private Image soundOnImage;
    private Image soundOffImage;
    public TileView menuItemSprite;
    private TileSheet menuTiles;
    private TileView smallArrowLeft;
    private TileView smallArrowRight;
    private TileView bigArrowLeft;
    private TileView bigArrowRight;
    private TileView upArrow;
    private TileView downArrow;
    private Image helpImage;
    private Image aboutImage;
    private Image optionImage;
    private TileSheet optionTiles;
    private TileView soundSlider;
    private TileView optionIconB;
    private TileView optionIconA;
    private TileView filmNick;
    private Image filmBg;
    private Image filmText;
    public Image shopTextImage;
    public Image shopBorder;
    public Image slateFlute;
    public TileView shopSlate;
    public TileView shopNpcA;
    public TileView shopNpcB;
    public TileView shopNpcC;
    public Image pNumImage;
    public TileSheet digitTiles;
    public Image[] descImages;
    public static Image zhishiImage;
    /**
     * Progress of the staged loader, from 0 to 100 in steps of 5. It also sets the loading bar
     * width.
     */
    private byte loadProgress;
    /**
     * Static, rebuilt by initMenuList. The codes stand for menu actions in activateMenuItem, and
     * each code is also the frame number drawn from menuTiles.
     */
    private static byte[] mainMenuCodes;
    private Image logoImage;
    private Image menuBgImage;
    private CyclicCursor mainCursor;
    private CellLayout mainLayout;
    public CyclicCursor optionCursor;
    public CellLayout optionLayout;
    private CyclicCursor itemCursor;
    /**
     * Chosen by the open*Screen methods. It decides whether sub-screens draw over the game scene
     * and use the overlay camera, and where they go on exit.
     */
    private boolean inGameMode;
    private SegmentSequencer introSequence = new SegmentSequencer();
    private AlphaImage alphaImage;
    /**
     * Static floor for slideY in the story slide. enterStoryMode resets it to half the screen
     * height.
     */
    private static short scrollLimit = 128;
    private byte subMode;
    /**
     * Vertical offset passed to GameManager.drawSceneTop while the story text scrolls.
     */
    private short topOffset = 60;
    private short slideY;
    private LogoAnimation logoAnim;
    private IntroAnimation introAnim;

    /**
     * True for the logo, sound-prompt, loading and intro states. canAutoPause uses this to leave
     * music alone on those screens.
     */
    private boolean isSpecialState() {
        boolean result = false;
        switch (getState()) {
        case STATE_LOGO:
        case STATE_OPTION:
        case STATE_GAME_INIT:
        case STATE_INTRO_NEW:
            result = true;
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Order matters here. Archive loading is forced before any resource is read. The button sheet
     * loads before the first screen because drawCornerButtons and computeMenuBox use its frame
     * stride. Saved options load before the sound prompt reads SaveData.volume. GameText.mode 5
     * skips the logo and starts at the intro animation.
     */
    public Hud() {
        instance = this;
        ResourceLoader.setForceArchive(true);
        GameCanvas.setFont(GameCanvas.smallFont);
        GameText.initInfo();
        initOffscreen();
        loadButtonImage();
        SaveData.loadOption();
        switch (GameText.mode) {
        case 5:
            setState(STATE_INTRO_NEW);
            break;
        default:
            setState(STATE_LOGO);
            break;
        }
    }

    /**
     * Idempotent guard: the first call loads the menu assets and later calls do nothing.
     */
    private void ensureMenuLoaded() {
        if (!menuLoaded) {
            loadMenuAssets();
            menuLoaded = true;
        }
    }

    /**
     * Loads the GameManager particle, UI, prop and touch resources once.
     */
    private void ensureGameLoaded() {
        if (!gameLoaded) {
            GameManager.getInstance().loadParticleImages();
            GameManager.getInstance().initParticles();
            GameManager.getInstance().loadPropSprites();
            GameManager.getInstance().loadTouchUi();
            gameLoaded = true;
        }
    }

    /**
     * Builds text registries, gradient ramps, config and save progress once. It sits at loading
     * step 40, after ensureGameLoaded at step 25, because buildUi reads GameManager's prop images,
     * coin sprite and icon tiles.
     */
    private void ensureStageLoaded() {
        if (!stageLoaded) {
            buildUi();
            initPanels();
            GameManager.getInstance();
            loadConfig();
            Hero.initKeyMasks();
            resetProgress();
            stageLoaded = true;
        }
    }

    public static Hud getInstance() {
        return instance;
    }

    /**
     * Called by the platform when the canvas leaves the screen. Music is stopped and the pause
     * overlay may be raised.
     */
    protected void hideNotify() {
        pauseGame();
    }

    /**
     * Clearing keys stops a key held before hiding from firing after return. In the game state the
     * GameManager may also be switched to mode 4 when canShowSkill allows it.
     */
    private void pauseGame() {
        GameCanvas.keys.reset();
        MusicManager.getInstance().stopMusic();
        if (canAutoPause()) {
            pausedByHide = true;
        }

        checkPauseRequest();
        if (getState() == STATE_GAME && GameManager.getInstance().canShowSkill()) {
            GameManager.getInstance().setState((byte) 4);
        }
    }

    /**
     * Only clears key state on show. Music restarts later from resumeMusic on the next update, not
     * here.
     */
    private void clearKeys() {
        GameCanvas.keys.reset();
    }

    /**
     * Runs at the start of every update. If the canvas was hidden while auto-pause applied, it
     * replays the current track (loop argument -1) each frame while no music plays and
     * canAutoPause still holds. Once music is playing, it drops the flag.
     */
    public void resumeMusic() {
        if (pausedByHide) {
            if (!MusicManager.getInstance().isMusicPlaying()) {
                if (canAutoPause()) {
                    int track = MusicManager.getInstance().getCurrentTrack();
                    MusicManager.getInstance().playTrack(track, -1);
                }
            } else {
                pausedByHide = false;
            }
        }
    }

    /**
     * True only when a real track is set (not -1 and not track 5), the screen is not one of the
     * special startup states, and GameManager reports it is not running.
     */
    private boolean canAutoPause() {
        int track = MusicManager.getInstance().getCurrentTrack();
        if (track != -1 && track != 5 && !isSpecialState() && !GameManager.getInstance().isLoading()) {
            return true;
        }
        return false;
    }

    protected void showNotify() {
        clearKeys();
    }

    public void startLoop() {
        super.startLoop();
    }

    /**
     * Both update and tick clear the inherited loop reference.
     */
    public void update() {
        super.loop = null;
    }

    public void tick() {
        super.loop = null;
    }

    /**
     * In the game state the pause screen is raised only when GameManager reports no overlay. The
     * basic-game state never pauses here. Every other state always pauses.
     */
    private void checkPauseRequest() {
        if (getState() == STATE_GAME) {
            if (!GameManager.getInstance().isNotOverlay()) {
                return;
            }
        } else if (state == STATE_BASIC_GAME) {
            return;
        }
        pauseRequested = true;
    }

    /**
     * isTouched always returns false, so only a real cancel press closes the pause screen.
     * resumeMusic then tries to resume the music.
     */
    private void handlePauseInput() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || isTouched(KeyBindings.MASK_F)) {
            pauseRequested = false;
            resumeMusic();
        }
    }

    private void drawPauseScreen(Graphics g) {
        // Darkens the whole screen before the pause caption. Anchor 65 is HCENTER|BASELINE, so the
        // text sits on the screen centre line.
        GameManager.drawStripes(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 60, true);
        GraphicsUtil.drawStringOutline(g, "暂停", GameCanvas.halfWidth, GameCanvas.halfHeight, 15790136, 8402984, 65);
        drawCornerButtons(g, (byte) 2, (byte) 4);
    }

    /**
     * Assigns first, then runs the entry setup for the new state. Setup code may call setState
     * again, and the later state then wins. States without a case (game, basic game, trial) need
     * no setup here.
     */
    public void setState(byte state) {
        this.state = state;
        switch (this.state) {
        case STATE_LOGO:
            initLogoAnimation();
            break;
        case STATE_OPTION:
            loadOptionAssets();
            break;
        case STATE_GAME_INIT:
            resetLoadProgress();
            break;
        case STATE_MENU:
            enterMainMenu();
            break;
        case STATE_STAGE_SELECT:
            initStageSelect();
            break;
        case STATE_NEW_GAME_INTRO:
            startIntroSequence();
            break;
        case STATE_SOUND:
            initSoundScreen();
            break;
        case STATE_HELP:
            initHelpScreen();
            break;
        case STATE_ABOUT:
            initAboutScreen();
            break;
        case STATE_EXIT:
            showExitConfirm();
            break;
        case STATE_INTRO_NEW:
            initIntroAnimation();
            break;
        case STATE_STORY:
            enterStoryMode();
            break;
        default:
            break;
        }
    }

    public byte getState() {
        return state;
    }

    /**
     * The per-frame update dispatcher that render calls before drawing.
     * While paused it handles only the pause input and skips all state logic.
     */
    protected void updateState() {
        if (pauseRequested) {
            handlePauseInput();
            return;
        }
        resumeMusic();
        switch (state) {
        case STATE_LOGO:
            updateLogoAnimation();
            break;
        case STATE_OPTION:
            updateOptionInput();
            break;
        case STATE_GAME_INIT:
            updateLoading();
            break;
        case STATE_MENU:
            updateMainMenu();
            break;
        case STATE_STAGE_SELECT:
            updateStageSelect();
            break;
        case STATE_NEW_GAME_INTRO:
            updateIntroSequence();
            break;
        case STATE_GAME:
            GameManager.getInstance().updateState();
            break;
        case STATE_SOUND:
            updateSoundScreen();
            break;
        case STATE_HELP:
            updateHelpScreen();
            break;
        case STATE_ABOUT:
            updateAboutScreen();
            break;
        case STATE_EXIT:
            updateExitConfirm();
            break;
        case STATE_INTRO_NEW:
            updateIntroAnim();
            break;
        case STATE_STORY:
            updateStoryMode();
            break;
        case STATE_BASIC_GAME:
            GameScreen.getInstance().update();
            break;
        case STATE_TRIAL:
            TrialScreen.getInstance().handleInput();
            break;
        default:
            break;
        }
    }

    private void initOffscreen() {
        if (GameText.doubleBuffered) {
            createOffscreenBuffer();
        }
    }

    /**
     * Created once and reused. Its size is fixed at the screen size known at first creation.
     */
    private void createOffscreenBuffer() {
        if (offscreenImage == null) {
            offscreenImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
            offscreenGraphics = offscreenImage.getGraphics();
        }
    }

    /**
     * The whole state is drawn into the buffer, then copied with anchor 20 (TOP|LEFT) at the
     * origin.
     */
    private void drawOffscreen(Graphics g) {
        drawState(offscreenGraphics);
        g.drawImage(offscreenImage, 0, 0, 20);
    }

    /**
     * When double buffered, the graphics font becomes the canvas font. Otherwise the canvas font,
     * if any, is pushed into the graphics.
     */
    protected void render(Graphics g) {
        if (GameText.doubleBuffered) {
            GameCanvas.setFont(g.getFont());
        } else {
            Font font = GameCanvas.getFont();
            if (font != null) {
                g.setFont(font);
            }
        }

        // the unsupported-orientation screen is never selected
        int unsupported = 0;
        // The update always runs before the draw in the same frame, so each draw shows the state
        // just updated.
        if (unsupported == 0) {
            updateState();
        }

        if (unsupported != 0) {
            drawUnsupportedScreen(g);
        } else if (GameText.doubleBuffered) {
            drawOffscreen(g);
        } else {
            drawState(g);
        }

        // In mode 5 the trial title is drawn last, on top of every screen.
        if (GameText.mode == 5) {
            TrialScreen.drawTitle(g);
        }
    }

    /**
     * Uses the real displayable size rather than the cached screen size. The saved clip is
     * restored at the end. The two lines sit 2 px above (anchor BOTTOM|HCENTER) and 2 px below
     * (anchor TOP|HCENTER) the centre.
     */
    private void drawUnsupportedScreen(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        GraphicsUtil.pushClip(g);
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        String line1 = "游戏不支持横屏";
        String line2 = "请关闭键盘竖屏游戏";
        int centerX = width >> 1;
        int centerY = height >> 1;
        int textColor = 15790136;
        int shadowColor = 8402984;
        GraphicsUtil.drawStringOutline(g, line1, centerX, centerY - 2, textColor, shadowColor, 33);
        GraphicsUtil.drawStringOutline(g, line2, centerX, centerY + 2, textColor, shadowColor, 17);
        GraphicsUtil.popClip(g);
    }

    /**
     * Draw counterpart of updateState. The pause screen replaces, rather than overlays, the state's
     * own drawing.
     */
    private void drawState(Graphics g) {
        if (pauseRequested) {
            drawPauseScreen(g);
            return;
        }

        switch (state) {
        case STATE_LOGO:
            drawLogoAnim(g);
            break;
        case STATE_OPTION:
            drawOptionScreen(g);
            break;
        case STATE_GAME_INIT:
            drawLoading(g);
            break;
        case STATE_MENU:
            drawMenuScreen(g);
            break;
        case STATE_STAGE_SELECT:
            drawStageSelect(g);
            break;
        case STATE_NEW_GAME_INTRO:
            drawIntroSequence(g);
            break;
        case STATE_GAME:
            GameManager.getInstance().render(g);
            break;
        case STATE_SOUND:
            drawSoundScreen(g);
            break;
        case STATE_HELP:
            drawHelpScreen(g);
            break;
        case STATE_ABOUT:
            drawAboutScreen(g);
            break;
        case STATE_EXIT:
            drawExitConfirm(g);
            break;
        case STATE_INTRO_NEW:
            drawIntroAnim(g);
            break;
        case STATE_STORY:
            drawStoryMode(g);
            break;
        case STATE_BASIC_GAME:
            GameScreen.getInstance().render(g);
            break;
        case STATE_TRIAL:
            TrialScreen.getInstance().drawTrialNotice(g);
            break;
        default:
            break;
        }
    }

    /**
     * Reads configure.cfg from the /r5 archive. The same stream feeds loadConfigStream and then
     * readGameState, so they must stay in this order to read their own parts of the data. An
     * IOException is printed and the rest of the config is skipped.
     */
    private void loadConfig() {
        try {
            ResourceLoader loader = new ResourceLoader("/r5", false);
            CachedAsset asset = loader.loadResource("configure.cfg");
            byte[] data = asset.getData();
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            GameManager.loadConfig(stream);
            GameManager.getInstance().loadMapData(stream);
            stream.close();
            stream = null;
        } catch (IOException e) {
            Util.printError(e);
        }
    }

    /**
     * Reloads opened levels, records and finished levels from save data. Chapter 1 level 1 is then
     * always opened if still locked, so stage select has at least one slot.
     */
    public void resetProgress() {
        SaveData.getInstance().loadLevelOpened();
        SaveData.getInstance().loadGameRecords();
        SaveData.getInstance().loadLevelOver();
        SaveData.getInstance().openLevelIfLocked(1, 1);
    }

    public void saveProgress() {
        SaveData.saveOption();
    }

    /**
     * Builds the rich-text machinery. Eleven item sprites get BoxTag names matched by index,
     * taking their box from cell 0. Several colour-token sets are created, and one TokenRegistry
     * plus layout is made per text style. The settings registry also gets the item frames and icon
     * tiles, so its text can embed item images.
     */
    private void buildUi() {
        GameManager.getInstance();
        Image[] propImages = GameManager.propImagesStatic;

        GameManager.getInstance();
        Background[] propSprites = GameManager.propSpritesStatic;

        TileView[] sprites = new TileView[11];
        BoxTag[] boxTags = new BoxTag[11];
        String[] names = {"hp", "mp", "ttkm", "tccw", "coin", "axe", "dagger", "spear", "speedUp", "attackUp", "spxTouch"};

        // Indices 0..9 pair prop image i with prop sprite i. Index 10 ("spxTouch") reuses
        // GameManager's coin sprite.
        for (int i = 0; i < sprites.length; i++) {
            if (i <= 9) {
                sprites[i] = new TileView(propImages[i], propSprites[i]);
            } else {
                sprites[i] = GameManager.getInstance().touchFire;
            }

            Rect rect = sprites[i].grid.getCellRect(0);
            boxTags[i] = new BoxTag(names[i], i, rect);
        }

        TileSheet[] tileSheets = new TileSheet[1];
        tileSheets[0] = GameManager.getInstance().touchKeys;

        Token[] tokensA = new Token[2];
        tokensA[0] = TokenRegistry.createIconToken("imgWeapon", 0, 0, 20, 20);
        tokensA[1] = TokenRegistry.createIconToken("imgSkill", 0, 1, 20, 20);

        Token[] tokens1 = createColorTokens(new String[]{"g1", "g2"}, new int[]{4465932, 8997119}, (byte) 0);
        Token[] tokens2 = createColorTokens(new String[]{"y1", "y2", "y3", "y4", "y5", "y6", "y7", "y8", "y9"},
            new int[]{4465932, 1536917, 554299, 7801211, 7143534, 7216128, 7216128, 31566, 1388445}, (byte) 0);
        Token[] tokens3 = createColorTokens(new String[]{"j1", "j2", "j3", "j4", "j5", "j6", "j7", "j8", "j9"},
            new int[]{13817245, 8377330, 6471594, 10046159, 15925030, 16774261, 7733138, 6272208, 4503958}, (byte) 0);
        Token[] tokens4 = createColorTokens(new String[]{"d1", "d2", "d3", "d4", "d5", "d6", "d7", "d8", "d9"},
            new int[]{13817245, 8377330, 7405567, 6471594, 10046159, 16741853, 4680188, 6471594, 8060784}, (byte) 0);
        Token[] tokens5 = createColorTokens(new String[]{"c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8"},
            new int[]{13817245, 16773632, 49139, 11289551, 14230065, 11070934, 16224286, 3781962}, (byte) 0);
        // These token names repeat names used in tokens2 with other colours. They live in a
        // separate registry (creditTokens), so they do not clash.
        Token[] tokens6 = createColorTokens(new String[]{"y1", "y5", "y6", "y7"}, new int[]{16645372, 16513027, 16754833, 391981}, (byte) 0);

        menuCamera = new TextScroller();
        scrollCamera = new TextScroller();
        menuPrinter = new TextPrinter();
        scrollPrinter = new TextPrinter();

        Font font = GameCanvas.getFont();
        menuTokens = new TokenRegistry();
        menuTokens.registerAll(tokens1);
        menuLayout = new TextStyle(menuTokens, font, 0, 2);
        menuText = new TextLayout(menuLayout);

        settingsTokens = new TokenRegistry();
        settingsTokens.frames = sprites;
        settingsTokens.iconSheets = tileSheets;
        settingsTokens.registerAll(tokens2);
        settingsTokens.registerAll(boxTags);
        settingsTokens.registerAll(tokensA);
        settingsLayout = new TextStyle(settingsTokens, font, 0, 2);
        settingsText = new TextLayout(settingsLayout);

        shopTokens = new TokenRegistry();
        shopTokens.registerAll(tokens3);
        shopLayout = new TextStyle(shopTokens, font, 0, 2);
        shopText = new TextLayout(shopLayout);

        // The empty layout is built with a null registry, so its text has no tokens. It is used
        // for the exit prompt's plain message.
        emptyTokens = null;
        emptyLayout = new TextStyle(emptyTokens, font, 0, 2);
        emptyText = new TextLayout(emptyLayout);

        resultTokens = new TokenRegistry();
        resultTokens.registerAll(tokens4);
        resultLayout = new TextStyle(resultTokens, font, 0, 2);

        bossTokens = new TokenRegistry();
        bossTokens.frames = sprites;
        bossTokens.registerAll(tokens5);
        bossTokens.registerAll(boxTags);
        bossLayout = new TextStyle(bossTokens, font, 0, 2);
        bossText = new TextLayout(bossLayout);

        creditTokens = new TokenRegistry();
        creditTokens.registerAll(tokens6);
        creditLayout = new TextStyle(creditTokens, font, 0, 2);
    }

    /**
     * Makes one colour token per name by pairing names[i] with colors[i]. colors must be at least
     * as long as names, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static Token[] createColorTokens(String[] names, int[] colors, byte mode) {
        int length = names.length;
        Token[] tokens = new Token[length];
        for (int i = 0; i < length; i++) {
            tokens[i] = TokenRegistry.createColorToken(names[i], colors[i], mode);
        }
        return tokens;
    }

    /**
     * Builds the two gradient ramps used by drawPauseMenu and triggers GameManager's flash setup.
     */
    private void initPanels() {
        buildGridRampA();
        buildGridRampB();
        GameManager.getInstance().initFlash();
    }

    /**
     * 32-row ramp: rows 0..15 fade alpha from 100% to 60%, and rows 16..31 fade from 60% to 0%.
     */
    private void buildGridRampA() {
        int height = 32;
        int alphaTop = ColorUtil.percentToByte(100);
        int alphaMid = ColorUtil.percentToByte(60);
        int alphaBottom = ColorUtil.percentToByte(0);
        gridRampA = new ColorRamp(height, false);
        gridRampA.fillGradient(0, 0);
        gridRampA.fadeAlphaRange(0, 15, alphaTop, alphaMid);
        gridRampA.fadeAlphaRange(16, height - 1, alphaMid, alphaBottom);
    }

    /**
     * 16-row ramp whose alpha fades over its full height from 40% to 0%.
     */
    private void buildGridRampB() {
        int height = 16;
        int alphaStart = ColorUtil.percentToByte(40);
        int alphaEnd = ColorUtil.percentToByte(0);
        gridRampB = new ColorRamp(height, false);
        gridRampB.fillGradient(0, 0);
        gridRampB.fadeAlphaWhole(alphaStart, alphaEnd);
    }

    /**
     * Must run after the menu tiles and logo are loaded, since both sizes feed the layout. Loading
     * step 95 comes after steps 10 and 50, which load them. In mode 5, code 11 is left out of the
     * main list and code 12 out of the option list.
     */
    private void initMenuList() {
        if (GameText.mode != 5) {
            mainMenuCodes = new byte[]{0, 1, 11, 3, 4, 5, 6};
        } else {
            mainMenuCodes = new byte[]{0, 1, 3, 4, 5, 6};
        }

        // Both lists share one rectangle below the logo. Row height is the menu tile frame stride
        // and the gap is 20.
        Rect listRect = createLayoutRect(0, 16, logoImage.getHeight());
        mainLayout = new CellLayout(listRect, mainMenuCodes.length, menuTiles.getTileHeight(), 20);
        mainCursor = mainLayout.getGrid();

        if (GameText.mode != 5) {
            GameManager.menuOptionCodes = new byte[]{9, 8, 12, 10, 2, 3, 4, 7};
        } else {
            GameManager.menuOptionCodes = new byte[]{9, 8, 2, 3, 4, 7};
        }

        optionLayout = new CellLayout(listRect, GameManager.menuOptionCodes.length, menuTiles.getTileHeight(), 20);
        optionCursor = optionLayout.getGrid();
    }

    /**
     * The rectangle starts below top+height and stops the header height above the bottom. For
     * example, on 240x320 with x 0, top 16 and a 60 px logo: y 76, width 240, height 320-60-32-16
     * = 212.
     */
    public static Rect createLayoutRect(int x, int top, int height) {
        Rect rect = new Rect();
        rect.x = x;
        rect.width = GameCanvas.screenWidth - rect.x * 2;
        rect.y = top + height;
        rect.height = GameCanvas.screenHeight - height - headerHeight() - top;
        return rect;
    }

    public static int headerHeight() {
        return 32;
    }

    /**
     * button.png is cut into 4 frames in one row. drawCornerButtons maps slots 1..4 to frames
     * 0..3.
     */
    private void loadButtonImage() {
        if (buttonSheet == null) {
            ResourceLoader loader = new ResourceLoader("/r1", false);
            CachedAsset asset = loader.loadResource("button.png");
            Image image = asset.createImage();
            buttonSheet = TileSheet.createByCount(image, 4, 1);
        }
    }

    /**
     * Loads the images for the first-run sound prompt. The slider starts on column 0.
     */
    private void loadOptionAssets() {
        ResourceLoader loader = new ResourceLoader("/r1", false);
        CachedAsset[] assets = loader.loadResources(new String[]{"openSound.png", "openSoundGood.png", "sound.png", "sound.sprite"});

        CachedAsset asset = assets[0];
        soundOnImage = asset.createImage();

        asset = assets[1];
        soundOffImage = asset.createImage();

        asset = assets[2];
        Image image = asset.createImage();
        asset = assets[3];
        Background soundBg = new Background(asset);
        soundSlider = new TileView(image, soundBg);
        soundSlider.setColumn(0);
    }

    /**
     * OK turns sound on, giving volume 60 when it was 0, and cancel mutes with volume 0. Both drop
     * the prompt images and start the staged loader.
     */
    private void updateOptionInput() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || isTouched(KeyBindings.MASK_E)) {
            if (SaveData.volume == 0) {
                SaveData.volume = 60;
            }
            clearOptionAssets();
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || isTouched(KeyBindings.MASK_F)) {
            SaveData.volume = 0;
            clearOptionAssets();
        }
    }

    private void clearOptionAssets() {
        soundOnImage = null;
        soundOffImage = null;
        setState(STATE_GAME_INIT);
    }

    /**
     * Fixed y positions, centred with anchor 17 (HCENTER|TOP). advanceRow steps the slider
     * animation once per drawn frame.
     */
    private void drawOptionScreen(Graphics g) {
        GraphicsUtil.clearScreen(g);

        int y1 = 140;
        int y2 = 174;
        int y3 = 192;

        soundSlider.paintCurrent(g, GameCanvas.halfWidth, y1);
        soundSlider.advanceRow();

        g.drawImage(soundOnImage, GameCanvas.halfWidth, y2, 17);
        g.drawImage(soundOffImage, GameCanvas.halfWidth, y3, 17);

        drawCornerButtons(g, (byte) 1, (byte) 1);
        drawCornerButtons(g, (byte) 2, (byte) 2);
    }

    /**
     * Copies saved options into the screen's working values. setVolume applies the volume to the
     * sound manager at once.
     */
    private void restoreOptionValues() {
        setSoundOn(SaveData.sfxOn);
        setVolume(percentToLevel(SaveData.volume));
    }

    /**
     * Writes the working values back. The level is scaled back to a percentage, e.g. level 3
     * becomes 60.
     */
    private void saveOptionValues() {
        SaveData.sfxOn = soundOn;
        SaveData.volume = (byte) levelToPercent(volumeLevel);
    }

    /**
     * The in-game scene intro is shown first when opened from the game. GameHud then starts its
     * panel animation.
     */
    private void initSoundScreen() {
        restoreOptionValues();
        showIntroIfInGame();
        GameHud.getInstance().slideInFromTop();
    }

    /**
     * GameHud menu state 1 is interactive. States 2 and 3 step the slide in or out, then check
     * whether the HUD reached state 1 (start the camera transition) or 0 (leave the screen).
     */
    private void updateSoundScreen() {
        GameHud hud = GameHud.getInstance();
        switch (hud.getMenuState()) {
        case 1:
            handleSoundScreen();
            break;
        case 2:
            hud.stepIn(false);
            if (hud.getMenuState() == 1) {
                startTransition();
            }
            break;
        case 3:
            hud.stepOut(false);
            if (hud.getMenuState() == 0) {
                hideIntroIfInGame();
                goBackOrMenu();
            }
            break;
        }
    }

    private void handleSoundScreen() {
        handleSoundInput();
    }

    /**
     * Row 0 is the sound toggle and row 1 is the volume. UP/DOWN wrap between the two rows. On row
     * 1, LEFT/RIGHT cycle the level 0..5 with wrap, e.g. 0 minus 1 becomes 5. Changes are heard at
     * once but only reach SaveData when cancel is pressed.
     */
    private void handleSoundInput() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_A)) {
            optionIndex--;
            if (optionIndex < 0) {
                optionIndex = 1;
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_B)) {
            optionIndex++;
            if (optionIndex > 1) {
                optionIndex = 0;
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_C)) {
            switch (optionIndex) {
            case 0:
                setSoundOn(!soundOn);
                break;
            case 1: {
                int level = volumeLevel - 1;
                if (level < 0) {
                    level = 5;
                }
                setVolume(level);
                break;
            }
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_D)) {
            switch (optionIndex) {
            case 0:
                setSoundOn(!soundOn);
                break;
            case 1: {
                int level = volumeLevel + 1;
                if (level > 5) {
                    level = 0;
                }
                setVolume(level);
                break;
            }
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || isTouched(KeyBindings.MASK_F)) {
            saveOptionValues();
            MusicManager.getInstance().setVolume(SaveData.volume);
            GameHud.getInstance().slideOutDown();
        }
    }

    /**
     * Column 2 shows on and column 3 shows off. Turning on also vibrates for 500 ms as feedback.
     */
    private void setSoundOn(boolean on) {
        if (on) {
            optionIconA.setColumn(2);
            GameMidlet.getInstance().vibrate(500);
        } else {
            optionIconA.setColumn(3);
        }
        this.soundOn = on;
    }

    /**
     * The slider column runs opposite to the level: level 5 shows column 0 and level 0 shows
     * column 5.
     */
    private void setVolume(int level) {
        soundSlider.setColumn(5 - level);
        volumeLevel = (byte) level;
        MusicManager.getInstance().setVolume(levelToPercent(level));
    }

    /**
     * Integer scale from percent to 0..5. 60 gives 3, and 50 gives 2, so values between multiples
     * of 20 round down.
     */
    private int percentToLevel(int percent) {
        return 5 * percent / 100;
    }

    private int levelToPercent(int level) {
        return level * 100 / 5;
    }

    private void drawSoundScreen(Graphics g) {
        drawSoundContent(g);
    }

    /**
     * Positions are offsets from the HUD origin for the current camera. The selected row gets
     * small arrows 33 px to its left and right.
     */
    private void drawSoundContent(Graphics g) {
        GameHud hud = GameHud.getInstance();
        hud.updateOrigin(getCurrentCamera());

        int originX = hud.getOriginX();
        int originY = hud.getOriginY();

        int x0 = originX;
        int y0 = originY - 162;
        int x1 = x0;
        int y1 = originY - 202;
        int x2 = originX;
        int y2 = originY - 83;
        int x3 = x2;
        int y3 = originY - 125;
        int iconSize = 17;
        int selX = 0;
        int selY = 0;

        switch (optionIndex) {
        case 0:
            selX = x0;
            selY = y0;
            break;
        case 1:
            selX = x2;
            selY = y2;
            break;
        }

        int leftX = selX - 33;
        int rightX = selX + 33;
        drawGameOrMenu(g);
        hud.paintRight(g);
        hud.drawLeftImage(g, optionImage);
        hud.drawMenuText(g, 0, 1, optionIndex);

        optionTiles.drawFrame(g, 1, 0, x1, y1, iconSize);
        optionIconA.paintCurrent(g, x0, y0);
        optionIconA.advanceRow();
        optionTiles.drawFrame(g, 2, 0, x3, y3, iconSize);
        soundSlider.paintCurrent(g, x2, y2);
        soundSlider.advanceRow();

        drawSmallArrowLeft(g, leftX, selY);
        drawSmallArrowRight(g, rightX, selY);

        if (hud.getMenuState() == 1) {
            drawCornerButtons(g, (byte) 2, (byte) 4);
        }
    }

    /**
     * Opens the first help page with the default menu colours.
     */
    private void initHelpScreen() {
        showIntroIfInGame();
        GameHud.getInstance().slideInFromTop();
        listIndex = 0;
        showHelpItem();
        setMenuParams(4465932, 3750201, (byte) 0);
    }

    /**
     * Joins the page's lines, lays them out to the width of the HUD menu rectangle and completes
     * the printer at once. The menu camera is then centred on the text.
     */
    private void showHelpItem() {
        String text = joinLines(GameText.helpTexts[listIndex]);
        Rect rect = GameHud.getInstance().getMenuRect(getCurrentCamera());
        settingsText = settingsLayout.layout(text, rect.width);
        menuPrinter.setText(settingsText);
        menuPrinter.finish();
        menuCamera.setRange(rect);
        menuCamera.setTarget(settingsText);
        menuCamera.alignCenter();
    }

    /**
     * Same panel state handling as the sound screen. The page is rebuilt when the panel finishes
     * opening, because the menu rectangle depends on the panel position.
     */
    private void updateHelpScreen() {
        GameHud hud = GameHud.getInstance();
        switch (hud.getMenuState()) {
        case 1:
            handleHelpInput();
            break;
        case 2:
            hud.stepIn(false);
            if (hud.getMenuState() == 1) {
                showHelpItem();
                startTransition();
            }
            break;
        case 3:
            hud.stepOut(false);
            if (hud.getMenuState() == 0) {
                hideIntroIfInGame();
                goBackOrMenu();
            }
            break;
        }
    }

    /**
     * LEFT/RIGHT page without wrapping. The text scrolls by itself at -2 px per frame, -4 with
     * DOWN held and +2 with UP held. scrollMenu wraps it to the end once it passes the start.
     */
    private void handleHelpInput() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_C)) {
            if (listIndex > 0) {
                listIndex--;
                showHelpItem();
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_D)) {
            int count = itemCount();
            if (listIndex < count - 1) {
                listIndex++;
                showHelpItem();
            }
        }

        int scroll = -2;
        int scrollDown = -2;
        int scrollUp = 4;
        if (GameCanvas.keys.isHeld(KeyBindings.MASK_B)) {
            scroll += scrollDown;
        } else if (GameCanvas.keys.isHeld(KeyBindings.MASK_A)) {
            scroll += scrollUp;
        }
        scrollMenu(scroll);

        if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || isTouched(KeyBindings.MASK_F)) {
            GameHud.getInstance().slideOutDown();
        }
    }

    /**
     * The page arrows are enabled except at the ends. The page number and buttons show only while
     * the HUD is interactive, and button slot 3 is hidden on the last page.
     */
    private void drawHelpScreen(Graphics g) {
        drawGameOrMenu(g);

        GameHud hud = GameHud.getInstance();
        Camera camera = getCurrentCamera();
        hud.updateOrigin(camera);
        hud.paintLeft(g);
        hud.drawLeftImage(g, helpImage);

        int count = itemCount();
        hud.drawArrows(g, listIndex != 0, listIndex != count - 1);

        if (hud.getMenuState() == 1) {
            drawBarOverlay(g, camera);
            drawPageNumber(g, listIndex + 1, count);
            if (listIndex + 1 != count) {
                drawCornerButtons(g, (byte) 1, (byte) 3);
            }
            drawCornerButtons(g, (byte) 2, (byte) 4);
        }
    }

    /**
     * Page count comes straight from the help text array.
     */
    private int itemCount() {
        return GameText.helpTexts.length;
    }

    /**
     * Sub-screens opened from the game use the game's overlay camera, and menu ones use the
     * full-screen default camera.
     */
    public Camera getCurrentCamera() {
        return inGameMode ? GameManager.getInstance().overlayCamera : defaultCamera;
    }

    private void showIntroIfInGame() {
        if (inGameMode) {
            GameManager.getInstance().showOverlay();
        }
    }

    private void hideIntroIfInGame() {
        if (inGameMode) {
            GameManager.getInstance().hideOverlay();
        }
    }

    /**
     * Each arrow helper draws the current frame and then advances its animation, so drawing the
     * same arrow twice in a frame advances it twice.
     */
    public void drawSmallArrowLeft(Graphics g, int x, int y) {
        smallArrowLeft.paintCurrent(g, x, y);
        smallArrowLeft.advanceRow();
    }

    public void drawSmallArrowRight(Graphics g, int x, int y) {
        smallArrowRight.paintCurrent(g, x, y);
        smallArrowRight.advanceRow();
    }

    public void drawLeftArrow(Graphics g, int x, int y) {
        bigArrowLeft.paintCurrent(g, x, y);
        bigArrowLeft.advanceRow();
    }

    public void drawRightArrow(Graphics g, int x, int y) {
        bigArrowRight.paintCurrent(g, x, y);
        bigArrowRight.advanceRow();
    }

    private void drawBarOverlay(Graphics g, Camera camera) {
        drawMenuPanel(g);
    }

    /**
     * Draws "page/count" (e.g. "2/5") at the bottom centre with anchor 33 (HCENTER|BOTTOM) in the
     * outlined text effect.
     */
    private void drawPageNumber(Graphics g, int page, int count) {
        GraphicsUtil.setEffectMode(2);
        GraphicsUtil.setPrimaryColor(15590526);
        GraphicsUtil.setSecondaryColor(2042411);
        GraphicsUtil.drawText(g, new StringBuffer().append(page).append("/").append(count).toString(), GameCanvas.halfWidth, GameCanvas.screenHeight, 33);
    }

    /**
     * In game mode the game camera is moved through GameManager's camera state. Otherwise the
     * wobble moves the default camera, and drawMenuBackdrop advances it.
     */
    public void startTransition() {
        if (inGameMode) {
            GameManager.applyCameraSetup(GameManager.getInstance().wobble, GameManager.getInstance().camera, 1, false);
        } else {
            GameManager.applyCameraSetup(wobble, defaultCamera, 1, false);
        }
    }

    /**
     * Lays out the game info once on entry and points the menu camera at it inside the HUD
     * rectangle.
     */
    private void initAboutScreen() {
        GameHud hud = GameHud.getInstance();
        hud.slideInFromTop();
        menuText.layout(GameText.gameInfoLines);
        setMenuParams(4465932, 3750201, (byte) 0);
        setMenuText(menuText, hud.getMenuRect(defaultCamera));
    }

    /**
     * The menu rectangle is set again on every panel step, because it follows the sliding panel.
     */
    private void updateAboutScreen() {
        GameHud hud = GameHud.getInstance();
        switch (hud.getMenuState()) {
        case 1:
            handleAboutInput();
            break;
        case 2:
            hud.stepIn(false);
            setMenuText(menuText, hud.getMenuRect(defaultCamera));
            if (hud.getMenuState() == 1) {
                startTransition();
            }
            break;
        case 3:
            hud.stepOut(false);
            setMenuText(menuText, hud.getMenuRect(defaultCamera));
            if (hud.getMenuState() == 0) {
                goBackOrMenu();
            }
            break;
        }
    }

    /**
     * Same auto-scroll rule as help. Cancel is checked only when neither scroll key is held.
     */
    private void handleAboutInput() {
        int scroll = -2;
        int scrollDown = -2;
        int scrollUp = 4;
        if (GameCanvas.keys.isHeld(KeyBindings.MASK_B)) {
            scroll += scrollDown;
        } else if (GameCanvas.keys.isHeld(KeyBindings.MASK_A)) {
            scroll += scrollUp;
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || isTouched(KeyBindings.MASK_F)) {
            GameHud.getInstance().slideOutDown();
        }
        scrollMenu(scroll);
    }

    private void drawAboutScreen(Graphics g) {
        drawGameOrMenu(g);

        GameHud hud = GameHud.getInstance();
        hud.updateOrigin(defaultCamera);
        hud.paintLeft(g);
        hud.drawLeftImage(g, aboutImage);

        hud.drawMenuText(g, 0, 2, 1);
        drawMenuPanel(g);

        if (hud.getMenuState() == 1) {
            drawCornerButtons(g, (byte) 2, (byte) 4);
        }
    }

    /**
     * Counts 0..5 and wraps, so isBlinkOn is true on five of every six ticks.
     */
    public void updateBlink() {
        tickCounter++;
        if (tickCounter >= 6) {
            tickCounter = 0;
        }
    }

    public boolean isBlinkOn() {
        boolean result = false;
        if (tickCounter > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Opens stage select on the first chapter.
     */
    private void initStageSelect() {
        loadLevelSlots(1);
        stageIndex = 0;
        GameHud.getInstance().slideInFromTop();
    }

    /**
     * Builds a cursor over the chapter's slots with at most 3 visible and marks each as open or
     * locked. If the chapter is the last played one, the cursor seeks to the last level, e.g.
     * lastLevel 2 gives slot 1.
     */
    private void loadLevelSlots(int stage) {
        SaveData save = SaveData.getInstance();
        int slotTotal = GameManager.getLevelCount(stage);
        int visible = Math.min(slotTotal, 3);
        itemCursor = new CyclicCursor(slotTotal, visible);

        for (int slot = 1; slot <= slotTotal; slot++) {
            boolean open = save.isLevelOpen(stage, slot);
            itemCursor.setSlot(slot - 1, open);
        }

        if (stage == SaveData.lastChapter) {
            itemCursor.seek(SaveData.lastLevel - 1);
        }
    }

    /**
     * Drops stage-select and film assets and requests collection before gameplay. The logo and
     * menu assets stay loaded. Loading step 50 reloads menuBg only if null, while steps 60..90
     * reload their images every time.
     */
    public void releaseImages() {
        stage1Name = null;
        stage2Name = null;
        stage3Name = null;
        stageLvlA = null;
        stageLvlB = null;
        stageLvlC = null;
        mapA = null;
        mapB = null;
        mapImages[0] = null;
        mapImages[1] = null;
        chooseArrow = null;
        menuBgImage = null;
        filmBg = null;
        filmNick = null;
        filmText = null;
        alphaImage = null;
        System.gc();
    }

    /**
     * States 4..7 move between chapters. The direction flag set on input decides the step, and the
     * slot list is rebuilt for the new chapter when the HUD returns to state 0.
     */
    private void updateStageSelect() {
        GameHud hud = GameHud.getInstance();
        switch (hud.getMenuState()) {
        case 1:
            handleStageSelectInput();
            break;
        case 2:
            hud.stepIn(false);
            if (hud.getMenuState() == 1) {
                startTransition();
            }
            break;
        case 3:
            hud.stepOut(false);
            if (hud.getMenuState() == 0) {
                goNext();
            }
            break;
        case 4:
            hud.stepIn(true);
            break;
        case 5:
            hud.stepOut(true);
            if (hud.getMenuState() == 0) {
                stepChapter();
                loadLevelSlots(stageIndex + 1);
                hud.slideInFromRight();
            }
            break;
        case 6:
            hud.stepIn(true);
            break;
        case 7:
            hud.stepOut(true);
            if (hud.getMenuState() == 0) {
                stepChapter();
                loadLevelSlots(stageIndex + 1);
                hud.slideInFromLeft();
            }
            break;
        }
    }

    /**
     * Moves the chapter index one step in the direction chosen by the last LEFT/RIGHT press.
     */
    private void stepChapter() {
        stageIndex += movingRight ? 1 : -1;
    }

    /**
     * LEFT/RIGHT move chapters only inside 0..chapterCount-1. OK starts the chosen chapter and slot,
     * converted to 1-based numbers, e.g. chapter index 1 and head 0 start stage 2 level 1.
     */
    private void handleStageSelectInput() {
        GameHud hud = GameHud.getInstance();
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_C)) {
            if (stageIndex > 0) {
                hud.slideOutRight();
                movingRight = false;
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_D)) {
            int chapters = chapterCount();
            if (stageIndex < chapters - 1) {
                hud.slideOutLeft();
                movingRight = true;
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_A)) {
            itemCursor.moveToPrevious();
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_B)) {
            itemCursor.moveToNext();
        }

        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || isTouched(KeyBindings.MASK_E)) {
            startNewGame(stageIndex + 1, itemCursor.getHead() + 1);
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || isTouched(KeyBindings.MASK_F)) {
            hud.slideOutDown();
        }
    }

    private void drawStageSelect(Graphics g) {
        drawMenuBackdrop(g);
        GameHud hud = GameHud.getInstance();
        hud.updateOrigin(defaultCamera);
        int originX = hud.getOriginX();
        int originY = hud.getOriginY();

        int count = itemCursor.getCapacity();
        for (int slot = 0; slot < count && itemCursor.isSlot(slot); slot++) {
            int inner = slot;
        }

        itemCursor.getHead();
        hud.paintRight(g);

        int chapters = chapterCount();
        hud.drawArrows(g, stageIndex != 0, stageIndex != chapters - 1);

        // Chapters 1 and 2 draw a map tile per slot, and chapter 3 uses drawSlotRow with the two
        // separate map images.
        switch (stageIndex) {
        case 0:
            hud.drawRightImage(g, stage1Name);
            drawSlotRowWithIcons(g, stageLvlA, mapA, originX, originY);
            break;
        case 1:
            hud.drawRightImage(g, stage2Name);
            drawSlotRowWithIcons(g, stageLvlB, mapB, originX, originY);
            break;
        case 2:
            hud.drawRightImage(g, stage3Name);
            drawSlotRow(g, stageLvlC, originX, originY);
            break;
        }

        // Page number and both corner buttons show in every state except the panel-closing ones.
        byte menuState = hud.getMenuState();
        if (menuState == 1 || menuState == 6 || menuState == 7 || menuState == 4 || menuState == 5) {
            drawPageNumber(g, stageIndex + 1, chapters);
            drawCornerButtons(g, (byte) 1, (byte) 1);
            drawCornerButtons(g, (byte) 2, (byte) 2);
        }
    }

    /**
     * Draws only the visible window of open slots, 83 px apart and starting 191 px above the
     * origin. The map image is indexed by slot and mapImages holds two entries.
     */
    private void drawSlotRow(Graphics g, TileSheet tiles, int x, int y) {
        int anchor = 17;
        int slotStep = 83;
        int rowX = x;
        int baseY = y - 191;
        int start = itemCursor.getStart();
        int end = itemCursor.getEnd();
        int head = itemCursor.getHead();

        for (int slot = start; slot <= end; slot++) {
            if (itemCursor.isSlot(slot)) {
                // Rows are placed by offset inside the visible window, e.g. baseY 109 and start 1
                // put slot 2 at 192.
                int rowY = baseY + (slot - start) * slotStep;
                if (tiles != null) {
                    tiles.drawFrame(g, slot, 0, rowX, rowY, anchor);
                }

                // Map sits 23 px below the row label. The choose arrow is 55 px left of the
                // selected row.
                g.drawImage(mapImages[slot], rowX, rowY + 23, anchor);
                if (head == slot) {
                    chooseArrow.paintCurrent(g, rowX - 55, rowY + 20);
                    chooseArrow.advanceRow();
                }
            }
        }
    }

    /**
     * Number of reachable chapters, decided by the highest chapter whose level 1 is open. It
     * defaults to 1.
     */
    private int chapterCount() {
        SaveData save = SaveData.getInstance();
        int count = 1;
        if (save.isLevelOpen(3, 1)) {
            count = 3;
        } else if (save.isLevelOpen(2, 1)) {
            count = 2;
        } else if (save.isLevelOpen(1, 1)) {
            count = 1;
        }
        return count;
    }

    /**
     * Same as drawSlotRow but with 50 px rows and a per-slot map frame from the icon sheet instead
     * of separate images.
     */
    private void drawSlotRowWithIcons(Graphics g, TileSheet tiles, TileSheet icons, int x, int y) {
        int anchor = 17;
        int slotStep = 50;
        int rowX = x;
        int baseY = y - 191;
        int start = itemCursor.getStart();
        int end = itemCursor.getEnd();
        int head = itemCursor.getHead();

        for (int slot = start; slot <= end; slot++) {
            if (itemCursor.isSlot(slot)) {
                int rowY = baseY + (slot - start) * slotStep;
                if (tiles != null) {
                    tiles.drawFrame(g, slot, 0, rowX, rowY, anchor);
                }
                int iconX = rowX;
                int iconYPos = rowY + 23;
                if (icons != null) {
                    icons.drawFrame(g, slot, 0, iconX, iconYPos, anchor);
                }

                if (head == slot) {
                    chooseArrow.paintCurrent(g, rowX - 55, rowY + 20);
                    chooseArrow.advanceRow();
                }
            }
        }
    }

    /**
     * Switches to the game state, then loads the saved player data and overwrites its stats with 0
     * or -1 before applying it, so every stage starts from those values. The stage and level are
     * cast to bytes.
     */
    public void startNewGame(int stage, int subStage) {
        resetToGame();
        PlayerData pd = SaveData.getInstance().loadPlayerData();
        pd.score = 0;
        pd.combo = 0;
        pd.kills = 0;
        pd.coins = 0;
        pd.targetX = -1;
        pd.targetY = -1;
        pd.direction = -1;
        pd.flags = 0;
        GameManager.getInstance().setSaveData(pd);
        GameManager.getInstance().setState((byte) stage, (byte) subStage);
    }

    /**
     * Images are released before the game state takes over, since no menu screen is drawn during
     * play.
     */
    public void resetToGame() {
        releaseImages();
        setState(STATE_GAME);
    }

    /**
     * Loads menu, arrow, panel, option and shop assets in four batches. Each batch indexes its
     * results by the order of its name array, so names and indices must change together.
     */
    private void loadMenuAssets() {
        CachedAsset[] assets = null;
        CachedAsset asset = null;
        Image image = null;

        ResourceLoader loader = new ResourceLoader("/r1", false);
        assets = loader.loadResources(new String[]{"menuItemBorder.png", "menuItemBorder.sprite", "menu.png",
            "payServiceBg.png", "payServiceBg.sprite", "zhishi.png"});

        asset = assets[0];
        image = asset.createImage();

        asset = assets[1];
        Background bg1 = new Background(asset);
        menuItemSprite = new TileView(image, bg1);

        image = assets[2].createImage();
        menuTiles = TileSheet.createByCount(image, 13, 1);

        image = assets[3].createImage();
        asset = assets[4];
        Background bg2 = new Background(asset);
        TileView view = new TileView(image, bg2);
        // The frame panel fills the screen width and the height minus one font line and 2 px.
        int height = GameCanvas.screenHeight - GameCanvas.fontHeight;
        height -= 2;
        GameScreen.layout = SpriteFrame.create(view, GameCanvas.screenWidth, height, 20, 20, 20, 20);

        zhishiImage = assets[5].createImage();

        assets = loader.loadResources(new String[]{"smallArrow.png", "smallArrow.sprite", "bigArrow.png", "bigArrow.sprite",
            "upDownArrow.png", "upDownArrow.sprite", "slate.png", "slate.sprite", "slateEye.png", "slateEye.sprite",
            "help.png", "about.png", "option.png"});

        image = assets[0].createImage();
        asset = assets[1];
        Background bg3 = new Background(asset);
        smallArrowLeft = new TileView(image, bg3);
        smallArrowRight = new TileView(image, bg3);
        // Right arrows share the left arrow's image and Background, drawn with rotation 2.
        smallArrowRight.setRotation(2);

        image = assets[2].createImage();
        asset = assets[3];
        Background bg4 = new Background(asset);
        bigArrowLeft = new TileView(image, bg4);
        bigArrowRight = new TileView(image, bg4);
        bigArrowRight.setRotation(2);

        image = assets[4].createImage();
        asset = assets[5];
        Background bg5 = new Background(asset);
        upArrow = new TileView(image, bg5);
        downArrow = new TileView(image, bg5);
        // Up starts on column 0 and down on column 2. drawUpDownArrows switches them between these
        // and columns 1 and 3.
        setUpArrowActive();
        setDownArrowActive();

        image = assets[6].createImage();
        asset = assets[7];
        Background bg6 = new Background(asset);
        GameHud.topBar = new TileView(image, bg6);

        image = assets[8].createImage();
        asset = assets[9];
        Background bg7 = new Background(asset);
        GameHud.bottomBar = new TileView(image, bg7);

        helpImage = assets[10].createImage();
        aboutImage = assets[11].createImage();
        optionImage = assets[12].createImage();

        assets = loader.loadResources(new String[]{"optionText.png", "sound.png", "sound.sprite", "optionIcon.png", "optionIcon.sprite"});

        image = assets[0].createImage();
        optionTiles = TileSheet.createByCount(image, 3, 1);

        image = assets[1].createImage();
        asset = assets[2];
        Background bg8 = new Background(asset);
        soundSlider = new TileView(image, bg8);

        image = assets[3].createImage();
        asset = assets[4];
        Background bg9 = new Background(asset);
        optionIconB = new TileView(image, bg9);
        // Both option icons share one image and Background. Only optionIconA is set by setSoundOn.
        optionIconA = new TileView(image, bg9);

        assets = loader.loadResources(new String[]{"shopText.png", "shopItemBorder.png", "slateFlute.png", "shopSlate.png",
            "shopSlate.sprite", "shopNpc.png", "shopNpc.sprite", "M.png", "pNum.png", "hpDsc.png", "tccwDsc.png", "speedUpDsc.png",
            "attackUpDsc.png", "hudunDsc.png", "fuziDsc.png", "maoDsc.png", "feidaoDsc.png", "ttkmDsc.png", "qiangliDsc.png",
            "shengjiaDsc.png", "mDsc.png"});

        image = assets[0].createImage();
        shopTextImage = image;

        image = assets[1].createImage();
        shopBorder = image;

        image = assets[2].createImage();
        slateFlute = image;

        image = assets[3].createImage();
        asset = assets[4];
        Background bg10 = new Background(asset);
        shopSlate = new TileView(image, bg10);

        image = assets[5].createImage();
        asset = assets[6];
        Background bg11 = new Background(asset);
        // Three shop characters share one sheet, shown as columns 0, 2 and 1.
        shopNpcA = new TileView(image, bg11);
        shopNpcA.setColumn(0);

        shopNpcB = new TileView(image, bg11);
        shopNpcB.setColumn(2);

        shopNpcC = new TileView(image, bg11);
        shopNpcC.setColumn(1);

        image = assets[7].createImage();
        pNumImage = image;

        image = assets[8].createImage();
        // pNum.png is cut into one column of 10 frames.
        digitTiles = TileSheet.createByCount(image, 1, 10);

        // Description images are stored by item index, not load order. Indices 0, 2, 6, 7 and 8
        // stay null.
        descImages = new Image[17];
        descImages[1] = assets[9].createImage();
        descImages[4] = assets[10].createImage();
        descImages[9] = assets[11].createImage();
        descImages[10] = assets[12].createImage();
        descImages[11] = assets[13].createImage();
        descImages[14] = assets[14].createImage();
        descImages[16] = assets[15].createImage();
        descImages[15] = assets[16].createImage();
        descImages[3] = assets[17].createImage();
        descImages[13] = assets[18].createImage();
        descImages[12] = assets[19].createImage();
        descImages[5] = assets[20].createImage();
    }

    /**
     * Sets the loader back to its first step. Called on entering the loading state.
     */
    public void resetLoadProgress() {
        loadProgress = 0;
    }

    /**
     * One step runs per frame: each frame runs the case for the current value, if any, then adds
     * 5. A full load takes 20 frames plus one for finishLoading. Steps with no case only advance
     * the bar.
     */
    private void updateLoading() {
        if (loadProgress != 100) {
            Image image = null;
            CachedAsset asset = null;
            CachedAsset[] assets = null;

            switch (loadProgress) {
            // Step 0 frees the music before the heavy loads. Step 45 loads player 0 and applies
            // the saved volume after the stage data is ready.
            case 0:
                MusicManager.getInstance().releaseMusic();
                break;
            case 10:
                ensureMenuLoaded();
                break;
            case 25:
                ensureGameLoaded();
                break;
            case 40:
                ensureStageLoaded();
                break;
            case 45:
                MusicManager.getInstance().loadPlayer(0);
                MusicManager.getInstance().setVolume(SaveData.volume);
                break;
            case 50:
                ResourceLoader loader = new ResourceLoader("/r1", false);
                // The null checks keep the background and logo from being loaded again when the
                // loader runs a second time.
                if (menuBgImage == null) {
                    asset = loader.loadResource("menuBg.png");
                    image = asset.createImage();
                    menuBgImage = image;
                }
                if (logoImage == null) {
                    asset = loader.loadResource("gameLogo.png");
                    image = asset.createImage();
                    logoImage = image;
                }
                break;
            case 60:
                loader = new ResourceLoader("/r2", false);
                assets = loader.loadResources(new String[]{"stage1Name.png", "stage2Name.png", "stage3Name.png"});

                asset = assets[0];
                image = asset.createImage();
                stage1Name = image;

                asset = assets[1];
                image = asset.createImage();
                stage2Name = image;

                asset = assets[2];
                image = asset.createImage();
                stage3Name = image;
                break;
            case 70:
                loader = new ResourceLoader("/r2", false);
                assets = loader.loadResources(new String[]{"stage1LVNames.png", "stage2LVNames.png", "stage3LVNames.png"});

                asset = assets[0];
                image = asset.createImage();
                stageLvlA = TileSheet.createByCount(image, 3, 1);

                asset = assets[1];
                image = asset.createImage();
                stageLvlB = TileSheet.createByCount(image, 3, 1);

                asset = assets[2];
                image = asset.createImage();
                stageLvlC = TileSheet.createByCount(image, 2, 1);
                break;
            case 80:
                loader = new ResourceLoader("/r2", false);
                assets = loader.loadResources(new String[]{"stage1Map.png", "stage2Map.png", "stage3_1Map.png",
                    "stage3_2Map.png"});

                asset = assets[0];
                image = asset.createImage();
                mapA = TileSheet.createByCount(image, 3, 1);

                asset = assets[1];
                image = asset.createImage();
                mapB = TileSheet.createByCount(image, 3, 1);

                asset = assets[2];
                image = asset.createImage();
                mapImages[0] = image;

                asset = assets[3];
                image = asset.createImage();
                mapImages[1] = image;
                break;
            case 85:
                loader = new ResourceLoader("/r1", false);
                assets = loader.loadResources(new String[]{"filmBg.png", "filmNick.png", "filmNick.sprite", "filmText.png"});

                asset = assets[0];
                image = asset.createImage();
                filmBg = image;

                asset = assets[1];
                image = asset.createImage();
                asset = assets[2];
                Background bg = new Background(asset);
                filmNick = new TileView(image, bg);

                asset = assets[3];
                image = asset.createImage();
                filmText = image;
                break;
            case 90:
                loader = new ResourceLoader("/r2", false);
                assets = loader.loadResources(new String[]{"choose.png", "choose.sprite"});

                asset = assets[0];
                image = asset.createImage();
                asset = assets[1];
                bg = new Background(asset);
                chooseArrow = new TileView(image, bg);
                break;
            // Last step. It needs menuTiles (step 10) and logoImage (step 50).
            case 95:
                initMenuList();
                break;
            }

            loadProgress += 5;
        } else {
            finishLoading();
        }
    }

    /**
     * The cursor is reset so the main menu opens at the top. The game state is entered with
     * overlay one set, so loading ends in the game state and not the menu.
     */
    private void finishLoading() {
        mainCursor.reset();
        GameManager.getInstance().disposeUi();
        setState(STATE_GAME);
        GameManager.getInstance().setOverlayOne();
    }

    public void drawLoading(Graphics g) {
        GraphicsUtil.clearScreen(g);
        drawLoadingBar(g, loadProgress);
    }

    /**
     * Draws a 120 px track with a fill of 120*progress/100 px, e.g. progress 45 fills 54 px. It
     * sits 52 px above the bottom.
     */
    private void drawLoadingBar(Graphics g, int progress) {
        int barWidth = 120;
        int borderHeight = 2;
        int filledWidth = barWidth * progress / 100;
        int fillHeight = 2;
        int barX = (GameCanvas.screenWidth - barWidth) / 2;
        int barY = GameCanvas.screenHeight - 52;
        g.setColor(4146263);
        g.fillRect(barX, barY, barWidth, borderHeight);
        g.setColor(9738145);
        g.fillRect(barX, barY, filledWidth, fillHeight);
    }

    /**
     * Entry setup for the main menu. It starts track 0 unless music is already playing and puts
     * the default camera back at the origin.
     */
    private void enterMainMenu() {
        if (!MusicManager.getInstance().isMusicPlaying()) {
            MusicManager.getInstance().playTrack(0, -1);
        }
        defaultCamera.setPosition(0, 0);
    }

    /**
     * DOWN/UP move the main cursor by one and OK runs the selected entry.
     */
    private void updateMainMenu() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_B)) {
            mainCursor.advance(1);
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_A)) {
            mainCursor.retreat(1);
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || isTouched(KeyBindings.MASK_E)) {
            activateMenuItem();
        } else if (!GameCanvas.keys.isPressed(KeyBindings.KEY_STAR) && GameCanvas.keys.isPressed(KeyBindings.KEY_POUND)) {
            return;
        }
    }

    public void drawMenuScreen(Graphics g) {
        drawMenuBackdrop(g);
        drawCornerButtons(g, (byte) 1, (byte) 1);
    }

    /**
     * Advances the wobble transition once per drawn frame and resets the camera when it ends. The
     * background is drawn at the camera's local y, so the menu moves with the wobble.
     */
    private void drawMenuBackdrop(Graphics g) {
        if (wobble.isActive()) {
            wobble.advance();
            if (!wobble.isActive()) {
                defaultCamera.setPosition(0, 0);
            }
        }

        GraphicsUtil.clearScreen(g);

        int centerX = GameCanvas.halfWidth;
        int screenY = defaultCamera.toLocalY(0);
        g.drawImage(menuBgImage, centerX, screenY, 17);

        SpriteLayer[] dustEffects = GameManager.getInstance().dustEffects;
        for (int i = 0; i < dustEffects.length; i++) {
            GameManager.getInstance().drawEffect(g, dustEffects[i]);
        }

        drawLogoImage(g);
        drawMenuRows(g, mainLayout, mainMenuCodes);
    }

    /**
     * Maps a row index, not a menu code, to its border frame. rowColor uses the same grouping for
     * the fill colour, so the two must change together.
     */
    private int rowIconIndex(int index) {
        int result;
        switch (index) {
        case 0:
        case 8:
        case 9:
        case 10:
            result = 0;
            break;
        case 2:
            result = 3;
            break;
        case 6:
        case 7:
            result = 2;
            break;
        default:
            result = 1;
            break;
        }
        return result;
    }

    private int rowColor(int index) {
        int result;
        switch (index) {
        case 0:
        case 8:
        case 9:
        case 10:
            result = 21877;
            break;
        case 2:
            result = 14110976;
            break;
        case 6:
        case 7:
            result = 7667756;
            break;
        default:
            result = 29772;
            break;
        }
        return result;
    }

    /**
     * Draws only the cursor's visible window. Each row is placed rowStep = cellSize + gap below
     * the previous one, with its fill, label frame (offset 7 px) and border. The head row gets
     * arrows 60 px either side, 13 px down.
     */
    public void drawMenuRows(Graphics g, CellLayout layout, byte[] frames) {
        CyclicCursor cursor = layout.getGrid();
        int start = cursor.getStart();
        int end = cursor.getEnd();
        int head = cursor.getHead();

        int rowY = layout.getOriginY();
        int anchor = 17;
        int rowStep = layout.cellSize + layout.gap;

        int centerX = GameCanvas.halfWidth;
        int leftX = centerX - 60;
        int rightX = centerX + 60;

        for (int i = start; i <= end; i++) {
            Rect rect = menuItemSprite.grid.getFrameRect(0, 0);
            g.setColor(rowColor(i));
            rect.fillAt(g, centerX, rowY);

            byte frame = frames[i];
            menuTiles.drawFrame(g, frame, 0, centerX, rowY + 7, anchor);

            int paintIndex = rowIconIndex(i);
            menuItemSprite.paintCell(g, paintIndex, 0, centerX, rowY);

            if (i == head) {
                int arrowY = rowY + 13;
                drawSmallArrowLeft(g, rightX, arrowY);
                drawSmallArrowRight(g, leftX, arrowY);
            }

            rowY += rowStep;
        }
    }

    /**
     * Runs the action for the menu code under the cursor. Codes not listed, such as 12, do
     * nothing. Screens opened here are in menu mode, so they return to the main menu.
     */
    private void activateMenuItem() {
        int head = mainCursor.getHead();
        switch (mainMenuCodes[head]) {
        case 0:
            openIntro();
            break;
        case 1:
            openStageSelect(false);
            break;
        case 3:
            openSoundScreen(false);
            break;
        case 4:
            openHelpScreen(false);
            break;
        case 5:
            openAboutScreen(false);
            break;
        case 6:
            openExitConfirm();
            break;
        case 11:
            exitConfirmed();
            break;
        default:
            break;
        }
    }

    /**
     * Reads the GameCenterUrl application property from the MIDlet descriptor and asks the
     * launcher to open it only when it is set.
     */
    private void openGameCenter() {
        String appProperty = GameMidlet.getInstance().getAppProperty("GameCenterUrl");
        if (appProperty != null) {
            UrlLauncher.getInstance().openUrl(GameMidlet.getInstance(), appProperty);
        }
    }

    private void openIntro() {
        setState(STATE_NEW_GAME_INTRO);
    }

    private void openStageSelect(boolean inGame) {
        inGameMode = inGame;
        setState(STATE_STAGE_SELECT);
    }

    public void openSoundScreen(boolean inGame) {
        inGameMode = inGame;
        setState(STATE_SOUND);
    }

    public void openHelpScreen(boolean inGame) {
        inGameMode = inGame;
        setState(STATE_HELP);
    }

    public void openAboutScreen(boolean inGame) {
        inGameMode = inGame;
        setState(STATE_ABOUT);
    }

    private void openExitConfirm() {
        setState(STATE_EXIT);
    }

    /**
     * Saves options, frees music and then quits. Level progress is not written here.
     */
    private void exitGame() {
        saveProgress();
        MusicManager.getInstance().releaseMusic();
        GameMidlet.getInstance().quit();
    }

    public void goMenu() {
        setState(STATE_GAME_INIT);
    }

    /**
     * Leaves the trial notice for the title.
     */
    public void dismiss() {
        goMenu();
    }

    /**
     * Leaves the payment dialog (basic-game state) and hands control back to the game.
     */
    public void clearMode() {
        setState(STATE_GAME);
    }

    public void goNext() {
        setState(STATE_MENU);
    }

    /**
     * Game-mode sub-screens return to play through GameManager.showPauseMenu, and menu-mode ones return
     * to the main menu.
     */
    public void goBackOrMenu() {
        if (inGameMode) {
            setState(STATE_GAME);
            GameManager.getInstance().showPauseMenu();
        } else {
            goNext();
        }
    }

    private void drawGameOrMenu(Graphics g) {
        if (inGameMode) {
            GameManager.getInstance().drawScene(g);
        } else {
            drawMenuBackdrop(g);
        }
    }

    /**
     * Box below the logo with an 8 px margin each side, above the button row. For example, screen
     * 240x320, logo 60 and button stride 30 give x 8, y 84, width 224 and height 320-76-30-16 =
     * 198.
     */
    private Rect computeMenuBox() {
        int margin = 16;
        int pad = 16;
        int width = GameCanvas.screenWidth - margin;
        int x = margin / 2;
        int top = 16 + logoImage.getHeight();
        int height = GameCanvas.screenHeight - top - buttonSheet.getTileHeight() - pad;
        int y = top + pad / 2;
        return new Rect(x, y, width, height);
    }

    /**
     * Lays out text in the shop style to the box width and centres the menu camera on it.
     */
    public void setMessageText(String text) {
        Rect box = computeMenuBox();
        shopText = shopLayout.layout(text, box.width);
        setMenuParams(13817245, 3750201, (byte) 0);
        setMenuText(shopText, box);
    }

    /**
     * Shows the first lore text and starts a three-part sequence of 25, 100 and 25.
     */
    private void startIntroSequence() {
        setMessageText(GameText.loreTexts[0]);
        introSequence.setThreeStep(25, 100, 25);
    }

    /**
     * OK, or the end of the sequence, starts chapter 1 level 1. The sequence only advances in
     * drawIntroSequence, so it moves only while drawn.
     */
    private void updateIntroSequence() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || isTouched(KeyBindings.MASK_E) || introSequence.isFinished()) {
            startNewGame(1, 1);
        }
    }

    private void drawIntroSequence(Graphics g) {
        GraphicsUtil.clearScreen(g);

        int centerX = GameCanvas.halfWidth;
        int y1 = 50;
        g.drawImage(filmBg, centerX, y1, 17);

        centerX = GameCanvas.halfWidth;
        int y2 = 102;
        introSequence.update();
        g.drawImage(filmText, centerX, y2, 17);

        centerX = GameCanvas.halfWidth;
        // The character animation is anchored at the bottom edge of the film background.
        int y3 = y1 + filmBg.getHeight();
        filmNick.paintCurrent(g, centerX, y3);
        filmNick.advanceRow();

        drawCornerButtons(g, (byte) 1, (byte) 3);
    }

    /**
     * Mode 1 lays out the last lore text over a full-screen range, starting at the end position.
     * Mode 2 starts the slide from the bottom edge.
     */
    private void setSubMode(byte mode) {
        switch (mode) {
        case 1:
            String s = GameText.loreTexts[GameText.loreTexts.length - 1];
            int width = menuWidth();
            shopText = shopLayout.layout(s, width);
            setMenuParams(13817245, 3750201, (byte) 0);

            Rect rect = new Rect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            menuCamera.setRange(rect);
            menuCamera.setTarget(shopText);
            menuCamera.alignEnd();
            break;
        case 2:
            slideY = (short) GameCanvas.screenHeight;
            break;
        }
        this.subMode = mode;
    }

    private void enterStoryMode() {
        introAnim = new IntroAnimation();
        scrollLimit = (short) GameCanvas.halfHeight;
        setSubMode((byte) 1);
    }

    private void updateStoryMode() {
        switch (subMode) {
        case 1:
            updateStoryStageA();
            break;
        case 2:
            updateStoryStageB();
            break;
        }
    }

    /**
     * Scrolls the story text at -2 px per frame, -4 with DOWN held or +2 with UP held. Once the
     * text passes the start, it switches to the slide.
     */
    private void updateStoryStageA() {
        int delta = -2;
        if (GameCanvas.keys.isHeld(KeyBindings.MASK_B)) {
            delta -= 2;
        } else if (GameCanvas.keys.isHeld(KeyBindings.MASK_A)) {
            delta += 4;
        }

        menuCamera.offsetPosition(delta);
        if (menuCamera.isTargetBeforeStart()) {
            setSubMode((byte) 2);
        }
    }

    /**
     * Moves slideY up toward scrollLimit at the same speeds and clamps it there, e.g. 320 to 160
     * takes 80 frames at -2. After that any key enters the loading state, where the ensure* flags
     * skip work already done.
     */
    private void updateStoryStageB() {
        if (slideY > scrollLimit) {
            int delta = -2;
            if (GameCanvas.keys.isHeld(KeyBindings.MASK_B)) {
                delta -= 2;
            } else if (GameCanvas.keys.isHeld(KeyBindings.MASK_A)) {
                delta += 4;
            }
            slideY += delta;
            if (slideY <= scrollLimit) {
                slideY = scrollLimit;
            }
        } else if (GameCanvas.keys.anyPressed() || getInstance().isTouched(100L)) {
            introAnim = null;
            setState(STATE_GAME_INIT);
        }
    }

    private void drawStoryMode(Graphics g) {
        switch (subMode) {
        case 1:
            GameManager.getInstance().drawWorld(g);
            GameManager.drawBlock(g, 0, topOffset);
            drawMenuPanel(g);
            break;
        case 2:
            GraphicsUtil.fillScreen(g, 16777215);
            introAnim.drawFinal(g, GameCanvas.halfWidth, slideY);
            break;
        }
    }

    /**
     * Side 1 is the bottom-left corner with anchor 20 (TOP|LEFT) and side 2 the bottom-right with
     * anchor 24 (TOP|RIGHT), both 2 px from the edges. Slots 1..4 pick button frames 0..3, and any
     * other side or slot draws nothing.
     */
    public void drawCornerButtons(Graphics g, byte side, byte slot) {
        int margin = 2;
        int x;
        int anchor;
        switch (side) {
        case 1:
            x = margin;
            anchor = 20;
            break;
        case 2:
            x = GameCanvas.screenWidth - margin;
            anchor = 24;
            break;
        default:
            return;
        }

        int y = GameCanvas.screenHeight - margin - buttonSheet.getTileHeight();
        int frame;
        switch (slot) {
        case 1:
            frame = 0;
            break;
        case 2:
            frame = 1;
            break;
        case 3:
            frame = 2;
            break;
        case 4:
            frame = 3;
            break;
        default:
            return;
        }

        buttonSheet.drawFrame(g, frame, 0, x, y, anchor);
    }

    public void drawLogoImage(Graphics g) {
        if (logoImage != null) {
            g.drawImage(logoImage, GameCanvas.halfWidth, 16, 17);
        }
    }

    /**
     * The first ramp is drawn at the top of the menu box and drawn again flipped so it ends at the
     * box bottom.
     */
    public void drawPauseMenu(Graphics g) {
        Rect rect = computeMenuBox();
        int top = rect.y;
        int bottom = rect.y + rect.height - gridRampA.size();
        gridRampA.drawHorizontalBar(g, 0, top, GameCanvas.screenWidth, false);
        gridRampA.drawHorizontalBar(g, 0, bottom, GameCanvas.screenWidth, true);
    }

    /**
     * Sets arrow columns from the position within first..last, given the columns are only set by
     * these helpers. A single-item range shows up 0 and down 2, the first position up 0 and down
     * 3, the last up 1 and down 2, and any middle position up 1 and down 3.
     */
    public void drawUpDownArrows(Graphics g, int x, int y1, int y2, int first, int last, int position) {
        if (first == last) {
            if (isUpArrowActive()) {
                setUpArrowActive();
            }
            if (isDownArrowActive()) {
                setDownArrowActive();
            }
        } else if (position == first) {
            if (isUpArrowActive()) {
                setUpArrowActive();
            }
            if (!isDownArrowActive()) {
                setDownArrowIdle();
            }
        } else if (position == last) {
            if (!isUpArrowActive()) {
                setUpArrowIdle();
            }
            if (isDownArrowActive()) {
                setDownArrowActive();
            }
        } else {
            if (!isUpArrowActive()) {
                setUpArrowIdle();
            }
            if (!isDownArrowActive()) {
                setDownArrowIdle();
            }
        }

        upArrow.paintCurrent(g, x, y1);
        downArrow.paintCurrent(g, x, y2);
        upArrow.advanceRow();
        downArrow.advanceRow();
    }

    public boolean isUpArrowActive() {
        return upArrow.getColumn() == 1;
    }

    public boolean isDownArrowActive() {
        return downArrow.getColumn() == 3;
    }

    public void setUpArrowIdle() {
        upArrow.setColumn(1);
    }

    public void setUpArrowActive() {
        upArrow.setColumn(0);
    }

    public void setDownArrowIdle() {
        downArrow.setColumn(3);
    }

    public void setDownArrowActive() {
        downArrow.setColumn(2);
    }

    public static int menuWidth() {
        return GameCanvas.screenWidth - 16;
    }

    /**
     * An 80 px band across the full width, centred in the space above the buttons.
     */
    public Rect getTextBox() {
        int y = computeCenterY(80);
        return new Rect(0, y, GameCanvas.screenWidth, 80);
    }

    /**
     * Centres a band of the given height above the button row and its 2 px margin. With height
     * 320, stride 30 and 80 reserved: (320-30-2-80)/2 = 104.
     */
    public int computeCenterY(int reserved) {
        return (GameCanvas.screenHeight - buttonSheet.getTileHeight() - 2 - reserved) / 2;
    }

    /**
     * Lays out plain text to the menu width for drawPanelText.
     */
    public void setEmptyText(String text) {
        int width = menuWidth();
        emptyText = emptyLayout.layout(text, width);
    }

    public void drawTextArea(Graphics g) {
        Rect box = getTextBox();
        drawPanelFrame(g, box.x, box.y, box.width, box.height);
        drawPanelText(g, box.x, box.y, box.width, box.height);
    }

    public void drawPanelFrame(Graphics g, int x, int y, int width, int height) {
        int lightColor = 14145461;
        int darkColor = 5658184;
        GameManager.drawStripes(g, x, y, width, height, 0, 60, true);
        int left = x;
        int right = x + width - 1;
        int top = y;
        int bottom = y + height - 1;
        int innerTop = top + 2;
        int innerBottom = bottom - 2;
        g.setColor(lightColor);
        g.drawLine(left, top, right, top);
        g.drawLine(left, bottom, right, bottom);
        g.setColor(darkColor);
        g.drawLine(left, innerTop, right, innerTop);
        g.drawLine(left, innerBottom, right, innerBottom);
    }

    /**
     * Centres the text vertically in the box. The shared menu printer is rebound only when its
     * text differs, so it switches between this text and the menu camera's text as screens change.
     */
    public void drawPanelText(Graphics g, int x, int y, int width, int height) {
        Point size = emptyText.getSize();
        int centerX = x + width / 2;
        int centerY = y + (height - size.y) / 2;

        menuPrinter.setColor(13817245);
        menuPrinter.setHighlightColor(3750201);
        menuPrinter.setColorMode(0);

        if (menuPrinter.getText() != emptyText) {
            menuPrinter.setText(emptyText);
            menuPrinter.finish();
        }

        menuPrinter.draw(g, centerX, centerY, 17);
    }

    public void setMenuText(TextLayout text, Rect rect) {
        menuCamera.setTarget(text);
        menuCamera.setRange(rect);
        menuCamera.alignCenter();
    }

    /**
     * Moves the text. Once it has passed the start it jumps to the end position, so auto-scroll
     * loops.
     */
    public void scrollMenu(int delta) {
        menuCamera.offsetPosition(delta);
        if (menuCamera.isTargetBeforeStart()) {
            menuCamera.alignEnd();
        }
    }

    public void setMenuParams(int color, int highlightColor, byte colorMode) {
        menuPrinter.setColor(color);
        menuPrinter.setHighlightColor(highlightColor);
        menuPrinter.setColorMode(colorMode);
    }

    public void drawMenuPanel(Graphics g) {
        drawPrinter(g, menuPrinter, menuCamera);
    }

    /**
     * Clips to the camera range and draws the printer at the camera's position, centred
     * horizontally. The previous clip is restored after. finish completes the printer at once
     * whenever its target changes.
     */
    private static void drawPrinter(Graphics g, TextPrinter printer, TextScroller camera) {
        GraphicsUtil.pushClip(g);
        Rect rect = camera.getRange();
        g.setClip(rect.x, rect.y, rect.width, rect.height);

        int centerX = rect.getCenterX();
        int position = camera.getPosition();
        TextLayout target = camera.getTarget();

        if (printer.getText() != target) {
            printer.setText(target);
            printer.finish();
        }

        printer.draw(g, centerX, position, 17);
        GraphicsUtil.popClip(g);
    }

    /**
     * Always returns false, so each "pressed or touched" test depends only on the key press.
     */
    public boolean isTouched(long key) {
        return false;
    }

    /**
     * Only with touch enabled: key 300 sets the d-pad sprite back to column 0, and key 200 the fire
     * sprite.
     */
    public void releaseTouch(long key) {
        if (GameCanvas.touch.isEnabled()) {
            GameManager manager = GameManager.getInstance();
            if (key == 300L) {
                manager.touchDpad.setColumn(0);
            }
            if (key == 200L) {
                manager.touchFire.setColumn(0);
            }
        }
    }

    /**
     * The menu's code-11 entry opens the descriptor URL, if any, before quitting.
     */
    public void exitConfirmed() {
        openGameCenter();
        exitGame();
    }

    private void showExitConfirm() {
        setEmptyText("确认退出");
    }

    /**
     * OK quits at once, and cancel returns to the main menu.
     */
    private void updateExitConfirm() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || isTouched(KeyBindings.MASK_E)) {
            exitGame();
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || isTouched(KeyBindings.MASK_F)) {
            goNext();
        }
    }

    private void drawExitConfirm(Graphics g) {
        drawMenuBackdrop(g);
        drawTextArea(g);
        drawCornerButtons(g, (byte) 1, (byte) 1);
        drawCornerButtons(g, (byte) 2, (byte) 2);
    }

    /**
     * Appends a newline after every line, including the last, e.g. {"a","b"} becomes "a\nb\n".
     */
    public String joinLines(String[] lines) {
        StringBuffer buffer = new StringBuffer();
        int length = lines.length;
        for (int i = 0; i < length; i++) {
            buffer.append(new StringBuffer().append(lines[i]).append("\n").toString());
        }
        return buffer.toString();
    }

    public void refresh() {
        menuPrinter.setColor(13817245);
        menuPrinter.setHighlightColor(3750201);
        menuPrinter.setCursorColor(8421504);
        menuPrinter.setColorMode(0);
    }

    /**
     * Builds the logo animation. When it finishes, updateLogoAnimation drops it and moves to the
     * intro animation.
     */
    private void initLogoAnimation() {
        logoAnim = new LogoAnimation(2, 2000, 16748544);
        logoAnim.restart();
        logoAnim.setBackgroundColor(1, 16777215);
    }

    private void updateLogoAnimation() {
        logoAnim.update();
        if (logoAnim.isFinished()) {
            logoAnim = null;
            setState(STATE_INTRO_NEW);
        }
    }

    private void drawLogoAnim(Graphics g) {
        logoAnim.draw(g);
    }

    private void initIntroAnimation() {
        introAnim = new IntroAnimation();
    }

    /**
     * When the intro animation is done, it is dropped and the first-run sound prompt begins.
     */
    private void updateIntroAnim() {
        introAnim.update();
        if (introAnim.isDone()) {
            introAnim = null;
            setState(STATE_OPTION);
        }
    }

    private void drawIntroAnim(Graphics g) {
        introAnim.draw(g, GameCanvas.halfWidth, GameCanvas.halfHeight);
    }

    /**
     * Both helpers return isTouched, which is always false.
     */
    public boolean isOkPressed() {
        return isTouched(KeyBindings.MASK_E);
    }

    public boolean isCancelPressed() {
        return isTouched(KeyBindings.MASK_F);
    }
}
