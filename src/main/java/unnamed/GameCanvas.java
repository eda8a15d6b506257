/*
 * Runs a MIDP game with map exploration, menus, a shop and battles on one Canvas. startGame(int,
 * GameMIDlet) loads images, data tables and save labels, then starts a thread. Its run loop
 * latches the key masks that keyPressed and keyReleased build, updates whatever the int field
 * state selects, repaints, and sleeps out a 100 ms frame; paint branches on the same state. Scene
 * changes go through changeState into loading state 2, where updateTimers does teardown, map
 * entry, battle setup or save loading at set loadCountdown values. Level, party, inventory and
 * unit data live in static fields, and text goes through three wrap methods into line vectors the
 * painters draw.
 */
package unnamed;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import java.util.Calendar;
import java.util.TimeZone;
import javax.microedition.io.ConnectionNotFoundException;
import java.io.IOException;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

import mee.GameMIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    // 单例引用
    public static GameCanvas instance;

    // 游戏主类引用
    private static GameMIDlet midlet;

    /**
     * Frame counter advanced by run once per updated frame. It is reset to 0 after passing 120, so
     * it cycles through 0 to 120.
     */
    private static long frameTick;

    /**
     * Set by the state 999 handler. run's loop then ends and the MIDlet is destroyed.
     */
    private boolean quit = false;
    /**
     * Cleared at the start of paint and set again at its end. run only updates a frame while it is
     * true, so game logic does not advance while a paint is in progress.
     */
    private boolean active = true;

    // 屏幕尺寸
    public static int screenWidth;
    public static int screenHeight;

    // 字体
    public static final Font font;
    public static final int lineHeight;   // 字体行高
    public static final int cjkCharWidth; // 汉字宽度

    private static int framesPerSecond;        // 帧率
    private static int frameMillis;       // 每帧毫秒数

    // 按键状态：按下时置位，松开时清除
    private static int heldKeys;
    /**
     * pendingPressed and pendingReleased collect key bits from the event callbacks between frames.
     * run copies them into pressedKeys and frameReleasedKeys and then clears them, so a key
     * pressed and released before the next frame is still seen once by isJustPressed.
     */
    private static int pendingPressed;
    private static int pendingReleased;
    /**
     * frameHeldKeys, pressedKeys and frameReleasedKeys are per-frame snapshots read by isKeyHeld,
     * isJustPressed and wasReleased. They stay fixed for the whole update even if keys change
     * meanwhile.
     */
    private static int frameHeldKeys;
    private static int pressedKeys;
    private static int frameReleasedKeys;

    /**
     * Selects the table keyToFlag uses for codes it does not recognise directly. The static
     * initializer sets 2 and startGame(int, GameMIDlet) sets 0, and both values select the same
     * table.
     */
    private static int keyLayout;

    /**
     * Current screen number. run's update switch and paint's draw switch both branch on it, so a
     * new screen needs a case in each.
     */
    public int state;
    /**
     * Origin state given to changeState. updateTimers compares it with toState to decide which
     * loading steps to run. The help screens (106, 107) and the exit screen (999) return to it on
     * cancel.
     */
    private int returnState;
    /**
     * State that the loading screen (2) switches into once loadCountdown runs out.
     */
    private int toState;

    /**
     * Draw offsets jittered by the shake code at the end of updateFrame. They are reset to 0 when
     * shakeFramesLeft reaches 0.
     */
    public static int shakeX;
    public static int shakeY;

    /**
     * View offset into the map in pixels, clamped between 0 and the map's pixel size minus the
     * screen size. prevScrollX and prevScrollY hold the values from before each change, and
     * tileMap.updateScroll is called after every change.
     */
    public static int scrollX;
    public static int scrollY;

    public static int prevScrollX;
    public static int prevScrollY;

    /**
     * Music on/off preference. When true, the title screen, the loading steps, the pause screen
     * and the battle exits call playMusic. It is set by the sound prompt (state 38), the on/off
     * screen (102) and the system panel popup.
     */
    private static boolean autoMode;
    static Random random = new Random();
    /**
     * Paint count and the time counting started. paint resets both once more than a second has
     * passed, so paintCount holds the paints of the current second.
     */
    private int paintCount;
    private long paintCountStart;
    /**
     * Last pointer position, recorded by pointerReleased and pointerDragged.
     */
    private int pointerX;
    private int pointerY;
    private int hintIndex;
    /**
     * Used flags and display labels of the three save slots. saveSlotList stores them together in
     * record 1 of the "bai" record store, and loadSlotList reads them back.
     */
    private boolean[] slotUsed;
    private String[] slotNames;
    /**
     * Height of the speech area at the bottom of the screen. paintSpeech places the text lines,
     * name box and F10 marker relative to screenHeight - hudHeight.
     */
    static int hudHeight;

    /**
     * Typewriter count for the speech box. paintSpeech adds one per paint, updateFrame jumps it
     * past the page on confirm, and it goes back to 0 on each new page.
     */
    private int revealCount;
    public boolean speechOpen;

    /**
     * F10 marker animator. paintSpeech creates it and clearScene releases it.
     */
    private Animator hud;
    private int[] buttonRect;
    /**
     * Label box of the title menu (x, y, width, height). The two arrows and the selected entry are
     * drawn around it.
     */
    private int[] titleMenuRect;

    private String[] menuItems;

    /**
     * A left or right press sets blinkFrame to 0. The title painter highlights one arrow while
     * blinkFrame is below 2, which lasts two paints. blinkPhase 0 highlights the left arrow and 1
     * the right one.
     */
    private int blinkFrame;
    private int blinkPhase;
    private int menuIndex;

    private static String[] gameOverTexts = {"主角挂了", "游戏结束"};
    /**
     * Frames left before the game-over screen (2000) returns to the title by itself. Starting at
     * 50 with 100 ms frames, that is about five seconds.
     */
    private int closeTimer;

    /**
     * Help and about texts for wrapTextToPage. A '|' forces a line break.
     */
    private String[] menuLabels;
    /**
     * Clip for the scrolling help and about text. scrollOffset is the y of the first line and
     * starts at clipRect[1].
     */
    private int[] clipRect;
    private int scrollOffset;

    /**
     * Confirm box (x, y, width, height) used by stage 2 dialogs and the shop confirm. "确定" and
     * "取消" are drawn at its bottom corners.
     */
    private int[] dialogBounds;
    /**
     * Frames per character in the vertical text reveal of state 1510. Character number n (counting
     * from 1) shows fully once n * revealRate is at most fadeCounter.
     */
    private int revealRate;

    /**
     * Area in which the credit text scrolls up. creditsOffset is how far it has moved, and
     * creditsDone is set once the text has passed the top.
     */
    private int[] creditsRect;
    private int creditsOffset;
    private boolean creditsDone;

    /**
     * Labels of the two-entry menu shown in state 11111. saveCursor is its selected row and wraps
     * at both ends.
     */
    private String[] saveSlotNames;
    private int saveCursor;
    private int pendingTimer;
    /**
     * Countdown that drives the loading screen (state 2). updateTimers ties each loading step to
     * one of its values, and the loading painter uses it to decide how much of the logo to draw.
     */
    private int loadCountdown;

    /**
     * Frames left in the closing wipe (state 22) and the opening wipe (state 222). Each counts
     * down from 10 past 0 and is set back to 10 when its state ends.
     */
    private int closeWipeTimer;
    private int openWipeTimer;
    /**
     * Loading tips. changeState picks one at random each time it enters state 2.
     */
    private String[] hints;
    /**
     * Absolute cursor index into the shop list, reset by setTargetList. listScroll is the first of
     * the three visible rows.
     */
    private int selectedIndex;
    /**
     * True while the save panel asks "overwrite?" or "load?". overwriteMode says which, and is
     * true for overwrite.
     */
    private boolean confirmOpen;
    private boolean overwriteMode;

    /**
     * True while the music on/off popup of the system panel is open. confirmChoice is its cursor.
     */
    private boolean detailOpen;
    /**
     * Checked and cleared by updateFrame after the scripts run. When it is set, the rest of that
     * frame is skipped.
     */
    public boolean gameReset;
    /**
     * In the equipment tab, true while the list of replacement gear is open. selectMode is the
     * action dropdown (change, remove, back) that leads to it.
     */
    private boolean equipMode;
    /**
     * True while the shop shows its buy/sell/leave choice, and false while it shows a goods list.
     */
    private boolean listMode;
    /**
     * Shop choice: 0 buy, 1 sell, 2 leave. Outside list mode it also tells the update and paint
     * code which list is open.
     */
    private int shopMenuIndex;
    private String[] listLabels;
    /**
     * Which goods the shop deals in: 0 means potions and any other value means equipment. Set by
     * setTargetList.
     */
    private int shopKind;
    /**
     * Tiers the current shop offers. collectShopGoods lists only goods whose tier appears here.
     */
    private int[] shopTiers;

    private int listScroll;
    private int shopVisibleRows;

    /**
     * Focus level of the pause menu: 0 is the tab column, 1 is the panel or its tabs, and 2 is the
     * list inside the item or save panel.
     */
    private int mode;
    /**
     * Save panel tab: 0 save, 1 load. archiveIndex is the slot cursor.
     */
    private int archiveMode;
    private int archiveIndex;
    private String[] tabLabels;

    /**
     * Cursor over the system panel's three buttons: 0 returns to the title, 1 is music, 2 is help.
     */
    private int buttonIndex;
    private String[] buttonLabels;
    private String[] onOffLabels;
    /**
     * Two-way cursor shared by the on/off screen (102) and the music popup. 0 turns music on and 1
     * turns it off.
     */
    private int confirmChoice;

    /**
     * True while the system panel shows the scrolling help text.
     */
    private boolean scrolling;

    /**
     * Cursor in the skill tab. currentItem is the SkillInfo under it.
     */
    private int itemIndex;
    private SkillInfo currentItem;
    private String[] itemNames;

    /**
     * Item tab category: 0 equipment, 1 potions.
     */
    private int category;

    /**
     * itemScroll is the absolute cursor into entries and scrollIndex is the first of the three
     * visible rows. The highlighted row on screen is itemScroll - scrollIndex.
     */
    private int itemScroll;
    private int scrollIndex;
    private int itemVisibleRows;

    /**
     * Item tab popup offering "使用" and "返回". actionMenuIndex is its cursor.
     */
    private boolean showItemInfoPanel;
    private String[] subButtons;
    private int actionMenuIndex;

    /**
     * True while the item tab asks which character receives the item. targetCursor indexes
     * targetNames, the names of the enabled characters.
     */
    private boolean itemSelectMode;
    private int targetCursor;
    private Vector targetNames;
    private GoodsEntry itemSelected;
    /**
     * List shown by whichever panel is open. In the shop's buy list it holds Goods, and everywhere
     * else it holds GoodsEntry, so each reader casts according to the screen.
     */
    private Vector entries;
    /**
     * True while the equipment tab's action dropdown is open. dropdownSel is its cursor.
     */
    private boolean selectMode;
    private String[] equipActionLabels;
    private int dropdownSel;
    private String[] statLabels;
    /**
     * Character shown in the pause menu. Left and right step to the next enabled character,
     * wrapping after index 2.
     */
    private int groupIndex;
    private String[] menuTabLabels;
    /**
     * Pause menu and shop panel, 176 by 208 pixels, centred on the screen.
     */
    private static int[] panelBounds;

    /**
     * Tab column of the pause menu. Index 0 is its x, index 1 the y of the first tab, and index 3
     * the step between tabs. The arrays that follow are positions relative to the panel's top-left
     * corner.
     */
    private int[] menuOffsets;
    private int[] cardRect;
    private int[] iconRect;
    private int[] nameRect;

    private int[][] gridCells;

    private int[] infoRect;
    private int[][] slotPos;
    private int[] equipSlotSize;
    private int[] infoBounds;

    private int[] cardsRect;
    private int[][] cardSlots;
    private int[] cardSlotSize;
    private int[] scrollRect;

    private int[] itemPanelBounds;
    private int[] subPanelBounds;

    private int[][] buttonPositions;
    private int[][] rowPositions;
    private int[] itemRowSize;
    private int[] itemScrollBarBounds;

    private int[][] infoBarPositions;
    private int[] tabButtonSize;

    private int[][] menuButtonPositions;
    private int[] menuButtonSize;

    private int[] savePanelBounds;
    private int[] tabsBounds;

    private int[][] tabPositions;
    private int[][] slotPositions;
    private int[] slotSize;
    private int[] offset;
    private int[][] groupListPositions;
    private int[] listItemSize;

    private int[] rectBounds;
    private int[][] listRowPositions;
    private int[] rowSize;
    private int[] scrollBarBounds;

    private int[] descriptionBounds;
    private int[] detailBounds;
    private int[] progressRect;
    private int[][] saveSlotPos;
    private int[] saveSlotSize;

    /**
     * Equipment slot cursor, from 0 to 4.
     */
    private int selectedSlotIndex;
    /**
     * cardSel is the cursor in the replacement gear list and cardOffset its first visible row.
     * Four rows are shown.
     */
    private int cardSel;
    private int equipVisibleRows;
    private int cardOffset;
    /**
     * Pause menu tab, from 0 to 5, matching menuTabLabels.
     */
    private int subMenu;
    /**
     * One 60 by 80 block of ARGB pixels (4800 values). It is tiled over the screen with drawRGB
     * and alpha for the overlay and for the text reveal backdrop. openDialog and setOverlay fill
     * it.
     */
    private static int[] pixelBuffer;
    /**
     * How far the story text of state 2009 has scrolled, at 2 pixels per frame.
     */
    private int storyScroll;

    /**
     * Story text for a new game, plus a closing line.
     */
    private static String[] dialogTexts;

    /**
     * Written by hideNotify and showNotify on the system event thread and read by the game thread,
     * hence volatile. While it is true, run neither updates nor paints.
     */
    public volatile boolean paused;

    /**
     * Slot cursor on the load screen (45), wrapping among 0 to 2.
     */
    private int loadSlot;

    /**
     * Number of characters in the vertical reveal. openDialog counts it, and the reveal ends
     * charTotal * revealRate + 20 frames after it starts.
     */
    private int charTotal;

    /**
     * Start tile and facing for a new game; mapName below names its first map.
     */
    private int startTileX;

    private int startTileY;

    private int startFrame;

    private String mapName;

    /**
     * Lines made by wrapTextToPage. The speech, help, about, credits and story screens all read
     * this one vector, so only one of them can hold its text at a time.
     */
    private Vector lines;

    /**
     * Number of speech pages and the current page, each linesPerPage lines long. paintSpeech and
     * updateFrame find a page's lines with speechPage << 1 and + 2, which matches linesPerPage 2.
     */
    private int speechPageCount;
    private int speechPage;
    private int linesPerPage;

    /**
     * Colour codes indexed by visible character, built by wrapTextToPage and wrapTextToBox.
     * Painters walk it with charIndex, in step with the characters they draw.
     */
    private char[] charCodes;
    private int charIndex;

    /**
     * Pen colour of the speech text. It is reset to white whenever new text is wrapped.
     */
    private int currentColor;

    /**
     * Box around the text from wrapTextToBox, centred on the screen.
     */
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;

    private Vector sentences;
    /**
     * Characters of the vertical reveal, one array per sentence. Each sentence becomes one column.
     */
    private char[][] charGrid;

    /**
     * Frames since the vertical reveal started.
     */
    private int fadeCounter;

    /**
     * True when openDialog loaded a picture into bgImage2 for the reveal. Otherwise the
     * pixelBuffer backdrop is drawn.
     */
    private boolean bgReady;

    /**
     * Style of the text screen in state 1510: 0 reveals characters in vertical columns and 1
     * scrolls credit lines upward.
     */
    private int creditsMode;
    /**
     * Lines made by wrapTextBuffer. They are drawn in the info boxes, in the shop description and
     * on the loading screen.
     */
    private Vector dialogLines;

    /**
     * Destination of a map change: the map index plus the tile in cursorTileX and cursorTileY.
     * setTarget fills them, and the 22, 2, 222 state sequence uses them.
     */
    private int targetArea;
    private int cursorTileX;
    private int cursorTileY;
    /**
     * Camera used while the view pans to a unit. cameraTargetX and cameraTargetY are the pan
     * destination in pixels.
     */
    private static Sprite camera;
    public boolean cameraPanning;
    private int cameraTargetX;
    private int cameraTargetY;
    /**
     * Unit the camera is on. 0 means updateFrame scrolls the view with the player.
     */
    private int cameraUnitId;
    /**
     * Units updated each frame. The player is added first, and the follower loops start at index 1
     * to skip it.
     */
    private static Vector activeUnits;
    static Vector spawnList;
    static Vector enemies;
    /**
     * Goods under the shop cursor, used by the buy and sell confirms.
     */
    private Goods selectedGoods;
    /**
     * True while the shop's buy or sell confirm is open.
     */
    private boolean confirmPending;
    public int speakerId;
    public int speakerSide;
    /**
     * Portrait slots for speech. Slot 0 takes speakers with side 0 to 4 and slot 1 the rest;
     * showMessage keeps only one slot filled.
     */
    private Message[] portraits;
    /**
     * Side of the speaker's name box: 0 left, 1 right. showMessage puts it opposite the portrait.
     */
    private int alignSide;
    private static boolean shaking;
    private int shakeTick;
    public static PlayerSprite player;
    /**
     * 1 for each party member (0 to 2) who is in the party. The loops that step to the next member
     * assume at least one entry is 1.
     */
    public static int[] groupEnabled;
    public static Hero[] characters;
    /**
     * Gear worn by each of the three characters in each of five slots. null means an empty slot.
     */
    public static Gear[][] equipment;
    /**
     * SkillInfo lists per character, filled by startGame(int, GameMIDlet) from
     * SkillInfo.getItemsByType. The skill tab reads list 0.
     */
    public static Vector[][] itemLists;
    public static TileMap tileMap;

    /**
     * Running scene effects. updateEffects advances them and removes the finished ones.
     */
    public static Vector sceneEffects;

    private Vector finishedEffects;
    /**
     * Treasure chest sprites on the current map. Each one is looted through
     * chests[chest.entryIndex].
     */
    public static Vector chestSprites;

    Inventory inventory;
    /**
     * Intro cartoon frames. Indices 0 to 5 hold logo0 to logo5, and 6 and 7 hold logo51 and
     * logo52. They are dropped when the cartoon ends.
     */
    private Image[] mapTiles;

    /**
     * Used as the length of mapTiles.
     */
    private int scrollStep;

    /**
     * Intro timer for state 0. The music is switched when it passes 55.
     */
    private int introTimer;

    private BattleScreen battle;
    public static PathFinder pathFinder;

    Image cursorIcon;

    private Image bgImage;

    private Image arrowSheet;

    private Image titleImage;

    private Image logoImage;

    private Animator cartonSprite;

    private Image bottomBar;

    private Image nameBox;

    private static Image digitImage;

    private Image backgroundImage;

    /**
     * Button skins: [0] normal, [1] selected while focus is elsewhere, [2] selected with focus.
     */
    private Image[] buttonImages;

    private Image iconImage;

    private Image tabImage;

    /**
     * Bar skins for list rows: [0] normal, [1] highlighted. Each bar is drawn from a 12-pixel cap
     * and repeated 12-pixel middle tiles.
     */
    Image[] cardImages;

    /**
     * Character pictures for the stats tab. loadTopImages loads them and they are dropped when the
     * menu closes.
     */
    private Image[] images;

    static BitmapFont textRenderer;

    private Player musicPlayer;

    private InputStream musicStream;

    /**
     * State to return to when the pause screen (48) is left.
     */
    public int stateBeforePause;

    /**
     * Battle requested by startBattle. The unit list and the flag below are kept here until
     * updateTimers builds the battle.
     */
    private boolean battlePending;

    private String battleUnits;

    private String battleFlag;

    private boolean pauseRequested;

    /**
     * Every unit on the map, player first. findUnit searches it.
     */
    static Vector allUnits;

    public static Hashtable globals;

    /**
     * Normal-play flag. When false, updateFrame skips player control, enemy movement, triggers and
     * exits, and paintWorld leaves out the map title and the "菜单" label.
     */
    public static boolean enemiesActive;
    public static NpcInfo[] npcInfos;

    private ScriptEngine scriptEngine;
    public static RecoveryItem[] recoveryItemInfos;

    public static Equipment[] equipmentInfos;

    public static KeyItem[] keyItems;
    public static ItemTooltip[] itemInfos;

    public static Chest[] chests;
    public static Potion[] potions;
    public static Gear[] equipmentGoods;
    /**
     * Notices queued for the world screen. State 1511 shows the first one and removes it.
     */
    public static Vector messages;
    public static Mission[] missions;

    public static Skill[] skills;
    /**
     * While true, paintWorld draws bgImage2 over a black screen, and updateFrame counts fadeTimer
     * up to 50 before clearing it.
     */
    public static boolean splashShown;

    private int fadeTimer;

    private Image bgImage2;
    public static boolean blackScreen;
    /**
     * True while the letterbox bars move toward targetLayout[1]. barHeight is their current height
     * and barStep the pixels moved per frame.
     */
    public boolean letterboxMoving;

    private boolean barShrinking;

    private int barStep;
    private int[] currentLayout;
    private int[] targetLayout;
    private int barHeight;

    /**
     * Message box flag. While it is set, run handles only the box and the current state does not
     * update.
     */
    private boolean dialogOpen;
    private boolean showStats;

    /**
     * Action a stage 2 dialog takes on confirm: 0 saves to slot 2, 12345 opens the exit screen,
     * 11111 returns to the title. dialogTarget is checked on cancel.
     */
    private int dialogResult;
    private int dialogTarget;
    private Vector boxLines;
    /**
     * Dialog style: 0 and 1 are plain boxes closed by any key, and 2 is a confirm box answered
     * with flags 262144 and 524288.
     */
    private int dialogStage;
    /**
     * Frames of shake left and the shake axis. Axis 0 shakes vertically and other values shake
     * horizontally.
     */
    private int shakeFramesLeft;
    private int shakeAxis;
    private boolean overlayVisible;

    private Image introImage;
    private Image sloganImage;
    private Image footerBar;
    private Image cartonImage;
    private Image exitImage;

    /**
     * Area inside cartonImage where the three cartoon frames are drawn, at 1/6, 3/6 and 5/6 of its
     * width.
     */
    private int[] cartonOffset;
    /**
     * One row per cartoon step. Each row holds a vertical offset and a frame index for each of the
     * three positions, and an index of -1 draws nothing there.
     */
    private int[][] cartonFrames;
    private int frameIndex;
    private int frameTimer;
    /**
     * On the exit screen, true makes cancel quit instead of going back.
     */
    private boolean exitEnabled;

    static {
        // Default 240 by 320 screen. The layout arrays built below are computed from these values
        // when the class loads.
        screenWidth = 240;
        screenHeight = 320;
        // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        lineHeight = font.getHeight() + 2;
        // The width of one CJK glyph in the system font is measured once for laying out Chinese
        // text.
        cjkCharWidth = font.stringWidth("\u7530");
        framesPerSecond = 10;
        // Milliseconds per frame, derived from framesPerSecond: with framesPerSecond at 10 this is
        // 1000 / 10 = 100 ms per frame. framesPerSecond must stay non-zero or this initializer throws
        // ArithmeticException when the class loads.
        frameMillis = 1000 / framesPerSecond;
        heldKeys = 0;
        pendingPressed = 0;
        pendingReleased = 0;
        frameHeldKeys = 0;
        pressedKeys = 0;
        frameReleasedKeys = 0;
        // Layout 2 uses the same fallback key table as layout 0, which startGame(int, GameMIDlet)
        // sets later.
        keyLayout = 2;
        shakeX = 0;
        shakeY = 0;
        scrollX = 0;
        scrollY = 0;
        prevScrollX = 0;
        prevScrollY = 0;
        hudHeight = 73;
        // For 240 by 320 this is {32, 56, 176, 208}.
        panelBounds = new int[]{(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
        // 60 times 80 pixels.
        pixelBuffer = new int[4800];
        dialogTexts = (new String[]{"黄龙末年，朝廷衰败，天下动荡，各方诸侯为夺取传国之宝紫金玺战乱不已，妖狐界首领黑翼与妖狼界妖狼王乘势而起，各占一方。 最终紫金玺下落不明...... ", "就这样，胜利了."});
        activeUnits = new Vector();
        spawnList = new Vector();
        enemies = new Vector();
        shaking = false;
        // Three party members, each with five gear slots and two SkillInfo lists.
        groupEnabled = new int[3];
        characters = new Hero[3];
        equipment = new Gear[3][5];
        itemLists = new Vector[3][2];
        sceneEffects = new Vector();
        chestSprites = new Vector();
        allUnits = new Vector();
        globals = new Hashtable();
        enemiesActive = true;
        // One-element arrays until loadItemTables replaces them with arrays of the sizes read from
        // the item file.
        recoveryItemInfos = new RecoveryItem[1];
        equipmentInfos = new Equipment[1];
        keyItems = new KeyItem[1];
        itemInfos = new ItemTooltip[1];
        messages = new Vector();
        splashShown = false;
        blackScreen = false;
    }

    public GameCanvas() {
        returnState = 101;
        toState = 3;
        paintCount = 0;
        paintCountStart = 0L;
        slotUsed = new boolean[3];
        slotNames = new String[3];
        speechOpen = false;
        // For 240 by 320 this is {75, 275, 90, 25}. drawButtons stacks its rows 37 pixels apart
        // starting here.
        buttonRect = new int[]{(screenWidth - 90) / 2, screenHeight - 45, 90, 25};
        // Centred, this gives {72, 124, 96, 24}.
        titleMenuRect = new int[]{
                (screenWidth - 96) / 2, screenHeight / 2 - 36,
                96, 24
        };
        // Entries in the order run's title switch handles them: 0 new game, 1 load, 2 the state
        // 999 screen, 3 music, 4 help, 5 about, 6 quit.
        menuItems = (new String[]{"游戏开始", "继续游戏", "壹贰叁肆", "音乐", "帮助", "游戏相关", "退出游戏"});
        blinkFrame = 100;
        blinkPhase = 0;
        closeTimer = 50;
        menuLabels = (new String[]{"操作说明||左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：确定|数字键7：查看任务", "关于产品| |游戏版本：|v1.0|服务提供商：|星河互娱有限公司|客服电话：|4000000000|客服邮箱：|support@service.example|"});
        clipRect = (new int[]{10, 5, screenWidth - 20, screenHeight - 30});
        scrollOffset = clipRect[1];
        // {25, 115, 190, 90} on a 240 by 320 screen.
        dialogBounds = new int[]{25, (screenHeight - 90) / 2, screenWidth - 50, 90};
        revealRate = 3;
        // {20, 80, 200, 160} on a 240 by 320 screen.
        creditsRect = new int[]{20, 80, screenWidth - 40, screenHeight - 160};
        creditsDone = false;
        saveSlotNames = new String[]{"购买金币", "一键秒杀"};
        saveCursor = 0;
        pendingTimer = 0;
        loadCountdown = 10;
        closeWipeTimer = 10;
        openWipeTimer = 10;
        hints = (new String[]{"按7键为任务提示！", "场景中的小狐狸是存档点哦！", "多看帮助对游戏进行是有好处的！", "万灵丹可秒杀所有敌人！", "地图中的宝箱中，放着非常好的装备！", "当怒气值达到100时，就可以使用怒气技能了！"});
        selectedIndex = 0;
        confirmOpen = false;
        overwriteMode = false;
        detailOpen = false;
        gameReset = false;
        equipMode = false;
        listMode = true;
        shopMenuIndex = 0;
        listLabels = (new String[]{"购买", "出售", "取消"});
        shopKind = 1;
        listScroll = 0;
        shopVisibleRows = 3;
        mode = 0;
        archiveMode = 0;
        archiveIndex = 0;
        tabLabels = (new String[]{"存储", "读取"});
        buttonIndex = 0;
        buttonLabels = (new String[]{"主选单", "音乐", "帮助"});
        onOffLabels = (new String[]{"开", "关"});
        confirmChoice = 0;
        scrolling = false;
        itemIndex = 0;
        itemNames = (new String[]{"装备", "药品"});
        category = 0;
        itemScroll = 0;
        scrollIndex = 0;
        itemVisibleRows = 3;
        showItemInfoPanel = false;
        subButtons = (new String[]{"使用", "返回"});
        actionMenuIndex = 0;
        itemSelectMode = false;
        targetCursor = 0;
        selectMode = false;
        equipActionLabels = (new String[]{"更换", "卸下", "返回"});
        dropdownSel = 0;
        statLabels = (new String[]{"等级", "生命", "妖力", "攻击", "暴击", "防御", "闪避", "经验"});
        groupIndex = 0;
        menuTabLabels = (new String[]{"人物", "装备", "道具", "技能", "系统", "存档"});
        menuOffsets = (new int[]{130, 8, 40, 22});
        cardRect = (new int[]{10, 16, 55, 97});
        iconRect = (new int[]{68, 16});
        nameRect = (new int[]{79, 18});
        gridCells = (new int[][]{{68, 44}, {68, 69}, {68, 94}, {7, 121}, {68, 121}, {7, 146}, {68, 146}, {7, 171}});
        infoRect = (new int[]{10, 16, 19, 120});
        slotPos = (new int[][]{{30, 16}, {30, 41}, {30, 66}, {30, 91}, {30, 116}});
        equipSlotSize = (new int[]{72, 24});
        infoBounds = (new int[]{9, 141, 158, 59});
        cardsRect = (new int[]{10, 16, 116, 123});
        cardSlots = (new int[][]{{16, 22}, {16, 50}, {16, 78}, {16, 106}});
        cardSlotSize = (new int[]{96, 24});
        scrollRect = (new int[]{115, 22, 5, 108});
        itemPanelBounds = (new int[]{10, 16, 116, 120});
        subPanelBounds = (new int[]{15, 46, 106, 86});
        buttonPositions = (new int[][]{{24, 21}, {73, 21}});
        rowPositions = (new int[][]{{19, 50}, {19, 77}, {19, 104}});
        itemRowSize = (new int[]{84, 24});
        itemScrollBarBounds = (new int[]{109, 51, 5, 76});
        infoBarPositions = (new int[][]{{30, 16}, {30, 47}, {30, 79}, {30, 111}});
        tabButtonSize = (new int[]{96, 24});
        menuButtonPositions = (new int[][]{{25, 45}, {25, 79}, {25, 113}});
        menuButtonSize = (new int[]{84, 24});

        savePanelBounds = (new int[]{10, 16, 116, 170});
        tabsBounds = (new int[]{15, 46, 106, 136});
        tabPositions = (new int[][]{{24, 21}, {73, 21}});
        slotPositions = (new int[][]{{18, 60}, {18, 97}, {18, 134}});
        slotSize = (new int[]{96, 24});
        offset = (new int[]{39, 55, 100, 98});
        groupListPositions = (new int[][]{{8, 8}, {8, 36}, {8, 64}});
        listItemSize = (new int[]{84, 24});
        rectBounds = (new int[]{10, 16, 155, 90});
        listRowPositions = (new int[][]{{20, 21}, {20, 49}, {20, 77}});
        rowSize = (new int[]{120, 24});
        scrollBarBounds = (new int[]{149, 21, 6, 79});
        descriptionBounds = (new int[]{9, 116, 159, 59});
        detailBounds = (new int[]{10, 10, 116, 184});
        progressRect = (new int[]{18, 35, 140, 116});
        saveSlotPos = (new int[][]{{28, 49}, {28, 81}, {28, 113}});
        saveSlotSize = (new int[]{120, 24});
        selectedSlotIndex = 0;
        cardSel = 0;
        equipVisibleRows = 4;
        cardOffset = 0;
        subMenu = 0;
        storyScroll = 0;
        paused = false;
        loadSlot = 0;
        charTotal = 0;
        // Start tile (10, 14) becomes pixel (168, 232) through (tile << 4) + 8.
        startTileX = 10;
        startTileY = 14;
        startFrame = 3;
        mapName = "map_shanding";
        lines = new Vector();
        speechPageCount = 0;
        speechPage = 0;
        linesPerPage = 2;
        charIndex = 0;
        currentColor = 0xffffff;
        fadeCounter = 0;
        bgReady = false;
        creditsMode = 0;
        dialogLines = new Vector();
        targetArea = 0;
        cameraPanning = false;
        confirmPending = false;
        portraits = new Message[2];
        alignSide = 0;
        shakeTick = 0;
        finishedEffects = new Vector();
        scrollStep = 8;
        introTimer = 20;
        musicPlayer = null;
        musicStream = null;
        stateBeforePause = 0;
        battlePending = false;
        pauseRequested = false;
        fadeTimer = 0;
        letterboxMoving = false;
        barShrinking = false;
        barStep = 4;
        // Both layouts start as the full screen, so no bars show until setLayout is called.
        currentLayout = (new int[]{0, 0, 240, 320});
        targetLayout = (new int[]{0, 0, 240, 320});
        barHeight = 0;
        dialogOpen = false;
        showStats = false;
        dialogStage = 0;
        cartonOffset = (new int[]{10, 55, 215, 174});
        cartonFrames = (new int[][]{{0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1}, {11, 2, 11, 0, 11, 1},
                {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, 0, -1}, {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, -2, 6},
                {-2, 6, 0, -1, -2, 7}, {-2, 7, 0, 5, -2, 6}, {-2, 6, 0, -1, -2, 7}, {0, -1, 5, 2, 0, 5},
                {0, 5, 4, 2, 0, -1}, {0, -1, -4, 2, 0, 5}, {5, 3, 0, 2, 0, -1}, {-4, 3, 0, 2, 0, 5}, {0, 4, 0, 2, 5, 3},
                {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3},
                {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}});
        frameIndex = 0;
        frameTimer = 1;
        exitEnabled = false;
        // Full-screen mode gives the canvas the area normally used by the title and soft-key
        // labels.
        setFullScreenMode(true);
    }

    /**
     * A press sets its bit both in the live held mask and in the pending press mask that run
     * latches at the next frame.
     */
    protected final void keyPressed(int i) {
        int j = keyToFlag(i);
        pendingPressed |= j;
        heldKeys |= j;
    }

    /**
     * A release clears the live held bit and queues the release for wasReleased.
     */
    protected final void keyReleased(int i) {
        int j = keyToFlag(i);
        pendingReleased |= j;
        heldKeys &= ~j;
    }

    /**
     * Reads the mask latched at the start of the frame, so one press reports true during exactly
     * one update. A flag with several bits is true if any of them was pressed.
     */
    public static final boolean isJustPressed(int flag) {
        if ((pressedKeys & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the key was released since the last frame (frameReleasedKeys).
     */
    private static boolean wasReleased(int i) {
        if ((frameReleasedKeys & i) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True while the key is held, as latched at the start of this frame (frameHeldKeys).
     */
    private static boolean isKeyHeld(int flag) {
        if ((frameHeldKeys & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the live mask rather than the frame snapshot, so it changes as soon as a key goes down
     * or up.
     */
    public static final boolean isAnyKeyHeld() {
        if (heldKeys != 0) {
            return true;
        }
        return false;
    }

  protected final void pointerReleased(int x, int y) {
    pointerX = x;
    pointerY = y;
    // Prints the position in the form {0,0,x,y}.
    System.out.println(new StringBuffer().append("{").append(0).append(",").append(0).append(",").append(pointerX).append(",").append(pointerY).append("}").toString());
  }

  protected final void pointerDragged(int x, int y) {
    pointerX = x;
    pointerY = y;
  }

  /**
   * Records origin and target, resets all key masks so the key that caused the change does not act
   * on the next screen, and asks for garbage collection.
   */
  private void changeState(int fromState, int state, int toState) {
    returnState = fromState;
    this.state = state;
    this.toState = toState;
    clearKeys();
    System.gc();
    if (this.state == 2) {
      // pick a random hint to show while loading
      int length = hints.length;
      int nextInt;
      if ((nextInt = random.nextInt()) < 0) {
        nextInt = -nextInt;
      }
      // For non-negative values the remainder lies between 0 and length - 1; with six hints it
      // picks 0 to 5.
      hintIndex = nextInt % length;
      // The tip is wrapped into dialogLines, which the loading painter draws near the bottom of
      // the screen.
      wrapTextBuffer(hints[hintIndex], screenWidth - 50);
    }
  }

  /**
   * Fills slotUsed and slotNames from record 1 of store "bai": three booleans, then three UTF
   * strings. An empty store gives three unused slots named "无". Any exception is printed and the
   * arrays keep their previous contents. The flag argument is not read.
   */
  private void loadSlotList(boolean flag) {
    try {
      RecordStore store = RecordStore.openRecordStore("bai", true);
      if (store.getNumRecords() == 0) {
        for (int i = 0; i < slotUsed.length; i++) {
          slotUsed[i] = false;
        }
        for (int i = 0; i < slotNames.length; i++) {
          slotNames[i] = "无";
        }
      }
      else {
        byte[] bs1 = new byte[store.getRecordSize(1)];
        store.getRecord(1, bs1, 0);
        ByteArrayInputStream stream = new ByteArrayInputStream(bs1);
        DataInputStream stream1 = new DataInputStream(stream);
        for (int i = 0; i < slotUsed.length; i++) {
          slotUsed[i] = stream1.readBoolean();
        }
        for (int i = 0; i < slotNames.length; i++) {
          slotNames[i] = stream1.readUTF();
        }
      }
      store.closeRecordStore();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes the same layout that loadSlotList reads. The first save adds the record, which becomes
   * record 1, and later saves overwrite record 1.
   */
  private void saveSlotList() {
    try {
      RecordStore store = RecordStore.openRecordStore("bai", true);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream stream1 = new DataOutputStream(stream);
      for (int i = 0; i < slotUsed.length; i++) {
        stream1.writeBoolean(slotUsed[i]);
      }
      for (int i = 0; i < slotNames.length; i++) {
        stream1.writeUTF(slotNames[i]);
      }
      byte[] bs1 = stream.toByteArray();
      if (store.getNumRecords() == 0) {
        store.addRecord(bs1, 0, bs1.length);
      }
      else {
        store.setRecord(1, bs1, 0, bs1.length);
      }
      stream1.close();
      stream.close();
      store.closeRecordStore();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Restores a game from record 1 of store "bai" plus the slot number, reading fields in exactly
   * the order saveGame writes them. An empty store loads nothing. The player is appended to the
   * unit lists without clearing them first.
   */
  private void loadGame(int slot, boolean flag) {
    try {
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);
      if (store.getNumRecords() != 0) {
        byte[] bs1 = new byte[store.getRecordSize(1)];
        store.getRecord(1, bs1, 0);
        ByteArrayInputStream stream = new ByteArrayInputStream(bs1);
        DataInputStream stream1;
        int mapIndex = (stream1 = new DataInputStream(stream)).readInt();
        // The saved pixel position is snapped to a tile centre: a saved x of 37 becomes 37 / 16 =
        // 2, then (2 << 4) + 8 = 40.
        int col = stream1.readInt();
        int row = stream1.readInt();
        int frameIndex = stream1.readInt();
        barHeight = 0;
        // snap the saved position to the centre of its 16px tile
        (player = new PlayerSprite()).setPosition((col / 16 << 4) + 8, (row / 16 << 4) + 8);
        player.setDirection(frameIndex);
        activeUnits.addElement(player);
        allUnits.addElement(player);
        // Party flags come first, then mission statuses. The mission table must already be loaded
        // with the same length it had when saved.
        for (int idx = 0; idx < groupEnabled.length; idx++) {
          groupEnabled[idx] = stream1.readInt();
        }
        for (int idx = 0; idx < missions.length; idx++) {
          missions[idx].status = stream1.readInt();
        }
        inventory = new Inventory();
        int entryCount = stream1.readInt();
        // Inventory entries are (kind, id) pairs, and id indexes potions or equipmentGoods.
        for (int idx = 0; idx < entryCount; idx++) {
          int kind = stream1.readInt();
          int index = stream1.readInt();
          // Kind 0 indexes potions and kind 1 indexes equipmentGoods; any other kind is read and
          // skipped.
          if (kind == 0) {
            inventory.add(potions[index]);
          }
          else if (kind == 1) {
            inventory.add(equipmentGoods[index]);
          }
        }
        // Gear ids for 3 characters times 5 slots, with -1 for an empty slot.
        for (int idx = 0; idx < equipment.length; idx++) {
          for (int sub = 0; sub < equipment[idx].length; sub++) {
            int kind;
            if ((kind = stream1.readInt()) != -1) {
              equipment[idx][sub] = equipmentGoods[kind];
            }
            else {
              equipment[idx][sub] = null;
            }
          }
        }
        // Each character's first value is what saveGame wrote as its level. It is passed to
        // Hero.load, and the saved hp, mp, rage and exp then overwrite the loaded values.
        for (int idx = 0; idx < characters.length; idx++) {
          int kind = stream1.readInt();
          (characters[idx] = new Hero()).load(idx, kind);
          characters[idx].hp = stream1.readInt();
          characters[idx].mp = stream1.readInt();
          characters[idx].rage = stream1.readInt();
          characters[idx].exp = stream1.readInt();
        }
        Hero.gold = stream1.readInt();
        for (int idx = 0; idx < chests.length; idx++) {
          chests[idx].opened = stream1.readBoolean();
        }
        (tileMap = new TileMap()).enterMap(mapIndex, player);
        pathFinder = new PathFinder(tileMap);
      }
      store.closeRecordStore();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes the game to record 1 of store "bai" plus slot: map index, player pixel position and
   * direction, party flags, mission statuses, inventory pairs, 15 gear ids, five values per
   * character, gold, then chest flags. loadGame must read the same order. Errors are printed.
   */
  private void saveGame(int slot) {
    try {
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream stream1;
      (stream1 = new DataOutputStream(stream)).writeInt(tileMap.mapIndex);
      stream1.writeInt(player.getX());
      stream1.writeInt(player.getY());
      stream1.writeInt(player.direction);
      for (int idx = 0; idx < groupEnabled.length; idx++) {
        stream1.writeInt(groupEnabled[idx]);
      }
      for (int idx = 0; idx < missions.length; idx++) {
        stream1.writeInt(missions[idx].status);
      }
      // The count goes first so loadGame knows how many pairs follow.
      stream1.writeInt(inventory.items.size());
      for (int idx = 0; idx < inventory.items.size(); idx++) {
        Goods goods = (Goods)inventory.items.elementAt(idx);
        stream1.writeInt(goods.kind);
        stream1.writeInt(goods.id);
      }
      for (int idx = 0; idx < equipment.length; idx++) {
        for (int sub = 0; sub < equipment[idx].length; sub++) {
          if (equipment[idx][sub] != null) {
            stream1.writeInt(equipment[idx][sub].id);
          }
          else {
            stream1.writeInt(-1);
          }
        }
      }
      for (int idx = 0; idx < characters.length; idx++) {
        stream1.writeInt(characters[idx].level);
        stream1.writeInt(characters[idx].hp);
        stream1.writeInt(characters[idx].mp);
        stream1.writeInt(characters[idx].rage);
        stream1.writeInt(characters[idx].exp);
      }
      stream1.writeInt(Hero.gold);
      for (int idx = 0; idx < chests.length; idx++) {
        stream1.writeBoolean(chests[idx].opened);
      }
      byte[] bs1 = stream.toByteArray();
      if (store.getNumRecords() == 0) {
        store.addRecord(bs1, 0, bs1.length);
      }
      else {
        store.setRecord(1, bs1, 0, bs1.length);
      }
      stream1.close();
      stream.close();
      store.closeRecordStore();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clears every mask, including the live held mask. A key still physically down must therefore be
   * released and pressed again before isKeyHeld sees it.
   */
  public static final void clearKeys() {
    heldKeys = 0;
    pendingPressed = 0;
    pendingReleased = 0;
    frameHeldKeys = 0;
    pressedKeys = 0;
    frameReleasedKeys = 0;
  }

  // maps a raw key code to the game's key bit flag
  private static final int keyToFlag(int key) {
    // Negative codes are folded to positive, so -6 and 6 map to the same flag.
    int code = key < 0 ? -key : key;
    int flag = 0;
    // Each named key also has a second numeric code that gives the same flag. Flags 2048, 4096,
    // 8192, 16384 and 32768 come from KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and KEY_NUM5.
    if (code == KEY_POUND || code == 106) {
      flag = 131072;
    }
    else if (code == KEY_STAR || code == 117) {
      flag = 65536;
    }
    else if (code == KEY_NUM5 || code == 103) {
      flag = 32768;
    }
    else if (code == KEY_NUM2 || code == 116) {
      flag = 2048;
    }
    else if (code == KEY_NUM8 || code == 98) {
      flag = 4096;
    }
    else if (code == KEY_NUM4 || code == 102) {
      flag = 8192;
    }
    else if (code == KEY_NUM6 || code == 104) {
      flag = 16384;
    }
    else if (code == 114) {
      flag = 4;
    }
    else if (code == 121) {
      flag = 16;
    }
    else if (code == 118) {
      flag = 256;
    }
    else if (code == 110) {
      flag = 1024;
    }
    else if (code >= KEY_NUM0 && code <= KEY_NUM9) {
      // The remaining digits get 1 << (code - 47): KEY_NUM0 (48) gives 2, KEY_NUM7 (55) gives 256
      // and KEY_NUM9 (57) gives 1024. Digits 2, 4, 5, 6 and 8 are caught by the branches above.
      flag = 1 << code - 47;
    }
    else {
      // Codes that match nothing else are interpreted by keyLayout. Values 0, 2, 4 and 5 share one
      // table, and 1 and 3 each have their own. Any other value, and any code not listed, returns
      // 0.
      switch (keyLayout) {
      case 0:
      case 2:
      case 4:
      case 5:
        if (code == 5) {
          flag = 32768;
        }
        else if (code == 6) {
          flag = 262144;
        }
        else if (code == 7) {
          flag = 524288;
        }
        else if (code == 1) {
          flag = 2048;
        }
        else if (code == 2) {
          flag = 4096;
        }
        else if (code == 3) {
          flag = 8192;
        }
        else if (code == 4) {
          flag = 16384;
        }
        break;

      // Layout 1 uses codes 20 to 22 for flags 32768, 262144 and 524288, and its own codes for the
      // four directions.
      case 1:
        if (code == 20) {
          flag = 32768;
        }
        else if (code == 21) {
          flag = 262144;
        }
        else if (code == 22) {
          flag = 524288;
        }
        else if (code == 1) {
          flag = 2048;
        }
        else if (code == 6) {
          flag = 4096;
        }
        else if (code == 2) {
          flag = 8192;
        }
        else if (code == 5) {
          flag = 16384;
        }
        break;
      // Layout 3 mixes the two: code 5 gives 32768 as in the shared table, while 21 and 22 work as
      // in layout 1.
      case 3:
        if (code == 5) {
          flag = 32768;
        }
        else if (code == 21) {
          flag = 262144;
        }
        else if (code == 22) {
          flag = 524288;
        }
        else if (code == 1) {
          flag = 2048;
        }
        else if (code == 2) {
          flag = 4096;
        }
        else if (code == 3) {
          flag = 8192;
        }
        else if (code == 4) {
          flag = 16384;
        }
      }
    }
    return flag;
  }

  /**
   * Draws the speech scene: an optional black fill, the portraits and F10 marker, the bottom bar,
   * the speaker's name box, and the current two-line page revealed up to revealCount characters.
   */
  private void paintSpeech(Graphics graphics) {
    if (splashShown || blackScreen) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
    }
    // Two portrait slots exist, matching the length of portraits.
    for (int i = 0; i < 2; i++) {
      if (portraits[i] != null) {
        // Each portrait draws itself.
        portraits[i].paint(graphics);
        // The F10 marker is shown only for message 0 while no mission has started. Positions
        // below 5 use clip 0 on the left, and the rest use clip 1 on the right.
        if (portraits[i].messageId == 0 && noMissionStarted()) {
          hud = new Animator("F10");
          if (portraits[i].position < 5) {
            hud.setClip(0);
            hud.draw(graphics, screenWidth / 2 - (screenWidth / 2 - 120), screenHeight - 100 - hudHeight);
          }
          else {
            hud.setClip(1);
            hud.draw(graphics, screenWidth / 2 + (screenWidth / 2 - 120), screenHeight - 100 - hudHeight);
          }
        }
      }
    }
    // The bar is built from 60-pixel columns of bottomBar: its right half tiled from x 60, its
    // left half as the left cap, and the left half mirrored as the right cap. For 240 pixels
    // tileCount is 2, so tiles land at 60, 120 and 180 before the right cap covers 180.
    int barY = screenHeight - bottomBar.getHeight();
    int tileCount = (screenWidth - 120) / 60;
    for (int k = 0; k < tileCount + 1; k++) {
      drawImageClipped(graphics, bottomBar, 60, 0, 60, bottomBar.getHeight(), 60 + k * 60, barY, 0);
    }
    drawImageClipped(graphics, bottomBar, 0, 0, 60, bottomBar.getHeight(), 0, barY, 0);
    drawRegionClipped(graphics, bottomBar, 0, 0, 60, bottomBar.getHeight(), 2, screenWidth - 60, barY, 0);
    // Two-character names use the plain 62-pixel box.
    if (speakerName().length() == 2) {
      graphics.drawImage(nameBox, alignSide == 0 ? 0 : screenWidth - 62, screenHeight - hudHeight - 29, 0);
      textRenderer.drawText(graphics, speakerName(), alignSide == 0 ? 12 : screenWidth - 50, screenHeight - hudHeight - 29 + 10, 10);
    }
    else {
      // name box grows in 23px segments between its two end caps
      int textWidth;
      int boxWidth;
      // The width between the 19- and 20-pixel caps grows in 23-pixel steps. A text width of 85
      // gives (85 - 39) / 23 * 23 + 39 = 85, and any result of 62 or less uses the plain box.
      if ((boxWidth = ((textWidth = speakerName().length() * textRenderer.glyphWidth + 20) - 39) / 23 * 23 + 39) <= 62) {
        boxWidth = 62;
      }
      if (boxWidth <= 62) {
        graphics.drawImage(nameBox, alignSide == 0 ? 0 : screenWidth - 62, screenHeight - hudHeight - 29, 0);
      }
      else {
        int segs = (boxWidth - 39) / 23;
        int startX = alignSide == 0 ? 0 : screenWidth - boxWidth;
        for (int j = 0; j < segs; j++) {
          drawImageClipped(graphics, nameBox, 19, 0, 23, 29, startX + 19 + j * 23, screenHeight - hudHeight - 29, 0);
        }
        drawImageClipped(graphics, nameBox, 0, 0, 19, 29, startX, screenHeight - hudHeight - 29, 0);
        drawRegionClipped(graphics, nameBox, 42, 0, 20, 29, 0, startX + boxWidth - 20, screenHeight - hudHeight - 29, 0);
      }
      // The name is centred in the box and shifted 10 pixels to the right.
      textRenderer.drawText(graphics, speakerName(), alignSide == 0 ? (boxWidth - textWidth) / 2 + 10 : screenWidth - boxWidth + (boxWidth - textWidth) / 2 + 10, screenHeight - hudHeight - 29 + 10, 0);
    }
    graphics.setColor(currentColor);
    int endLine;
    if ((endLine = (speechPage << 1) + 2) > lines.size()) {
      endLine = lines.size();
    }
    int totalChars = 0;
    // totalChars counts the characters on earlier pages. Their colour codes are replayed so a
    // colour set earlier carries into this page.
    for (int idx = 0; idx < speechPage << 1; idx++) {
      totalChars += ((String)lines.elementAt(idx)).length();
    }
    // replay color codes from earlier pages so the current color is right
    for (int idx = 0; idx < totalChars; idx++) {
      // A code at a character index switches the pen from that character on.
      if (ColorTable.indexOf(charCodes[idx]) != -1) {
        currentColor = ColorTable.colors[ColorTable.indexOf(charCodes[idx])];
      }
    }
    // charIndex starts at this page's first character so the codes line up with what is drawn.
    charIndex = totalChars;
    // revealCount grows by one per paint and acts as the typewriter reveal count. Each full line
    // uses up its length, and the first line that is only partly shown ends the paint.
    revealCount++;
    int visibleChars = revealCount;
    int lineIdx = speechPage << 1;
    while (lineIdx < endLine) {
      String line = (String)lines.elementAt(lineIdx);
      if (visibleChars > line.length()) {
        visibleChars -= line.length();
        int penX = 7;
        for (int ci = 0; ci < line.length(); ci++) {
          char charAt = line.charAt(ci);
          if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
            graphics.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
          }
          // Lines start at y = screenHeight - hudHeight + 7, which is 254 on a 320-pixel screen,
          // and are one lineHeight apart.
          graphics.drawChar(charAt, penX, screenHeight - hudHeight + 7 + (lineIdx - (speechPage << 1)) * lineHeight, 0);
          penX += graphics.getFont().charWidth(charAt);
          charIndex++;
        }
        lineIdx++;
        continue;
      }
      // The partly shown line is cut at visibleChars and drawing stops there, so later lines on
      // the page stay hidden.
      String partial = line.substring(0, visibleChars);
      int penX = 7;
      for (int ci = 0; ci < partial.length(); ci++) {
        char charAt = partial.charAt(ci);
        if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
          graphics.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
        }
        graphics.drawChar(charAt, penX, screenHeight - hudHeight + 7 + (lineIdx - (speechPage << 1)) * lineHeight, 0);
        penX += graphics.getFont().charWidth(charAt);
        charIndex++;
      }
      return;
    }
  }

  /**
   * True when every mission status is 0, which includes the case where missions is empty.
   */
  private static boolean noMissionStarted() {
    for (int i = 0; i < missions.length; i++) {
      if (missions[i].status != 0) {
        return false;
      }
    }
    return true;
  }

  private String speakerName() {
    if (noMissionStarted()) {
      // Before any mission has started, NPC 0's speaker "葬影" is shown as "炎影" instead.
      if (speakerId == 0 && npcInfos[speakerId].speaker.equals("葬影")) {
        return "炎影";
      }
      return npcInfos[speakerId].speaker;
    }
    return npcInfos[speakerId].speaker;
  }

  /**
   * Drops the title screen images and releases the title animation's pack.
   */
  private void releaseMenuImages() {
    bgImage = null;
    arrowSheet = null;
    // SpritePackCache.release is called only when the sprite was actually loaded, so releasing twice in
    // a row is harmless.
    if (cartonSprite != null) {
      SpritePackCache.release("carton");
    }
    cartonSprite = null;
  }

  /**
   * Reloads the title screen images after a game ends, creating cartonSprite from "carton" again.
   */
  private void loadMenuImages() {
    bgImage = loadImage("/mainmenubeijing.png");
    cartonSprite = new Animator("carton");
    arrowSheet = loadImage("/mainmenudi.png");
    logoImage = loadImage("/mainmenuzi1.png");
  }

   /**
    * Draws one frame for the current state. It is synchronized and clears active while it runs, so
    * run skips updates meanwhile. Exceptions are printed, so one bad frame does not stop later
    * paints.
    */
   protected final synchronized void paint(Graphics g) {
      ++this.paintCount;
      this.active = false;
      // Every frame starts from a black, unclipped screen.
      this.clearScreen(0, g);
      g.setFont(font);

      try {
         switch(this.state) {
         // Intro cartoon: each step draws up to three frames over cartonImage, one at each of
         // three positions.
         case 0:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.cartonImage, screenWidth / 2, screenHeight / 2, 3);
            if(this.cartonFrames[this.frameIndex][1] != -1) {
               // x is the left edge of the centred cartonImage plus cartonOffset[0] plus a sixth
               // of cartonOffset[2]. With 215 that is 35 pixels in, and the other two positions
               // are 107 and 179. Row entries 0, 2 and 4 add a vertical offset.
               g.drawImage(this.mapTiles[this.cartonFrames[this.frameIndex][1]], screenWidth / 2 - this.cartonImage.getWidth() / 2 + this.cartonOffset[0] + this.cartonOffset[2] / 6, screenHeight / 2 - this.cartonImage.getHeight() / 2 + this.cartonOffset[1] + this.cartonOffset[3] / 2 + this.cartonFrames[this.frameIndex][0], 3);
            }

            if(this.cartonFrames[this.frameIndex][3] != -1) {
               g.drawImage(this.mapTiles[this.cartonFrames[this.frameIndex][3]], screenWidth / 2 - this.cartonImage.getWidth() / 2 + this.cartonOffset[0] + this.cartonOffset[2] * 3 / 6, screenHeight / 2 - this.cartonImage.getHeight() / 2 + this.cartonOffset[1] + this.cartonOffset[3] / 2 + this.cartonFrames[this.frameIndex][2], 3);
            }

            if(this.cartonFrames[this.frameIndex][5] != -1) {
               g.drawImage(this.mapTiles[this.cartonFrames[this.frameIndex][5]], screenWidth / 2 - this.cartonImage.getWidth() / 2 + this.cartonOffset[0] + this.cartonOffset[2] * 5 / 6, screenHeight / 2 - this.cartonImage.getHeight() / 2 + this.cartonOffset[1] + this.cartonOffset[3] / 2 + this.cartonFrames[this.frameIndex][4], 3);
            }

            // frameTimer starts at 1 and the step advances when it exceeds 1. The cartoon
            // therefore moves one row after two paints and then every three paints.
            if(this.frameTimer > 1) {
               this.frameTimer = 0;
               ++this.frameIndex;
            } else {
               ++this.frameTimer;
            }

            // The cartoon ends at row cartonFrames.length - 5, which is row 20 of 25. It then
            // hands over to the title menu (101) and drops its images.
            if(this.frameIndex >= this.cartonFrames.length - 5) {
               this.state = 101;
               if(this.cartonSprite != null) {
                  SpritePackCache.release("CG");
               }

               this.cartonSprite = null;
               this.cartonSprite = new Animator("carton");
               this.introImage = null;
               this.sloganImage = null;
               this.footerBar = null;
               this.cartonImage = null;

               for(int i = 0; i <= 5; ++i) {
                  this.mapTiles[i] = null;
               }

               this.mapTiles[6] = null;
               this.mapTiles[7] = null;
               this.frameIndex = 0;
            }
            break;
         // Loading screen: title image, the logo revealed as loadCountdown falls, and the tip
         // lines.
         case 2:
            drawImageClipped(g, this.titleImage, 0, 0, this.titleImage.getWidth(), this.titleImage.getHeight(), screenWidth / 2 - this.titleImage.getWidth() / 2, screenHeight / 2 - this.titleImage.getHeight() / 2 - 40, 0);
            // The logo is revealed from the top down as loadCountdown falls. At 10 none of
            // it shows, at 5 the top half shows, and at 0 all of it shows. Values above 10 give a
            // negative height.
            drawImageClipped(g, this.logoImage, 0, 0, this.logoImage.getWidth(), this.logoImage.getHeight() * (10 - this.loadCountdown) / 10, screenWidth / 2 - this.logoImage.getWidth() / 2, screenHeight / 2 - this.logoImage.getHeight() / 2 - 40, 0);

            for(int i = 0; i < this.dialogLines.size(); ++i) {
               String text = (String)this.dialogLines.elementAt(i);
               g.setColor(16777215);
               g.drawString(text, screenWidth / 2, screenHeight - 70 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 3:
            if(this.speechOpen) {
               this.paintSpeech(g);
            }
            break;
         case 4:
            this.paintSpeech(g);
            break;
         // Closing wipe over the world.
         case 22:
            this.paintWorld(g);
            g.setColor(0);

            for(int i = 0; i < 6; ++i) {
               // Six arcs start 60 degrees apart, and each spans (10 - closeWipeTimer) * 6 degrees.
               // At closeWipeTimer 0 each arc spans 60 degrees, so the black wedges close the whole
               // circle. The 600-pixel circle is large enough to cover a 240x320 screen from its
               // centre.
               g.fillArc(screenWidth / 2 - 300, screenHeight / 2 - 300, 600, 600, i * 60, (10 - this.closeWipeTimer) * 6);
            }
            break;
         // Sound prompt screen.
         case 38:
            this.clearScreen(0, g);
            g.drawImage(this.introImage, screenWidth / 2 - this.introImage.getWidth() / 2, screenHeight / 2 - this.introImage.getHeight() - (150 - this.introImage.getHeight()) / 2, 0);
            g.drawRegion(this.sloganImage, 0, 0, this.sloganImage.getWidth(), this.sloganImage.getHeight(), 0, screenWidth / 2 - this.sloganImage.getWidth() / 2, screenHeight / 2 + 15, 0);
            // Anchor 36 is BOTTOM | LEFT, so the footer sits on the bottom edge.
            g.drawImage(this.footerBar, 0, screenHeight, 36);
            break;
         // Load screen: three slot bars inside the panel.
         case 45: {
            g.setColor(1148086);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int mx = (screenWidth - 176) / 2;
            int my = (screenHeight - 208) / 2;
            this.drawBackground(g, mx, my);
            g.setColor(16777215);
            g.drawString("读取进度", screenWidth / 2 - font.stringWidth("读取进度") / 2, my + 10, 0);
            drawPanelBox(g, mx, my, this.progressRect);

            for(int slot = 0; slot < this.saveSlotPos.length; ++slot) {
               // The highlighted slot is the one whose index equals loadSlot. slotUsed, slotNames
               // and saveSlotPos must all have at least as many entries as saveSlotPos.
               this.paintBar(g, mx + this.saveSlotPos[slot][0], my + this.saveSlotPos[slot][1], this.saveSlotSize[0], slot == this.loadSlot);
               g.setColor(16777215);
               // A used slot shows its label centred in the bar, and an empty slot shows "无存档".
               if(this.slotUsed[slot]) {
                  g.drawString(this.slotNames[slot], mx + this.saveSlotPos[slot][0] + (this.saveSlotSize[0] - font.stringWidth(this.slotNames[slot])) / 2, my + this.saveSlotPos[slot][1] + 4, 0);
               } else {
                  g.drawString("无存档", mx + this.saveSlotPos[slot][0] + (this.saveSlotSize[0] - font.stringWidth("无存档")) / 2, my + this.saveSlotPos[slot][1] + 4, 0);
               }
            }

            g.setColor(16777215);
            g.drawString("确定", 0, screenHeight - lineHeight, 0);
            g.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - lineHeight, 0);
            break;
         }
         case 48:
            this.clearScreen(0, g);
            g.setColor(16777215);
            // Anchor 33 is BOTTOM | HCENTER and 40 is BOTTOM | RIGHT.
            g.drawString("暂停中。。", screenWidth / 2, screenHeight / 2, 33);
            g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
            break;
         case 49:
            this.paintShop(g, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
            break;
         case 50:
            this.battle.paint(g);
            break;
         // Title menu: background, two arrows, the label box and the selected entry.
         case 101:
            g.drawImage(this.bgImage, 0, screenHeight - this.bgImage.getHeight(), 0);
            // The left arrow uses sprite columns 0 to 20, and the right arrow is the same region
            // drawn with transform 2 (horizontal mirror). Both sit beside a label box whose x and
            // width come from titleMenuRect[0] and titleMenuRect[2].
            drawImageClipped(g, this.arrowSheet, 0, 0, 20, 25, this.titleMenuRect[0] - 22, this.titleMenuRect[1], 0);
            drawRegionClipped(g, this.arrowSheet, 0, 0, 20, 25, 2, this.titleMenuRect[0] + this.titleMenuRect[2] + 2, this.titleMenuRect[1], 0);
            if(this.blinkFrame < 2) {
               if(this.blinkPhase == 0) {
                  drawImageClipped(g, this.arrowSheet, 20, 0, 20, 25, this.titleMenuRect[0] - 22, this.titleMenuRect[1], 0);
               } else {
                  drawRegionClipped(g, this.arrowSheet, 20, 0, 20, 25, 2, this.titleMenuRect[0] + this.titleMenuRect[2] + 2, this.titleMenuRect[1], 0);
               }
            }

            // blinkFrame keeps counting until the next left or right press resets it.
            ++this.blinkFrame;
            drawImageClipped(g, this.arrowSheet, 40, 0, 45, 25, this.titleMenuRect[0], this.titleMenuRect[1], 0);
            drawRegionClipped(g, this.arrowSheet, 40, 0, 45, 25, 2, this.titleMenuRect[0] + 45, this.titleMenuRect[1], 0);
            // The entry is centred by its drawn width, length * (glyphWidth + 2) - 2.
            textRenderer.drawText(g, this.menuItems[this.menuIndex], screenWidth / 2 - (this.menuItems[this.menuIndex].length() * (textRenderer.glyphWidth + 2) - 2) / 2, this.titleMenuRect[1] + 5, 2);
            break;
         case 102:
            this.drawButtons(g);
            break;
         // Pause menu over the world: panel background, the six tabs, then the open tab's
         // contents.
         case 104: {
            this.paintWorld(g);
            int px = panelBounds[0];
            int py = panelBounds[1];
            int menu = this.subMenu;
            this.drawBackground(g, px, py);
            int[] offsets = this.menuOffsets;

            for(int i = 0; i < this.menuTabLabels.length; ++i) {
               if(this.subMenu == i) {
                  // The selected tab uses skin 2 while focus is on the tab column and skin 1 once
                  // focus is inside the panel.
                  if(this.mode == 0) {
                     g.drawImage(this.buttonImages[2], px + offsets[0], py + offsets[1] + i * offsets[3], 0);
                  } else {
                     g.drawImage(this.buttonImages[1], px + offsets[0], py + offsets[1] + i * offsets[3], 0);
                  }
               } else {
                  g.drawImage(this.buttonImages[0], px + offsets[0], py + offsets[1] + i * offsets[3], 0);
               }

               textRenderer.drawText(g, this.menuTabLabels[i], px + offsets[0] + 6, py + offsets[1] + i * offsets[3] + 4, 0);
            }

            int i1;
            label416:
            switch(menu) {
            // Stats tab: picture, name, then eight value cells drawn with digit images.
            case 0:
               g.setColor(8046847);
               g.fillRoundRect(px + this.cardRect[0], py + this.cardRect[1], this.cardRect[2], this.cardRect[3], 5, 5);
               g.setColor(1148086);
               g.fillRoundRect(px + this.cardRect[0] + 2, py + this.cardRect[1] + 2, this.cardRect[2] - 4, this.cardRect[3] - 4, 5, 5);
               g.drawImage(this.images[this.groupIndex], px + this.cardRect[0], py + this.cardRect[1], 0);
               g.drawImage(this.iconImage, px + this.iconRect[0], py + this.iconRect[1], 0);
               textRenderer.drawText(g, characters[this.groupIndex].name, px + this.nameRect[0], py + this.nameRect[1], 8);
               i1 = 0;

               while(true) {
                  if(i1 >= this.gridCells.length) {
                     // break label416 leaves the whole tab switch, so the stats tab does not
                     // continue into case 1.
                     break label416;
                  }

                  textRenderer.drawText(g, this.statLabels[i1], px + this.gridCells[i1][0], py + this.gridCells[i1][1], 0);
                  int numX = px + this.gridCells[i1][0] + 29;
                  int numY = py + this.gridCells[i1][1] + 2;
                  int value = 0;
                  boolean forceO = false;
                  Hero c = characters[this.groupIndex];
                  switch(i1) {
                  case 0:
                     value = c.level;
                     break;
                  case 1:
                     value = c.hp;
                     break;
                  case 2:
                     value = c.mp;
                     break;
                  case 3:
                     // Attack, crit and dodge add the gear bonus to the base value.
                     value = c.baseAttack + c.getGearAttack();
                     break;
                  case 4:
                     value = c.baseCritChance + c.getGearCritChance();
                     break;
                  case 5:
                     value = c.baseDefense;
                     break;
                  case 6:
                     value = c.baseDodgeChance + c.getGearDodgeChance();
                     break;
                  case 7:
                     value = c.exp;
                  }

                  // The last cell, exp, is drawn with maxRage after the separator.
                  if(i1 == this.gridCells.length - 1) {
                     forceO = true;
                  }

                  drawNumber(g, numX, numY, value, forceO?characters[this.groupIndex].maxRage:-1);
                  ++i1;
               }
            // Equipment tab: five slot bars with gear names, the info box, and then either the
            // replacement list or the action dropdown.
            case 1:
               drawPanelBox(g, px, py, this.infoRect);
               // The name is drawn with one character above and one below, so it needs at least
               // two characters.
               textRenderer.drawText(g, characters[this.groupIndex].name.substring(0, 1), px + this.infoRect[0] + 2, py + this.infoRect[1] + 40, 8);
               textRenderer.drawText(g, characters[this.groupIndex].name.substring(1, 2), px + this.infoRect[0] + 2, py + this.infoRect[1] + this.infoRect[3] - 40 - 14, 8);

               for(i1 = 0; i1 < this.slotPos.length; ++i1) {
                  // Slot icons are 22-pixel cells of tabImage, one per slot.
                  drawImageClipped(g, this.tabImage, i1 * 22, 0, 22, 22, px + this.slotPos[i1][0], py + this.slotPos[i1][1] + (this.equipSlotSize[1] - 22) / 2, 0);
                  this.drawBarRow(g, px + this.slotPos[i1][0] + 24, py + this.slotPos[i1][1], this.equipSlotSize[0], i1 == this.selectedSlotIndex);
                  g.setColor(16777215);
                  String name = "无";
                  if(equipment[this.groupIndex][i1] != null) {
                     name = equipment[this.groupIndex][i1].name;
                  }

                  g.drawString(name, px + this.slotPos[i1][0] + 24 + (this.equipSlotSize[0] - font.stringWidth(name)) / 2, py + this.slotPos[i1][1] + (this.equipSlotSize[1] - font.getHeight()) / 2 + 2, 0);
               }

               drawShadowBox(g, px, py, this.infoBounds);

               for(i1 = 0; i1 < this.dialogLines.size(); ++i1) {
                  String s = (String)this.dialogLines.elementAt(i1);
                  g.setColor(16777215);
                  g.drawString(s, px + this.infoBounds[0] + 5, py + this.infoBounds[1] + 3 + i1 * lineHeight, 0);
               }

               if(this.equipMode) {
                  drawPanelBox(g, px, py, this.cardsRect);

                  for(i1 = 0; i1 < this.cardSlots.length; ++i1) {
                     Image img;
                     // The highlight compares the absolute cursor cardSel with the row's absolute
                     // index i + cardOffset.
                     if(this.cardSel == i1 + this.cardOffset) {
                        img = this.cardImages[1];
                     } else {
                        img = this.cardImages[0];
                     }

                     // A 96-pixel bar holds (96 - 24) / 12 = 6 middle tiles between its caps.
                     int n = (this.cardSlotSize[0] - 24) / 12;

                     for(int j = 0; j < n; ++j) {
                        drawImageClipped(g, img, 12, 0, 12, img.getHeight(), px + this.cardSlots[i1][0] + 12 + j * 12, py + this.cardSlots[i1][1], 0);
                     }

                     drawImageClipped(g, img, 0, 0, 12, img.getHeight(), px + this.cardSlots[i1][0], py + this.cardSlots[i1][1], 0);
                     drawRegionClipped(g, img, 0, 0, 12, img.getHeight(), 2, px + this.cardSlots[i1][0] + this.cardSlotSize[0] - 12, py + this.cardSlots[i1][1], 0);
                     // Rows past the end of entries are drawn as empty bars.
                     if(i1 + this.cardOffset < this.entries.size()) {
                        GoodsEntry entry = (GoodsEntry)this.entries.elementAt(i1 + this.cardOffset);
                        g.setColor(16777215);
                        g.drawString(entry.item.name + "x" + entry.count, px + this.cardSlots[i1][0] + 4, py + this.cardSlots[i1][1] + (this.cardSlotSize[1] - font.getHeight()) / 2 + 2, 0);
                     }
                  }

                  // The item count passed is at least four, so a short list fills the bar.
                  drawScrollBar(g, px + this.scrollRect[0], py + this.scrollRect[1], this.scrollRect[2], this.scrollRect[3], this.entries.size() > 4?this.entries.size():4, this.equipVisibleRows, this.cardOffset);
               } else if(this.selectMode) {
                  // The dropdown opens 54 pixels right and 10 pixels down from the selected slot.
                  // Its 70-pixel height fits three 22-pixel buttons.
                  int gx = px + this.slotPos[this.selectedSlotIndex][0] + 24 + 30;
                  int gy = py + this.slotPos[this.selectedSlotIndex][1] + 10;
                  drawPopupBox(g, gx, gy, 44, 70);

                  for(i1 = 0; i1 < this.equipActionLabels.length; ++i1) {
                     if(this.dropdownSel == i1) {
                        g.drawImage(this.buttonImages[2], gx + 2, gy + 2 + i1 * 22, 0);
                     } else {
                        g.drawImage(this.buttonImages[0], gx + 2, gy + 2 + i1 * 22, 0);
                     }

                     textRenderer.drawText(g, this.equipActionLabels[i1], gx + 2 + 6, gy + 2 + i1 * 22 + 4, 0);
                  }
               }
               break;
            case 2:
               this.paintItemPanel(g, px, py);
               break;
            case 3:
               this.paintSkillPanel(g, px, py);
               break;
            case 4:
               this.paintSystemPanel(g, px, py);
               break;
            case 5:
               this.paintSavePanel(g, px, py);
               break;
            default:
               break;
            }

            if(this.confirmOpen) {
               this.paintDialog(g);
            }

            // The corner icon is the second 10-pixel cell of cursorIcon.
            drawImageClipped(g, this.cursorIcon, 10, 0, 10, 11, px + panelBounds[2] - 10 - 4, py + panelBounds[3] - 11 - 4, 0);
            break;
         }
         // Help (106) and about (107): framed text clipped to clipRect and shifted by
         // scrollOffset, with the first line centred as a heading.
         case 106:
         case 107:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(2252222);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(2252222);
            g.fillRoundRect(0, 0, screenWidth - 1, screenHeight - 20, 5, 5);
            g.setColor(4763897);
            g.fillRoundRect(1, 1, screenWidth - 2 - 1, screenHeight - 20 - 2, 5, 5);
            g.setColor(2252222);
            g.fillRoundRect(2, 2, screenWidth - 4 - 1, screenHeight - 20 - 4, 5, 5);
            g.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
            g.setColor(16708723);

            for(int i = 0; i < this.lines.size(); ++i) {
               String s = (String)this.lines.elementAt(i);
               if(i == 0) {
                  g.drawString(s, this.clipRect[0] + (this.clipRect[2] - font.stringWidth(s)) / 2, this.scrollOffset + i * lineHeight, 0);
               } else {
                  g.drawString(s, this.clipRect[0], this.scrollOffset + i * lineHeight, 0);
               }
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.setFont(font);
            g.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - lineHeight + 3, 0);
            break;
         // Opening wipe over the world.
         case 222:
            this.paintWorld(g);
            g.setColor(0);

            for(int i = 0; i < 6; ++i) {
               // This is the reverse of the wipe in state 22. It is driven by openWipeTimer
               // directly, so the black wedges shrink as the timer counts down from 10.
               g.fillArc(screenWidth / 2 - 300, screenHeight / 2 - 300, 600, 600, i * 60, this.openWipeTimer * 6);
            }
            break;
         // Exit screen.
         case 999:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.exitImage, screenWidth / 2 - this.exitImage.getWidth() / 2, screenHeight / 2 - this.exitImage.getHeight() / 2, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.setFont(font);
            g.drawString("更多精彩游戏", screenWidth / 2, screenHeight / 2 - 20, 33);
            g.drawString("尽在游戏频道", screenWidth / 2, screenHeight / 2, 33);
            g.drawString("wap.games.example", screenWidth / 2, screenHeight / 2 + 20, 33);
            g.drawString("确定", 0, screenHeight - lineHeight, 0);
            if(this.exitEnabled) {
               g.drawString("退出", screenWidth - (cjkCharWidth << 1), screenHeight - lineHeight, 0);
            } else {
               g.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - lineHeight, 0);
            }
            break;
         // Text over the world: a picture or the tiled pixelBuffer, then either the scrolling
         // credits or the vertical reveal.
         case 1510:
            this.paintWorld(g);
            if(this.bgReady) {
               g.setClip(0, 0, screenWidth, screenHeight);
               g.drawImage(this.bgImage2, 0, 0, 0);
            } else {
               // tile the screen with the same 60x80 pixel block
               for(int x = 0; x < 4; ++x) {
                  for(int y = 0; y < 4; ++y) {
                     // 4 by 4 blocks of 60 by 80 cover 240 by 320, and drawRGB with alpha lets the
                     // world show through.
                     g.drawRGB(pixelBuffer, 0, 60, x * 60, y * 80, 60, 80, true);
                  }
               }
            }

            if(this.creditsMode == 1) {
               g.setClip(this.creditsRect[0], this.creditsRect[1], this.creditsRect[2], this.creditsRect[3]);

               for(int i = 0; i < this.lines.size(); ++i) {
                  String s = (String)this.lines.elementAt(i);
                  g.setColor(0);
                  // Four black copies at one-pixel offsets outline the white text. Lines start at
                  // the bottom of creditsRect and rise as creditsOffset grows.
                  g.drawString(s, this.creditsRect[0] - 1, this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight, 0);
                  g.drawString(s, this.creditsRect[0] + 1, this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight, 0);
                  g.drawString(s, this.creditsRect[0], this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight - 1, 0);
                  g.drawString(s, this.creditsRect[0], this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight + 1, 0);
                  g.setColor(16777215);
                  g.drawString(s, this.creditsRect[0], this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight, 0);
               }

               // The scroll advances in paint, 2 pixels per paint, rather than in run.
               this.creditsOffset += 2;
               if(this.creditsOffset > this.creditsRect[3] + this.lines.size() * lineHeight) {
                  this.creditsDone = true;
               }
            } else {
               int revealed = 0;

               // Columns run right to left, 30 pixels apart, starting at x = screenWidth - 40.
               // Rows go down lineHeight + 4 apart from y 20. Characters are counted in order, the
               // first one not yet due is drawn with a clip whose height changes with fadeCounter
               // % 3, and drawing stops there.
               for(int col = 0; col < this.charGrid.length; ++col) {
                  boolean done = false;

                  for(int row = 0; row < this.charGrid[col].length; ++row) {
                     ++revealed;
                     // With revealRate 3 and fadeCounter 7, characters 1 and 2 show fully and the
                     // third is the one with the changing clip.
                     if(revealed * this.revealRate <= this.fadeCounter) {
                        g.setClip(screenWidth - 40 - col * 30 - 1, 20 + (lineHeight + 4) * row - 1, cjkCharWidth + 2 + 1, lineHeight + 4 + 1);
                        g.setColor(0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30 - 1, 20 + (lineHeight + 4) * row, 0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30 + 1, 20 + (lineHeight + 4) * row, 0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30, 20 + (lineHeight + 4) * row - 1, 0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30, 20 + (lineHeight + 4) * row + 1, 0);
                        g.setColor(16777215);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30, 20 + (lineHeight + 4) * row, 0);
                     } else {
                        g.setClip(screenWidth - 40 - col * 30 - 1, 20 + (lineHeight + 4) * row - 1, cjkCharWidth + 2 + 1, 20 - (lineHeight + 4) / (1 + this.fadeCounter % 3) + 1);
                        g.setColor(0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30 - 1, 20 + (lineHeight + 4) * row, 0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30 + 1, 20 + (lineHeight + 4) * row, 0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30, 20 + (lineHeight + 4) * row - 1, 0);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30, 20 + (lineHeight + 4) * row + 1, 0);
                        g.setColor(16777215);
                        g.drawString(String.valueOf(this.charGrid[col][row]), screenWidth - 40 - col * 30, 20 + (lineHeight + 4) * row, 0);
                        done = true;
                        break;
                     }
                  }

                  if(done) {
                     break;
                  }
               }
            }
            break;
         // World only, as in normal play.
         case 1511:
            this.paintWorld(g);
            break;
         // Game-over text.
         case 2000:
            drawOutlinedText(g, 16777215, 0, gameOverTexts[0], screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
            drawOutlinedText(g, 16777215, 0, gameOverTexts[1], screenWidth / 2, screenHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER);
            break;
         // Story text scrolling upward with a "跳过" label.
         case 2009:
            g.setColor(16777215);
            g.setClip(20, 80, screenWidth - 40, screenHeight - 160);

            for(int i = 0; i < this.lines.size(); ++i) {
               String text = (String)this.lines.elementAt(i);
               // Story text scrolls up inside a clip with a 20-pixel side margin and an 80-pixel
               // top and bottom margin, and storyScroll is the scroll distance. Lines start at the
               // bottom edge of the clip.
               g.drawString(text, 20, screenHeight - 80 - this.storyScroll + i * lineHeight, 0);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.drawString("跳过", screenWidth - 2, screenHeight - 2, 40);
            break;
         case 2012:
            drawOutlinedText(g, 16777215, 0, "是否复活？", screenWidth / 2, screenHeight / 2 - 10, 17);
            g.drawString("是", 0, screenHeight - lineHeight, 0);
            g.drawString("否", screenWidth - cjkCharWidth, screenHeight - lineHeight, 0);
            break;
         // Two-entry menu. Its box width is the first label's width plus 20.
         case 11111: {
            int boxWidth = font.stringWidth("购买金币") + 20;
            int boxHeight = lineHeight + 6;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight - 3;

            for(int i = 0; i < this.saveSlotNames.length; ++i) {
               g.setColor(11711781);
               g.fillRect(boxX, boxY + i * (boxHeight + 3), boxWidth, boxHeight);
               if(this.saveCursor == i) {
                  g.setColor(38655);
               } else {
                  g.setColor(133961);
               }

               g.fillRect(boxX + 1, boxY + i * (boxHeight + 3) + 1, boxWidth - 2, boxHeight - 2);
               g.setColor(16777215);
               g.drawString(this.saveSlotNames[i], boxX + 10, boxY + i * (boxHeight + 3) + 3, 0);
            }

            g.drawString("确定", 0, screenHeight - lineHeight, 0);
            g.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - lineHeight, 0);
            break;
         }
         default:
            break;
         }

         // Message boxes are drawn last, over any screen except the pause screen.
         if((this.dialogOpen || this.showStats) && this.state != 48) {
            this.paintDialog(g);
         }

         if(System.currentTimeMillis() - this.paintCountStart > 1000L) {
            this.paintCountStart = System.currentTimeMillis();
            this.paintCount = 0;
         }

         g.setColor(16711680);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.active = true;
   }

    /**
     * Only flag 524288 leaves the pause screen, going back to stateBeforePause. Music restarts
     * only when autoMode is on.
     */
    private void handlePauseInput() {
        if (isJustPressed(524288)) {
            state = stateBeforePause;
            if (autoMode)
                playMusic();
        }
    }

    /**
     * Draws boxLines with their colour codes. Stage 0 uses the box computed by wrapTextToBox.
     * Other stages use dialogBounds and add the "确定" and "取消" labels. Both start text at x = boxX
     * + 10.
     */
    private void paintDialog(Graphics g) {
        if (dialogStage == 0) {
            drawFrame(g, boxX, boxY, boxWidth, boxHeight);
            g.setColor(16777215);
            // charCodes is indexed across all lines, so the index restarts at each paint and keeps
            // counting from one line to the next.
            charIndex = 0;

            for (int line = 0; line < boxLines.size(); line++) {
                String text = (String) boxLines.elementAt(line);
                int x = boxX + 10;

                for (int pos = 0; pos < text.length(); pos++) {
                    char ch = text.charAt(pos);
                    // a colour code attached to this character switches the pen colour
                    if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
                        g.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
                    }

                    // Lines are font.getHeight() apart, starting 6 pixels below boxY.
                    g.drawChar(ch, x, boxY + 6 + line * font.getHeight(), 0);
                    x += g.getFont().charWidth(ch);
                    charIndex++;
                }
            }
        } else {
            drawFrameBox(g, dialogBounds);
            g.setColor(16777215);
            charIndex = 0;

            for (int line = 0; line < boxLines.size(); line++) {
                String text = (String) boxLines.elementAt(line);
                int x = boxX + 10;

                for (int pos = 0; pos < text.length(); pos++) {
                    char ch = text.charAt(pos);
                    if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
                        g.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
                    }

                    g.drawChar(ch, x, dialogBounds[1] + 10 + line * font.getHeight(), 0);
                    x += g.getFont().charWidth(ch);
                    charIndex++;
                }
            }

            g.setColor(16777215);
            g.drawString("确定", dialogBounds[0] + 5, dialogBounds[1] + dialogBounds[3] - lineHeight - 2, 0);
            g.drawString("取消", dialogBounds[0] + dialogBounds[2] - font.stringWidth("取消") - 5, dialogBounds[1] + dialogBounds[3] - lineHeight - 2, 0);
        }
    }

    /**
     * The outer fill is dark, a light fill sits one pixel in and a dark fill three pixels in,
     * leaving a two-pixel light ring with a one-pixel dark edge.
     */
    static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(2252222);
        g.fillRoundRect(x, y, width, height, 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(x + 3, y + 3, width - 6, height - 6, 12, 12);
    }

    private static void drawFrameBox(Graphics g, int[] bounds) {
        g.setColor(2252222);
        g.fillRoundRect(bounds[0], bounds[1], bounds[2], bounds[3], 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(bounds[0] + 1, bounds[1] + 1, bounds[2] - 2, bounds[3] - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(bounds[0] + 3, bounds[1] + 3, bounds[2] - 6, bounds[3] - 6, 12, 12);
    }

    /**
     * Handles keys for the pause menu (state 104). In mode 0, up and down change the tab and
     * refresh the info box, confirm moves focus into the tab, cancel returns to the world, and
     * left or right change the character. Otherwise the open tab's handler runs.
     */
    private void handleMenuInput() {
        if (mode == 0) {
            if (isJustPressed(2048)) {
                if (subMenu > 0) subMenu--;
                String slotText;
                // Tab 1 shows the description of the gear in the first slot.
                if (subMenu == 1) {
                    slotText = "无属性";
                    if (equipment[groupIndex][0] != null) {
                        slotText = equipment[groupIndex][0].description;
                    }

                    wrapTextBuffer(slotText, infoBounds[2]);
                }

                String entryText;
                // Tab 2 shows the first entry of the current category.
                if (subMenu == 2) {
                    if (category == 0) {
                        entries = inventory.equipmentEntries;
                    } else {
                        entries = inventory.potionEntries;
                    }

                    entryText = "无属性";
                    if (entries.size() > 0) {
                        itemSelected = (GoodsEntry) entries.elementAt(0);
                        entryText = itemSelected.item.description;
                    }

                    wrapTextBuffer(entryText, infoBounds[2]);
                }

                // Tab 3 shows the first skill. itemLists[groupIndex][0] must not be empty or
                // elementAt throws.
                if (subMenu == 3) {
                    currentItem = (SkillInfo) itemLists[groupIndex][0].elementAt(0);
                    wrapTextBuffer(currentItem.description, infoBounds[2]);
                }
            }

            if (isJustPressed(4096)) {
                if (subMenu < 5) subMenu++;
                String text;
                if (subMenu == 1) {
                    text = "无装备";
                    if (equipment[groupIndex][0] != null) {
                        text = equipment[groupIndex][0].description;
                    }

                    wrapTextBuffer(text, infoBounds[2]);
                }

                if (subMenu == 2) {
                    if (category == 0) {
                        entries = inventory.equipmentEntries;
                    } else {
                        entries = inventory.potionEntries;
                    }

                    text = "无属性";
                    if (entries.size() > 0) {
                        itemSelected = (GoodsEntry) entries.elementAt(0);
                        text = itemSelected.item.description;
                    }
                    wrapTextBuffer(text, infoBounds[2]);
                }

                if (subMenu == 3) {
                    currentItem = (SkillInfo) itemLists[groupIndex][0].elementAt(0);
                    wrapTextBuffer(currentItem.description, infoBounds[2]);
                }
            }

            if (isJustPressed(32768)) {
                // Tab 0 has nothing to focus, so confirm moves focus only for tabs 1 to 5.
                if (subMenu != 0) mode = 1;

                if (subMenu == 1) {
                    selectedSlotIndex = 0;
                    showSelectedSlotInfo();
                }

                if (subMenu == 2) {
                    itemScroll = 0;
                    scrollIndex = 0;
                    if (category == 0) {
                        entries = inventory.equipmentEntries;
                    } else {
                        entries = inventory.potionEntries;
                    }

                    String text = "无属性";
                    if (entries.size() > 0) {
                        itemSelected = (GoodsEntry) entries.elementAt(0);
                        text = itemSelected.item.description;
                    }

                    wrapTextBuffer(text, infoBounds[2]);
                }

                // Tab 5 opens with the slot cursor on slot 0.
                if (subMenu == 5) {
                    archiveIndex = 0;
                }
            }

            if (isJustPressed(524288)) {
                // The character pictures are dropped when the menu closes, and loadTopImages
                // reloads them next time.
                images = null;
                state = 1511;
            }

            // switch to the next enabled group, wrapping after the third
            if (subMenu == 0 && (isJustPressed(8192) || isJustPressed(16384))) {
                // This loop terminates only if at least one groupEnabled entry is 1. startGame()
                // and loadGame set them.
                do {
                    groupIndex++;
                    if (groupIndex > 2) {
                        groupIndex = 0;
                    }
                } while (groupEnabled[groupIndex] == 0);
            }

            if (subMenu == 1 && (isJustPressed(8192) || isJustPressed(16384))) {
                do {
                    groupIndex++;
                    if (groupIndex > 2) {
                        groupIndex = 0;
                    }
                } while (groupEnabled[groupIndex] == 0);
                selectedSlotIndex = 0;
                showSelectedSlotInfo();
            }

            if (subMenu == 3 && (isJustPressed(8192) || isJustPressed(16384))) {
                do {
                    groupIndex++;
                    if (groupIndex > 2) {
                        groupIndex = 0;
                    }
                } while (groupEnabled[groupIndex] == 0);
                itemIndex = 0;
                currentItem = (SkillInfo) itemLists[groupIndex][0].elementAt(itemIndex);
                wrapTextBuffer(currentItem.description, infoBounds[2]);
            }

        } else {

            switch (subMenu) {
                case 0:
                    if (isJustPressed(524288)) {
                        mode = 0;
                    }
                    break;

                case 1:
                    // Equipment tab, in three layers: the replacement list (equipMode), the action
                    // dropdown (selectMode), and the slot list.
                    if (equipMode) {
                        if (isJustPressed(2048)) {
                            if (cardSel > 0) {
                                cardSel--;
                            }

                            // Moving up near the end pulls the window back. With 6 entries and
                            // cardOffset 2, moving the cursor to 1 satisfies 1 <= 6 - 5, and the
                            // window moves to offset 1.
                            if (cardSel <= entries.size() - 5 && cardOffset > 0) {
                                cardOffset--;
                            }

                            String text = "无属性";
                            if (entries.size() > 0) {
                                itemSelected = (GoodsEntry) entries.elementAt(cardSel);
                                text = itemSelected.item.description;
                            }
                            wrapTextBuffer(text, infoBounds[2]);
                        }

                        if (isJustPressed(4096)) {
                            if (cardSel < entries.size() - 1) {
                                cardSel++;
                            }

                            // Moving down shifts the window once the cursor reaches row 4, as long
                            // as more than four entries remain past the offset.
                            if (cardSel >= 4 && cardOffset < entries.size() - 4) {
                                cardOffset++;
                            }

                            String text = "无属性";
                            if (entries.size() > 0) {
                                itemSelected = (GoodsEntry) entries.elementAt(cardSel);
                                text = itemSelected.item.description;
                            }
                            wrapTextBuffer(text, infoBounds[2]);
                        }

                        if (isJustPressed(32768)) {
                            // The wearer's level must reach the gear's requiredLevel. On success
                            // the gear leaves the inventory, any piece already worn goes back into
                            // it, and both layers close.
                            if (itemSelected.item.requiredLevel > characters[groupIndex].level) {
                                showText("等级不够", 0, 0, 0, true);
                            } else {
                                inventory.remove(itemSelected.item);
                                if (equipment[groupIndex][selectedSlotIndex] != null) {
                                    inventory.add(equipment[groupIndex][selectedSlotIndex]);
                                }

                                equipment[groupIndex][selectedSlotIndex] = (Gear) itemSelected.item;
                                equipMode = false;
                                selectMode = false;
                            }
                        }

                        if (isJustPressed(524288)) {
                            equipMode = false;
                            selectMode = false;
                            String text = "无属性";
                            if (equipment[groupIndex][selectedSlotIndex] != null) {
                                text = equipment[groupIndex][selectedSlotIndex].description;
                            }

                            wrapTextBuffer(text, infoBounds[2]);
                        }
                    } else if (selectMode) {
                        if (isJustPressed(2048) && dropdownSel > 0) {
                            dropdownSel--;
                        }

                        if (isJustPressed(4096) && dropdownSel < 2) {
                            dropdownSel++;
                        }

                        if (isJustPressed(32768)) {
                            switch (dropdownSel) {
                                case 0:
                                    int group = groupIndex;
                                    int slot = selectedSlotIndex;
                                    // equipment usable by this group (or by all, type 3) that fits the slot
                                    Vector filtered = new Vector();
                                    for (int i = 0; i < inventory.equipmentEntries.size(); i++) {
                                        GoodsEntry entry;
                                        if (((entry = (GoodsEntry) inventory.equipmentEntries.elementAt(i)).item.owner == group || entry.item.owner == 3) && entry.item.slot == slot) {
                                            filtered.addElement(entry);
                                        }
                                    }
                                    this.entries = filtered;
                                    if (entries.size() > 0) {
                                        itemSelected = (GoodsEntry) entries.elementAt(0);
                                        String text = itemSelected.item.description;
                                        equipMode = true;
                                        cardSel = 0;
                                        cardOffset = 0;
                                        wrapTextBuffer(text, infoBounds[2]);
                                    } else {
                                        showText("没有合适装备", 0, 0, 0, true);
                                    }
                                    break;

                                case 1:
                                    // Removing puts the worn piece back into the inventory and
                                    // empties the slot.
                                    if (equipment[groupIndex][selectedSlotIndex] != null) {
                                        inventory.add(equipment[groupIndex][selectedSlotIndex]);
                                        equipment[groupIndex][selectedSlotIndex] = null;
                                        selectMode = false;
                                        showSelectedSlotInfo();
                                    }
                                    break;

                                case 2:
                                    selectMode = false;
                            }
                        }
                    } else {
                        if (isJustPressed(524288)) {
                            mode = 0;
                        }

                        if (isJustPressed(2048)) {
                            if (selectedSlotIndex > 0) {
                                selectedSlotIndex--;
                            }

                            showSelectedSlotInfo();
                        }

                        if (isJustPressed(4096)) {
                            // The cursor stops at slot 4, the last of five.
                            if (selectedSlotIndex < 4) {
                                selectedSlotIndex++;
                            }

                            showSelectedSlotInfo();
                        }

                        if (isJustPressed(32768)) {
                            selectMode = true;
                        }

                        if (isJustPressed(8192) || isJustPressed(16384)) {
                            do {
                                groupIndex++;
                                if (groupIndex > 2) {
                                    groupIndex = 0;
                                }
                            } while (groupEnabled[groupIndex] == 0);

                            selectedSlotIndex = 0;
                            String text = "无属性";
                            if (equipment[groupIndex][selectedSlotIndex] != null) {
                                text = equipment[groupIndex][selectedSlotIndex].description;
                            }

                            wrapTextBuffer(text, infoBounds[2]);
                        }
                    }
                    break;

                case 2:
                    handleItemMenuInput();
                    break;

                case 3:
                    if (isJustPressed(524288)) {
                        mode = 0;
                    }

                    if (isJustPressed(2048)) {
                        if (itemIndex > 0) {
                            itemIndex--;
                        }
                        currentItem = (SkillInfo) itemLists[groupIndex][0].elementAt(itemIndex);
                        wrapTextBuffer(currentItem.description, infoBounds[2]);
                    }

                    if (isJustPressed(4096)) {
                        // The skill cursor stops at the last entry of the list.
                        if (itemIndex < itemLists[groupIndex][0].size() - 1) {
                            itemIndex++;
                        }

                        currentItem = (SkillInfo) itemLists[groupIndex][0].elementAt(itemIndex);
                        wrapTextBuffer(currentItem.description, infoBounds[2]);
                    }

                    if (isJustPressed(8192) || isJustPressed(16384)) {
                        do {
                            groupIndex++;
                            if (groupIndex > 2) {
                                groupIndex = 0;
                            }
                        } while (groupEnabled[groupIndex] == 0);

                        itemIndex = 0;
                        currentItem = (SkillInfo) itemLists[groupIndex][0].elementAt(itemIndex);
                        wrapTextBuffer(currentItem.description, infoBounds[2]);
                    }
                    break;

                case 4:
                    if (scrolling) {
                        // Help text scrolls 4 pixels per frame while the key is held. It moves
                        // between detailBounds[1] at the top and the point where the last line
                        // reaches the box bottom less 20.
                        if (isKeyHeld(4096) && scrollOffset > detailBounds[1] + detailBounds[3] - 20 - lines.size() * lineHeight) {
                            scrollOffset -= 4;
                        }

                        // Scrolling back up stops once the first line is at detailBounds[1].
                        if (isKeyHeld(2048) && scrollOffset < detailBounds[1]) {
                            scrollOffset += 4;
                        }

                        if (isJustPressed(524288)) {
                            scrolling = false;
                        }
                    } else if (detailOpen) {
                        if (isJustPressed(2048) || isJustPressed(4096)) {
                            // Two-way toggle.
                            confirmChoice = confirmChoice == 0 ? 1 : 0;
                        }

                        // Confirm applies the choice, closes the popup, and starts or stops the
                        // track.
                        if (isJustPressed(32768)) {
                            detailOpen = false;
                            if (confirmChoice == 0) {
                                autoMode = true;
                                playMusic();
                            } else {
                                autoMode = false;
                                stopMusic();
                            }
                        }
                    } else {
                        if (isJustPressed(524288)) {
                            mode = 0;
                        }

                        // The button cursor stays within 0 to 2.
                        if (isJustPressed(2048) && buttonIndex > 0) {
                            buttonIndex--;
                        }

                        if (isJustPressed(4096) && buttonIndex < 2) {
                            buttonIndex++;
                        }

                        if (isJustPressed(32768)) {
                            if (buttonIndex == 1) {
                                detailOpen = true;
                            } else if (buttonIndex == 0) {
                                // Opens a stage 2 confirm with result 11111. run returns to the
                                // title when it is confirmed.
                                showText("是否返回主界面?", 2, 11111, 101, true);
                            } else if (buttonIndex == 2) {
                                scrolling = true;
                                // The help text is wrapped to the detail box less a 20-pixel
                                // margin and starts at the top of the box.
                                wrapTextToPage(menuLabels[0], detailBounds[2] - 20);
                                scrollOffset = detailBounds[1];
                            }
                        }
                    }
                    break;

                case 5:
                    // Save tab. While the confirm is up, flag 262144 overwrites or loads and
                    // 524288 closes it.
                    if (confirmOpen) {
                        if (isJustPressed(262144)) {
                            confirmOpen = false;
                            if (overwriteMode) {
                                saveGame(archiveIndex);
                                // The slot is marked used and labelled after saving, and then the
                                // slot list is saved as well.
                                slotUsed[archiveIndex] = true;
                                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                                // The slot label is the map title followed by hour:minute in
                                // GMT+8. Calendar field 10 is HOUR (12-hour) and 12 is MINUTE,
                                // with no zero padding, so 9:05 shows as 9:5.
                                slotNames[archiveIndex] = new StringBuffer().append(tileMap.mapTitle).append("").append(now.get(10)).append(":").append(now.get(12)).toString();
                                saveSlotList();
                                showText("存档成功", 0, 0, 0, true);
                            } else {
                                mode = 0;
                                // Loading goes through the loading screen. There, updateTimers
                                // releases the current level and calls loadGame(archiveIndex) at
                                // loadCountdown 5.
                                changeState(104, 2, 222);
                            }
                        }

                        if (isJustPressed(524288)) {
                            confirmOpen = false;
                        }
                    } else {
                        if (isJustPressed(524288)) {
                            mode = 0;
                        }

                        // Mode 2 moves within the slot list, and moving up from the first slot
                        // returns focus to the tabs.
                        if (mode == 2) {
                            if (isJustPressed(2048)) {
                                archiveIndex--;
                                if (archiveIndex < 0) {
                                    archiveIndex = 0;
                                    mode = 1;
                                }
                            }

                            if (isJustPressed(4096)) {
                                // The save tab allows slots 0 and 1. The load tab allows 0 to 2,
                                // slot 2 being the one the save point writes.
                                if (archiveMode == 0) {
                                    if (archiveIndex < 1) {
                                        archiveIndex++;
                                    }
                                } else if (archiveIndex < 2) {
                                    archiveIndex++;
                                }
                            }

                            if (isJustPressed(32768)) {
                                if (archiveMode == 0) {
                                    // A used slot asks first with a stage 2 box and overwriteMode
                                    // true. A free slot is written at once.
                                    if (slotUsed[archiveIndex]) {
                                        confirmOpen = true;
                                        overwriteMode = true;
                                        wrapTextToBox("是否覆盖存档？", screenWidth - 50);
                                        dialogStage = 2;
                                    } else {
                                        saveGame(archiveIndex);
                                        slotUsed[archiveIndex] = true;
                                        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                                        slotNames[archiveIndex] = new StringBuffer().append(tileMap.mapTitle).append("").append(now.get(10))
                                                .append(":").append(now.get(12)).toString();
                                        saveSlotList();
                                        showText("存档成功", 0, 0, 0, true);
                                    }
                                } else if (slotUsed[archiveIndex]) {
                                    confirmOpen = true;
                                    overwriteMode = false;
                                    wrapTextToBox("是否读取存档？", screenWidth - 50);
                                    dialogStage = 2;
                                } else {
                                    showText("无存档", 0, 0, 0, true);
                                }
                            }
                        }

                        // Mode 1 is on the tabs: left picks save, right picks load, and down
                        // enters the slot list.
                        if (mode == 1) {
                            if (isJustPressed(8192) && archiveMode == 1) {
                                archiveMode = 0;
                            }

                            if (isJustPressed(16384) && archiveMode == 0) {
                                archiveMode = 1;
                            }

                            if (isJustPressed(4096)) {
                                mode = 2;
                            }
                        }
                    }
            }
        }
    }

    /**
     * Returns to the title: releases the level, reloads the title images, loads the title track,
     * and plays it if music is enabled.
     */
    public final void resetGame() {
        releaseResources();
        loadMenuImages();
        switchMusic(0);
        if (autoMode) {
            playMusic();
        }

        state = 101;
    }

    /**
     * Releases everything tied to the current level: the player pack, map data, path finder,
     * scripts, unit and enemy packs, and one "M13" pack per chest. It then clears the lists.
     * tileMap and scriptEngine must be non-null.
     */
    private void releaseResources() {

        if (player != null) {
            SpritePackCache.release("N01");
        }

        player = null;

        tileMap.clearMap();
        tileMap.triggers.removeAllElements();
        tileMap.buffer = null;

        tileMap = null;
        pathFinder = null;

        scriptEngine.stopAll();

        // Index 0 is the player, whose pack was released above, so the loop starts at 1.
        for (int i = 1; i < allUnits.size(); ++i) {
            Walker walker;
            (walker = (Walker) allUnits.elementAt(i)).releasePack();
        }

        // The player is removed too; the next new game or load creates it again.
        activeUnits.removeAllElements();
        allUnits.removeAllElements();
        for (int i = 0; i < enemies.size(); ++i) {
            Enemy enemy;
            (enemy = (Enemy) enemies.elementAt(i)).releasePack();
        }

        enemies.removeAllElements();

        // One release per chest sprite.
        for (int i = 0; i < chestSprites.size(); ++i) {
            SpritePackCache.release("M13");
        }

        chestSprites.removeAllElements();

        SpritePackCache.cleanup();
    }

  /**
   * Item tab keys in three layers: choosing a target character, the use/back popup, and the list
   * with its category buttons.
   */
  private void handleItemMenuInput()

  {
    if (itemSelectMode) {
      if (isJustPressed(2048)) {
        targetCursor--;
        if (targetCursor < 0) {
          // The target cursor wraps at both ends.
          targetCursor = targetNames.size() - 1;
        }
      }
      if (isJustPressed(4096)) {
        targetCursor++;
        if (targetCursor > targetNames.size() - 1) {
          targetCursor = 0;
        }
      }
      if (isJustPressed(32768)) {
        // look up the chosen character by name
        int i = 0;
        // targetNames holds the names of enabled characters, so a match is expected. With no
        // match, i ends at characters.length.
        while (i < characters.length) {
          if (characters[i].name.equals(targetNames.elementAt(targetCursor))) break;
          i++;
        }
        // Equipment goes into the matching slot of the chosen character after the level check.
        // Owner 0 to 2 restricts it to that character, and 3 allows anyone.
        if (category == 0) {
          if (characters[i].level < itemSelected.item.requiredLevel)
          {
            showText("等级不够", 0, 0, 0, true);
          } else if ((itemSelected.item.owner <= 2) && (itemSelected.item.owner != i))
          {
            showText("专属物品，此人不可使用", 0, 0, 0, true);
          } else {
            // Any piece already in that slot returns to the inventory.
            inventory.remove(itemSelected.item);
            if (equipment[i][itemSelected.item.slot] != null) {
              inventory.add(equipment[i][itemSelected.item.slot]);
            }
            equipment[i][itemSelected.item.slot] = ((Gear)itemSelected.item);
            showItemInfoPanel = false;
            itemSelectMode = false;
            showText("已装备", 0, 0, 0, true);
            refreshItemList();
          }
        } else if (itemSelected.item.tier != 7) {
          inventory.remove(itemSelected.item);
          characters[i].mp += itemSelected.item.mpRestore;
          // MP is capped at baseMaxMp plus getGearMaxMp(). For example, 40 + 10 caps it
          // at 50 even if the item would push it to 55.
          if (characters[i].mp > characters[i].baseMaxMp + characters[i].getGearMaxMp())
            characters[i].mp = (characters[i].baseMaxMp + characters[i].getGearMaxMp());
          characters[i].hp += itemSelected.item.hpRestore;
          // hp is capped the same way as mp.
          if (characters[i].hp > characters[i].baseMaxHp + characters[i].getGearMaxHp()) {
            characters[i].hp = (characters[i].baseMaxHp + characters[i].getGearMaxHp());
          }
          characters[i].rage += itemSelected.item.rageRestore;
          // Rage never ends above maxRage.
          if (characters[i].rage > characters[i].maxRage)
            characters[i].rage = characters[i].maxRage;
          showItemInfoPanel = false;
          itemSelectMode = false;
          showText("已使用", 0, 0, 0, true);
          refreshItemList();
        }
        else {
          showText("该道具无法使用", 0, 0, 0, true);
        }
      }
      // Cancel closes both the target list and the popup.
      if (isJustPressed(524288)) {
        itemSelectMode = false;
        showItemInfoPanel = false;
      }
      
    }
    else if (showItemInfoPanel) {
      if ((isJustPressed(2048)) || (isJustPressed(4096)))
      {
        // With two entries, + 1 mod 2 toggles between them.
        actionMenuIndex = ((actionMenuIndex + 1) % 2);
      }
      if (isJustPressed(32768)) {
        switch (actionMenuIndex) {
        case 0: 
          itemSelectMode = true;
          showItemInfoPanel = false;
          targetCursor = 0;
          targetNames = new Vector();
          // Only enabled characters can be chosen.
          for (int i = 0; i < groupEnabled.length; i++) {
            if (groupEnabled[i] == 1) {
              targetNames.addElement(characters[i].name);
            }
          }
          break;
        case 1: 
          showItemInfoPanel = false;
          actionMenuIndex = 0;
          break;
        }
        
      }
    }
    else {
      if (isJustPressed(524288)) {
        mode = 0;
      }
      // The list is entered only when it has entries.
      if ((mode == 2) && (entries.size() > 0))
      {
        if (isJustPressed(2048)) {
          itemScroll--;
          if (itemScroll < 0) {
            itemScroll = 0;
            mode = 1;
          }
          // scrollIndex is the first visible row of a three-row window. It follows the cursor so the
          // cursor stays in view.
          if ((itemScroll <= entries.size() - 3) && (scrollIndex > 0)) {
            scrollIndex -= 1;
          }
          
          String str = "无属性";
          if (entries.size() > 0) {
            itemSelected = ((GoodsEntry)entries.elementAt(itemScroll));
            str = itemSelected.item.description;
          }
          wrapTextBuffer(str, infoBounds[2]);
        }
        if (isJustPressed(4096)) {
          if (itemScroll < entries.size() - 1)
            itemScroll += 1;
          // Moving down, the three-row window follows once the cursor reaches row 2, until
          // scrollIndex reaches entries.size() - 3. With 5 entries the window stops at 2.
          if ((itemScroll >= 2) && (scrollIndex < entries.size() - 3)) {
            scrollIndex += 1;
          }
          
          String str = "无属性";
          if (entries.size() > 0) {
            itemSelected = ((GoodsEntry)entries.elementAt(itemScroll));
            str = itemSelected.item.description;
          }
          wrapTextBuffer(str, infoBounds[2]);
        }
        if (isJustPressed(32768)) {
          showItemInfoPanel = true;
        }
      }
      if (mode == 1) {
        // The first if forces category to 0, so this key always shows equipment. The matching
        // key below always shows consumables.
        if (isJustPressed(8192)) {
          if (category == 1) category = 0;
          if (category == 0) {
            entries = inventory.equipmentEntries;
          } else {
            entries = inventory.potionEntries;
          }
          String str = "无属性";
          if (entries.size() > 0) {
            itemSelected = ((GoodsEntry)entries.elementAt(0));
            str = itemSelected.item.description;
          }
          wrapTextBuffer(str, infoBounds[2]);
        }
        if (isJustPressed(16384)) {
          if (category == 0) category = 1;
          if (category == 0) {
            entries = inventory.equipmentEntries;
          } else {
            entries = inventory.potionEntries;
          }
          String str = "无属性";
          if (entries.size() > 0) {
            itemSelected = ((GoodsEntry)entries.elementAt(0));
            str = itemSelected.item.description;
          }
          wrapTextBuffer(str, infoBounds[2]);
        }
        if ((isJustPressed(4096)) && 
          (entries.size() > 0)) {
          mode = 2;
        }
      }
    }
  }

  /**
   * Called after an item leaves the list. It pulls the cursor back if it fell off the end, returns
   * focus to the category buttons when the list is empty, narrows the window, and refreshes the
   * description.
   */
  private void refreshItemList()

  {
    // An item used up from the last row leaves the cursor one past the end, so it steps back once.
    if (itemScroll > entries.size() - 1)
      itemScroll -= 1;
    if (itemScroll < 0) {
      itemScroll = 0;
      mode = 1;
    }
    if ((scrollIndex > entries.size() - 3) && (scrollIndex > 0))
      scrollIndex -= 1;
    String str = "无属性";
    if (entries.size() > 0) {
      itemSelected = ((GoodsEntry)entries.elementAt(itemScroll));
      str = itemSelected.item.description;
    }
    wrapTextBuffer(str, infoBounds[2]);
  }

  /**
   * Shows the description of the gear in the selected slot, or "无属性" when the slot is empty.
   */
  private void showSelectedSlotInfo()

  {
    String str = "无属性";
    if (equipment[groupIndex][selectedSlotIndex] != null)
      str = equipment[groupIndex][selectedSlotIndex].description;
    wrapTextBuffer(str, infoBounds[2]);
  }

  /**
   * Draws the shop over the world: either the three-option box or the goods list with scroll bar,
   * description and gold, then the confirm box when one is open.
   */
  private void paintShop(Graphics g, int x, int y, int width, int height)

  {
    paintWorld(g);
    if (listMode) {
      drawPanelBox(g, x, y, offset);
      for (int i = 0; i < groupListPositions.length; i++) {
        paintBar(g, x + groupListPositions[i][0] + offset[0], y + groupListPositions[i][1] + offset[1], listItemSize[0], i == shopMenuIndex);
        
        // Labels are centred on the screen by the width length * (glyphWidth + 4) - 4.
        textRenderer.drawText(g, listLabels[i], screenWidth / 2 - (listLabels[i].length() * (textRenderer.glyphWidth + 4) - 4) / 2, y + groupListPositions[i][1] + 5 + offset[1], 4);
      }
      
    }
    else
    {
      drawBackground(g, x, y);
      g.setColor(2252222);
      // The same three-layer frame as drawFrame, drawn at rectBounds.
      g.fillRoundRect(x + rectBounds[0], y + rectBounds[1], rectBounds[2], rectBounds[3], 12, 12);
      g.setColor(4763897);
      g.fillRoundRect(x + rectBounds[0] + 1, y + rectBounds[1] + 1, rectBounds[2] - 2, rectBounds[3] - 2, 12, 12);
      g.setColor(2252222);
      g.fillRoundRect(x + rectBounds[0] + 3, y + rectBounds[1] + 3, rectBounds[2] - 6, rectBounds[3] - 6, 12, 12);
      for (int i = 0; i < listRowPositions.length; i++) {
        // A row is highlighted when selectedIndex equals its absolute index, which is listScroll plus
        // the row number.
        paintBar(g, x + listRowPositions[i][0], y + listRowPositions[i][1], rowSize[0], selectedIndex == i + listScroll);
        if (listScroll + i < entries.size())
          if (shopMenuIndex == 0) {
            // The entry type depends on shopMenuIndex: Goods when it is 0, otherwise GoodsEntry
            // with a count.
            Goods goods = (Goods)entries.elementAt(listScroll + i);
            g.setColor(16777215);
            g.drawString(goods.name, x + listRowPositions[i][0] + 16, y + listRowPositions[i][1] + (rowSize[1] - lineHeight) / 2 + 2, 0);
          }
          else {
            GoodsEntry entry = (GoodsEntry)entries.elementAt(listScroll + i);
            g.setColor(16777215);
            g.drawString(entry.item.name + "x" + entry.count, x + listRowPositions[i][0] + 16, y + listRowPositions[i][1] + (rowSize[1] - lineHeight) / 2 + 2, 0);
          }
      }
      // The item count passed is at least three, so a short list fills the bar.
      drawScrollBar(g, x + scrollBarBounds[0], y + scrollBarBounds[1], scrollBarBounds[2], scrollBarBounds[3], entries.size() > 3 ? entries.size() : 3, shopVisibleRows, listScroll);
      
      drawShadowBox(g, x, y, descriptionBounds);
      for (int i = 0; i < dialogLines.size(); i++) {
        String line = (String)dialogLines.elementAt(i);
        g.setColor(16777215);
        g.drawString(line, x + descriptionBounds[0] + 5, y + descriptionBounds[1] + 3 + i * lineHeight, 0);
      }
      // Gold is drawn just below the description box.
      g.drawString("金钱：" + Hero.gold, x + descriptionBounds[0], y + descriptionBounds[1] + descriptionBounds[3], 0);
    }
    if (confirmPending) {
      drawFrameBox(g, dialogBounds);
      g.setColor(16777215);
      // charCodes runs in parallel with the characters of all boxLines joined together. The
      // index therefore restarts every paint and keeps counting across lines.
      charIndex = 0;
      for (int i = 0; i < boxLines.size(); i++) {
        String line = (String)boxLines.elementAt(i);
        // Each line is centred in the box width.
        int m = boxX + (boxWidth - font.stringWidth(line)) / 2;
        for (int n = 0; n < line.length(); n++)
        {
          // each character may carry its own color code
          char c = line.charAt(n);
          if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
            g.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
          }
          g.drawChar(c, m, dialogBounds[1] + 10 + i * font.getHeight(), 0);
          m += g.getFont().charWidth(c);
          charIndex += 1;
        }
      }
      g.setColor(16777215);
      g.drawString("确定", dialogBounds[0] + 5, dialogBounds[1] + dialogBounds[3] - lineHeight - 2, 0);
      g.drawString("取消", dialogBounds[0] + dialogBounds[2] - font.stringWidth("取消") - 5, dialogBounds[1] + dialogBounds[3] - lineHeight - 2, 0);
    }
  }

  /**
   * Draws a horizontal bar of the given width from a 12-pixel left cap, repeated 12-pixel middle
   * tiles and a right cap. The middle gets (width-24)/12 whole tiles. For example, width 100 gives
   * 6 tiles covering 72 pixels.
   */
  private void paintBar(Graphics g, int x, int y, int width, boolean selected)

  {
    Image image;
    if (selected) {
      image = cardImages[1];
    } else {
      image = cardImages[0];
    }
    int i = (width - 24) / 12;
    for (int j = 0; j < i; j++)
      drawImageClipped(g, image, 12, 0, 12, image.getHeight(), x + 12 + j * 12, y, 0);
    drawImageClipped(g, image, 0, 0, 12, image.getHeight(), x, y, 0);
    drawRegionClipped(g, image, 0, 0, 12, image.getHeight(), 2, x + width - 12, y, 0);
  }

  /**
   * Save tab: the save and load tabs, then three slot bars labelled with slotNames or "无存档".
   */
  private void paintSavePanel(Graphics g, int x, int y)

  {
    drawPanelBox(g, x, y, savePanelBounds);
    Image image;
    for (int i = 0; i < tabPositions.length; i++) {
      if (archiveMode == i) {
        if (mode == 1) {
          g.drawImage(buttonImages[2], x + tabPositions[i][0], y + tabPositions[i][1], 0);
        } else {
          g.drawImage(buttonImages[1], x + tabPositions[i][0], y + tabPositions[i][1], 0);
        }
      } else {
        g.drawImage(buttonImages[0], x + tabPositions[i][0], y + tabPositions[i][1], 0);
      }
      textRenderer.drawText(g, tabLabels[i], x + tabPositions[i][0] + 6, y + tabPositions[i][1] + 4, 0);
    }
    
    drawPanelBox(g, x, y, tabsBounds);
    for (int i = 0; i < slotPositions.length; i++) {
      // Slots are highlighted only while focus is in the list (mode 2).
      if ((archiveIndex == i) && (mode == 2)) {
        image = cardImages[1];
      } else {
        image = cardImages[0];
      }
      // A 96-pixel slot bar holds six middle tiles.
      int j = (slotSize[0] - 24) / 12;
      for (int k = 0; k < j; k++)
        drawImageClipped(g, image, 12, 0, 12, image.getHeight(), x + slotPositions[i][0] + 12 + k * 12, y + slotPositions[i][1], 0);
      drawImageClipped(g, image, 0, 0, 12, image.getHeight(), x + slotPositions[i][0], y + slotPositions[i][1], 0);
      drawRegionClipped(g, image, 0, 0, 12, image.getHeight(), 2, x + slotPositions[i][0] + slotSize[0] - 12, y + slotPositions[i][1], 0);
      if (slotUsed[i]) {
        g.setColor(16777215);
        g.drawString(slotNames[i], x + slotPositions[i][0] + (slotSize[0] - font.stringWidth(slotNames[i])) / 2, y + slotPositions[i][1] + 2, 0);
      }
      else {
        g.setColor(16777215);
        g.drawString("无存档", x + slotPositions[i][0] + 13, y + slotPositions[i][1] + 2, 0);
      }
    }
  }

  /**
   * System tab: three buttons, the on/off popup beside button 1, and the clipped help text while
   * it is scrolling.
   */
  private void paintSystemPanel(Graphics g, int x, int y) {
    for (int i = 0; i < menuButtonPositions.length; i++) {
      drawBarRow(g, x + menuButtonPositions[i][0], y + menuButtonPositions[i][1], menuButtonSize[0], i == buttonIndex);
      g.setColor(16777215);
      textRenderer.drawText(g, buttonLabels[i], x + menuButtonPositions[i][0] + (menuButtonSize[0] - buttonLabels[i].length() * textRenderer.glyphWidth) / 2, y + menuButtonPositions[i][1] + (menuButtonSize[1] - 14) / 2, 0);
    }
    
    int j;
    int i;
    if (detailOpen) {
      // The popup opens 30 pixels right and 10 pixels down from the music button.
      j = x + menuButtonPositions[1][0] + 30;
      i = y + menuButtonPositions[1][1] + 10;
      drawPopupBox(g, j, i, 44, 48);
      for (int k = 0; k < subButtons.length; k++) {
        if (confirmChoice == k) {
          g.drawImage(buttonImages[2], j + 2, i + 2 + k * 22, 0);
        }
        else {
          g.drawImage(buttonImages[0], j + 2, i + 2 + k * 22, 0);
        }
        g.setColor(16777215);
        // Labels are centred by one glyph's width, which fits one-character labels.
        textRenderer.drawText(g, onOffLabels[k], j + (44 - textRenderer.glyphWidth) / 2, i + 4 + k * 22, 0);
      }
    }
    if (scrolling) {
      drawShadowBox(g, x, y, detailBounds);
      // Clips to the detail box minus a 10-pixel margin. Lines are shifted by scrollOffset so
      // scrolled text is cut off at the edges.
      g.setClip(x + detailBounds[0] + 10, y + detailBounds[1] + 10, detailBounds[2] - 20, detailBounds[3] - 20);
      g.setColor(16777215);
      for (j = 0; j < lines.size(); j++)
        g.drawString((String)lines.elementAt(j), x + detailBounds[0] + 10, y + scrollOffset + j * lineHeight + 10, 0);
    }
  }

  /**
   * Skill tab: the name down the left, four rows of skills from itemLists[groupIndex][0], and the
   * info box.
   */
  private void paintSkillPanel(Graphics g, int x, int y)

  {
    drawPanelBox(g, x, y, infoRect);
    // the character's name is drawn one glyph at the top and one at the bottom
    String name = characters[groupIndex].name;
    textRenderer.drawText(g, name.substring(0, 1), x + infoRect[0] + 2, y + infoRect[1] + 40, 8);
    textRenderer.drawText(g, name.substring(1, 2), x + infoRect[0] + 2, y + infoRect[1] + infoRect[3] - 40 - 14, 8);
    for (int i = 0; i < infoBarPositions.length; i++) {
      // Highlighted only while focus is in the panel, because drawBarRow also checks for mode 1.
      drawBarRow(g, x + infoBarPositions[i][0], y + infoBarPositions[i][1], tabButtonSize[0], i == itemIndex);
      if (i < itemLists[groupIndex][0].size()) {
        SkillInfo skill = (SkillInfo)itemLists[groupIndex][0].elementAt(i);
        g.setColor(16777215);
        g.drawString(skill.name, x + infoBarPositions[i][0] + (tabButtonSize[0] - font.stringWidth(skill.name)) / 2, y + infoBarPositions[i][1] + (tabButtonSize[1] - font.getHeight()) / 2 + 2, 0);
      }
    }
    
    drawShadowBox(g, x, y, infoBounds);
    for (int i = 0; i < dialogLines.size(); i++) {
      String line = (String)dialogLines.elementAt(i);
      g.setColor(16777215);
      g.drawString(line, x + infoBounds[0] + 5, y + infoBounds[1] + 3 + i * lineHeight, 0);
    }
  }

    // 绘制道具栏界面
    private void paintItemPanel(Graphics g, int x, int y) {
        // 绘制类别按钮面板
        drawPanelBox(g, x, y, itemPanelBounds);

        // 绘制类别按钮
        for (int i = 0; i < buttonPositions.length; i++) {
            // 选中的按钮使用不同颜色底图
            if (category == i) {
                // Skin 2 marks the category while focus is on the category buttons (mode 1), and
                // skin 1 while focus is in the list.
                if (mode == 1) {
                    g.drawImage(buttonImages[2], x + buttonPositions[i][0], y + buttonPositions[i][1], 0);
                } else {
                    g.drawImage(buttonImages[1], x + buttonPositions[i][0], y + buttonPositions[i][1], 0);
                }
            } else {
                g.drawImage(buttonImages[0], x + buttonPositions[i][0], y + buttonPositions[i][1], 0);
            }
            textRenderer.drawText(g, itemNames[i], x + buttonPositions[i][0] + 6, y + buttonPositions[i][1] + 4, 0);
        }

        // 绘制装备列表面板
        drawPanelBox(g, x, y, subPanelBounds);

        // 绘制装备列表项（装备名称和数量）
        for (int i = 0; i < rowPositions.length; i++) {
            Image cardImg;
            // itemScroll is an absolute index into entries, while i is a visible slot, so the two
            // are compared through i + scrollIndex. The row is highlighted only while focus is on
            // the list (mode 2).
            if (itemScroll == i + scrollIndex && mode == 2) {
                cardImg = cardImages[1]; // 选中行使用高亮卡牌背景
            } else {
                cardImg = cardImages[0]; // 普通行使用默认卡牌背景
            }
            // 绘制卡牌背景（分段绘制实现拉伸效果）
            int cardMiddleCount = (itemRowSize[0] - 24) / 12; // 计算中间卡牌段数量
            for (int j = 0; j < cardMiddleCount; j++) {
                drawImageClipped(g, cardImg, 12, 0, 12, cardImg.getHeight(), x + rowPositions[i][0] + 12 + j * 12, y + rowPositions[i][1], 0);
            }
            drawImageClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), x + rowPositions[i][0], y + rowPositions[i][1], 0); // 左侧边框
            drawRegionClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), 2, x + rowPositions[i][0] + itemRowSize[0] - 12, y + rowPositions[i][1], 0); // 右侧边框

            // 绘制装备名称和数量（左对齐，垂直居中）
            if (i + scrollIndex < entries.size()) {
                GoodsEntry entry = (GoodsEntry) entries.elementAt(i + scrollIndex);
                g.setColor(0xFFFFFF); // 白色文字
                g.drawString(entry.item.name + "x" + entry.count,
                        x + rowPositions[i][0] + 4,
                        y + rowPositions[i][1] + (itemRowSize[1] - font.getHeight()) / 2 + 2,
                        0);
            }
        }

        // 绘制滚动进度条
        drawScrollBar(g, x + itemScrollBarBounds[0], y + itemScrollBarBounds[1],
                itemScrollBarBounds[2], itemScrollBarBounds[3],
                entries.size() > 3 ? entries.size() : 3, itemVisibleRows, scrollIndex);

        // 绘制信息区域
        drawShadowBox(g, x, y, infoBounds);

        for (int i = 0; i < dialogLines.size(); i++) {
            String line = (String) dialogLines.elementAt(i);
            g.setColor(0xFFFFFF); // 白色文字
            g.drawString(line,
                    x + infoBounds[0] + 5,
                    y + infoBounds[1] + 3 + i * lineHeight,
                    0);
        }

        // 绘制操作子菜单
        if (showItemInfoPanel) {
            // This assumes itemScroll - scrollIndex is a valid slot of rowPositions, meaning the
            // selected row must be on screen while a popup is open. The popup is offset 30 pixels
            // right and 10 pixels down from that row.
            int menuX = x + rowPositions[itemScroll - scrollIndex][0] + 30;
            int menuY = y + rowPositions[itemScroll - scrollIndex][1] + 10;

            // 绘制子菜单背景框（圆角矩形）
            drawPopupBox(g, menuX, menuY, 44, 48);

            // 绘制子菜单选项（选中项使用高亮按钮）
            for (int j = 0; j < subButtons.length; j++) {
                if (actionMenuIndex == j) {
                    g.drawImage(buttonImages[2], menuX + 2, menuY + 2 + j * 22, 0); // 选中项底图
                } else {
                    g.drawImage(buttonImages[0], menuX + 2, menuY + 2 + j * 22, 0); // 普通项底图
                }
                textRenderer.drawText(g, subButtons[j], menuX + 2 + 6, menuY + 2 + j * 22 + 4, 0);
            }
        }

        // 绘制下拉菜单
        if (itemSelectMode) {
            int menuX = x + rowPositions[itemScroll - scrollIndex][0] + 30;
            int menuY = y + rowPositions[itemScroll - scrollIndex][1] + 10;

            // 绘制下拉菜单背景框
            drawPopupBox(g, menuX, menuY, 44, targetNames.size() * 22 + 4);

            // 绘制下拉菜单项
            for (int j = 0; j < targetNames.size(); j++) {
                if (targetCursor == j) {
                    g.drawImage(buttonImages[2], menuX + 2, menuY + 2 + j * 22, 0); // 选中项底图
                } else {
                    g.drawImage(buttonImages[0], menuX + 2, menuY + 2 + j * 22, 0); // 普通项底图
                }

                textRenderer.drawText(g, (String) targetNames.elementAt(j), menuX + 2 + 6, menuY + 2 + j * 22 + 4, 0);
            }
        }
    }

    // 绘制标准面板框（边框+背景）
    private static void drawPanelBox(Graphics g, int hOffset, int vOffset, int[] bounds) {
        // 绘制外层高亮边框
        g.setColor(0x7AC8FF);
        // The inner fill is inset by 2 pixels, leaving a 2-pixel light border.
        g.fillRoundRect(hOffset + bounds[0], vOffset + bounds[1], bounds[2], bounds[3], 5, 5);

        // 绘制内层背景
        g.setColor(0x1184B6);
        g.fillRoundRect(hOffset + bounds[0] + 2, vOffset + bounds[1] + 2, bounds[2] - 4, bounds[3] - 4, 5, 5);
    }

    // 绘制信息框（用于文本显示区域）
    static void drawShadowBox(Graphics g, int hOffset, int vOffset, int[] bounds) {
        // 绘制外框
        g.setColor(0x0673B4);
        g.fillRoundRect(hOffset + bounds[0], vOffset + bounds[1], bounds[2], bounds[3], 5, 5);

        // 绘制背景
        g.setColor(0x002f49);
        g.fillRoundRect(hOffset + bounds[0] + 2, vOffset + bounds[1] + 2, bounds[2] - 4, bounds[3] - 4, 5, 5);
    }

    // 绘制弹出框（子菜单/下拉菜单背景）
    private static void drawPopupBox(Graphics g, int xPos, int yPos, int width, int height) {
        g.setColor(0x7AC8FF);
        g.fillRoundRect(xPos, yPos, width, height, 5, 5);
        g.setColor(0x1184B6);
        g.fillRoundRect(xPos + 2, yPos + 2, width - 4, height - 4, 5, 5);
    }

    /**
     * Draws the panel background image with its top-left corner at the given point.
     */
    private void drawBackground(Graphics g, int xPos, int yPos) {
        g.drawImage(this.backgroundImage, xPos, yPos, 0);
    }

    // 绘制按钮行（卡片样式）
    private void drawBarRow(Graphics g, int xPos, int yPos, int width, boolean selected) {
        Image cardImg;
        // The highlight also needs mode 1, so rows drawn by this method are plain whenever focus
        // is at another level.
        if (selected && mode == 1) {
            cardImg = cardImages[1]; // 选中行使用高亮卡牌背景
        } else {
            cardImg = cardImages[0]; // 普通行使用默认卡牌背景
        }
        // 绘制卡牌背景（分段绘制实现拉伸效果）
        int cardMiddleCount = (width - 24) / 12; // 计算中间卡牌段数量
        for (int j = 0; j < cardMiddleCount; j++) {
            drawImageClipped(g, cardImg, 12, 0, 12, cardImg.getHeight(), xPos + 12 + j * 12, yPos, 0);
        }
        drawImageClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), xPos, yPos, 0); // 左侧边框
        drawRegionClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), 2, xPos + width - 12, yPos, 0); // 右侧边框
    }

    /**
     * On/off screen: two bars 37 pixels apart with centred labels, plus the soft key labels.
     */
    private void drawButtons(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x1184B6);
        g.fillRect(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < this.onOffLabels.length; i++) {
            // 根据当前状态确定按钮底图
            drawBarRow(g,
                    this.buttonRect[0],
                    this.buttonRect[1] + ((this.buttonRect[3] + 12) * i),
                    this.buttonRect[2], i == this.confirmChoice);// 选中项使用高亮按钮

            g.setColor(0xFFFFFF); // 白色文本
            g.drawString(this.onOffLabels[i],
                    this.buttonRect[0] + ((this.buttonRect[2] - font.stringWidth(this.onOffLabels[i])) / 2),
                    this.buttonRect[1] + (this.buttonRect[3] + 12) * i + (this.buttonRect[3] - font.getHeight()) / 2 + 2,
                    0); // 水平居中
        }

        g.setColor(0xFFFFFF); // 白色文本
        g.drawString("确定", 5, screenHeight - lineHeight, 0);
        g.drawString("返回", screenWidth - (cjkCharWidth << 1) - 5, screenHeight - lineHeight, 0);
    }

    // 用数字图片绘制数值（extraNumber 不为 -1 时追加分隔符和第二个数值）
    public static void drawNumber(Graphics g, int xPos, int yPos, int number, int extraNumber) {
        // Each digit is a 10 by 12 cell of digitImage at x = digit * 10, and the cell at x 100 is
        // the separator. For 42 with extra 100, 4 and 2 go at x and x + 10, the separator at x +
        // 20, and 1, 0, 0 from x + 30.
        char[] digits = String.valueOf(number).toCharArray();
        // 逐个绘制数字图片（每个数字10像素宽）
        for (int i = 0; i < digits.length; i++) {
            drawImageClipped(g, digitImage, (digits[i] - 48) * 10, 0, 10, 12, xPos + i * 10, yPos, 0);
        }

        if (extraNumber != -1) {
            char[] extraDigits = String.valueOf(extraNumber).toCharArray();
            for (int i = 0; i < extraDigits.length; i++) {
                drawImageClipped(g, digitImage, (extraDigits[i] - 48) * 10, 0, 10, 12, xPos + 10 + digits.length * 10 + i * 10, yPos, 0);
            }
            // 绘制分隔符
            drawImageClipped(g, digitImage, 100, 0, 10, 12, xPos + digits.length * 10, yPos, 0);
        }
    }

    // 绘制垂直滚动条
    static void drawScrollBar(Graphics g, int xPos, int yPos, int width, int height, int itemCount, int visibleCount, int scrollPos) {
        // Draws the outline first, then a bar sized to the visible share.
        g.setColor(0x77CCFF);
        g.drawRect(xPos, yPos, width - 1, height - 1);

        // An itemCount of 0 draws just the outline, which avoids dividing by zero.
        if (itemCount != 0) {
            // The bar is proportional to visibleCount. For example, with height 102, 3 visible of
            // 10 items, the bar is 100 * 3 / 10 = 30 pixels.
            int barHeight = (height - 2) * visibleCount / itemCount;
            g.setColor(0x5BFF5B);
            if (itemCount <= visibleCount) {
                g.fillRect(xPos + 1, yPos + 1, width - 2, height - 2);
            } else {
                // This branch runs only when itemCount > visibleCount, so the divisor here is never
                // zero.
                g.fillRect(xPos + 1,
                        yPos + 1 + scrollPos * ((height - 2) * (itemCount - visibleCount) / itemCount) / (itemCount - visibleCount),
                        width - 2, barHeight);
            }
        }
    }

    // 裁剪区域绘制图片（基于Graphics类的drawImage实现）
    public static void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor) {
        // The current clip is saved and restored so callers keep theirs. The anchor argument is
        // not used.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Clipping to the target box and shifting the whole image by (-srcX, -srcY) makes only the
        // width-by-height region starting at (srcX, srcY) appear at (destX, destY).
        g.setClip(destX, destY, width, height);
        g.drawImage(image, destX - srcX, destY - srcY, 0);
        // 恢复原始裁剪区域
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // 绘制裁剪区域图片（基于Graphics类的drawRegion实现）
    public static void drawRegionClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        // drawRegion accepts transforms 0 to 7, and larger values fall back to 0.
        if (transform > 7) {
            transform = 0;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Transforms 4 to 7 include a 90 or 270 degree rotation, which swaps width and height on
        // screen, so the clip swaps them too.
        if (transform < 4) {
            g.setClip(destX, destY, width, height);
        } else {
            g.setClip(destX, destY, height, width);
        }
        g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // 绘制描边文本
    private static void drawOutlinedText(Graphics g, int textColor, int ignoredOutlineColor, String text, int xPos, int yPos, int anchor) {
        // 绘制黑色描边
        g.setColor(0);
        // The outline colour and anchor arguments are not used. The outline is drawn black in
        // eight directions, all with TOP | HCENTER.
        g.drawString(text, xPos - 1, yPos, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos + 1, yPos, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos, yPos - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos, yPos + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos - 1, yPos - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos + 1, yPos - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos - 1, yPos + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos + 1, yPos + 1, Graphics.TOP | Graphics.HCENTER);

        // 绘制主文本
        g.setColor(textColor);
        g.drawString(text, xPos, yPos, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Main game loop, run on its own thread until quit is set. Each pass updates the current
     * state, repaints, then sleeps for whatever is left of the frame budget. While paused, or when
     * active is false, the loop spins without updating, painting or sleeping.
     */
    public final void run() {
        while (!quit) {
            // The wall-clock start of this frame, for the sleep calculation.
            long frameStart = System.currentTimeMillis();
            if (!paused && active) {
                // Keeps frameTick within 0 to 120.
                if (++frameTick > 120L) {
                    frameTick = 0L;
                }

                // The presses, releases and held keys gathered since the last frame are latched,
                // then the pending masks are cleared. heldKeys is latched but not reset here.
                pressedKeys = pendingPressed;
                frameReleasedKeys = pendingReleased;
                frameHeldKeys = heldKeys;
                pendingPressed = 0;
                pendingReleased = 0;

                try {
                    // The pause screen is handled before the dialog check, so an open dialog does
                    // not block resuming.
                    if (state == 48) {
                        handlePauseInput();
                    } else if (dialogOpen) {
                        if (dialogStage <= 1) {
                            // isAnyKeyHeld reads the live mask, which showText cleared, so the key
                            // that opened the box must be pressed again to close it.
                            if (isAnyKeyHeld()) {
                                dialogOpen = false;
                            }

                            // Chests keep animating in the world while the box is up.
                            if (state == 1511) {
                                updateChests();
                            }
                        } else if (dialogStage == 2) {
                            // 262144 confirms the dialog, 524288 cancels it
                            if (isJustPressed(262144)) {
                                if (dialogResult == 0) {
                                    // Confirming a result 0 box saves to slot 2. This is the box
                                    // the save point NPC opens, and the slot gets the same label
                                    // format as the save panel uses.
                                    saveGame(2);
                                    slotUsed[2] = true;
                                    final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                                    // Calendar.HOUR is the 12-hour field and the minute is not
                                    // zero padded.
                                    slotNames[2] = tileMap.mapTitle + "" + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE);
                                    saveSlotList();
                                    dialogOpen = false;
                                    showText("存档成功", 0, 0, 0, true);
                                }

                                if (dialogResult == 12345) {
                                    // Exit screen with cancel turned into quit.
                                    state = 999;
                                    exitEnabled = true;
                                    dialogOpen = false;
                                }

                                // 11111 returns to the title. switchMusic(0) runs both before and
                                // after the level is unloaded, so the menu track is selected
                                // whichever way releaseResources leaves the music.
                                if (dialogResult == 11111) {
                                    switchMusic(0);
                                    if (autoMode) {
                                        playMusic();
                                    }

                                    releaseResources();
                                    loadMenuImages();
                                    switchMusic(0);
                                    state = 101;
                                    clearKeys();
                                    dialogOpen = false;
                                }
                            }

                            // Cancel closes the box for result 11111 and for targets 0 and 101.
                            if (isJustPressed(524288)) {
                                if (dialogResult == 11111) {
                                    dialogOpen = false;
                                } else {
                                    if (dialogTarget == 0) {
                                        dialogOpen = false;
                                    }

                                    if (dialogTarget == 101) {
                                        dialogOpen = false;
                                    }
                                }
                            }
                        }
                    } else {
                        switch (state) {
                            case 0:
                                // introTimer starts at 20 and passes 55 after 36 frames, about 3.6
                                // seconds. The title track is then loaded in a stopped state and
                                // the timer parked at 100 so this runs once.
                                if (introTimer < 70) {
                                    introTimer++;
                                    if (introTimer > 55) {
                                        stopMusic();
                                        switchMusic(0);
                                        introTimer = 100;
                                    }
                                }
                                break;
                            case 2:
                                updateTimers();
                                break;
                            case 5:
                                if (isJustPressed(32768)) {
                                    player.velocityX = 0;
                                    player.velocityY = 0;
                                    changeState(5, 3, 3);
                                }
                                break;
                            case 22:
                                // The wipe runs from 10 down past 0, which takes 11 frames. The
                                // loading screen then runs with origin 22, and updateTimers moves
                                // the player to the destination map.
                                closeWipeTimer--;
                                if (closeWipeTimer < 0) {
                                    closeWipeTimer = 10;
                                    changeState(22, 2, 222);
                                }
                                break;
                            case 38:
                                // Flag 262144 turns music on and starts the intro, while 524288
                                // starts it silent.
                                if (isJustPressed(262144)) {
                                    autoMode = true;
                                    state = 0;
                                    playMusic();
                                }

                                if (isJustPressed(524288)) {
                                    autoMode = false;
                                    state = 0;
                                }
                                break;
                            case 45:
                                // The load cursor wraps among the three slots.
                                if (isJustPressed(2048)) {
                                    loadSlot--;
                                    if (loadSlot < 0) {
                                        loadSlot = 2;
                                    }
                                }

                                if (isJustPressed(4096)) {
                                    loadSlot++;
                                    if (loadSlot > 2) {
                                        loadSlot = 0;
                                    }
                                }

                                if (isJustPressed(32768) || isJustPressed(262144)) {
                                    if (slotUsed[loadSlot]) {
                                        // With origin 45 the loading screen calls
                                        // loadGame(loadSlot) at loadCountdown 5.
                                        releaseMenuImages();
                                        changeState(45, 2, 222);
                                        switchMusic(1);
                                    } else {
                                        showText("无存档", 0, 0, 0, true);
                                    }
                                }

                                // Cancel returns to the title menu.
                                if (isJustPressed(524288)) {
                                    state = 101;
                                }
                                break;
                            case 48:
                                handlePauseInput();
                                break;
                            case 49:
                                // In list mode the cursor picks buy (0), sell (1) or leave (2).
                                // Otherwise shopMenuIndex decides whether the buy or the sell
                                // list is active.
                                if (listMode) {
                                    if (isJustPressed(2048)) {
                                        shopMenuIndex--;
                                        if (shopMenuIndex < 0) {
                                            shopMenuIndex = 2;
                                        }
                                    }

                                    if (isJustPressed(4096)) {
                                        shopMenuIndex++;
                                        if (shopMenuIndex > 2) {
                                            shopMenuIndex = 0;
                                        }
                                    }

                                    // Confirm opens the buy list built from the unlocked tiers,
                                    // opens the sell list from the inventory, or leaves the shop.
                                    if (isJustPressed(32768)) {
                                        switch (shopMenuIndex) {
                                            case 0:
                                                if (shopKind == 0) {
                                                    // shopKind chooses which goods table stocks
                                                    // the buy list.
                                                    entries = collectShopGoods(0);
                                                } else {
                                                    entries = collectShopGoods(1);
                                                }

                                                // The buy list must not be empty. selectedIndex is 0
                                                // after setTargetList.
                                                selectedGoods = (Goods) entries.elementAt(selectedIndex);
                                                wrapTextBuffer(selectedGoods.name + "价格:" + selectedGoods.price, descriptionBounds[2]);
                                                listMode = false;
                                                break;
                                            case 1:
                                                if (shopKind == 0) {
                                                    // Shop kind 0 buys back potions and any other kind
                                                    // buys back equipment.
                                                    entries = inventory.potionEntries;
                                                } else {
                                                    entries = inventory.equipmentEntries;
                                                }

                                                if (entries.size() > 0) {
                                                    // Selling pays a quarter of the price, so a price of
                                                    // 100 sells for 25.
                                                    selectedGoods = ((GoodsEntry) entries.elementAt(selectedIndex)).item;
                                                    wrapTextBuffer(selectedGoods.name + "售价:" + (selectedGoods.price / 4), descriptionBounds[2]);
                                                } else {
                                                    wrapTextBuffer("无说明", descriptionBounds[2]);
                                                }

                                                listMode = false;
                                                break;
                                            case 2:
                                                listMode = true;
                                                state = 1511;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else if (shopMenuIndex == 0) {
                                    if (confirmPending) {
                                        if (isJustPressed(262144)) {
                                            // Buying needs at least the price in gold, and the
                                            // confirm closes either way.
                                            if (Hero.gold >= selectedGoods.price) {
                                                Hero.gold -= selectedGoods.price;
                                                inventory.add(selectedGoods);
                                            } else {
                                                showText("钱不够", 0, 0, 0, true);
                                            }

                                            confirmPending = false;
                                        }

                                        // Cancel closes the confirm without buying.
                                        if (isJustPressed(524288)) {
                                            confirmPending = false;
                                        }
                                    } else {
                                        if (isJustPressed(2048)) {
                                            if (selectedIndex > 0) {
                                                selectedIndex--;
                                            }

                                            selectedGoods = (Goods) entries.elementAt(selectedIndex);
                                            wrapTextBuffer(selectedGoods.name + "价格:" + selectedGoods.price, descriptionBounds[2]);
                                            // Moving up near the end pulls the window back. With 6
                                            // entries and listScroll 3, moving the cursor to 3
                                            // satisfies 3 <= 6 - 3, and the window moves to 2.
                                            if (selectedIndex <= entries.size() - 1 - 2 && listScroll > 0) {
                                                listScroll--;
                                            }
                                        }

                                        if (isJustPressed(4096)) {
                                            if (selectedIndex < entries.size() - 1) {
                                                selectedIndex++;
                                            }

                                            selectedGoods = (Goods) entries.elementAt(selectedIndex);
                                            wrapTextBuffer(selectedGoods.name + "价格:" + selectedGoods.price, descriptionBounds[2]);
                                            // Moving down, the window follows once the cursor
                                            // reaches row 2, until three rows remain.
                                            if (selectedIndex >= 2 && listScroll < entries.size() - 3) {
                                                listScroll++;
                                            }
                                        }

                                        if (isJustPressed(32768)) {
                                            confirmPending = true;
                                            wrapTextToBox("是否购买" + selectedGoods.name + "?|需要花费金钱" + selectedGoods.price + "个", screenWidth - 50);
                                        }

                                        if (isJustPressed(524288)) {
                                            state = 1511;
                                            listMode = true;
                                        }
                                    }
                                } else if (confirmPending) {
                                    if (isJustPressed(262144)) {
                                        // After a sale the cursor and window are pulled back to
                                        // fit the shorter list before the description is
                                        // refreshed.
                                        inventory.remove(selectedGoods);
                                        Hero.gold += selectedGoods.price / 4;
                                        if (selectedIndex > entries.size() - 1) {
                                            selectedIndex--;
                                        }

                                        if (selectedIndex < 0) {
                                            selectedIndex = 0;
                                        }

                                        if (listScroll > entries.size() - 3 && listScroll > 0) {
                                            listScroll--;
                                        }

                                        String description = "无属性";
                                        if (entries.size() > 0) {
                                            selectedGoods = ((GoodsEntry) entries.elementAt(selectedIndex)).item;
                                            description = selectedGoods.name + "售价：" + (selectedGoods.price / 4);
                                        }

                                        wrapTextBuffer(description, descriptionBounds[2]);
                                        confirmPending = false;
                                    }

                                    if (isJustPressed(524288)) {
                                        confirmPending = false;
                                    }
                                } else {
                                    if (isJustPressed(2048)) {
                                        if (selectedIndex > 0) {
                                            selectedIndex--;
                                        }

                                        if (entries.size() > 0) {
                                            selectedGoods = ((GoodsEntry) entries.elementAt(selectedIndex)).item;
                                            wrapTextBuffer(selectedGoods.name + "售价：" + (selectedGoods.price / 4), descriptionBounds[2]);
                                        }

                                        if (selectedIndex <= entries.size() - 1 - 2 && listScroll > 0) {
                                            listScroll--;
                                        }
                                    }

                                    if (isJustPressed(4096)) {
                                        if (selectedIndex < entries.size() - 1) {
                                            selectedIndex++;
                                        }

                                        if (entries.size() > 0) {
                                            selectedGoods = ((GoodsEntry) entries.elementAt(selectedIndex)).item;
                                            wrapTextBuffer(selectedGoods.name + "售价：" + (selectedGoods.price / 4), descriptionBounds[2]);
                                        }

                                        if (selectedIndex >= 2 && listScroll < entries.size() - 3) {
                                            listScroll++;
                                        }
                                    }

                                    // A sale needs a non-empty list.
                                    if (isJustPressed(32768) && entries.size() > 0) {
                                        confirmPending = true;
                                        wrapTextToBox("是否出售" + selectedGoods.name + "?|获得金钱" + String.valueOf(selectedGoods.price / 4) + "个", screenWidth - 50);
                                    }

                                    if (isJustPressed(524288)) {
                                        state = 1511;
                                        listMode = true;
                                    }
                                }
                                break;
                            case 50:
                                battle.update();
                                break;
                            case 101:
                                // playMusic acts only on unrealized, realized or prefetched
                                // players, so once the track is playing this call has no effect.
                                if (autoMode) {
                                    playMusic();
                                }

                                // Flags 8192 and 16384 (KEY_NUM4 and KEY_NUM6) cycle through the
                                // entries and start the arrow blink on that side.
                                if (isJustPressed(8192)) {
                                    menuIndex--;
                                    if (menuIndex < 0) {
                                        menuIndex = menuItems.length - 1;
                                    }

                                    blinkFrame = 0;
                                    blinkPhase = 0;
                                }

                                if (isJustPressed(16384)) {
                                    menuIndex++;
                                    if (menuIndex > menuItems.length - 1) {
                                        menuIndex = 0;
                                    }

                                    blinkFrame = 0;
                                    blinkPhase = 1;
                                }

                                if (isJustPressed(32768)) {
                                    switch (menuIndex) {
                                        case 0:
                                            // Entry 0 lays out dialogTexts[0] as pages and starts
                                            // the scrolling text at page position 0.
                                            wrapTextToPage(dialogTexts[0], screenWidth - 40);
                                            state = 2009;
                                            storyScroll = 0;
                                            break;
                                        case 1:
                                            state = 45;
                                            break;
                                        case 2:
                                            state = 999;
                                            // The exit screen opens with exitEnabled false, so
                                            // cancel comes back here.
                                            changeState(101, 999, 999);
                                            break;
                                        case 3:
                                            changeState(101, 102, 102);
                                            break;
                                        case 4:
                                            wrapTextToPage(menuLabels[0], clipRect[2]);
                                            changeState(101, 106, 106);
                                            scrollOffset = clipRect[1];
                                            break;
                                        case 5:
                                            wrapTextToPage(menuLabels[1], clipRect[2]);
                                            changeState(101, 107, 107);
                                            scrollOffset = clipRect[1];
                                            break;
                                        case 6:
                                            // Opens a stage 2 box with result 12345. Confirming it
                                            // opens the exit screen ready to quit.
                                            showText("是否退出游戏?", 2, 12345, 101, true);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 102:
                                if (isJustPressed(2048) || isJustPressed(4096)) {
                                    // Two-way toggle between on (0) and off (1).
                                    confirmChoice = 1 - confirmChoice;
                                }

                                if (isJustPressed(524288)) {
                                    state = 101;
                                }

                                // Either confirm flag applies the choice and returns to the title.
                                if (isJustPressed(262144) || isJustPressed(32768)) {
                                    if (confirmChoice == 0) {
                                        autoMode = true;
                                        playMusic();
                                    } else {
                                        autoMode = false;
                                        stopMusic();
                                    }

                                    state = 101;
                                }
                                break;
                            case 104:
                                handleMenuInput();
                                break;
                            case 106:
                            case 107:
                                if (isJustPressed(524288)) {
                                    // Cancel goes back to returnState, which is the title when the
                                    // screen was opened from there.
                                    changeState(106, returnState, returnState);
                                }

                                // Scroll bounds: down until the last line reaches the clip's
                                // bottom, and up until the first line is back at clipRect[1].
                                if (isKeyHeld(4096) && scrollOffset > clipRect[1] + clipRect[3] - lines.size() * lineHeight) {
                                    scrollOffset -= 4;
                                }

                                // Scrolling back up stops with the first line at the top of the
                                // clip.
                                if (isKeyHeld(2048) && scrollOffset < clipRect[1]) {
                                    scrollOffset += 4;
                                }
                                break;
                            case 222:
                                // The draw queue is rebuilt each frame so the newly entered map is
                                // drawn behind the wipe.
                                tileMap.rebuildDrawQueue();
                                openWipeTimer--;
                                if (openWipeTimer < 0) {
                                    openWipeTimer = 10;
                                    state = 1511;
                                }
                                break;
                            case 999:
                                if (isJustPressed(262144)) {
                                    // quit ends run's loop, after which the MIDlet is destroyed.
                                    quit = true;

                                    try {
                                        GameMIDlet.instance.platformRequest("http://wap.game-portal.example");
                                    } catch (ConnectionNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                    break;
                                }

                                if (isJustPressed(524288)) {
                                    if (exitEnabled) {
                                        quit = true;
                                        break;
                                    }
                                    // Without exitEnabled, cancel returns to returnState (101).
                                    state = returnState;
                                }
                                break;
                            case 1510:
                                // The vertical reveal ends 20 frames after its last character is
                                // due. With 30 characters at rate 3, it ends when fadeCounter
                                // reaches 111.
                                if (creditsMode == 0) {
                                    fadeCounter++;
                                    if (fadeCounter > charTotal * revealRate + 20) {
                                        fadeCounter = 0;
                                        state = 1511;
                                        bgReady = false;
                                        bgImage2 = null;
                                    }
                                } else if (creditsDone) {
                                    // The credits end once paint has set creditsDone.
                                    state = 1511;
                                    bgReady = false;
                                    bgImage2 = null;
                                }
                                break;
                            case 1511:
                                // Quest notices queued by the scripts show one at a time in the
                                // message box.
                                if (messages.size() > 0) {
                                    showText(((Message) messages.elementAt(0)).text, 0, 0, 0, true);
                                    messages.removeElementAt(0);
                                }
                                // The world update still runs on the frame a notice is opened, and
                                // the box blocks it from the next frame on.
                                updateFrame();
                                break;
                            case 2000:
                                // Confirm leaves the game-over screen early. Otherwise closeTimer
                                // returns to the title.
                                if (isJustPressed(32768)) {
                                    loadMenuImages();
                                    state = 101;
                                    switchMusic(0);
                                } else {
                                    // Counts down only while no confirm press arrives.
                                    closeTimer--;
                                    if (closeTimer == 0) {
                                        loadMenuImages();
                                        state = 101;
                                        switchMusic(0);
                                    }
                                }
                                break;
                            case 2009:
                                // Skipping and finishing both start the loading screen with origin
                                // 2009, where updateTimers calls startGame().
                                if (isJustPressed(524288)) {
                                    changeState(2009, 2, 222);
                                }

                                // The page scrolls 2 pixels per frame. It ends once it has moved
                                // past the text height plus screenHeight − 160. With 320 pixels of
                                // height and 10 lines of 14 pixels, that is at storyScroll 300.
                                storyScroll += 2;
                                if (storyScroll > screenHeight - 160 + lines.size() * lineHeight) {
                                    changeState(2009, 2, 222);
                                }
                                break;
                            case 2012:
                                if (isJustPressed(262144)) {
                                    state = 1;
                                }

                                if (isJustPressed(524288)) {
                                    state = 2000;
                                }
                                break;
                            case 11111:
                                // The cursor wraps at both ends.
                                if (isJustPressed(2048)) {
                                    saveCursor--;
                                    if (saveCursor < 0) {
                                        saveCursor = saveSlotNames.length - 1;
                                    }
                                }

                                if (isJustPressed(4096)) {
                                    saveCursor++;
                                    if (saveCursor > saveSlotNames.length - 1) {
                                        saveCursor = 0;
                                    }
                                }

                                if (isJustPressed(32768) || isJustPressed(262144)) {
                                    state = 1;
                                }

                                if (isJustPressed(524288)) {
                                    state = 105;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("GameSystem.run");
                    ex.printStackTrace();
                }

                // serviceRepaints waits for paint to finish, so the frame time measured below
                // includes drawing.
                repaint();
                serviceRepaints();

                long timeSpent;
                // The sleep fills the rest of the 100 ms frame, and a slower frame goes straight
                // on.
                if ((timeSpent = System.currentTimeMillis() - frameStart) < frameMillis) {
                    try {
                        Thread.sleep(frameMillis - timeSpent);
                    } catch (Exception ex) {
                    }
                }
            }
        }
        midlet.notifyDestroyed();
    }

    /**
     * Creates a script-spawned unit and adds it to both unit lists. Type 17 is a ChaseMonster.
     * Interactivity is switched off for types below 14 other than 10, and for types 20 and above.
     */
    public static void spawnUnit(int type, int x, int y, int direction) {
        Walker unit;
        if (type == 17) {
            unit = new ChaseMonster(type);
        } else {
            unit = new Walker(type);
        }

        // index -1 keeps the unit out of shiftUnits and out of the follower logic in updateFrame.
        unit.index = -1;
        unit.setPosition(x, y);
        unit.direction = direction;
        if (type < 14 && type != 10) {
            unit.interactive = false;
        }

        if (type >= 20) {
            unit.interactive = false;
        }

        activeUnits.addElement(unit);
        allUnits.addElement(unit);
    }

//////////////////////////////////////////////////////
	private void updateEffects()

	{
		// An effect whose animation ends replays until playsLeft reaches 0, then stays on its last
		// frame and is marked for removal.
		for(int i=0;i<sceneEffects.size();i++)
		{
			Actor effect = (Actor)sceneEffects.elementAt(i);
			// Each effect advances one animation frame per update.
			effect.animator.advance();
			if(effect.animator.isFinished())
			{
				effect.playsLeft--;
				if(effect.playsLeft==0)
				{
					effect.animator.seekLast();
					effect.finished = true;
				}
				else effect.animator.reset();
			}
			
			if(effect.finished)finishedEffects.addElement(effect);
		}
		// Removal is done after the update loop so removing from sceneEffects does not shift indices
		// while it is being walked.
		for(int i=0;i<finishedEffects.size();i++)
		{
			for(int j=0;j<sceneEffects.size();j++)
			{
				if(sceneEffects.elementAt(j)==finishedEffects.elementAt(i))
				{
					Actor e2 = (Actor)sceneEffects.elementAt(j);
					// The effect's sprite pack is released by the effect's name before the effect
					// is removed.
					SpritePackCache.release(e2.name);
					sceneEffects.removeElement(e2);
					break;
				}
			}
		}
		finishedEffects.removeAllElements();		
	}

    // 场景切换倒计时，到指定帧时执行相应的载入步骤
    private void updateTimers(){
		
        // loadCountdown counts down once per call; when it drops below zero it is reset to 10 and
        // changeState runs, so the steps keyed to 9, 8, 5 and 0 below run on the following calls in that
        // order.
        loadCountdown--;
        if(loadCountdown < 0)
        {
            loadCountdown = 10;
            // Keeps returnState and moves to toState. loadCountdown is 10 again, so none of the
            // steps below matches during this call.
            changeState(returnState , toState , toState );
        }
				
		// Map change started by setTarget: state 22, then loading, then 222.
		if(returnState==22&& toState==222)				
		{
			// At loadCountdown 8 the old area is torn down (player placed at the centre of the cursor tile,
			// enemies dropped, layout reset to the full 240x320 screen); the new map is only
			// entered three calls later at loadCountdown 5.
			if(loadCountdown==8)
			{
				// Tile to pixel centre: tile (5, 7) gives (88, 120).
				player.setPosition((cursorTileX<<4)+8 , 
								(cursorTileY<<4)+8);
				player.velocityX=0;
				player.velocityY=0;
				player.mode=0;
				// update applies the cleared movement at the new position.
				player.update();	

				for(int i=0;i<enemies.size();i++)
				{
					Enemy e3 = (Enemy)enemies.elementAt(i);
					e3.releasePack();
				}
				
				enemies.removeAllElements();
				speechOpen = false;
				revealCount = 0;
					
				// Portraits and the F10 marker are freed.
				clearScene();
				
				cameraUnitId=0;
				barHeight = 0;
				
				// The layout goes back to the full screen, and barHeight 0 removes the bars.
				currentLayout[0]=0;
				currentLayout[1]=0;
				currentLayout[2]=240;
				currentLayout[3]=320;				
			}			
			if(loadCountdown==5) 
			{					
					// Scripts are stopped before the new map is entered.
					scriptEngine.stopAll();			
					tileMap.enterMap(targetArea,player);	
			}
		}
		
		// Scene 50 is the battle entry quit by updateEnemies; at loadCountdown 5 it builds the battle
		// either from the pending dialog list or from random types.
		if(toState == 50 && loadCountdown==5)
		{
			// Scripted battle from startBattle. The flag "T" keeps a loss from ending the game.
			if(battlePending)
			{
				boolean noGameOver=false;
			
				if( battleFlag.equals("T") )noGameOver=true;

				String separator;
				String str = battleUnits;
				
				int commaPos = -1, fieldStart = 0;
				
				separator = ",";
				
				Vector vec = new Vector();
				String substrings[] = null;

				// Splits battleUnits at commas into strings, which are converted to ints below.
				commaPos = str.indexOf(separator, fieldStart);
				while ( commaPos < str.length() && commaPos != -1) 
				{
					vec.addElement(str.substring(fieldStart, commaPos));
					fieldStart = commaPos + separator.length();
					commaPos = str.indexOf(separator, fieldStart);
				}
				// After the loop fieldStart points just past the last comma, so with the one-character
				// separator fieldStart + 1 - 1 equals fieldStart and this adds the trailing field; with no
				// comma at all it adds the whole string.
				vec.addElement(str.substring(fieldStart + 1 - separator.length()));					
			
				substrings = new String[vec.size()];
				for (int i = 0; i < vec.size(); i++)substrings[i] = (String) vec.elementAt(i);
				
				int values[] = new int[substrings.length];
				// Integer.valueOf throws on a non-numeric field.
				for (int i = 0; i < substrings.length; i++) values[i] = Integer.valueOf(substrings[i]).intValue();
				
				// Field layout is count, that many player ids, count, that many enemy ids: "2,5,6,1,3"
				// gives players {5,6} and enemies {3}. A malformed or short list throws
				// NumberFormatException or ArrayIndexOutOfBoundsException.
				int playerCount = values[0];
				int playerIds[] = new int[playerCount];
				for (int i = 0; i < playerCount; i++) playerIds[i] = values[i+1];
				int enemyIds[] = new int[values[1+playerCount]];
				for (int i = 0; i < values[1+playerCount]; i++) enemyIds[i] = values[1+playerCount+1+i];
				
				battle = new BattleScreen(this);
				battle.setupUnits(playerIds, enemyIds, noGameOver);

				
				// Cleared so the next encounter is random unless startBattle runs again.
				battlePending = false;
			}
			else
			{
				// Random encounter from updateEnemies: the enabled party against random types for
				// the current mission level. The player is stopped so it is not still walking
				// after the battle.
				battle = new BattleScreen(this);

				int[] partyIds = collectActiveIndices();
				int[] enemyTypes = pickRandomTypes();

				battle.setupUnits(partyIds, enemyTypes, false);

				player.syncPosition();
				player.velocityX=0;
				player.velocityY=0;
				player.mode=0;
				player.update();	

			}
			// Battle track 2 is loaded in a stopped state. It starts at loadCountdown 0 if
			// autoMode is set.
			switchMusic(2);												

		}				
		
		// Loading from the title's load screen.
		if(returnState == 45 && loadCountdown==5) loadGame(loadSlot,false);
		// Loading from the pause menu, which releases the current level first.
		if(returnState == 104 && toState == 222 && loadCountdown == 5)
		{					
			releaseResources();
			loadGame(archiveIndex,false);
		}
	
		// New game after the story screen.
		if(returnState == 2009 && toState == 222 && loadCountdown == 5)
		{
			startGame();					
		}
		

        // Garbage collection and music stop both happen at loadCountdown 9, one call before the
        // teardown.
        if(loadCountdown == 9){
            System.gc();
        }
		
        if(loadCountdown == 9){
            stopMusic();
        }
		
        // Music resumes at loadCountdown 0 only when autoMode is set.
        if(loadCountdown == 0){
            if(autoMode)
            {
                playMusic();
            }
        }

	}

	/**
	 * Sets up a new game: a fresh inventory with starting potions, level-1 characters, reloaded
	 * missions and chests, the player on the start tile, only the first character in the party,
	 * and the first map with its music.
	 */
	private void startGame()

	{
			releaseMenuImages();
			// A new inventory replaces any previous one.
			inventory = new Inventory();			
			for(int i=0;i<potions.length;i++)
			{
				// Five each of potions 0 and 3 and two of potion 7, when the table has that many
				// entries.
				if(i==0 || i==3)
				{
					inventory.add(potions[i]);
					inventory.add(potions[i]);
					inventory.add(potions[i]);
					inventory.add(potions[i]);
					inventory.add(potions[i]);
				}
				if(i==7)
				{
					inventory.add(potions[i]);
					inventory.add(potions[i]);										
				}
			}
			
			// Each character is created at level 1 through load(i, 1).
			for (int i=0; i<characters.length; i++)
			{
				characters[i] = new Hero();
				characters[i].load(i,1);
			}
					

			loadMissions();
			
			loadChests();															
			
			
			player = new PlayerSprite();
			// (10 << 4) + 8 = 168 and (14 << 4) + 8 = 232.
			player.setPosition(( startTileX<<4 )+8 , (startTileY<<4)+8);
			player.setDirection(startFrame);
			activeUnits.addElement(player);
			allUnits.addElement(player);		
			
			groupEnabled[0]=1;
			

			tileMap = new TileMap();
			
			// The map is looked up by the file name "map_shanding.map".
			int no = tileMap.mapIndexOf(mapName+".map");

			tileMap.enterMap(no,player);
			
			pathFinder = new PathFinder(tileMap);
			switchMusic( 1 );										
	}

///////////////////////////////
    private void wrapTextToPage(String text, int width)

    {			    
		    // Strips colour codes into plain text, records each code in charCodes at its character
		    // index, then wraps the plain text into lines. It also resets the page, the character
		    // index and the colour.
		    String str = text;
		    
            lines=new Vector();
            StringBuffer plainBuffer = new StringBuffer();
            for(int i=0;i<str.length();i++)
           	{
           		if(ColorTable.indexOf(str.charAt(i))==-1)plainBuffer.append(str.charAt(i));    		
           	}
           	str = plainBuffer.toString();
			
			// The extra slot holds a code that comes after the last character.
			charCodes = new char[str.length() + 1];
			int n = 0;	

           	// charCodes is indexed by visible-character position: a colour code is stored at the
           	// index of the next visible character, and '|' does not advance the index because it
           	// is not drawn. A code at the very end takes the one slot past the last character.
           	for(int k=0;k<text.length();k++)
           	{
           		if(ColorTable.indexOf(text.charAt(k))!=-1)charCodes[n] = text.charAt(k);
           		else if(text.charAt(k)!='|')n++;    		
           	}
           	
            //////////////////////////////////////////////////////////
            StringBuffer buffer = new StringBuffer();
            for(int i=0;i<str.length();i++)
            {
                // A character is appended while the line so far is at most width - cjkCharWidth
                // wide, so lines stop about one glyph short of width. A '|' ends the line and is
                // dropped, and a character that did not fit starts the next line.
                if(font.stringWidth(buffer.toString()) <= (width-cjkCharWidth) && str.charAt(i)!='|')
                {
					buffer.append(str.charAt(i));    		
				}
				else
				{
                    lines.addElement(buffer.toString());
                    buffer.delete(0,buffer.toString().length());
					if(str.charAt(i)!='|')buffer.append(str.charAt(i));
				}
            }
            // The last line is added even when it is empty, so text ending in '|' gives an empty
            // final line.
            lines.addElement(buffer.toString());

            // Rounds up to whole pages of two lines: 5 lines give 3 pages and 4 lines give 2.
            speechPageCount = lines.size() / linesPerPage + 1;
            if(lines.size() % linesPerPage==0) speechPageCount--;
            
            
            speechPage=0;
            charIndex=0;
			currentColor  = 0xffffff;
    }

    ////////////////////////////////////////////////////////
    private void wrapTextToBox(String text, int width)

    {			    

        // Strips and wraps text into boxLines as wrapTextToPage does, with a margin of at least 20
        // pixels, then sizes the box and centres it.
        String str = text;	    
        boxLines=new Vector();
        
        StringBuffer plainBuffer = new StringBuffer();
        for(int i=0;i<str.length();i++)
        {
            // Only characters that are not colour codes reach the plain text.
            if(ColorTable.indexOf(str.charAt(i))==-1)plainBuffer.append(str.charAt(i));        
        }
        str = plainBuffer.toString();
	    charCodes = new char[str.length() + 1];
	    int n = 0;	
        for(int k=0;k<text.length();k++)
        {
            if(ColorTable.indexOf(text.charAt(k))!=-1)charCodes[n] = text.charAt(k);
            else if(text.charAt(k)!='|')n++;    
        }
        //////////////////////////////////////////////////////////
        
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<str.length();i++)
        {
                    if(font.stringWidth(buffer.toString()) <= (width-(cjkCharWidth>20?cjkCharWidth:20)) &&  str.charAt(i)!='|')
                    {
                        buffer.append(str.charAt(i));         
            }
            else
            {
                        boxLines.addElement(buffer.toString());
                        buffer.delete(0,buffer.toString().length());
                        if(str.charAt(i)!='|')buffer.append(str.charAt(i));
            }
        }
        boxLines.addElement(buffer.toString());
        // An empty last line is dropped here, unlike in wrapTextToPage.
        if(((String)boxLines.lastElement()).length()==0)boxLines.removeElementAt(boxLines.size()-1);
        
		
        charIndex=0;
        currentColor  =  0xffffff;
           
        // A single line gets a box as wide as its characters at cjkCharWidth each plus 20, so four
        // characters at 12 pixels give 68. Longer text takes width + 10.
        if(boxLines.size()==1) boxWidth  =  (((String)boxLines.elementAt(0)).length()*cjkCharWidth+20);
        else boxWidth  =  width+10;
        
        // The height is one lineHeight per line plus 10, and the box is then centred on the
        // screen.
        boxHeight = boxLines.size()*lineHeight+10;
        
        boxX = screenWidth/2-boxWidth/2;
        boxY = screenHeight/2-boxHeight/2;  
    }

    // 模式"0"按全角逗号、句号分句并可带头像，其它模式按页换行
    public final void openDialog(String text, String portrait, String mode)

    {
        // Mode "0" splits the text into sentences at full-width commas (U+FF0C) and ideographic
        // full stops (U+3002), dropping the separators. Each sentence becomes one column of
        // charGrid.
        if(mode.equals("0"))
        {
            creditsMode = 0;
            if(!portrait.equals(""))
            {
                // A non-empty portrait argument names a picture shown behind the text.
                bgReady = true;
                bgImage2 = loadImage("/"+portrait+".png");
            }
            sentences = new Vector();
            StringBuffer buffer = new StringBuffer();
            for(int i=0;i<text.length();i++)
            {
                if(text.charAt(i)!='\uff0c' && text.charAt(i)!='\u3002')
                {
                    buffer.append(text.charAt(i));
                }
                else
                {
                    // Every separator ends a sentence, so two separators in a row give an empty
                    // column.
                    sentences.addElement(buffer.toString());
                    buffer.delete(0,buffer.toString().length());
                    if(text.charAt(i)!='\uff0c' && text.charAt(i)!='\u3002')buffer.append(text.charAt(i));
                }
            }
            sentences.addElement(buffer.toString());
            charGrid = new char[sentences.size()][];
            for(int i=0;i<charGrid.length;i++)
            {
                String sentence = (String)sentences.elementAt(i);
                charGrid[i] = sentence.toCharArray();
            }
            // charTotal is the sum of sentence lengths, excluding the dropped punctuation.
            int count = 0;
            for(int i=0;i<charGrid.length;i++)
            {
                for(int j=0;j<charGrid[i].length;j++)
                {
                    count++;
                }
            }
            charTotal = count;
        }
        else
        {
            // Other modes wrap the text to the credits width and scroll it.
            creditsMode = 1;
            creditsOffset = 0;
            creditsDone = false;
            // Lines are wrapped to the width of creditsRect.
            wrapTextToPage(text, creditsRect[2]);
        }
        state = 1510;
        // The backdrop block is reset to translucent black (alpha 0x88) for the text screen.
        for(int i=0;i<pixelBuffer.length;i++)
        {
            pixelBuffer[i] = 0x88000000;
        }
    }

    /**
     * Wraps text into dialogLines with the same width rule as wrapTextToBox but without colour
     * handling. A '|' forces a break, and the last line is kept even when empty.
     */
    private void wrapTextBuffer(String text, int width)

    {
        dialogLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<text.length();i++)
        {
            if(font.stringWidth(buffer.toString()) <= (width-(cjkCharWidth>20?cjkCharWidth:20)) && text.charAt(i)!='|')
            {
                buffer.append(text.charAt(i));
            }
            else
            {
                dialogLines.addElement(buffer.toString());
                buffer.delete(0,buffer.toString().length());
                if(text.charAt(i)!='|')buffer.append(text.charAt(i));
            }
        }
        dialogLines.addElement(buffer.toString());
    }

    // 镜头移向编号为unitId的单位
    public final void moveCameraTo(int unitId)

    {
        // A call made while a pan is running is ignored.
        if(!cameraPanning)
        {
            // The camera unit is recorded before the search, so updateFrame stops following the
            // player while the pan runs.
            cameraUnitId = unitId;
            Walker target = null;
            // The loop stops at the unit whose id equals unitId; if none matches, target is the last
            // unit, and an empty list leaves it null and throws.
            for(int i=0;i<activeUnits.size() && (target = (Walker)activeUnits.elementAt(i)).npcId != unitId;i++) {}
            // The unit's current position is the pan destination in pixels.
            int tx = target.posX;
            int ty = target.posY;
            cameraPanning = true;
            // For unit 0 the existing camera is reused; it must already exist or the velocity
            // lines throw.
            if(unitId != 0)
            {
                camera = new Sprite();
                // A new camera starts at the player's position.
                camera.setPosition(player.posX, player.posY);
            }
            cameraTargetX = tx;
            cameraTargetY = ty;
            camera.velocityY = (cameraTargetY*1000 - camera.fixedY)/20;
            camera.velocityX = (cameraTargetX*1000 - camera.fixedX)/20;
        }
    }

    /**
     * Builds the buy list in table order: potions below tier 7, or any equipment, limited in both
     * cases to tiers listed in shopTiers.
     */
    private Vector collectShopGoods(int kind)

    {
        Vector goods = new Vector();
        if(kind == 0)
        {
            for(int i=0;i<potions.length;i++)
            {
                if(potions[i].tier < 7 && isUnlocked(potions[i].tier))
                {
                    goods.addElement(potions[i]);
                }
            }
        }
        else
        {
            for(int i=0;i<equipmentGoods.length;i++)
            {
                if(isUnlocked(equipmentGoods[i].tier))
                {
                    goods.addElement(equipmentGoods[i]);
                }
            }
        }
        return goods;
    }

    private boolean isUnlocked(int tier)

    {
        // Linear search. shopTiers must have been set by setTargetList.
        for(int i=0;i<shopTiers.length;i++)
        {
            if(shopTiers[i] == tier)return true;
        }
        return false;
    }

    private void updateEnemies()

    {
        // Cutscenes clear enemiesActive, which freezes enemies and prevents encounters.
        if(!enemiesActive)return;
        for(int i=0;i<enemies.size();i++)
        {
            Enemy enemy = (Enemy)enemies.elementAt(i);
            enemy.update();
            // The player's 12x8 box and the enemy's 16x16 box are both centred on their positions.
            // active is cleared so one overlap starts only one battle.
            if(enemy.active && collides(player.posX-6, player.posY-4, 12, 8, enemy.posX-8, enemy.posY-8, 16, 16))
            {
                changeState(3, 2, 50);
                enemy.active = false;
            }
        }
    }

    /**
     * Picks enemy types for a random battle: one or two enemies with a single party member,
     * otherwise two or three, each drawn from the range for the active mission's level.
     */
    private int[] pickRandomTypes()

    {
        int activeCount = 0;
        for(int i=0;i<groupEnabled.length;i++)
        {
            if(groupEnabled[i]==1)activeCount++;
        }
        int count;
        // 1 + abs(nextInt % 2) is 1 or 2.
        if(activeCount==1) count = 1+Math.abs(random.nextInt()%2);
        else count = 2+Math.abs(random.nextInt()%2);

        int[] types = new int[count];
        for(int i=0;i<types.length;i++)
        {
            int level = 0;
            // The level comes from the first mission with status 1, or 0 when none is active.
            for(int j=0;j<missions.length;j++)
            {
                if(missions[j].status==1)
                {
                    level = missions[j].level;
                    break;
                }
            }
            // 按当前等级决定可出现的敌人种类范围
            int type = 0;
            switch(level)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    type = randomBetween(1, 4);
                    break;
                case 4:
                    type = randomBetween(4, 6);
                    break;
                case 5:
                    type = randomBetween(7, 8);
                    break;
                case 6:
                    type = randomBetween(9, 11);
                    break;
                case 7:
                    type = randomBetween(12, 14);
                    break;
                case 8:
                    type = randomBetween(14, 15);
                    break;
                case 9:
                    type = randomBetween(16, 18);
                    break;
                case 10:
                    type = randomBetween(19, 20);
                    break;
                case 11:
                case 12:
                case 13:
                    type = randomBetween(21, 24);
                    break;
                case 14:
                    type = randomBetween(25, 27);
                    break;
                case 15:
                case 16:
                    type = randomBetween(28, 30);
                    break;
                case 17:
                    type = randomBetween(31, 35);
                    break;
                case 18:
                    type = randomBetween(36, 37);
                    break;
                case 19:
                    type = randomBetween(38, 40);
                    break;
                case 20:
                    type = randomBetween(41, 45);
                    break;
                case 21:
                    type = randomBetween(45, 50);
                    break;
                default:
                    break;
            }
            // The ranges are one-based and shifted to zero-based ids, so level 4's 4 to 6 becomes
            // 3 to 5.
            type--;
            types[i] = type;
        }
        return types;
    }

    private static int randomBetween(int min, int max)

    {
        // Math.abs of the remainder lies between 0 and max - min, so both ends are included: (4,
        // 6) gives 4, 5 or 6.
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    /**
     * Returns the indices of enabled party members in order, so {1, 0, 1} gives {0, 2}.
     */
    private static int[] collectActiveIndices()

    {
        int count = 0;
        for(int i=0;i<groupEnabled.length;i++)
        {
            if(groupEnabled[i]==1)count++;
        }
        int[] indices = new int[count];
        int n = 0;
        for(int i=0;i<groupEnabled.length;i++)
        {
            if(groupEnabled[i]==1)
            {
                indices[n] = i;
                n++;
            }
        }
        return indices;
    }

    /**
     * Opens the speech box for the speaker in speakerId on side speakerSide. It keeps the
     * speaker's portrait if it already shows, frees the other slot, stops the player, and wraps
     * the text into pages.
     */
    public final void showMessage(String text)

    {
        int speaker = speakerId;
        int side = speakerSide;
        for(int i=0;i<portraits.length;i++)
        {
            // Existing portraits are refreshed before one of them may be replaced.
            if(portraits[i] != null)portraits[i].refresh();
        }
        if(side <= 4)
        {
            alignSide = 1;
            if(portraits[1] != null)
            {
                portraits[1].releasePack();
                portraits[1] = null;
            }
            if(portraits[0] != null)
            {
                // A different speaker on the same side replaces the portrait and frees the old
                // pack.
                if(portraits[0].messageId != speaker)
                {
                    portraits[0].releasePack();
                    portraits[0] = new Message(speaker, side);
                }
            }
            else portraits[0] = new Message(speaker, side);
        }
        else
        {
            alignSide = 0;
            if(portraits[0] != null)
            {
                portraits[0].releasePack();
                portraits[0] = null;
            }
            if(portraits[1] != null)
            {
                if(portraits[1].messageId != speaker)
                {
                    portraits[1].releasePack();
                    portraits[1] = new Message(speaker, side);
                }
            }
            else portraits[1] = new Message(speaker, side);
        }
        // The player stops and keys are cleared so the press that led here does not also advance
        // the text.
        player.stopMove();
        clearKeys();
        // Text is wrapped to the screen width less 10.
        wrapTextToPage(text, screenWidth-10);
        speechOpen = true;
    }

    // 清理当前场景资源
    public final void clearScene(){
        // Frees both portrait packs and the F10 marker. updateTimers calls this during map
        // changes, so old speech art does not carry over.
        for(int i=0;i<portraits.length;i++){
            if(portraits[i] != null){
                portraits[i].releasePack();
                portraits[i] = null;
            }
        }
        if(hud != null){
            SpritePackCache.release("F10");                
            hud = null;
        }
    }

    // axis为0时横向平移，否则纵向平移（跳过第0个单位）
    private static void shiftUnits(int axis, int offset)

    {
        // Starting at 1 skips the first unit; units with index -1 are not moved, and moved
        // units have pixelX and pixelY reset to the new position.
        for(int i=1;i<activeUnits.size();i++)
        {
            Walker unit = (Walker)activeUnits.elementAt(i);
            if(unit.index != -1)
            {
                if(axis == 0)
                {
                    unit.posX += offset;
                    unit.pixelX = unit.posX;
                }
                else
                {
                    unit.posY += offset;
                    unit.pixelY = unit.posY;
                }
            }
        }
    }

    /**
     * The first argument is not read.
     */
    private static void clearScreen(int unused, Graphics graphics)

    {
        // The clip is reset to the full screen so the fill covers everything.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Starts the game once: sets the singleton and MIDlet, loads images and data tables, builds
     * the script engine, the portrait pack names and the skill lists, reads the slot list and
     * music, then shows the sound prompt (38). The game thread starts last so every field is ready
     * before run.
     */
    public final void startGame(int sceneId, GameMIDlet gameMidlet) {
        this.paintCountStart = System.currentTimeMillis();
        // Layout 0 replaces the static default of 2; both select the same fallback table.
        keyLayout = 0;
        this.state = 101;
        midlet = gameMidlet;
        instance = this;
        textRenderer = new BitmapFont();
        bottomBar = loadImage("/bk_04.png");
        nameBox = loadImage("/bk_08.png");
        digitImage = loadImage("/number_01.png");
        cursorIcon = loadImage("/select_ico.png");
        backgroundImage = loadImage("/bk_01.png");
        buttonImages = new Image[3];
        buttonImages[0] = loadImage("/bk_05.png");
        buttonImages[1] = loadImage("/bk_06.png");
        buttonImages[2] = loadImage("/btn_036.png");
        iconImage = loadImage("/bk_07.png");
        tabImage = loadImage("/item_ico.png");
        cardImages = new Image[2];
        cardImages[0] = loadImage("/btn_01.png");
        cardImages[1] = loadImage("/btn_03.png");
        bgImage = loadImage("/mainmenubeijing.png");
        arrowSheet = loadImage("/mainmenudi.png");
        loadImage("/KJ06.png");
        loadImage("/jbt.png");
        cartonSprite = new Animator("CG");
        titleImage = loadImage("/mainmenuzi0.png");
        logoImage = loadImage("/mainmenuzi1.png");
        // The tables load in this order, before any new game or saved game indexes into them.
        loadNpcs();
        loadSkills();
        loadMissions();
        loadItemTables();
        loadChests();
        scriptEngine = new ScriptEngine(this);
        // Portrait pack names come from the NPC table, so loadNpcs must have run first.
        Message.packNames = new String[npcInfos.length];
        for (int i = 0; i < Message.packNames.length; i++) {
            Message.packNames[i] = npcInfos[i].portraitName;
        }
        // Fills itemLists for each character and list type.
        for (int i = 0; i < itemLists.length; i++) {
            for (int j = 0; j < itemLists[i].length; j++) {
                itemLists[i][j] = SkillInfo.getItemsByType(i, j);
            }
        }
        // The slot list is read here so the load screen can show its labels.
        loadSlotList(false);
        loadMusic(4);
        // scrollStep (8) gives eight cartoon frames: indices 0 to 5 from the loop and 6 and 7
        // below.
        mapTiles = new Image[scrollStep];
        for (int i = 0; i < mapTiles.length - 2; i++) {
            mapTiles[i] = loadImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
        }
        mapTiles[6] = loadImage("/logo51.png");
        mapTiles[7] = loadImage("/logo52.png");
        // A missing file skips the rest of this block, leaving the remaining fields null.
        try {
            introImage = Image.createImage("/gameLogo.png");
            sloganImage = Image.createImage("/logo2.png");
            footerBar = Image.createImage("/soundAsk.png");
            cartonImage = Image.createImage("/bg1.png");
            exitImage = Image.createImage("/last.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // State 38 replaces the 101 set above, so the sound prompt shows first.
        state = 38;
        new Thread(this).start();
    }

    /**
     * Runs one world frame. The first active condition wins: speech, splash, letterbox, camera
     * pan, then normal control. Afterwards the player, effects, enemies, chests, collision,
     * followers, scrolling, triggers, scripts, exits and shake are updated in that order,
     * whichever branch ran.
     */
    private void updateFrame() {
        Walker unit;
        int pageEnd;
        Message msg;
        TreasureChest chest;
        int hx, hy, ex, ey;
        if (speechOpen) {
            // The first confirm completes the page by setting revealCount past its length, and a
            // second confirm turns the page. Lines of 10 and 8 characters with revealCount 5 jump
            // to 19.
            if (isJustPressed(32768)) {
                int total = 0;
                int end;
                if ((end = (speechPage << 1) + 2) > lines.size()) {
                    end = lines.size();
                }
                for (int i = speechPage << 1; i < end; i++) {
                    total += ((String) lines.elementAt(i)).length();
                }
                // When revealCount equals the total, neither branch runs; the next paint moves it
                // past, and a later press turns the page.
                if (revealCount < total) {
                    revealCount = total + 1;
                } else if (revealCount > total) {
                    speechPage++;
                    revealCount = 0;
                    // speechPageCount is the number of pages; passing the last one closes the dialog.
                    if (speechPage >= speechPageCount) {
                        speechOpen = false;
                    }
                }
            }
            // Cancel closes the speech at once, on any page.
            if (isJustPressed(524288)) {
                speechOpen = false;
                revealCount = 0;
            }
            int pageLen2 = 0;
            if ((pageEnd = (speechPage << 1) + 2) > lines.size()) {
                pageEnd = lines.size();
            }
            for (int i = speechPage << 1; i < pageEnd; i++) {
                pageLen2 += ((String) lines.elementAt(i)).length();
            }
            // Once the whole page is shown, every message animation tied to the speaker id in
            // speakerId is told to finish.
            if (revealCount > pageLen2) {
                for (int i = 0; i < portraits.length; i++) {
                    if (portraits[i] != null && portraits[i].messageId == speakerId) {
                        portraits[i].finish();
                    }
                }
            }
            // Only the first two entries of portraits are animated here, even if the array is
            // longer.
            for (int i = 0; i < 2; i++) {
                if (portraits[i] != null) {
                    msg = portraits[i];
                    // Only messages with a non-empty pack name animate. A finished or completed
                    // animation restarts from its first frame.
                    if (!Message.packNames[msg.messageId].equals("")) {
                        msg.animator.advance();
                        if (msg.finished) {
                            msg.animator.reset();
                        }
                        if (msg.animator.isFinished()) {
                            msg.animator.reset();
                        }
                    }
                }
            }
        } else if (splashShown) {
            // The splash stays for 50 frames, about five seconds.
            fadeTimer++;
            if (fadeTimer > 50) {
                fadeTimer = 0;
                splashShown = false;
                bgImage2 = null;
            }
        } else if (letterboxMoving) {
            // The bar stops only when barHeight lands exactly on targetLayout[1], so barStep must
            // divide the distance evenly or the bar never stops.
            if (barHeight == targetLayout[1]) {
                letterboxMoving = false;
                currentLayout = targetLayout;
            } else if (barShrinking) {
                // The bars shrink or grow by barStep each frame.
                barHeight -= barStep;
            } else {
                barHeight += barStep;
            }
        } else if (cameraPanning) {
            // The camera uses fixed point with 1000 units per pixel and closes 1/20 of the
            // remaining distance each frame. For example, with the target at 100 px and
            // fixedY at 0, velocityY is 5000, so the camera moves 5 px.
            camera.velocityY = (cameraTargetY * 1000 - camera.fixedY) / 20;
            camera.velocityX = (cameraTargetX * 1000 - camera.fixedX) / 20;
            camera.fixedX = camera.fixedX + camera.velocityX;
            camera.fixedY = camera.fixedY + camera.velocityY;
            camera.posX = camera.fixedX / 1000;
            camera.posY = camera.fixedY / 1000;
            // The pan ends once the camera is within 16 pixels of the target on both axes, and
            // then it snaps onto the target.
            if (camera.posX > cameraTargetX - 16 && camera.posX < cameraTargetX + 16 && camera.posY > cameraTargetY - 16 && camera.posY < cameraTargetY + 16) {
                cameraPanning = false;
                camera.posX = cameraTargetX;
                camera.posY = cameraTargetY;
            }
            // The view scrolls only when the map is wider than the screen. scrollX is the
            // horizontal scroll offset, clamped to 0 .. mapWidth*tileWidth - screenWidth.
            if (TileMap.mapWidth * TileMap.tileWidth > screenWidth) {
                if (camera.getX() - scrollX < screenWidth / 2 && camera.velocityX < 0) {
                    prevScrollX = scrollX;
                    scrollX += camera.velocityX / 1000;
                    prevScrollY = scrollY;
                    if (scrollX <= 0) {
                        scrollX = 0;
                    }
                    tileMap.updateScroll();
                }
                if (camera.getX() - scrollX > screenWidth / 2 && camera.velocityX > 0) {
                    prevScrollX = scrollX;
                    scrollX += camera.velocityX / 1000;
                    prevScrollY = scrollY;
                    if (scrollX >= TileMap.mapWidth * TileMap.tileWidth - screenWidth) {
                        scrollX = TileMap.mapWidth * TileMap.tileWidth - screenWidth;
                    }
                    tileMap.updateScroll();
                }
            }
            // scrollY is the vertical scroll offset and uses the same rules as scrollX, clamped to
            // 0 .. mapHeight*tileHeight - screenHeight.
            if (TileMap.mapHeight * TileMap.tileHeight > screenHeight) {
                if (camera.getY() - scrollY < screenHeight / 2 && camera.velocityY < 0) {
                    prevScrollY = scrollY;
                    scrollY += camera.velocityY / 1000;
                    prevScrollX = scrollX;
                    if (scrollY <= 0) {
                        scrollY = 0;
                    }
                    tileMap.updateScroll();
                }
                if (camera.getY() - scrollY > screenHeight / 2 && camera.velocityY > 0) {
                    prevScrollY = scrollY;
                    scrollY += camera.velocityY / 1000;
                    prevScrollX = scrollX;
                    if (scrollY >= TileMap.mapHeight * TileMap.tileHeight - screenHeight) {
                        scrollY = TileMap.mapHeight * TileMap.tileHeight - screenHeight;
                    }
                    tileMap.updateScroll();
                }
            }
            // During a pan every unit, the player included, is updated here as well.
            for (int i = 0; i < activeUnits.size(); i++) {
                Walker u = (Walker) activeUnits.elementAt(i);
                u.update();
            }
        } else if (enemiesActive) {
            // Keys move the player only while player.phase is 1.
            if (player.phase == 1) {
                // Each direction moves while its key is held and stops when wasReleased
                // reports it. Only one axis ever carries speed, so movement is never diagonal.
                if (isKeyHeld(2048)) {
                    player.velocityX = 0;
                    player.velocityY = -player.speed;
                    player.direction = 1;
                }
                if (wasReleased(2048)) {
                    player.velocityY = 0;
                }
                if (isKeyHeld(4096)) {
                    player.velocityX = 0;
                    player.velocityY = player.speed;
                    player.direction = 2;
                }
                if (wasReleased(4096)) {
                    player.velocityY = 0;
                }
                if (isKeyHeld(8192)) {
                    player.velocityY = 0;
                    player.velocityX = -player.speed;
                    player.direction = 3;
                }
                if (wasReleased(8192)) {
                    player.velocityX = 0;
                }
                if (isKeyHeld(16384)) {
                    player.velocityY = 0;
                    player.velocityX = player.speed;
                    player.direction = 4;
                }
                if (wasReleased(16384)) {
                    player.velocityX = 0;
                }
                // Confirm checks every unit whose 48 by 48 box touches the player.
                if (isJustPressed(32768)) {
                    for (int i = 1; i < activeUnits.size(); i++) {
                        unit = (Walker) activeUnits.elementAt(i);
                        int px = player.posX - player.spriteWidth / 2;
                        int py = player.posY - player.spriteHeight / 2;
                        int pw = player.spriteWidth;
                        int ph = player.spriteHeight;
                        int ux = unit.posX - 24;
                        int uy = unit.posY - 24;
                        // The player box is centred on the player's position; units are tested as a 48x48 box
                        // centred on their position.
                        if (collides(px, py, pw, ph, ux, uy, 48, 48)) {
                            // NPC 17 opens a save question (stage 2, result 0), which run answers
                            // by saving to slot 2.
                            if (unit.npcId == 17) {
                                showText("是否存档", 2, 0, 0, true);
                            } else if (unit.interactive) {
                                for (int k = 0; k < tileMap.triggers.size(); k++) {
                                    ScriptEvent trigger;
                                    // The first type 2 trigger bound to this NPC starts its
                                    // script.
                                    if ((trigger = (ScriptEvent) tileMap.triggers.elementAt(k)).type == 2 && trigger.npc.npcId == unit.npcId) {
                                        ScriptEngine.startScript(ScriptEngine.loadScript(trigger.script, trigger.npc, false));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    for (int i = 0; i < chestSprites.size(); i++) {
                        // Only visible, unopened chests can be looted.
                        if ((chest = (TreasureChest) chestSprites.elementAt(i)).visible) {
                            if (!chest.opened) {
                                hx = player.posX - 6;
                                hy = player.posY - 4;
                                ex = chest.posX - 24;
                                ey = chest.posY - 24;
                                // Chests are tested against a 12x8 box around the player, the
                                // same hit box used for tile walking below.
                                if (collides(hx, hy, 12, 8, ex, ey, 48, 48)) {
                                    // Looting marks the chest as opened. chest.entryIndex
                                    // indexes chests.
                                    chests[chest.entryIndex].opened = true;
                                    // Items are joined with '|' so wrapTextToBox puts each one on
                                    // its own line.
                                    StringBuffer buffer = new StringBuffer();
                                    for (int k = 0; k < chests[chest.entryIndex].contents.length; k++) {
                                        // Category 0 draws from potions and category 1 from
                                        // equipmentGoods; other categories give nothing. Each adds a
                                        // random count between minCount and maxCount.
                                        if (chests[chest.entryIndex].contents[k].type == 0) {
                                            int count = randomBetween(chests[chest.entryIndex].contents[k].minCount, chests[chest.entryIndex].contents[k].maxCount);
                                            for (int n = 0; n < count; n++) {
                                                inventory.add(potions[chests[chest.entryIndex].contents[k].id]);
                                            }
                                            buffer.append(new StringBuffer().append(potions[chests[chest.entryIndex].contents[k].id].name).append(" x ").append(count).append("|").toString());
                                        } else if (chests[chest.entryIndex].contents[k].type == 1) {
                                            int count = randomBetween(chests[chest.entryIndex].contents[k].minCount, chests[chest.entryIndex].contents[k].maxCount);
                                            for (int n = 0; n < count; n++) {
                                                inventory.add(equipmentGoods[chests[chest.entryIndex].contents[k].id]);
                                            }
                                            buffer.append(new StringBuffer().append(equipmentGoods[chests[chest.entryIndex].contents[k].id].name).append(" x ").append(count).append("|").toString());
                                        }
                                    }
                                    // A non-zero money value is added to Hero.gold and shown
                                    // as money.
                                    if (chests[chest.entryIndex].money != 0) {
                                        Hero.gold += chests[chest.entryIndex].money;
                                        buffer.append(new StringBuffer().append("金钱：").append(chests[chest.entryIndex].money).toString());
                                    }
                                    // The loot is shown in a plain stage 0 box.
                                    showText(buffer.toString(), 0, 0, 0, true);
                                    // opened keeps the same chest from being looted again.
                                    chest.opened = true;
                                    chest.mode = 1;
                                }
                            }
                        }
                    }
                }
                // Flag 262144 opens the pause menu on the stats tab with focus on the tabs.
                if (isJustPressed(262144)) {
                    state = 104;
                    loadTopImages();
                    groupIndex = 0;
                    subMenu = 0;
                    mode = 0;
                }
                // Flag 256 comes from KEY_NUM7 and shows the current task.
                if (isJustPressed(256)) {
                    showText(getCurrentTask(), 0, 0, 0, true);
                }
                // mode 0 while standing and 1 while moving.
                if (player.velocityX == 0 && player.velocityY == 0) {
                    player.mode = 0;
                } else {
                    player.mode = 1;
                }
            }
        } else if (player.phase == 1 && player.path != null) {
            // During cutscenes, a player still in phase 1 with a path is stopped and the keys
            // cleared.
            player.stopMove();
            clearKeys();
        }
        // The player is updated every frame, whichever branch above ran.
        player.update();
        updateEffects();
        updateEnemies();
        updateChests();
        // Phase 12 (walking a script path) skips tile collision entirely.
        if (player.phase != 12) {
            // Collision is checked only while the whole 16-pixel box lies inside the map.
            // Otherwise syncPosition is called.
            if (player.posY - 8 >= 0 && player.posY + 8 <= TileMap.pixelHeight()) {
                if (player.posX - 8 >= 0 && player.posX + 8 <= TileMap.pixelWidth()) {
                    // tile coordinates of the four corners of the player's hit box
                    int rightDownX = (player.posX + 6) / 16;
                    // For a player at (40, 40) the corners are at x 46 and 34 and y 44 and 36, all
                    // in tile 2.
                    int rightDownY = (player.posY + 4) / 16;
                    int rightUpX = (player.posX + 6) / 16;
                    int rightUpY = (player.posY - 4) / 16;
                    int leftDownX = (player.posX - 6) / 16;
                    int leftDownY = (player.posY + 4) / 16;
                    int leftUpX = (player.posX - 6) / 16;
                    int leftUpY = (player.posY - 4) / 16;
                    // The block runs when any of the four corners is blocked.
                    if (tileMap.isBlocked(rightDownX, rightDownY) || tileMap.isBlocked(rightUpX, rightUpY) || tileMap.isBlocked(leftDownX, leftDownY) || tileMap.isBlocked(leftUpX, leftUpY)) {
                        player.syncPosition();
                        // slide sideways around a corner when only one side is blocked
                        if (player.velocityX == 0) {
                            // A blocked vertical move nudges the player 2 pixels sideways toward a
                            // free corner, and a blocked horizontal move nudges it vertically. The
                            // trail and the units are shifted by the same amount so they stay in
                            // line.
                            if (player.velocityY < 0) {
                                if (!tileMap.isBlocked(leftUpX, leftUpY)) {
                                    player.posX -= 2;
                                    player.offsetTrail(0, -2);
                                    player.prevX = player.posX;
                                    shiftUnits(0, -2);
                                } else if (!tileMap.isBlocked(rightUpX, rightUpY)) {
                                    player.posX += 2;
                                    player.offsetTrail(0, 2);
                                    player.prevX = player.posX;
                                    shiftUnits(0, 2);
                                }
                            } else if (player.velocityY > 0) {
                                if (!tileMap.isBlocked(leftDownX, leftDownY)) {
                                    player.posX -= 2;
                                    player.offsetTrail(0, -2);
                                    player.prevX = player.posX;
                                    shiftUnits(0, -2);
                                } else if (!tileMap.isBlocked(rightDownX, rightDownY)) {
                                    player.posX += 2;
                                    player.offsetTrail(0, 2);
                                    player.prevX = player.posX;
                                    shiftUnits(0, 2);
                                }
                            }
                        } else if (player.velocityY == 0) {
                            if (player.velocityX < 0) {
                                if (!tileMap.isBlocked(leftUpX, leftUpY)) {
                                    player.posY -= 2;
                                    player.offsetTrail(1, -2);
                                    player.prevY = player.posY;
                                    shiftUnits(1, -2);
                                } else if (!tileMap.isBlocked(leftDownX, leftDownY)) {
                                    player.posY += 2;
                                    player.offsetTrail(1, 2);
                                    player.prevY = player.posY;
                                    shiftUnits(1, 2);
                                }
                            } else if (player.velocityX > 0) {
                                if (!tileMap.isBlocked(rightUpX, rightUpY)) {
                                    player.posY -= 2;
                                    player.offsetTrail(1, -2);
                                    player.prevY = player.posY;
                                    shiftUnits(1, -2);
                                } else if (!tileMap.isBlocked(rightDownX, rightDownY)) {
                                    player.posY += 2;
                                    player.offsetTrail(1, 2);
                                    player.prevY = player.posY;
                                    shiftUnits(1, 2);
                                }
                            }
                        }
                    }
                } else {
                    player.syncPosition();
                }
            } else {
                player.syncPosition();
            }
        }
        // recordTrail runs after the collision adjustments, so it sees this frame's final
        // position.
        player.recordTrail();
        // Followers (npcId below 3, index not -1) stop when the player has not moved. Otherwise
        // they turn toward their waypoint through faceWaypoint and walk.
        if (player.posX == player.prevX && player.posY == player.prevY) {
            for (int i = 1; i < activeUnits.size(); i++) {
                if ((unit = (Walker) activeUnits.elementAt(i)).npcId < 3 && unit.index != -1) {
                    unit.velocityX = 0;
                    unit.velocityY = 0;
                    unit.mode = 0;
                }
            }
        } else {
            for (int i = 1; i < activeUnits.size(); i++) {
                if ((unit = (Walker) activeUnits.elementAt(i)).npcId < 3 && unit.index != -1) {
                    unit.faceWaypoint(player, unit.index);
                    unit.mode = 1;
                }
            }
        }
        // Every unit after the player is updated, including the followers set just above.
        for (int i = 1; i < activeUnits.size(); i++) {
            unit = (Walker) activeUnits.elementAt(i);
            unit.update();
        }
        // The view follows the player only while the camera is on unit 0. It uses the same clamps as the camera pan, with
        // velocity in whole pixels.
        if (cameraUnitId == 0) {
            if (TileMap.mapWidth * TileMap.tileWidth > screenWidth) {
                if (player.getX() - scrollX < screenWidth / 2 && player.velocityX < 0) {
                    prevScrollX = scrollX;
                    scrollX += player.velocityX;
                    prevScrollY = scrollY;
                    if (scrollX <= 0) {
                        scrollX = 0;
                    }
                    tileMap.updateScroll();
                }
                if (player.getX() - scrollX > screenWidth / 2 && player.velocityX > 0) {
                    prevScrollX = scrollX;
                    scrollX += player.velocityX;
                    prevScrollY = scrollY;
                    if (scrollX >= TileMap.mapWidth * TileMap.tileWidth - screenWidth) {
                        scrollX = TileMap.mapWidth * TileMap.tileWidth - screenWidth;
                    }
                    tileMap.updateScroll();
                }
            }
            if (TileMap.mapHeight * TileMap.tileHeight > screenHeight) {
                if (player.getY() - scrollY < screenHeight / 2 && player.velocityY < 0) {
                    prevScrollY = scrollY;
                    scrollY += player.velocityY;
                    prevScrollX = scrollX;
                    if (scrollY <= 0) {
                        scrollY = 0;
                    }
                    tileMap.updateScroll();
                }
                if (player.getY() - scrollY > screenHeight / 2 && player.velocityY > 0) {
                    prevScrollY = scrollY;
                    scrollY += player.velocityY;
                    prevScrollX = scrollX;
                    if (scrollY >= TileMap.mapHeight * TileMap.tileHeight - screenHeight) {
                        scrollY = TileMap.mapHeight * TileMap.tileHeight - screenHeight;
                    }
                    tileMap.updateScroll();
                }
            }
        }
        // The draw queue is rebuilt after all movement and scrolling.
        tileMap.rebuildDrawQueue();
        if (enemiesActive) {
            // At most one trigger fires per frame, since the loop stops at the first one that
            // reports it fired.
            for (int i = 0; i < tileMap.triggers.size(); i++) {
                ScriptEvent script;
                if ((script = (ScriptEvent) tileMap.triggers.elementAt(i)).trigger()) {
                    break;
                }
            }
        }
        // Running scripts are stepped after the triggers have had their chance to start new ones.
        scriptEngine.updateAll();
        // Script command 54 has just ended the game and released the map, so the rest of this
        // frame is skipped, once.
        if (gameReset) {
            gameReset = false;
            return;
        }
        if (enemiesActive) {
            for (int i = 0; i < tileMap.exitMarkers.length; i++) {
                // Touching a marker's 16x16 box sends the player to that exit's target
                // through setTarget.
                if (collides(player.posX - 6, player.posY - 4, 12, 8, tileMap.exitMarkers[i].posX - 8, tileMap.exitMarkers[i].posY - 8, 16, 16)) {
                    setTarget(tileMap.mapIndexOf(tileMap.exits[i].name), tileMap.exits[i].targetTileX, tileMap.exits[i].targetTileY, -1);
                }
            }
        }
        // screen shake: jitter the draw offset until the countdown runs out
        if (shaking) {
            shakeTick++;
            if (shakeAxis == 0) {
                if (shakeTick % 2 == 0) {
                    // The offset alternates sign each tick and is 1 or 2 pixels in size.
                    shakeY = -(1 + Math.abs(random.nextInt() % 2));
                } else {
                    shakeY = 1 + Math.abs(random.nextInt() % 2);
                }
            } else if (shakeTick % 2 == 0) {
                shakeX = -(1 + Math.abs(random.nextInt() % 2));
            } else {
                shakeX = 1 + Math.abs(random.nextInt() % 2);
            }
            // shakeFramesLeft is the remaining shake length. It must start positive, or it never reaches 0
            // and the shake never ends.
            shakeFramesLeft--;
            // When the count ends, the offsets and tick are reset.
            if (shakeFramesLeft == 0) {
                shakeX = 0;
                shakeY = 0;
                shakeTick = 0;
                shaking = false;
            }
        }
    }

	/**
	 * Loads the three character pictures, uitou0 to uitou2, for the stats tab.
	 */
	private void loadTopImages() {
		images = new Image[3];
		for (int i = 0; i < images.length; i++) {
			// One picture per party index.
			images[i] = loadImage("/uitou" + i + ".png");
		}
	}

	private static void updateChests() {
		for (int i = 0; i < chestSprites.size(); i++) {
			TreasureChest chest = (TreasureChest) chestSprites.elementAt(i);
			chest.update();
		}
	}

	/**
	 * Returns the title of an active mission (status 1), the last one if several are active, or
	 * "无任务".
	 */
	private static String getCurrentTask() {
		String task = "无任务";
		for (int i = 0; i < missions.length; i++) {
			if (missions[i].status == 1) {
				task = "当前任务：|" + missions[i].title;
			}
		}
		return task;
	}

	/**
	 * Draws the map buffer, then the title box and menu label in normal play, the overlay, the
	 * splash, the black screen, the letterbox bars and the speech box, in that order, so each
	 * layer covers the ones before it.
	 */
	private void paintWorld(Graphics g) {
		// The map is drawn from tileMap's buffer first.
		tileMap.drawBuffer(g);

		if (enemiesActive) {
			// The title box is drawn when player.getY() + 2 * scrollY exceeds 45.
			if (player.getY() + scrollY + scrollY > 45) {
				drawPopupBox(g, screenWidth / 2 - (font.stringWidth(tileMap.mapTitle) + 16) / 2, 15,
						font.stringWidth(tileMap.mapTitle) + 16, lineHeight + 5);
				g.setColor(16777215);
				g.drawString(tileMap.mapTitle, screenWidth / 2 - font.stringWidth(tileMap.mapTitle) / 2, 19, 0);
			}
			g.setColor(0xffffff);
			// "菜单" is drawn at the bottom left.
			g.drawString("菜单", 0, screenHeight  - lineHeight, 0);
		}
		if (overlayVisible) {
			// Overlay blocks are tiled from 0 to screenWidth / 60 and screenHeight / 80 inclusive.
			for (int i = 0; i <= screenWidth / 60; i++) {
				for (int j = 0; j <= screenHeight / 80; j++) {
					g.drawRGB(pixelBuffer, 0, 60, i * 60, j * 80, 60, 80, true);
				}
			}
		}
		if (splashShown) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0);
			g.drawImage(bgImage2, 0, 0, 0);
		}
		if (blackScreen) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
		}

		// Letterbox bars of height barHeight at the top and bottom, skipped while a splash is
		// shown.
		if (!splashShown) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, barHeight);
			g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
		}
		if (speechOpen) {
			paintSpeech(g);
		}
	}

	/**
	 * 加载图片
	 * @param path 图片路径
	 * @return Image对象,加载失败返回1x1的空图片
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			image = Image.createImage(1, 1);
		}
		return image;
	}

	/**
	 * Loads track index as "/index.mid", prefetched and set to loop but not started. It does
	 * nothing while a player exists, so switchMusic closes the old one first. Index 1 is mapped to
	 * 0, so both use "/0.mid".
	 */
	private void loadMusic(int index) {
		if (musicPlayer != null) {
			return;
		}
		try {
			if (index == 1) {
				index = 0;
			}
			// The track is read as a resource from the application archive.
			musicStream =  this.getClass().getResourceAsStream("/" + index + ".mid");
			musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
			this.musicPlayer.realize();
			this.musicPlayer.prefetch();
			// A loop count of -1 repeats the track indefinitely.
			this.musicPlayer.setLoopCount(-1);
			this.musicPlayer.setMediaTime(0L);
			// The stream is closed once the player has prefetched.
			musicStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止音乐播放
	 */
	public final void stopMusic() {
		try {
			// Only a started player is stopped.
			if (this.musicPlayer != null && this.musicPlayer.getState() == Player.STARTED) {
				this.musicPlayer.stop();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Starts the track from whatever state it is in. A started or closed player is left alone, so
	 * this can be called every frame.
	 */
	private void playMusic() {
		try {
			if (this.musicPlayer == null) {
				return;
			}
			switch (this.musicPlayer.getState()) {
			case Player.UNREALIZED:
				// prefetch realizes an unrealized player itself, so the following realize finds it
				// prefetched and does nothing.
				this.musicPlayer.prefetch();
				this.musicPlayer.realize();
				this.musicPlayer.start();
				break;
			case Player.REALIZED:
				this.musicPlayer.prefetch();
				this.musicPlayer.start();
				break;
			case Player.PREFETCHED:
				this.musicPlayer.start();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and closes the current player, loads the new track, and leaves it stopped. Callers
	 * start it with playMusic when autoMode is set.
	 */
	private void switchMusic(int index) {
		stopMusic();
		try {
			if (musicPlayer != null) {
				// The player is closed and dropped so loadMusic, which refuses while one exists,
				// can create the new one.
				musicPlayer.stop();
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		loadMusic(index);
		stopMusic();
	}

	/**
	 * 检测两个矩形是否碰撞
	 * @param x1 第一个矩形的x坐标
	 * @param y1 第一个矩形的y坐标
	 * @param w1 第一个矩形的宽度
	 * @param h1 第一个矩形的高度
	 * @param x2 第二个矩形的x坐标
	 * @param y2 第二个矩形的y坐标
	 * @param w2 第二个矩形的宽度
	 * @param h2 第二个矩形的高度
	 * @return 如果两个矩形碰撞返回true,否则返回false
	 */
	private static boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Compares the distance between centres with half the summed sizes, counting touching
		// edges as overlap. A 12-pixel and a 16-pixel box collide when their centres are up to 14
		// pixels apart.
		int dx = Math.abs(x1 + w1 / 2 - (x2 + w2 / 2));
		int dy = Math.abs(y1 + h1 / 2 - (y2 + h2 / 2));
		// Both axes must pass.
		if (dx <= (w1 + w2) / 2 && dy <= (h1 + h2) / 2) {
			return true;
		}
		return false;
	}

	/**
	 * 画布隐藏时调用
	 */
	protected final void hideNotify() {
		// When the canvas is hidden the loop freezes, keys are dropped, the pause screen is shown
		// and music stops.
		this.paused = true;
		clearKeys();
		// When already paused, the earlier saved state is kept, so resuming returns to the real
		// screen.
		if (state != 48) {
			stateBeforePause = state;
		}
		state = 48;
		stopMusic();
	}

	/**
	 * 画布显示时调用
	 */
	protected final void showNotify() {
		// The loop runs again but stays on the pause screen until flag 524288.
		this.paused = false;
	}

	/**
	 * Starts a map change: records the destination and sets state 22 for the closing wipe. The
	 * last argument is not read.
	 */
	public final void setTarget(int mapIndex, int tileX, int tileY, int extra) {
		this.cursorTileX = tileX;
		this.cursorTileY = tileY;
		state = 22;
		this.targetArea = mapIndex;
	}

	/**
	 * 开始战斗
	 * @param unitList 战斗单位列表
	 * @param autoFlag 为"T"时战败不结束游戏
	 */
	public final void startBattle(String unitList, String autoFlag) {
		this.battleUnits = unitList;
		this.battleFlag = autoFlag;
		battlePending = true;
		// The unit list is stored before changeState so that scene 50 can build the battle from it.
		changeState(3, 2, 50);
	}

	public static Sprite getHero() {
		return player;
	}

	private static void loadNpcs() {
		try {
			// Reads the NPC table: a header string, a count, then three strings per NPC.
			// Exceptions are swallowed, leaving any entries not yet read as null.
			DataInputStream input = GameUtil.openResource("/" + ObjectKinds.npcKind + ".bin");
			input.readUTF();
			int count;
			// The count from the file sizes the array.
			npcInfos = new NpcInfo[count = input.readInt()];
			for (int i = 0; i < count; ++i) {
				npcInfos[i] = new NpcInfo(input.readUTF(), input.readUTF(), input.readUTF());
			}
			input.close();
		} catch (Exception e) {
		}
	}

	private static void loadSkills() {
		try {
			// Reads the skill table: a header, a count, then 23 fields per skill in a fixed order.
			DataInputStream input = GameUtil.openResource("/" + ObjectKinds.magicKind + ".bin");
			input.readUTF();
			int count;
			skills = new Skill[count = input.readInt()];
			for (int i = 0; i < count; ++i) {
				skills[i] = new Skill(input.readInt(), input.readInt(), input.readUTF(), input.readUTF(), input.readInt(),
						input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt(),
						input.readBoolean(), input.readBoolean(), input.readInt(), input.readInt(), input.readInt(),
						input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt(),
						input.readInt(), input.readUTF(), input.readUTF());
			}
			input.close();
		} catch (Exception e) {
		}
	}

	private static void loadMissions() {
		try {
			// Reads the missions. Each has four header fields, a scene with sprites and events,
			// and an updater with items, attributes and objects, each list preceded by a byte
			// count, followed by a trailing int. Objects read one int each and get an empty Event.
			DataInputStream input = GameUtil.openResource("/" + ObjectKinds.missionKind + ".bin");
			input.readUTF();
			int count;
			missions = new Mission[count = input.readInt()];
			for (int i = 0; i < count; ++i) {
				missions[i] = new Mission(input.readInt(), input.readInt(), input.readUTF(), input.readUTF());

				Mission entry = missions[i];
				entry.scene = new SceneData();
				SceneData sceneData = entry.scene;
				int count1;
				// List lengths are single bytes.
				sceneData.sprites = new Bonus[count1 = input.readByte()];
				for (int m = 0; m < count1; ++m) {
					Bonus bonus = new Bonus();
					bonus.read(input);
					sceneData.sprites[m] = bonus;
				}
				sceneData.events = new ObjectType[count1 = input.readByte()];
				for (int m = 0; m < count1; ++m) {
					ObjectType objectType = new ObjectType();
					objectType.readFrom(input, true);
					sceneData.events[m] = objectType;
				}

				entry.updater = new AttributeUpdater();
				AttributeUpdater attributeUpdater = entry.updater;
				attributeUpdater.items = new Bonus[count1 = input.readByte()];
				for (int m = 0; m < count1; ++m) {
					Bonus bonus = new Bonus();
					bonus.read(input);
					attributeUpdater.items[m] = bonus;
				}
				attributeUpdater.attributes = new ObjectType[count1 = input.readByte()];
				for (int m = 0; m < count1; ++m) {
					ObjectType objectType = new ObjectType();
					objectType.readFrom(input, true);
					attributeUpdater.attributes[m] = objectType;
				}
				attributeUpdater.objects = new Event[count1 = input.readByte()];
				for (int m = 0; m < count1; ++m) {
					Event event = new Event();
					input.readInt();
					attributeUpdater.objects[m] = event;
				}
				// A trailing int per mission is read and not kept.
				input.readInt();
			}
			input.close();
		} catch (Exception e) {
		}
	}

	private static void loadItemTables() {
		try {
			// The item file holds four tables in order, each with its own count: recovery items
			// (each also made into a Potion), equipment (each also made into a Gear), key items
			// and tooltips.
			DataInputStream input = GameUtil.openResource("/" + ObjectKinds.itemKind + ".bin");
			input.readUTF();
			int count;
			recoveryItemInfos = new RecoveryItem[count = input.readInt()];
			// Potions share the recovery items' count and indices.
			potions = new Potion[count];
			for (int i = 0; i < count; ++i) {
				recoveryItemInfos[i] = new RecoveryItem(i, input.readUTF(), input.readUTF(), input.readInt(),
						input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt());

				potions[i] = new Potion(i, recoveryItemInfos[i].name, recoveryItemInfos[i].description,
						recoveryItemInfos[i].value, recoveryItemInfos[i].hpRestore, recoveryItemInfos[i].rageRestore, recoveryItemInfos[i].price);
			}
			// equipmentGoods shares the equipment table's count and indices.
			equipmentInfos = new Equipment[count = input.readInt()];
			equipmentGoods = new Gear[count];
			for (int index = 0; index < count; ++index) {
				equipmentInfos[index] = new Equipment(index);
				equipmentInfos[index].readFrom(input);
				// Only stats 0 to 3, 9 and 13 are copied into the Gear.
				equipmentGoods[index] = new Gear(index, equipmentInfos[index].name, equipmentInfos[index].description,
						equipmentInfos[index].equipSlot, equipmentInfos[index].owner, equipmentInfos[index].price,
						equipmentInfos[index].stats[0], equipmentInfos[index].stats[1], equipmentInfos[index].stats[2],
						equipmentInfos[index].stats[3], equipmentInfos[index].stats[9], equipmentInfos[index].stats[13]);
			}
			keyItems = new KeyItem[count = input.readInt()];
			for (int index = 0; index < count; ++index) {
				keyItems[index] = new KeyItem(index, input.readUTF(), input.readUTF(), input.readInt());
			}

			itemInfos = new ItemTooltip[count = input.readInt()];
			for (int index = 0; index < count; ++index) {
				itemInfos[index] = new ItemTooltip(index, input.readUTF(), input.readUTF(), input.readInt(),
						input.readInt(), input.readInt());
			}

			input.close();
		} catch (Exception e) {
		}
	}

	private static void loadChests() {
		try {
			// Each chest reads its own record through Chest.read.
			DataInputStream input = GameUtil.openResource("/" + ObjectKinds.boxKind + ".bin");
			input.readUTF();
			chests = new Chest[input.readInt()];
			for (int i = 0; i < chests.length; i++) {
				chests[i] = new Chest();
				chests[i].read(input);
			}
			input.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads enemy record index by skipping the variable-length records before it. It returns null
	 * when the index is out of range or reading fails.
	 */
	public static Record loadRecord(int index) {
		Record record = null;
		try {
			DataInputStream input = GameUtil.openResource("/" + ObjectKinds.enemyKind + ".bin");
			input.readUTF();
			// An index at or past the count in the file returns null.
			if (index >= input.readInt()) {
				return null;
			}
			int i = 0;
			// Each earlier record is skipped field by field.
			while (i < index) {
				input.readUTF();
				input.readUTF();
				input.skip(8);
				input.readUTF();
				// Byte counts give the lengths of the variable parts: count * 5 and count * 6
				// bytes.
				input.skip(input.readByte() * 5);
				input.skip(8);
				input.skip(input.readByte() * 6);
				input.readUTF();
				// One int per attribute name.
				input.skip(AttributeNames.attributeNames.length << 2);
				++i;
			}
			record = new Record(index);
			record.read(input);
			input.close();
		} catch (Exception e) {
		}
		return record;
	}

	/**
	 * Reads a character's stats for a level from "/player" + index + ".bin". The level is 1-based
	 * and is clamped to the file's maxLevel after conversion. Each skipped row is one int per
	 * attribute plus four bytes, so level 3 skips two rows.
	 */
	public static PlayerInfo loadPlayer(int index, int level) {
		PlayerInfo playerInfo = null;
		level--;
		try {
			DataInputStream input = GameUtil.openResource("/player" + index + ".bin");
			input.readUTF();
			String name = input.readUTF();
			input.readUTF();
			short maxLevel = 0;
			// The zero-based level is compared with maxLevel.
			if (level > (maxLevel = input.readShort())) {
				level = maxLevel;
			}
			for (int i = 0; i < level; i++) {
				input.skip((AttributeNames.attributeNames.length << 2) + 4);
			}
			playerInfo = new PlayerInfo();
			playerInfo.name = name;
			// The row at the chosen level is read.
			playerInfo.readFrom(input);
			input.close();
		} catch (IOException e) {
		}
		return playerInfo;
	}

	public static Walker findUnit(int index) {
		for (int i = 0; i < allUnits.size(); i++) {
			Sprite sprite;
			// Matches on npcId, and the first match is cast to Walker, so any sprite in allUnits
			// with that npcId must be a Walker.
			if ((sprite = (Sprite) allUnits.elementAt(i)).npcId != index) {
				continue;
			}
			return (Walker) sprite;
		}
		return null;
	}

	public static boolean hasUnitOnPath() {
		for (int i = 0; i < activeUnits.size(); i++) {
			Walker walker;
			// Phase 12 marks a unit walking a path set by Walker.setTarget.
			if ((walker = (Walker) activeUnits.elementAt(i)).phase != 12) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Ends a battle. A loss tears down the level and shows game over with track 3. A win returns
	 * to the world with every character at 0 hp raised to 1, and plays track 1.
	 */
	public final void endBattle() {
		// The battle screen is released first in both cases.
		battle.release();
		if (battle.gameOver) {
			releaseResources();
			state = 2000;
			switchMusic(3);
			if (autoMode) {
				playMusic();
			}
		} else {
			state = 1511;
			// Characters at 0 hp are set to 1.
			for (int i = 0; i < characters.length; i++)
				if (characters[i].hp == 0) {
					characters[i].hp = 1;
				}
			switchMusic(1);
			if (autoMode)
				playMusic();
		}
	}

	public final void showSplashImage(String image) {
		// The splash shows until updateFrame's fadeTimer passes 50.
		splashShown = true;
		bgImage2 = loadImage("/" + image + ".png");
	}

	public static void setBlackScreen(boolean black) {
		blackScreen = black;
	}

	public final void setLayout(int[] layout) {
		targetLayout = layout;
		// The scroll direction comes from comparing the new layout's second value with the current
		// one; when they are equal, barShrinking is true.
		if (targetLayout[1] > currentLayout[1])
			barShrinking = false;
		else
			barShrinking = true;
		// barHeight starts at the current layout's value and moves toward the target.
		barHeight = currentLayout[1];
		letterboxMoving = true;
	}

	/**
	 * Opens a message box. mode becomes dialogStage (0 or 1 plain, 2 confirm), and result and
	 * target choose what run does on confirm or cancel. Keys are cleared so the press that opened
	 * the box does not answer it.
	 */
	public final void showText(String text, int mode, int result, int target, boolean boxing) {
		dialogOpen = true;
		clearKeys();
		this.dialogResult = result;
		this.dialogTarget = target;
		this.dialogStage = mode;
		// The box is wrapped to 50 pixels less than the screen width.
		wrapTextToBox(text, screenWidth - 50);
	}

	/**
	 * Releases every unit except the player at index 0, then re-adds the player as the only unit
	 * and makes it interactive.
	 */
	public static void clearUnits() {
		for (int m = 1; m < allUnits.size(); m++) {
			((Walker) allUnits.elementAt(m)).releasePack();
		}
		activeUnits.removeAllElements();
		allUnits.removeAllElements();
		// The player is set interactive again before being re-added.
		player.interactive = true;
		activeUnits.addElement(player);
		allUnits.addElement(player);
	}

	public static boolean hasActiveEffects() {
		// True while any scene effect is still running.
		if (sceneEffects.size() == 0) {
			return false;
		}
		return true;
	}

	public final void startShake(int duration, int horizontal) {
		// updateFrame counts shakeFramesLeft down and ends the shake at 0.
		shaking = true;
		this.shakeFramesLeft = duration;
		this.shakeAxis = horizontal;
	}

	/**
	 * Type 0 fills the block with 0x66FFFF00, and any other type with 0x88000000, the same value
	 * openDialog uses.
	 */
	public final void setOverlay(boolean visible, int type) {
		this.overlayVisible = visible;
		if (type == 0) {
			int i = 0;
			while (i < pixelBuffer.length) {
				pixelBuffer[i] = 0x66FFFF00;
				i++;
			}
		} else {
			int i = 0;
			while (i < pixelBuffer.length) {
				pixelBuffer[i] = 0x88000000;
				i++;
			}
		}
	}

	/**
	 * Opens the shop (state 49) for the given goods kind and tiers, with the cursor and window at
	 * the top. listMode is not reset here.
	 */
	public final void setTargetList(int kind, int[] tiers) {
		// State 49 takes over from the next frame.
		state = 49;
		shopKind = kind;
		shopTiers = tiers;
		shopMenuIndex = 0;
		selectedIndex = 0;
		listScroll = 0;
	}
}
