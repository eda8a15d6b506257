package unnamed;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import mee.GameMIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    // 单例引用
    public static GameCanvas instance;

    // 游戏主类引用
    private static GameMIDlet midlet;

    private static long startTime;

    private boolean started = false;
    private boolean active = true;

    // 屏幕尺寸
    public static int screenWidth;
    public static int screenHeight;

    // 字体
    public static final Font font;
    public static final int lineHeight;   // 字体行高
    public static final int cjkCharWidth; // 汉字宽度

    private static int frameDelay;        // 帧率
    private static int frameDelay2;       // 每帧毫秒数

    // 按键状态：按下时置位，松开时清除
    private static int heldKeys;
    private static int pendingPressed;
    private static int pendingReleased;
    private static int releasedKeys;
    private static int pressedKeys;
    private static int lastHeldKeys;

    private static int pageSize;

    public int state;
    private int defaultScene;
    private int lives;

    public static int frameCounter;
    public static int goldCount;

    public static int lastKey;
    public static int margin;

    public static int prevScrollX;
    public static int counter;

    private static boolean autoMode;
    static Random random = new Random();
    private int cursorX;
    private long lastTick;
    private int cursorX2;
    private int cursorY;
    private int selectedIndex;
    private boolean[] slotUsed;
    private String[] slotNames;
    static int hudHeight;

    private int frameCount;
    public boolean drawPending;

    private Animator hud;
    private int[] buttonRect;
    private int[] activeIds;

    private String[] menuItems;

    private int blinkFrame;
    private int blinkPhase;
    private int menuIndex;

    private static String[] gameOverTexts = {"主角挂了", "游戏结束"};
    private int closeTimer;

    private String[] menuLabels;
    private int[] clipRect;
    private int scrollOffset;

    private int[] dialogBounds;
    private int revealRate;

    private int[] creditsRect;
    private int creditsOffset;
    private boolean creditsDone;

    private String[] saveSlotNames;
    private int saveCursor;
    private int pendingTimer;
    private int loadAnim;

    private int delayTimer;
    private int delayTimerB;
    private String[] hints;
    private int hintIndex;
    private boolean active2;
    private boolean overwriteMode;

    private boolean detailOpen;
    public boolean dialogOpen2;
    private boolean equipMode;
    private boolean listMode;
    private int selectedIndex2;
    private String[] listLabels;
    private int targetIndex;
    private int[] targetList;

    private int listScroll;
    private int scrollPosition;

    private int mode;
    private int archiveMode;
    private int archiveIndex;
    private String[] tabLabels;

    private int buttonIndex;
    private String[] buttonLabels;
    private String[] buttonLabels2;
    private int confirmChoice;

    private boolean scrolling;

    private int itemIndex;
    private ItemEntry currentEntry;
    private String[] itemNames;

    private int category;

    private int cursorIndex;
    private int scrollIndex;
    private int progressY;

    private boolean actionMenuOpen;
    private String[] subButtons;
    private int actionMenuIndex;

    private boolean itemSelectMode;
    private int actionCount;
    private Vector pageItems;
    private ListItem currentItem;
    private Vector allItems;
    private boolean selectMode;
    private String[] dropdownItems2;
    private int dropdownSel;
    private String[] buttonLabels3;
    private int groupIndex;
    private String[] menuItems2;
    private static int[] panelBounds;

    private int[] menuOffsets;
    private int[] cardRect;
    private int[] iconRect;
    private int[] nameRect;

    private int[][] gridCells;

    private int[] infoRect;
    private int[][] slotPos;
    private int[] slotSize2;
    private int[] infoBounds;

    private int[] cardsRect;
    private int[][] cardSlots;
    private int[] cardSlotSize;
    private int[] scrollRect;

    private int[] panelBounds2;
    private int[] subPanelBounds;

    private int[][] buttonPositions;
    private int[][] rowPositions;
    private int[] rowSize2;
    private int[] scrollBarBounds2;

    private int[][] tabButtonPositions;
    private int[] tabButtonSize;

    private int[][] menuButtonPositions;
    private int[] menuButtonSize;

    private int[] panelBounds3;
    private int[] tabsBounds;

    private int[][] tabPositions;
    private int[][] slotPositions;
    private int[] slotSize;
    private int[] offset;
    private int[][] listPositions;
    private int[] listItemSize;

    private int[] rectBounds;
    private int[][] rowPositions2;
    private int[] rowSize;
    private int[] scrollBarBounds;

    private int[] descriptionBounds;
    private int[] detailBounds;
    private int[] progressRect;
    private int[][] saveSlotPos;
    private int[] saveSlotSize;

    private int selectedSlotIndex;
    private int cardSel;
    private int cardScroll;
    private int cardOffset;
    private int cardPage;
    private static int[] pixelBuffer;
    private int pageIndex;

    private static String[] dialogTexts;

    public boolean paused;

    private int nextStage;

    private int charTotal;

    private int scoreValue;

    private int startY;

    private int pendingRecord;

    private String mapName;

    private Vector lines;

    private int dialogState;
    private int pageIndex2;
    private int linesPerPage;

    private char[] charCodes;
    private int charIndex;

    private int currentColor;

    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;

    private Vector mapList;
    private char[][] charGrid;

    private int fadeCounter;

    private boolean bgReady;

    private int creditsMode;
    private Vector sentences;

    private int targetArea;
    private int cursorTileX;
    private int cursorTileY;
    private static Camera camera;
    public boolean areaLoaded;
    private int cameraTargetX;
    private int cameraTargetY;
    private int currentArea;
    private static Vector pendingList;
    static Vector spawnList;
    static Vector enemies;
    private Goods selectedGoods;
    private boolean confirmPending;
    public int spawnX;
    public int spawnLevel;
    private Effect[] effects;
    private int alignSide;
    private static boolean overlayShown;
    private int selectedPage;
    public static PlayerSprite player;
    public static int[] groupEnabled;
    public static Hero[] characters;
    public static Equipment2[][] equipment;
    public static Vector[][] itemLists;
    public static TileMap battleView;

    public static Vector effects2;

    private Vector finishedEffects;
    public static Vector effects3;

    Inventory inventory;
    private Image[] mapTiles;

    private int scrollStep;

    private int maxScroll;

    private Tutorial encounter;
    public static PathFinder controller;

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

    private Image[] buttonImages;

    private Image iconImage;

    private Image tabImage;

    Image[] cardImages;

    private Image[] images;

    static BitmapFont textRenderer;

    private Player player2;

    private InputStream musicStream;

    public int pendingCode;

    private boolean hasDialogText;

    private String dialogTitle;

    private String dialogBody;

    private boolean pauseRequested;

    static Vector allUnits;

    public static Hashtable saveData;

    public static boolean enemiesActive;
    public static DialogEntry[] skillInfos;

    private ScriptEngine audio;
    public static RecoveryItem[] stageInfos;

    public static Equipment[] stageDataList;

    public static EventInfo[] eventInfos;
    public static ItemInfo[] itemInfos;

    public static ShopInfo[] shopInfos;
    public static Potion[] actorTable;
    public static Equipment2[] npcTable;
    public static Vector pendingSounds;
    public static Item2[] secondItems;

    public static Skill[] unitInfos;
    public static boolean fadeOut;

    private int slotCount;

    private Image bgImage2;
    public static boolean fadeIn;
    public boolean hasTarget;

    private boolean fadeActive;

    private int maxSlots;
    private int[] layoutA;
    private int[] layoutB;
    private int barHeight;

    private boolean dialogOpen;
    private boolean showStats;

    private int dialogResult;
    private int dialogTarget;
    private Vector messageQueue;
    private int dialogStage;
    private int currentState;
    private int closePanelCounter;
    private boolean panelPending;

    private Image promptImage;
    private Image frameImage;
    private Image borderImage;
    private Image cornerImage;
    private Image arrowImage;

    private int[] cartonOffset;
    private int[][] cartonFrames;
    private int frameIndex;
    private int frameTimer;
    private boolean exitEnabled;

    static {
        // Default screen size used by every layout computed in this block and in the constructor.
        // Changing these values after the class loads does not move rectangles that were already
        // computed from them.
        screenWidth = 240;
        screenHeight = 320;
        font = Font.getFont(0, 0, 8);
        // Line height is the font height plus 2 pixels of spacing between text lines. Because font
        // and lineHeight are final statics, they are fixed for the life of the class.
        lineHeight = font.getHeight() + 2;
        // The cast null reference is only used to reach static fields, so no instance is
        // dereferenced and this runs safely before any GameCanvas exists. The width of one CJK
        // glyph in the system font is measured once for laying out Chinese text.
        cjkCharWidth = ((GameCanvas) null).font.stringWidth("\u7530");
        frameDelay = 10;
        // Milliseconds per frame, derived from frameDelay: with frameDelay at 10 this is 1000 / 10
        // = 100 ms per frame. frameDelay must stay non-zero or this initializer throws
        // ArithmeticException when the class loads.
        frameDelay2 = 1000 / ((GameCanvas) null).frameDelay;
        // All key bitmasks start cleared, so no key reads as held or pressed before the first key
        // event arrives.
        heldKeys = 0;
        pendingPressed = 0;
        pendingReleased = 0;
        releasedKeys = 0;
        pressedKeys = 0;
        lastHeldKeys = 0;
        pageSize = 2;
        frameCounter = 0;
        goldCount = 0;
        lastKey = 0;
        margin = 0;
        prevScrollX = 0;
        counter = 0;
        hudHeight = 73;
        // Centres a 176x208 panel on the screen: with 240x320 this gives x = (240 - 176) / 2 = 32
        // and y = (320 - 208) / 2 = 56. The array holds x, y, width, height. It uses screenWidth
        // and screenHeight as set just above, so those assignments must come first.
        panelBounds = new int[]{(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
        // A fixed pixel scratch array of 4800 ints, allocated once and shared by all users of this
        // class.
        pixelBuffer = new int[4800];
        String[] shopMenuLabels = {"商城", "即时存档", "读取进度", "游戏帮助", "退出游戏"};
        dialogTexts = (new String[]{"黄龙末年，朝廷衰败，天下动荡，各方诸侯为夺取传国之宝紫金玺战乱不已，妖狐界首领黑翼与妖狼界妖狼王乘势而起，各占一方。 最终紫金玺下落不明...... ", "就这样，胜利了."});
        pendingList = new Vector();
        spawnList = new Vector();
        enemies = new Vector();
        overlayShown = false;
        // Per-character tables sized for three party members: three heroes, five equipment slots
        // each, and two item lists each. Indexes into these must stay below 3.
        groupEnabled = new int[3];
        characters = new Hero[3];
        equipment = new Equipment2[3][5];
        itemLists = new Vector[3][2];
        effects2 = new Vector();
        effects3 = new Vector();
        allUnits = new Vector();
        saveData = new Hashtable();
        enemiesActive = true;
        // Single-element placeholders; any code that writes more entries must replace the array,
        // not index past 0.
        stageInfos = new RecoveryItem[1];
        stageDataList = new Equipment[1];
        eventInfos = new EventInfo[1];
        itemInfos = new ItemInfo[1];
        pendingSounds = new Vector();
        fadeOut = false;
        fadeIn = false;
    }

    public GameCanvas() {
        Runtime.getRuntime();
        defaultScene = 101;
        lives = 3;
        cursorX = 0;
        lastTick = 0L;
        slotUsed = new boolean[3];
        slotNames = new String[3];
        drawPending = false;
        // Button centred horizontally, 90x25, placed 45 px above the bottom edge: with 240x320
        // this is x = 75, y = 275.
        buttonRect = new int[]{(screenWidth - 90) / 2, screenHeight - 45, 90, 25};
        // Box centred horizontally, 96x24, with its top 36 px above the vertical middle: with
        // 240x320 this is x = 72, y = 124.
        activeIds = new int[]{
                (screenWidth - 96) / 2, screenHeight / 2 - 36,
                96, 24
        };
        menuItems = (new String[]{"游戏开始", "继续游戏", "壹贰叁肆", "音乐", "帮助", "游戏相关", "退出游戏"});
        blinkFrame = 100;
        blinkPhase = 0;
        closeTimer = 50;
        // Each entry is a page of text whose lines are separated by '|'. The first segment is the
        // page title, and a lone space gives a blank line.
        menuLabels = (new String[]{"操作说明||左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：确定|数字键7：查看任务", "关于产品| |游戏版本：|v1.0|服务提供商：|星河互娱有限公司|客服电话：|4000000000|客服邮箱：|support@service.example|"});
        // Text clip area inset 10 px on each side and 5 px from the top, leaving 30 px at the
        // bottom: 220x290 on a 240x320 screen.
        clipRect = (new int[]{10, 5, screenWidth - 20, screenHeight - 30});
        // Scrolling starts at the top edge of the clip rectangle, so the offset is read from
        // clipRect, which must be built first.
        scrollOffset = clipRect[1];
        String[] saveLabels = {"存档一", "存档二", "自动存档"};
        // Dialog box with a 25 px margin on each side, 90 px tall, centred vertically: y = (320 -
        // 90) / 2 = 115 on a 320-high screen.
        dialogBounds = new int[]{25, (screenHeight - 90) / 2, screenWidth - 50, 90};
        revealRate = 3;
        // Credits area inset 20 px at the sides and 80 px at the top and bottom: 200x160 on a
        // 240x320 screen.
        creditsRect = new int[]{20, 80, screenWidth - 40, screenHeight - 160};
        creditsDone = false;
        saveSlotNames = new String[]{"购买金币", "一键秒杀"};
        saveCursor = 0;
        pendingTimer = 0;
        loadAnim = 10;
        delayTimer = 10;
        delayTimerB = 10;
        hints = (new String[]{"按7键为任务提示！", "场景中的小狐狸是存档点哦！", "多看帮助对游戏进行是有好处的！", "万灵丹可秒杀所有敌人！", "地图中的宝箱中，放着非常好的装备！", "当怒气值达到100时，就可以使用怒气技能了！"});
        hintIndex = 0;
        active2 = false;
        overwriteMode = false;
        detailOpen = false;
        dialogOpen2 = false;
        equipMode = false;
        listMode = true;
        selectedIndex2 = 0;
        listLabels = (new String[]{"购买", "出售", "取消"});
        targetIndex = 1;
        listScroll = 0;
        scrollPosition = 3;
        mode = 0;
        archiveMode = 0;
        archiveIndex = 0;
        tabLabels = (new String[]{"存储", "读取"});
        buttonIndex = 0;
        buttonLabels = (new String[]{"主选单", "音乐", "帮助"});
        buttonLabels2 = (new String[]{"开", "关"});
        confirmChoice = 0;
        scrolling = false;
        itemIndex = 0;
        itemNames = (new String[]{"装备", "药品"});
        category = 0;
        cursorIndex = 0;
        scrollIndex = 0;
        progressY = 3;
        actionMenuOpen = false;
        subButtons = (new String[]{"使用", "返回"});
        actionMenuIndex = 0;
        itemSelectMode = false;
        actionCount = 0;
        selectMode = false;
        dropdownItems2 = (new String[]{"更换", "卸下", "返回"});
        dropdownSel = 0;
        buttonLabels3 = (new String[]{"等级", "生命", "妖力", "攻击", "暴击", "防御", "闪避", "经验"});
        groupIndex = 0;
        menuItems2 = (new String[]{"人物", "装备", "道具", "技能", "系统", "存档"});
        // Three colour sets of four RGB values each, one set per panel style. Each row repeats its
        // middle colour in the second and third positions.
        int[][] panelColors = (new int[][]{
                {0xf74918, 0xe73408, 0xe73408, 0xc62c00},
                {0x63aaf7, 0x7b38de, 0x7b38de, 0x5a14b5},
                {0xa5d310, 0x7ba608, 0x7ba608, 0x638a00}
        });

        int[] panelSizes = {50, 50};
        menuOffsets = (new int[]{130, 8, 40, 22});
        cardRect = (new int[]{10, 16, 55, 97});
        iconRect = (new int[]{68, 16});
        nameRect = (new int[]{79, 18});
        // Fixed pixel offsets inside a panel, stored as {x, y} pairs. Like the other layouts
        // below, they are absolute numbers and do not scale with the screen size.
        gridCells = (new int[][]{{68, 44}, {68, 69}, {68, 94}, {7, 121}, {68, 121}, {7, 146}, {68, 146}, {7, 171}});
        infoRect = (new int[]{10, 16, 19, 120});
        slotPos = (new int[][]{{30, 16}, {30, 41}, {30, 66}, {30, 91}, {30, 116}});
        slotSize2 = (new int[]{72, 24});
        infoBounds = (new int[]{9, 141, 158, 59});
        cardsRect = (new int[]{10, 16, 116, 123});
        cardSlots = (new int[][]{{16, 22}, {16, 50}, {16, 78}, {16, 106}});
        cardSlotSize = (new int[]{96, 24});
        scrollRect = (new int[]{115, 22, 5, 108});
        panelBounds2 = (new int[]{10, 16, 116, 120});
        subPanelBounds = (new int[]{15, 46, 106, 86});
        buttonPositions = (new int[][]{{24, 21}, {73, 21}});
        rowPositions = (new int[][]{{19, 50}, {19, 77}, {19, 104}});
        rowSize2 = (new int[]{84, 24});
        scrollBarBounds2 = (new int[]{109, 51, 5, 76});
        tabButtonPositions = (new int[][]{{30, 16}, {30, 47}, {30, 79}, {30, 111}});
        tabButtonSize = (new int[]{96, 24});
        menuButtonPositions = (new int[][]{{25, 45}, {25, 79}, {25, 113}});
        menuButtonSize = (new int[]{84, 24});

        panelBounds3 = (new int[]{10, 16, 116, 170});
        tabsBounds = (new int[]{15, 46, 106, 136});
        tabPositions = (new int[][]{{24, 21}, {73, 21}});
        slotPositions = (new int[][]{{18, 60}, {18, 97}, {18, 134}});
        slotSize = (new int[]{96, 24});
        offset = (new int[]{39, 55, 100, 98});
        listPositions = (new int[][]{{8, 8}, {8, 36}, {8, 64}});
        listItemSize = (new int[]{84, 24});
        rectBounds = (new int[]{10, 16, 155, 90});
        rowPositions2 = (new int[][]{{20, 21}, {20, 49}, {20, 77}});
        rowSize = (new int[]{120, 24});
        scrollBarBounds = (new int[]{149, 21, 6, 79});
        descriptionBounds = (new int[]{9, 116, 159, 59});
        detailBounds = (new int[]{10, 10, 116, 184});
        progressRect = (new int[]{18, 35, 140, 116});
        saveSlotPos = (new int[][]{{28, 49}, {28, 81}, {28, 113}});
        saveSlotSize = (new int[]{120, 24});
        selectedSlotIndex = 0;
        cardSel = 0;
        cardScroll = 4;
        cardOffset = 0;
        cardPage = 0;
        String[] subMenu = {"查看属性", "查看技能"};
        int[] characterSkills = {0, 0, 0, 0, 0};
        new Vector();
        pageIndex = 0;
        paused = false;
        nextStage = 0;
        charTotal = 0;
        new Vector();
        scoreValue = 10;
        startY = 14;
        pendingRecord = 3;
        mapName = "map_shanding";
        lines = new Vector();
        dialogState = 0;
        pageIndex2 = 0;
        linesPerPage = 2;
        new Vector();
        charIndex = 0;
        currentColor = 0xffffff;
        fadeCounter = 0;
        bgReady = false;
        creditsMode = 0;
        sentences = new Vector();
        targetArea = 0;
        areaLoaded = false;
        new Vector();
        new Vector();
        confirmPending = false;
        new Vector();
        effects = new Effect[2];
        alignSide = 0;
        selectedPage = 0;
        new Vector();
        finishedEffects = new Vector();
        scrollStep = 8;
        maxScroll = 20;
        player2 = null;
        musicStream = null;
        pendingCode = 0;
        hasDialogText = false;
        pauseRequested = false;
        slotCount = 0;
        hasTarget = false;
        fadeActive = false;
        maxSlots = 4;
        // Both layouts cover the full default 240x320 screen. They are literals, so they do not
        // follow changes to screenWidth or screenHeight.
        layoutA = (new int[]{0, 0, 240, 320});
        layoutB = (new int[]{0, 0, 240, 320});
        barHeight = 0;
        dialogOpen = false;
        showStats = false;
        dialogStage = 0;
        cartonOffset = (new int[]{10, 55, 215, 174});
        // Animation keyframes with six ints per frame, read in order by frameIndex. Every row must
        // keep exactly six entries.
        cartonFrames = (new int[][]{{0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1}, {0, 2, 0, 0, 0, 1}, {11, 2, 11, 0, 11, 1},
                {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, 0, -1}, {0, -1, 0, -1, 0, -1}, {0, -1, 0, 5, -2, 6},
                {-2, 6, 0, -1, -2, 7}, {-2, 7, 0, 5, -2, 6}, {-2, 6, 0, -1, -2, 7}, {0, -1, 5, 2, 0, 5},
                {0, 5, 4, 2, 0, -1}, {0, -1, -4, 2, 0, 5}, {5, 3, 0, 2, 0, -1}, {-4, 3, 0, 2, 0, 5}, {0, 4, 0, 2, 5, 3},
                {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3},
                {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}, {0, 4, 0, 2, 0, 3}});
        frameIndex = 0;
        frameTimer = 1;
        exitEnabled = false;
        // Full-screen mode is requested last, after every layout has been computed from the static
        // screen size.
        setFullScreenMode(true);
    }

    /**
     * Called on the UI thread. The key's flag is added both to the pending-press mask and to the
     * held mask, so a press is not lost even if the key is released before the game loop reads it.
     * Repeated presses simply OR the same bit again.
     */
    protected final void keyPressed(int i) {
        int j = keyToFlag(i);
        pendingPressed |= j;
        heldKeys |= j;
    }

    /**
     * Clears only this key's bit from the held mask, so other keys stay held. The release is also
     * recorded as pending for the game loop to pick up.
     */
    protected final void keyReleased(int i) {
        int j = keyToFlag(i);
        pendingReleased |= j;
        heldKeys &= ~j;
    }

    /**
     * Tests against pressedKeys, not the raw held mask, so it reports the per-frame press state
     * rather than whether the key is physically down now.
     */
    public static final boolean isJustPressed(int flag) {
        if ((pressedKeys & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests the held mask kept from the previous snapshot, not the live heldKeys.
     */
    private static boolean wasHeld(int i) {
        if ((lastHeldKeys & i) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the flag's bit is set in the per-frame released mask.
     */
    private static boolean isJustReleased(int flag) {
        if ((releasedKeys & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True while any key is down. It reads the live mask that the key callbacks update directly.
     */
    public static final boolean isAnyKeyHeld() {
        if (heldKeys != 0) {
            return true;
        }
        return false;
    }
}
