/*
 * GameManager is the single owner of a stage's whole life. It reads a binary stage description and
 * loads its art over a stepped loading screen. Each frame it runs one update and one paint through
 * a byte state and a switch, and at the end it tears the stage down again. Other classes reach the
 * loaded entity lists, the player and the bosses through public fields or getInstance. The stage
 * stream must be read before any sprite is loaded, because the sprite ids, the boss flags and the
 * entity lists all come from that stream. The apply steps then attach the cached images to the
 * freshly built objects. HUD animation, results and game-over screens, tutorials, cutscenes and
 * the script commands (make, start and run triples) sit on top of the same state machine.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 载入逻辑、场景管理和主要子系统。
 */
public class GameManager {
    /**
     * Defaults only; loadConfig overwrites both from the configuration stream.
     */
    public static short stageId = 5;
    public static short scale = 2;
    /** 从场景配置读取的滚动边界。 */
    public static short boundLeft;
    /**
     * Read from the stage file with boundLeft and boundTopAlt; offsetTop is derived from it as
     * screenHeight minus boundTop.
     */
    public static short boundTop;
    public static short boundTopAlt;
    /**
     * Derived in loadStageData as screenWidth minus boundLeft, so the two horizontal margins
     * mirror each other. With a 240-pixel screen and boundLeft 100, boundRight is 140.
     */
    public static short boundRight;
    /**
     * Vertical camera margin used by computeCameraY: camera y = actor y - offsetTop. With screen
     * height 320 and boundTop 120 it is 200.
     */
    public static short offsetTop;
    /**
     * Used instead of offsetTop while the player crouches, so the view can shift when the hero
     * ducks.
     */
    public static short offsetTopAlt;
    /**
     * The ten shorts from groundY to contactHitLift are filled by loadConfig in declaration order,
     * which must match the order in the configuration stream.
     */
    public static short groundY;
    public static short startX;
    public static short bossContactDamage;
    public static short bossContactForce;
    public static short enemyContactDamage;
    public static short enemyContactForce;
    public static short enemyGravity;
    public static short bossGravity;
    public static short followerHitLift;
    public static short contactHitLift;
    /**
     * Lazily created singleton held for the program's life.
     */
    private static GameManager instance;
    /**
     * Tile layer of 16x16 cells bound to the main camera; it is also published through
     * Character.map so every Character draws against it.
     */
    public TileLayer scene;
    /**
     * Scroll buffer that is built only for stages without parallax layers and without the second
     * boss; otherwise it stays null.
     */
    private ScrollBuffer sceneBounds;
    public Camera camera;
    public Camera overlayCamera;
    private Camera[] backLayers;
    private Camera[] frontLayers;
    private TileMap[] backSprites;
    private TileMap[] frontSprites;
    /**
     * Replaced by a new Hero on every read of the stage stream (loadPlayer), so references held
     * elsewhere go stale after a restart.
     */
    public Hero player;
    public StoryScene boss1;
    public ScriptedActor boss2;
    /**
     * Points at boss1 or boss2 after loadStage; the boss bar, boss arrow, results exit and
     * findEnemiesIn all read it.
     */
    public MovableUnit activeBoss;
    /**
     * Holds Skill objects read from the stage stream; several methods cast entries to Skill, so
     * nothing else may be added here.
     */
    public Vector enemies = new Vector();
    /**
     * Holds Item objects, both those read from the stage file and those spawned at run time by
     * spawnUnit.
     */
    public Vector items = new Vector();
    /**
     * Task list: addTask adds UnitMoveTask objects and hasTask and finishTasks cast to that type.
     * It is cleared by releaseShots.
     */
    public Vector tasks = new Vector();
    public MarchingUnit cutsceneActor;
    /**
     * Seven marching units for the march scene, refilled by spawnInitialActors each time
     * startMarch runs.
     */
    public MarchingUnit[] sideActors = new MarchingUnit[7];
    /**
     * From here down to pipes, each Vector holds Collidable entities read from the stage stream in
     * the order set by loadEntityLists. findEventById maps numeric type codes onto these lists.
     */
    public Vector bulletsA = new Vector();
    public Vector bulletsB = new Vector();
    public Vector effectsA = new Vector();
    public Vector effectsB = new Vector();
    public Vector hazards = new Vector();
    public Vector pickups = new Vector();
    public Vector doors = new Vector();
    public Vector switches = new Vector();
    public Vector plates = new Vector();
    public Vector turrets = new Vector();
    public Vector spawnPoints = new Vector();
    public Vector traps = new Vector();
    public Vector gates = new Vector();
    public Vector levers = new Vector();
    public Vector springs = new Vector();
    public Vector bridges = new Vector();
    public Vector ropes = new Vector();
    public Vector ladders = new Vector();
    public Vector platforms = new Vector();
    public Vector walls = new Vector();
    public Vector ceilings = new Vector();
    public Vector spikes = new Vector();
    public Vector boxes = new Vector();
    public Vector cannons = new Vector();
    public Vector lasers = new Vector();
    public Vector pipes = new Vector();
    /**
     * Actors are split by isBackActor: back kinds go to actorsBack and are painted behind the
     * player, all others go to actors and are painted in front of it.
     */
    public Vector actors = new Vector();
    public Vector actorsBack = new Vector();
    /**
     * FloatingText popups, updated and removed by updatePopups.
     */
    public Vector popups = new Vector();
    /**
     * Projectile objects, updated and removed by updateProjectiles.
     */
    public Vector projectiles = new Vector();
    public Wobble wobble = new Wobble();
    public DialogScreen dialogScreen = new DialogScreen();
    private TileSheet tileset;
    private short[][] tileMap;
    private Image[] skyImages;
    private Image[] cloudImages;
    private String stageName;
    private String mapFileName;
    private boolean hasDialog;
    private String dialogText;
    private Image playerImage;
    private Background playerSprite;
    /**
     * Boss art slots are indexed by a boss's spriteId minus one.
     */
    private Image[] bossImages = new Image[3];
    private Background[] bossSprites = new Background[3];
    private short[] bossIds;
    public boolean boss1Active;
    private boolean boss2Active;
    /**
     * Enemy art slots are indexed by an enemy's sprite id minus one; there are eight slots, so ids
     * run from 1 to 8.
     */
    private Image[] enemyImages = new Image[8];
    private Background[] enemySprites = new Background[8];
    private short[] enemyIds;
    /**
     * Entity art is indexed by image id minus one across 52 slots. propDrawables is handed to
     * entities that have no image of their own.
     */
    public Image[] propImages = new Image[52];
    public AlphaImage[] propDrawables = new AlphaImage[52];
    public Background[] propSprites = new Background[52];
    /**
     * Entity image ids read from the stage file. dataFlags runs parallel to it and says which of
     * those ids actually get an image built.
     */
    private short[] dataIds;
    private boolean[] dataFlags;
    /**
     * Shot art: loadShotSprites fills slots 0 to 8 from ids 1 to 9.
     */
    public Image[] shotImages = new Image[10];
    /**
     * Offsets of a shot from its turret, by shot art slot, and from slot 6 on for the hero's shots
     * while the sparks run. The blank placeholder shot art needs none.
     */
    public short[] spawnXs = new short[15];
    public short[] spawnYs = new short[15];
    public Background[] shotSprites = new Background[10];
    private short[] shotIds;
    public Image ttkmImage;
    public Background ttkmSprite;
    public Image[] unitImages = new Image[4];
    public Background[] unitSprites = new Background[4];
    public Image dustImage;
    public Background dustSprite;
    public Image featherImage;
    public Background featherSprite;
    private Image leafImage;
    private Background leafSprite;
    /**
     * Static prop art shared by all items. loadPropSprites fills it and unloadStage never clears
     * it, so items keep their art across stage changes.
     */
    public static Image[] propImagesStatic = new Image[20];
    public static Background[] propSpritesStatic = new Background[20];
    /**
     * Current screen state; setState runs the entry action for the new value, and updateState and
     * render dispatch on it every frame.
     */
    private byte state;
    public byte worldId;
    public byte levelId;
    private Image loadingBar;
    /**
     * Drives the hero's walk across the loading screen in phases 1 and 3, interpolating x from a
     * start value to a stop value.
     */
    private ScriptRunner scriptRunner = new ScriptRunner();
    /**
     * Player data applied to the hero on load and restart. setSaveData must run before a stage is
     * set so that applyPlayer sees the new record.
     */
    private PlayerData saveData;
    /**
     * Loading sub-phase: 0 fills the progress bar, 1 walks the hero in, 2 waits for a key, 3 walks
     * the hero out.
     */
    private byte loadPhase;
    /**
     * Loading percentage from 0 to 100 in steps of 5; each step also selects which piece of
     * loading work runs on that frame.
     */
    private byte loadProgress;
    /**
     * Non-zero while a stage exit is pending. It halts most entity updates (isHalted) and is the
     * plate code that getStageDef looks up.
     */
    private short stageIndex;
    private TileView shieldValue;
    private TileView hpBarFull;
    private TileView hpBarMid;
    private TileView hpBarLow;
    private TileView hpBarEmpty;
    private Image hudImage;
    private TileSheet scoreDigits;
    public TileSheet skillSheet;
    private TileSheet weaponSheet;
    private TileSheet keySheet;
    private Image hudFrame;
    private Image cornerLeft;
    private Image cornerRight;
    public TileSheet touchKeys;
    public TileView touchDpad;
    public TileView touchFire;
    private Image bossUiImage;
    private Background bossUiSprite;
    private Image gameOverImage;
    private Image continueImage;
    private Image reliveImage;
    private Image bloodImageA;
    private Image bloodImageB;
    private TileView bossBar;
    private Image bossArrow;
    private Image scoreStatistic;
    private Image statisticIcon;
    private TileSheet scoreNumbers;
    private TileSheet statisticNumbers;
    private TileSheet scoreTextSheet;
    private TileView skillKeyFire;
    private TileView skillKeyMagic;
    private TileView propKeyB;
    private TileView propKeyA;
    private TileView propKeyC;
    private TileSheet chargeNumbers;
    public TileView itemPanel;
    public Image itemPanelImage;
    public short hudLeftX;
    public short hudLeftY;
    public short hudRightX;
    public short hudRightY;
    /**
     * HP icon display mode: 1 is steady, 2 uses hpBarEmpty for every slot, and 3 and 4 animate the
     * slots between the previous and the current HP.
     */
    private byte hpMode;
    private ColorRamp flashCanvas;
    /**
     * Frame counter for the red border flash; zero means no flash, and drawFlash counts it up to
     * the ramp size and then back to zero.
     */
    private short shakeOffset;
    /**
     * Stat digit display mode: 1 shows the current digits, 2 and 3 roll the changed digits one
     * after another in opposite directions.
     */
    private byte statusMode;
    private byte statusIndex;
    /**
     * Per-digit values before and after a stat change, plus a flag for each digit that differs.
     * Four digits in total.
     */
    private byte[] statusSourceSlots;
    private byte[] statusTargetSlots;
    private boolean[] statusFlags;
    private Animator[] statusBars;
    private MessageState messageState;
    private TextRenderer messageBox;
    /**
     * Maps the pause menu row index to the action code handled in handleMenuSelection; row 0 gives
     * 9 (resume) and row 7 gives 7 (quit prompt).
     */
    public static byte[] menuOptionCodes = {9, 8, 12, 10, 2, 3, 4, 7};
    public boolean pauseRequested = false;
    public boolean exitRequested = false;
    private byte cutsceneFade;
    /**
     * Parsed once into cloudDrifts in the static block; the three values are the per-frame drift
     * applied to the three cloud layers in updateWorld.
     */
    private static final String[] cloudDriftTexts = {"0.6", "1", "1.2"};
    private static long[] cloudDrifts = new long[GameManager.cloudDriftTexts.length];
    /**
     * Chapter totals summed by sumStageTotals from saved stage records and shown as the four
     * result rows.
     */
    private int totalScore = 0;
    private int totalKills = 0;
    private int totalCoins = 0;
    private int totalBonus = 0;
    /**
     * Computed by resetSpriteCounts when a stage starts; unitCount is later saved as the stage's
     * itemValue.
     */
    private int enemyCount;
    private int enemyHpSum;
    private int unitCount;
    /**
     * 1 lets the player and bosses update; 2 holds them until SoundManager.update returns true and
     * then switches back to 1.
     */
    private byte inputState;
    private byte lastInputState;
    /**
     * Height in pixels of the black bars drawn top and bottom by drawLetterbox, changed step by
     * step by the letterbox commands.
     */
    private byte letterboxHeight;
    private int fadeAlpha;
    /**
     * Fade command progress from 0 to 100; introRunning stays true until it reaches 100.
     */
    private byte fadeCounter;
    private boolean introRunning;
    public Progress[] resultRows;
    private int waitTicks;
    private static final int[] paletteColors;
    public IndexList random = new IndexList(GameManager.paletteColors);
    /**
     * Chooses what happens when the cell transition finishes: 1 title, 2 start play, 3 commit the
     * stage exit, 4 game over.
     */
    private byte overlayMode;
    private FillPattern transitionEffect;
    private Walker savedNotice;
    private byte timerTicks;
    /**
     * Cutscene phase set by setCutscenePhase; cutsceneTimer counts phase 1 frames and marchTimer
     * counts frames of the march.
     */
    private byte cutscenePhase;
    private short cutsceneTimer;
    private short marchTimer;
    /**
     * Game-over sub-screen: 1 revive prompt, 2 waiting message, 4 purchase failed, 6 continue
     * prompt.
     */
    private byte menuMode;
    /**
     * Map records filled by loadMapData; each find method below searches one of these arrays
     * linearly by id.
     */
    public MapHeader mapData;
    public StageData[] mapBlocks;
    public MapData[] mapTriggers;
    public StageDef[] mapSpawners;
    public Animation[] mapItems;
    public Direction[] mapZones;
    public WeightedTable[] mapPaths;
    public UnitSpec[] mapEvents;
    private Animator weaponRoll;
    private byte weaponState;
    public boolean hasHud;
    /**
     * Two digit values for the count of the selected item slot drawn on the weapon icon;
     * updateWeaponCount pads a single digit with a zero.
     */
    private int[] countDigits = new int[2];
    private Animator skillRoll;
    private byte skillState;
    private PathSampler pathBuilderA;
    private Oscillator[] pathA;
    private ColorRamp flashCanvasA;
    private PathSampler pathBuilderB;
    private Oscillator[] pathB;
    private ColorRamp flashCanvasB;
    /**
     * Three dust bands; featherEffect holds the feathers, leafEffect the leaves and sparkEffect the
     * sparks. All are built by initParticles.
     */
    public SpriteLayer[] dustEffects;
    public SpriteLayer featherEffect;
    public SpriteLayer leafEffect;
    public SpriteLayer sparkEffect;
    private static final byte[] tileColorsA;
    private static final byte[] tileColorsB;
    private static final byte[] tileColorsC;
    private static final short[] thresholdsA;
    private static final short[] thresholdsB;
    private short[] hpThresholds = {188, 182, 233, 250};
    private byte[] hpOffsets = {1, -3, 5, -2};
    public Image headImage;
    public Image npcHeadImage;
    private Image cornerImage;
    public TileView arrowPanel;
    private ColorRamp borderFlash;
    /**
     * Checkpoint id in use at the last respawn; respawn compares it with checkpointId to decide
     * how to find the restart point.
     */
    private int respawnCheckpointId;
    /**
     * Persisted through SaveData flags once each tutorial completes.
     */
    public static boolean weaponTutorialDone;
    public static boolean skillTutorialDone;
    public static boolean shopTutorialDone;
    private byte tutorialPhase;
    private byte tutorialTimer;
    private byte weaponTutorialPhase;
    private byte weaponTutorialTimer;
    public static TileView coinPanel;
    public static Image coinImage;
    public static boolean gameActivated;
    public static boolean versionOpened;
    /**
     * Shop flags kept in SaveData: the scarab that opens gate (8, 1), and the one-time
     * strength potion.
     */
    public static boolean crownGranted;
    public static boolean potionTaken;
    /**
     * Checkpoint id set by setCheckpoint; zero means none, and in that case game over skips the
     * revive prompt.
     */
    private static int checkpointId;
    public static boolean unlockFlag;

    static {
        // 将字符串值转换为定点数
        for (int i = 0; i < cloudDrifts.length; i++) {
            // One fixed-point value per cloud layer; index i drives frontLayers[i], so no more
            // than three cloud layers may exist.
            cloudDrifts[i] = FixedMath.parse(cloudDriftTexts[i]);
        }
        paletteColors = new int[]{16772737, 13804378, 12025667, 9725234, 7162403};
        tileColorsA = new byte[]{44, 106, 106, 69};
        tileColorsB = new byte[]{24, 53, 53, 32};
        tileColorsC = new byte[]{11, 40, 40, 21};
        thresholdsA = new short[]{160, 180, 198, 240};
        thresholdsB = new short[]{206, 190, 231, 254};
    }

    /**
     * Created on first call. The constructor reads GameCanvas screen sizes, so the first call must
     * come after those are known.
     */
    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    /**
     * Builds the full-screen camera and the tile layer, then precomputes HUD layout, border paths
     * and the panel colour ramp. All of these depend only on the screen size, so they are built
     * once here rather than per stage.
     */
    private GameManager() {
        camera = new Camera(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        camera.setScrollRatio(1);
        scene = new TileLayer(16, 16);
        scene.setCamera(camera);
        player = new Hero();
        Character.map = scene;
        initLayout();
        initPathBuilders();
        initBorderPath();
        initColorRamp();
    }

    /**
     * Static, so it can run before the singleton exists. Fields are read in a fixed order: key
     * level, stage id, gravity written as text and parsed to fixed-point, scale, then ten
     * tuning shorts.
     */
    public static void loadConfig(DataInputStream stream) throws IOException {
        GameCanvas.keys.setRepeatInterval(stream.readShort());
        stageId = stream.readShort();
        CurvedTrack.setGravity(FixedMath.parse(stream.readUTF()));
        scale = stream.readShort();
        groundY = stream.readShort();
        startX = stream.readShort();
        bossContactDamage = stream.readShort();
        bossContactForce = stream.readShort();
        enemyContactDamage = stream.readShort();
        enemyContactForce = stream.readShort();
        enemyGravity = stream.readShort();
        bossGravity = stream.readShort();
        followerHitLift = stream.readShort();
        contactHitLift = stream.readShort();
    }

    /**
     * True only while the loading state (1) is active.
     */
    public boolean isLoading() {
        if (getState() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Runs the entry action for the new state before storing it, so entry methods still see the
     * old value in this.state. States 2, 12, 14 and 21 have no entry work here: startCutscene and
     * startMarch prepare their own states before calling this.
     */
    public void setState(byte state) {
        switch (state) {
            case 1:
                showLoading();
                break;
            case 3:
                startResults();
                break;
            case 4:
                resetInput();
                break;
            case 5:
                ShopScreen.getInstance().loadGoods();
                break;
            case 7:
                openStory();
                break;
            case 8:
                enterGameOverState();
                break;
            case 13:
                createTransition();
                break;
            case 15:
                startSavedNotice();
                break;
            case 19:
                initSkillTutorial();
                break;
            case 20:
                initWeaponTutorial();
                break;
            default:
                break;
        }
        this.state = state;
    }

    public byte getState() {
        return state;
    }

    /**
     * Per-frame update for the current state; states without a case simply do nothing that frame.
     */
    public void updateState() {
        switch (state) {
            case 1:
                updateLoading();
                break;
            case 2:
                updateGameplay();
                break;
            case 3:
                updateResults();
                break;
            case 4:
                handleInput();
                break;
            case 5:
                ShopScreen.getInstance().update();
                break;
            case 7:
                updateStory();
                break;
            case 8:
                updateGameOver();
                break;
            case 12:
                updateCutscene();
                break;
            case 13:
                updateTransition();
                break;
            case 14:
                updateSideActors();
                break;
            case 15:
                updateSavedNotice();
                break;
            case 19:
                updateSkillTutorial();
                break;
            case 20:
                updateWeaponTutorial();
                break;
            case 21:
                updateShopTutorial();
                break;
            default:
                break;
        }
    }

    /**
     * Paint dispatch that mirrors updateState; the loading, results, pause and transition renders
     * also advance some animation while they paint.
     */
    public void render(Graphics g) {
        switch (state) {
            case 1:
                drawLoadingScreen(g);
                break;
            case 2:
                drawWorld(g);
                break;
            case 3:
                drawResults(g);
                break;
            case 4:
                drawPauseState(g);
                break;
            case 5:
                ShopScreen.getInstance().paint(g);
                break;
            case 7:
                drawStory(g);
                break;
            case 8:
                drawGameOver(g);
                break;
            case 12:
                drawCutscene(g);
                break;
            case 13:
                drawTransitionRender(g);
                break;
            case 14:
                drawSideRender(g);
                break;
            case 15:
                drawSavedNotice(g);
                break;
            case 19:
                drawSkillTutorialRender(g);
                break;
            case 20:
                drawWeaponTutorialRender(g);
                break;
            case 21:
                drawShopTutorialRender(g);
                break;
            default:
                break;
        }
    }

    /**
     * World and level are 1-based; for example (2, 3) reads areaHints[1][2].
     */
    public static String lookupStageName(int world, int level) {
        return GameText.areaHints[world - 1][level - 1];
    }

    public static int getStageCount() {
        return GameText.areaHints.length;
    }

    public static int getLevelCount(int world) {
        return GameText.areaHints[world - 1].length;
    }

    public boolean isCurrentStage(int world, int level) {
        if (worldId == world && levelId == level) {
            return true;
        }
        return false;
    }

    /**
     * unlockStage skips these stages, so reaching them never adds them to the saved unlock list.
     */
    public boolean isSpecialStage(int world, int level) {
        // 地图 (4, 1)、(5, 1) 和 (4, 2) 为特殊关卡
        if (world == 4 && level == 1 || world == 5 && level == 1 || world == 4 && level == 2) {
            return true;
        }
        return false;
    }

    /**
     * True when the stage file set either boss flag.
     */
    public boolean isBossFight() {
        if (!boss1Active && !boss2Active) {
            return false;
        }
        return true;
    }

    /**
     * When GameText.mode is 5, every world from 2 up except stage (4, 1) is blocked: any loaded
     * stage is unloaded and the Hud is switched to state 50 instead. Asking for the stage already
     * loaded restarts it and reuses its art; any other stage triggers a full unload followed by
     * the loading state.
     */
    public void setState(byte world, byte level) {
        if (GameText.mode == 5 && world >= 2 && (world != 4 || level != 1)) {
            if (this.worldId != 0 && this.levelId != 0) {
                unloadStage();
            }
            Hud.getInstance().setState((byte) 50);
            return;
        }
        if (this.worldId == world && this.levelId == level) {
            restartStage();
        } else {
            unloadStage();
            this.worldId = world;
            this.levelId = level;
            loadStageImages();
            setState((byte) 1);
            SaveData.getInstance().onStageChanged();
        }
    }

    /**
     * Loads the image drawn as the loading bar before state 1 begins, because drawLoadProgress
     * reads its size from the first frame. Worlds 1 and 4 use one file and all other worlds use
     * another.
     */
    private void loadStageImages() {
        ResourceLoader loader = new ResourceLoader("/r12", false);
        String[] fileNames;
        if (worldId != 1 && worldId != 4) {
            fileNames = new String[]{"oxls.png"};
        } else {
            fileNames = new String[]{"spider.png"};
        }
        loadingBar = loader.loadResources(fileNames)[0].createImage();
    }

    private void releaseStageImages() {
        loadingBar = null;
    }

    /**
     * Restart keeps all loaded art and drops only game objects: every release call passes
     * images=false. The stage stream is then read again to rebuild fresh objects, and the cached
     * images are reattached. loadStageData must come before the apply calls because it recreates
     * the player, bosses and entity lists that those calls decorate.
     */
    private void restartStage() {
        releasePlayer(false, true);
        releaseBosses(false, true);
        releaseEnemies(false, true);
        releaseEntities(false, true);
        releaseShots(false, true);
        releaseItems(false, true);
        releaseActors(false, true);
        releaseUnits(false, true);
        projectiles.removeAllElements();
        popups.removeAllElements();
        MusicManager.getInstance().stopMusic();
        loadStageData();
        camera.clearChildren();
        applyStageAssets();
        applyPlayer();
        if (isBossFight()) {
            applyBossSprites();
        }
        applyEnemySprites();
        applyEntitySprites();
        applyItemSprites();
        loadStage();
    }

    /**
     * Player data and stage stats are saved first, while the current stage objects still exist;
     * commitStage then unloads them by switching stage.
     */
    public void resetStageState() {
        savePlayerData();
        saveStageStats();
        commitStage();
    }

    public void savePlayerData() {
        PlayerData data = Hero.createSaveData(player);
        SaveData.getInstance().saveSlot(data);
    }

    /**
     * The plate whose code equals stageIndex supplies the target stage and spawn point. That stage
     * is unlocked, the per-stage counters in the save slot are zeroed, and the target position and
     * facing are queued. setSaveData runs before setState so the new stage's applyPlayer sees
     * them.
     */
    public void commitStage() {
        Collidable stageDef = getStageDef();
        byte targetWorld = stageDef.getTargetWorld();
        byte targetLevel = stageDef.getTargetLevel();
        unlockStage(targetWorld, targetLevel);
        PlayerData data = SaveData.getInstance().loadPlayerData();
        data.score = 0;
        data.combo = 0;
        data.kills = 0;
        data.coins = 0;
        data.targetX = stageDef.getTargetX();
        data.targetY = stageDef.getTargetY();
        data.direction = stageDef.getTargetDirection();
        data.flags = 0;
        setSaveData(data);
        setState(targetWorld, targetLevel);
    }

    /**
     * Final step of both a fresh load and a restart. HUD animators need the HUD images already
     * loaded. The active boss is chosen from the boss flags, and checkpoint, shake and stage-exit
     * state are cleared. The camera is centred before one gameplay tick so the first frame is
     * placed correctly. Keys are cleared so presses from the loading screen do not carry into
     * play. The music loops (-1), and fadeIntoStage then ends in state 2.
     */
    public void loadStage() {
        System.gc();
        resetSpriteCounts();
        resetControlState();
        initStatusBars();
        initWeaponCooldown();
        initSkillCooldown();
        resetFlash();
        initMessage();
        player.restoreStats(saveData);
        player.resetState();
        hasHud = true;
        updateWeaponCount();
        if (isBossFight()) {
            if (boss1Active) {
                activeBoss = boss1;
                restartLeaves();
            } else if (boss2Active) {
                activeBoss = boss2;
            }
            showBossBar();
        }
        ActionSequencer.getInstance().clearActions();
        letterboxHeight = 0;
        stageIndex = 0;
        checkpointId = 0;
        respawnCheckpointId = 0;
        stopShake();
        centerOn(player);
        inputState = 1;
        lastInputState = 1;
        GameCanvas.keys.reset();
        updateGameplay();
        scene.reset();
        byte track = MusicManager.getInstance().trackForWorld(worldId);
        MusicManager.getInstance().playTrack(track, -1);
        fadeIntoStage();
    }

    /**
     * Puts the main camera back at the origin with the full screen size before a stage's layers
     * are attached.
     */
    private void clampCamera() {
        int x = 0;
        int y = 0;
        int maxX = GameCanvas.screenWidth;
        int maxY = GameCanvas.screenHeight;
        camera.setPosition(x, y);
        camera.setSize(maxX, maxY);
    }

    /**
     * Every emitter captures the particle images at build time, so loadParticleImages must run
     * before this.
     */
    public void initParticles() {
        initDust();
        initFeathers();
        initSparks();
        initLeaves();
    }

    public void disposeUi() {
        restartDust();
        stopSparks();
        stopFeathers();
        stopLeaves();
    }

    public void placePlayer(int x, int y, byte direction) {
        player.setSpawn(x, y);
        player.setAltDirection(direction);
    }

    public void setSaveData(PlayerData saveData) {
        this.saveData = saveData;
    }

    /**
     * The stream layout is tileset name, map file name, three bound shorts, a dialog flag with
     * optional text, then player, boss ids, bosses, enemy ids, enemies, data flags, entity lists
     * and items. On an IOException the error is printed: fields read so far keep their new values
     * and later sections are left as they were.
     */
    private void loadStageData() {
        try {
            CachedAsset asset = new ResourceLoader("/r5", false).loadResource(buildMapFileName(worldId, levelId));
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(asset.getData()));
            stageName = stream.readUTF();
            mapFileName = stream.readUTF();
            boundLeft = stream.readShort();
            boundTop = stream.readShort();
            boundTopAlt = stream.readShort();
            // With a 240-pixel screen and boundLeft 100, boundRight becomes 140.
            boundRight = (short) (GameCanvas.screenWidth - boundLeft);
            offsetTop = (short) (GameCanvas.screenHeight - boundTop);
            offsetTopAlt = (short) (GameCanvas.screenHeight - boundTopAlt);
            hasDialog = stream.readBoolean();
            if (hasDialog) {
                dialogText = stream.readUTF();
            }
            loadPlayer(stream);
            loadBossIds(stream);
            loadBosses(stream);
            loadEnemyIds(stream);
            loadEnemies(stream);
            loadDataFlags(stream);
            loadEntityLists(stream);
            loadItems(stream);
            stream.close();
        } catch (IOException exc) {
            Util.printError(exc);
        }
    }

    /**
     * For world 2, level 3 this returns "2_3".
     */
    public static String buildKey(int world, int level) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(world);
        buffer.append('_');
        buffer.append(level);
        return buffer.toString();
    }

    /**
     * For world 2, level 3 this returns "m2_3.gdf", which is looked up in the /r5 resource folder.
     */
    private String buildMapFileName(int world, int level) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('m');
        buffer.append(buildKey(world, level));
        buffer.append(".gdf");
        return buffer.toString();
    }

