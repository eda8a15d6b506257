package unnamed;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import mee.GameMIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    private boolean started = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static final int lineHeight = (font = Font.getFont(0, 0, 8)).getHeight() + 2;
    public static final int cjkCharWidth = ((GameCanvas) null).font.stringWidth("田");
    private static int frameDelay = 10;
    private static int frameDelay2 = 1000 / ((GameCanvas) null).frameDelay;
    private static int eventCount = 0;
    private static int renderCountPrev = 0;
    private static int callCountPrev = 0;
    private static int eventCountPrev = 0;
    private static int pageSize = 2;
    public int state;
    private int defaultScene = 101;
    public static int frameCounter = 0;
    public static int goldCount = 0;
    public static int lastKey = 0;
    public static int margin = 0;
    public static int prevScrollX = 0;
    public static int counter = 0;
    static Random random = new Random();
    private int cursorX;
    private long lastTick;
    private int cursorX2;
    private int cursorY;
    private int selectedIndex;
    private int frameCount;
    private boolean[] slotUsed;
    private String[] slotNames;
    public boolean drawPending;
    private int[] buttonRect;
    private String[] menuItems;
    private int blinkPhase;
    private boolean active2;
    public boolean dialogOpen2;
    private int mode;
    private Menu currentItem;
    private int groupIndex;
    private int cardScroll;
    private int subMenu;
    private int pageIndex;
    private int pendingRecord;
    private Vector lines;
    private int dialogState;
    private int pageIndex2;
    private static GameObject camera;
    public boolean areaLoaded;
    private int cameraTargetX;
    private int cameraTargetY;
    private int currentArea;
    private static Vector activeUnits;
    public int spawnX;
    private Message[] effects;
    private static boolean overlayShown;
    private int shakeTick;
    public static Commander player;
    public static Vector[][] itemLists;
    public static Battle battleView;
    public static Vector effects3;
    Inventory inventory;
    private Image[] mapTiles;
    private int logoCount;
    Image cursorIcon;
    Image[] cardImages;
    static BitmapFont textRenderer;
    public static boolean enemiesActive;
    public static SkillInfo[] skillInfos;
    private ScriptEngine audio;
    public static ShopInfo[] shopInfos;
    public static StageView[] actorTable;
    public static StageDetail[] npcTable;
    public static boolean fadeOut;
    private int fadeTimer;
    private Image bgImage2;
    public boolean hasTarget;
    private boolean scrollUp;
    private int scrollStep;
    private int[] layoutA;
    private int[] layoutB;
    private int barHeight;
    private int offsetX;
    private int offsetY;
    private Image introImage;
    private Image sloganImage;
    private Image footerBar;
    private Image cartonImage;
    private Image exitImage;
    private Image bgImage;
    private Image arrowSheet;
    private Image titleImage;
    private Image logoImage;
    private Hud cartonSprite;
    private Image bottomBar;
    private Image nameBox;
    private static Image digitImage;
    private Image backgroundImage;
    private Image[] buttonImages;
    private Image iconImage;
    private Image tabImage;
    private static GameMIDlet midlet;
    private static long startTime;

    public final void startGame(int sceneId, GameMIDlet gameMidlet) {
        GameCanvas game;
        this.lastTick = System.currentTimeMillis();
        pageSize = 0;
        this.state = 101;
        midlet = gameMidlet;
        instance = this;
        game = this;
        textRenderer = new BitmapFont();
        game.bottomBar = loadImage("/bk_04.png");
        game.nameBox = loadImage("/bk_08.png");
        digitImage = loadImage("/number_01.png");
        game.cursorIcon = loadImage("/select_ico.png");
        game.backgroundImage = loadImage("/bk_01.png");
        game.buttonImages = new Image[3];
        game.buttonImages[0] = loadImage("/bk_05.png");
        game.buttonImages[1] = loadImage("/bk_06.png");
        game.buttonImages[2] = loadImage("/btn_036.png");
        game.iconImage = loadImage("/bk_07.png");
        game.tabImage = loadImage("/item_ico.png");
        game.cardImages = new Image[2];
        game.cardImages[0] = loadImage("/btn_01.png");
        game.cardImages[1] = loadImage("/btn_03.png");
        game = this;
        game.bgImage = loadImage("/mainmenubeijing.png");
        game.arrowSheet = loadImage("/mainmenudi.png");
        loadImage("/KJ06.png");
        loadImage("/jbt.png");
        game.cartonSprite = new Hud("CG");
        game.titleImage = loadImage("/mainmenuzi0.png");
        game.logoImage = loadImage("/mainmenuzi1.png");
        loadStrings();
        loadItems();
        loadMissions();
        loadStages();
        loadShops();
        game.audio = new ScriptEngine(game);
        Message.messages = new String[skillInfos.length];
        for (int i = 0; i < Message.messages.length; i++) {
            Message.messages[i] = skillInfos[i].description;
        }
        for (int i = 0; i < itemLists.length; i++) {
            for (int j = 0; j < itemLists[i].length; j++) {
                itemLists[i][j] = Menu.getItemsByType(i, j);
            }
        }
        game.loadAchievements(false);
        game.loadMusic(4);
        game.mapTiles = new Image[game.logoCount];
        for (int i = 0; i < game.mapTiles.length - 2; i++) {
            game.mapTiles[i] = loadImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
        }
        game.mapTiles[6] = loadImage("/logo51.png");
        game.mapTiles[7] = loadImage("/logo52.png");
        try {
            game.introImage = Image.createImage("/gameLogo.png");
            game.sloganImage = Image.createImage("/logo2.png");
            game.footerBar = Image.createImage("/soundAsk.png");
            game.cartonImage = Image.createImage("/bg1.png");
            game.exitImage = Image.createImage("/last.png");
        } catch (IOException ex) {
            IOException err = ex;
            ex.printStackTrace();
        }
        game.state = 38;
        new Thread(this).start();
    }

    private void updateFrame() {
        Unit unit;
        int pageEnd;
        Message msg;
        Effect effect;
        int hx, hy, zeroB, ex, ey, zeroC;
        boolean fired;
        if (drawPending) {
            if (isJustPressed(32768)) {
                int total = 0;
                int end;
                // A dialog page covers two entries of lines, so page n spans lines 2n and 2n+1;
                // the end is clamped for a last page holding one line.
                if ((end = (pageIndex2 << 1) + 2) > lines.size()) {
                    end = lines.size();
                }
                for (int i = pageIndex2 << 1; i < end; i++) {
                    total += ((String) lines.elementAt(i)).length();
                }
                // First press while text is still revealing jumps to the full page (total + 1); a
                // press once the page is fully shown moves to the next page and restarts the
                // reveal.
                if (frameCount < total) {
                    frameCount = total + 1;
                } else if (frameCount > total) {
                    pageIndex2++;
                    frameCount = 0;
                    // dialogState is the number of pages; passing the last one closes the dialog.
                    if (pageIndex2 >= dialogState) {
                        drawPending = false;
                    }
                }
            }
            // This key closes the dialog at once, whatever page is showing.
            if (isJustPressed(524288)) {
                drawPending = false;
                frameCount = 0;
            }
            int shown = frameCount;
            int pageLen2 = 0;
            if ((pageEnd = (pageIndex2 << 1) + 2) > lines.size()) {
                pageEnd = lines.size();
            }
            for (int i = pageIndex2 << 1; i < pageEnd; i++) {
                pageLen2 += ((String) lines.elementAt(i)).length();
            }
            // Once the whole page is shown, every message animation tied to the speaker id in
            // spawnX is told to finish.
            if (shown > pageLen2) {
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i] != null && effects[i].messageId == spawnX) {
                        effects[i].finish();
                    }
                }
            }
            // Only the first two entries of effects are animated here, even if the array is
            // longer.
            for (int i = 0; i < 2; i++) {
                if (effects[i] != null) {
                    msg = effects[i];
                    // Messages whose text is empty are skipped, so their animators never advance.
                    if (!Message.messages[msg.messageId].equals("")) {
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
        } else if (fadeOut) {
            fadeTimer++;
            // The fade lasts 51 frames, after which the stored background image is released.
            if (fadeTimer > 50) {
                fadeTimer = 0;
                fadeOut = false;
                bgImage2 = null;
            }
        } else if (hasTarget) {
            // The bar stops only when barHeight lands exactly on layoutB[1], so scrollStep must
            // divide the distance evenly or the bar never stops.
            if (barHeight == layoutB[1]) {
                hasTarget = false;
                layoutA = layoutB;
            } else if (scrollUp) {
                barHeight -= scrollStep;
            } else {
                barHeight += scrollStep;
            }
        } else if (areaLoaded) {
            // The camera uses fixed point with 1000 units per pixel and closes 1/20 of the
            // remaining distance each frame. For example, with the target at 100 px and
            // fixedHeight at 0, clipY is 5000, so the camera moves 5 px.
            camera.clipY = (cameraTargetY * 1000 - camera.fixedHeight) / 20;
            camera.clipX = (cameraTargetX * 1000 - camera.fixedWidth) / 20;
            camera.fixedWidth = camera.fixedWidth + camera.clipX;
            camera.fixedHeight = camera.fixedHeight + camera.clipY;
            camera.width = camera.fixedWidth / 1000;
            camera.height = camera.fixedHeight / 1000;
            // The camera snaps to the target once it is within 16 px on both axes; otherwise the
            // 1/20 easing would only approach it.
            if (camera.width > cameraTargetX - 16 && camera.width < cameraTargetX + 16 && camera.height > cameraTargetY - 16 && camera.height < cameraTargetY + 16) {
                areaLoaded = false;
                camera.width = cameraTargetX;
                camera.height = cameraTargetY;
            }
            // The view scrolls only when the map is wider than the screen. lastKey is the
            // horizontal scroll offset, clamped to 0 .. mapWidth*tileWidth - screenWidth.
            if (Battle.mapWidth * Battle.tileWidth > screenWidth) {
                // This scrolls left only while the camera is left of screen centre and still
                // moving left, so the view follows the camera.
                if (camera.getWidth() - lastKey < screenWidth / 2 && camera.clipX < 0) {
                    prevScrollX = lastKey;
                    lastKey += camera.clipX / 1000;
                    counter = margin;
                    if (lastKey <= 0) {
                        lastKey = 0;
                    }
                    battleView.updateScroll();
                }
                if (camera.getWidth() - lastKey > screenWidth / 2 && camera.clipX > 0) {
                    prevScrollX = lastKey;
                    lastKey += camera.clipX / 1000;
                    counter = margin;
                    if (lastKey >= Battle.mapWidth * Battle.tileWidth - screenWidth) {
                        lastKey = Battle.mapWidth * Battle.tileWidth - screenWidth;
                    }
                    battleView.updateScroll();
                }
            }
            // margin is the vertical scroll offset and uses the same rules as lastKey, clamped to
            // 0 .. mapHeight*tileHeight - screenHeight.
            if (Battle.mapHeight * Battle.tileHeight > screenHeight) {
                if (camera.getHeight() - margin < screenHeight / 2 && camera.clipY < 0) {
                    counter = margin;
                    margin += camera.clipY / 1000;
                    prevScrollX = lastKey;
                    if (margin <= 0) {
                        margin = 0;
                    }
                    battleView.updateScroll();
                }
                if (camera.getHeight() - margin > screenHeight / 2 && camera.clipY > 0) {
                    counter = margin;
                    margin += camera.clipY / 1000;
                    prevScrollX = lastKey;
                    if (margin >= Battle.mapHeight * Battle.tileHeight - screenHeight) {
                        margin = Battle.mapHeight * Battle.tileHeight - screenHeight;
                    }
                    battleView.updateScroll();
                }
            }
            // During a camera pan every unit updates, including index 0. The player's own update
            // further down is not skipped.
            for (int i = 0; i < activeUnits.size(); i++) {
                Unit u; u = (Unit) activeUnits.elementAt(i);
                u.update();
            }
        } else if (enemiesActive) {
            if (player.mode == 1) {
                // Each direction starts moving on release of its key and stops when wasHeld
                // reports it. Only one axis ever carries speed, so movement is never diagonal.
                if (isJustReleased(2048)) {
                    player.velX = 0;
                    player.velY = -player.speed;
                    player.direction = 1;
                }
                if (wasHeld(2048)) {
                    player.velY = 0;
                }
                if (isJustReleased(4096)) {
                    player.velX = 0;
                    player.velY = player.speed;
                    player.direction = 2;
                }
                if (wasHeld(4096)) {
                    player.velY = 0;
                }
                if (isJustReleased(8192)) {
                    player.velY = 0;
                    player.velX = -player.speed;
                    player.direction = 3;
                }
                if (wasHeld(8192)) {
                    player.velX = 0;
                }
                if (isJustReleased(16384)) {
                    player.velY = 0;
                    player.velX = player.speed;
                    player.direction = 4;
                }
                if (wasHeld(16384)) {
                    player.velX = 0;
                }
                if (isJustPressed(32768)) {
                    // Index 0 of activeUnits is skipped; the loops from 1 treat it as not being a
                    // follower or NPC.
                    for (int i = 1; i < activeUnits.size(); i++) {
                        unit = (Unit) activeUnits.elementAt(i);
                        int px = player.posX - player.boxWidth / 2;
                        int py = player.posY - player.boxHeight / 2;
                        int pw = player.boxWidth;
                        int ph = player.boxHeight;
                        int ux = unit.posX - 24;
                        int uy = unit.posY - 24;
                        int zeroA = 0;
                        // The player box is centred on posX/posY; units are tested as a 48x48 box
                        // centred on their position.
                        if (collides(px, py, pw, ph, ux, uy, 48, 48)) {
                            // Kind 17 offers the save prompt. Other interactive units run the
                            // first type-2 trigger whose npc kind matches.
                            if (unit.kind == 17) {
                                showText("是否存档", 2, 0, 0, true);
                            } else if (unit.interactive) {
                                for (int k = 0; k < battleView.triggers.size(); k++) {
                                    ScriptEvent trigger;
                                    if ((trigger = (ScriptEvent) battleView.triggers.elementAt(k)).type == 2 && trigger.npc.kind == unit.kind) {
                                        ScriptEngine.startScript(ScriptEngine.loadScript(trigger.script, trigger.npc, false));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    for (int i = 0; i < effects3.size(); i++) {
                        if (((Effect) (effect = (Effect) effects3.elementAt(i))).alive) {
                            if (!effect.attackDone) {
                                hx = player.posX - 6;
                                hy = player.posY - 4;
                                zeroB = 0;
                                ex = effect.posX - 24;
                                ey = effect.posY - 24;
                                zeroC = 0;
                                // Effects are tested against a 12x8 box around the player, the
                                // same hit box used for tile walking below.
                                if (collides(hx, hy, 12, 8, ex, ey, 48, 48)) {
                                    // Looting marks the shop entry as loaded. effect.counter
                                    // indexes shopInfos.
                                    shopInfos[effect.counter].loaded = true;
                                    StringBuffer buffer = new StringBuffer();
                                    for (int k = 0; k < shopInfos[effect.counter].tiles.length; k++) {
                                        // Category 0 draws from actorTable and category 1 from
                                        // npcTable; other categories give nothing. Each adds a
                                        // random count between minCount and maxCount.
                                        if (shopInfos[effect.counter].tiles[k].category == 0) {
                                            int count = randomInRange(shopInfos[effect.counter].tiles[k].minCount, shopInfos[effect.counter].tiles[k].maxCount);
                                            for (int n = 0; n < count; n++) {
                                                inventory.add(actorTable[shopInfos[effect.counter].tiles[k].index]);
                                            }
                                            buffer.append(new StringBuffer().append(actorTable[shopInfos[effect.counter].tiles[k].index].name).append(" x ").append(count).append("|").toString());
                                        } else if (shopInfos[effect.counter].tiles[k].category == 1) {
                                            int count = randomInRange(shopInfos[effect.counter].tiles[k].minCount, shopInfos[effect.counter].tiles[k].maxCount);
                                            for (int n = 0; n < count; n++) {
                                                inventory.add(npcTable[shopInfos[effect.counter].tiles[k].index]);
                                            }
                                            buffer.append(new StringBuffer().append(npcTable[shopInfos[effect.counter].tiles[k].index].name).append(" x ").append(count).append("|").toString());
                                        }
                                    }
                                    // A non-zero timeLimit is added to Wave.totalCount and shown
                                    // as money.
                                    if (shopInfos[effect.counter].timeLimit != 0) {
                                        Wave.totalCount += shopInfos[effect.counter].timeLimit;
                                        buffer.append(new StringBuffer().append("金钱：").append(shopInfos[effect.counter].timeLimit).toString());
                                    }
                                    showText(buffer.toString(), 0, 0, 0, true);
                                    // attackDone keeps the same effect from being looted again.
                                    effect.attackDone = true;
                                    effect.phase = 1;
                                }
                            }
                        }
                    }
                }
                if (isJustPressed(262144)) {
                    state = 104;
                    loadTopImages();
                    groupIndex = 0;
                    subMenu = 0;
                    mode = 0;
                }
                if (isJustPressed(256)) {
                    showText(getCurrentTask(), 0, 0, 0, true);
                }
                if (player.velX == 0 && player.velY == 0) {
                    player.moving = 0;
                } else {
                    player.moving = 1;
                }
            }
        } else if (player.mode == 1 && player.route != null) {
            player.stopMove();
            resetCounters();
        }
        player.update();
        updateEffects();
        checkEnemyCollisions();
        updateEffects2();
        // Mode 12 skips tile collision entirely.
        if (player.mode != 12) {
            // The walk test runs only while the player is at least 8 px inside the map; nearer the
            // edge, position is synced unconditionally.
            if (player.posY - 8 >= 0 && player.posY + 8 <= Battle.pixelHeight()) {
                if (player.posX - 8 >= 0 && player.posX + 8 <= Battle.pixelWidth()) {
                    // tile coordinates of the four corners of the player's hit box
                    int rightDownX = (player.posX + 6) / 16;
                    int rightDownY = (player.posY + 4) / 16;
                    int rightUpX = (player.posX + 6) / 16;
                    int rightUpY = (player.posY - 4) / 16;
                    int leftDownX = (player.posX - 6) / 16;
                    int leftDownY = (player.posY + 4) / 16;
                    int leftUpX = (player.posX - 6) / 16;
                    int leftUpY = (player.posY - 4) / 16;
                    // The block runs when any of the four corners gets true from isWalkable. Going
                    // by the branches below, true appears to mean a blocking tile.
                    if (battleView.isWalkable(rightDownX, rightDownY) || battleView.isWalkable(rightUpX, rightUpY) || battleView.isWalkable(leftDownX, leftDownY) || battleView.isWalkable(leftUpX, leftUpY)) {
                        player.syncPosition();
                        // slide sideways around a corner when only one side is blocked
                        if (player.velX == 0) {
                            // When moving vertically, the player shifts 2 px sideways away from
                            // the free corner. The trail and markers shift with it so followers
                            // stay aligned.
                            if (player.velY < 0) {
                                if (!battleView.isWalkable(leftUpX, leftUpY)) {
                                    player.posX -= 2;
                                    player.offsetTrail(0, -2);
                                    player.prevX = player.posX;
                                    shiftMarkers(0, -2);
                                } else if (!battleView.isWalkable(rightUpX, rightUpY)) {
                                    player.posX += 2;
                                    player.offsetTrail(0, 2);
                                    player.prevX = player.posX;
                                    shiftMarkers(0, 2);
                                }
                            } else if (player.velY > 0) {
                                if (!battleView.isWalkable(leftDownX, leftDownY)) {
                                    player.posX -= 2;
                                    player.offsetTrail(0, -2);
                                    player.prevX = player.posX;
                                    shiftMarkers(0, -2);
                                } else if (!battleView.isWalkable(rightDownX, rightDownY)) {
                                    player.posX += 2;
                                    player.offsetTrail(0, 2);
                                    player.prevX = player.posX;
                                    shiftMarkers(0, 2);
                                }
                            }
                        } else if (player.velY == 0) {
                            if (player.velX < 0) {
                                if (!battleView.isWalkable(leftUpX, leftUpY)) {
                                    player.posY -= 2;
                                    player.offsetTrail(1, -2);
                                    player.prevY = player.posY;
                                    shiftMarkers(1, -2);
                                } else if (!battleView.isWalkable(leftDownX, leftDownY)) {
                                    player.posY += 2;
                                    player.offsetTrail(1, 2);
                                    player.prevY = player.posY;
                                    shiftMarkers(1, 2);
                                }
                            } else if (player.velX > 0) {
                                if (!battleView.isWalkable(rightUpX, rightUpY)) {
                                    player.posY -= 2;
                                    player.offsetTrail(1, -2);
                                    player.prevY = player.posY;
                                    shiftMarkers(1, -2);
                                } else if (!battleView.isWalkable(rightDownX, rightDownY)) {
                                    player.posY += 2;
                                    player.offsetTrail(1, 2);
                                    player.prevY = player.posY;
                                    shiftMarkers(1, 2);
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
        player.recordTrail();
        // Followers (kind below 3 with a waypoint index) stop when the player has not moved and
        // trail the player's waypoints otherwise.
        if (player.posX == player.prevX && player.posY == player.prevY) {
            for (int i = 1; i < activeUnits.size(); i++) {
                if ((unit = (Unit) activeUnits.elementAt(i)).kind < 3 && unit.index != -1) {
                    unit.velX = 0;
                    unit.velY = 0;
                    unit.mode = 0;
                }
            }
        } else {
            for (int i = 1; i < activeUnits.size(); i++) {
                if ((unit = (Unit) activeUnits.elementAt(i)).kind < 3 && unit.index != -1) {
                    unit.faceWaypoint(player, unit.index);
                    unit.mode = 1;
                }
            }
        }
        for (int i = 1; i < activeUnits.size(); i++) {
            unit = (Unit) activeUnits.elementAt(i);
            unit.update();
        }
        // Only area 0 scrolls with the player. It uses the same clamps as the camera pan, with
        // velocity in whole pixels.
        if (currentArea == 0) {
            if (Battle.mapWidth * Battle.tileWidth > screenWidth) {
                if (player.getCenterX() - lastKey < screenWidth / 2 && player.velX < 0) {
                    prevScrollX = lastKey;
                    lastKey += player.velX;
                    counter = margin;
                    if (lastKey <= 0) {
                        lastKey = 0;
                    }
                    battleView.updateScroll();
                }
                if (player.getCenterX() - lastKey > screenWidth / 2 && player.velX > 0) {
                    prevScrollX = lastKey;
                    lastKey += player.velX;
                    counter = margin;
                    if (lastKey >= Battle.mapWidth * Battle.tileWidth - screenWidth) {
                        lastKey = Battle.mapWidth * Battle.tileWidth - screenWidth;
                    }
                    battleView.updateScroll();
                }
            }
            if (Battle.mapHeight * Battle.tileHeight > screenHeight) {
                if (player.getCenterY() - margin < screenHeight / 2 && player.velY < 0) {
                    counter = margin;
                    margin += player.velY;
                    prevScrollX = lastKey;
                    if (margin <= 0) {
                        margin = 0;
                    }
                    battleView.updateScroll();
                }
                if (player.getCenterY() - margin > screenHeight / 2 && player.velY > 0) {
                    counter = margin;
                    margin += player.velY;
                    prevScrollX = lastKey;
                    if (margin >= Battle.mapHeight * Battle.tileHeight - screenHeight) {
                        margin = Battle.mapHeight * Battle.tileHeight - screenHeight;
                    }
                    battleView.updateScroll();
                }
            }
        }
        battleView.rebuildDrawQueue();
        if (enemiesActive) {
            for (int i = 0; i < battleView.triggers.size(); i++) {
                ScriptEvent script;
                // At most one trigger fires per frame; the loop stops at the first that reports
                // true.
                if ((script = (ScriptEvent) battleView.triggers.elementAt(i)).trigger()) {
                    fired = true;
                    break;
                }
            }
        }
        audio.updateAll();
        // While a script dialog is open, marker teleports and screen shake are not processed this
        // frame.
        if (dialogOpen2) {
            return;
        }
        if (enemiesActive) {
            for (int i = 0; i < battleView.markers.length; i++) {
                // Touching a marker's 16x16 box sends the player to that map object's target
                // through setTarget.
                if (collides(player.posX - 6, player.posY - 4, 12, 8, battleView.markers[i].posX - 8, battleView.markers[i].posY - 8, 16, 16)) {
                    setTarget(battleView.objectSpriteFor(battleView.mapObjects[i].objectId), battleView.mapObjects[i].targetX, battleView.mapObjects[i].targetY, -1);
                }
            }
        }
        // screen shake: jitter the draw offset until the countdown runs out
        if (overlayShown) {
            shakeTick++;
            if (offsetY == 0) {
                if (shakeTick % 2 == 0) {
                    goldCount = -(1 + Math.abs(random.nextInt() % 2));
                } else {
                    goldCount = 1 + Math.abs(random.nextInt() % 2);
                }
            } else if (shakeTick % 2 == 0) {
                frameCounter = -(1 + Math.abs(random.nextInt() % 2));
            } else {
                frameCounter = 1 + Math.abs(random.nextInt() % 2);
            }
            // offsetX is the remaining shake length. It must start positive, or it never reaches 0
            // and the shake never ends.
            offsetX--;
            if (offsetX == 0) {
                frameCounter = 0;
                goldCount = 0;
                shakeTick = 0;
                overlayShown = false;
            }
        }
    }
}
