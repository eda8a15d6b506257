/*
 * Runs a turn-based battle between a player party and an enemy group. update() is called once per
 * frame: it reads keys, advances the state machine in mode, then refreshes effects and units and
 * rebuilds a draw list sorted by depth. paint() draws the backdrop, that list, and the HUD or menu
 * for the current mode. Players choose a unit, a command and a target, and the action then
 * animates and resolves; once every living player has acted, the enemies act through modes 5 to 9
 * and a new round starts. setupUnits() must run before the first update(), and release() frees
 * images and sprite packs afterwards.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen driven by a frame loop: update() advances a state machine kept in mode, and
 * paint() draws the frame for that mode. Player units always sit at units[0 .. playerCount-1] and
 * enemies at units[playerCount .. playerCount+enemyCount-1]. Every cursor and index below relies on
 * that layout.
 */
public final class BattleScreen {
    /**
     * State of the battle state machine, read by both update() and paint(): 0 picks a player unit,
     * 1 is the command menu, 2 selects targets, 3 and 4 animate and resolve a player action, 5 to
     * 9 run an enemy turn, 10 shows the post-battle text, 11 and 14 are skill lists, 12 and 15 are
     * item lists, and 13 is the shop.
     */
    private int mode = 0;
    /**
     * One generator serves flee rolls, enemy choices, the damage spread, drop rolls and shake
     * offsets.
     */
    private Random random = new Random();
    /**
     * Every battle unit in the player-then-enemy layout. addUnit() is the only method that adds to
     * it, and dead units keep their slots, so indices stay stable for the whole battle.
     */
    private Vector units = new Vector();
    /**
     * Live visual effects: animations (type 0), floating numbers (type 1) and the flash shown when
     * an action is confirmed (type 2). The resolve methods end a turn only once this list is
     * empty, so every effect must eventually be removed by updateEffects().
     */
    private Vector effects = new Vector();
    /**
     * Units and effects in paint order. It is cleared and rebuilt at the end of every update().
     */
    private Vector drawables = new Vector();
    /**
     * Unit whose turn it is: a player in modes 0 to 4 and 11 to 15, an enemy in modes 5 to 9. HUD
     * view 0 shows this unit.
     */
    private BattleUnit currentUnit;
    /**
     * Unit under the target cursor, or the anchor of the current action. HUD view 1 shows it, and
     * the resolve methods place animations and damage numbers at it.
     */
    private BattleUnit targetUnit;
    /**
     * Set only by addUnit(). Because dead units are never removed, this also stays the offset
     * where the enemy block starts.
     */
    private int playerCount = 0;
    private int enemyCount = 0;
    /**
     * Index into the player block, 0 .. playerCount-1.
     */
    private int turnCursor = 0;
    /**
     * Shared cursor for the enemy block or the player block, depending on targetSide. The search
     * loops set it to -1 first, so the first unit checked is index 0.
     */
    private int scanCursor = 0;
    /**
     * Side being targeted: 0 for enemies, 1 for players. It picks which block scanCursor walks,
     * and resolvePlayerAction() uses it to choose between damage and healing.
     */
    private int targetSide = 0;
    // Formation coordinates per side, party size and slot
    public static int[][][][] formationPositions = {{{{193, 176}}, {{193, 121}, {188, 196}}, {{196, 105}, {182, 150}, {194, 200}}},
            {{{33, 153}}, {{42, 122}, {30, 195}}, {{29, 96}, {44, 148}, {24, 190}}}};
    /**
     * Backdrop picked by GameCanvas.tileMap.themeIndex when initImages() runs.
     */
    private Image battleBackground;
    private Image backgroundImage;
    private Image panelImage;
    private Image barImage;
    private Image menuBackgroundImage;
    private Image menuSelectImage;
    private Image arrowImage;
    private Image selectImage;
    /**
     * Index 0 is drawn above a player unit, index 1 beside an enemy.
     */
    private Image[] pointerImages;
    private Image avatarImage;
    private Image skillIcons;
    /**
     * Static, so it is shared by every instance. initImages() loads it and release() sets it to
     * null.
     */
    static Image[] hitImages;
    /**
     * Actor on the "M07" pack held for the whole battle. Basic attacks create effects on the same
     * pack name, and release() frees the pack by its name.
     */
    private Actor animation;
    /**
     * When true, a defeat restores every player's HP and MP and ends the battle without setting
     * gameOver.
     */
    private boolean noGameOver = false;
    /**
     * Both flee flags are set by the flee command. The key press that closes the flee popup clears
     * fleeRequested and acts on fleeSucceeded.
     */
    private boolean fleeSucceeded = false;
    private boolean fleeRequested = false;
    /**
     * Filled by finishBattle(): [0] holds each player's experience line, [1] the dropped items and
     * the gold. '|' marks line breaks for layoutMessage().
     */
    private StringBuffer[] logBuffers = new StringBuffer[2];
    /**
     * Records only this battle's drops, separate from the real inventory, so finishBattle() can
     * list them with their counts.
     */
    private Inventory battleReward;
    /**
     * Stage of the mode 10 text: 0 shows the experience text, 1 the item and gold text. The next
     * confirm at stage 1 ends the battle.
     */
    private int messageStage = 0;
    /**
     * While set, update() only waits for a key to close the popup, and paint() draws the popup
     * over everything else.
     */
    private boolean showingMessage = false;
    /**
     * Visible text lines built by layoutMessage(), holding no colour codes.
     */
    private Vector messageLines;
    /**
     * Colour code for each visible character, indexed by its position across all lines. An entry
     * that is not a colour code leaves the current colour unchanged.
     */
    private char[] messageChars;
    /**
     * Running index into messageChars while a message is drawn. Both draw methods reset it to 0
     * before drawing.
     */
    private int charIndex = 0;
    /**
     * Message box geometry from layoutMessage(), centred on the screen.
     */
    private int boxX, boxY, boxWidth, boxHeight;
    /**
     * Walks 0, 1, 2 through slotOffsets, so successive damage numbers shift -15, 0 and +15 px.
     * Starting from 0, the first hit uses index 1 (centred), the second +15, and the third wraps
     * to index 0 (-15).
     */
    private int offsetIndex = 0;
    private int[] slotOffsets = new int[]{-1, 0, 1};
    /**
     * Wrapped description of the highlighted list entry, drawn in the panel under the list.
     */
    private Vector logLines = new Vector();
    /**
     * Set by isBattleOver(): 0 when every enemy is dead, 1 when every player is dead.
     */
    private int endState = 0;
    boolean gameOver = false;
    /**
     * Counts animation frames of a basic attack. waitCount then counts the hold frames before the
     * attack resolves.
     */
    private int waitFrames = 0;
    private int waitCount = 0;
    /**
     * shakeFrames is how many paint calls remain in the shake. shakeAxis 0 shakes vertically, any
     * other value horizontally.
     */
    private int shakeFrames, shakeAxis;
    private boolean shaking = false;
    private int shakeTick = 0;
    private GameCanvas canvas;
    /**
     * Skill and item list panel as {x, y, width, height}. menuSlots, listPanelRect and
     * scrollBarRect are all offsets from its top-left corner.
     */
    private int[] menuRect = new int[]{50, 40, 140, 185};
    /**
     * Separate rectangle for the shop panel, which paintShopMenu() draws. Its cursor icon is still
     * placed using menuRect.
     */
    private int[] shopRect = new int[]{50, 40, 140, 185};
    /**
     * Top-left offsets of the three visible list rows, 30 px apart.
     */
    private int[][] menuSlots = new int[][]{{10, 12}, {10, 42}, {10, 72}};
    /**
     * Row card size. A width of 108 leaves (108 - 24) / 12 = 7 middle tiles between two 12 px end
     * caps.
     */
    private int[] slotSize = new int[]{108, 24};
    /**
     * Description panel under the list. Its width of 130 is also the width passed to wrapLog(),
     * which leaves 25 px of margin.
     */
    private int[] listPanelRect = new int[]{5, 104, 130, 75};
    /**
     * Scroll bar as {x, y, width, height} inside the list panel.
     */
    private int[] scrollBarRect = new int[]{127, 15, 4, 78};
    /**
     * Shop description panel. It is 25 px shorter than listPanelRect so the gold line fits under
     * its bottom edge.
     */
    private int[] logPanelRect = new int[]{5, 104, 130, 50};
    private static int tickA = 0;
    private static int tickB = 0;
    /**
     * HUD layout in absolute screen pixels: the background strip, the name panel, the unit name,
     * three bars (HP, MP, rage), the bar size, the level number and four labels.
     */
    private int[] backgroundOrigin = new int[]{0, 230};
    private int[] panelOrigin = new int[]{108, 253};
    private int[] nameOrigin = new int[]{118, 254};
    private int[][] barPositions = new int[][]{{107, 272}, {107, 287}, {107, 302}};
    private int[] barSize = new int[]{90, 12};
    private int[] levelOrigin = new int[]{172, 257};
    private int[][] hudLabelPositions = new int[][]{{202, 256}, {202, 271}, {202, 286}, {202, 301}};
    /**
     * Static shake offsets added to the pointer positions in paint(). They go back to 0 when the
     * shake ends.
     */
    static int shakeX = 0;
    static int shakeY = 0;
    /**
     * Absolute index of the highlighted entry in currentList. Its row on screen is cursorIndex -
     * scrollOffset.
     */
    private int cursorIndex = 0;
    /**
     * The list menus show three rows. The scroll rules and the minimum of 3 passed to
     * drawScrollBar assume this value.
     */
    private int visibleRows = 3;
    /**
     * Index of the first visible row, kept between 0 and currentList.size() - visibleRows by the
     * scroll rules.
     */
    private int scrollOffset = 0;
    /**
     * Holds SkillInfo entries in modes 11 and 14, GoodsEntry stacks in modes 12 and 15, and Goods
     * in mode 13. Each mode casts its elements to that type.
     */
    private Vector currentList;
    /**
     * Highlighted or chosen skill. It is also set by enemy bosses and by tier 7 items, and the
     * resolve methods read its animName and type.
     */
    private SkillInfo selectedSkill;
    /**
     * Highlighted inventory stack. Its item is removed from the inventory once it is used.
     */
    private GoodsEntry selectedStack;
    private Goods selectedGoods;
    /**
     * Animator on the "F10" pack, drawn over the unit card for one display name. release() frees
     * the pack.
     */
    private Animator emblem;
    /**
     * Index into menuPositions and menuNames, from 0 to 6. It is not reset, so the menu reopens on
     * the last command.
     */
    private int menuCursor = 0;
    /**
     * Four labels, drawn one each at the four hudLabelPositions.
     */
    private String[] hudLabels = new String[]{"\u7b49\u7ea7", "\u751f\u547d", "\u5996\u529b", "\u6012\u6c14"};
    /**
     * Offsets of the seven commands from the menu background: 0 to 2 form the left column, 3 the
     * centre, 4 to 6 the right column. The column keys in mode 1 rely on this grouping.
     */
    private int[][] menuPositions = new int[][]{{19, 15}, {13, 32}, {19, 49}, {49, 21}, {81, 15}, {87, 32}, {80, 50}};
    /**
     * Runs parallel to menuPositions. Entry 3 is never drawn as text; paint() draws arrowImage in
     * its place.
     */
    private String[] menuNames = new String[]{"\u653b\u51fb", "\u6280\u80fd", "\u9053\u5177", "\u5546", "\u6012\u706d", "\u65a9\u6740", "\u9003\u8dd1"};
    /**
     * Scratch list that updateEffects() uses so it never removes elements from effects while
     * walking it.
     */
    private Vector removeList = new Vector();

    /**
     * Loads resources only. setupUnits() must be called before update() or paint(), because both
     * read currentUnit.
     */
    public BattleScreen(GameCanvas canvas) {
        this.canvas = canvas;
        canvas.setOverlay(false, 1);
        this.initImages();
    }

    /**
     * Loads every image and sprite pack that paint() and the effects use. The backdrop depends on
     * the tile map's themeIndex at construction time.
     */
    private void initImages() {
        this.animation = new Actor("M07", 1);
        this.panelImage = GameCanvas.loadImage("/bk_07.png");
        this.barImage = GameCanvas.loadImage("/hpmpsp.png");
        this.menuBackgroundImage = GameCanvas.loadImage("/bk_03.png");
        this.menuSelectImage = GameCanvas.loadImage("/btn_05.png");
        this.arrowImage = GameCanvas.loadImage("/shang.png");
        this.selectImage = GameCanvas.loadImage("/btn_08.png");
        this.pointerImages = new Image[2];
        for (int i = 0; i < this.pointerImages.length; ++i) {
            this.pointerImages[i] = GameCanvas.loadImage("/zhizhen" + i + ".png");
        }
        this.backgroundImage = GameCanvas.loadImage("/bk_02.png");
        this.avatarImage = GameCanvas.loadImage("/zdtouxiang.png");
        this.battleBackground = GameCanvas.loadImage("/zdbj" + GameCanvas.tileMap.themeIndex + ".png");
        hitImages = new Image[2];
        for (int i = 0; i < hitImages.length; ++i) {
            hitImages[i] = GameCanvas.loadImage("/xieshuzi" + i + ".png");
        }
        this.skillIcons = GameCanvas.loadImage("/skills_ico.png");
        this.emblem = new Animator("F10");
    }