    /**
     * Entering state 1 always restarts the progress bar from 0%.
     */
    private void showLoading() {
        setLoadPhase((byte) 0);
    }

    /**
     * Only phases 0 to 3 do work; they advance through setLoadPhase.
     */
    private void updateLoading() {
        switch (loadPhase) {
            case 0:
                updateLoadPhase0();
                break;
            case 1:
                updateLoadPhase1();
                break;
            case 2:
                updateLoadPhase2();
                break;
            case 3:
                updateLoadPhase3();
                break;
            default:
                break;
        }
    }

    /**
     * The background is filled every frame; phase 0 draws the bar and phases 1 to 3 draw the
     * walking hero.
     */
    private void drawLoadingScreen(Graphics g) {
        GraphicsUtil.fillScreen(g, 202024);
        switch (loadPhase) {
            case 0:
                drawLoadProgress(g);
                break;
            case 1:
            case 2:
            case 3:
                drawWalkIn(g);
                break;
            default:
                break;
        }
    }

    /**
     * Entry actions run first, then the phase is stored, as in setState.
     */
    private void setLoadPhase(byte phase) {
        switch (phase) {
            case 0:
                loadProgress = 0;
                break;
            case 1:
                enterLoadPhase1();
                break;
            case 2:
                enterLoadPhase2();
                break;
            case 3:
                enterLoadPhase3();
                break;
            default:
                break;
        }
        this.loadPhase = phase;
    }

    /**
     * Spreads loading over 20 frames: each frame does the work tied to the current percentage,
     * collects garbage, then adds 5. Percentages with no case do nothing that frame, and the frame
     * after 95 calls finishLoading. The order matters. Stage data at 0 sets the ids and boss flags
     * that later steps use. HUD images at 5 provide the hp bar art that enemies get at 50.
     * applyItemSprites at 80 needs propImagesStatic, which is loaded by loadPropSprites rather
     * than here.
     */
    private void updateLoadPhase0() {
        if (loadProgress != 100) {
            switch (loadProgress) {
                case 0:
                    MusicManager.getInstance().releaseMusic();
                    loadStageData();
                    break;
                case 5:
                    loadHudImages();
                    break;
                case 10:
                    if (hasDialog) {
                        dialogScreen.load(dialogText);
                    }
                    break;
                case 15:
                    {
                        byte track = MusicManager.getInstance().trackForWorld(worldId);
                        MusicManager.getInstance().loadPlayer(track);
                        MusicManager.getInstance().setVolume(SaveData.volume);
                        break;
                    }
                case 20:
                    loadStageResources(true, true);
                    applyStageAssets();
                    break;
                case 30:
                    loadPlayerSprites();
                    applyPlayer();
                    break;
                case 40:
                    loadBossSprites();
                    applyBossSprites();
                    break;
                case 50:
                    loadEnemySprites();
                    applyEnemySprites();
                    break;
                case 60:
                    loadEntitySprites();
                    applyEntitySprites();
                    break;
                case 70:
                    loadShotSprites();
                    break;
                case 80:
                    applyItemSprites();
                    break;
                case 90:
                    loadEffectSprites();
                    break;
                case 95:
                    loadUnitSprites();
                    break;
                default:
                    break;
            }
            // A collection after every step keeps peak memory low between loads of large images.
            System.gc();
            loadProgress += 5;
        } else {
            finishLoading();
        }
    }

