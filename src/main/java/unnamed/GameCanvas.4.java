package unnamed;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static GameCanvas instance;

    private boolean started = false;
    private boolean active = true;

    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public static final Font font = Font.getFont(0, 0, 8);
    public static final int lineHeight = font.getHeight() + 2;
    private static int callCountPrev = 0;
    private static int eventCountPrev = 0;
    private static int pageSize = 2;

    public int state;
    public static int goldCount = 0;
    public static int counter = 0;

    private static boolean autoMode;

    private long lastTick;
    private boolean[] slotUsed;
    private String[] slotNames;

    static int hudHeight = 73;

    private String[] menuLabels;

    private int[] clipRect;
    private int scrollOffset;
    private int[] dialogBounds;

    private boolean active2;
    private boolean overwriteMode;
    private boolean detailOpen;
    private boolean equipMode;

    private int mode;
    private int archiveMode;
    private int archiveIndex;
    private int buttonIndex;

    private int confirmChoice;
    private boolean scrolling;

    private int itemIndex;
    private Menu currentItem;
    private int category;
    private int cursorIndex;
    private int scrollIndex;

    private Dialog battle;
    private Vector entries;

    private boolean selectMode;
    private int dropdownSel;
    private int groupIndex;

    private int[] infoBounds;
    private int[] detailBounds;
    private int selectedSlotIndex;

    private int cardSel;
    private int cardOffset;
    private int subMenu;

    private int pageIndex;
    private int pendingRecord;

    private Vector lines;
    private int dialogState;
    private char[] charCodes;
    private int charIndex;

    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;

    private static Vector activeUnits;
    static Vector enemies;
    public static Commander player;

    public static int[] groupEnabled;
    public static Wave[] characters;

    public static StageDetail[][] equipment;
    public static Vector[][] itemLists;

    public static TileMap battleView;

    public static Vector effects3;

    Inventory inventory;

    public static PathFinder controller;
    private Image[] images;
    public int pendingCode;

    static Vector allUnits;

    private ScriptEngine audio;

    private Vector dialogLines2;
    private int dialogStage;

    private void onExitRequested() {
        if (isJustPressed(524288)) {
            state = pendingCode;
            if (autoMode)
                playMusic();
        }
    }

    private void paintDialog(Graphics g) {
        if (dialogStage == 0) {
            drawFrame(g, boxX, boxY, boxWidth, boxHeight);
            g.setColor(16777215);
            charIndex = 0;

            for (int line = 0; line < dialogLines2.size(); line++) {
                String text = (String) dialogLines2.elementAt(line);
                int x = boxX + 10;

                for (int pos = 0; pos < text.length(); pos++) {
                    char ch = text.charAt(pos);
                    // a colour code attached to this character switches the pen colour
                    if (ColorTable.colorIndex(charCodes[charIndex]) != -1) {
                        g.setColor(ColorTable.colors[ColorTable.colorIndex(charCodes[charIndex])]);
                    }

                    g.drawChar(ch, x, boxY + 6 + line * font.getHeight(), 0);
                    x += g.getFont().charWidth(ch);
                    charIndex++;
                }
            }
        } else {
            drawFrameBox(g, dialogBounds);
            g.setColor(16777215);
            charIndex = 0;

            for (int line = 0; line < dialogLines2.size(); line++) {
                String text = (String) dialogLines2.elementAt(line);
                int x = boxX + 10;

                for (int pos = 0; pos < text.length(); pos++) {
                    char ch = text.charAt(pos);
                    if (ColorTable.colorIndex(charCodes[charIndex]) != -1) {
                        g.setColor(ColorTable.colors[ColorTable.colorIndex(charCodes[charIndex])]);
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

    private void handleInput() {
        if (mode == 0) {
            if (isJustPressed(2048)) {
                if (subMenu > 0) subMenu--;
                String slotText;
                if (subMenu == 1) {
                    slotText = "无属性";
                    if (equipment[groupIndex][0] != null) {
                        slotText = equipment[groupIndex][0].description;
                    }

                    wrapTextBuffer(slotText, infoBounds[2]);
                }

                String entryText;
                if (subMenu == 2) {
                    if (category == 0) {
                        entries = inventory.equipItems;
                    } else {
                        entries = inventory.otherItems;
                    }

                    entryText = "无属性";
                    if (entries.size() > 0) {
                        battle = (Dialog) entries.elementAt(0);
                        entryText = battle.item.description;
                    }

                    wrapTextBuffer(entryText, infoBounds[2]);
                }

                if (subMenu == 3) {
                    currentItem = (Menu) itemLists[groupIndex][0].elementAt(0);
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
                        entries = inventory.equipItems;
                    } else {
                        entries = inventory.otherItems;
                    }

                    text = "无属性";
                    if (entries.size() > 0) {
                        battle = (Dialog) entries.elementAt(0);
                        text = battle.item.description;
                    }
                    wrapTextBuffer(text, infoBounds[2]);
                }

                if (subMenu == 3) {
                    currentItem = (Menu) itemLists[groupIndex][0].elementAt(0);
                    wrapTextBuffer(currentItem.description, infoBounds[2]);
                }
            }

            if (isJustPressed(32768)) {
                if (subMenu != 0) mode = 1;

                if (subMenu == 1) {
                    selectedSlotIndex = 0;
                    showSelectedSlotInfo();
                }

                if (subMenu == 2) {
                    cursorIndex = 0;
                    scrollIndex = 0;
                    if (category == 0) {
                        entries = inventory.equipItems;
                    } else {
                        entries = inventory.otherItems;
                    }

                    String text = "无属性";
                    if (entries.size() > 0) {
                        battle = (Dialog) entries.elementAt(0);
                        text = battle.item.description;
                    }

                    wrapTextBuffer(text, infoBounds[2]);
                }

                if (subMenu == 5) {
                    archiveIndex = 0;
                }
            }

            if (isJustPressed(524288)) {
                images = null;
                state = 1511;
            }

            // switch to the next enabled group, wrapping after the third
            if (subMenu == 0 && (isJustPressed(8192) || isJustPressed(16384))) {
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
                currentItem = (Menu) itemLists[groupIndex][0].elementAt(itemIndex);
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
                    if (equipMode) {
                        if (isJustPressed(2048)) {
                            if (cardSel > 0) {
                                cardSel--;
                            }

                            if (cardSel <= entries.size() - 5 && cardOffset > 0) {
                                cardOffset--;
                            }

                            String text = "无属性";
                            if (entries.size() > 0) {
                                battle = (Dialog) entries.elementAt(cardSel);
                                text = battle.item.description;
                            }
                            wrapTextBuffer(text, infoBounds[2]);
                        }

                        if (isJustPressed(4096)) {
                            if (cardSel < entries.size() - 1) {
                                cardSel++;
                            }

                            if (cardSel >= 4 && cardOffset < entries.size() - 4) {
                                cardOffset++;
                            }

                            String text = "无属性";
                            if (entries.size() > 0) {
                                battle = (Dialog) entries.elementAt(cardSel);
                                text = battle.item.description;
                            }
                            wrapTextBuffer(text, infoBounds[2]);
                        }

                        if (isJustPressed(32768)) {
                            if (battle.item.requiredLevel > characters[groupIndex].level) {
                                showText("等级不够", 0, 0, 0, true);
                            } else {
                                inventory.remove(battle.item);
                                if (equipment[groupIndex][selectedSlotIndex] != null) {
                                    inventory.add(equipment[groupIndex][selectedSlotIndex]);
                                }

                                equipment[groupIndex][selectedSlotIndex] = (StageDetail) battle.item;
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
                                    int wantedType = group;
                                    GameCanvas canvas = this;
                                    // equipment usable by this group (or by all, type 3) that fits the slot
                                    Vector filtered = new Vector();
                                    for (int i = 0; i < canvas.inventory.equipItems.size(); i++) {
                                        Dialog dialog;
                                        if (((dialog = (Dialog) canvas.inventory.equipItems.elementAt(i)).item.owner == wantedType || dialog.item.owner == 3) && dialog.item.slot == slot) {
                                            filtered.addElement(dialog);
                                        }
                                    }
                                    this.entries = filtered;
                                    if (entries.size() > 0) {
                                        battle = (Dialog) entries.elementAt(0);
                                        String text = battle.item.description;
                                        equipMode = true;
                                        cardSel = 0;
                                        cardOffset = 0;
                                        wrapTextBuffer(text, infoBounds[2]);
                                    } else {
                                        showText("没有合适装备", 0, 0, 0, true);
                                    }
                                    break;

                                case 1:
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
                    handleInput2();
                    break;

                case 3:
                    if (isJustPressed(524288)) {
                        mode = 0;
                    }

                    if (isJustPressed(2048)) {
                        if (itemIndex > 0) {
                            itemIndex--;
                        }
                        currentItem = (Menu) itemLists[groupIndex][0].elementAt(itemIndex);
                        wrapTextBuffer(currentItem.description, infoBounds[2]);
                    }

                    if (isJustPressed(4096)) {
                        if (itemIndex < itemLists[groupIndex][0].size() - 1) {
                            itemIndex++;
                        }

                        currentItem = (Menu) itemLists[groupIndex][0].elementAt(itemIndex);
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
                        currentItem = (Menu) itemLists[groupIndex][0].elementAt(itemIndex);
                        wrapTextBuffer(currentItem.description, infoBounds[2]);
                    }
                    break;

                case 4:
                    if (scrolling) {
                        if (isKeyHeld(4096) && scrollOffset > detailBounds[1] + detailBounds[3] - 20 - lines.size() * lineHeight) {
                            scrollOffset -= 4;
                        }

                        if (isKeyHeld(2048) && scrollOffset < detailBounds[1]) {
                            scrollOffset += 4;
                        }

                        if (isJustPressed(524288)) {
                            scrolling = false;
                        }
                    } else if (detailOpen) {
                        if (isJustPressed(2048) || isJustPressed(4096)) {
                            confirmChoice = confirmChoice == 0 ? 1 : 0;
                        }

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
                                showText("是否返回主界面?", 2, 11111, 101, true);
                            } else if (buttonIndex == 2) {
                                scrolling = true;
                                wrapTextToPage(menuLabels[0], detailBounds[2] - 20);
                                scrollOffset = detailBounds[1];
                            }
                        }
                    }
                    break;

                case 5:
                    if (active2) {
                        if (isJustPressed(262144)) {
                            active2 = false;
                            if (overwriteMode) {
                                saveGame(archiveIndex);
                                slotUsed[archiveIndex] = true;
                                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                                slotNames[archiveIndex] = new StringBuffer().append(battleView.mapTitle).append("").append(now.get(10)).append(":").append(now.get(12)).toString();
                                saveAchievements();
                                showText("存档成功", 0, 0, 0, true);
                            } else {
                                mode = 0;
                                enterLevel(104, 2, 222);
                            }
                        }

                        if (isJustPressed(524288)) {
                            active2 = false;
                        }
                    } else {
                        if (isJustPressed(524288)) {
                            mode = 0;
                        }

                        if (mode == 2) {
                            if (isJustPressed(2048)) {
                                archiveIndex--;
                                if (archiveIndex < 0) {
                                    archiveIndex = 0;
                                    mode = 1;
                                }
                            }

                            if (isJustPressed(4096)) {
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
                                    if (slotUsed[archiveIndex]) {
                                        active2 = true;
                                        overwriteMode = true;
                                        wrapTextToBox("是否覆盖存档？", screenWidth - 50);
                                        dialogStage = 2;
                                    } else {
                                        saveGame(archiveIndex);
                                        slotUsed[archiveIndex] = true;
                                        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                                        slotNames[archiveIndex] = new StringBuffer().append(battleView.mapTitle).append("").append(now.get(10))
                                                .append(":").append(now.get(12)).toString();
                                        saveAchievements();
                                        showText("存档成功", 0, 0, 0, true);
                                    }
                                } else if (slotUsed[archiveIndex]) {
                                    active2 = true;
                                    overwriteMode = false;
                                    wrapTextToBox("是否读取存档？", screenWidth - 50);
                                    dialogStage = 2;
                                } else {
                                    showText("无存档", 0, 0, 0, true);
                                }
                            }
                        }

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

    public final void resetGame() {
        releaseResources();
        resetState();
        switchMusic(0);
        if (autoMode) {
            playMusic();
        }

        state = 101;
    }

    private void releaseResources() {

        if (player != null) {
            Analytics.unload("N01");
        }

        player = null;

        battleView.clearMap();
        battleView.triggers.removeAllElements();
        battleView.buffer = null;

        battleView = null;
        controller = null;

        audio.stopAll();

        for (int i = 1; i < allUnits.size(); ++i) {
            Walker walker;
            (walker = (Walker) allUnits.elementAt(i)).playSound();
        }

        activeUnits.removeAllElements();
        allUnits.removeAllElements();
        for (int i = 0; i < enemies.size(); ++i) {
            Enemy enemy;
            (enemy = (Enemy) enemies.elementAt(i)).playSound();
        }

        enemies.removeAllElements();

        for (int i = 0; i < effects3.size(); ++i) {
            Player2 effect;
            effect = (Player2) effects3.elementAt(i);
            Analytics.unload("M13");
        }

        effects3.removeAllElements();

        Analytics.cleanup();
    }
}