    /**
     * Builds the unit list. addUnit() inserts players at the front, which reverses them: with
     * players {a, b, c}, c ends at index 0, b at 1 and a at 2, and the last constructor argument
     * (len - 1 - i) matches each player's final index. Enemies keep their order, and their last
     * argument is their index within the enemy block.
     */
    public final void setupUnits(int[] players, int[] enemies, boolean noGameOver) {
        for (int i = 0; i < players.length; ++i) {
            this.addUnit(new BattleUnit(0, players[i], players.length, players.length - 1 - i));
        }
        for (int i = 0; i < enemies.length; ++i) {
            this.addUnit(new BattleUnit(1, enemies[i], enemies.length, i));
        }
        // The unit at index 0, the last entry of players, acts first. An empty players array would
        // fail here.
        this.currentUnit = (BattleUnit)this.units.elementAt(0);
        this.noGameOver = noGameOver;
    }

    /**
     * Keeps the player-then-enemy layout by putting players at the front and enemies at the back,
     * and counts each side.
     */
    private void addUnit(BattleUnit unit) {
        if (unit.side == 0) {
            ++this.playerCount;
            this.units.insertElementAt(unit, 0);
        } else {
            ++this.enemyCount;
            this.units.addElement(unit);
        }
    }

    /**
     * Advances one frame. While a popup is shown, input only closes it; otherwise the handler for
     * the current mode runs. Every frame, popup or not, then advances the effects and units and
     * rebuilds drawables.
     */
    public final void update() {
        if (this.showingMessage) {
            if (GameCanvas.isAnyKeyHeld()) {
                // Only the flee popup carries an outcome. Popups from a failed MP, rage or gold
                // check just close.
                if (this.fleeRequested) {
                    this.fleeRequested = false;
                    if (this.fleeSucceeded) {
                        this.canvas.endBattle();
                    } else {
                        this.currentUnit.acted = true;
                        this.currentUnit.endTurn();
                        if (this.allPlayerUnitsDone()) {
                            this.tickStatusEffects();
                            this.mode = 5;
                            // Starting at -1 means the pre-increment checks enemy index 0 first.
                            // The do-while needs at least one living enemy that has not acted, or
                            // it never ends.
                            this.scanCursor = -1;
                            do {
                                ++this.scanCursor;
                                if (this.scanCursor == this.enemyCount) {
                                    this.scanCursor = 0;
                                }
                                this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                            } while (this.currentUnit.dead || this.currentUnit.acted);
                        } else {
                            // Otherwise the next living player after turnCursor that has not acted
                            // becomes active, wrapping at playerCount.
                            this.mode = 0;
                            do {
                                ++this.turnCursor;
                                if (this.turnCursor == this.playerCount) {
                                    this.turnCursor = 0;
                                }
                                this.currentUnit = (BattleUnit)this.units.elementAt(this.turnCursor);
                            } while (this.currentUnit.dead || this.currentUnit.acted);
                        }
                    }
                }
                this.showingMessage = false;
            }
        } else {
            switch (this.mode) {
                case 0: {
                    // Keys 2048 and 4096 step the active unit to the previous or next living
                    // player that has not acted. The do-while skips every other player and needs
                    // at least one that qualifies.
                    if (GameCanvas.isJustPressed(2048)) {
                        do {
                            --this.turnCursor;
                            if (this.turnCursor < 0) {
                                this.turnCursor = this.playerCount - 1;
                            }
                            this.currentUnit = (BattleUnit)this.units.elementAt(this.turnCursor);
                        } while (this.currentUnit.dead || this.currentUnit.acted);
                    }
                    if (GameCanvas.isJustPressed(4096)) {
                        do {
                            ++this.turnCursor;
                            if (this.turnCursor == this.playerCount) {
                                this.turnCursor = 0;
                            }
                            this.currentUnit = (BattleUnit)this.units.elementAt(this.turnCursor);
                        } while (this.currentUnit.dead || this.currentUnit.acted);
                    }
                    // Key 32768 confirms throughout this class. Here it opens the command menu for
                    // currentUnit.
                    if (GameCanvas.isJustPressed(32768)) {
                        this.mode = 1;
                    }
                    break;
                }
                case 1: {
                    // Keys 2048 and 4096 walk through all seven commands, wrapping from 0 to 6 and
                    // from 6 to 0.
                    if (GameCanvas.isJustPressed(2048)) {
                        --this.menuCursor;
                        if (this.menuCursor < 0) {
                            this.menuCursor = 6;
                        }
                    }
                    if (GameCanvas.isJustPressed(4096)) {
                        ++this.menuCursor;
                        if (this.menuCursor > 6) {
                            this.menuCursor = 0;
                        }
                    }
                    // Keys 8192 and 16384 switch columns by way of the centre entry 3. 8192 moves
                    // the right column (4 to 6) to 3 and 3 to 0; 16384 moves the left column (0 to
                    // 2) to 3 and 3 to 4. From 5, pressing 8192 twice gives 3 and then 0.
                    if (GameCanvas.isJustPressed(8192)) {
                        if (this.menuCursor > 3) {
                            this.menuCursor = 3;
                        } else if (this.menuCursor == 3) {
                            this.menuCursor = 0;
                        }
                    }
                    if (GameCanvas.isJustPressed(16384)) {
                        if (this.menuCursor < 3) {
                            this.menuCursor = 3;
                        } else if (this.menuCursor == 3) {
                            this.menuCursor = 4;
                        }
                    }
                    if (GameCanvas.isJustPressed(32768)) {
                        switch (this.menuCursor) {
                            // Basic attack on a single enemy. The target cursor starts on the
                            // lowest-indexed living enemy.
                            case 0: {
                                this.currentUnit.actionType = 1;
                                this.currentUnit.actionKind = 0;
                                this.targetSide = 0;
                                this.scanCursor = -1;
                                do {
                                    ++this.scanCursor;
                                    if (this.scanCursor == this.enemyCount) {
                                        this.scanCursor = 0;
                                    }
                                    this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                                } while (this.targetUnit.dead);
                                this.mode = 2;
                                break;
                            }
                            case 1: {
                                this.mode = 11;
                                // itemLists is indexed [unitId][0] for this list and
                                // [unitId][1] for the list opened by case 4. Both are read at
                                // element 0 right away, so neither list may be empty.
                                this.currentList = GameCanvas.itemLists[this.currentUnit.unitId][0];
                                this.cursorIndex = 0;
                                this.scrollOffset = 0;
                                this.selectedSkill = (SkillInfo)this.currentList.elementAt(this.cursorIndex);
                                this.wrapLog(this.selectedSkill.description, this.listPanelRect[2]);
                                break;
                            }
                            case 2: {
                                this.mode = 12;
                                // Goods below tier 7 only; tier 7 goods have their own command,
                                // case 5.
                                this.currentList = this.collectInventoryEntries(0);
                                this.cursorIndex = 0;
                                this.scrollOffset = 0;
                                // The item list can be empty. mode 12 then draws an empty-list
                                // panel, and selectedStack keeps its previous value.
                                if (this.currentList.size() <= 0) break;
                                this.selectedStack = (GoodsEntry)this.currentList.elementAt(this.cursorIndex);
                                this.wrapLog(this.selectedStack.item.description, this.listPanelRect[2]);
                                break;
                            }
                            case 3: {
                                this.mode = 13;
                                // The shop offers every potion below tier 6 at its price. The list
                                // must not be empty, because element 0 is read at once.
                                Vector shopGoods = new Vector();
                                for (int i2 = 0; i2 < GameCanvas.potions.length; ++i2) {
                                    if (GameCanvas.potions[i2].tier >= 6) continue;
                                    shopGoods.addElement(GameCanvas.potions[i2]);
                                }
                                this.currentList = shopGoods;
                                this.cursorIndex = 0;
                                this.scrollOffset = 0;
                                this.selectedGoods = (Goods)this.currentList.elementAt(this.cursorIndex);
                                this.wrapLog(this.selectedGoods.description, this.listPanelRect[2]);
                                break;
                            }
                            case 4: {
                                // Second skill list of the unit. updateSkillMenu() lets a skill
                                // from it be chosen only at 100 rage.
                                this.mode = 14;
                                this.currentList = GameCanvas.itemLists[this.currentUnit.unitId][1];
                                this.cursorIndex = 0;
                                this.scrollOffset = 0;
                                this.selectedSkill = (SkillInfo)this.currentList.elementAt(this.cursorIndex);
                                this.wrapLog(this.selectedSkill.description, this.listPanelRect[2]);
                                break;
                            }
                            case 5: {
                                this.mode = 15;
                                // Tier 7 goods only. updateItemMenu() casts a skill on every enemy
                                // for them.
                                this.currentList = this.collectInventoryEntries(1);
                                this.cursorIndex = 0;
                                this.scrollOffset = 0;
                                if (this.currentList.size() <= 0) break;
                                this.selectedStack = (GoodsEntry)this.currentList.elementAt(this.cursorIndex);
                                this.wrapLog(this.selectedStack.item.description, this.listPanelRect[2]);
                                break;
                            }
                            case 6: {
                                // Fleeing always fails while any enemy is a boss. Otherwise the
                                // roll falls in 0..99 and below 80 fails, so about 80% fail and
                                // 20% succeed.
                                if (this.hasBoss() || Math.abs(this.random.nextInt() % 100) < 80) {
                                    this.fleeRequested = true;
                                    this.fleeSucceeded = false;
                                    this.showMessage("\u9003\u8dd1\u5931\u8d25", 0, true);
                                    break;
                                }
                                this.fleeRequested = true;
                                this.fleeSucceeded = true;
                                this.showMessage("\u9003\u8dd1\u6210\u529f", 0, true);
                            }
                        }
                    }
                    // Key 524288 backs out of every menu in this class. Here it returns to unit
                    // selection.
                    if (!GameCanvas.isJustPressed(524288)) break;
                    this.mode = 0;
                    break;
                }
                case 2: {
                    this.updateTargetSelect();
                    break;
                }
                case 3: {
                    // Basic attack timing. Each frame advances the attack animation until
                    // waitFrames reaches 3, then waitCount holds for three more frames. So six
                    // frames after confirm, finishAction() runs and mode 4 resolves the hit.
                    if (this.currentUnit.actionKind == 0) {
                        if (this.waitFrames > 2) {
                            ++this.waitCount;
                            if (this.waitCount > 2) {
                                this.waitCount = 0;
                                this.waitFrames = 0;
                                this.currentUnit.finishAction();
                                this.mode = 4;
                            }
                            break;
                        }
                        this.currentUnit.advanceAnim();
                        ++this.waitFrames;
                        break;
                    }
                    // Skills wait here until every effect is gone, including the flash added at
                    // confirm.
                    if (this.effects.size() != 0) break;
                    this.currentUnit.finishAction();
                    this.mode = 4;
                    // The shake starts only for a pending skill that hits every enemy
                    // (targetsAll and targetsEnemy).
                    if (this.currentUnit.pendingSkill == null || !this.currentUnit.pendingSkill.targetsAll || !this.currentUnit.pendingSkill.targetsEnemy) break;
                    // shake the screen vertically for 8 frames
                    this.shakeFrames = 8;
                    this.shaking = true;
                    this.shakeAxis = 0;
                    break;
                }
                case 4: {
                    this.resolvePlayerAction();
                    break;
                }
                case 5: {
                    // Mode 5 lasts one frame, in which the HUD already shows the enemy that is
                    // about to act.
                    this.mode = 6;
                    break;
                }
                case 6: {
                    // A boss has a 15% chance (roll 0..99 below 15) to use its skill
                    // instead of a plain attack.
                    if (this.currentUnit.boss && Math.abs(this.random.nextInt() % 100) < 15) {
                        this.selectedSkill = SkillInfo.getItem(this.currentUnit.skillId);
                        if (!this.selectedSkill.targetsAll) {
                            this.currentUnit.pendingSkill = this.selectedSkill;
                            this.currentUnit.animation = new Actor(this.selectedSkill.animName, 1);
                            this.currentUnit.actionType = 1;
                            this.currentUnit.actionKind = 1;
                            // The random start plus the pre-increment picks a random living
                            // player. Example: with playerCount 3 and roll 2, index 0 is checked
                            // first.
                            this.turnCursor = Math.abs(this.random.nextInt() % this.playerCount);
                            do {
                                ++this.turnCursor;
                                if (this.turnCursor == this.playerCount) {
                                    this.turnCursor = 0;
                                }
                                this.targetUnit = (BattleUnit)this.units.elementAt(this.turnCursor);
                            } while (this.targetUnit.dead);
                            this.currentUnit.addTarget(this.targetUnit);
                        } else {
                            // A skill that hits every player targets each living player.
                            // targetUnit is set to index 0 only so the HUD has a unit to show and
                            // the animation has an x position.
                            this.currentUnit.pendingSkill = this.selectedSkill;
                            this.currentUnit.animation = new Actor(this.selectedSkill.animName, 1);
                            this.currentUnit.actionType = 3;
                            this.currentUnit.actionKind = 1;
                            for (int i = 0; i < this.playerCount; ++i) {
                                BattleUnit target = (BattleUnit)this.units.elementAt(i);
                                if (target.dead) continue;
                                this.currentUnit.addTarget(target);
                            }
                            this.targetUnit = (BattleUnit)this.units.elementAt(0);
                        }
                        // Enemy skills skip modes 7 and 8: preparing and finishing happen in this
                        // frame, and mode 9 then plays out the animation hits.
                        this.currentUnit.prepareAction();
                        this.currentUnit.finishAction();
                        this.mode = 9;
                        break;
                    }
                    // Plain attack on a random living player, animated through modes 7 and 8.
                    this.currentUnit.actionType = 1;
                    this.currentUnit.actionKind = 0;
                    // This reuses turnCursor, so after the enemy round the next player round
                    // starts just after the last player an enemy attacked.
                    this.turnCursor = Math.abs(this.random.nextInt() % this.playerCount);
                    do {
                        ++this.turnCursor;
                        if (this.turnCursor == this.playerCount) {
                            this.turnCursor = 0;
                        }
                        this.targetUnit = (BattleUnit)this.units.elementAt(this.turnCursor);
                    } while (this.targetUnit.dead);
                    this.currentUnit.addTarget(this.targetUnit);
                    this.mode = 7;
                    break;
                }
                case 7: {
                    // Mode 7 prepares the attack in a single frame before mode 8 animates it.
                    this.currentUnit.prepareAction();
                    this.mode = 8;
                    break;
                }
                case 8: {
                    // Same six-frame timing as a player's basic attack in mode 3: three animation
                    // frames, then three hold frames.
                    if (this.waitFrames > 2) {
                        ++this.waitCount;
                        if (this.waitCount > 2) {
                            this.waitCount = 0;
                            this.waitFrames = 0;
                            this.currentUnit.finishAction();
                            // Enemies of enemyLevel 55 add an extra effect on the target when the
                            // attack lands.
                            if (this.currentUnit.side == 1 && this.currentUnit.enemyLevel == 55) {
                                Effect flash = new Effect(0, 0, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 0, "E13");
                                flash.resetFrame(11, 0);
                                this.effects.addElement(flash);
                            }
                            this.mode = 9;
                        }
                        break;
                    }
                    this.currentUnit.advanceAnim();
                    ++this.waitFrames;
                    break;
                }
                case 9: {
                    this.resolveEnemyAction();
                    break;
                }
                case 10: {
                    if (GameCanvas.isJustPressed(32768)) {
                        // The first confirm replaces the experience text with the item and gold
                        // text. The second ends the battle.
                        if (this.messageStage == 0) {
                            this.messageStage = 1;
                            this.layoutMessage(this.logBuffers[1].toString(), GameCanvas.screenWidth - 50);
                        } else {
                            this.canvas.endBattle();
                        }
                    }
                    break;
                }
                case 11: 
                case 14: {
                    this.updateSkillMenu();
                    break;
                }
                case 12: 
                case 15: {
                    this.updateItemMenu();
                    break;
                }
                case 13: {
                    // The shop uses the same scroll rules as updateItemMenu() and
                    // updateSkillMenu(), and refreshes the description even when the cursor is
                    // already at an end.
                    if (GameCanvas.isJustPressed(2048)) {
                        if (this.cursorIndex > 0) {
                            --this.cursorIndex;
                        }
                        this.selectedGoods = (Goods)this.currentList.elementAt(this.cursorIndex);
                        this.wrapLog(this.selectedGoods.description, this.listPanelRect[2]);
                        if (this.cursorIndex <= this.currentList.size() - 1 - (this.visibleRows - 1) && this.scrollOffset > 0) {
                            --this.scrollOffset;
                        }
                    }
                    if (GameCanvas.isJustPressed(4096)) {
                        if (this.cursorIndex < this.currentList.size() - 1) {
                            ++this.cursorIndex;
                        }
                        this.selectedGoods = (Goods)this.currentList.elementAt(this.cursorIndex);
                        this.wrapLog(this.selectedGoods.description, this.listPanelRect[2]);
                        if (this.cursorIndex >= this.visibleRows - 1 && this.scrollOffset < this.currentList.size() - this.visibleRows) {
                            ++this.scrollOffset;
                        }
                    }
                    // Each confirm buys one unit at the listed price, as long as gold covers it.
                    // No quantity limit is applied.
                    if (GameCanvas.isJustPressed(32768)) {
                        if (Hero.gold >= this.selectedGoods.price) {
                            Hero.gold -= this.selectedGoods.price;
                            this.canvas.inventory.add(this.selectedGoods);
                        } else {
                            this.showMessage("\u94b1\u4e0d\u591f", 0, true);
                        }
                    }
                    if (GameCanvas.isJustPressed(524288)) {
                        this.mode = 1;
                    }
                    break;
                }
            }
        }
        // Effects keep animating during popups and menus, so their hit frames and removal never
        // depend on the mode.
        this.updateEffects();
        this.drawables.removeAllElements();
        // Dead enemies are left out of the draw list, so they vanish. Dead players stay in it and
        // keep being drawn.
        for (int i = 0; i < this.units.size(); ++i) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(i);
            unit.update();
            if (unit.side == 1) {
                if (unit.dead) continue;
                BattleScreen.insertSorted(this.drawables, unit);
                continue;
            }
            BattleScreen.insertSorted(this.drawables, unit);
        }
        // Effects are sorted among the units by the same drawOrder and posY rule.
        for (int i = 0; i < this.effects.size(); ++i) {
            Effect effect = (Effect)this.effects.elementAt(i);
            BattleScreen.insertSorted(this.drawables, effect);
        }
    }

    /**
     * True if any living or dead enemy is a boss.
     */
    private boolean hasBoss() {
        // Dead bosses count too, so fleeing stays blocked for the whole battle once a boss is in
        // it.
        for (int i = 0; i < this.enemyCount; ++i) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerCount + i);
            if (!unit.boss) continue;
            return true;
        }
        return false;
    }

    /**
     * Resolves an enemy action on the players, then passes the turn on. It mirrors
     * resolvePlayerAction(), except the damage goes to players and dead players are only marked dead
     * here.
     */
    private void resolveEnemyAction() {
        // actionKind 0 is a plain attack. It acts once, in the frame where consumeHit() returns
        // true.
        if (this.currentUnit.actionKind == 0) {
            if (this.currentUnit.consumeHit()) {
                // A dodge shows a number effect with value 0 and last argument 1, and deals no
                // damage.
                if (this.targetUnit.dodged) {
                    Effect hitEffect = new Effect(1, 0, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 1, "");
                    this.effects.addElement(hitEffect);
                } else {
                    Effect flash = new Effect(0, 0, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 0, "M07");
                    flash.resetFrame(0, 0);
                    this.effects.addElement(flash);
                    // Damage comes from the target's own damageTaken. nextInt() % 2 gives -1, 0 or
                    // 1, so a value of 5 lands between 4 and 6. Values of 0 or 1 are left
                    // unchanged, so the damage never drops to 0 from the roll.
                    int damage = this.targetUnit.damageTaken;
                    if (damage > 1) {
                        damage += this.random.nextInt() % 2;
                    }
                    Effect hitEffect = new Effect(1, -damage, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 0, "");
                    this.effects.addElement(hitEffect);
                    // Hit points are clamped at 0.
                    this.targetUnit.hero.hp -= damage;
                    if (this.targetUnit.hero.hp < 0) {
                        this.targetUnit.hero.hp = 0;
                    }
                    if (this.targetUnit.damageTaken != 0) {
                        // The target gains 5 rage for a non-zero hit, capped at 100. The menu
                        // entry at index 4 requires 100.
                        this.targetUnit.hero.rage += 5;
                        if (this.targetUnit.hero.rage > 100) {
                            this.targetUnit.hero.rage = 100;
                        }
                    }
                }
                // The target's state is set to 3 whether it dodged or was hit.
                this.targetUnit.state = 3;
            }
        } else if (this.currentUnit.actionType == 1) {
            if (this.currentUnit.hasPendingHit()) {
                Effect hitEffect = new Effect(0, 0, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 0, this.selectedSkill.animName);
                hitEffect.resetFrame(0, 0);
                this.effects.addElement(hitEffect);
            }
            // Each frame, every skill animation that is on a hitbox frame deals one hit, so an
            // animation with several hitbox frames hits several times. The number effects added
            // here are type 1, so the loop skips them as the list grows.
            for (int i2 = 0; i2 < this.effects.size(); ++i2) {
                Effect flash = (Effect)this.effects.elementAt(i2);
                if (flash.type != 0 || !flash.animator.hasHitbox()) continue;
                ++this.offsetIndex;
                if (this.offsetIndex > 2) {
                    this.offsetIndex = 0;
                }
                int numberX = this.targetUnit.centerX() + 15 * this.slotOffsets[this.offsetIndex];
                int damage = this.targetUnit.damageTaken;
                if (damage > 1) {
                    damage += this.random.nextInt() % 2;
                }
                Effect hitEffect = new Effect(1, -damage, numberX, this.targetUnit.centerY() + 1, 0, "");
                this.effects.addElement(hitEffect);
                this.targetUnit.hero.hp -= damage;
                if (this.targetUnit.hero.hp >= 0) continue;
                this.targetUnit.hero.hp = 0;
            }
        } else {
            if (this.currentUnit.hasPendingHit()) {
                Effect flash = new Effect(0, 0, this.targetUnit.centerX(), formationPositions[0][0][0][1], 0, this.selectedSkill.animName);
                flash.resetFrame(1, 0);
                flash.drawOrder = 1;
                this.effects.addElement(flash);
            }
            for (int i2 = 0; i2 < this.effects.size(); ++i2) {
                Effect damageEffect = (Effect)this.effects.elementAt(i2);
                if (damageEffect.type != 0 || !damageEffect.animator.hasHitbox()) continue;
                ++this.offsetIndex;
                if (this.offsetIndex > 2) {
                    this.offsetIndex = 0;
                }
                for (int index = 0; index < this.currentUnit.targets.size(); ++index) {
                    BattleUnit unit = (BattleUnit)this.currentUnit.targets.elementAt(index);
                    int numberX = unit.centerX() + 15 * this.slotOffsets[this.offsetIndex];
                    int damage = unit.damageTaken;
                    if (damage > 1) {
                        damage += this.random.nextInt() % 2;
                    }
                    Effect hitEffect2 = new Effect(1, -damage, numberX, unit.centerY() + 1, 0, "");
                    this.effects.addElement(hitEffect2);
                    unit.hero.hp -= damage;
                    if (unit.hero.hp >= 0) continue;
                    unit.hero.hp = 0;
                }
            }
        }
        // Players at 0 HP are marked dead as soon as the attacker is back in state 0, without
        // waiting for effects, and are given state 4.
        if (this.currentUnit.state == 0) {
            for (int i2 = 0; i2 < this.playerCount; ++i2) {
                BattleUnit unit = (BattleUnit)this.units.elementAt(i2);
                if (unit.hero.hp > 0 || unit.dead) continue;
                unit.dead = true;
                unit.state = 4;
            }
        }
        // The enemy's turn ends only once the attacker is idle and every effect has been removed.
        if (this.currentUnit.state == 0 && this.effects.size() == 0) {
            this.currentUnit.acted = true;
            this.currentUnit.endTurn();
            if (this.isBattleOver()) {
                if (this.endState == 0) {
                    this.finishBattle();
                    this.mode = 10;
                } else {
                    // On defeat, gameOver is set unless noGameOver is true; in that case the party
                    // is restored instead. Either way the battle ends at once, without mode 10.
                    if (!this.noGameOver) {
                        this.gameOver = true;
                    } else {
                        this.restoreStats();
                    }
                    this.canvas.endBattle();
                }
                return;
            }
            // Checks whether any living enemy has not acted yet this round.
            boolean allDone = true;
            for (int i2 = 0; i2 < this.enemyCount; ++i2) {
                BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerCount + i2);
                if (unit.dead || unit.acted) continue;
                allDone = false;
                break;
            }
            if (!allDone) {
                this.mode = 5;
                this.scanCursor = -1;
                do {
                    ++this.scanCursor;
                    if (this.scanCursor == this.enemyCount) {
                        this.scanCursor = 0;
                    }
                    this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                } while (this.currentUnit.acted || this.currentUnit.dead);
            } else {
                // Every enemy has acted. Stunned enemies count down one turn, and a stun of 1
                // reaches 0 and clears. Every unit's acted flag is reset, and the next player
                // round starts.
                for (int i2 = 0; i2 < this.enemyCount; ++i2) {
                    BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerCount + i2);
                    if (!unit.stunned) continue;
                    --unit.stunTurns;
                    if (unit.stunTurns > 0) continue;
                    unit.stunned = false;
                }
                for (int i2 = 0; i2 < this.units.size(); ++i2) {
                    ((BattleUnit)this.units.elementAt(i2)).acted = false;
                }
                this.mode = 0;
                do {
                    ++this.turnCursor;
                    if (this.turnCursor == this.playerCount) {
                        this.turnCursor = 0;
                    }
                    this.currentUnit = (BattleUnit)this.units.elementAt(this.turnCursor);
                } while (this.currentUnit.acted || this.currentUnit.dead);
            }
        }
    }

    /**
     * Restores every player's hit points and MP to maximum, which is base plus
     * bonus.
     */
    private void restoreStats() {
        for (int i = 0; i < this.playerCount; ++i) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(i);
            unit.hero.hp = unit.hero.baseMaxHp + unit.hero.getGearMaxHp();
            unit.hero.mp = unit.hero.baseMaxMp + unit.hero.getGearMaxMp();
        }
    }

    /**
     * Builds the post-battle text and applies the rewards. It is called only after isBattleOver()
     * has set endState 0, so every enemy is dead and all of them give their experience, gold and
     * drop rolls.
     */
    private void finishBattle() {
        int totalExp;
        int totalGold;
        if (this.endState == 0) {
            for (int i = 0; i < this.logBuffers.length; ++i) {
                this.logBuffers[i] = new StringBuffer();
            }
            totalExp = 0;
            totalGold = 0;
            this.battleReward = new Inventory();
            for (int i = 0; i < this.enemyCount; ++i) {
                BattleUnit enemy = (BattleUnit)this.units.elementAt(this.playerCount + i);
                totalExp += enemy.hero.exp;
                totalGold += enemy.gold;
                for (int j = 0; j < enemy.drops.length; ++j) {
                    // One roll per drop slot: with a dropRate of 30, rolls 0 to 29 drop the
                    // potion, a 30% chance. The item goes into both the real inventory and
                    // battleReward.
                    int roll = Math.abs(this.random.nextInt()) % 100;
                    if (roll >= enemy.dropRates[j]) continue;
                    this.canvas.inventory.add(GameCanvas.potions[enemy.drops[j]]);
                    this.battleReward.add(GameCanvas.potions[enemy.drops[j]]);
                }
            }
            for (int i = 0; i < this.playerCount; ++i) {
                BattleUnit player = (BattleUnit)this.units.elementAt(i);
                // Every player, dead ones included, gains the full total rather than a share. Two
                // enemies worth 10 and 15 give each player 25.
                player.hero.gainExp(totalExp);
                this.logBuffers[0].append(player.displayName + "\u5f97\u5230" + totalExp + "\u7ecf\u9a8c");
                if (player.hero.leveledUp) {
                    this.logBuffers[0].append("|(\u5347\u5230" + player.hero.level + "\u7ea7)");
                }
                this.logBuffers[0].append("|");
            }
            // Lists each stack in battleReward with its count, each entry closed by a '|' break,
            // and then the gold total.
            for (int i = 0; i < this.battleReward.potionEntries.size(); ++i) {
                GoodsEntry entry = (GoodsEntry)this.battleReward.potionEntries.elementAt(i);
                this.logBuffers[1].append(entry.item.name + " X " + entry.count + "|");
            }
            this.logBuffers[1].append("\u91d1\u94b1\uff1a" + totalGold);
            Hero.gold += totalGold;
            // Mode 10 starts on the experience text. The reward text is laid out only when the
            // player confirms.
            this.messageStage = 0;
            this.layoutMessage(this.logBuffers[0].toString(), GameCanvas.screenWidth - 50);
        } else {
            System.out.println("gameover");
        }
    }

    /**
     * Shows text in the centred popup. GameCanvas.clearKeys() is called before the layout. Only
     * text affects the result; the other arguments are not read here.
     */
    private void showMessage(String text, int param, boolean interactive) {
        this.showingMessage = true;
        GameCanvas.clearKeys();
        this.layoutMessage(text, GameCanvas.screenWidth - 50);
    }

    /**
     * Lays out text for the message box. Colour codes are removed from the visible text and
     * recorded per character in messageChars, '|' forces a line break, and lines wrap by pixel
     * width. The box size is then computed from the line count and the longest line.
     */
    private void layoutMessage(String text, int maxWidth) {
        int i;
        this.messageLines = new Vector();
        StringBuffer charOnly = new StringBuffer();
        for (i = 0; i < text.length(); ++i) {
            if (ColorTable.indexOf(text.charAt(i)) != -1) continue;
            charOnly.append(text.charAt(i));
        }
        String plainText = charOnly.toString();
        // color codes, stored at the index of the visible character they apply to
        this.messageChars = new char[plainText.length() + 1];
        int charSlot = 0;
        // '|' is not counted, because it is dropped from the drawn lines. Slot numbers therefore
        // match the characters actually drawn, in order.
        for (i = 0; i < text.length(); ++i) {
            if (ColorTable.indexOf(text.charAt(i)) != -1) {
                this.messageChars[charSlot] = text.charAt(i);
                continue;
            }
            if (text.charAt(i) == '|') continue;
            ++charSlot;
        }
        StringBuffer line = new StringBuffer();
        // The width is checked before a character is added, so a line can run one character past
        // maxWidth - 20. A full line is flushed, and the character that did not fit starts the
        // next line.
        for (i = 0; i < plainText.length(); ++i) {
            if (GameCanvas.font.stringWidth(line.toString()) <= maxWidth - 20 && plainText.charAt(i) != '|') {
                line.append(plainText.charAt(i));
                continue;
            }
            this.messageLines.addElement(line.toString());
            line.delete(0, line.toString().length());
            if (plainText.charAt(i) == '|') continue;
            line.append(plainText.charAt(i));
        }
        // If the text ended with '|', the last line is empty and is removed, so the box gets no
        // blank row.
        this.messageLines.addElement(line.toString());
        if (((String)this.messageLines.lastElement()).length() == 0) {
            this.messageLines.removeElementAt(this.messageLines.size() - 1);
        }
        this.charIndex = 0;
        String longest = "";
        if (this.messageLines.size() == 1) {
            longest = (String)this.messageLines.elementAt(0);
        } else {
            for (i = 0; i < this.messageLines.size(); ++i) {
                String candidate = (String)this.messageLines.elementAt(i);
                if (candidate.length() <= longest.length()) continue;
                longest = candidate;
            }
        }
        // The width is the character count times cjkCharWidth plus 20, not a pixel measurement.
        // With a cjkCharWidth of 12, a longest line of 8 characters gives 116 px.
        this.boxWidth = longest.length() * GameCanvas.cjkCharWidth + 20;
        this.boxHeight = this.messageLines.size() * GameCanvas.lineHeight + 10;
        this.boxX = GameCanvas.screenWidth / 2 - this.boxWidth / 2;
        this.boxY = GameCanvas.screenHeight / 2 - this.boxHeight / 2;
    }

    /**
     * Draws the mode 10 text centred line by line, one character at a time, so a colour code can
     * change the colour in the middle of a line.
     */
    private void drawMessageBox(Graphics g) {
        GameCanvas.drawFrame(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(16777215);
        this.charIndex = 0;
        for (int i = 0; i < this.messageLines.size(); ++i) {
            String line = (String)this.messageLines.elementAt(i);
            int x = this.boxX + (this.boxWidth - GameCanvas.font.stringWidth(line)) / 2;
            for (int j = 0; j < line.length(); ++j) {
                char c = line.charAt(j);
                // A colour code stored at this index sets the colour for this character and every
                // later one, until the next code.
                if (ColorTable.indexOf(this.messageChars[this.charIndex]) != -1) {
                    g.setColor(ColorTable.colors[ColorTable.indexOf(this.messageChars[this.charIndex])]);
                }
                g.drawChar(c, x, this.boxY + 6 + i * GameCanvas.font.getHeight(), 0);
                x += g.getFont().charWidth(c);
                ++this.charIndex;
            }
        }
    }

    /**
     * Draws the showingMessage popup with the same layout rules. paint() calls it last, so it
     * covers any mode.
     */
    private void drawMessagePopup(Graphics g) {
        GameCanvas.drawFrame(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(16777215);
        this.charIndex = 0;
        for (int i = 0; i < this.messageLines.size(); ++i) {
            String line = (String)this.messageLines.elementAt(i);
            int x = this.boxX + (this.boxWidth - GameCanvas.font.stringWidth(line)) / 2;
            for (int j = 0; j < line.length(); ++j) {
                char c = line.charAt(j);
                if (ColorTable.indexOf(this.messageChars[this.charIndex]) != -1) {
                    g.setColor(ColorTable.colors[ColorTable.indexOf(this.messageChars[this.charIndex])]);
                }
                g.drawChar(c, x, this.boxY + 6 + i * GameCanvas.font.getHeight(), 0);
                x += g.getFont().charWidth(c);
                ++this.charIndex;
            }
        }
    }

    /**
     * Filters the real inventory's stacks: type 0 keeps tiers below 7, type 1 keeps exactly tier
     * 7, and any other type returns an empty list. The stacks are the inventory's own objects, not
     * copies.
     */
    private Vector collectInventoryEntries(int type) {
        Vector result = new Vector();
        for (int i = 0; i < this.canvas.inventory.potionEntries.size(); ++i) {
            GoodsEntry entry = (GoodsEntry)this.canvas.inventory.potionEntries.elementAt(i);
            if (type == 0) {
                if (entry.item.tier >= 7) continue;
                result.addElement(entry);
                continue;
            }
            if (type != 1 || entry.item.tier != 7) continue;
            result.addElement(entry);
        }
        return result;
    }

    private void updateItemMenu() {
        // On an empty list every key except back is ignored, so cursorIndex and scrollOffset stay
        // at 0.
        if (this.currentList.size() > 0) {
            if (GameCanvas.isJustPressed(2048)) {
                if (this.cursorIndex > 0) {
                    --this.cursorIndex;
                }
                // Up and down refresh the selection and its description even when the cursor is
                // already at an end.
                this.selectedStack = (GoodsEntry)this.currentList.elementAt(this.cursorIndex);
                this.wrapLog(this.selectedStack.item.description, this.listPanelRect[2]);
                if (this.cursorIndex <= this.currentList.size() - 1 - (this.visibleRows - 1) && this.scrollOffset > 0) {
                    --this.scrollOffset;
                }
            }
            if (GameCanvas.isJustPressed(4096)) {
                if (this.cursorIndex < this.currentList.size() - 1) {
                    ++this.cursorIndex;
                }
                this.selectedStack = (GoodsEntry)this.currentList.elementAt(this.cursorIndex);
                this.wrapLog(this.selectedStack.item.description, this.listPanelRect[2]);
                if (this.cursorIndex >= this.visibleRows - 1 && this.scrollOffset < this.currentList.size() - this.visibleRows) {
                    ++this.scrollOffset;
                }
            }
            // The null check guards the case where no stack has ever been selected.
            if (GameCanvas.isJustPressed(32768) && this.selectedStack != null) {
                // A tier 7 entry casts the first skill of SkillInfo.getItemsByType(0, 2) on every
                // living enemy. Other entries target one living player with the goods themselves.
                if (this.selectedStack.item.tier == 7) {
                    this.selectedSkill = (SkillInfo)SkillInfo.getItemsByType(0, 2).elementAt(0);
                    this.currentUnit.pendingSkill = this.selectedSkill;
                    this.currentUnit.animation = new Actor(this.selectedSkill.animName, 1);
                    this.targetSide = 0;
                    this.currentUnit.actionType = 3;
                    this.currentUnit.actionKind = 1;
                    for (int i = 0; i < this.enemyCount; ++i) {
                        BattleUnit target = (BattleUnit)this.units.elementAt(this.playerCount + i);
                        if (target.dead) continue;
                        this.currentUnit.addTarget(target);
                    }
                    // Every living enemy is already in targets. scanCursor only places targetUnit
                    // on the first living one for the HUD and as the animation anchor.
                    this.scanCursor = -1;
                    do {
                        ++this.scanCursor;
                        if (this.scanCursor == this.enemyCount) {
                            this.scanCursor = 0;
                        }
                        this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                    } while (this.targetUnit.dead);
                    this.mode = 2;
                } else {
                    this.currentUnit.actionType = 1;
                    // phase 2 marks the use of goods. updateTargetSelect() applies its gains and
                    // removes one item from the inventory.
                    this.currentUnit.actionKind = 2;
                    this.currentUnit.pendingGoods = this.selectedStack.item;
                    this.targetSide = 1;
                    // Goods start on the lowest-indexed living player. updateTargetSelect() then
                    // moves among living players only.
                    this.scanCursor = -1;
                    do {
                        ++this.scanCursor;
                        if (this.scanCursor == this.playerCount) {
                            this.scanCursor = 0;
                        }
                        this.targetUnit = (BattleUnit)this.units.elementAt(this.scanCursor);
                    } while (this.targetUnit.dead);
                    this.mode = 2;
                }
            }
        }
        if (GameCanvas.isJustPressed(524288)) {
            this.mode = 1;
        }
    }

    /**
     * Resolves a player action, then passes the turn on. phase 0 is a basic attack and phase 1 is
     * a skill. For phase 1, targetSide 0 hits enemies (a single target for actionType 1, all
     * targets otherwise) and targetSide 1 heals the targets.
     */
    private void resolvePlayerAction() {
        if (this.currentUnit.actionKind == 0) {
            // A basic attack hits once, in the frame where consumeHit() returns true. Only the
            // attacker gains rage here; resolveEnemyAction() gives rage to the player who is hit
            // instead.
            if (this.currentUnit.consumeHit()) {
                if (this.targetUnit.dodged) {
                    Effect hitEffect = new Effect(1, 0, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 1, "");
                    this.effects.addElement(hitEffect);
                } else {
                    Effect skillEffect = new Effect(0, 0, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 0, "M07");
                    skillEffect.resetFrame(0, 0);
                    this.effects.addElement(skillEffect);
                    int damage = this.targetUnit.damageTaken;
                    if (damage > 1) {
                        damage += this.random.nextInt() % 2;
                    }
                    Effect hitEffect = new Effect(1, -damage, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 0, "");
                    this.effects.addElement(hitEffect);
                    this.targetUnit.hero.hp -= damage;
                    if (this.targetUnit.hero.hp < 0) {
                        this.targetUnit.hero.hp = 0;
                    }
                    if (this.targetUnit.damageTaken != 0) {
                        // The attacker gains 5 rage for a non-zero hit, capped at 100.
                        this.currentUnit.hero.rage += 5;
                        if (this.currentUnit.hero.rage > 100) {
                            this.currentUnit.hero.rage = 100;
                        }
                    }
                }
                this.targetUnit.state = 3;
            }
        } else if (this.currentUnit.actionKind == 1) {
            // targetSide 0 means damage. actionType 1 hits targetUnit alone; any other actionType
            // hits every unit in targets.
            if (this.targetSide == 0) {
                if (this.currentUnit.actionType == 1) {
                    if (this.currentUnit.hasPendingHit()) {
                        Effect skillEffect = new Effect(0, 0, this.targetUnit.centerX(), this.targetUnit.centerY() + 1, 0, this.selectedSkill.animName);
                        skillEffect.resetFrame(0, 0);
                        this.effects.addElement(skillEffect);
                    }
                    // Damage lands once per frame for each skill animation on a hitbox frame. The
                    // type 1 numbers added here are skipped by the same loop.
                    for (int i = 0; i < this.effects.size(); ++i) {
                        Effect skillEffect = (Effect)this.effects.elementAt(i);
                        if (skillEffect.type != 0 || !skillEffect.animator.hasHitbox()) continue;
                        ++this.offsetIndex;
                        if (this.offsetIndex > 2) {
                            this.offsetIndex = 0;
                        }
                        int numberX = this.targetUnit.centerX() + 15 * this.slotOffsets[this.offsetIndex];
                        int damage = this.targetUnit.damageTaken;
                        if (damage > 1) {
                            damage += this.random.nextInt() % 2;
                        }
                        Effect hitEffect = new Effect(1, -damage, numberX, this.targetUnit.centerY() + 1, 0, "");
                        this.effects.addElement(hitEffect);
                        this.targetUnit.hero.hp -= damage;
                        if (this.targetUnit.hero.hp >= 0) continue;
                        this.targetUnit.hero.hp = 0;
                    }
                } else {
                    if (this.currentUnit.hasPendingHit()) {
                        // A skill on every enemy spawns a single animation at targetUnit's x and
                        // the enemy formation's y. drawOrder 1 paints it above every unit.
                        Effect skillEffect = new Effect(0, 0, this.targetUnit.centerX(), formationPositions[1][0][0][1], 0, this.selectedSkill.animName);
                        skillEffect.drawOrder = 1;
                        skillEffect.resetFrame(1, 0);
                        this.effects.addElement(skillEffect);
                    }
                    for (int i = 0; i < this.effects.size(); ++i) {
                        Effect skillEffect = (Effect)this.effects.elementAt(i);
                        if (skillEffect.type != 0 || !skillEffect.animator.hasHitbox()) continue;
                        ++this.offsetIndex;
                        if (this.offsetIndex > 2) {
                            this.offsetIndex = 0;
                        }
                        for (int index = 0; index < this.currentUnit.targets.size(); ++index) {
                            BattleUnit unit = (BattleUnit)this.currentUnit.targets.elementAt(index);
                            int numberX = unit.centerX() + 15 * this.slotOffsets[this.offsetIndex];
                            int damage = unit.damageTaken;
                            if (damage > 1) {
                                damage += this.random.nextInt() % 2;
                            }
                            Effect hitEffect = new Effect(1, -damage, numberX, unit.centerY() + 1, 0, "");
                            this.effects.addElement(hitEffect);
                            unit.hero.hp -= damage;
                            if (unit.hero.hp >= 0) continue;
                            unit.hero.hp = 0;
                        }
                    }
                }
            } else {
                // Healing: one animation per target. Only element 0 of effects is tested for a
                // hitbox, and only skill types 0 and 2 heal, so the hpGain and mpGain of each
                // target are applied once per hitbox frame of that first effect.
                if (this.currentUnit.hasPendingHit()) {
                    for (int i = 0; i < this.currentUnit.targets.size(); ++i) {
                        BattleUnit member = (BattleUnit)this.currentUnit.targets.elementAt(i);
                        Effect skillEffect = new Effect(0, 0, member.centerX(), member.centerY() + 1, 0, this.selectedSkill.animName);
                        skillEffect.resetFrame(0, 0);
                        this.effects.addElement(skillEffect);
                    }
                }
                Effect skillEffect;
                if ((this.selectedSkill.type == 0 || this.selectedSkill.type == 2) && this.effects.size() > 0
                        && (skillEffect = (Effect)this.effects.elementAt(0)).type == 0 && skillEffect.animator.hasHitbox()) {
                    ++this.offsetIndex;
                    if (this.offsetIndex > 2) {
                        this.offsetIndex = 0;
                    }
                    for (int i = 0; i < this.currentUnit.targets.size(); ++i) {
                        BattleUnit member = (BattleUnit)this.currentUnit.targets.elementAt(i);
                        int numberX = member.centerX() + 15 * this.slotOffsets[this.offsetIndex];
                        Effect healEffect = new Effect(1, member.hpGain, numberX, member.centerY() + 1, 0, "");
                        this.effects.addElement(healEffect);
                        // Healing is capped at maximum hit points (baseMaxHp + gear max HP), MP
                        // at baseMaxMp + gear max MP.
                        member.hero.hp += member.hpGain;
                        if (member.hero.hp > member.hero.baseMaxHp + member.hero.getGearMaxHp()) {
                            member.hero.hp = member.hero.baseMaxHp + member.hero.getGearMaxHp();
                        }
                        member.hero.mp += member.mpGain;
                        if (member.hero.mp <= member.hero.baseMaxMp + member.hero.getGearMaxMp()) continue;
                        member.hero.mp = member.hero.baseMaxMp + member.hero.getGearMaxMp();
                    }
                }
            }
        }
        // Enemies at 0 HP are marked dead here and each gets an "M15" death effect. That makes
        // effects non-empty, so the next block waits for those animations before the turn ends.
        if (this.currentUnit.state == 0 && this.effects.size() == 0) {
            for (int i = 0; i < this.enemyCount; ++i) {
                BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerCount + i);
                if (unit.hero.hp > 0 || unit.dead) continue;
                unit.dead = true;
                Effect deathAnim = new Effect(0, 0, unit.centerX(), unit.centerY() + 1, 0, "M15");
                deathAnim.resetFrame(0, 0);
                this.effects.addElement(deathAnim);
            }
        }
        // Ends the turn: the unit is marked as having acted, the battle-over check runs, and then
        // either the enemies start or the next player becomes active.
        if (this.currentUnit.state == 0 && this.effects.size() == 0) {
            this.currentUnit.acted = true;
            this.currentUnit.endTurn();
            if (this.isBattleOver()) {
                if (this.endState == 0) {
                    this.finishBattle();
                    this.mode = 10;
                } else {
                    if (!this.noGameOver) {
                        this.gameOver = true;
                    } else {
                        this.restoreStats();
                    }
                    this.canvas.endBattle();
                }
                return;
            }
            // Once every living player has acted, status counters tick and the first living enemy
            // that has not acted takes over in mode 5.
            if (this.allPlayerUnitsDone()) {
                this.tickStatusEffects();
                this.mode = 5;
                this.scanCursor = -1;
                do {
                    ++this.scanCursor;
                    if (this.scanCursor == this.enemyCount) {
                        this.scanCursor = 0;
                    }
                    this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                } while (this.currentUnit.acted || this.currentUnit.dead);
            } else {
                this.mode = 0;
                do {
                    ++this.turnCursor;
                    if (this.turnCursor == this.playerCount) {
                        this.turnCursor = 0;
                    }
                    this.currentUnit = (BattleUnit)this.units.elementAt(this.turnCursor);
                } while (this.currentUnit.acted || this.currentUnit.dead);
            }
        }
    }

    /**
     * Counts down player buffs and debuffs by one each round, at the point where every living
     * player has acted. A buffTurns of 2 clears after the second round.
     */
    private void tickStatusEffects() {
        for (int i = 0; i < this.playerCount; ++i) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(i);
            if (unit.buffed) {
                --unit.buffTurns;
                if (unit.buffTurns <= 0) {
                    unit.buffed = false;
                }
            }
            if (!unit.debuffed) continue;
            --unit.debuffTurns;
            if (unit.debuffTurns > 0) continue;
            unit.debuffed = false;
        }
    }

    /**
     * Mode 2 handler. Back cancels the chosen action. Otherwise targetSide and actionType decide
     * whether the cursor moves over enemies or players, or whether every target is already set and
     * only confirm matters. Confirming prepares the action and usually moves on to mode 3.
     */
    private void updateTargetSelect() {
        // Backing out clears everything the menus set up, so choosing a new command starts clean.
        if (GameCanvas.isJustPressed(524288)) {
            this.mode = 1;
            this.currentUnit.targets.removeAllElements();
            this.currentUnit.pendingSkill = null;
            // The action animation, which only a skill sets up, is released by name.
            if (this.currentUnit.animation != null) {
                SpritePackCache.release(this.currentUnit.animation.name);
            }
            this.currentUnit.animation = null;
            this.currentUnit.pendingGoods = null;
            this.targetUnit = null;
            this.selectedSkill = null;
        }
        if (this.targetSide == 0) {
            // Single enemy target: keys 2048 and 4096 step through living enemies with wraparound.
            if (this.currentUnit.actionType == 1) {
                if (GameCanvas.isJustPressed(2048)) {
                    do {
                        --this.scanCursor;
                        if (this.scanCursor < 0) {
                            this.scanCursor = this.enemyCount - 1;
                        }
                        this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                    } while (this.targetUnit.dead);
                }
                if (GameCanvas.isJustPressed(4096)) {
                    do {
                        ++this.scanCursor;
                        if (this.scanCursor == this.enemyCount) {
                            this.scanCursor = 0;
                        }
                        this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                    } while (this.targetUnit.dead);
                }
                if (GameCanvas.isJustPressed(32768)) {
                    // Skills of kind 2 use up all rage when confirmed.
                    if (this.currentUnit.pendingSkill != null && this.currentUnit.pendingSkill.type == 2) {
                        this.currentUnit.hero.rage = 0;
                    }
                    if (this.currentUnit.actionKind == 1) {
                        // The target is added only at confirm, so moving the cursor never builds
                        // up targets.
                        this.currentUnit.addTarget(this.targetUnit);
                        this.currentUnit.prepareAction();
                        this.mode = 3;
                        Effect flashEffect = new Effect(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
                        this.effects.addElement(flashEffect);
                        return;
                    }
                    if (this.currentUnit.actionKind == 0) {
                        this.currentUnit.addTarget(this.targetUnit);
                        // A basic attack gets no flash effect, so mode 3 uses the frame-count
                        // timing instead of waiting for effects.
                        this.currentUnit.prepareAction();
                        this.mode = 3;
                        return;
                    }
                }
            } else if (GameCanvas.isJustPressed(32768)) {
                if (this.currentUnit.pendingSkill != null) {
                    if (this.currentUnit.pendingSkill.type == 2) {
                        this.currentUnit.hero.rage = 0;
                    }
                    // Type 3 skills come from tier 7 goods and use up one of the selected item
                    // here.
                    if (this.currentUnit.pendingSkill.type == 3) {
                        this.canvas.inventory.remove(this.selectedStack.item);
                    }
                }
                this.currentUnit.prepareAction();
                this.mode = 3;
                Effect flashEffect = new Effect(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
                this.effects.addElement(flashEffect);
                return;
            }
        } else if (this.currentUnit.actionType == 1) {
            // Single player target: the cursor steps through living players with wraparound.
            if (GameCanvas.isJustPressed(2048)) {
                do {
                    --this.scanCursor;
                    if (this.scanCursor < 0) {
                        this.scanCursor = this.playerCount - 1;
                    }
                    this.targetUnit = (BattleUnit)this.units.elementAt(this.scanCursor);
                } while (this.targetUnit.dead);
            }
            if (GameCanvas.isJustPressed(4096)) {
                do {
                    ++this.scanCursor;
                    if (this.scanCursor == this.playerCount) {
                        this.scanCursor = 0;
                    }
                    this.targetUnit = (BattleUnit)this.units.elementAt(this.scanCursor);
                } while (this.targetUnit.dead);
            }
            if (GameCanvas.isJustPressed(32768)) {
                if (this.currentUnit.pendingSkill != null && this.currentUnit.pendingSkill.type == 2) {
                    this.currentUnit.hero.rage = 0;
                }
                if (this.currentUnit.actionKind == 1) {
                    this.currentUnit.addTarget(this.targetUnit);
                    this.currentUnit.prepareAction();
                    this.mode = 3;
                    Effect flashEffect = new Effect(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
                    this.effects.addElement(flashEffect);
                    return;
                }
                // Goods take effect at once: hit points, MP and rage each rise by
                // their gain, and each is capped at its maximum. The turn then skips straight to
                // mode 4.
                if (this.currentUnit.actionKind == 2) {
                    this.currentUnit.addTarget(this.targetUnit);
                    // The gains are read from each target after prepareAction() has run, so that
                    // call must stay first.
                    this.currentUnit.prepareAction();
                    for (int i = 0; i < this.currentUnit.targets.size(); ++i) {
                        BattleUnit target = (BattleUnit)this.currentUnit.targets.elementAt(i);
                        if (target.hpGain != 0) {
                            target.hero.hp += target.hpGain;
                            if (target.hero.hp > target.hero.baseMaxHp + target.hero.getGearMaxHp()) {
                                target.hero.hp = target.hero.baseMaxHp + target.hero.getGearMaxHp();
                            }
                            Effect gainEffect = new Effect(1, target.hpGain, target.centerX(), target.centerY() + 1, 0, "");
                            this.effects.addElement(gainEffect);
                        }
                        if (target.mpGain != 0) {
                            target.hero.mp += target.mpGain;
                            if (target.hero.mp > target.hero.baseMaxMp + target.hero.getGearMaxMp()) {
                                target.hero.mp = target.hero.baseMaxMp + target.hero.getGearMaxMp();
                            }
                            Effect gainEffect = new Effect(1, target.mpGain, target.centerX(), target.centerY() + 1, 0, "");
                            this.effects.addElement(gainEffect);
                        }
                        if (target.rageGain == 0) continue;
                        target.hero.rage += target.rageGain;
                        if (target.hero.rage > target.hero.maxRage) {
                            target.hero.rage = target.hero.maxRage;
                        }
                        Effect gainEffect = new Effect(1, target.rageGain, target.centerX(), target.centerY() + 1, 0, "");
                        this.effects.addElement(gainEffect);
                    }
                    // One of the used item is removed, and mode 4 then ends the turn once the gain
                    // numbers have floated away.
                    this.canvas.inventory.remove(this.selectedStack.item);
                    this.mode = 4;
                    return;
                }
            }
        } else if (GameCanvas.isJustPressed(32768)) {
            if (this.currentUnit.pendingSkill != null && this.currentUnit.pendingSkill.type == 2) {
                this.currentUnit.hero.rage = 0;
            }
            if (this.currentUnit.actionKind == 1) {
                this.currentUnit.prepareAction();
                this.mode = 3;
                Effect flashEffect = new Effect(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
                this.effects.addElement(flashEffect);
            }
        }
    }

    /**
     * Wraps a description into logLines at maxWidth - 25 px, breaking at '|'. As in
     * layoutMessage(), width is checked before a character is added, so a line can run one
     * character over. A trailing empty line is kept.
     */
    private void wrapLog(String text, int maxWidth) {
        this.logLines.removeAllElements();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            if (GameCanvas.font.stringWidth(line.toString()) <= maxWidth - 25 && text.charAt(i) != '|') {
                line.append(text.charAt(i));
                continue;
            }
            this.logLines.addElement(line.toString());
            line.delete(0, line.toString().length());
            if (text.charAt(i) == '|') continue;
            line.append(text.charAt(i));
        }
        this.logLines.addElement(line.toString());
    }

    /**
     * Enemies are checked first, so if both sides are wiped out at once, endState is 0 and the
     * battle counts as a win.
     */
    private boolean isBattleOver() {
        int i;
        boolean enemiesDefeated = true;
        for (i = 0; i < this.enemyCount; ++i) {
            BattleUnit enemy = (BattleUnit)this.units.elementAt(this.playerCount + i);
            if (enemy.dead) continue;
            enemiesDefeated = false;
            break;
        }
        if (enemiesDefeated) {
            this.endState = 0;
            return true;
        }
        boolean playersDefeated = true;
        for (i = 0; i < this.playerCount; ++i) {
            BattleUnit player = (BattleUnit)this.units.elementAt(i);
            if (player.dead) continue;
            playersDefeated = false;
            break;
        }
        if (playersDefeated) {
            this.endState = 1;
        }
        return playersDefeated;
    }

    /**
     * Inserts into a list ordered by drawOrder, then by posY, ascending. An item equal to an
     * existing one goes after it, so equal items keep their insertion order. Returns the insertion
     * index.
     */
    private static int insertSorted(Vector drawables, Sprite sprite) {
        int i;
        for (i = 0; i < drawables.size(); ++i) {
            Sprite existing = (Sprite)drawables.elementAt(i);
            // Example: an existing sprite at drawOrder 0 and posY 100 meets a new drawOrder 0
            // sprite at posY 120, so the scan moves past it. A new drawOrder 1 sprite passes every
            // drawOrder 0 sprite.
            boolean placeAfter = existing.drawOrder == sprite.drawOrder ? existing.posY < sprite.posY : existing.drawOrder <= sprite.drawOrder;
            if (!placeAfter) break;
        }
        drawables.insertElementAt(sprite, i);
        return i;
    }

    /**
     * Dead players count as done, so a party with one living unit ends its round after that unit
     * acts.
     */
    private boolean allPlayerUnitsDone() {
        for (int i = 0; i < this.playerCount; ++i) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(i);
            if (unit.dead || unit.acted) continue;
            return false;
        }
        return true;
    }

    /**
     * Draws one frame: black fill, the shake step, the backdrop, the sorted sprites, then the HUD
     * or menu for the current mode and finally any popup.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Each frame of the shake flips direction with a magnitude of 1 to 2 px. shakeAxis 0 shakes
        // vertically and any other value shakes horizontally. It stops after shakeFrames frames.
        if (this.shaking) {
            // The shake advances once per paint() call, not per update(), so its length is
            // measured in painted frames.
            ++this.shakeTick;
            if (this.shakeAxis == 0) {
                if (this.shakeTick % 2 == 0) {
                    shakeY = -(1 + Math.abs(this.random.nextInt() % 2));
                } else {
                    shakeY = 1 + Math.abs(this.random.nextInt() % 2);
                }
            } else if (this.shakeTick % 2 == 0) {
                shakeX = -(1 + Math.abs(this.random.nextInt() % 2));
            } else {
                shakeX = 1 + Math.abs(this.random.nextInt() % 2);
            }
            --this.shakeFrames;
            if (this.shakeFrames == 0) {
                shakeX = 0;
                shakeY = 0;
                this.shakeTick = 0;
                this.shaking = false;
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.mode == 4 || this.mode == 9) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.drawImage(this.battleBackground, 0, 0, 0);
        // drawables is only rebuilt in update(), so paint() shows the state from the most recent
        // update.
        for (int i = 0; i < this.drawables.size(); ++i) {
            Sprite s = (Sprite)this.drawables.elementAt(i);
            s.paint(g);
        }
        switch (this.mode) {
            case 0: {
                this.drawBattleHud(g, 0);
                // The pointer is centred over the active unit, 45 px plus its own height above
                // posY.
                g.drawImage(this.pointerImages[0], this.currentUnit.posX - this.pointerImages[0].getWidth() / 2 + shakeX, this.currentUnit.posY - 45 - this.pointerImages[0].getHeight() + shakeY, 0);
                break;
            }
            case 1: {
                this.drawBattleHud(g, 0);
                // Centres the 133 px wide menu background horizontally and places it 151 px above
                // the bottom of the screen. Command positions are offsets from that corner.
                int menuX = (GameCanvas.screenWidth - 133) / 2;
                int menuY = GameCanvas.screenHeight - 73 - 78;
                g.drawImage(this.menuBackgroundImage, menuX, menuY, 0);
                for (int j = 0; j < this.menuPositions.length; ++j) {
                    if (j == 3) {
                        if (this.menuCursor == j) {
                            g.drawImage(this.selectImage, this.menuPositions[j][0] + menuX, this.menuPositions[j][1] + menuY, 0);
                        }
                        g.drawImage(this.arrowImage, this.menuPositions[j][0] + 8 + menuX, this.menuPositions[j][1] + 10 + menuY, 0);
                        continue;
                    }
                    if (this.menuCursor == j) {
                        g.drawImage(this.menuSelectImage, this.menuPositions[j][0] + menuX, this.menuPositions[j][1] + menuY, 0);
                    }
                    GameCanvas.textRenderer.drawText(g, this.menuNames[j], this.menuPositions[j][0] + 3 + menuX, this.menuPositions[j][1] + 2 + menuY, 0);
                }
                break;
            }
            case 2: {
                this.drawBattleHud(g, 1);
                // Enemy targets get pointerImages[1] beside them. Player targets get
                // pointerImages[0] above them, as in mode 0.
                if (this.targetSide == 0) {
                    if (this.currentUnit.actionType == 1) {
                        g.drawImage(this.pointerImages[1], this.targetUnit.posX + 25 + shakeX, this.targetUnit.posY - 25 + shakeY, 0);
                        break;
                    }
                    for (int i = 0; i < this.currentUnit.targets.size(); ++i) {
                        BattleUnit member = (BattleUnit)this.currentUnit.targets.elementAt(i);
                        g.drawImage(this.pointerImages[1], member.posX + 25 + shakeX, member.posY - 25 + shakeY, 0);
                    }
                    break;
                }
                if (this.currentUnit.actionType == 1) {
                    g.drawImage(this.pointerImages[0], this.targetUnit.posX - this.pointerImages[0].getWidth() / 2 + shakeX,
                            this.targetUnit.posY - 45 - this.pointerImages[0].getHeight() + shakeY, 0);
                    break;
                }
                for (int i = 0; i < this.currentUnit.targets.size(); ++i) {
                    BattleUnit member = (BattleUnit)this.currentUnit.targets.elementAt(i);
                    g.drawImage(this.pointerImages[0], member.posX - this.pointerImages[0].getWidth() / 2 + shakeX,
                            member.posY - 45 - this.pointerImages[0].getHeight() + shakeY, 0);
                }
                break;
            }
            case 3: 
            case 4: 
            case 8: 
            case 9: {
                // During skill actions the screen is filled black again and the sprites are
                // redrawn without the backdrop, so the battlefield background disappears while the
                // skill plays.
                if (this.currentUnit.actionKind == 1) {
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    for (int i = 0; i < this.drawables.size(); ++i) {
                        Sprite s = (Sprite)this.drawables.elementAt(i);
                        s.paint(g);
                    }
                    this.drawBattleHud(g, 1);
                    break;
                }
                this.drawBattleHud(g, 1);
                break;
            }
            case 5: 
            case 6: {
                this.drawBattleHud(g, 0);
                break;
            }
            case 7: {
                this.drawBattleHud(g, 1);
                break;
            }
            case 10: {
                this.drawMessageBox(g);
                this.drawBattleHud(g, 0);
                break;
            }
            case 11: 
            case 14: {
                this.drawBattleHud(g, 0);
                BattleScreen.drawPanel(g, this.menuRect);
                // Each of the three rows is built from a left cap, seven repeated middle tiles and
                // a right cap made from the same 12 px cap region with transform argument 2. The
                // row whose absolute index equals cursorIndex uses the highlighted card.
                for (int i = 0; i < this.menuSlots.length; ++i) {
                    Image card;
                    if (this.cursorIndex == i + this.scrollOffset) {
                        card = this.canvas.cardImages[1];
                    } else {
                        card = this.canvas.cardImages[0];
                    }
                    int middleTiles = (this.slotSize[0] - 24) / 12;
                    for (int j = 0; j < middleTiles; ++j) {
                        GameCanvas.drawImageClipped(g, card, 12, 0, 12, card.getHeight(), this.menuRect[0] + this.menuSlots[i][0] + 12 + j * 12, this.menuRect[1] + this.menuSlots[i][1], 0);
                    }
                    GameCanvas.drawImageClipped(g, card, 0, 0, 12, card.getHeight(), this.menuRect[0] + this.menuSlots[i][0], this.menuRect[1] + this.menuSlots[i][1], 0);
                    GameCanvas.drawRegionClipped(g, card, 0, 0, 12, card.getHeight(), 2, this.menuRect[0] + this.menuSlots[i][0] + this.slotSize[0] - 12, this.menuRect[1] + this.menuSlots[i][1], 0);
                    // Rows past the end of the list still draw an empty card, so the panel always
                    // shows three slots.
                    if (this.scrollOffset + i >= this.currentList.size()) continue;
                    SkillInfo item = (SkillInfo)this.currentList.elementAt(this.scrollOffset + i);
                    // Skill icons are 22 px squares laid out across the strip by type: type 2
                    // starts at x 44.
                    GameCanvas.drawImageClipped(g, this.skillIcons, 22 * item.type, 0, 22, 22, this.menuRect[0] + this.menuSlots[i][0] + 6, this.menuRect[1] + this.menuSlots[i][1] + 1, 0);
                    g.setColor(16777215);
                    g.drawString(item.name, this.menuRect[0] + this.menuSlots[i][0] + 6 + 26, this.menuRect[1] + this.menuSlots[i][1] + (this.slotSize[1] - GameCanvas.lineHeight) / 2 + 2, 0);
                }
                // The skill lists pass their raw size to the scroll bar, while the item and shop
                // lists pass at least 3.
                GameCanvas.drawScrollBar(g, this.menuRect[0] + this.scrollBarRect[0], this.menuRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], this.currentList.size(), this.visibleRows, this.scrollOffset);
                GameCanvas.drawShadowBox(g, this.menuRect[0], this.menuRect[1], this.listPanelRect);
                for (int i = 0; i < this.logLines.size(); ++i) {
                    String line = (String)this.logLines.elementAt(i);
                    g.setColor(16777215);
                    g.drawString(line, this.menuRect[0] + this.listPanelRect[0] + 4, this.menuRect[1] + this.listPanelRect[1] + 3 + i * GameCanvas.lineHeight, 0);
                }
                // The cursor icon is cut from x 10 of cursorIcon and set 4 px in from the panel's
                // bottom-right corner.
                GameCanvas.drawImageClipped(g, this.canvas.cursorIcon, 10, 0, 10, 11, this.menuRect[0] + this.menuRect[2] - 10 - 4, this.menuRect[1] + this.menuRect[3] - 11 - 4, 0);
                break;
            }
            case 12: 
            case 15: {
                this.drawBattleHud(g, 0);
                BattleScreen.drawPanel(g, this.menuRect);
                if (this.currentList.size() > 0) {
                    for (int i = 0; i < this.menuSlots.length; ++i) {
                        Image card;
                        if (this.cursorIndex == i + this.scrollOffset) {
                            card = this.canvas.cardImages[1];
                        } else {
                            card = this.canvas.cardImages[0];
                        }
                        int middleTiles = (this.slotSize[0] - 24) / 12;
                        for (int j = 0; j < middleTiles; ++j) {
                            GameCanvas.drawImageClipped(g, card, 12, 0, 12, card.getHeight(), this.menuRect[0] + this.menuSlots[i][0] + 12 + j * 12, this.menuRect[1] + this.menuSlots[i][1], 0);
                        }
                        GameCanvas.drawImageClipped(g, card, 0, 0, 12, card.getHeight(), this.menuRect[0] + this.menuSlots[i][0], this.menuRect[1] + this.menuSlots[i][1], 0);
                        GameCanvas.drawRegionClipped(g, card, 0, 0, 12, card.getHeight(), 2, this.menuRect[0] + this.menuSlots[i][0] + this.slotSize[0] - 12, this.menuRect[1] + this.menuSlots[i][1], 0);
                        if (this.scrollOffset + i >= this.currentList.size()) continue;
                        GoodsEntry entry = (GoodsEntry)this.currentList.elementAt(this.scrollOffset + i);
                        g.setColor(16777215);
                        g.drawString(entry.item.name + "x" + entry.count, this.menuRect[0] + this.menuSlots[i][0] + 6, this.menuRect[1] + this.menuSlots[i][1] + (this.slotSize[1] - GameCanvas.lineHeight) / 2 + 2, 0);
                    }
                    // A list shorter than three rows is passed as 3, so the scroll bar draws as if
                    // the panel were full.
                    int listSize = this.currentList.size() > 3 ? this.currentList.size() : 3;
                    GameCanvas.drawScrollBar(g, this.menuRect[0] + this.scrollBarRect[0], this.menuRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], listSize, this.visibleRows, this.scrollOffset);
                    GameCanvas.drawShadowBox(g, this.menuRect[0], this.menuRect[1], this.listPanelRect);
                    for (int i = 0; i < this.logLines.size(); ++i) {
                        String line = (String)this.logLines.elementAt(i);
                        g.setColor(16777215);
                        g.drawString(line, this.menuRect[0] + this.listPanelRect[0] + 4, this.menuRect[1] + this.listPanelRect[1] + 3 + i * GameCanvas.lineHeight, 0);
                    }
                } else {
                    // An empty list still draws three empty cards and the scroll bar, with a fixed
                    // text in the description panel.
                    for (int i = 0; i < this.menuSlots.length; ++i) {
                        Image card;
                        if (this.cursorIndex == i + this.scrollOffset) {
                            card = this.canvas.cardImages[1];
                        } else {
                            card = this.canvas.cardImages[0];
                        }
                        int middleTiles = (this.slotSize[0] - 24) / 12;
                        for (int j = 0; j < middleTiles; ++j) {
                            GameCanvas.drawImageClipped(g, card, 12, 0, 12, card.getHeight(), this.menuRect[0] + this.menuSlots[i][0] + 12 + j * 12, this.menuRect[1] + this.menuSlots[i][1], 0);
                        }
                        GameCanvas.drawImageClipped(g, card, 0, 0, 12, card.getHeight(), this.menuRect[0] + this.menuSlots[i][0], this.menuRect[1] + this.menuSlots[i][1], 0);
                        GameCanvas.drawRegionClipped(g, card, 0, 0, 12, card.getHeight(), 2, this.menuRect[0] + this.menuSlots[i][0] + this.slotSize[0] - 12, this.menuRect[1] + this.menuSlots[i][1], 0);
                    }
                    int listCount = this.currentList.size() > 3 ? this.currentList.size() : 3;
                    GameCanvas.drawScrollBar(g, this.menuRect[0] + this.scrollBarRect[0], this.menuRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], listCount, this.visibleRows, this.scrollOffset);
                    GameCanvas.drawShadowBox(g, this.menuRect[0], this.menuRect[1], this.listPanelRect);
                    g.setColor(16777215);
                    g.drawString("\u65e0\u9053\u5177", this.menuRect[0] + this.listPanelRect[0] + 5, this.menuRect[1] + this.listPanelRect[1] + 3, 0);
                }
                GameCanvas.drawImageClipped(g, this.canvas.cursorIcon, 10, 0, 10, 11, this.menuRect[0] + this.menuRect[2] - 10 - 4, this.menuRect[1] + this.menuRect[3] - 11 - 4, 0);
                break;
            }
            case 13: {
                this.drawBattleHud(g, 0);
                this.paintShopMenu(g);
            }
        }
        // The popup is drawn last so it covers the HUD and every menu.
        if (this.showingMessage) {
            this.drawMessagePopup(g);
        }
    }

    /**
     * Draws the shop: three goods rows in the same card style, each name followed by the number
     * already owned, the description panel, and the player's gold under it.
     */
    private void paintShopMenu(Graphics g) {
        BattleScreen.drawPanel(g, this.shopRect);
        for (int i = 0; i < this.menuSlots.length; ++i) {
            Image card;
            if (this.cursorIndex == i + this.scrollOffset) {
                card = this.canvas.cardImages[1];
            } else {
                card = this.canvas.cardImages[0];
            }
            int middleTiles = (this.slotSize[0] - 24) / 12;
            for (int j = 0; j < middleTiles; ++j) {
                GameCanvas.drawImageClipped(g, card, 12, 0, 12, card.getHeight(), this.shopRect[0] + this.menuSlots[i][0] + 12 + j * 12, this.shopRect[1] + this.menuSlots[i][1], 0);
            }
            GameCanvas.drawImageClipped(g, card, 0, 0, 12, card.getHeight(), this.shopRect[0] + this.menuSlots[i][0], this.shopRect[1] + this.menuSlots[i][1], 0);
            GameCanvas.drawRegionClipped(g, card, 0, 0, 12, card.getHeight(), 2, this.shopRect[0] + this.menuSlots[i][0] + this.slotSize[0] - 12, this.shopRect[1] + this.menuSlots[i][1], 0);
            if (this.scrollOffset + i >= this.currentList.size()) continue;
            Goods item = (Goods)this.currentList.elementAt(this.scrollOffset + i);
            g.setColor(16777215);
            // Shows the count already owned, not a price or stock level.
            g.drawString(item.name + "x" + this.countOwnedItem(item), this.shopRect[0] + this.menuSlots[i][0] + 6, this.shopRect[1] + this.menuSlots[i][1] + (this.slotSize[1] - GameCanvas.lineHeight) / 2 + 2, 0);
        }
        int listCount = this.currentList.size() > 3 ? this.currentList.size() : 3;
        GameCanvas.drawScrollBar(g, this.shopRect[0] + this.scrollBarRect[0], this.shopRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], listCount, this.visibleRows, this.scrollOffset);
        GameCanvas.drawShadowBox(g, this.shopRect[0], this.shopRect[1], this.logPanelRect);
        for (int i = 0; i < this.logLines.size(); ++i) {
            String line = (String)this.logLines.elementAt(i);
            g.setColor(16777215);
            g.drawString(line, this.shopRect[0] + this.logPanelRect[0] + 4, this.shopRect[1] + this.logPanelRect[1] + 3 + i * GameCanvas.lineHeight, 0);
        }
        g.setColor(16777215);
        // The gold line sits at the bottom edge of logPanelRect, in the space freed by that panel
        // being shorter.
        g.drawString("\u91d1\u94b1\uff1a" + Hero.gold, this.shopRect[0] + this.logPanelRect[0], this.shopRect[1] + this.logPanelRect[1] + this.logPanelRect[3], 0);
        GameCanvas.drawImageClipped(g, this.canvas.cursorIcon, 10, 0, 10, 11, this.menuRect[0] + this.menuRect[2] - 10 - 4, this.menuRect[1] + this.menuRect[3] - 11 - 4, 0);
    }

    /**
     * Finds the stack for an item by name equality and returns the count of the first match, or 0
     * if none matches.
     */
    private int countOwnedItem(Goods item) {
        for (int i = 0; i < this.canvas.inventory.potionEntries.size(); ++i) {
            GoodsEntry entry = (GoodsEntry)this.canvas.inventory.potionEntries.elementAt(i);
            if (!entry.item.name.equals(item.name)) continue;
            return entry.count;
        }
        return 0;
    }

    /**
     * Handles the two skill lists. mode 11 needs mp of at least mpCost. mode 14 needs
     * rage of at least 100. targetsEnemy skills target enemies, the others target players.
     * targetsAll skills hit every living unit on that side.
     */
    private void updateSkillMenu() {
        if (GameCanvas.isJustPressed(2048)) {
            if (this.cursorIndex > 0) {
                --this.cursorIndex;
            }
            // As in the other lists, up and down refresh selectedSkill and its description even at
            // the ends of the list.
            this.selectedSkill = (SkillInfo)this.currentList.elementAt(this.cursorIndex);
            this.wrapLog(this.selectedSkill.description, this.listPanelRect[2]);
            if (this.cursorIndex <= this.currentList.size() - 1 - (this.visibleRows - 1) && this.scrollOffset > 0) {
                --this.scrollOffset;
            }
        }
        if (GameCanvas.isJustPressed(4096)) {
            if (this.cursorIndex < this.currentList.size() - 1) {
                ++this.cursorIndex;
            }
            this.selectedSkill = (SkillInfo)this.currentList.elementAt(this.cursorIndex);
            this.wrapLog(this.selectedSkill.description, this.listPanelRect[2]);
            if (this.cursorIndex >= this.visibleRows - 1 && this.scrollOffset < this.currentList.size() - this.visibleRows) {
                ++this.scrollOffset;
            }
        }
        if (this.mode == 11) {
            if (GameCanvas.isJustPressed(32768)) {
                // The MP cost is only checked here; no MP is taken in this method.
                if (this.currentUnit.hero.mp >= this.selectedSkill.mpCost) {
                    this.currentUnit.pendingSkill = this.selectedSkill;
                    // The animation is created before a target is chosen. Backing out of target
                    // selection releases its pack by name.
                    this.currentUnit.animation = new Actor(this.selectedSkill.animName, 1);
                    if (this.selectedSkill.targetsEnemy) {
                        this.targetSide = 0;
                        if (!this.selectedSkill.targetsAll) {
                            this.currentUnit.actionType = 1;
                            this.currentUnit.actionKind = 1;
                            this.scanCursor = -1;
                            do {
                                ++this.scanCursor;
                                if (this.scanCursor == this.enemyCount) {
                                    this.scanCursor = 0;
                                }
                                this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                            } while (this.targetUnit.dead);
                            this.mode = 2;
                        } else {
                            this.currentUnit.actionType = 3;
                            this.currentUnit.actionKind = 1;
                            for (int i = 0; i < this.enemyCount; ++i) {
                                BattleUnit target = (BattleUnit)this.units.elementAt(this.playerCount + i);
                                if (target.dead) continue;
                                this.currentUnit.addTarget(target);
                            }
                            this.scanCursor = -1;
                            do {
                                ++this.scanCursor;
                                if (this.scanCursor == this.enemyCount) {
                                    this.scanCursor = 0;
                                }
                                this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                            } while (this.targetUnit.dead);
                            this.mode = 2;
                        }
                    } else {
                        this.targetSide = 1;
                        if (!this.selectedSkill.targetsAll) {
                            this.currentUnit.actionType = 1;
                            this.currentUnit.actionKind = 1;
                            this.scanCursor = -1;
                            do {
                                ++this.scanCursor;
                                if (this.scanCursor == this.playerCount) {
                                    this.scanCursor = 0;
                                }
                                this.targetUnit = (BattleUnit)this.units.elementAt(this.scanCursor);
                            } while (this.targetUnit.dead);
                            this.mode = 2;
                        } else {
                            this.currentUnit.actionType = 3;
                            this.currentUnit.actionKind = 1;
                            for (int i = 0; i < this.playerCount; ++i) {
                                BattleUnit target = (BattleUnit)this.units.elementAt(i);
                                if (target.dead) continue;
                                this.currentUnit.addTarget(target);
                            }
                            // For a skill on every player, targetUnit is fixed at index 0 for the
                            // HUD, and updateTargetSelect() only waits for confirm.
                            this.targetUnit = (BattleUnit)this.units.elementAt(0);
                            this.mode = 2;
                        }
                    }
                } else {
                    this.showMessage("\u5996\u529b\u4e0d\u8db3", 0, true);
                }
            }
        } else if (GameCanvas.isJustPressed(32768)) {
            // The rage list needs a full 100 rage. updateTargetSelect() clears rage to 0 at
            // confirm for skills of type 2.
            if (this.currentUnit.hero.rage >= 100) {
                this.currentUnit.pendingSkill = this.selectedSkill;
                this.currentUnit.animation = new Actor(this.selectedSkill.animName, 1);
                if (this.selectedSkill.targetsEnemy) {
                    this.targetSide = 0;
                    if (!this.selectedSkill.targetsAll) {
                        this.currentUnit.actionType = 1;
                        this.currentUnit.actionKind = 1;
                        this.scanCursor = -1;
                        do {
                            ++this.scanCursor;
                            if (this.scanCursor == this.enemyCount) {
                                this.scanCursor = 0;
                            }
                            this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                        } while (this.targetUnit.dead);
                        this.mode = 2;
                    } else {
                        this.currentUnit.actionType = 3;
                        this.currentUnit.actionKind = 1;
                        for (int i = 0; i < this.enemyCount; ++i) {
                            BattleUnit target = (BattleUnit)this.units.elementAt(this.playerCount + i);
                            if (target.dead) continue;
                            this.currentUnit.addTarget(target);
                        }
                        this.scanCursor = -1;
                        do {
                            ++this.scanCursor;
                            if (this.scanCursor == this.enemyCount) {
                                this.scanCursor = 0;
                            }
                            this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCount + this.scanCursor);
                        } while (this.targetUnit.dead);
                        this.mode = 2;
                    }
                } else {
                    this.targetSide = 1;
                    if (!this.selectedSkill.targetsAll) {
                        this.currentUnit.actionType = 1;
                        this.currentUnit.actionKind = 1;
                        this.scanCursor = -1;
                        do {
                            ++this.scanCursor;
                            if (this.scanCursor == this.playerCount) {
                                this.scanCursor = 0;
                            }
                            this.targetUnit = (BattleUnit)this.units.elementAt(this.scanCursor);
                        } while (this.targetUnit.dead);
                        this.mode = 2;
                    } else {
                        this.currentUnit.actionType = 3;
                        this.currentUnit.actionKind = 1;
                        for (int i = 0; i < this.playerCount; ++i) {
                            BattleUnit target = (BattleUnit)this.units.elementAt(i);
                            if (target.dead) continue;
                            this.currentUnit.addTarget(target);
                        }
                        this.targetUnit = (BattleUnit)this.units.elementAt(0);
                        this.mode = 2;
                    }
                }
            } else {
                this.showMessage("\u6012\u6c14\u4e0d\u8db3", 0, true);
            }
        }
        if (GameCanvas.isJustPressed(524288)) {
            this.mode = 1;
        }
    }

    /**
     * Draws a rounded panel as an outer fill with a second fill inset by 2 px, which leaves a 2 px
     * border of the first colour.
     */
    private static void drawPanel(Graphics g, int[] rect) {
        g.setColor(6996735);
        g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 12, 12);
        g.setColor(28572);
        g.fillRoundRect(rect[0] + 2, rect[1] + 2, rect[2] - 4, rect[3] - 4, 12, 12);
    }

    /**
     * Draws the bottom HUD strip. View 0 shows currentUnit; view 1 shows targetUnit, laid out by
     * whose turn it is and which side is targeted. A player's bars show HP, MP and rage; an enemy
     * shows only an HP bar.
     */
    private void drawBattleHud(Graphics g, int view) {
        int x = this.backgroundOrigin[0];
        int y = this.backgroundOrigin[1];
        g.drawImage(this.backgroundImage, x, y, 0);
        g.drawImage(this.panelImage, this.panelOrigin[0], this.panelOrigin[1], 0);
        for (int i = 0; i < this.hudLabelPositions.length; ++i) {
            GameCanvas.textRenderer.drawText(g, this.hudLabels[i], this.hudLabelPositions[i][0], this.hudLabelPositions[i][1], 0);
        }
        if (view == 0) {
            GameCanvas.textRenderer.drawText(g, this.unitDisplayName(this.currentUnit), this.nameOrigin[0], this.nameOrigin[1], 8);
            for (int i = 0; i < this.barPositions.length; ++i) {
                GameCanvas.drawImageClipped(g, this.barImage, 0, 0, this.barSize[0], this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                if (this.currentUnit.side == 0) {
                    if (i == 0) {
                        // The filled width is barSize[0] * hp / maxHp: 45 of 90 HP fills 45 of the
                        // 90 px. The multiplication comes first, so integer division loses no
                        // precision until the end.
                        GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.currentUnit.hero.hp / (this.currentUnit.hero.baseMaxHp + this.currentUnit.hero.getGearMaxHp()), this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                        // The number is centred assuming 10 px per digit: a two-digit value starts
                        // (90 - 20) / 2 = 35 px into the bar.
                        GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.hero.hp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.currentUnit.hero.hp, -1);
                        continue;
                    }
                    if (i == 1) {
                        GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.currentUnit.hero.mp / (this.currentUnit.hero.baseMaxMp + this.currentUnit.hero.getGearMaxMp()), this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                        GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.hero.mp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.currentUnit.hero.mp, -1);
                        continue;
                    }
                    if (i != 2) continue;
                    GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.currentUnit.hero.rage / this.currentUnit.hero.maxRage, this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                    GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.hero.rage).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.currentUnit.hero.rage, -1);
                    continue;
                }
                if (i != 0) continue;
                // Enemies show only the hit point bar, scaled against baseMaxHp, as enemies wear
                // no gear.
                GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.currentUnit.hero.hp / this.currentUnit.hero.baseMaxHp, this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.hero.hp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.currentUnit.hero.hp, -1);
            }
            // A player shows its level here; an enemy in view 0 shows its unitId instead.
            GameCanvas.drawNumber(g, this.levelOrigin[0], this.levelOrigin[1], this.currentUnit.side == 0 ? this.currentUnit.hero.level : this.currentUnit.unitId, -1);
            if (this.currentUnit.side == 0) {
                this.drawUnitCard(g, this.currentUnit, 0, 0);
            }
        } else {
            GameCanvas.textRenderer.drawText(g, this.unitDisplayName(this.targetUnit), this.nameOrigin[0], this.nameOrigin[1], 8);
            // On a player's turn, view 1 shows the target: full bars and the unit card for a
            // player target, only an HP bar for an enemy.
            if (this.currentUnit.side == 0) {
                for (int i = 0; i < this.barPositions.length; ++i) {
                    GameCanvas.drawImageClipped(g, this.barImage, 0, 0, this.barSize[0], this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                    if (this.targetSide == 1) {
                        if (i == 0) {
                            GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.targetUnit.hero.hp / (this.targetUnit.hero.baseMaxHp + this.targetUnit.hero.getGearMaxHp()), this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                            GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.hero.hp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.targetUnit.hero.hp, -1);
                            continue;
                        }
                        if (i == 1) {
                            GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.hero.mp / (this.targetUnit.hero.baseMaxMp + this.targetUnit.hero.getGearMaxMp()), this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                            GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.hero.mp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.targetUnit.hero.mp, -1);
                            continue;
                        }
                        if (i != 2) continue;
                        GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.hero.rage / this.currentUnit.hero.maxRage, this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                        GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.hero.rage).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.targetUnit.hero.rage, -1);
                        continue;
                    }
                    if (i != 0) continue;
                    GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.targetUnit.hero.hp / this.targetUnit.hero.baseMaxHp, this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                    GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.hero.hp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.targetUnit.hero.hp, -1);
                }
                if (this.targetSide == 1) {
                    this.drawUnitCard(g, this.targetUnit, 0, 0);
                }
            } else {
                GameCanvas.textRenderer.drawText(g, this.unitDisplayName(this.targetUnit), this.nameOrigin[0], this.nameOrigin[1], 8);
                for (int i = 0; i < this.barPositions.length; ++i) {
                    GameCanvas.drawImageClipped(g, this.barImage, 0, 0, this.barSize[0], this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                    if (i == 0) {
                        GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.targetUnit.hero.hp / (this.targetUnit.hero.baseMaxHp + this.targetUnit.hero.getGearMaxHp()), this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                        GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.hero.hp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.targetUnit.hero.hp, -1);
                        continue;
                    }
                    if (i == 1) {
                        GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.hero.mp / (this.targetUnit.hero.baseMaxMp + this.targetUnit.hero.getGearMaxMp()), this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                        GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.hero.mp).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.targetUnit.hero.mp, -1);
                        continue;
                    }
                    if (i != 2) continue;
                    GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.hero.rage / this.targetUnit.hero.maxRage, this.barSize[1], this.barPositions[i][0], this.barPositions[i][1], 0);
                    GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.hero.rage).length() * 10) / 2, this.barPositions[i][1] + (this.barSize[1] - 12) / 2, this.targetUnit.hero.rage, -1);
                }
                this.drawUnitCard(g, this.targetUnit, 0, 0);
            }
            // A boss shows a level two above GameCanvas.characters[0]; other enemies show their
            // enemyLevel.
            GameCanvas.drawNumber(g, this.levelOrigin[0], this.levelOrigin[1], this.targetUnit.side == 0 ? this.targetUnit.hero.level : (this.targetUnit.boss ? GameCanvas.characters[0].level + 2 : this.targetUnit.enemyLevel), -1);
        }
    }

    /**
     * Draws the unit's portrait, a 118 x 114 cell taken at column unitId of avatarImage, at the
     * bottom-left of the screen. The emblem is drawn over it only when unitDisplayName() returns
     * the substituted name.
     */
    private void drawUnitCard(Graphics g, BattleUnit unit, int x, int y) {
        GameCanvas.drawImageClipped(g, this.avatarImage, 118 * unit.unitId, 0, 118, 114, 0, GameCanvas.screenHeight - 114, 0);
        if (this.unitDisplayName(unit).equals("\u708e\u5f71")) {
            this.emblem.draw(g, 122, GameCanvas.screenHeight - 114 + 80);
        }
    }

    /**
     * Returns one of two names for this unit, chosen by whether every missions entry has a count
     * of 0.
     */
    private String unitDisplayName(BattleUnit unit) {
        if (unit.displayName.equals("\u846c\u5f71")) {
            boolean allMaxed = true;
            for (int i = 0; i < GameCanvas.missions.length; ++i) {
                // Any mission whose status is not 0 keeps the unit's own name.
                if (GameCanvas.missions[i].status == 0) continue;
                allMaxed = false;
                break;
            }
            if (allMaxed) {
                return "\u708e\u5f71";
            }
            return "\u846c\u5f71";
        }
        return unit.displayName;
    }

    /**
     * Advances every effect and removes the finished ones. A type 0 effect is removed when its
     * animator finishes, a type 1 number once it has risen past -14, and a type 2 flash once it
     * stops animating. Removal is deferred through removeList so the list is never changed while
     * it is walked.
     */
    private void updateEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            Effect effect = (Effect)this.effects.elementAt(i);
            if (effect.type == 0) {
                effect.animator.advance();
            } else if (effect.type == 1) {
                // Numbers rise 2 px per frame. If rise starts at 0, it reaches -16 on the eighth
                // update, passes -14 and is removed.
                effect.rise -= 2;
                if (effect.rise < -14) {
                    effect.active = true;
                }
            } else if (effect.type == 2 && !effect.animating) {
                effect.active = true;
            }
            if (effect.type == 0) {
                if (!effect.animator.isFinished()) continue;
                this.removeList.addElement(effect);
                continue;
            }
            if (!effect.active) continue;
            this.removeList.addElement(effect);
        }
        for (int i = 0; i < this.removeList.size(); ++i) {
            for (int j = 0; j < this.effects.size(); ++j) {
                if (this.effects.elementAt(j) != this.removeList.elementAt(i)) continue;
                Effect target = (Effect)this.effects.elementAt(j);
                // Each type 0 effect's sprite pack is released by packName when the effect is
                // removed.
                if (target.type == 0) {
                    SpritePackCache.release(target.packName);
                }
                this.effects.removeElement(target);
                break;
            }
        }
        this.removeList.removeAllElements();
    }

    /**
     * Frees resources when the battle is over: it releases the sprite packs held by name, drops
     * image references, disposes every unit and clears the unit list. Nothing in this class may be
     * used after this call.
     */
    public final void release() {
        SpritePackCache.release(this.animation.name);
        this.animation = null;
        this.backgroundImage = null;
        this.panelImage = null;
        this.barImage = null;
        this.menuBackgroundImage = null;
        this.menuSelectImage = null;
        this.arrowImage = null;
        this.selectImage = null;
        for (int i = 0; i < this.pointerImages.length; ++i) {
            this.pointerImages[i] = null;
        }
        this.pointerImages = null;
        this.avatarImage = null;
        this.battleBackground = null;
        hitImages = null;
        if (this.emblem != null) {
            SpritePackCache.release("F10");
            this.emblem = null;
        }
        for (int i = 0; i < this.units.size(); ++i) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(i);
            unit.dispose();
        }
        this.currentUnit = null;
        this.targetUnit = null;
        this.units.removeAllElements();
        System.gc();
    }
}