    /**
     * Only world 1 and first-boss stages get this flat fill, behind their parallax sky layers.
     */
    private void drawSkyBackground(Graphics g) {
        if (worldId == 1 || boss1Active) {
            g.setColor(6598822);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * Each frame the sequencer advances and the hero's x follows its current value. Phase 2 starts
     * once the sequencer stops.
     */
    private void updateLoadPhase1() {
        scriptRunner.update();
        int x = scriptRunner.getStepper().getValue();
        player.setX(x);
        player.sprite.advanceRow();
        if (!scriptRunner.isRunning()) {
            setLoadPhase((byte) 2);
        }
    }

    /**
     * Waits for any key or a touch on region 100, advancing the hero's idle sequence meanwhile.
     */
    private void updateLoadPhase2() {
        ActionSequencer.getInstance().advance();
        if (GameCanvas.keys.anyPressed() || Hud.getInstance().isTouched(100L)) {
            setLoadPhase((byte) 3);
        }
    }

    /**
     * Same walk as phase 1, but when the walk ends the stage starts through loadStage.
     */
    private void updateLoadPhase3() {
        scriptRunner.update();
        int x = scriptRunner.getStepper().getValue();
        player.setX(x);
        player.sprite.advanceRow();
        if (!scriptRunner.isRunning()) {
            loadStage();
        }
    }

    /**
     * The hero starts 16 pixels off the left edge at y 176 and walks to the screen centre, with
     * the sequencer stepping by 6.
     */
    private void enterLoadPhase1() {
        int startX = -16;
        int stopX = GameCanvas.halfWidth;
        scriptRunner.initialize(1);
        scriptRunner.enqueue(startX, stopX, 6, 0);
        scriptRunner.start();
        player.moveTo(startX, 176);
        player.setAnimation((byte) 2, (byte) 2);
    }

    /**
     * One of three looping hero idle sequences is picked at random; any value other than 0 or 1
     * picks the third.
     */
    private void enterLoadPhase2() {
        switch (Util.random(3)) {
            case 0:
                ActionSequencer.getInstance().fillSequenceEleven();
                break;
            case 1:
                ActionSequencer.getInstance().fillSequenceTwelve();
                break;
            default:
                ActionSequencer.getInstance().fillSequenceThirteen();
                break;
        }
    }

    /**
     * Continues from wherever phase 1 left the hero, walking until it is 16 pixels past the right
     * edge.
     */
    private void enterLoadPhase3() {
        short startX = player.getX();
        int stopX = GameCanvas.screenWidth + 16;
        scriptRunner.initialize(1);
        scriptRunner.enqueue(startX, stopX, 6, 0);
        scriptRunner.start();
        player.moveTo(startX, 176);
        player.setAnimation((byte) 2, (byte) 2);
    }

    /**
     * The bar image is dropped once the bar is no longer drawn.
     */
    private void finishLoading() {
        releaseStageImages();
        setLoadPhase((byte) 1);
    }

    /**
     * The fill grows upward from the bar's bottom edge at y 176: clipHeight = barHeight *
     * loadProgress / 100. With a bar 40 pixels tall at 45%, the fill is 18 pixels. The bar image
     * is drawn over both fills, and the label and percentage sit below it.
     */
    private void drawLoadProgress(Graphics g) {
        int centerX = GameCanvas.halfWidth;
        int textX = centerX;
        int textY = 180;
        int barColor = 9738145;
        int progressColor = 4146263;
        int x = centerX;
        int y = textY - 4;
        int barWidth = loadingBar.getWidth();
        int barHeight = loadingBar.getHeight() - 1;
        int rectWidth = barWidth;
        int rectHeight = barHeight;
        int barTopX = x - (rectWidth >> 1);
        int barTopY = y - rectHeight;
        int clipWidth = barWidth;
        // Integer division truncates, so the fill reaches full height only at 100%.
        int clipHeight = barHeight * loadProgress / 100;
        int clipX = x - (clipWidth >> 1);
        int clipY = y - clipHeight;
        g.setColor(barColor);
        g.fillRect(barTopX, barTopY, rectWidth, rectHeight);
        g.setColor(progressColor);
        g.fillRect(clipX, clipY, clipWidth, clipHeight);
        g.drawImage(loadingBar, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(barColor);
        g.drawString("载入中", textX, textY, Graphics.TOP | Graphics.HCENTER);
        g.drawString(loadProgress + "%", centerX, textY + 18, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The blinking key prompt is shown only during phase 2, while input is awaited.
     */
    private void drawWalkIn(Graphics g) {
        player.sprite.paintAll(g);
        if (loadPhase == 2) {
            Hud hud = Hud.getInstance();
            hud.updateBlink();
            if (hud.isBlinkOn()) {
                g.setColor(16758620);
                g.drawString("按任意键继续", GameCanvas.halfWidth, GameCanvas.screenHeight - 52,
                        Graphics.BASELINE | Graphics.HCENTER);
            }
        }
    }

    /**
     * Any non-zero index halts entity updates through isHalted. Boss stages fade straight to the
     * checkpoint transition; other stages first show the saved notice, which then fades. Both
     * paths end in resetStageState.
     */
    public void setStageIndex(short stageIndex) {
        this.stageIndex = stageIndex;
        if (isBossFight()) {
            fadeToCheckpoint();
        } else {
            showSavedNotice();
        }
    }

    /**
     * Looks up a plate (type 14) whose code equals stageIndex; returns null if there is none.
     */
    public Collidable getStageDef() {
        return findEventById((byte) 14, stageIndex);
    }

    /**
     * Items pass images=false because their art lives in the static prop arrays shared by all
     * stages. worldId and levelId are zeroed so the next stage request always loads instead of
     * restarting, and the edition check sees nothing loaded.
     */
    public void unloadStage() {
        unloadStageAssets();
        releasePlayer(true, true);
        releaseBosses(true, true);
        releaseEnemies(true, true);
        releaseEntities(true, true);
        releaseShots(true, true);
        releaseItems(false, true);
        releaseActors(true, true);
        releaseUnits(true, true);
        releaseHudImages();
        MusicManager.getInstance().stopMusic();
        System.gc();
        worldId = 0;
        levelId = 0;
    }

    /**
     * The d-pad and fire buttons share one image and one sprite definition but keep separate
     * animation state.
     */
    public void loadTouchUi() {
        ResourceLoader loader = new ResourceLoader("/r12", false);
        CachedAsset[] assets = loader.loadResources(new String[]{"imgTouch.png", "touchKey.png", "touchKey.sprite"});
        touchKeys = TileSheet.createByCount(assets[0].createImage(), 1, 2);
        Image uiImage = assets[1].createImage();
        Background uiSprite = new Background(assets[2]);
        touchDpad = new TileView(uiImage, uiSprite);
        touchFire = new TileView(uiImage, uiSprite);
    }

    /**
     * Assets come back in request order, so each index matches its place in the name list;
     * inserting a name shifts every later index. The five HP icon sprites share one image and
     * definition and differ only by action. Number popups and projectile physics get their static
     * setup here. Boss bar, arrow and result-screen art are loaded only on boss stages, which is
     * why their draw calls are guarded by the boss flags.
     */
    private void loadHudImages() {
        ResourceLoader loader = new ResourceLoader("/r12", false);
        CachedAsset[] assets = loader.loadResources(new String[]{"uiHp.png", "uiHp.sprite", "uiMilkBorder.png",
                "uiScoreNums.png", "uiWeapon.png", "uiSkill.png", "uiKey.png", "uiBorder.png", "menuArrow.png",
                "buy.png", "wudidun.png", "wudidun.sprite", "weaponShotNums.png", "servic.png", "huduncao.png",
                "buyMoney.png", "buyMoney.sprite"});
        // Each of the five HP sprites takes its own action in setHpMode and is animated
        // independently.
        Image uiImage = assets[0].createImage();
        Background uiSprite = new Background(assets[1]);
        shieldValue = new TileView(uiImage, uiSprite);
        hpBarFull = new TileView(uiImage, uiSprite);
        hpBarMid = new TileView(uiImage, uiSprite);
        hpBarLow = new TileView(uiImage, uiSprite);
        hpBarEmpty = new TileView(uiImage, uiSprite);
        hudImage = assets[2].createImage();
        scoreDigits = TileSheet.createByCount(assets[3].createImage(), 1, 10);
        weaponSheet = TileSheet.createByCount(assets[4].createImage(), 1, 4);
        skillSheet = TileSheet.createByCount(assets[5].createImage(), 1, 2);
        keySheet = TileSheet.createByCount(assets[6].createImage(), 1, 2);
        hudFrame = assets[7].createImage();
        cornerLeft = assets[8].createImage();
        cornerRight = assets[9].createImage();
        coinPanel = new TileView(assets[10].createImage(), new Background(assets[11]));
        chargeNumbers = TileSheet.createByCount(assets[12].createImage(), 1, 10);
        itemPanelImage = assets[13].createImage();
        coinImage = assets[14].createImage();
        itemPanel = new TileView(assets[15].createImage(), new Background(assets[16]));
        CachedAsset[] numberAssets = loader.loadResources(new String[]{"bigNum.png", "bigNum.sprite", "middleNum.png",
                "middleNum.sprite", "smallNum.png", "smallNum.sprite", "boo.png", "boo.sprite", "enemyUI.png",
                "enemyUI.sprite", "score.png"});
        Image[] images = new Image[3];
        Background[] sprites = new Background[3];
        images[0] = numberAssets[0].createImage();
        sprites[0] = new Background(numberAssets[1]);
        images[1] = numberAssets[2].createImage();
        sprites[1] = new Background(numberAssets[3]);
        images[2] = numberAssets[4].createImage();
        sprites[2] = new Background(numberAssets[5]);
        Projectile.setImages(images, sprites);
        Projectile.setShadow(numberAssets[6].createImage(), new Background(numberAssets[7]));
        // Three fixed-point speeds, one per popup size; the gravity, time scale and delays are
        // shared across projectiles as static settings.
        long[] velocity = {FixedMath.parse("12"), FixedMath.parse("6.5"), FixedMath.parse("5.5")};
        long gravity = FixedMath.parse("2.5");
        short[] delays = {255, 255, 100};
        Projectile.setVelocities(velocity);
        Projectile.setGravity(gravity);
        Projectile.setTimeScale(30);
        Projectile.setDelays(delays);
        bossUiImage = numberAssets[8].createImage();
        bossUiSprite = new Background(numberAssets[9]);
        FloatingText.setImage(numberAssets[10].createImage());
        String[] fileNames = {"gameOver.png", "continueGame.png", "blood1.png", "blood2.png", "relive.png"};
        CachedAsset[] overAssets = loader.loadResources(fileNames);
        gameOverImage = overAssets[0].createImage();
        continueImage = overAssets[1].createImage();
        bloodImageA = overAssets[2].createImage();
        bloodImageB = overAssets[3].createImage();
        reliveImage = overAssets[4].createImage();
        if (boss1Active || boss2Active) {
            if (boss1Active) {
                fileNames = new String[]{"boss1UI.png", "boss1UI.sprite", "boss1Icon.png"};
            } else if (boss2Active) {
                fileNames = new String[]{"boss2UI.png", "boss2UI.sprite", "boss2Icon.png"};
            }
            CachedAsset[] bossAssets = loader.loadResources(fileNames);
            Image bossBarImage = bossAssets[0].createImage();
            Background bossBarSprite = new Background(bossAssets[1]);
            bossBar = new TileView(bossBarImage, bossBarSprite);
            bossArrow = bossAssets[2].createImage();
            CachedAsset[] statisticAssets = loader.loadResources(
                    new String[]{"scoreStatistic.png", "scoreNum.png", "statisticIcon.png", "scoreText.png"});
            scoreStatistic = statisticAssets[0].createImage();
            // The badge image is borrowed from the Hud; the asset at index 2 is cut into a 1x4
            // tile sheet of numbers instead.
            statisticIcon = Hud.getInstance().shopBorder;
            scoreNumbers = TileSheet.createByCount(statisticAssets[1].createImage(), 1, 10);
            statisticNumbers = TileSheet.createByCount(statisticAssets[2].createImage(), 1, 4);
            scoreTextSheet = TileSheet.createByCount(statisticAssets[3].createImage(), 4, 1);
        }
        CachedAsset[] headAssets = loader.loadResources(
                new String[]{"head.png", "corner.png", "arrow5.png", "arrow5.sprite", "head_NPC.png"});
        headImage = headAssets[0].createImage();
        cornerImage = headAssets[1].createImage();
        Image arrowImage = headAssets[2].createImage();
        Background arrowSprite = new Background(headAssets[3]);
        arrowPanel = new TileView(arrowImage, arrowSprite);
        npcHeadImage = headAssets[4].createImage();
        CachedAsset[] skillAssets = loader.loadResources(new String[]{"skillKey.png", "skillKey.sprite"});
        Image skillKeyImage = skillAssets[0].createImage();
        Background skillKeySprite = new Background(skillAssets[1]);
        skillKeyFire = new TileView(skillKeyImage, skillKeySprite);
        skillKeyFire.setColumn(0);
        skillKeyMagic = new TileView(skillKeyImage, skillKeySprite);
        skillKeyMagic.setColumn(1);
        CachedAsset[] propAssets = loader.loadResources(new String[]{"weaponAndProp.png", "weaponAndProp.sprite"});
        Image propImage = propAssets[0].createImage();
        Background propSprite = new Background(propAssets[1]);
        propKeyA = new TileView(propImage, propSprite);
        propKeyA.setColumn(0);
        propKeyB = new TileView(propImage, propSprite);
        propKeyB.setColumn(1);
        propKeyC = new TileView(propImage, propSprite);
        propKeyC.setColumn(2);
    }

    /**
     * Drops every HUD reference and also clears the static image state of Projectile and
     * FloatingText, along with any popups still alive, so nothing paints with released art.
     */
    private void releaseHudImages() {
        shieldValue = null;
        hpBarFull = null;
        hpBarMid = null;
        hpBarLow = null;
        hpBarEmpty = null;
        hudImage = null;
        scoreDigits = null;
        weaponSheet = null;
        skillSheet = null;
        keySheet = null;
        hudFrame = null;
        cornerLeft = null;
        cornerRight = null;
        bossUiImage = null;
        bossUiSprite = null;
        projectiles.removeAllElements();
        Projectile.clear();
        popups.removeAllElements();
        FloatingText.clear();
        gameOverImage = null;
        continueImage = null;
        reliveImage = null;
        bloodImageA = null;
        bloodImageB = null;
        bossBar = null;
        bossArrow = null;
        scoreStatistic = null;
        statisticIcon = null;
        scoreNumbers = null;
        statisticNumbers = null;
        scoreTextSheet = null;
        leafImage = null;
        leafSprite = null;
        skillKeyFire = null;
        skillKeyMagic = null;
        propKeyB = null;
        propKeyA = null;
        propKeyC = null;
        coinPanel = null;
        coinImage = null;
        headImage = null;
        cornerImage = null;
        arrowPanel = null;
        npcHeadImage = null;
        itemPanel = null;
        itemPanelImage = null;
        dialogScreen.faceImage = null;
    }

    /**
     * Runs at the end of updateAllLists each tick; the boss bar is animated only in boss stages.
     */
    private void updateOverlays() {
        updateHud();
        updateMessage();
        if (isBossFight()) {
            updateBossBar();
        }
    }

    /**
     * Paint order from back to front: title, stage message, boss bar and off-screen arrow while
     * the boss lives, letterbox bars, HUD panels (hidden under the shop), and the flash border
     * last so it covers everything.
     */
    private void drawHudLayers(Graphics g) {
        drawStageTitle(g);
        drawMessage(g);
        if ((boss1Active || boss2Active) && activeBoss.hasValue()) {
            drawBossBar(g);
            // The arrow is raised 40 pixels for the second boss and not at all for the first.
            drawBossArrow(g, 20, boss1Active ? 0 : -40);
        }
        drawLetterbox(g);
        if (state != 5) {
            drawHudPanels(g);
        }
        drawFlash(g);
    }

    public void updateHud() {
        updateStatusBars();
        updateHpMode();
        updateBorderPath();
        updateSkillCooldown();
        updateWeaponCooldown();
    }

    /**
     * For a 240-pixel screen, hudLeftX is 172 and hudRightX is 204, with the panels at y 16 and y
     * 47.
     */
    private void initLayout() {
        hudLeftX = (short) (GameCanvas.screenWidth - 47 - 10 - 11);
        hudLeftY = 16;
        hudRightX = (short) (GameCanvas.screenWidth - 26 - 10);
        hudRightY = 47;
    }

    /**
     * During the skill tutorial's phase 2 and the weapon tutorial's phases 2 and 4, the tutorial
     * screen draws that panel itself, so it is skipped here to avoid drawing it twice.
     */
    public void drawHudPanels(Graphics g) {
        drawHudPanelA(g, 2, 11);
        drawHpIcons(g, 13, 41);
        if (state != 19 || tutorialPhase != 2) {
            drawHudPanelLeft(g);
        }
        if (state != 20 || weaponTutorialPhase != 2 && weaponTutorialPhase != 4) {
            drawHudPanelRight(g);
        }
    }

    private void drawHudPanelA(Graphics g, int x, int y) {
        g.drawImage(hudImage, x, y, Graphics.TOP | Graphics.LEFT);
        drawStatusBars(g, x + 29, y + 10);
    }

    /**
     * The skill frame is drawn only while the icon is not rolling (skillState 1) and the player's
     * skill is active.
     */
    private void drawHudPanelLeft(Graphics g) {
        short x = hudLeftX;
        short y = hudLeftY;
        g.drawImage(hudFrame, x, y, Graphics.TOP | Graphics.LEFT);
        drawSkillIcon(g, x + 2, y + 2);
        if (skillState == 1 && player.isSkillActive()) {
            drawSkillFrame(g, x, y);
        }
        drawKeyIcon(g, 1, x, y);
    }

    private void drawHudPanelRight(Graphics g) {
        short x = hudRightX;
        short y = hudRightY;
        g.drawImage(hudFrame, x, y, Graphics.TOP | Graphics.LEFT);
        drawWeaponIcon(g, x + 2, y + 2);
        if (weaponState == 1) {
            drawSkillFrame(g, x, y);
        }
        drawKeyIcon(g, 0, x, y);
    }

    /**
     * side picks the tile column of the key sheet; the key is drawn 3 pixels left of and 18 pixels
     * below the panel corner.
     */
    private void drawKeyIcon(Graphics g, int side, int x, int y) {
        keySheet.drawFrame(g, side, 0, x - 3, y + 18, Graphics.TOP | Graphics.LEFT);
    }

    private void drawCorners(Graphics g) {
        g.drawImage(cornerLeft, 2, GameCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(cornerRight, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void resetControlState() {
        setHpMode((byte) 1);
    }

    /**
     * Only the sprites that the mode draws are reset to their action. Modes 2 to 4 return to 1
     * through updateHpMode without passing through here again.
     */
    private void setHpMode(byte mode) {
        switch (mode) {
            case 1:
                shieldValue.setColumn(3);
                hpBarFull.setColumn(4);
                break;
            case 2:
                hpBarEmpty.setColumn(0);
                break;
            case 3:
                hpBarMid.setColumn(1);
                break;
            case 4:
                hpBarLow.setColumn(2);
                break;
            default:
                break;
        }
        this.hpMode = mode;
    }

    /**
     * Each transition mode checks isFinished before updating, so the finished animation still gets
     * this frame's update and mode 1 takes over on the next frame.
     */
    private void updateHpMode() {
        switch (hpMode) {
            case 1:
                shieldValue.advanceRow();
                hpBarFull.advanceRow();
                break;
            case 2:
                if (hpBarEmpty.isLastRow()) {
                    hpMode = 1;
                }
                hpBarEmpty.advanceRow();
                break;
            case 3:
                if (hpBarMid.isLastRow()) {
                    hpMode = 1;
                }
                shieldValue.advanceRow();
                hpBarMid.advanceRow();
                hpBarFull.advanceRow();
                break;
            case 4:
                if (hpBarLow.isLastRow()) {
                    hpMode = 1;
                }
                shieldValue.advanceRow();
                hpBarLow.advanceRow();
                hpBarFull.advanceRow();
                break;
            default:
                break;
        }
    }

    /**
     * Every slot from 1 to max is drawn once, split into runs by hp and previousHp. In mode 1 with
     * hp 3 and max 6, slots 1 to 3 use shieldValue and slots 4 to 6 use hpBarFull. Mode 3 animates
     * slots previousHp+1 to hp, and mode 4 animates slots hp+1 to previousHp.
     */
    private void drawHpIcons(Graphics g, int offsetX, int offsetY) {
        short previousHp = player.getPreviousHp();
        short hp = player.getHp();
        short max = player.getMaxHp();
        if (hpMode == 1) {
            for (int i = 1; i <= hp; i++) {
                drawHudIcon(g, i, shieldValue, offsetX, offsetY);
            }
            for (int i = hp + 1; i <= max; i++) {
                drawHudIcon(g, i, hpBarFull, offsetX, offsetY);
            }
        } else if (hpMode == 3) {
            for (int i = 1; i <= previousHp; i++) {
                drawHudIcon(g, i, shieldValue, offsetX, offsetY);
            }
            for (int i = previousHp + 1; i <= hp; i++) {
                drawHudIcon(g, i, hpBarMid, offsetX, offsetY);
            }
            for (int i = hp + 1; i <= max; i++) {
                drawHudIcon(g, i, hpBarFull, offsetX, offsetY);
            }
        } else if (hpMode == 4) {
            for (int i = 1; i <= hp; i++) {
                drawHudIcon(g, i, shieldValue, offsetX, offsetY);
            }
            for (int i = hp + 1; i <= previousHp; i++) {
                drawHudIcon(g, i, hpBarLow, offsetX, offsetY);
            }
            for (int i = previousHp + 1; i <= max; i++) {
                drawHudIcon(g, i, hpBarFull, offsetX, offsetY);
            }
        } else if (hpMode == 2) {
            for (int i = 1; i <= max; i++) {
                drawHudIcon(g, i, hpBarEmpty, offsetX, offsetY);
            }
        }
    }

    /**
     * Slots 1 to 4 form the first row at 20-pixel spacing; later slots form a second row 16 pixels
     * lower and shifted 11 pixels right. Slot 6 lands at offsetX+31, offsetY+16. Slots past 8 keep
     * extending the second row.
     */
    private void drawHudIcon(Graphics g, int index, TileView sprite, int offsetX, int offsetY) {
        int row;
        int column;
        if (index <= 4) {
            row = 1;
            column = index;
        } else {
            row = 2;
            column = index - 4;
        }
        sprite.paintCurrent(g, offsetX + (column - 1) * 20 + (row - 1) * 11, offsetY + (row - 1) * 16);
    }

    public void showHpLoss() {
        setHpMode((byte) 4);
    }

    public void showHpGain() {
        setHpMode((byte) 3);
    }

    /**
     * The ramp has 10 steps, so one flash lasts at most nine frames; it must be built before
     * drawFlash runs with a positive offset.
     */
    public void initFlash() {
        int bottomColor = 5111808;
        int topColor = 15728640;
        flashCanvas = new ColorRamp(10, true);
        flashCanvas.fillGradient(bottomColor, topColor);
    }

    public void resetFlash() {
        shakeOffset = 0;
    }

    /**
     * Once shakeOffset is positive, the four ramp bands slide outward by one pixel per frame, and
     * the counter resets to zero when it reaches the ramp size. With size 10, offsets 1 to 9 are
     * drawn over nine frames.
     */
    private void drawFlash(Graphics g) {
        if (shakeOffset > 0) {
            int maxOffset = flashCanvas.size();
            int topY = -shakeOffset;
            int bottomY = GameCanvas.screenHeight - maxOffset + shakeOffset;
            int leftX = -shakeOffset;
            int rightX = GameCanvas.screenWidth - maxOffset + shakeOffset;
            flashCanvas.drawHorizontalBar(g, 0, topY, GameCanvas.screenWidth, false);
            flashCanvas.drawHorizontalBar(g, 0, bottomY, GameCanvas.screenWidth, true);
            flashCanvas.drawVertical(g, leftX, 0, GameCanvas.screenHeight, false);
            flashCanvas.drawVertical(g, rightX, 0, GameCanvas.screenHeight, true);
            shakeOffset++;
            if (shakeOffset >= maxOffset) {
                shakeOffset = 0;
            }
        }
    }

    /**
     * One animator per stat digit, each sized to a digit tile plus a 2-pixel border. The roll
     * distance is one tile height plus 2, so a roll moves exactly one digit cell. It ends in mode
     * 1, which takes the player's current digits.
     */
    private void initStatusBars() {
        int distance = scoreDigits.getTileHeight() + 2;
        statusFlags = new boolean[4];
        statusBars = new Animator[4];
        for (int i = statusBars.length - 1; i >= 0; i--) {
            statusBars[i] = new Animator();
            statusBars[i].setSize(scoreDigits.getTileWidth() + 2, scoreDigits.getTileHeight() + 2);
            statusBars[i].setOffset(1, 1);
            statusBars[i].setDistance(distance);
            statusBars[i].setSpeed(2);
        }
        setStatusMode((byte) 1);
    }

    /**
     * Changed digits roll one at a time: when the current roll ends, the next changed index above
     * it starts. When no changed index remains (-1), the display returns to mode 1.
     */
    private void updateStatusBars() {
        if (statusMode == 2 || statusMode == 3) {
            Animator bar = statusBars[statusIndex];
            bar.update();
            if (bar.isDone()) {
                statusIndex = (byte) findFreeSlot(statusIndex + 1);
                if (statusIndex != -1) {
                    statusBars[statusIndex].start();
                } else {
                    setStatusMode((byte) 1);
                }
            }
        }
    }

    /**
     * Mode 1 draws the current digits. While rolling, the digit in motion is clipped to its own
     * cell and shows both the old and the new digit at the animator's offsets. Digits below
     * statusIndex have already rolled and show new values; digits above it show old values.
     */
    private void drawStatusBars(Graphics g, int offsetX, int offsetY) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        int column = 0;
        if (statusMode == 1) {
            for (int i = 3; i >= 0; i--) {
                int x = offsetX + computeBarOffset(i) + statusBars[i].offsetX();
                int y = offsetY + statusBars[i].offsetY();
                byte digit = statusTargetSlots[i];
                scoreDigits.drawFrame(g, digit, column, x, y, anchor);
            }
        } else if (statusMode == 2 || statusMode == 3) {
            GraphicsUtil.pushClip(g);
            Animator bar = statusBars[statusIndex];
            int originX = offsetX + computeBarOffset(statusIndex);
            g.setClip(originX, offsetY, bar.width(), bar.height());
            byte sourceDigit = statusSourceSlots[statusIndex];
            int sourceX = originX + bar.sourceX();
            int sourceY = offsetY + bar.sourceY();
            byte targetDigit = statusTargetSlots[statusIndex];
            int targetX = originX + bar.targetX();
            int targetY = offsetY + bar.targetY();
            scoreDigits.drawFrame(g, sourceDigit, column, sourceX, sourceY, anchor);
            scoreDigits.drawFrame(g, targetDigit, column, targetX, targetY, anchor);
            GraphicsUtil.popClip(g);
            for (int i = statusIndex - 1; i >= 0; i--) {
                int x = offsetX + computeBarOffset(i) + statusBars[i].offsetX();
                int y = offsetY + statusBars[i].offsetY();
                byte digit = statusTargetSlots[i];
                scoreDigits.drawFrame(g, digit, column, x, y, anchor);
            }
            for (int i = statusIndex + 1; i < 4; i++) {
                int x = offsetX + computeBarOffset(i) + statusBars[i].offsetX();
                int y = offsetY + statusBars[i].offsetY();
                byte digit = statusSourceSlots[i];
                scoreDigits.drawFrame(g, digit, column, x, y, anchor);
            }
        }
    }

    /**
     * Index 3 sits at the left edge (offset 0) and lower indices move right, with an extra
     * 12-pixel gap after slot 3. Index 2 lands at 29, index 1 at 46 and index 0 at 63.
     */
    private int computeBarOffset(int index) {
        int step = 17;
        int last = 3;
        int offset;
        if (index == last) {
            offset = 0;
        } else {
            offset = (last - index) * step + 12;
        }
        return offset;
    }

    /**
     * Entry work runs before the mode is stored, so modes 2 and 3 start their first animator right
     * away.
     */
    private void setStatusMode(byte mode) {
        switch (mode) {
            case 1:
                setStatusModeOne();
                break;
            case 2:
                setStatusModeTwo();
                break;
            case 3:
                setStatusModeThree();
                break;
            default:
                break;
        }
        this.statusMode = mode;
    }

    /**
     * Refreshes the target digits so the idle display matches the player's current stats.
     */
    private void setStatusModeOne() {
        statusTargetSlots = decodeBytes(player.getPackedStats());
    }

    /**
     * Needs at least one changed digit: the index from findFreeSlot is used directly to start an
     * animator.
     */
    private void setStatusModeTwo() {
        loadStatusData();
        statusIndex = (byte) findFreeSlot(0);
        setStatusSlots((byte) 3);
        statusBars[statusIndex].start();
    }

    private void setStatusModeThree() {
        loadStatusData();
        statusIndex = (byte) findFreeSlot(0);
        setStatusSlots((byte) 4);
        statusBars[statusIndex].start();
    }

    /**
     * Compares the previous and current packed stats digit by digit and flags each position that
     * differs.
     */
    private void loadStatusData() {
        statusSourceSlots = decodeBytes(player.getPreviousPackedStats());
        statusTargetSlots = decodeBytes(player.getPackedStats());
        Util.fillBooleans(statusFlags, false);
        for (int i = 0; i < 4; i++) {
            if (statusTargetSlots[i] != statusSourceSlots[i]) {
                statusFlags[i] = true;
            }
        }
    }

    private void setStatusSlots(byte direction) {
        for (int i = 0; i < statusBars.length; i++) {
            statusBars[i].setDirection(direction);
        }
    }

    /**
     * Returns the first flagged index at or after startIndex, or -1 when there is none.
     */
    private int findFreeSlot(int startIndex) {
        for (int i = startIndex; i < 4; i++) {
            if (statusFlags[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the first four entries of Util.toDigits and pads missing positions with 0; entries
     * past the fourth are dropped. Three digits from toDigits give result[3] = 0.
     */
    private byte[] decodeBytes(int packed) {
        byte[] result = new byte[4];
        int[] digits = Util.toDigits(packed);
        for (int i = 0; i < 4; i++) {
            if (i < digits.length) {
                result[i] = (byte) digits[i];
            } else {
                result[i] = 0;
            }
        }
        return result;
    }

    public void startStatusRollUp() {
        setStatusMode((byte) 2);
    }

    public void startStatusRollDown() {
        setStatusMode((byte) 3);
    }

    /**
     * The release methods share one pattern: images=true drops loaded art, objects=true drops game
     * objects. A restart passes (false, true) so the art survives.
     */
    private void releasePlayer(boolean images, boolean objects) {
        if (images) {
            playerImage = null;
            playerSprite = null;
        }
        if (objects) {
            player = null;
        }
    }

    private void releaseBosses(boolean images, boolean objects) {
        if (images) {
            Util.fillObjects(bossImages, null);
            Util.fillObjects(bossSprites, null);
            bossIds = null;
        }
        if (objects) {
            boss1 = null;
            boss2 = null;
            activeBoss = null;
        }
    }

    private void releaseEnemies(boolean images, boolean objects) {
        if (images) {
            Util.fillObjects(enemyImages, null);
            Util.fillObjects(enemySprites, null);
            enemyIds = null;
        }
        if (objects) {
            enemies.removeAllElements();
        }
    }

    private void releaseItems(boolean images, boolean objects) {
        if (objects) {
            items.removeAllElements();
        }
    }

    /**
     * The objects flag clears the task list, and the images flag clears the shot art.
     */
    private void releaseShots(boolean images, boolean objects) {
        if (images) {
            Util.fillObjects(shotImages, null);
            Util.fillObjects(shotSprites, null);
            shotIds = null;
        }
        if (objects) {
            tasks.removeAllElements();
        }
    }

    private void releaseEntities(boolean images, boolean objects) {
        if (images) {
            Util.fillObjects(propImages, null);
            Util.fillObjects(propSprites, null);
            dataIds = null;
            dataFlags = null;
        }
        if (objects) {
            bulletsA.removeAllElements();
            bulletsB.removeAllElements();
            effectsA.removeAllElements();
            effectsB.removeAllElements();
            hazards.removeAllElements();
            pickups.removeAllElements();
            doors.removeAllElements();
            switches.removeAllElements();
            plates.removeAllElements();
            turrets.removeAllElements();
            traps.removeAllElements();
            gates.removeAllElements();
            levers.removeAllElements();
            springs.removeAllElements();
            bridges.removeAllElements();
            ropes.removeAllElements();
            ladders.removeAllElements();
            platforms.removeAllElements();
            walls.removeAllElements();
            ceilings.removeAllElements();
            spikes.removeAllElements();
            boxes.removeAllElements();
            cannons.removeAllElements();
            lasers.removeAllElements();
            pipes.removeAllElements();
        }
    }

    private void releaseActors(boolean images, boolean objects) {
        if (images) {
            Actor.releaseImages();
        }
        if (objects) {
            actors.removeAllElements();
            actorsBack.removeAllElements();
        }
    }

    private void releaseUnits(boolean images, boolean objects) {
        if (images) {
            ttkmImage = null;
            ttkmSprite = null;
            Util.fillObjects(unitImages, null);
            Util.fillObjects(unitSprites, null);
        }
        if (objects) {
            cutsceneActor = null;
            Util.fillObjects(sideActors, null);
        }
    }

    /**
     * The stage-name box is built with the canvas font; startMessage later shows it once the fade
     * into the stage completes.
     */
    private void initMessage() {
        String name = lookupStageName(worldId, levelId);
        messageState = new MessageState();
        messageBox = new TextRenderer(messageState);
        messageBox.setText(name, GameCanvas.getFont());
    }

    private void startMessage() {
        messageState.start();
    }

    private void updateMessage() {
        messageState.update();
    }

    /**
     * The text style is set back to 0 after painting so later text is not drawn with this outline
     * style. The box sits 4 pixels above the Hud panel top.
     */
    private void drawMessage(Graphics g) {
        if (!messageState.isVisible()) {
            return;
        }
        GraphicsUtil.setEffectMode(2);
        GraphicsUtil.setPrimaryColor(16766038);
        GraphicsUtil.setSecondaryColor(5913891);
        int midX = GameCanvas.halfWidth;
        int messageY = Hud.getInstance().computeCenterY(0) - 4;
        messageBox.paint(g, midX, messageY, Graphics.BOTTOM | Graphics.HCENTER);
        GraphicsUtil.setEffectMode(0);
    }

    /**
     * Drawn only while the boss is off screen, on the side nearer to it: left when the boss's x is
     * left of the camera centre. With camera x 100 and half width 120, a boss at x 250 gets the
     * arrow at the right edge. The arrow's y follows the boss through the camera.
     */
    private void drawBossArrow(Graphics g, int offsetX, int offsetY) {
        if (!activeBoss.collidesWithHitBox()) {
            boolean left = true;
            if (activeBoss.getX() >= camera.getX() + camera.getHalfWidth()) {
                left = false;
            }
            int x = left ? offsetX : GameCanvas.screenWidth - offsetX;
            int y = camera.toLocalY(activeBoss.getY() + offsetY);
            g.drawImage(bossArrow, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void hideBossBar() {
        bossBar.setColumn(3);
    }

    private void showBossBar() {
        bossBar.setColumn(0);
    }

    /**
     * Actions 0 and 3 both switch to action 2 once their animation finishes; update runs every
     * frame either way.
     */
    private void updateBossBar() {
        switch (bossBar.getColumn()) {
            case 0:
                if (bossBar.isLastRow()) {
                    bossBar.setColumn(2);
                }
                break;
            case 3:
                if (bossBar.isLastRow()) {
                    bossBar.setColumn(2);
                }
                break;
            default:
                break;
        }
        bossBar.advanceRow();
    }

    /**
     * Boss 1 and boss 2 use different panel frames and fill rectangles. The panel is centred 56
     * pixels above the bottom edge, and the HP fill shows only during actions 2 and 3.
     */
    private void drawBossBar(Graphics g) {
        int frame = 0;
        int fillX = 0;
        int fillY = 0;
        int fillWidth = 1;
        if (boss1Active) {
            frame = 8;
            fillX = 33;
            fillY = 14;
            fillWidth = 106;
        } else if (boss2Active) {
            frame = 12;
            fillX = 32;
            fillY = 13;
            fillWidth = 171;
        }
        int panelWidth = bossBar.grid.getSpanWidth(frame);
        int panelX = (GameCanvas.screenWidth - panelWidth) / 2;
        int panelY = GameCanvas.screenHeight - 56;
        bossBar.paintCurrent(g, panelX, panelY);
        int action = bossBar.getColumn();
        if (action == 2 || action == 3) {
            drawBossBarFill(g, panelX + fillX, panelY + fillY, fillWidth, activeBoss.isEnraged());
        }
    }

    /**
     * Width scales with remaining HP and truncates: hp 30 of 120 on the first boss's 106-pixel bar
     * gives 26 pixels. The colour changes while the boss is enraged.
     */
    private void drawBossBarFill(Graphics g, int x, int y, int baseWidth, boolean enraged) {
        int width = activeBoss.getValue() * baseWidth / activeBoss.getMaxValue();
        g.setColor(enraged ? 16759852 : 10518847);
        g.fillRect(x, y, width, 6);
    }

    /**
     * The Hud state for the story text is picked per world from GameText.storyStates, indexed by
     * worldId.
     */
    private void openStory() {
        Hud.getInstance().setState(GameText.storyStates[worldId]);
    }

    /**
     * Text scrolls 2 per frame by default, 4 with UP held and reverses by 2 with DOWN. Confirm
     * starts the loading state, and this frame's scroll is still applied.
     */
    private void updateStory() {
        int offset = -2;
        if (GameCanvas.keys.isRepeated(KeyBindings.MASK_A)) {
            offset -= 2;
        } else if (GameCanvas.keys.isRepeated(KeyBindings.MASK_B)) {
            offset += 4;
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
            setState((byte) 1);
        }
        Hud.getInstance().scrollMenu(offset);
    }

    private void drawStory(Graphics g) {
        GraphicsUtil.clearScreen(g);
        Hud.getInstance().drawLogoImage(g);
        Hud.getInstance().drawMenuPanel(g);
        Hud.getInstance().drawCornerButtons(g, (byte) 1, (byte) 3);
    }

    /**
     * Entering the pause state always clears any pending confirm prompt.
     */
    private void resetInput() {
        pauseRequested = false;
        exitRequested = false;
    }

    /**
     * One key is handled per frame, in the order UP, DOWN, then confirm or cancel. Moving is
     * ignored while a prompt is open. With the quit prompt open, confirm returns to the title;
     * with an info message open, confirm goes back to the menu. Otherwise confirm runs the
     * selected entry, and cancel only closes an open prompt.
     */
    public void handleInput() {
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_A)) {
            if (!pauseRequested && !exitRequested) {
                Hud.getInstance().optionCursor.retreat(1);
            }
        } else if (GameCanvas.keys.isPressed(KeyBindings.MASK_B)) {
            if (!pauseRequested && !exitRequested) {
                Hud.getInstance().optionCursor.advance(1);
            }
        } else if (!GameCanvas.keys.isPressed(KeyBindings.MASK_E)
                && !Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
            if ((GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isTouched(KeyBindings.MASK_F))
                    && (pauseRequested || exitRequested)) {
                exitRequested = false;
                pauseRequested = false;
                showPauseMenu();
            }
        } else if (pauseRequested) {
            pauseRequested = false;
            quitToTitle();
        } else if (exitRequested) {
            exitRequested = false;
            showPauseMenu();
        } else {
            handleMenuSelection();
        }
    }

    /**
     * The row index maps to an action code through menuOptionCodes. Code 7 opens a prompt and sets
     * pauseRequested, so the next confirm quits. Code 10 sends message (12, 4) when neither
     * activation flag is set, and otherwise shows an info message and sets exitRequested.
     */
    private void handleMenuSelection() {
        int selected = Hud.getInstance().optionCursor.getHead();
        switch (menuOptionCodes[selected]) {
            case 2:
                ShopScreen.getInstance().setMode((byte) 0);
                openShopWithMode((byte) 1);
                break;
            case 3:
                Hud.getInstance().openSoundScreen(true);
                break;
            case 4:
                Hud.getInstance().openHelpScreen(true);
                break;
            case 7:
                Hud.getInstance().setEmptyText("确定返回主菜单吗？");
                pauseRequested = true;
                break;
            case 8:
                retryStage();
                break;
            case 9:
                resume();
                break;
            case 10:
                if (!versionOpened && !gameActivated) {
                    GameScreen.getInstance().applyPosition(12, 4);
                    break;
                }
                if (versionOpened) {
                    exitRequested = true;
                    Hud.getInstance().setEmptyText("游戏已经激活！");
                    break;
                }
                if (gameActivated) {
                    exitRequested = true;
                    Hud.getInstance().setEmptyText("游戏已经激活！无需再次激活。");
                }
                break;
            case 12:
                ShopScreen.getInstance().setMode((byte) 1);
                openShopWithMode((byte) 1);
                break;
            default:
                break;
        }
    }

    /**
     * HP is copied from the player before setState, because a restart releases the current player
     * object. The -1 markers replace any queued spawn point and facing. Using the same world and
     * level takes the restart path.
     */
    private void retryStage() {
        PlayerData data = SaveData.getInstance().loadPlayerData();
        data.targetX = -1;
        data.targetY = -1;
        data.direction = -1;
        data.hp = player.value;
        data.flags = 0;
        setSaveData(data);
        setState(worldId, levelId);
    }

    /**
     * The phase is set first because entering state 5 calls ShopScreen.loadGoods.
     */
    private void openShopWithMode(byte mode) {
        ShopScreen.getInstance().setPhase(mode);
        setState((byte) 5);
    }

    public void resume() {
        setState((byte) 2);
    }

    public void showPauseMenu() {
        setState((byte) 4);
    }

    public void quitToTitle() {
        unloadStage();
        Hud.getInstance().goMenu();
    }

    private void drawPauseState(Graphics g) {
        drawScene(g);
        if (pauseRequested || exitRequested) {
            Hud.getInstance().drawTextArea(g);
            Hud.getInstance().drawCornerButtons(g, (byte) 2, (byte) 2);
        }
        Hud.getInstance().drawCornerButtons(g, (byte) 1, (byte) 1);
    }

    /**
     * The world keeps animating behind the pause menu through updateWorld, but entities are not
     * updated.
     */
    public void drawScene(Graphics g) {
        updateWorld();
        drawWorld(g);
        Hud hud = Hud.getInstance();
        hud.drawPauseMenu(g);
        hud.drawMenuRows(g, hud.optionLayout, menuOptionCodes);
    }

    /**
     * Input, pausing and the action-27 check run only when canRunHud allows: state 2, inputState
     * 1, no dialog and no cutscene or tutorial block.
     */
    private void updateGameplay() {
        Character.initHitBox();
        updateEntities();
        if (canRunHud()) {
            handleSpecialInput();
            checkGameOver();
        }
    }

    /**
     * Doors update every frame, even while a stage exit is pending. After updateInputState, a
     * pending exit (isHalted) stops enemy updates and camera tracking. An open dialog updates
     * instead of the enemies, and the camera follows only a living player outside blocked states.
     */
    private void updateEntities() {
        updateListAll(doors, true, true);
        updateInputState();
        if (isHalted()) {
            return;
        }
        if (dialogScreen.isShowing()) {
            dialogScreen.update();
        } else if (!isBlockedNow()) {
            updateList(enemies, true, false);
        }
        if (player.isAlive() && !isBlockedNow()) {
            followActor(player);
        }
        updateWorld();
    }

    /**
     * Some lists keep updating during cutscenes and tutorials while others freeze under
     * isBlockedNow. When a stage exit is pending, the early return also skips turrets, bridges,
     * the player's late update, tasks, items, actors, popups, projectiles and the HUD.
     * player.lateUpdate runs after the geometry lists have moved.
     */
    private void updateAllLists() {
        updateList(traps, true, true);
        updateList(gates, true, true);
        updateList(levers, true, true);
        updateList(springs, true, true);
        updateList(boxes, true, true);
        if (!isBlockedNow()) {
            updateListAll(bulletsA, true, false);
            updateListAll(bulletsB, true, true);
            updateList(effectsA, true, true);
            updateList(effectsB, true, true);
            updateListAll(hazards, true, true);
            updateList(switches, true, true);
            updateListAll(plates, true, true);
            updateListAll(cannons, true, true);
            updateList(lasers, true, true);
            if (isHalted()) {
                return;
            }
            updateList(turrets, true, true);
            updateListAll(bridges, true, true);
        }
        updateList(pickups, true, true);
        updateList(walls, true, true);
        updateList(ceilings, true, true);
        updateListAll(spikes, true, true);
        player.lateUpdate();
        if (!isBlockedNow()) {
            updateListAll(tasks, true, true);
            updateList(items, true, true);
        }
        updateActors();
        updateList(actorsBack, true, true);
        updatePopups();
        updateProjectiles();
        updateOverlays();
    }

    /**
     * Inactive objects skip their update but can still be removed. In reverse order, removing
     * index i leaves the entries still to be visited unchanged.
     */
    public void updateList(Vector vector, boolean reverse, boolean removeExpired) {
        int size = vector.size();
        if (reverse) {
            for (int i = size - 1; i >= 0; i--) {
                Character obj = (Character) vector.elementAt(i);
                if (obj.collidesWithHitBox()) {
                    obj.update();
                }
                if (removeExpired && obj.isHidden()) {
                    vector.removeElementAt(i);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                Character obj = (Character) vector.elementAt(i);
                if (obj.collidesWithHitBox()) {
                    obj.update();
                }
                if (removeExpired && obj.isHidden()) {
                    vector.removeElementAt(i);
                }
            }
        }
    }

    /**
     * While blocked, actors of kinds 18 to 20 are frozen and all other kinds keep animating.
     * Finished actors are removed either way.
     */
    private void updateActors() {
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) actors.elementAt(i);
            boolean running = true;
            if (isBlockedNow()) {
                switch (actor.getKind()) {
                    case 18:
                    case 19:
                    case 20:
                        running = false;
                        break;
                    default:
                        break;
                }
            }
            if (running) {
                actor.update();
            }
            if (actor.isHidden()) {
                actors.removeElementAt(i);
            }
        }
    }

    private boolean isHalted() {
        if (stageIndex > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in priority order: the menu key or confirm touch pauses and resets the menu; the
     * shop key or cancel touch opens the shop in mode 2; the weapon and skill keys (or touch
     * regions 300 and 200) switch only when their icon is not rolling. With nothing pressed, both
     * touch regions are released.
     */
    private void handleSpecialInput() {
        if (player.isAlive()) {
            if (!GameCanvas.keys.isPressed(KeyBindings.KEY_LEFT) && !Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
                if (!GameCanvas.keys.isPressed(KeyBindings.KEY_RIGHT) && !Hud.getInstance().isTouched(KeyBindings.MASK_F)) {
                    if (!GameCanvas.keys.isPressed(Hero.WEAPON_KEY) && !Hud.getInstance().isTouched(300L)) {
                        if (!GameCanvas.keys.isPressed(Hero.SKILL_KEY) && !Hud.getInstance().isTouched(200L)) {
                            releaseTouchKeys();
                        } else if (isSkillReady()) {
                            player.switchSkill();
                        }
                    } else if (isWeaponReady()) {
                        player.switchWeapon();
                    }
                } else {
                    ShopScreen.getInstance().setMode((byte) 0);
                    openShopWithMode((byte) 2);
                }
            } else {
                setState((byte) 4);
                Hud.getInstance().optionCursor.reset();
            }
        }
    }

    private void releaseTouchKeys() {
        Hud.getInstance().releaseTouch(200L);
        Hud.getInstance().releaseTouch(300L);
    }

    public void openShop() {
        ShopScreen.getInstance().setMode((byte) 0);
        openShopWithMode((byte) 2);
    }

    /**
     * Player action 27 starts the fade to the game-over screen.
     */
    private void checkGameOver() {
        if (player.getAction() == 27) {
            fadeToGameOver();
        }
    }

    /**
     * Cloud layers drift every frame by their fixed cloudDrifts step, independent of the camera.
     * Sky layers are children of the main camera and move with its ratio, so they need no scroll
     * here.
     */
    public void updateWorld() {
        scene.update();
        if (wobble.isActive()) {
            wobble.advance();
        }
        if (backSprites != null) {
            for (int i = 0; i < backSprites.length; i++) {
                backSprites[i].wrapX();
            }
        }
        if (frontSprites != null) {
            for (int i = 0; i < frontSprites.length; i++) {
                frontLayers[i].scrollBy(cloudDrifts[i]);
                frontSprites[i].wrapX();
            }
        }
    }

    public void drawWorld(Graphics g) {
        drawWorldLayers(g);
        if (canRunHud()) {
            drawCorners(g);
        }
    }

    /**
     * The HUD and gameplay input need state 2, inputState 1, no open dialog and no cutscene or
     * tutorial block.
     */
    private boolean canRunHud() {
        if (isBlockedNow()) {
            return false;
        }
        if (dialogScreen.isShowing()) {
            return false;
        }
        if (state == 2 && inputState == 1) {
            return true;
        }
        return false;
    }

    /**
     * Painter's order from back to front: backdrop, first boss, back entities, second boss,
     * enemies, items, back actors, player, tasks, front actors, front entities, popups,
     * projectiles, the march units, particles, HUD, and any open dialog on top.
     */
    private void drawWorldLayers(Graphics g) {
        drawBackdrop(g);
        if (boss1 != null) {
            boss1.paint(g);
        }
        drawBackEntities(g);
        if (boss2 != null) {
            boss2.paint(g);
        }
        drawVisible(g, enemies, true);
        drawVisible(g, items, true);
        drawVisible(g, actorsBack, false);
        player.paint(g);
        drawAll(g, tasks, true);
        drawAll(g, actors, true);
        drawFrontEntities(g);
        drawPopups(g);
        drawProjectiles(g);
        drawCutsceneActor(g);
        drawSideActors(g);
        drawEffect(g, featherEffect);
        drawEffectInCamera(g, leafEffect);
        drawEffectInCamera(g, sparkEffect);
        drawHudLayers(g);
        if (dialogScreen.isShowing()) {
            dialogScreen.paint(g);
        }
        if (introRunning) {}
    }

    /**
     * The flat sky colour comes first, then clouds, then sky layers, then the tile layer over all
     * of them.
     */
    private void drawBackdrop(Graphics g) {
        drawSkyBackground(g);
        if (frontSprites != null) {
            for (int i = 0; i < frontSprites.length; i++) {
                frontSprites[i].paint(g);
            }
        }
        if (backSprites != null) {
            for (int i = 0; i < backSprites.length; i++) {
                backSprites[i].paint(g);
            }
        }
        scene.paint(g);
    }

    private void drawStageTitle(Graphics g) {
        String title = lookupStageName(worldId, levelId);
        g.setColor(4434);
        g.drawString(title, GameCanvas.halfWidth, 1, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * letterboxHeight pixels of black are drawn at the top and at the bottom; zero draws nothing.
     */
    private void drawLetterbox(Graphics g) {
        if (letterboxHeight > 0) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, letterboxHeight);
            g.fillRect(0, GameCanvas.screenHeight - letterboxHeight, GameCanvas.screenWidth, letterboxHeight);
        }
    }

    /**
     * The tileset is cut into 16x16 cells from the image named by stageName, and only the first
     * layer of the map file is kept. World 1 and first-boss stages also load five sky images and
     * three cloud images, whose order matches the per-layer tables in applyStageAssets.
     */
    private void loadStageResources(boolean tiles, boolean map) {
        ResourceLoader loader = new ResourceLoader("/r5", false);
        if (tiles) {
            tileset = TileSheet.createBySize(loader.loadResource(stageName).createImage(), 16, 16);
        }
        if (map) {
            tileMap = TileMapBase.loadMap(loader.loadResource(mapFileName))[0];
        }
        if (worldId == 1 || boss1Active) {
            String[] fileNames = {"cloud1_1_1.png", "pyramid1_1_2.png", "desert1_1_2.png", "pyramid1_1_1.png",
                    "desert1_1_1.png"};
            CachedAsset[] assets = loader.loadResources(fileNames);
            skyImages = new Image[fileNames.length];
            for (int i = 0; i < skyImages.length; i++) {
                skyImages[i] = assets[i].createImage();
            }
            String[] cloudNames = {"cloud1_1_4.png", "cloud1_1_3.png", "cloud1_1_2.png"};
            CachedAsset[] cloudAssets = loader.loadResources(cloudNames);
            cloudImages = new Image[cloudNames.length];
            for (int i = 0; i < cloudImages.length; i++) {
                cloudImages[i] = cloudAssets[i].createImage();
            }
        }
    }

    /**
     * World 1 and first-boss stages get parallax: five sky layers become children of the main
     * camera with their own scroll ratios, and three cloud layers stay detached and drift in
     * updateWorld. Second-boss stages use no scroll buffer, and all other stages get a
     * screen-sized buffer. The overlay camera is added unbounded and hidden until results.
     */
    private void applyStageAssets() {
        scene.setTiles(tileset, tileMap);
        clampCamera();
        if (worldId != 1 && !boss1Active) {
            if (boss2Active) {
                scene.setScrollBuffer(null);
            } else {
                sceneBounds = new ScrollBuffer(GameCanvas.screenWidth, GameCanvas.screenHeight, 16, 16);
                scene.setScrollBuffer(sceneBounds);
            }
        } else {
            scene.setScrollBuffer(null);
            // Each table has five entries, one per sky image; the layer count comes from
            // skyImages, so the tables must stay the same length.
            short[] layerStartY = {96, 138, 152, 118, 187};
            short[] layerRatios = {6, 3, 3, 2, 2};
            int length = skyImages.length;
            backLayers = new Camera[length];
            backSprites = new TileMap[length];
            for (int i = 0; i < length; i++) {
                Image image = skyImages[i];
                backLayers[i] = new Camera(0, layerStartY[i], GameCanvas.screenWidth, image.getHeight());
                backLayers[i].setScrollRatio(layerRatios[i]);
                backLayers[i].setNotifyY(false);
                backSprites[i] = new TileMap();
                backSprites[i].setImageWidth(image.getWidth());
                backSprites[i].setImageHeight(image.getHeight());
                short[] pattern;
                if (i == 1) {
                    pattern = new short[]{0, 1, 0, 0, 0, 0, 1, 0, 0, 0};
                } else if (i == 3) {
                    pattern = new short[]{0, 1, 0, 0, 1, 0, 0, 1, 0, 0};
                } else {
                    pattern = new short[]{1, 1};
                }
                backSprites[i].setPattern(image, pattern);
                backSprites[i].setCamera(backLayers[i]);
                camera.addChild(backLayers[i]);
            }
            // One start y per cloud image; there are three, which matches the three cloudDrifts.
            short[] cloudStartY = {57, 14, 87};
            int cloudCount = cloudImages.length;
            frontLayers = new Camera[cloudCount];
            frontSprites = new TileMap[cloudCount];
            for (int i = 0; i < cloudCount; i++) {
                Image image = cloudImages[i];
                frontLayers[i] = new Camera(0, cloudStartY[i], GameCanvas.screenWidth, image.getHeight());
                frontLayers[i].setNotifyY(false);
                frontSprites[i] = new TileMap();
                frontSprites[i].setImageWidth(image.getWidth());
                frontSprites[i].setImageHeight(image.getHeight());
                short[] pattern;
                if (i == 0) {
                    pattern = new short[]{0, 1, 0, 0, 0, 1, 0, 0, 0, 1};
                } else if (i == 1) {
                    pattern = new short[]{0, 0, 1, 0, 0, 1, 0, 1, 0, 0};
                } else {
                    pattern = new short[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
                }
                frontSprites[i].setPattern(image, pattern);
                frontSprites[i].setCamera(frontLayers[i]);
            }
        }
        overlayCamera = new Camera(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        overlayCamera.setBounded(false);
        hideOverlay();
        camera.addChild(overlayCamera);
    }

    /**
     * Clears the tile data, all parallax layers and the camera's child list, so the next stage can
     * attach its own.
     */
    private void unloadStageAssets() {
        tileset = null;
        tileMap = null;
        camera.clearChildren();
        skyImages = null;
        backLayers = null;
        backSprites = null;
        cloudImages = null;
        frontLayers = null;
        frontSprites = null;
        scene.clear();
        scene.setScrollBuffer(null);
        sceneBounds = null;
    }

    private void loadPlayer(DataInputStream stream) throws IOException {
        player = new Hero();
        player.load(stream);
    }

    private void loadPlayerSprites() {
        ResourceLoader loader = new ResourceLoader("/r6", false);
        playerImage = loader.loadResource("player.png").createImage();
        playerSprite = new Background(loader.loadResource("player.sprite"));
    }

    private void applyPlayer() {
        player.setSprite(playerImage, playerSprite);
        player.applySaveData(saveData);
    }

    /**
     * A count followed by that many ids; each id selects the files boss<id>.png and
     * boss<id>.sprite.
     */
    private void loadBossIds(DataInputStream stream) throws IOException {
        short total = stream.readShort();
        bossIds = new short[total];
        for (int i = 0; i < total; i++) {
            bossIds[i] = stream.readShort();
        }
    }

    /**
     * Each boss record is present only when the flag before it is true, so the stream's layout
     * depends on both flags.
     */
    private void loadBosses(DataInputStream stream) throws IOException {
        boss1Active = stream.readBoolean();
        if (boss1Active) {
            boss1 = new StoryScene();
            boss1.load(stream);
        }
        boss2Active = stream.readBoolean();
        if (boss2Active) {
            boss2 = new ScriptedActor();
            boss2.load(stream);
        }
    }

    private void loadBossSprites() {
        loadSpriteGroup("/r8", "boss", bossIds, bossImages, bossSprites);
    }

    /**
     * spriteId is 1-based; a boss with spriteId 2 uses slot 1.
     */
    private void applyBossSprites() {
        if (boss1Active) {
            int index = boss1.getDepth() - 1;
            boss1.setSprite(bossImages[index], bossSprites[index]);
            boss1.resetState();
        }
        if (boss2Active) {
            int index = boss2.getDepth() - 1;
            boss2.setSprite(bossImages[index], bossSprites[index]);
            boss2.resetState();
        }
    }

    private void loadEnemyIds(DataInputStream stream) throws IOException {
        short total = stream.readShort();
        enemyIds = new short[total];
        for (int i = 0; i < total; i++) {
            enemyIds[i] = stream.readShort();
        }
    }

    /**
     * Appends to enemies, so the list must already be empty: a full unload or a restart clears it
     * first.
     */
    private void loadEnemies(DataInputStream stream) throws IOException {
        short total = stream.readShort();
        for (int i = 0; i < total; i++) {
            Skill enemy = new Skill();
            enemy.load(stream);
            enemies.addElement(enemy);
        }
    }

    private void loadEnemySprites() {
        loadSpriteGroup("/r7", "enemy", enemyIds, enemyImages, enemySprites);
    }

    /**
     * An enemy with sprite id 0 gets no art or hp bar but is still initialised. The hp bar uses
     * the boss UI art from loadHudImages, which must already be loaded.
     */
    private void applyEnemySprites() {
        int total = enemies.size();
        for (int i = 0; i < total; i++) {
            Skill enemy = (Skill) enemies.elementAt(i);
            int index = enemy.getDepth() - 1;
            if (index >= 0) {
                enemy.setSprite(enemyImages[index], enemySprites[index]);
                enemy.setAnimation(bossUiImage, bossUiSprite);
            }
            enemy.setup();
        }
    }

    private void loadShotSprites() {
        shotIds = new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        loadSpriteGroup("/r13", "shot", shotIds, shotImages, shotSprites);
    }

    /**
     * Fills a fixed 30-slot table that Actor indexes by effect number. Slot 16 is loaded only for
     * the first boss, slots 17 and 18 only for the second boss, and slot 26 only on stages with no
     * boss. Slots 27 to 29 are filled from the fifth batch, before the rush frames go into 24 and
     * 25.
     */
    private void loadEffectSprites() {
        ResourceLoader loader = new ResourceLoader("/r10", false);
        Image[] images = new Image[30];
        AlphaImage[] layouts = new AlphaImage[30];
        Background[] sprites = new Background[30];
        CachedAsset[] assets = loader.loadResources(new String[]{"eatHp.png", "eatHp.sprite", "eatSpeedUp.png",
                "eatSpeedUp.sprite", "eatAttackUp.png", "eatAttackUp.sprite", "eatCoin.png", "eatCoin.sprite"});
        images[0] = assets[0].createImage();
        sprites[0] = new Background(assets[1]);
        images[1] = assets[2].createImage();
        sprites[1] = new Background(assets[3]);
        images[2] = assets[4].createImage();
        sprites[2] = new Background(assets[5]);
        images[3] = assets[6].createImage();
        sprites[3] = new Background(assets[7]);
        assets = loader.loadResources(new String[]{"useSword.png", "useSword.sprite", "useAxe.png", "useAxe.sprite",
                "useSpear.png", "useSpear.sprite", "useDagger.png", "useDagger.sprite", "useTTKM.png",
                "useTTKM.sprite", "useTCCW.png", "useTCCW.sprite"});
        images[4] = assets[0].createImage();
        sprites[4] = new Background(assets[1]);
        images[5] = assets[2].createImage();
        sprites[5] = new Background(assets[3]);
        images[6] = assets[4].createImage();
        sprites[6] = new Background(assets[5]);
        images[7] = assets[6].createImage();
        sprites[7] = new Background(assets[7]);
        images[8] = assets[8].createImage();
        sprites[8] = new Background(assets[9]);
        images[9] = assets[10].createImage();
        sprites[9] = new Background(assets[11]);
        assets = loader.loadResources(new String[]{"speedUpBuff.png", "speedUpBuff.sprite", "attackUpBuff.png",
                "attackUpBuff.sprite", "speedUpIcon.png", "speedUpIcon.sprite", "attackUpIcon.png",
                "attackUpIcon.sprite"});
        images[10] = assets[0].createImage();
        sprites[10] = new Background(assets[1]);
        images[11] = assets[2].createImage();
        sprites[11] = new Background(assets[3]);
        images[12] = assets[4].createImage();
        sprites[12] = new Background(assets[5]);
        images[13] = assets[6].createImage();
        sprites[13] = new Background(assets[7]);
        assets = loader.loadResources(new String[]{"mummyInjure.png", "mummyInjure.sprite", "spiderInjure.png",
                "spiderInjure.sprite"});
        images[14] = assets[0].createImage();
        sprites[14] = new Background(assets[1]);
        images[15] = assets[2].createImage();
        sprites[15] = new Background(assets[3]);
        if (boss1Active) {
            assets = loader.loadResources(new String[]{"boss1Injure.png", "boss1Injure.sprite"});
            images[16] = assets[0].createImage();
            sprites[16] = new Background(assets[1]);
        } else if (boss2Active) {
            assets = loader.loadResources(new String[]{"eBall.png", "eBall.sprite", "lightning.png", "lightning.sprite"});
            images[17] = assets[0].createImage();
            sprites[17] = new Background(assets[1]);
            images[18] = assets[2].createImage();
            sprites[18] = new Background(assets[3]);
        }
        assets = loader.loadResources(new String[]{"hit.png", "hit.sprite", "explode.png", "explode.sprite", "twoJump.png",
                "twoJump.sprite", "relive.png", "relive.sprite", "ttkmHalo.png", "ttkmHalo.sprite", "attacksUp.png",
                "attacksUp.sprite", "useJuXiangYaoJi.png", "useJuXiangYaoJi.sprite", "useQiangLiYaoJi.png",
                "useQiangLiYaoJi.sprite"});
        images[19] = assets[0].createImage();
        sprites[19] = new Background(assets[1]);
        images[20] = assets[2].createImage();
        sprites[20] = new Background(assets[3]);
        images[21] = assets[4].createImage();
        sprites[21] = new Background(assets[5]);
        images[22] = assets[6].createImage();
        sprites[22] = new Background(assets[7]);
        images[23] = assets[8].createImage();
        sprites[23] = new Background(assets[9]);
        images[27] = assets[10].createImage();
        sprites[27] = new Background(assets[11]);
        images[28] = assets[12].createImage();
        sprites[28] = new Background(assets[13]);
        images[29] = assets[14].createImage();
        sprites[29] = new Background(assets[15]);
        assets = loader.loadResources(new String[]{"rush.png", "rush.sprite", "rushBrake.png", "rushBrake.sprite"});
        images[24] = assets[0].createImage();
        sprites[24] = new Background(assets[1]);
        images[25] = assets[2].createImage();
        sprites[25] = new Background(assets[3]);
        if (!boss1Active && !boss2Active) {
            assets = loader.loadResources(new String[]{"smoke.png", "smoke.sprite"});
            images[26] = assets[0].createImage();
            sprites[26] = new Background(assets[1]);
        }
        Actor.setResources(images, sprites);
        Actor.setLayoutResources(layouts, sprites);
    }

    /**
     * The ttkm art is used by the cutscene actor; the four unit slots match the kind numbers 0 to
     * 3 used by spawnSideActor.
     */
    private void loadUnitSprites() {
        ResourceLoader loader = new ResourceLoader("/r10", false);
        CachedAsset[] assets = loader.loadResources(new String[]{"ttkm.png", "ttkm.sprite", "chariot.png",
                "chariot.sprite", "footman.png", "footman.sprite", "spearman.png", "spearman.sprite", "bugleman.png",
                "bugleman.sprite"});
        ttkmImage = assets[0].createImage();
        ttkmSprite = new Background(assets[1]);
        unitImages[0] = assets[2].createImage();
        unitSprites[0] = new Background(assets[3]);
        unitImages[1] = assets[4].createImage();
        unitSprites[1] = new Background(assets[5]);
        unitImages[2] = assets[6].createImage();
        unitSprites[2] = new Background(assets[7]);
        unitImages[3] = assets[8].createImage();
        unitSprites[3] = new Background(assets[9]);
    }

    /**
     * Must run before initParticles, which captures these images in its sprites.
     */
    public void loadParticleImages() {
        CachedAsset[] assets = new ResourceLoader("/r10", false).loadResources(
                new String[]{"dust.png", "dust.sprite", "feather.png", "feather.sprite", "leaf.png", "leaf.sprite"});
        dustImage = assets[0].createImage();
        dustSprite = new Background(assets[1]);
        featherImage = assets[2].createImage();
        featherSprite = new Background(assets[3]);
        leafImage = assets[4].createImage();
        leafSprite = new Background(assets[5]);
    }

    /**
     * Kind 0 means "no actor" and returns null. Back kinds go to actorsBack and are painted behind
     * the player.
     */
    public Actor createActor(byte kind, byte action, int x, int y) {
        if (kind == 0) {
            return null;
        }
        Actor actor = Actor.createAt(kind, action, x, y);
        if (isBackActor(kind)) {
            actorsBack.addElement(actor);
        } else {
            actors.addElement(actor);
        }
        return actor;
    }

    public Actor createActor(byte kind, byte action, Character target) {
        if (kind == 0) {
            return null;
        }
        Actor actor = Actor.createAttached(kind, action, target);
        if (isBackActor(kind)) {
            actorsBack.addElement(actor);
        } else {
            actors.addElement(actor);
        }
        return actor;
    }

    /**
     * Kinds 11 to 14, 21 to 23 and 29 count as back actors.
     */
    private boolean isBackActor(byte kind) {
        if (kind != 11 && kind != 12 && kind != 13 && kind != 14 && kind != 22 && kind != 23 && kind != 21
                && kind != 29) {
            return false;
        }
        return true;
    }

    /**
     * Motion and following actors always go to the front list, whatever their kind.
     */
    public Actor createMotionActor(Character target, int velocityX, int velocityY, int offsetY) {
        Actor actor = Actor.createMotion(target, velocityX, velocityY, offsetY);
        actors.addElement(actor);
        return actor;
    }

    public Actor createFollowingActor(byte kind, Character target, int y, short damage, short knockback) {
        Actor actor = Actor.createFollowing(kind, target, y);
        actor.setDamage(damage);
        actor.setKnockback(knockback);
        actors.addElement(actor);
        return actor;
    }

    public void addPopupNumber(int number, int x, int y) {
        FloatingText popup = new FloatingText(number, x, y);
        popups.addElement(popup);
    }

    public void addPopupText(String text, int x, int y) {
        FloatingText popup = new FloatingText(text, x, y);
        popups.addElement(popup);
    }

    private void updatePopups() {
        for (int i = popups.size() - 1; i >= 0; i--) {
            FloatingText popup = (FloatingText) popups.elementAt(i);
            popup.update();
            if (popup.isDone()) {
                popups.removeElementAt(i);
            }
        }
    }

    private void drawPopups(Graphics g) {
        for (int i = popups.size() - 1; i >= 0; i--) {
            ((FloatingText) popups.elementAt(i)).paint(g);
        }
    }

    /**
     * The new projectile joins the list that updateProjectiles advances and prunes each tick.
     */
    public Projectile spawnEffect(int x, int y, int type, boolean gotHp) {
        Projectile projectile = new Projectile(x, y, type, gotHp);
        projectiles.addElement(projectile);
        return projectile;
    }

    private void updateProjectiles() {
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            Projectile projectile = (Projectile) projectiles.elementAt(i);
            projectile.update();
            if (projectile.isDone()) {
                projectiles.removeElementAt(i);
            }
        }
    }

    private void drawProjectiles(Graphics g) {
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            ((Projectile) projectiles.elementAt(i)).paint(g);
        }
    }

    /**
     * Static: ids 1 to 16 go into slots 0 to 15. unloadStage never clears these, so this can run
     * once for all stages.
     */
    public void loadPropSprites() {
        loadSpriteGroup("/r11", "prop", new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
                propImagesStatic, propSpritesStatic);
    }

    private void loadItems(DataInputStream stream) throws IOException {
        short total = stream.readShort();
        for (int i = 0; i < total; i++) {
            Item item = new Item();
            item.load(stream);
            items.addElement(item);
        }
    }

    /**
     * Sprite id 0 leaves the item without art, but it is still initialised.
     */
    private void applyItemSprites() {
        int total = items.size();
        for (int i = 0; i < total; i++) {
            Item item = (Item) items.elementAt(i);
            int index = item.spec.spriteId - 1;
            if (index >= 0) {
                item.setSprite(propImagesStatic[index], propSpritesStatic[index]);
            }
            item.initItem();
        }
    }

    /**
     * The item starts with velocity (0, 12) and is added to the stage's item list.
     */
    public Item spawnUnit(int itemId, int x, int y, byte direction) {
        Item item = new Item(itemId);
        int index = item.spec.spriteId - 1;
        if (index >= 0) {
            item.setSprite(propImagesStatic[index], propSpritesStatic[index]);
        }
        item.place(x, y, direction);
        item.setVelocity(0, 12);
        items.addElement(item);
        return item;
    }

    /**
     * Builds the item with its shared art but does not add it to any list.
     */
    public static Item createItemById(int itemId) {
        Item item = new Item(itemId);
        int index = item.spec.spriteId - 1;
        if (index >= 0) {
            item.setSprite(propImagesStatic[index], propSpritesStatic[index]);
        }
        return item;
    }

    /**
     * Returns the first item whose id equals code, or null.
     */
    public Item findItemByCode(int code) {
        int total = items.size();
        for (int i = 0; i < total; i++) {
            Item item = (Item) items.elementAt(i);
            if (item.id == code) {
                return item;
            }
        }
        return null;
    }

    /**
     * Layout: count, that many ids, one short that is read and skipped, then that many booleans. A
     * false flag means the id's art is never built.
     */
    private void loadDataFlags(DataInputStream stream) throws IOException {
        short total = stream.readShort();
        dataIds = new short[total];
        for (int i = 0; i < total; i++) {
            dataIds[i] = stream.readShort();
        }
        stream.readShort();
        dataFlags = new boolean[total];
        for (int i = 0; i < total; i++) {
            dataFlags[i] = stream.readBoolean();
        }
    }

    /**
     * Every record is read even when it is dropped, so the next list in the stream stays aligned;
     * only entities with hasImage are kept.
     */
    private void loadEntityList(DataInputStream stream, Vector entities) throws IOException {
        short total = stream.readShort();
        for (int i = 0; i < total; i++) {
            Collidable entity = new Collidable();
            entity.load(stream);
            if (entity.hasImage) {
                entities.addElement(entity);
            }
        }
    }

    /**
     * Both files are requested for every id, but an image is built only where the matching data
     * flag is true. Slot = id - 1 in the 52-slot arrays.
     */
    private void loadEntitySprites() {
        String folder = "/r9";
        String prefix = "t";
        short[] ids = this.dataIds;
        Image[] images = this.propImages;
        AlphaImage[] layouts = this.propDrawables;
        Background[] sprites = this.propSprites;
        int length = ids.length;
        if (length > 0) {
            ResourceLoader loader = new ResourceLoader(folder, false);
            String[] fileNames = new String[length * 2];
            for (int i = 0; i < length; i++) {
                fileNames[i * 2] = prefix + ids[i] + ".png";
                fileNames[i * 2 + 1] = prefix + ids[i] + ".sprite";
            }
            CachedAsset[] assets = loader.loadResources(fileNames);
            for (int i = 0; i < length; i++) {
                int index = ids[i] - 1;
                if (dataFlags[i]) {
                    images[index] = assets[i * 2].createImage();
                    sprites[index] = new Background(assets[i * 2 + 1]);
                }
            }
        }
    }

    /**
     * The order must match the stage file exactly. The eleventh list is read into a throwaway
     * Vector only to move past its records.
     */
    private void loadEntityLists(DataInputStream stream) throws IOException {
        loadEntityList(stream, bulletsA);
        loadEntityList(stream, bulletsB);
        loadEntityList(stream, effectsA);
        loadEntityList(stream, effectsB);
        loadEntityList(stream, hazards);
        loadEntityList(stream, pickups);
        loadEntityList(stream, doors);
        loadEntityList(stream, switches);
        loadEntityList(stream, plates);
        loadEntityList(stream, turrets);
        // These records are consumed and then discarded with the temporary Vector.
        loadEntityList(stream, new Vector());
        loadEntityList(stream, traps);
        loadEntityList(stream, gates);
        loadEntityList(stream, levers);
        loadEntityList(stream, springs);
        loadEntityList(stream, bridges);
        loadEntityList(stream, ropes);
        loadEntityList(stream, ladders);
        loadEntityList(stream, platforms);
        loadEntityList(stream, walls);
        loadEntityList(stream, ceilings);
        loadEntityList(stream, spikes);
        loadEntityList(stream, boxes);
        loadEntityList(stream, cannons);
        loadEntityList(stream, lasers);
        loadEntityList(stream, pipes);
    }

    private void applyEntitySprites() {
        applyListSprites(bulletsA);
        applyListSprites(bulletsB);
        applyListSprites(effectsA);
        applyListSprites(effectsB);
        applyListSprites(hazards);
        applyListSprites(pickups);
        applyListSprites(doors);
        applyListSprites(switches);
        applyListSprites(plates);
        applyListSprites(turrets);
        applyListSprites(traps);
        applyListSprites(gates);
        applyListSprites(levers);
        applyListSprites(springs);
        applyListSprites(bridges);
        applyListSprites(ropes);
        applyListSprites(ladders);
        applyListSprites(platforms);
        applyListSprites(walls);
        applyListSprites(ceilings);
        applyListSprites(spikes);
        applyListSprites(boxes);
        applyListSprites(cannons);
        applyListSprites(lasers);
        applyListSprites(pipes);
    }

    /**
     * Respawn puts the entities in bulletsA back to their start state.
     */
    public void resetFirstEntities() {
        int total = bulletsA.size();
        for (int i = 0; i < total; i++) {
            ((Collidable) bulletsA.elementAt(i)).resetEntity();
        }
    }

    public void resetEnemies() {
        int total = enemies.size();
        for (int i = 0; i < total; i++) {
            ((Skill) enemies.elementAt(i)).begin();
        }
    }

    /**
     * Image id 0 means no art. Entities with their own image get it directly; the others get a
     * sprite sheet and start on their stored frame. All are initialised either way.
     */
    private void applyListSprites(Vector entities) {
        int total = entities.size();
        for (int i = 0; i < total; i++) {
            Collidable entity = (Collidable) entities.elementAt(i);
            int index = entity.getImageId() - 1;
            if (index >= 0) {
                if (entity.hasImage) {
                    entity.setSprite(propImages[index], propSprites[index]);
                } else {
                    entity.setSprite(propDrawables[index], propSprites[index]);
                    entity.sprite.setColumn(entity.frame);
                }
            }
            entity.initEntity();
        }
    }

    private void drawBackEntities(Graphics g) {
        drawVisible(g, traps, true);
        drawVisible(g, levers, true);
        drawVisible(g, bridges, true);
        drawAll(g, cannons, true);
        drawVisible(g, ceilings, true);
        drawVisible(g, lasers, true);
        drawVisible(g, turrets, true);
        drawVisible(g, bulletsA, true);
        drawVisible(g, effectsA, true);
        drawVisible(g, effectsB, true);
        drawVisible(g, hazards, true);
        drawVisible(g, switches, true);
        drawVisible(g, bulletsB, true);
        drawVisible(g, walls, true);
        drawVisible(g, spikes, true);
    }

    private void drawFrontEntities(Graphics g) {
        drawVisible(g, springs, true);
        drawVisible(g, gates, true);
        drawVisible(g, pickups, true);
        drawVisible(g, boxes, true);
    }

    /**
     * Several type codes share one list, and findInList matches both the type and the code. Type
     * 14 searches plates and type 30 searches pipes. Unknown types return null.
     */
    public Collidable findEventById(byte type, int id) {
        Collidable entity = null;
        switch (type) {
            case 1:
            case 2:
            case 3:
                entity = findInList(bulletsA, type, id);
                break;
            case 4:
            case 5:
            case 18:
                entity = findInList(bulletsB, type, id);
                break;
            case 6:
            case 7:
            case 8:
                entity = findInList(effectsA, type, id);
                break;
            case 9:
                entity = findInList(effectsB, type, id);
                break;
            case 10:
                entity = findInList(hazards, type, id);
                break;
            case 11:
                entity = findInList(pickups, type, id);
                break;
            case 12:
                entity = findInList(doors, type, id);
                break;
            case 13:
                entity = findInList(switches, type, id);
                break;
            case 14:
                entity = findInList(plates, type, id);
                break;
            case 15:
                entity = findInList(turrets, type, id);
                break;
            case 21:
                entity = findInList(ropes, type, id);
                break;
            case 22:
                entity = findInList(ladders, type, id);
                break;
            case 23:
                entity = findInList(platforms, type, id);
                break;
            case 24:
                entity = findInList(walls, type, id);
                break;
            case 25:
                entity = findInList(ceilings, type, id);
                break;
            case 26:
                entity = findInList(spikes, type, id);
                break;
            case 27:
                entity = findInList(boxes, type, id);
                break;
            case 28:
                entity = findInList(cannons, type, id);
                break;
            case 29:
                entity = findInList(lasers, type, id);
                break;
            case 30:
                entity = findInList(pipes, type, id);
                break;
            default:
                break;
        }
        return entity;
    }

    /**
     * Searches from the end, so when two entries match, the one added last wins.
     */
    private Collidable findInList(Vector entities, byte type, int code) {
        for (int i = entities.size() - 1; i >= 0; i--) {
            Collidable entity = (Collidable) entities.elementAt(i);
            if (entity.getType() == type && entity.getCode() == code) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns a new Vector in reverse list order; the source list is left unchanged.
     */
    private Vector filterActors(Vector list, byte kind) {
        Vector filtered = new Vector();
        for (int i = list.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) list.elementAt(i);
            if (actor.getKind() == kind) {
                filtered.addElement(actor);
            }
        }
        return filtered;
    }

    public Vector getActorsByKind(byte kind) {
        Vector filtered;
        if (isBackActor(kind)) {
            filtered = filterActors(actorsBack, kind);
        } else {
            filtered = filterActors(actors, kind);
        }
        return filtered;
    }

    /**
     * Only sets the done flag; the actor's removal then depends on its own isRemoved state in
     * updateActors.
     */
    private void markActorsByKind(Vector list, byte kind) {
        int total = list.size();
        for (int i = 0; i < total; i++) {
            Actor actor = (Actor) list.elementAt(i);
            if (actor.getKind() == kind) {
                actor.setHidden(true);
            }
        }
    }

    public void finishActors(byte kind) {
        if (isBackActor(kind)) {
            markActorsByKind(actorsBack, kind);
        } else {
            markActorsByKind(actors, kind);
        }
    }

    /**
     * Every entry in tasks is cast to UnitMoveTask.
     */
    public boolean hasTask(byte kind) {
        int total = tasks.size();
        for (int i = 0; i < total; i++) {
            if (((UnitMoveTask) tasks.elementAt(i)).getKind() == kind) {
                return true;
            }
        }
        return false;
    }

    public void finishTasks(byte kind) {
        int total = tasks.size();
        for (int i = 0; i < total; i++) {
            UnitMoveTask task = (UnitMoveTask) tasks.elementAt(i);
            if (task.getKind() == kind) {
                task.setDone(true);
            }
        }
    }

    public void finishOtherTasks(byte kind) {
        int total = tasks.size();
        for (int i = 0; i < total; i++) {
            UnitMoveTask task = (UnitMoveTask) tasks.elementAt(i);
            if (task.getKind() != kind) {
                task.setDone(true);
            }
        }
    }

    /**
     * Collects every enemy whose bounds intersect the area, plus the active boss if it does too.
     */
    public Vector findEnemiesIn(Rect area) {
        Vector found = new Vector();
        int total = enemies.size();
        for (int i = 0; i < total; i++) {
            Character enemy = (Skill) enemies.elementAt(i);
            if (enemy.getBounds().intersects(area)) {
                found.addElement(enemy);
            }
        }
        if (activeBoss != null && activeBoss.getBounds().intersects(area)) {
            found.addElement(activeBoss);
        }
        return found;
    }

    public void shakeCamera() {
        applyCameraSetup(wobble, camera, 2, true);
    }

    public void shakeCamera(int strength, boolean vibrate) {
        applyCameraSetup(wobble, camera, strength, vibrate);
    }

    public void stopShake() {
        resetWobble(wobble);
    }

    /**
     * Shared by the results screen and gameplay; the vibration lasts Wobble.duration times
     * GameCanvas.frameTime, and only when requested.
     */
    public static void applyCameraSetup(Wobble fx, Camera camera, int strength, boolean vibratePhone) {
        fx.setCamera(camera);
        fx.setStrength(strength);
        fx.start();
        if (vibratePhone) {
            setVibration(Wobble.duration() * GameCanvas.frameTime);
        }
    }

    public static void resetWobble(Wobble wobble) {
        wobble.stop();
    }

    /**
     * Does nothing when vibration is turned off in the saved settings.
     */
    public static void setVibration(int duration) {
        if (SaveData.sfxOn) {
            game.GameMidlet.getInstance().vibrate(duration);
        }
    }

    /**
     * Horizontal scroll happens only on frames when the actor's moved flag is set, and the flag is
     * then cleared; vertical tracking runs every frame.
     */
    private void followActor(Character actor) {
        if (actor.xChanged) {
            scrollX(actor);
            actor.xChanged = false;
        }
        scrollY(actor);
    }

    /**
     * The camera moves twice the actor's step so the view leads ahead, clamped so the actor stays
     * at least boundLeft from the left edge when moving right. With boundLeft 80, camera 0 and the
     * actor going from 100 to 104, the camera goes to 8 and the actor is at screen x 96. The
     * camera keeps gaining until the actor sits at 80. Moving left clamps against boundRight in
     * the same way.
     */
    private void scrollX(Character actor) {
        if (!scene.isScrollable()) {
            return;
        }
        short prevX = actor.getPrevX();
        short x = actor.getX();
        int delta = x - prevX;
        int cameraX = camera.getX() + delta * 2;
        if (delta > 0) {
            if (x - cameraX < boundLeft) {
                cameraX = x - boundLeft;
            }
        } else if (delta < 0 && x - cameraX > boundRight) {
            cameraX = x - boundRight;
        }
        camera.setX(cameraX);
    }

    private void scrollY(Character actor) {
        int y = computeCameraY(actor);
        camera.setY(y);
    }

    /**
     * Snaps the camera instead of easing it: facing 1 uses the boundRight margin and any other
     * facing uses boundLeft.
     */
    private void centerOn(Character actor) {
        int x = computeCameraX(actor);
        int y = computeCameraY(actor);
        camera.moveTo(x, y);
    }

    private int computeCameraX(Character actor) {
        short margin = actor.getAltDirection() == 1 ? boundRight : boundLeft;
        return actor.getX() - margin;
    }

    /**
     * The crouch margin applies only when the actor's kind is 1 and the player is crouching.
     */
    private int computeCameraY(Character actor) {
        short margin = offsetTop;
        if (actor.layer == 1 && player.isCrouching()) {
            margin = offsetTopAlt;
        }
        return actor.getY() - margin;
    }

    /**
     * File names are prefix + id + ".png" and ".sprite"; for example "enemy3.png" fills slot 2.
     * loadAll returns the assets in request order, so pair i sits at 2i and 2i+1.
     */
    private void loadSpriteGroup(String folder, String prefix, short[] ids, Image[] images, Background[] sprites) {
        int length = ids.length;
        if (length > 0) {
            ResourceLoader loader = new ResourceLoader(folder, false);
            String[] fileNames = new String[length * 2];
            for (int i = 0; i < length; i++) {
                fileNames[i * 2] = prefix + ids[i] + ".png";
                fileNames[i * 2 + 1] = prefix + ids[i] + ".sprite";
            }
            CachedAsset[] assets = loader.loadResources(fileNames);
            for (int i = 0; i < length; i++) {
                int id = ids[i] - 1;
                images[id] = assets[i * 2].createImage();
                sprites[id] = new Background(assets[i * 2 + 1]);
            }
        }
    }

    /**
     * Unlike updateList, every entry is updated whether or not it is active.
     */
    private void updateListAll(Vector vector, boolean reverse, boolean removeExpired) {
        int size = vector.size();
        if (reverse) {
            for (int i = size - 1; i >= 0; i--) {
                Character obj = (Character) vector.elementAt(i);
                obj.update();
                if (removeExpired && obj.isHidden()) {
                    vector.removeElementAt(i);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                Character obj = (Character) vector.elementAt(i);
                obj.update();
                if (removeExpired && obj.isHidden()) {
                    vector.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Paints only active entries; drawAll below paints every entry.
     */
    private void drawVisible(Graphics g, Vector vector, boolean reverse) {
        int size = vector.size();
        if (reverse) {
            for (int i = size - 1; i >= 0; i--) {
                Character obj = (Character) vector.elementAt(i);
                if (obj.collidesWithHitBox()) {
                    obj.paint(g);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                Character obj = (Character) vector.elementAt(i);
                if (obj.collidesWithHitBox()) {
                    obj.paint(g);
                }
            }
        }
    }

    private void drawAll(Graphics g, Vector vector, boolean reverse) {
        int size = vector.size();
        if (reverse) {
            for (int i = size - 1; i >= 0; i--) {
                ((Character) vector.elementAt(i)).paint(g);
            }
        } else {
            for (int i = 0; i < size; i++) {
                ((Character) vector.elementAt(i)).paint(g);
            }
        }
    }

    /**
     * World and level pairs whose saved records are summed for the first chapter's results.
     */
    private byte[][] stageTableA() {
        return new byte[][]{{1, 1}, {1, 2}, {1, 3}, {4, 1}};
    }

    private byte[][] stageTableB() {
        return new byte[][]{{2, 1}, {2, 2}, {2, 3}, {3, 1}, {3, 2}, {5, 1}};
    }

    /**
     * Each saved record adds score to totalScore, kills to totalKills, coins to totalCoins and
     * bonus to totalBonus.
     */
    private void sumStageTotals(byte[][] stageList) {
        totalScore = 0;
        totalKills = 0;
        totalCoins = 0;
        totalBonus = 0;
        for (int i = 0; i < stageList.length; i++) {
            byte world = stageList[i][0];
            byte level = stageList[i][1];
            PlayerData data = SaveData.getInstance().getLevelRecord(world, level);
            totalScore += data.score;
            totalKills += data.kills;
            totalCoins += data.coins;
            totalBonus += data.bonus;
        }
    }

    /**
     * Enemy count and HP include the active boss only if activeBoss is already set when this runs.
     */
    private void resetSpriteCounts() {
        enemyCount = countEnemies();
        enemyHpSum = sumEnemyHp();
        unitCount = countUnits();
    }

    private int countEnemies() {
        int count = enemies.size();
        if (activeBoss != null) {
            count++;
        }
        return count;
    }

    private int sumEnemyHp() {
        int total = 0;
        int size = enemies.size();
        for (int i = 0; i < size; i++) {
            total += ((Skill) enemies.elementAt(i)).getMaxValue();
        }
        if (activeBoss != null) {
            total += activeBoss.getMaxValue();
        }
        return total;
    }

    /**
     * Sums the value of every item in category 4 that is placed in the stage.
     */
    private int countUnits() {
        int total = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Item item = (Item) items.elementAt(i);
            if (item.spec.category == 4) {
                total += item.spec.getValue();
            }
        }
        return total;
    }

    /**
     * Copies the player's HP, skill levels, slot items and counters into this stage's saved record
     * and persists it right away.
     */
    private void saveStageStats() {
        PlayerData data = SaveData.getInstance().getLevelRecord(worldId, levelId);
        data.maxHp = player.getMaxHp();
        data.hp = player.getHp();
        int skillCount = Hero.getSkillCount();
        data.skillLevels = new short[skillCount];
        for (int i = 0; i < skillCount; i++) {
            data.skillLevels[i] = player.getSkillLevel(i);
        }
        int slotCount = player.getSlotCount();
        data.itemIds = new int[slotCount];
        data.itemCounts = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            data.itemIds[i] = player.getSlot(i).spec.id;
            data.itemCounts[i] = player.getSlot(i).getCount();
        }
        data.score = player.getScore();
        data.combo = player.getCombo();
        data.kills = player.getKills();
        data.coins = player.getCoins();
        data.itemValue = unitCount;
        data.bonus = player.gold;
        SaveData.getInstance().save();
    }

    public void showOverlay() {
        overlayCamera.setNotifyY(true);
        overlayCamera.setPosition(0, 0);
    }

    public void hideOverlay() {
        overlayCamera.setNotifyY(false);
    }

    /**
     * Stats are saved before summing so the current stage's record is included in the totals.
     */
    public void finishScene() {
        saveStageStats();
        sumStageTotals(stageTableA());
        setState((byte) 3);
    }

    public void finishChapterB() {
        saveStageStats();
        sumStageTotals(stageTableB());
        setState((byte) 3);
    }

    /**
     * Four five-digit counters roll up to the chapter totals: score, gold bonus, kills times 15,
     * and coins. Seven kills show as 105.
     */
    private void startResults() {
        showOverlay();
        GameHud.getInstance().slideInFromTop();
        int digits = 5;
        resultRows = new Progress[4];
        resultRows[0] = new Progress(digits);
        resultRows[0].setTarget(totalScore);
        resultRows[1] = new Progress(digits);
        resultRows[1].setTarget(totalBonus);
        resultRows[2] = new Progress(digits);
        resultRows[2].setTarget(totalKills * 15);
        resultRows[3] = new Progress(digits);
        resultRows[3].setTarget(totalCoins);
        for (int i = 0; i < resultRows.length; i++) {
            resultRows[i].start();
        }
    }

    /**
     * Counters tick every frame. Panel state 2 slides in, and on arrival gives a small shake and a
     * sound. State 1 waits for input. State 3 slides out, and on leaving returns to play and
     * starts the active boss's battle by its kind (3 or 4), so activeBoss must be set.
     */
    private void updateResults() {
        GameHud panel = GameHud.getInstance();
        byte panelState = panel.getMenuState();
        for (int i = 0; i < resultRows.length; i++) {
            resultRows[i].update();
        }
        switch (panelState) {
            case 1:
                updateResultInput();
                break;
            case 2:
                panel.stepIn(false);
                if (panel.getMenuState() == 1) {
                    applyCameraSetup(wobble, camera, 1, false);
                    ActionSequencer.getInstance().fillGrid();
                }
                break;
            case 3:
                panel.stepOut(false);
                if (panel.getMenuState() == 0) {
                    setState((byte) 2);
                    hideOverlay();
                    if (activeBoss.layer == 3) {
                        ((StoryScene) activeBoss).beginLevel();
                        break;
                    }
                    if (activeBoss.layer == 4) {
                        ((ScriptedActor) activeBoss).onStart();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * While any counter reports it has ticked, a key press resets that row and jumps the result
     * sequence to it, and the confirm check is skipped that frame.
     */
    private void updateResultInput() {
        ActionSequencer.getInstance().advance();
        if (GameCanvas.keys.anyPressed()) {
            for (int i = 0; i < resultRows.length; i++) {
                if (resultRows[i].hasTicked()) {
                    ActionSequencer.getInstance().resetSlot(i);
                    return;
                }
            }
        }
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E) || Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
            GameHud.getInstance().slideOutDown();
        }
    }

    /**
     * getInstance() returns this same object; the world keeps animating behind the panel.
     */
    private void drawResults(Graphics g) {
        getInstance().updateWorld();
        drawWorld(g);
        drawResultsPanel(g);
        Hud.getInstance().drawCornerButtons(g, (byte) 1, (byte) 1);
    }

    /**
     * Four rows spaced 40 pixels apart start 204 pixels above the panel's y; each row has a badge,
     * a row number, a label and the rolling total.
     */
    private void drawResultsPanel(Graphics g) {
        GameHud panel = GameHud.getInstance();
        panel.updateOrigin(this.overlayCamera);
        int panelX = panel.getOriginX();
        int panelY = panel.getOriginY();
        panel.paintLeft(g);
        panel.drawLeftImage(g, scoreStatistic);
        for (int i = 0; i < 4; i++) {
            int badgeX = panelX - 52;
            int badgeY = panelY - 204 + i * 40;
            g.drawImage(statisticIcon, badgeX, badgeY, Graphics.TOP | Graphics.LEFT);
            statisticNumbers.drawFrame(g, i, 0, badgeX + 6, badgeY + 6, Graphics.TOP | Graphics.LEFT);
            scoreTextSheet.drawFrame(g, i, 0, badgeX + 42, badgeY, Graphics.TOP | Graphics.LEFT);
            int totalX = badgeX + 38;
            int totalY = badgeY + 17;
            int[] digits = resultRows[i].getDigits();
            scoreNumbers.drawFrameRow(g, digits, totalX, totalY, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void enterGameOver() {
        setState((byte) 8);
    }

    /**
     * A recorded checkpoint offers the revive prompt first; without one the continue prompt
     * appears directly.
     */
    private void enterGameOverState() {
        if (checkpointId != 0) {
            setMenuMode((byte) 1);
        } else {
            setMenuMode((byte) 6);
        }
    }

    /**
     * Mode 2 has no input here and waits for an outside result such as cancelRevive. Mode 4 returns
     * to the revive prompt on confirm.
     */
    private void updateGameOver() {
        switch (menuMode) {
            case 1:
                updateRevivePrompt();
                break;
            case 4:
                if (!GameCanvas.keys.isPressed(KeyBindings.MASK_E)
                        && !Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
                    break;
                }
                setMenuMode((byte) 1);
                break;
            case 6:
                updateContinuePrompt();
                break;
            default:
                break;
        }
    }

    /**
     * Confirm retries the stage from its start with the current HP; cancel unloads and returns to
     * the title.
     */
    private void updateContinuePrompt() {
        if (!GameCanvas.keys.isPressed(KeyBindings.MASK_E) && !Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
            if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isTouched(KeyBindings.MASK_F)) {
                quitToTitle();
            }
        } else {
            retryStage();
        }
    }

    /**
     * Confirm shows a waiting message and sends message (10, 2); cancel falls back to the continue
     * prompt.
     */
    private void updateRevivePrompt() {
        if (!GameCanvas.keys.isPressed(KeyBindings.MASK_E) && !Hud.getInstance().isTouched(KeyBindings.MASK_E)) {
            if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isTouched(KeyBindings.MASK_F)) {
                setMenuMode((byte) 6);
            }
        } else {
            setMenuMode((byte) 2);
            Hud.getInstance().setEmptyText("请等待……");
            GameScreen.getInstance().applyPosition(10, 2);
        }
    }

    private void drawGameOver(Graphics g) {
        switch (menuMode) {
            case 1:
                GraphicsUtil.fillScreen(g, 1778742);
                drawGameOverImage(g, reliveImage);
                Hud.getInstance().drawCornerButtons(g, (byte) 1, (byte) 1);
                Hud.getInstance().drawCornerButtons(g, (byte) 2, (byte) 2);
                break;
            case 2:
                Hud.getInstance().drawTextArea(g);
                break;
            case 4:
                GraphicsUtil.fillScreen(g, 1778742);
                drawGameOverImage(g, reliveImage);
                Hud.getInstance().drawTextArea(g);
                Hud.getInstance().drawCornerButtons(g, (byte) 1, (byte) 1);
                break;
            case 6:
                GraphicsUtil.fillScreen(g, 1778742);
                drawGameOverImage(g, continueImage);
                Hud.getInstance().drawCornerButtons(g, (byte) 1, (byte) 1);
                Hud.getInstance().drawCornerButtons(g, (byte) 2, (byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * All parts are placed relative to the screen centre and y 101: two blood images to the sides,
     * the game-over title, and the prompt image 59 pixels below.
     */
    private void drawGameOverImage(Graphics g, Image image) {
        int centerX = GameCanvas.halfWidth;
        int centerY = 101;
        int bloodAX = centerX - 63;
        int bloodBX = centerX + 66;
        int bloodAY = centerY - 11;
        int bloodBY = centerY + 19;
        int imageX = centerX;
        int imageY = centerY + 59;
        g.drawImage(bloodImageA, bloodAX, bloodAY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(bloodImageB, bloodBX, bloodBY, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(gameOverImage, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Keys are cleared so the confirm that led here does not immediately leave mode 4.
     */
    public void cancelRevive() {
        setMenuMode((byte) 4);
        Hud.getInstance().setEmptyText("购买失败！");
        GameCanvas.keys.reset();
    }

    /**
     * Covers the whole screen with a fill of the colour at alpha percent.
     */
    public static void drawBlock(Graphics g, int color, int alpha) {
        drawStripes(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, color, alpha, true);
    }

    /**
     * The solid path fills at alpha percent; the striped path draws every other row, so a height of 6
     * gives rows 0, 2 and 4.
     */
    public static void drawStripes(Graphics g, int x, int y, int width, int height, int color, int alpha,
            boolean solid) {
        g.setColor(color);
        if (solid) {
            GraphicsUtil.fillRectColor(g, x, y, width, height, (ColorUtil.percentToByte(alpha) << 24) | color);
        } else {
            int startX = x;
            int endX = startX + width - 1;
            for (int i = 0; i < height; i += 2) {
                g.drawLine(startX, y + i, endX, y + i);
            }
        }
    }

    /**
     * Keeps the previous value in lastInputState before switching.
     */
    public void setInputState(byte state) {
        lastInputState = this.inputState;
        this.inputState = state;
    }

    public byte getInputState() {
        return inputState;
    }

    public void showDialog(int id, int mode) {
        dialogScreen.show(id, mode);
    }

    /**
     * Entry step of a script command; types 1 and 2 (letterbox) need no entry step.
     */
    public void applyCell(EventData command) {
        switch (command.type) {
            case 3:
                startFade(command);
                break;
            case 5:
                startDialog(command);
                break;
            case 6:
                startWait(command);
                break;
            case 7:
                startResultCommand(command);
                break;
            case 8:
                startHudCommand(command);
                break;
            case 9:
                startScriptedDialog(command);
                break;
            case 10:
                startShop(command);
                break;
            case 11:
                startEntityFlag(command);
                break;
            default:
                break;
        }
    }

    /**
     * Called each frame for the running command, it returns true once the command has finished.
     * Unknown types always return false.
     */
    public boolean handleCell(EventData command) {
        boolean result = false;
        switch (command.type) {
            case 1:
                result = runLetterboxOpen(command);
                break;
            case 2:
                result = runLetterboxClose(command);
                break;
            case 3:
                result = runFade(command);
                break;
            case 5:
                result = runDialog(command);
                break;
            case 6:
                result = runWait(command);
                break;
            case 7:
                result = runResultCommand(command);
                break;
            case 8:
                result = runHudCommand(command);
                break;
            case 9:
                result = runScriptedDialog(command);
                break;
            case 10:
                result = runShop(command);
                break;
            case 11:
                result = runEntityFlag(command);
                break;
            default:
                break;
        }
        return result;
    }

    public EventData makeEvent(int height, int step) {
        EventData command = new EventData();
        command.type = 1;
        command.args = new int[2];
        command.args[0] = height;
        command.args[1] = step;
        return command;
    }

    /**
     * Grows the bars by step until they reach height. With height 30 and step 4 it takes eight
     * runs: 4, 8, ..., 28, then 32 clamped to 30.
     */
    private boolean runLetterboxOpen(EventData command) {
        int height = command.args[0];
        int step = command.args[1];
        letterboxHeight += step;
        if (letterboxHeight >= height) {
            letterboxHeight = (byte) height;
            return true;
        }
        return false;
    }

    public EventData makeEnd(int height, int step) {
        EventData command = new EventData();
        command.type = 2;
        command.args = new int[2];
        command.args[0] = height;
        command.args[1] = step;
        return command;
    }

    /**
     * Shrinks the bars by step until they reach height, clamping on the last run.
     */
    private boolean runLetterboxClose(EventData command) {
        int height = command.args[0];
        int step = command.args[1];
        letterboxHeight -= step;
        if (letterboxHeight <= height) {
            letterboxHeight = (byte) height;
            return true;
        }
        return false;
    }

    public EventData makeAim(int alpha, int step) {
        EventData command = new EventData();
        command.type = 3;
        command.args = new int[2];
        command.args[0] = alpha;
        command.args[1] = step;
        return command;
    }

    /**
     * Stores the target alpha and restarts the fade counter; introRunning marks the fade in
     * progress.
     */
    private void startFade(EventData command) {
        fadeAlpha = command.args[0];
        fadeCounter = 0;
        introRunning = true;
    }

    /**
     * The counter rises by step and clamps at 100, so step 25 finishes on the fourth run.
     */
    private boolean runFade(EventData command) {
        int step = command.args[1];
        fadeCounter += step;
        if (fadeCounter >= 100) {
            fadeCounter = 100;
            introRunning = false;
            return true;
        }
        return false;
    }

    public EventData makeAction(int id, byte mode) {
        EventData command = new EventData();
        command.type = 5;
        command.args = new int[2];
        command.args[0] = id;
        command.args[1] = mode;
        return command;
    }

    private void startDialog(EventData command) {
        int id = command.args[0];
        int mode = command.args[1];
        dialogScreen.show(id, mode);
    }

    /**
     * Drives the dialog itself and finishes when it closes.
     */
    private boolean runDialog(EventData command) {
        if (dialogScreen.isShowing()) {
            dialogScreen.update();
        }
        return !dialogScreen.isShowing();
    }

    public EventData makeSlot(int row, int amount) {
        EventData command = new EventData();
        command.type = 7;
        command.args = new int[2];
        command.args[0] = row;
        command.args[1] = amount;
        return command;
    }

    private void startResultCommand(EventData command) {}

    /**
     * Stops one result counter's digits up to a column and finishes at once; resultRows must
     * already exist from startResults.
     */
    private boolean runResultCommand(EventData command) {
        int row = command.args[0];
        int column = command.args[1];
        resultRows[row].stopUpTo(column);
        return true;
    }

    public EventData makeWait(int ticks) {
        EventData command = new EventData();
        command.type = 6;
        command.args = new int[1];
        command.args[0] = ticks;
        return command;
    }

    private void startWait(EventData command) {
        waitTicks = command.args[0];
    }

    /**
     * With ticks 3 it finishes on the third run; with 0 it finishes on the first.
     */
    private boolean runWait(EventData command) {
        boolean expired = false;
        waitTicks--;
        if (waitTicks <= 0) {
            expired = true;
        }
        return expired;
    }

    public EventData makeSignal(byte hudState) {
        EventData command = new EventData();
        command.type = 8;
        command.args = new int[1];
        command.args[0] = hudState;
        return command;
    }

    private void startHudCommand(EventData command) {}

    /**
     * Switches the Hud state and finishes in the same run.
     */
    private boolean runHudCommand(EventData command) {
        byte hudState = (byte) command.args[0];
        Hud.getInstance().setState(hudState);
        return true;
    }

    /**
     * An open dialog stops all other updates this frame, including every list. In input state 1
     * the player updates (except during tutorials) and the bosses update outside blocked states.
     * In state 2 play resumes once the sound manager reports done.
     */
    private void updateInputState() {
        byte current = getInputState();
        if (dialogScreen.isShowing()) {
            return;
        }
        if (current == 1) {
            if (state != 19 && state != 20 && state != 21) {
                player.update();
            }
            if (!isBlockedNow()) {
                if (boss1 != null) {
                    boss1.update();
                }
                if (boss2 != null) {
                    boss2.update();
                }
            }
        } else if (current == 2 && ActionSequencer.getInstance().advance()) {
            setInputState((byte) 1);
        }
        updateAllLists();
    }

    /**
     * Blocked during a player cutscene and during the three tutorial states (19, 20, 21).
     */
    public boolean isBlockedNow() {
        if (!player.isHeldByBoss() && state != 19 && state != 20 && state != 21) {
            return false;
        }
        return true;
    }

    public boolean canShowSkill() {
        if (getState() == 2 && getInputState() == 1 && !dialogScreen.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * The four fade entries differ only in overlayMode, which updateTransition reads when the
     * cells finish.
     */
    public void setOverlayOne() {
        overlayMode = 1;
        setState((byte) 13);
    }

    public void fadeIntoStage() {
        overlayMode = 2;
        setState((byte) 13);
    }

    public void fadeToCheckpoint() {
        overlayMode = 3;
        setState((byte) 13);
    }

    public void fadeToGameOver() {
        overlayMode = 4;
        setState((byte) 13);
    }

    /**
     * A grid of 24x24 cells over the screen for 10 steps; modes 1 and 2 fade in, and modes 3 and 4
     * fade out.
     */
    private void createTransition() {
        transitionEffect = new FillPattern(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        transitionEffect.setCellSize(24, 24);
        int duration = 10;
        switch (overlayMode) {
            case 1:
            case 2:
                transitionEffect.setRampDown(duration);
                break;
            case 3:
            case 4:
                transitionEffect.setRampUp(duration);
                break;
            default:
                break;
        }
    }

    /**
     * Each mode's follow-up runs once the effect reports done: the title Hud state, the stage name
     * message and play, the stage commit, or game over.
     */
    private void updateTransition() {
        if (transitionEffect.isFinished()) {
            switch (overlayMode) {
                case 1:
                    Hud.getInstance().setState((byte) 5);
                    break;
                case 2:
                    startMessage();
                    setState((byte) 2);
                    break;
                case 3:
                    resetStageState();
                    break;
                case 4:
                    enterGameOver();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The effect advances in this paint call rather than in update. Modes 3 and 4 draw only the
     * cells, over whatever the screen already shows.
     */
    private void drawTransitionRender(Graphics g) {
        switch (overlayMode) {
            case 1:
                Hud.getInstance().drawMenuScreen(g);
                break;
            case 2:
                drawWorld(g);
                break;
            default:
                break;
        }
        g.setColor(0);
        GraphicsUtil.setTransitionColor(Integer.MIN_VALUE);
        transitionEffect.update();
        transitionEffect.paint(g);
    }

    private void showSavedNotice() {
        setState((byte) 15);
    }

    /**
     * The notice is created once, centred horizontally, and reused for later checkpoints.
     */
    private void startSavedNotice() {
        if (savedNotice == null) {
            savedNotice = new Walker();
            savedNotice.setBaseX(GameCanvas.halfWidth);
        }
        savedNotice.slideInFromRight();
    }

    /**
     * Slides in (state 4), holds for 10 ticks (state 1), slides out (state 5), and once gone
     * (state 0) starts the checkpoint fade.
     */
    private void updateSavedNotice() {
        switch (savedNotice.getState()) {
            case 1:
                timerTicks--;
                if (timerTicks <= 0) {
                    savedNotice.slideOutLeft();
                }
                break;
            case 4:
                savedNotice.stepIn(true);
                if (savedNotice.getState() == 1) {
                    timerTicks = 10;
                }
                break;
            case 5:
                savedNotice.stepOut(true);
                if (savedNotice.getState() == 0) {
                    fadeToCheckpoint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The panel is 32 pixels wider and 20 pixels taller than the text, with its top taken from the
     * Hud's panel position for that height.
     */
    private void drawSavedNotice(Graphics g) {
        drawWorld(g);
        String text = "关卡已记录";
        Font font = g.getFont();
        int centerX = savedNotice.getTargetX();
        int width = font.stringWidth(text) + 32;
        int x = centerX - width / 2;
        int fontHeight = font.getHeight();
        int height = fontHeight + 20;
        int y = Hud.getInstance().computeCenterY(height);
        int textY = y + (height - fontHeight) / 2;
        Hud.getInstance().drawPanelFrame(g, x, y, width, height);
        GraphicsUtil.drawStringOutline(g, text, centerX, textY, 16766038, 5913891, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The actor takes the ttkm art from loadUnitSprites; the state is set before phase 1 so the
     * cutscene runs from the next frame.
     */
    public void startCutscene() {
        cutsceneActor = new MarchingUnit((byte) 1, (byte) 2);
        cutsceneActor.setSprite(ttkmImage, ttkmSprite);
        setState((byte) 12);
        setCutscenePhase((byte) 1);
    }

    /**
     * Phase 1 swaps dust for feathers and restarts the timer, phase 2 starts the actor, and phase
     * 3 restarts the white fade.
     */
    public void setCutscenePhase(byte phase) {
        switch (phase) {
            case 1:
                stopDust();
                restartFeathers();
                cutsceneTimer = 0;
                break;
            case 2:
                cutsceneActor.start();
                break;
            case 3:
                cutsceneFade = 0;
                break;
            default:
                break;
        }
        this.cutscenePhase = phase;
    }

    /**
     * Gameplay keeps updating under the cutscene. Phase 1 waits 20 frames, phase 2 moves the
     * actor, and phase 3 fades in steps of 10, so it ends after ten frames.
     */
    private void updateCutscene() {
        updateGameplay();
        switch (cutscenePhase) {
            case 1:
                cutsceneTimer++;
                if (cutsceneTimer >= 20) {
                    setCutscenePhase((byte) 2);
                }
                break;
            case 2:
                cutsceneActor.update();
                break;
            case 3:
                updateCutsceneFade();
                break;
            default:
                break;
        }
    }

    private void updateCutsceneFade() {
        cutsceneFade += 10;
        if (cutsceneFade >= 100) {
            cutsceneFade = 100;
            finishCutscene();
        }
    }

    /**
     * Restores the player's pose and state, returns to play and swaps the feathers back for dust.
     */
    public void finishCutscene() {
        player.resetPose();
        player.setState((byte) 1);
        setState((byte) 2);
        cutsceneActor.stop();
        stopFeathers();
        restartDust();
    }

    private void drawCutscene(Graphics g) {
        drawWorld(g);
        switch (cutscenePhase) {
            case 3:
                drawBlock(g, 16777215, cutsceneFade);
                break;
            default:
                break;
        }
    }

    private void drawCutsceneActor(Graphics g) {
        if (cutsceneActor != null && cutsceneActor.isVisible()) {
            cutsceneActor.paint(g);
        }
    }

    /**
     * Spawns all seven units and enters state 14, which updateSideActors drives.
     */
    public void startMarch() {
        spawnInitialActors();
        marchTimer = 0;
        setState((byte) 14);
    }

    /**
     * Slots 0 to 3 get one unit of each kind from 0 to 3, and the rest get a random kind from
     * pickSideKind.
     */
    private void spawnInitialActors() {
        for (int i = 0; i < 4; i++) {
            spawnSideActor(i, i);
        }
        for (int i = 4; i < sideActors.length; i++) {
            spawnSideActor(pickSideKind(), i);
        }
    }

    /**
     * Direction 2 needs every unit beyond screenWidth + 50; any other direction needs every unit
     * left of -50.
     */
    public boolean allActorsOffscreen(byte direction) {
        for (int i = 0; i < sideActors.length; i++) {
            if (direction == 2) {
                if (sideActors[i].getX() <= GameCanvas.screenWidth + 50) {
                    return false;
                }
            } else if (sideActors[i].getX() >= -50) {
                return false;
            }
        }
        return true;
    }

    /**
     * The action depends on the kind: kind 0 uses 14, kind 1 picks from 10 to 11, kind 2 from 9 to
     * 10, and kind 3 uses 7. Units start off the edge behind the player's facing. With direction
     * 2, slots 0 and 1 start at -50 and -100, slot 2 at -124, and slot 6 at -220.
     */
    private void spawnSideActor(int actorKind, int index) {
        byte action = 0;
        switch (actorKind) {
            case 0:
                action = 14;
                break;
            case 1:
                action = (byte) Util.randomRange(10, 12);
                break;
            case 2:
                action = (byte) Util.randomRange(9, 11);
                break;
            case 3:
                action = 7;
                break;
            default:
                break;
        }
        sideActors[index] = new MarchingUnit((byte) 2, player.getAltDirection());
        sideActors[index].setSprite(unitImages[actorKind], unitSprites[actorKind]);
        sideActors[index].setAmount(action);
        if (index != 0 && index != 1) {
            sideActors[index].setTarget(player.getAltDirection() == 2 ? -100 - 24 * (index - 1)
                    : GameCanvas.screenWidth + 100 + 24 * (index - 1));
        } else {
            sideActors[index].setTarget(player.getAltDirection() == 2 ? -50 - 50 * index
                    : GameCanvas.screenWidth + 50 + 50 * index);
        }
        sideActors[index].start();
    }

    /**
     * Returns a kind from 1 to 3; kind 0 is spawned only once, in slot 0.
     */
    public byte pickSideKind() {
        return (byte) Util.randomRange(1, 4);
    }

    /**
     * When every unit has left the screen, the player gets back its pose and state, play resumes
     * and the units are stopped.
     */
    private void updateSideActors() {
        updateGameplay();
        marchTimer++;
        for (int i = 0; i < sideActors.length; i++) {
            sideActors[i].update();
        }
        if (allActorsOffscreen(player.getAltDirection())) {
            player.resetPose();
            player.setState((byte) 1);
            setState((byte) 2);
            for (int i = 0; i < sideActors.length; i++) {
                sideActors[i].stop();
            }
        }
    }

    private void drawSideRender(Graphics g) {
        drawWorld(g);
    }

    private void drawSideActors(Graphics g) {
        for (int i = 0; i < sideActors.length; i++) {
            if (sideActors[i] != null && sideActors[i].isVisible()) {
                sideActors[i].paint(g);
            }
        }
    }

    private void setMenuMode(byte menuMode) {
        this.menuMode = menuMode;
    }

    /**
     * Persists the activation flag, grants 1000 gold, puts the activation weapon in slot 1, and in
     * stage (4, 1) switches the variant of the type 8 entity with code 1. It then applies the
     * bonus item and saves. exitRequested makes the next confirm in the pause menu return to the
     * menu.
     */
    public void unlockFullVersion() {
        versionOpened = true;
        SaveData.getInstance().setBoolean("openVersion", versionOpened);
        player.addGold(1000);
        Item weapon = createItemById(UnitSpec.ACTIVATION_WEAPON);
        player.setItem(1, weapon.spec.getId());
        if (worldId == 4 && levelId == 1) {
            getInstance().findEventById((byte) 8, 1).setVariant(1);
        }
        createItemById(UnitSpec.ACTIVATION_BONUS).apply();
        savePlayerData();
        exitRequested = true;
        Hud.getInstance().setEmptyText("游戏成功激活！");
    }

    public void cancelUnlock() {}

    /**
     * Special stages are never added, and stages that are already unlocked are left alone.
     */
    private void unlockStage(int world, int level) {
        if (!isSpecialStage(world, level)) {
            SaveData data = SaveData.getInstance();
            if (!data.isLevelOpen(world, level)) {
                data.openLevel(world, level);
            }
        }
    }

    /**
     * One main record, then seven counted arrays whose order must match the stream: blocks,
     * triggers, spawners, items, zones, paths, events.
     */
    public void loadMapData(DataInputStream stream) throws IOException {
        mapData = new MapHeader();
        mapData.load(stream);
        short blockCount = stream.readShort();
        mapBlocks = new StageData[blockCount];
        for (int i = 0; i < blockCount; i++) {
            mapBlocks[i] = new StageData();
            mapBlocks[i].load(stream);
        }
        short triggerCount = stream.readShort();
        mapTriggers = new MapData[triggerCount];
        for (int i = 0; i < triggerCount; i++) {
            mapTriggers[i] = new MapData();
            mapTriggers[i].load(stream);
        }
        short spawnerCount = stream.readShort();
        mapSpawners = new StageDef[spawnerCount];
        for (int i = 0; i < spawnerCount; i++) {
            mapSpawners[i] = new StageDef();
            mapSpawners[i].load(stream);
        }
        short itemCount = stream.readShort();
        mapItems = new Animation[itemCount];
        for (int i = 0; i < itemCount; i++) {
            mapItems[i] = new Animation();
            mapItems[i].load(stream);
        }
        short zoneCount = stream.readShort();
        mapZones = new Direction[zoneCount];
        for (int i = 0; i < zoneCount; i++) {
            mapZones[i] = new Direction();
            mapZones[i].load(stream);
        }
        short pathCount = stream.readShort();
        mapPaths = new WeightedTable[pathCount];
        for (int i = 0; i < pathCount; i++) {
            mapPaths[i] = new WeightedTable();
            mapPaths[i].load(stream);
        }
        short eventCount = stream.readShort();
        mapEvents = new UnitSpec[eventCount];
        for (int i = 0; i < eventCount; i++) {
            mapEvents[i] = new UnitSpec();
            mapEvents[i].load(stream);
        }
    }

    /**
     * Like the other find methods below, this returns the first record with a matching id, or
     * null.
     */
    public StageDef findStageDef(int id) {
        StageDef found = null;
        for (int i = 0; i < mapSpawners.length; i++) {
            if (mapSpawners[i].id == id) {
                found = mapSpawners[i];
                break;
            }
        }
        return found;
    }

    public Direction getDirection(int id) {
        Direction found = null;
        for (int i = 0; i < mapZones.length; i++) {
            if (mapZones[i].id == id) {
                found = mapZones[i];
                break;
            }
        }
        return found;
    }

    public Animation findAnimation(int id) {
        Animation found = null;
        for (int i = 0; i < mapItems.length; i++) {
            if (mapItems[i].id == id) {
                found = mapItems[i];
                break;
            }
        }
        return found;
    }

    public WeightedTable getSpawnTable(int id) {
        WeightedTable found = null;
        for (int i = 0; i < mapPaths.length; i++) {
            if (mapPaths[i].id == id) {
                found = mapPaths[i];
                break;
            }
        }
        return found;
    }

    public UnitSpec findUnitSpec(int id) {
        UnitSpec found = null;
        for (int i = 0; i < mapEvents.length; i++) {
            if (mapEvents[i].id == id) {
                found = mapEvents[i];
                break;
            }
        }
        return found;
    }

    public StageData findLevel(int id) {
        StageData found = null;
        for (int i = 0; i < mapBlocks.length; i++) {
            if (mapBlocks[i].id == id) {
                found = mapBlocks[i];
                break;
            }
        }
        return found;
    }

    public MapData findMapData(int id) {
        MapData found = null;
        for (int i = 0; i < mapTriggers.length; i++) {
            if (mapTriggers[i].id == id) {
                found = mapTriggers[i];
                break;
            }
        }
        return found;
    }

    public void addTask(UnitMoveTask task) {
        tasks.addElement(task);
    }

    /**
     * x is shifted left 4 bits and y is added, so (3, 5) gives 53; pairs stay distinct only while
     * y is between 0 and 15.
     */
    public static int packPosition(int x, int y) {
        return (x << 4) + y;
    }

    public static int packTilePosition(int x, int y) {
        return (x << 4) + y;
    }

    /**
     * The roll distance equals the icon width, so a switch slides exactly one icon across; it
     * starts idle in state 1.
     */
    private void initWeaponCooldown() {
        weaponRoll = new Animator();
        weaponRoll.setSize(weaponSheet.getTileWidth(), weaponSheet.getTileHeight());
        weaponRoll.setOffset(0, 0);
        weaponRoll.setDistance(weaponSheet.getTileWidth());
        weaponRoll.setSpeed(2);
        setWeaponState((byte) 1);
    }

    public void startWeaponSwitch() {
        setWeaponState((byte) 2);
    }

    private void setWeaponState(byte state) {
        switch (state) {
            case 2:
                weaponRoll.setDirection((byte) 1);
                weaponRoll.start();
                break;
            default:
                break;
        }
        this.weaponState = state;
    }

    /**
     * Maps the three named weapon ids to icon columns 1 to 3; any other id uses column 0.
     */
    private int mapWeaponType(int weaponId) {
        int type;
        if (weaponId == Direction.HOLY_AXE_HASH) {
            type = 1;
        } else if (weaponId == Direction.HOLY_SPEAR_HASH) {
            type = 2;
        } else if (weaponId == Direction.HOLY_DAGGER_HASH) {
            type = 3;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Returns to idle once the roll animator finishes.
     */
    private void updateWeaponCooldown() {
        if (weaponState == 2) {
            weaponRoll.update();
            if (weaponRoll.isDone()) {
                setWeaponState((byte) 1);
            }
        }
    }

    /**
     * When idle, the current weapon and its count are drawn. While rolling, both icons are clipped
     * to the panel cell: the previous one at the animator's source offset and the current one at
     * the target offset.
     */
    private void drawWeaponIcon(Graphics g, int cornerX, int cornerY) {
        if (weaponState == 1) {
            int x = cornerX + weaponRoll.offsetX();
            int y = cornerY + weaponRoll.offsetY();
            int type = mapWeaponType(player.getCurrentWeapon());
            weaponSheet.drawFrame(g, type, 0, x, y, Graphics.TOP | Graphics.LEFT);
            drawWeaponCount(g, cornerX, cornerY);
        } else {
            int sourceX = cornerX + weaponRoll.sourceX();
            int sourceY = cornerY + weaponRoll.sourceY();
            int targetX = cornerX + weaponRoll.targetX();
            int targetY = cornerY + weaponRoll.targetY();
            GraphicsUtil.pushClip(g);
            g.setClip(cornerX, cornerY, weaponRoll.width(), weaponRoll.height());
            int previous = mapWeaponType(player.getPreviousWeapon());
            int current = mapWeaponType(player.getCurrentWeapon());
            weaponSheet.drawFrame(g, previous, 0, sourceX, sourceY, Graphics.TOP | Graphics.LEFT);
            weaponSheet.drawFrame(g, current, 0, targetX, targetY, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.popClip(g);
        }
    }

    /**
     * A single digit is padded with a zero, so a count of 7 stores [7, 0]. From 10 up, the
     * toDigits array replaces countDigits whole, so a count of 100 or more draws every digit it
     * returns.
     */
    public void updateWeaponCount() {
        int slot = player.getSelectedSlot();
        int count = player.getSlot(slot).getCount();
        int[] digits = Util.toDigits(count);
        // 一位数时第二位补零
        if (count < 10) {
            countDigits[0] = digits[0];
            countDigits[1] = 0;
        } else {
            countDigits = digits;
        }
    }

    /**
     * Drawn only when hasHud is set.
     */
    private void drawWeaponCount(Graphics g, int cornerX, int cornerY) {
        if (!hasHud) {
            return;
        }
        chargeNumbers.drawFrameRow(g, countDigits, cornerX + 7, cornerY + 9, 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Switching is allowed only while no icon roll is in progress.
     */
    private boolean isWeaponReady() {
        return weaponState == 1;
    }

    /**
     * Built like the weapon animator: the roll spans one skill icon width and starts idle.
     */
    private void initSkillCooldown() {
        skillRoll = new Animator();
        skillRoll.setSize(skillSheet.getTileWidth(), skillSheet.getTileHeight());
        skillRoll.setOffset(0, 0);
        skillRoll.setDistance(skillSheet.getTileWidth());
        skillRoll.setSpeed(2);
        setSkillState((byte) 1);
    }

    public void startSkillSwitch() {
        setSkillState((byte) 2);
    }

    private void setSkillState(byte state) {
        switch (state) {
            case 2:
                skillRoll.setDirection((byte) 1);
                skillRoll.start();
                break;
            default:
                break;
        }
        this.skillState = state;
    }

    private void updateSkillCooldown() {
        if (skillState == 2) {
            skillRoll.update();
            if (skillRoll.isDone()) {
                setSkillState((byte) 1);
            }
        }
    }

    /**
     * Same roll as the weapon icon; any skill the player cannot use is covered with stripes, both
     * when idle and mid-roll.
     */
    private void drawSkillIcon(Graphics g, int cornerX, int cornerY) {
        if (skillState == 1) {
            int x = cornerX + skillRoll.offsetX();
            int y = cornerY + skillRoll.offsetY();
            int skill = player.getCurrentSkill();
            skillSheet.drawFrame(g, skill, 0, x, y, Graphics.TOP | Graphics.LEFT);
            if (!player.isSkillUsable(skill)) {
                drawSkillDisabled(g, cornerX, cornerY);
            }
        } else {
            int sourceX = cornerX + skillRoll.sourceX();
            int sourceY = cornerY + skillRoll.sourceY();
            int targetX = cornerX + skillRoll.targetX();
            int targetY = cornerY + skillRoll.targetY();
            GraphicsUtil.pushClip(g);
            g.setClip(cornerX, cornerY, skillRoll.width(), skillRoll.height());
            int previous = player.getPreviousSkill();
            int current = player.getCurrentSkill();
            skillSheet.drawFrame(g, previous, 0, sourceX, sourceY, Graphics.TOP | Graphics.LEFT);
            skillSheet.drawFrame(g, current, 0, targetX, targetY, Graphics.TOP | Graphics.LEFT);
            if (!player.isSkillUsable(previous)) {
                drawSkillDisabled(g, sourceX, sourceY);
            }
            if (!player.isSkillUsable(current)) {
                drawSkillDisabled(g, targetX, targetY);
            }
            GraphicsUtil.popClip(g);
        }
    }

    private void drawSkillDisabled(Graphics g, int x, int y) {
        drawStripes(g, x, y, skillRoll.width(), skillRoll.height(), 16777215, 70, false);
    }

    private boolean isSkillReady() {
        return skillState == 1;
    }

    /**
     * Builds a closed loop with notched corners, sampled every pixel; there is one oscillator per
     * ramp colour, each with its phase offset by its index.
     */
    private void initPathBuilders() {
        flashCanvasA = new ColorRamp(22, true);
        flashCanvasA.fillGradient(34047, 16449281);
        int border = 3;
        pathBuilderA = new PathSampler();
        pathBuilderA.addPoint(2, 1);
        pathBuilderA.addPoint(28 + border, 1);
        pathBuilderA.addPoint(28 + border, 2);
        pathBuilderA.addPoint(29 + border, 2);
        pathBuilderA.addPoint(29 + border, 28 + border);
        pathBuilderA.addPoint(28 + border, 28 + border);
        pathBuilderA.addPoint(28 + border, 29 + border);
        pathBuilderA.addPoint(2, 29 + border);
        pathBuilderA.addPoint(2, 28 + border);
        pathBuilderA.addPoint(1, 28 + border);
        pathBuilderA.addPoint(1, 2);
        pathBuilderA.addPoint(2, 2);
        pathBuilderA.setStep(1);
        pathBuilderA.build();
        pathA = new Oscillator[flashCanvasA.size()];
        for (int i = 0; i < pathA.length; i++) {
            pathA[i] = pathBuilderA.createOscillator();
            pathA[i].setSpeed(4);
            pathA[i].setPhase(i);
        }
    }

    private void updateBorderPath() {
        for (int i = 0; i < pathA.length; i++) {
            pathA[i].advance();
        }
        for (int i = 0; i < pathB.length; i++) {
            pathB[i].advance();
        }
    }

    /**
     * Each point of path A is drawn as one pixel in its ramp colour around the icon frame.
     */
    private void drawSkillFrame(Graphics g, int x, int y) {
        for (int i = 0; i < pathA.length; i++) {
            IntPoint point = pathBuilderA.getPoint(pathA[i].getValue());
            g.setColor(flashCanvasA.colorAt(i));
            g.fillRect(point.x + x, point.y + y, 1, 1);
        }
    }

    /**
     * A 30-pixel square loop with notched corners, sampled every 3 pixels. The ramp runs from the
     * first colour to the second over the first half of the points and back over the second, so
     * the colours join seamlessly around the loop. Each oscillator's phase is offset by its index.
     */
    public void initBorderPath() {
        pathBuilderB = new PathSampler();
        pathBuilderB.addPoint(2, 1);
        pathBuilderB.addPoint(29, 1);
        pathBuilderB.addPoint(29, 2);
        pathBuilderB.addPoint(30, 2);
        pathBuilderB.addPoint(30, 29);
        pathBuilderB.addPoint(29, 29);
        pathBuilderB.addPoint(29, 30);
        pathBuilderB.addPoint(2, 30);
        pathBuilderB.addPoint(2, 29);
        pathBuilderB.addPoint(1, 29);
        pathBuilderB.addPoint(1, 2);
        pathBuilderB.addPoint(2, 2);
        pathBuilderB.setStep(3);
        pathBuilderB.build();
        int points = pathBuilderB.getLength();
        int color1 = 34047;
        int color2 = 16449281;
        flashCanvasB = new ColorRamp(points, true);
        flashCanvasB.fillGradientRange(0, points / 2, color1, color2);
        flashCanvasB.fillGradientRange(points / 2 + 1, points - 1, color2, color1);
        pathB = new Oscillator[points];
        for (int i = 0; i < pathB.length; i++) {
            pathB[i] = pathBuilderB.createOscillator();
            pathB[i].setSpeed(2);
            pathB[i].setPhase(i);
        }
    }

    /**
     * Each point is drawn as a 3x3 dot in its fixed ramp colour at its oscillator's current
     * position, so the colours travel around the loop.
     */
    public void drawCursor(Graphics g, int screenX, int screenY) {
        for (int i = 0; i < pathB.length; i++) {
            int position = pathB[i].getValue();
            IntPoint point = pathBuilderB.getPoint(position);
            g.setColor(flashCanvasB.colorAt(i));
            g.fillRect(point.x + screenX, point.y + screenY, 3, 3);
        }
    }

    /**
     * Three horizontal dust bands at y 160, 210 and 260, with 8, 5 and 4 particles, each faster
     * than the last. Each particle takes a random frame between the band's first and last frame,
     * inclusive, so band 1 uses frames 2 to 5.
     */
    public void initDust() {
        dustEffects = new SpriteLayer[3];
        String[] minSpeeds = {"1.0", "1.5", "2.5"};
        String[] maxSpeeds = {"2.5", "3.0", "6"};
        int[] minLife = {40, 30, 20};
        int[] maxLife = {70, 50, 45};
        int[] counts = {8, 5, 4};
        int[] firstFrames = {6, 2, 0};
        int[] lastFrames = {6, 5, 1};
        int[] offsetY = {160, 210, 260};
        for (int i = 0; i < 3; i++) {
            Placeable emitter = new Placeable();
            emitter.setPosition(GameCanvas.halfWidth, offsetY[i]);
            emitter.setAngle(90);
            emitter.setSpread(0);
            emitter.setSpeedRange(FixedMath.parse(minSpeeds[i]), FixedMath.parse(maxSpeeds[i]));
            emitter.setLifeRange(minLife[i], maxLife[i]);
            emitter.setAreaSize(GameCanvas.screenWidth, 60);
            TileView[] sprites = new TileView[7];
            for (int j = 0; j < sprites.length; j++) {
                sprites[j] = new TileView(dustImage, dustSprite);
                sprites[j].setColumn(j);
            }
            SpriteList spriteList = new SpriteList();
            for (int j = 0; j < sprites.length; j++) {
                spriteList.add(sprites[j]);
            }
            SpriteLayer effect = new SpriteLayer(counts[i]);
            effect.setLifeRange(75, 180);
            int total = effect.getCount();
            int start = firstFrames[i];
            int end = lastFrames[i];
            for (int j = 0; j < total; j++) {
                effect.getParticle(j).frame = Util.randomRange(start, end + 1);
            }
            effect.setEmitter(emitter);
            effect.setRenderer(spriteList);
            dustEffects[i] = effect;
        }
    }

    public void restartDust() {
        for (int i = 0; i < dustEffects.length; i++) {
            dustEffects[i].restart();
        }
    }

    public void stopDust() {
        for (int i = 0; i < dustEffects.length; i++) {
            dustEffects[i].stop();
        }
    }

    /**
     * Updates the effect in the same call that paints it, so particles move only on frames when
     * this runs.
     */
    public void drawEffect(Graphics g, SpriteLayer effect) {
        if (effect != null && effect.isActive()) {
            effect.update();
            effect.paint(g);
        }
    }

    /**
     * Moves the emitter to the camera's origin before drawing.
     */
    public void drawEffectInCamera(Graphics g, SpriteLayer effect) {
        if (effect != null && effect.isActive()) {
            effect.getEmitter().setPosition(camera.getX(), camera.getY());
            drawEffect(g, effect);
        }
    }

    /**
     * The feathers spawn along the top edge in a 10-degree spread, with a force centred on the
     * screen at strength -6. Each of the 40 particles starts on a random frame among the four
     * feather sprites.
     */
    public void initFeathers() {
        String minSpeed = "1";
        String maxSpeed = "5";
        int minLife = 30;
        int maxLife = 80;
        int count = 40;
        String strength = "-6";
        Placeable emitter = new Placeable();
        emitter.setPosition(GameCanvas.halfWidth, 0);
        emitter.setAngle(270);
        emitter.setSpread(10);
        emitter.setSpeedRange(FixedMath.parse(minSpeed), FixedMath.parse(maxSpeed));
        emitter.setLifeRange(minLife, maxLife);
        emitter.setAreaSize(GameCanvas.screenWidth, 64);
        MoveAction force = new MoveAction();
        force.setCenter(GameCanvas.halfWidth, GameCanvas.halfHeight);
        force.setStrength(FixedMath.parse(strength));
        TileView[] sprites = new TileView[4];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new TileView(featherImage, featherSprite);
            sprites[i].setColumn(i);
        }
        SpriteList spriteList = new SpriteList();
        for (int i = 0; i < sprites.length; i++) {
            spriteList.add(sprites[i]);
        }
        SpriteLayer effect = new SpriteLayer(count);
        effect.setLifeRange(75, 180);
        int total = effect.getCount();
        int start = 0;
        int end = spriteList.size();
        for (int i = 0; i < total; i++) {
            effect.getParticle(i).frame = Util.randomRange(start, end);
        }
        effect.setEmitter(emitter);
        effect.addForce(force);
        effect.setRenderer(spriteList);
        featherEffect = effect;
    }

    public void stopFeathers() {
        featherEffect.stop();
    }

    /**
     * Re-enables both the spawner and the force that pauseFeathers turns off.
     */
    public void restartFeathers() {
        featherEffect.restart();
        featherEffect.getEmitter().enable();
        featherEffect.getForce(0).enable();
    }

    public void pauseFeathers() {
        featherEffect.getEmitter().disable();
        featherEffect.getForce(0).disable();
    }

    /**
     * Built disabled; loadStage restarts it only for the first boss. Each particle gets a random
     * frame among the four leaf sprites.
     */
    public void initLeaves() {
        String minSpeed = "3";
        String maxSpeed = "7";
        int minLife = 20;
        int maxLife = 40;
        int count = 40;
        Placeable emitter = new Placeable();
        emitter.setAngle(270);
        emitter.setSpread(10);
        emitter.setSpeedRange(FixedMath.parse(minSpeed), FixedMath.parse(maxSpeed));
        emitter.setLifeRange(minLife, maxLife);
        emitter.setAreaSize(48, 48);
        TileView[] sprites = new TileView[4];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new TileView(leafImage, leafSprite);
            sprites[i].setColumn(i);
        }
        SpriteList spriteList = new SpriteList();
        for (int i = 0; i < sprites.length; i++) {
            spriteList.add(sprites[i]);
        }
        SpriteLayer effect = new SpriteLayer(count);
        effect.setLifeRange(75, 180);
        int total = effect.getCount();
        int start = 0;
        int end = spriteList.size();
        for (int i = 0; i < total; i++) {
            effect.getParticle(i).frame = Util.randomRange(start, end);
        }
        effect.setEmitter(emitter);
        effect.setRenderer(spriteList);
        effect.setAutoSpawn(false);
        leafEffect = effect;
    }

    private void restartLeaves() {
        leafEffect.restart();
    }

    private void stopLeaves() {
        leafEffect.stop();
    }

    /**
     * Twenty rectangles, each 1 to 3 pixels wide and tall, from an emitter 20 pixels wide by 12
     * tall; built disabled.
     */
    public void initSparks() {
        String minSpeed = "1.5";
        String maxSpeed = "5";
        int minLife = 8;
        int maxLife = 15;
        int count = 20;
        Placeable emitter = new Placeable();
        emitter.setAngle(270);
        emitter.setSpread(10);
        emitter.setSpeedRange(FixedMath.parse(minSpeed), FixedMath.parse(maxSpeed));
        emitter.setLifeRange(minLife, maxLife);
        emitter.setRect(-10, 0, 20, 12);
        emitter.setColors(12172426, 12172426);
        ShapeDrawer shapes = new ShapeDrawer((byte) 1);
        SpriteLayer effect = new SpriteLayer(count);
        effect.setAutoSpawn(false);
        int total = effect.getCount();
        int minWidth = 1;
        int maxWidth = 3;
        int minHeight = 1;
        int maxHeight = 3;
        for (int i = 0; i < total; i++) {
            Box particle = effect.getParticle(i);
            particle.width = Util.randomRange(minWidth, maxWidth + 1);
            particle.height = Util.randomRange(minHeight, maxHeight + 1);
        }
        effect.setEmitter(emitter);
        effect.setRenderer(shapes);
        sparkEffect = effect;
    }

    public void stopSparks() {
        sparkEffect.stop();
    }

    /**
     * Six ramp entries with five colours; entries 2 and 3 share a colour, so that band is two
     * pixels thick.
     */
    private void initColorRamp() {
        int[] colors = {11550, 15513660, 13335587, 7287040, 722693};
        borderFlash = new ColorRamp(6, true);
        borderFlash.fillGradientRange(0, 0, colors[0], colors[0]);
        borderFlash.fillGradientRange(1, 1, colors[1], colors[1]);
        borderFlash.fillGradientRange(2, 3, colors[2], colors[2]);
        borderFlash.fillGradientRange(4, 4, colors[3], colors[3]);
        borderFlash.fillGradientRange(5, 5, colors[4], colors[4]);
    }

    /**
     * Border bands run between the corners at both edges, with the inner edges drawn reversed. One
     * corner image is then drawn at all four corners with four transform codes, over the band
     * ends.
     */
    public void drawPanel(Graphics g, int x, int y, int w, int h) {
        int cornerWidth = cornerImage.getWidth();
        int cornerHeight = cornerImage.getHeight();
        int left = x;
        int right = x + w;
        int top = y;
        int bottom = y + h;
        int xOffset = cornerWidth - 1;
        int hx = x + xOffset;
        int hy = y;
        int hBottom = y + h - borderFlash.size();
        int hw = w - (xOffset << 1);
        borderFlash.drawHorizontalBar(g, hx, hy, hw, false);
        borderFlash.drawHorizontalBar(g, hx, hBottom, hw, true);
        int yOffset = cornerHeight - 1;
        int vLeft = x;
        int vRight = x + w - borderFlash.size();
        int vy = y + yOffset;
        int vh = h - (yOffset << 1);
        borderFlash.drawVertical(g, vLeft, vy, vh, false);
        borderFlash.drawVertical(g, vRight, vy, vh, true);
        GraphicsUtil.drawRegion(g, cornerImage, left, top, Graphics.TOP | Graphics.LEFT, 0);
        GraphicsUtil.drawRegion(g, cornerImage, right, top, Graphics.TOP | Graphics.RIGHT, 2);
        GraphicsUtil.drawRegion(g, cornerImage, left, bottom, Graphics.BOTTOM | Graphics.LEFT, 1);
        GraphicsUtil.drawRegion(g, cornerImage, right, bottom, Graphics.BOTTOM | Graphics.RIGHT, 7);
    }

    /**
     * Fills the panel inset by 5 pixels on every side.
     */
    public void drawBorder(Graphics g, int x, int y, int width, int height) {
        int insetX = 5;
        int insetY = 5;
        drawStripes(g, x + insetX, y + insetY, width - (insetX << 1), height - (insetY << 1), 0, 60, true);
    }

    /**
     * Finds a pipe by id; a linked pipe that is not the last in the list hands back the following
     * pipe instead. Returns null when no id matches.
     */
    private Collidable findCheckpoint(int id) {
        int total = pipes.size();
        for (int i = 0; i < total; i++) {
            Collidable entity = (Collidable) pipes.elementAt(i);
            if (entity.id == id) {
                if (i != total - 1 && entity.getLinkId() != -1) {
                    return (Collidable) pipes.elementAt(i + 1);
                }
                return entity;
            }
        }
        return null;
    }

    /**
     * Full HP, invincibility for 10 seconds' worth of frames, and a reset of the first entity list
     * and all enemies. If the checkpoint has not changed since the last respawn, the pipe lookup
     * decides the spot and may advance checkpointId to a linked pipe. Otherwise the type 30 entity
     * with that code is used. Music restarts, looping.
     */
    public void reviveAtSafePoint() {
        player.setDead(false);
        player.setHp(player.getMaxHp());
        player.setInvincibleTime(10 * GameCanvas.frameRate);
        resetFirstEntities();
        resetEnemies();
        Collidable start;
        if (checkpointId == respawnCheckpointId) {
            start = findCheckpoint(checkpointId);
            checkpointId = start.id;
        } else {
            start = findEventById((byte) 30, checkpointId);
        }
        respawnCheckpointId = checkpointId;
        player.setState((byte) 1);
        player.moveTo(start.getX(), start.getY());
        centerOn(player);
        resume();
        GameCanvas.keys.reset();
        byte track = MusicManager.getInstance().trackForWorld(worldId);
        MusicManager.getInstance().playTrack(track, -1);
    }

    private void initSkillTutorial() {
        tutorialPhase = 1;
    }

    /**
     * Phase 1 waits for the star key or touch region 200 and selects skill 1. Phase 2 shows the
     * HUD panel for 20 ticks. Phase 3 waits for 0 or touch region 400, then resumes play, casts
     * the selected skill with the extra flag, and saves the tutorial flag.
     */
    private void updateSkillTutorial() {
        updateGameplay();
        switch (tutorialPhase) {
            case 1:
                if (!GameCanvas.keys.isPressed(KeyBindings.KEY_STAR) && !Hud.getInstance().isTouched(200L)) {
                    break;
                }
                tutorialPhase = 2;
                tutorialTimer = 20;
                player.selectSkill(1, true, true);
                break;
            case 2:
                tutorialTimer--;
                if (tutorialTimer <= 0) {
                    tutorialPhase = 3;
                }
                break;
            case 3:
                {
                    if (!GameCanvas.keys.isPressed(KeyBindings.KEY_0) && !Hud.getInstance().isTouched(400L)) {
                        break;
                    }
                    resume();
                    int skill = player.getSelectedSkill();
                    player.castSkill(skill, true);
                    skillTutorialDone = true;
                    SaveData.getInstance().setBoolean("skillJiaoCheng", skillTutorialDone);
                    GameCanvas.keys.reset();
                    break;
                }
            default:
                break;
        }
    }

    private void drawSkillTutorialRender(Graphics g) {
        drawWorld(g);
        drawBlock(g, 4205312, 70);
        int color = 16769961;
        int hintY = GameCanvas.halfHeight + 30;
        int imageY = GameCanvas.halfHeight - 16;
        switch (tutorialPhase) {
            case 1:
                skillKeyMagic.paintCurrent(g, GameCanvas.halfWidth, imageY);
                skillKeyMagic.advanceRow();
                g.setColor(color);
                g.drawString("按*键切换必杀技", GameCanvas.halfWidth, hintY, Graphics.BASELINE | Graphics.HCENTER);
                break;
            case 2:
                drawHudPanelLeft(g);
                break;
            case 3:
                skillKeyFire.paintCurrent(g, GameCanvas.halfWidth, imageY);
                skillKeyFire.advanceRow();
                g.setColor(color);
                g.drawString("按0键释放必杀技，本次使用不消耗", GameCanvas.halfWidth, hintY,
                        Graphics.BASELINE | Graphics.HCENTER);
                break;
            default:
                break;
        }
    }

    private void initWeaponTutorial() {
        weaponTutorialPhase = 1;
    }

    /**
     * Keys are cleared every frame so that no press reaches gameplay during the tutorial. Phases 1
     * and 3 wait for the pound key or touch region 300 to pick weapons 0 and then 1; phases 2 and
     * 4 show the panel for 20 ticks; phase 5 resumes on confirm and saves the flag.
     */
    private void updateWeaponTutorial() {
        switch (weaponTutorialPhase) {
            case 1:
                if (GameCanvas.keys.isPressed(KeyBindings.KEY_POUND) || Hud.getInstance().isTouched(300L)) {
                    weaponTutorialPhase = 2;
                    weaponTutorialTimer = 20;
                    player.selectWeapon(0, true, true);
                }
                GameCanvas.keys.reset();
                break;
            case 2:
                weaponTutorialTimer--;
                if (weaponTutorialTimer <= 0) {
                    weaponTutorialPhase = 3;
                }
                GameCanvas.keys.reset();
                break;
            case 3:
                if (GameCanvas.keys.isPressed(KeyBindings.KEY_POUND) || Hud.getInstance().isTouched(300L)) {
                    weaponTutorialPhase = 4;
                    weaponTutorialTimer = 20;
                    player.selectWeapon(1, true, true);
                }
                GameCanvas.keys.reset();
                break;
            case 4:
                weaponTutorialTimer--;
                if (weaponTutorialTimer <= 0) {
                    weaponTutorialPhase = 5;
                }
                GameCanvas.keys.reset();
                break;
            case 5:
                if (GameCanvas.keys.isPressed(KeyBindings.MASK_E)) {
                    resume();
                    player.setState((byte) 29);
                    weaponTutorialDone = true;
                    SaveData.getInstance().setBoolean("weaponJiaoCheng", weaponTutorialDone);
                    GameCanvas.keys.reset();
                }
                GameCanvas.keys.reset();
                break;
            default:
                break;
        }
        updateGameplay();
    }

    private void drawWeaponTutorialRender(Graphics g) {
        drawWorld(g);
        drawBlock(g, 4205312, 70);
        int color = 16769961;
        int hintY = GameCanvas.halfHeight + 30;
        int imageY = GameCanvas.halfHeight - 16;
        switch (weaponTutorialPhase) {
            case 1:
                propKeyA.paintCurrent(g, GameCanvas.halfWidth, imageY);
                propKeyA.advanceRow();
                g.setColor(color);
                g.drawString("按#键切换匕首", GameCanvas.halfWidth, hintY, Graphics.BASELINE | Graphics.HCENTER);
                break;
            case 2:
                drawHudPanelRight(g);
                break;
            case 3:
                propKeyA.paintCurrent(g, GameCanvas.halfWidth, imageY);
                propKeyA.advanceRow();
                g.setColor(color);
                g.drawString("按#键切换圣斧", GameCanvas.halfWidth, hintY, Graphics.BASELINE | Graphics.HCENTER);
                break;
            case 4:
                drawHudPanelRight(g);
                break;
            case 5:
                propKeyB.paintCurrent(g, GameCanvas.halfWidth, imageY);
                propKeyB.advanceRow();
                g.setColor(color);
                g.drawString("按5键投掷圣斧", GameCanvas.halfWidth, hintY, Graphics.BASELINE | Graphics.HCENTER);
                break;
            default:
                break;
        }
    }

    /**
     * Cancel, or the cancel touch, marks the shop tutorial done, saves the flag and opens the shop
     * in mode 2.
     */
    private void updateShopTutorial() {
        updateGameplay();
        if (GameCanvas.keys.isPressed(KeyBindings.MASK_F) || Hud.getInstance().isTouched(KeyBindings.MASK_F)) {
            shopTutorialDone = true;
            SaveData.getInstance().setBoolean("shopJiaoCheng", shopTutorialDone);
            openShopWithMode((byte) 2);
        }
    }

    private void drawShopTutorialRender(Graphics g) {
        drawWorld(g);
        drawBlock(g, 4205312, 70);
        int color = 16769961;
        int hintY = GameCanvas.halfHeight + 30;
        int imageY = GameCanvas.halfHeight - 16;
        propKeyC.paintCurrent(g, GameCanvas.halfWidth, imageY);
        propKeyC.advanceRow();
        g.setColor(color);
        g.drawString("按右软键进入商店", GameCanvas.halfWidth, hintY, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("5键购买，2、8键移动选项", GameCanvas.halfWidth, hintY + 20, Graphics.BASELINE | Graphics.HCENTER);
        g.drawImage(cornerRight, GameCanvas.screenWidth - 8, GameCanvas.screenHeight - 2,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Pausing is refused while the shop or the pause menu is already open.
     */
    public boolean isNotOverlay() {
        if (state != 5 && state != 4) {
            return true;
        }
        return false;
    }

    /**
     * The args array is sized for the lines plus one, but only index 0 holds the dialog id; the
     * lines and choice event ids travel in their own fields.
     */
    public EventData makeBranch(int id, int[] lines, int[] choiceEventIds) {
        EventData command = new EventData();
        command.type = 9;
        command.args = new int[lines.length + 1];
        command.args[0] = id;
        command.lines = lines;
        command.choiceEventIds = choiceEventIds;
        return command;
    }

    /**
     * Dialog mode 3 shows the supplied lines as choices, each with the event it sets.
     */
    private void startScriptedDialog(EventData command) {
        int id = command.args[0];
        dialogScreen.setLines(command.lines);
        dialogScreen.setChoiceEventIds(command.choiceEventIds);
        dialogScreen.show(id, 3);
    }

    private boolean runScriptedDialog(EventData command) {
        if (dialogScreen.isShowing()) {
            dialogScreen.update();
        }
        return !dialogScreen.isShowing();
    }

    /**
     * The item list travels in the lines field; args[0] holds the amount.
     */
    public EventData makeChoice(int[] items, int amount) {
        EventData command = new EventData();
        command.type = 10;
        command.args = new int[1];
        command.args[0] = amount;
        command.lines = items;
        return command;
    }

    /**
     * Opens the shop in mode 2 and then sets its amount and item list; runShop finishes at once.
     */
    private void startShop(EventData command) {
        int amount = command.args[0];
        openShop();
        ShopScreen.getInstance().selectItem(amount);
        ShopScreen.getInstance().setRewards(command.lines);
    }

    private boolean runShop(EventData command) {
        return true;
    }

    /**
     * The flag is stored as 1 or 0 in args[2].
     */
    public EventData makeCheck(int type, int id, boolean enabled) {
        EventData command = new EventData();
        command.type = 11;
        command.args = new int[3];
        command.args[0] = type;
        command.args[1] = id;
        if (enabled) {
            command.args[2] = 1;
        } else {
            command.args[2] = 0;
        }
        return command;
    }

    /**
     * Finds the entity by type and code and sets its enabled flag when the command starts.
     */
    private void startEntityFlag(EventData command) {
        byte type = (byte) command.args[0];
        int id = command.args[1];
        boolean enabled = false;
        if (command.args[2] == 1) {
            enabled = true;
        }
        findEventById(type, id).setEnabled(enabled);
    }

    private boolean runEntityFlag(EventData command) {
        return true;
    }

    /**
     * Checkpoints are recorded only outside world 1 and first-boss stages; elsewhere the call has
     * no effect.
     */
    public void setCheckpoint(int checkpoint) {
        if (worldId != 1 && !boss1Active) {
            GameManager.checkpointId = checkpoint;
            return;
        }
    }
}
