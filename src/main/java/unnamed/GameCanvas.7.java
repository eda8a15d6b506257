package unnamed;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import mee.GameMIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    private static GameMIDlet midlet;
    private static long startTime;
    private boolean quit = false;
    private boolean worldPlaying = true;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static final Font font;
    public static final int lineHeight = (font = Font.getFont(0, 0, 8)).getHeight() + 2;
    public static final int cjkCharWidth = font.stringWidth("田");
    private static int frameDelay2 = 1000 / fps;
    private static int renderCount = 0;
    private static int callCount = 0;
    private static int eventCount = 0;
    private static int renderCountPrev = 0;
    private static int callCountPrev = 0;
    private static int eventCountPrev = 0;
    public int state;
    private int defaultScene = 101;
    public static int frameCounter = 0;
    public static int lastKey = 0;
    public static int counter = 0;
    public static int goldCount = 0;
    private static boolean autoMode;
    static Random random = new Random();
    private long timestamp;
    private int posX;
    private int posY;
    private boolean[] slotUsed;
    private String[] slotNames;
    static int levelId = 73;
    private String[] menuItems;
    private int blinkFrame;
    private int blinkPhase;
    private int menuIndex;
    private int closeTimer;
    private String[] menuLabels;
    private int[] clipRect;
    private int scrollOffset;
    private int revealRate;
    private boolean creditsDone;
    private String[] saveSlotNames;
    private int saveCursor;
    private int transitionTimer;
    private int loadingTimer;
    private int selectedIndex;
    private boolean listMode;
    private int selectedIndex2;
    private int targetIndex;
    private int listScroll;
    private int confirmChoice;
    private Vector entries;
    private int[] descriptionBounds;
    private int pageIndex;
    private static String[] menuTexts;
    public boolean paused;
    private int nextStage;
    private int charTotal;
    private Vector lines;
    private int effectTimer;
    private int fadeCounter;
    private boolean bgReady;
    private int creditsMode;
    private static Vector activeUnits;
    private Goods selectedGoods;
    private boolean confirmPending;
    public static Player player;
    public static TileMap battleView;
    Inventory inventory;
    private int introTimer;
    private Encounter encounter;
    static Vector allUnits;
    private Image bgImage2;
    private boolean dialogOpen;
    private int dialogResult;
    private int dialogTarget;
    private int dialogStage;
    private boolean exitEnabled;

    /**
     * Main game loop, run on its own thread until quit is set. Each pass updates the current
     * state, repaints, then sleeps for whatever is left of the frame budget. While paused, or when
     * worldPlaying is false, the loop spins without updating, painting or sleeping.
     */
    public final void run() {
        while (!quit) {
            // This local shadows the static startTime. The local holds the wall-clock start of
            // this frame for the sleep calculation. The static is a separate tick counter.
            long startTime = System.currentTimeMillis();
            if (!paused && worldPlaying) {
                // The static tick counts 1..121 and then resets to 0, so code reading it sees a
                // value that cycles every 122 updated frames.
                if (++GameCanvas.startTime > 120L) {
                    GameCanvas.startTime = 0L;
                }

                // The previous frame's call and event totals are latched before the per-frame
                // counters are cleared. renderCount is latched but not reset here.
                callCountPrev = callCount;
                eventCountPrev = eventCount;
                renderCountPrev = renderCount;
                callCount = 0;
                eventCount = 0;

                try {
                    // State 48 is checked before the dialog branch, so the exit request is handled
                    // even while a dialog is open.
                    if (state == 48) {
                        onExitRequested();
                    } else if (dialogOpen) {
                        // Stages 0 and 1 are message boxes that any held key closes. Stage 2 is a
                        // yes/no dialog whose action depends on dialogResult.
                        if (dialogStage <= 1) {
                            if (isAnyKeyHeld()) {
                                dialogOpen = false;
                            }

                            if (state == 1511) {
                                updateEffects2();
                            }
                        } else if (dialogStage == 2) {
                            // 262144 confirms the dialog, 524288 cancels it
                            if (isJustPressed(262144)) {
                                if (dialogResult == 0) {
                                    saveGame(2);
                                    slotUsed[2] = true;
                                    // Calendar.HOUR is the 12-hour field, so the slot label shows
                                    // 1:05 for both 01:05 and 13:05. Minutes are not zero-padded,
                                    // so 9:05 appears as "9:5".
                                    final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                                    // The slot label is the map title followed by the save time.
                                    // Slot 2 is the only slot this dialog writes.
                                    slotNames[2] = battleView.mapTitle + "" + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE);
                                    saveAchievements();
                                    dialogOpen = false;
                                    showText("存档成功", 0, 0, 0, true);
                                }

                                // 12345 marks the quit prompt opened from the main menu.
                                // exitEnabled makes state 999's cancel key end the loop instead of
                                // going back to the menu.
                                if (dialogResult == 12345) {
                                    state = 999;
                                    exitEnabled = true;
                                    dialogOpen = false;
                                }

                                // 11111 returns to the title. switchMusic(0) runs both before and
                                // after the level is unloaded, so the menu track is selected
                                // whichever way unloadLevel leaves the music.
                                if (dialogResult == 11111) {
                                    switchMusic(0);
                                    if (autoMode) {
                                        playMusic();
                                    }

                                    unloadLevel();
                                    loadMenuImages();
                                    switchMusic(0);
                                    state = 101;
                                    resetCounters();
                                    dialogOpen = false;
                                }
                            }

                            // Cancel closes the 11111 dialog, or any dialog opened with target 0
                            // or 101. Other targets stay open on cancel.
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
                                // After 56 ticks the timer jumps to 100. That puts it past the <
                                // 70 check, so the music switch happens only once.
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
                                    player.clipX = 0;
                                    player.clipY = 0;
                                    enterLevel(5, 3, 3);
                                }
                                break;
                            case 22:
                                // The counter is decremented before the test, so the level loads
                                // when it drops below 0. It is then reset to 10, which gives 11
                                // frames on the next visit.
                                transitionTimer--;
                                if (transitionTimer < 0) {
                                    transitionTimer = 10;
                                    enterLevel(22, 2, 222);
                                }
                                break;
                            case 38:
                                if (isJustPressed(262144)) {
                                    GameCanvas.autoMode = true;
                                    state = 0;
                                    playMusic();
                                }

                                if (isJustPressed(524288)) {
                                    GameCanvas.autoMode = false;
                                    state = 0;
                                }
                                break;
                            case 45:
                                // The slot cursor wraps within 0..2, matching the three entries of
                                // slotUsed.
                                if (isJustPressed(2048)) {
                                    nextStage--;
                                    if (nextStage < 0) {
                                        nextStage = 2;
                                    }
                                }

                                if (isJustPressed(4096)) {
                                    nextStage++;
                                    if (nextStage > 2) {
                                        nextStage = 0;
                                    }
                                }

                                if (isJustPressed(32768) || isJustPressed(262144)) {
                                    // Loading is allowed only for a slot marked used. An empty
                                    // slot just shows a notice and stays in this state.
                                    if (slotUsed[nextStage]) {
                                        releaseMenuImages();
                                        enterLevel(45, 2, 222);
                                        switchMusic(1);
                                    } else {
                                        showText("无存档", 0, 0, 0, true);
                                    }
                                }

                                if (isJustPressed(524288)) {
                                    state = 101;
                                }
                                break;
                            case 48:
                                onExitRequested();
                                break;
                            case 49:
                                // In list mode the cursor picks buy (0), sell (1) or leave (2).
                                // Otherwise selectedIndex2 decides whether the buy or the sell
                                // list is active.
                                if (listMode) {
                                    if (isJustPressed(2048)) {
                                        selectedIndex2--;
                                        if (selectedIndex2 < 0) {
                                            selectedIndex2 = 2;
                                        }
                                    }

                                    if (isJustPressed(4096)) {
                                        selectedIndex2++;
                                        if (selectedIndex2 > 2) {
                                            selectedIndex2 = 0;
                                        }
                                    }

                                    if (isJustPressed(32768)) {
                                        switch (selectedIndex2) {
                                            case 0:
                                                if (targetIndex == 0) {
                                                    // targetIndex chooses which sprite collection stocks
                                                    // the buy list.
                                                    entries = collectSprites(0);
                                                } else {
                                                    entries = collectSprites(1);
                                                }

                                                selectedGoods = (Goods) entries.elementAt(selectedIndex);
                                                wrapTextBuffer(selectedGoods.name + "价格:" + selectedGoods.price, descriptionBounds[2]);
                                                listMode = false;
                                                break;
                                            case 1:
                                                if (targetIndex == 0) {
                                                    entries = inventory.storeItems;
                                                } else {
                                                    entries = inventory.backpackItems;
                                                }

                                                if (entries.size() > 0) {
                                                    selectedGoods = ((EquipEntry) entries.elementAt(selectedIndex)).goods;
                                                    // Items sell for a quarter of their price, using
                                                    // integer division. A price of 100 sells for 25, and
                                                    // a price of 3 sells for 0.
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
                                } else if (selectedIndex2 == 0) {
                                    if (confirmPending) {
                                        if (isJustPressed(262144)) {
                                            // The purchase needs more money than the price.
                                            // Holding exactly the price is refused.
                                            if (Hero.totalCount > selectedGoods.price) {
                                                Hero.totalCount -= selectedGoods.price;
                                                inventory.add(selectedGoods);
                                            } else {
                                                showText("钱不够", 0, 0, 0, true);
                                            }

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

                                            selectedGoods = (Goods) entries.elementAt(selectedIndex);
                                            wrapTextBuffer(selectedGoods.name + "价格:" + selectedGoods.price, descriptionBounds[2]);
                                            // The list shows three rows. Moving up scrolls back
                                            // only when the cursor is two or more rows from the
                                            // end. For example, with 6 entries the scroll drops
                                            // only while selectedIndex ≤ 3.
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
                                            // Moving down scrolls while the cursor is at row 2 or
                                            // beyond, but never past size − 3. With 6 entries,
                                            // listScroll stops at 3.
                                            if (selectedIndex >= 2 && listScroll < entries.size() - 3) {
                                                listScroll++;
                                            }
                                        }

                                        if (isJustPressed(32768)) {
                                            confirmPending = true;
                                            wrapTextToBox("是否购买" + selectedGoods.displayName + "?|需要花费金钱" + selectedGoods.price + "个", screenWidth - 50);
                                        }

                                        if (isJustPressed(524288)) {
                                            state = 1511;
                                            listMode = true;
                                        }
                                    }
                                } else if (confirmPending) {
                                    if (isJustPressed(262144)) {
                                        inventory.remove(selectedGoods);
                                        Hero.totalCount += selectedGoods.price / 4;
                                        // After a sale the list may have shrunk. The cursor is
                                        // pulled back onto the last entry, and to 0 when the list
                                        // is empty.
                                        if (selectedIndex > entries.size() - 1) {
                                            selectedIndex--;
                                        }

                                        if (selectedIndex < 0) {
                                            selectedIndex = 0;
                                        }

                                        // The scroll is kept within size − 3, so the three visible
                                        // rows do not run past the end.
                                        if (listScroll > entries.size() - 3 && listScroll > 0) {
                                            listScroll--;
                                        }

                                        // When the sold item was the last one, the description
                                        // falls back to a placeholder instead of reading an empty
                                        // list.
                                        String description = "无属性";
                                        if (entries.size() > 0) {
                                            selectedGoods = ((EquipEntry) entries.elementAt(selectedIndex)).goods;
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
                                            selectedGoods = ((EquipEntry) entries.elementAt(selectedIndex)).goods;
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
                                            selectedGoods = ((EquipEntry) entries.elementAt(selectedIndex)).goods;
                                            wrapTextBuffer(selectedGoods.name + "售价：" + (selectedGoods.price / 4), descriptionBounds[2]);
                                        }

                                        if (selectedIndex >= 2 && listScroll < entries.size() - 3) {
                                            listScroll++;
                                        }
                                    }

                                    // Selling needs at least one entry. Otherwise selectedGoods
                                    // could still refer to an item that was already sold.
                                    if (isJustPressed(32768) && entries.size() > 0) {
                                        confirmPending = true;
                                        wrapTextToBox("是否出售" + selectedGoods.displayName + "?|获得金钱" + String.valueOf(selectedGoods.price / 4) + "个", screenWidth - 50);
                                    }

                                    if (isJustPressed(524288)) {
                                        state = 1511;
                                        listMode = true;
                                    }
                                }
                                break;
                            case 50:
                                encounter.update();
                                break;
                            case 101:
                                if (autoMode) {
                                    playMusic();
                                }

                                // The menu cursor wraps at both ends. blinkPhase records the
                                // direction of the last move: 0 for up, 1 for down.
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
                                            // Entry 0 lays out menuTexts[0] as pages and starts
                                            // the scrolling text at page position 0.
                                            wrapTextToPage(menuTexts[0], screenWidth - 40);
                                            state = 2009;
                                            pageIndex = 0;
                                            break;
                                        case 1:
                                            state = 45;
                                            break;
                                        case 2:
                                            state = 999;
                                            enterLevel(101, 999, 999);
                                            break;
                                        case 3:
                                            enterLevel(101, 102, 102);
                                            break;
                                        case 4:
                                            wrapTextToPage(menuLabels[0], clipRect[2]);
                                            enterLevel(101, 106, 106);
                                            // The scroll position starts at the top of clipRect,
                                            // which is stored as x, y, width, height.
                                            scrollOffset = clipRect[1];
                                            break;
                                        case 5:
                                            wrapTextToPage(menuLabels[1], clipRect[2]);
                                            enterLevel(101, 107, 107);
                                            scrollOffset = clipRect[1];
                                            break;
                                        case 6:
                                            showText("是否退出游戏?", 2, 12345, 101, true);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 102:
                                if (isJustPressed(2048) || isJustPressed(4096)) {
                                    // confirmChoice only ever toggles between 0 and 1, so either
                                    // arrow key flips it.
                                    confirmChoice = 1 - confirmChoice;
                                }

                                if (isJustPressed(524288)) {
                                    state = 101;
                                }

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
                                handleInput();
                                break;
                            case 106:
                            case 107:
                                if (isJustPressed(524288)) {
                                    enterLevel(106, defaultScene, defaultScene);
                                }

                                // Text scrolls 4 pixels per frame while the key is held. The lower
                                // limit keeps the last line inside the clip box. For example, with
                                // clip y 40, height 200, 20 lines and a lineHeight of 14,
                                // scrolling stops at 40 + 200 − 280 = −40.
                                if (isReleased(4096) && scrollOffset > clipRect[1] + clipRect[3] - lines.size() * lineHeight) {
                                    scrollOffset -= 4;
                                }

                                // Scrolling back stops once the first line reaches the top of the
                                // clip box.
                                if (isReleased(2048) && scrollOffset < clipRect[1]) {
                                    scrollOffset += 4;
                                }
                                break;
                            case 222:
                                // The draw queue is rebuilt every frame while loading. After the
                                // countdown runs out, the level starts at state 1511.
                                battleView.rebuildDrawQueue();
                                loadingTimer--;
                                if (loadingTimer < 0) {
                                    loadingTimer = 10;
                                    state = 1511;
                                }
                                break;
                            case 999:
                                if (isJustPressed(262144)) {
                                    quit = true;

                                    try {
                                        // On confirm, a platform request is made before the loop
                                        // ends. A missing connection is only logged, and the game
                                        // still quits.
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
                                    // Without exitEnabled, cancel returns to defaultScene (101).
                                    state = defaultScene;
                                }
                                break;
                            case 1510:
                                if (creditsMode == 0) {
                                    fadeCounter++;
                                    // In mode 0 the reveal lasts charTotal × revealRate + 20
                                    // frames. For example, 30 characters at rate 3 take 110
                                    // frames. The background image is then dropped to free memory.
                                    if (fadeCounter > charTotal * revealRate + 20) {
                                        fadeCounter = 0;
                                        state = 1511;
                                        bgReady = false;
                                        bgImage2 = null;
                                    }
                                } else if (creditsDone) {
                                    state = 1511;
                                    bgReady = false;
                                    bgImage2 = null;
                                }
                                break;
                            case 1511:
                                updateFrame();
                                break;
                            case 2000:
                                if (isJustPressed(32768)) {
                                    loadMenuImages();
                                    state = 101;
                                    switchMusic(0);
                                } else {
                                    closeTimer--;
                                    // The check is for equality with 0, so the auto-close fires
                                    // only if closeTimer is positive when this state is entered.
                                    if (closeTimer == 0) {
                                        loadMenuImages();
                                        state = 101;
                                        switchMusic(0);
                                    }
                                }
                                break;
                            case 2009:
                                if (isJustPressed(524288)) {
                                    enterLevel(2009, 2, 222);
                                }

                                // The page scrolls 2 pixels per frame. It ends once it has moved
                                // past the text height plus screenHeight − 160. With 320 pixels of
                                // height and 10 lines of 14 pixels, that is at pageIndex 300.
                                pageIndex += 2;
                                if (pageIndex > screenHeight - 160 + lines.size() * lineHeight) {
                                    enterLevel(2009, 2, 222);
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
                                if (isJustPressed(2048)) {
                                    // The save cursor wraps over saveSlotNames, so that array must
                                    // not be empty.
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

                repaint();
                // serviceRepaints blocks until paint has finished, so the time measured below
                // includes drawing.
                serviceRepaints();

                long timeSpent;
                // Only the remainder of the frame budget (1000 / fps ms) is slept. A frame that
                // overruns the budget is followed at once by the next one.
                if ((timeSpent = System.currentTimeMillis() - startTime) < frameDelay2) {
                    long sleepDuration = frameDelay2 - timeSpent;

                    try {
                        Thread.sleep(sleepDuration);
                    } catch (Exception ex) {
                    }
                }
            }
        }
        // The MIDlet is destroyed only after the loop exits, so quit must be set for the
        // application to close.
        midlet.notifyDestroyed();
    }

    /**
     * Creates a unit of the given type at (x, y) and registers it in both the active list and the
     * full list. Type 17 becomes a ChaseMonster.
     */
    public static void addEffect(int type, int x, int y, int direction) {
        Unit newSprite;
        if (type == 17) {
            newSprite = new ChaseMonster(type);
        } else {
            newSprite = new Unit(type);
        }

        // An index of −1 marks the unit as created at run time rather than taken from level data.
        newSprite.index = -1;
        newSprite.setSize(x, y);
        newSprite.direction = direction;
        // Types below 14 (except 10) and types 20 and above start disabled. Only 10 and 14..19 are
        // enabled on creation.
        if (type < 14 && type != 10) {
            newSprite.enabled = false;
        }

        if (type >= 20) {
            newSprite.enabled = false;
        }

        // The unit must be added to both vectors. Code iterating allUnits would otherwise miss it,
        // as would code iterating activeUnits.
        activeUnits.addElement(newSprite);
        allUnits.addElement(newSprite);
    }
}
