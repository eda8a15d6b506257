package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  public static GameCanvas instance = null;
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  public static final Font font = Font.getFont(0, 0, 8);
  /**
   * Row pitch for text is the font height plus 2 pixels of spacing. For example, a 16-pixel font
   * gives rows 18 pixels apart.
   */
  public static final int lineHeight = font.getHeight() + 2;
  
  /**
   * Width of one CJK glyph in the shared font, used as a unit when laying out Chinese text.
   */
  public static final int cjkCharWidth = font.stringWidth("田");
  
  private static int tickCount = 0;
  private static int tickStep = 2;
  public int state = 0;
  public static int frameCounter = 0;
  private boolean[] slotUsed;
  private String[] slotNames;
  private int infoScroll;
  private int[] dialogBounds;
  private int listCursor;
  private boolean menuMode;
  private boolean slotMode;
  private boolean detailOpen;
  private boolean groupListOpen;
  private int groupListIndex;
  private String[] groupListLabels;
  private int listScroll;
  private int listPage;
  private int mode;
  private int archiveMode;
  private int archiveIndex;
  private String[] tabLabels;
  private int menuIndex;
  private String[] menuLabels;
  private String[] subButtonLabels;
  private int subButtonIndex;
  private boolean panelMode;
  private int itemInfoIndex;
  private int itemCategory;
  private int itemScroll;
  private int pageIndex;
  private boolean showItemInfoPanel;
  private String[] subButtons;
  private int infoSelected;
  private boolean itemSelectMode;
  private int targetIndex;
  private Vector targetNames;
  private EquipEntry itemSelected;
  private Vector itemList;
  private int combatGroup;
  private int[] infoRect;
  private int[] infoBounds;
  private int[][] infoBarPositions;
  private int[] infoBarSize;
  private int[][] menuButtonPositions;
  private int[] menuButtonSize;
  private int[] tabPanelBounds;
  private int[] slotPanelBounds;
  private int[][] tabPositions;
  private int[][] slotPositions;
  private int[] slotSize;
  private int[] groupListBounds;
  private int[][] groupListPositions;
  private int[] groupListRowSize;
  private int[] rectBounds;
  private int[][] listRowPositions;
  private int[] rowSize;
  private int[] scrollBarBounds;
  private int[] descriptionBounds;
  private int[] detailBounds;
  private int equipSlotIndex;
  private int scrollOffset;
  private Vector lines;
  private char[] charCodes;
  private int charIndex;
  private int boxX;
  private int boxWidth;
  private Vector dialogLines;
  private boolean confirmPending;
  public static int[] groupEnabled;
  public static Hero[] characters;
  public static Equipment2[][] equipment;
  public static Vector[][] itemLists;
  Inventory inventory;
  private Image[] buttonImages;
  Image[] cardImages;
  static BitmapFont bitmapFont;
  private Vector confirmLines;
  
  /**
   * Handles item menu keys in three layers, checked in this order: choosing a target character,
   * then the use/cancel panel, then the list and category browsing. Key 2048 moves back, 4096
   * moves forward, 32768 confirms and 524288 backs out. The variable mode is 1 while on the
   * category row and 2 inside the list; setting it to 0 leaves the menu.
   */
  private void handleItemMenuInput()
  {
    // Target choice. The cursor wraps at both ends of targetNames.
    if (itemSelectMode) {
      if (isJustPressed(2048)) {
        targetIndex--;
        if (targetIndex < 0) {
          targetIndex = (targetNames.size() - 1);
        }
      }
      if (isJustPressed(4096)) {
        targetIndex++;
        if (targetIndex > targetNames.size() - 1) {
          targetIndex = 0;
        }
      }
      if (isJustPressed(32768)) {
        // look up the chosen character by name
        int i = 0;
        while (i < characters.length) {
          if (characters[i].name.equals((String)targetNames.elementAt(targetIndex))) break;
          i++;
        }
        if (itemCategory == 0) {
          // Equipment is refused when the character's level is below the item's required level.
          if (characters[i].level < itemSelected.item.requiredLevel)
          {
            showText("等级不够", 0, 0, 0, true);
          } else if ((itemSelected.item.ownerIndex <= 2) && (itemSelected.item.ownerIndex != i))
          {
            showText("专属物品，此人不可使用", 0, 0, 0, true);
          } else {
            // Swap order: take the new item out of the inventory, return whatever occupied the
            // slot, then fill the slot. This keeps each item in only one place.
            inventory.remove(itemSelected.item);
            if (equipment[targetIndex][itemSelected.item.slot] != null) {
              inventory.add(equipment[targetIndex][itemSelected.item.slot]);
            }
            equipment[targetIndex][itemSelected.item.slot] = ((Equipment2)itemSelected.item);
            showItemInfoPanel = false;
            itemSelectMode = false;
            showText("已装备", 0, 0, 0, true);
            refreshItemList();
          }
        } else if (itemSelected.item.kind != 7) {
          inventory.remove(itemSelected.item);
          characters[i].maxDefense += itemSelected.item.defenseGain;
          // Defense is capped at base defense plus getDefenseBonus(). For example, 40 + 10 caps it
          // at 50 even if the item would push it to 55.
          if (characters[i].maxDefense > characters[i].defense + characters[i].getDefenseBonus())
            characters[i].maxDefense = (characters[i].defense + characters[i].getDefenseBonus());
          characters[i].maxAttack += itemSelected.item.attackGain;
          if (characters[i].maxAttack > characters[i].attack + characters[i].getCritBonus()) {
            characters[i].maxAttack = (characters[i].attack + characters[i].getCritBonus());
          }
          characters[i].bonusA += itemSelected.item.bonusGain;
          // bonusA never ends above maxExp.
          if (characters[i].bonusA > characters[i].maxExp)
            characters[i].bonusA = characters[i].maxExp;
          showItemInfoPanel = false;
          itemSelectMode = false;
          showText("已使用", 0, 0, 0, true);
          refreshItemList();
        }
        else {
          showText("该道具无法使用", 0, 0, 0, true);
        }
      }
      if (isJustPressed(524288)) {
        itemSelectMode = false;
        showItemInfoPanel = false;
      }
      
    }
    else if (showItemInfoPanel) {
      if ((isJustPressed(2048)) || (isJustPressed(4096)))
      {
        // The panel has exactly two options, so either direction key just toggles between them.
        infoSelected = ((infoSelected + 1) % 2);
      }
      if (isJustPressed(32768)) {
        // Option 0 opens target selection and option 1 closes the panel.
        switch (infoSelected) {
        case 0: 
          itemSelectMode = true;
          showItemInfoPanel = false;
          targetIndex = 0;
          targetNames = new Vector();
          // Only characters whose groupEnabled entry is 1 are offered. They are listed in the
          // order of characters.
          for (int i = 0; i < groupEnabled.length; i++) {
            if (groupEnabled[i] == 1) {
              targetNames.addElement(characters[i].name);
            }
          }
          break;
        case 1: 
          showItemInfoPanel = false;
          infoSelected = 0;
          break;
        }
        
      }
    }
    else {
      if (isJustPressed(524288)) {
        mode = 0;
      }
      // List navigation runs only when there is at least one item, so elementAt(itemScroll) has a
      // valid index.
      if ((mode == 2) && (itemList.size() > 0))
      {
        if (isJustPressed(2048)) {
          itemScroll--;
          // Scrolling above the first item moves focus back to the category row.
          if (itemScroll < 0) {
            itemScroll = 0;
            mode = 1;
          }
          // pageIndex is the first visible row of a three-row window. It follows the cursor so the
          // cursor stays in view.
          if ((itemScroll <= itemList.size() - 3) && (pageIndex > 0)) {
            pageIndex -= 1;
          }
          
          String str = "无属性";
          if (itemList.size() > 0) {
            itemSelected = ((EquipEntry)itemList.elementAt(itemScroll));
            str = itemSelected.item.description;
          }
          // The description is rewrapped to the info box width whenever the selection changes.
          wrapTextBuffer(str, infoBounds[2]);
        }
        if (isJustPressed(4096)) {
          if (itemScroll < itemList.size() - 1)
            itemScroll += 1;
          // The window only scrolls down once the cursor reaches row 2, and it stops when the last
          // three items are showing.
          if ((itemScroll >= 2) && (pageIndex < itemList.size() - 3)) {
            pageIndex += 1;
          }
          
          String str = "无属性";
          if (itemList.size() > 0) {
            itemSelected = ((EquipEntry)itemList.elementAt(itemScroll));
            str = itemSelected.item.description;
          }
          wrapTextBuffer(str, infoBounds[2]);
        }
        if (isJustPressed(32768)) {
          showItemInfoPanel = true;
        }
      }
      if (mode == 1) {
        // The first if forces itemCategory to 0, so this key always shows equipment. The matching
        // key below always shows consumables.
        if (isJustPressed(8192)) {
          if (itemCategory == 1) itemCategory = 0;
          if (itemCategory == 0) {
            itemList = inventory.equipmentList;
          } else {
            itemList = inventory.consumableList;
          }
          String str = "无属性";
          if (itemList.size() > 0) {
            itemSelected = ((EquipEntry)itemList.elementAt(0));
            str = itemSelected.item.description;
          }
          wrapTextBuffer(str, infoBounds[2]);
        }
        if (isJustPressed(16384)) {
          if (itemCategory == 0) itemCategory = 1;
          if (itemCategory == 0) {
            itemList = inventory.equipmentList;
          } else {
            itemList = inventory.consumableList;
          }
          String str = "无属性";
          if (itemList.size() > 0) {
            itemSelected = ((EquipEntry)itemList.elementAt(0));
            str = itemSelected.item.description;
          }
          wrapTextBuffer(str, infoBounds[2]);
        }
        // Entering the list is blocked when the current category is empty.
        if ((isJustPressed(4096)) && 
          (itemList.size() > 0)) {
          mode = 2;
        }
      }
    }
  }
  
  /**
   * Called after an item is consumed or equipped, when the list may be one entry shorter. It steps
   * the cursor back if it now points past the end.
   */
  private void refreshItemList()
  {
    if (itemScroll > itemList.size() - 1)
      itemScroll -= 1;
    // If the list became empty, the cursor resets to 0 and focus returns to the category row.
    // itemSelected then keeps the old entry, but the text shown falls back to the default.
    if (itemScroll < 0) {
      itemScroll = 0;
      mode = 1;
    }
    // Keeps the three-row window from starting past the last full page.
    if ((pageIndex > itemList.size() - 3) && (pageIndex > 0))
      pageIndex -= 1;
    String str = "无属性";
    if (itemList.size() > 0) {
      itemSelected = ((EquipEntry)itemList.elementAt(itemScroll));
      str = itemSelected.item.description;
    }
    wrapTextBuffer(str, infoBounds[2]);
  }
  
  /**
   * Shows the description of the selected character's item in the chosen slot, or the default text
   * if the slot is empty.
   */
  private void showSelectedSlotInfo()
  {
    String str = "无属性";
    if (equipment[combatGroup][equipSlotIndex] != null)
      str = equipment[combatGroup][equipSlotIndex].description;
    wrapTextBuffer(str, infoBounds[2]);
  }
  
  private void paintInventory(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paintMenu(paramGraphics);
    if (groupListOpen) {
      drawPanelBox(paramGraphics, paramInt1, paramInt2, groupListBounds);
      for (int i = 0; i < groupListPositions.length; i++) {
        paintBar(paramGraphics, paramInt1 + groupListPositions[i][0] + groupListBounds[0], paramInt2 + groupListPositions[i][1] + groupListBounds[1], groupListRowSize[0], i == groupListIndex);
        
        // Centers the label. Bitmap glyphs are glyphWidth wide with 4 pixels between them, so n
        // glyphs span n*(glyphWidth+4)-4 pixels. For example, 3 glyphs of width 12 span 44 pixels,
        // which starts the label 22 pixels left of center.
        bitmapFont.drawText(paramGraphics, groupListLabels[i], screenWidth / 2 - (groupListLabels[i].length() * (bitmapFont.glyphWidth + 4) - 4) / 2, paramInt2 + groupListPositions[i][1] + 5 + groupListBounds[1], 4);
      }
      
    }
    else
    {
      drawBackground(paramGraphics, paramInt1, paramInt2);
      int[] arrayOfInt = rectBounds;
      int j = paramInt2;
      int k = paramInt1;
      Graphics localGraphics = paramGraphics;
      paramGraphics.setColor(2252222);
      // Three stacked rounded rectangles, each inset further (0, 1, 3 pixels), draw a dark rim, a
      // light line and a dark fill.
      localGraphics.fillRoundRect(k + arrayOfInt[0], j + arrayOfInt[1], arrayOfInt[2], arrayOfInt[3], 12, 12);
      localGraphics.setColor(4763897);
      localGraphics.fillRoundRect(k + arrayOfInt[0] + 1, j + arrayOfInt[1] + 1, arrayOfInt[2] - 2, arrayOfInt[3] - 2, 12, 12);
      localGraphics.setColor(2252222);
      localGraphics.fillRoundRect(k + arrayOfInt[0] + 3, j + arrayOfInt[1] + 3, arrayOfInt[2] - 6, arrayOfInt[3] - 6, 12, 12);
      for (int i = 0; i < listRowPositions.length; i++) {
        // A row is highlighted when listCursor equals its absolute index, which is listScroll plus
        // the row number.
        paintBar(paramGraphics, paramInt1 + listRowPositions[i][0], paramInt2 + listRowPositions[i][1], rowSize[0], listCursor == i + listScroll);
        if (listScroll + i < itemList.size())
          if (groupListIndex == 0) {
            // The entry type depends on groupListIndex: Goods when it is 0, otherwise EquipEntry
            // with a count.
            Goods localGoods = (Goods)itemList.elementAt(listScroll + i);
            paramGraphics.setColor(16777215);
            paramGraphics.drawString(localGoods.name, paramInt1 + listRowPositions[i][0] + 16, paramInt2 + listRowPositions[i][1] + (rowSize[1] - lineHeight) / 2 + 2, 0);
          }
          else {
            EquipEntry localEntry = (EquipEntry)itemList.elementAt(listScroll + i);
            paramGraphics.setColor(16777215);
            paramGraphics.drawString(localEntry.item.name + "x" + localEntry.count, paramInt1 + listRowPositions[i][0] + 16, paramInt2 + listRowPositions[i][1] + (rowSize[1] - lineHeight) / 2 + 2, 0);
          }
      }
      // The total passed in is at least 3, the number of visible rows, so a short list draws a
      // full bar.
      drawProgressBar(paramGraphics, paramInt1 + scrollBarBounds[0], paramInt2 + scrollBarBounds[1], scrollBarBounds[2], scrollBarBounds[3], itemList.size() > 3 ? itemList.size() : 3, listPage, listScroll);
      
      drawShadowBox(paramGraphics, paramInt1, paramInt2, descriptionBounds);
      for (int i = 0; i < dialogLines.size(); i++) {
        Object localObject = (String)dialogLines.elementAt(i);
        paramGraphics.setColor(16777215);
        paramGraphics.drawString((String)localObject, paramInt1 + descriptionBounds[0] + 5, paramInt2 + descriptionBounds[1] + 3 + i * lineHeight, 0);
      }
      paramGraphics.drawString("金钱：" + Hero.totalCount, paramInt1 + descriptionBounds[0], paramInt2 + descriptionBounds[1] + descriptionBounds[3], 0);
    }
    if (confirmPending) {
      drawFrameBox(paramGraphics, dialogBounds);
      paramGraphics.setColor(16777215);
      // charCodes runs in parallel with the characters of all confirmLines joined together. The
      // index therefore restarts every paint and keeps counting across lines.
      charIndex = 0;
      for (int i = 0; i < confirmLines.size(); i++) {
        Object localObject = (String)confirmLines.elementAt(i);
        // Each line is centered in the box: x = boxX + (boxWidth - line width) / 2.
        int m = boxX + (boxWidth - font.stringWidth((String)localObject)) / 2;
        for (int n = 0; n < ((String)localObject).length(); n++)
        {
          // each character may carry its own color code
          char c = ((String)localObject).charAt(n);
          // Characters with no matching code keep the previous color, so a color carries forward
          // until the next code.
          if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
            paramGraphics.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
          }
          paramGraphics.drawChar(c, m, dialogBounds[1] + 10 + i * font.getHeight(), 0);
          // Advances by the width of each glyph, so mixed-width text stays aligned.
          m += paramGraphics.getFont().charWidth(c);
          charIndex += 1;
        }
      }
      paramGraphics.setColor(16777215);
      paramGraphics.drawString("确定", dialogBounds[0] + 5, dialogBounds[1] + dialogBounds[3] - lineHeight - 2, 0);
      paramGraphics.drawString("取消", dialogBounds[0] + dialogBounds[2] - font.stringWidth("取消") - 5, dialogBounds[1] + dialogBounds[3] - lineHeight - 2, 0);
    }
  }
  
  /**
   * Draws a horizontal bar of width paramInt3 from a 12-pixel left cap, repeated 12-pixel middle
   * tiles and a right cap. The middle gets (width-24)/12 whole tiles. For example, width 100 gives
   * 6 tiles covering 72 pixels.
   */
  private void paintBar(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    Image localImage;
    if (paramBoolean) {
      localImage = cardImages[1];
    } else {
      localImage = cardImages[0];
    }
    int i = (paramInt3 - 24) / 12;
    for (int j = 0; j < i; j++)
      drawImageClipped(paramGraphics, localImage, 12, 0, 12, localImage.getHeight(), paramInt1 + 12 + j * 12, paramInt2, 0);
    drawImageClipped(paramGraphics, localImage, 0, 0, 12, localImage.getHeight(), paramInt1, paramInt2, 0);
    // Transform 2 is MIDP's Sprite mirror constant. The left cap is drawn flipped as the right
    // cap, aligned to the bar's end.
    drawRegionClipped(paramGraphics, localImage, 0, 0, 12, localImage.getHeight(), 2, paramInt1 + paramInt3 - 12, paramInt2, 0);
  }
  
  private void paintSlotPanel(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    drawPanelBox(paramGraphics, paramInt1, paramInt2, tabPanelBounds);
    Object localObject;
    for (int i = 0; i < tabPositions.length; i++) {
      // The current tab uses image 2 while the tab row has focus (mode 1) and image 1 otherwise.
      // Other tabs use image 0.
      if (archiveMode == i) {
        if (mode == 1) {
          paramGraphics.drawImage(buttonImages[2], paramInt1 + tabPositions[i][0], paramInt2 + tabPositions[i][1], 0);
        } else {
          paramGraphics.drawImage(buttonImages[1], paramInt1 + tabPositions[i][0], paramInt2 + tabPositions[i][1], 0);
        }
      } else {
        paramGraphics.drawImage(buttonImages[0], paramInt1 + tabPositions[i][0], paramInt2 + tabPositions[i][1], 0);
      }
      bitmapFont.drawText(paramGraphics, tabLabels[i], paramInt1 + tabPositions[i][0] + 6, paramInt2 + tabPositions[i][1] + 4, 0);
    }
    
    drawPanelBox(paramGraphics, paramInt1, paramInt2, slotPanelBounds);
    for (int i = 0; i < slotPositions.length; i++) {
      // A slot is highlighted only while focus is inside the slot list (mode 2).
      if ((archiveIndex == i) && (mode == 2)) {
        localObject = cardImages[1];
      } else {
        localObject = cardImages[0];
      }
      // The same cap-and-tile scheme as paintBar, using slotSize[0] as the width.
      int j = (slotSize[0] - 24) / 12;
      for (int k = 0; k < j; k++)
        drawImageClipped(paramGraphics, (Image)localObject, 12, 0, 12, ((Image)localObject).getHeight(), paramInt1 + slotPositions[i][0] + 12 + k * 12, paramInt2 + slotPositions[i][1], 0);
      drawImageClipped(paramGraphics, (Image)localObject, 0, 0, 12, ((Image)localObject).getHeight(), paramInt1 + slotPositions[i][0], paramInt2 + slotPositions[i][1], 0);
      drawRegionClipped(paramGraphics, (Image)localObject, 0, 0, 12, ((Image)localObject).getHeight(), 2, paramInt1 + slotPositions[i][0] + slotSize[0] - 12, paramInt2 + slotPositions[i][1], 0);
      if (slotUsed[i]) {
        paramGraphics.setColor(16777215);
        paramGraphics.drawString(slotNames[i], paramInt1 + slotPositions[i][0] + (slotSize[0] - font.stringWidth(slotNames[i])) / 2, paramInt2 + slotPositions[i][1] + 2, 0);
      }
      else {
        paramGraphics.setColor(16777215);
        paramGraphics.drawString("无存档", paramInt1 + slotPositions[i][0] + 13, paramInt2 + slotPositions[i][1] + 2, 0);
      }
    }
  }
  
  private void paintButtons(Graphics paramGraphics, int paramInt1, int paramInt2) {
    for (int i = 0; i < menuButtonPositions.length; i++) {
      drawBarRow(paramGraphics, paramInt1 + menuButtonPositions[i][0], paramInt2 + menuButtonPositions[i][1], menuButtonSize[0], i == menuIndex);
      paramGraphics.setColor(16777215);
      bitmapFont.drawText(paramGraphics, menuLabels[i], paramInt1 + menuButtonPositions[i][0] + (menuButtonSize[0] - menuLabels[i].length() * bitmapFont.glyphWidth) / 2, paramInt2 + menuButtonPositions[i][1] + (menuButtonSize[1] - 14) / 2, 0);
    }
    
    int j;
    int i;
    if (detailOpen) {
      j = paramInt1 + menuButtonPositions[1][0] + 30;
      i = paramInt2 + menuButtonPositions[1][1] + 10;
      // The popup is fixed at 44 by 48 pixels and anchored relative to the second menu button.
      // Sub-buttons are stacked 22 pixels apart.
      drawPopupBox(paramGraphics, j, i, 44, 48);
      for (int k = 0; k < subButtons.length; k++) {
        if (subButtonIndex == k) {
          paramGraphics.drawImage(buttonImages[2], j + 2, i + 2 + k * 22, 0);
        }
        else {
          paramGraphics.drawImage(buttonImages[0], j + 2, i + 2 + k * 22, 0);
        }
        paramGraphics.setColor(16777215);
        // The label is centered as if it were one glyph wide.
        bitmapFont.drawText(paramGraphics, subButtonLabels[k], j + (44 - bitmapFont.glyphWidth) / 2, i + 4 + k * 22, 0);
      }
    }
    if (panelMode) {
      drawShadowBox(paramGraphics, paramInt1, paramInt2, detailBounds);
      // Clips to the detail box minus a 10-pixel margin. Lines are shifted by infoScroll so
      // scrolled text is cut off at the edges.
      paramGraphics.setClip(paramInt1 + detailBounds[0] + 10, paramInt2 + detailBounds[1] + 10, detailBounds[2] - 20, detailBounds[3] - 20);
      paramGraphics.setColor(16777215);
      for (j = 0; j < lines.size(); j++)
        paramGraphics.drawString((String)lines.elementAt(j), paramInt1 + detailBounds[0] + 10, paramInt2 + infoScroll + j * lineHeight + 10, 0);
    }
  }
  
  private void paintEquipmentPanel(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    drawPanelBox(paramGraphics, paramInt1, paramInt2, infoRect);
    // the character's name is drawn one glyph at the top and one at the bottom
    String str = characters[combatGroup].name;
    // Needs a name of at least two characters. The first glyph is drawn near the top of the panel
    // and the second 40 pixels above its bottom.
    bitmapFont.drawText(paramGraphics, str.substring(0, 1), paramInt1 + infoRect[0] + 2, paramInt2 + infoRect[1] + 40, 8);
    bitmapFont.drawText(paramGraphics, str.substring(1, 2), paramInt1 + infoRect[0] + 2, paramInt2 + infoRect[1] + infoRect[3] - 40 - 14, 8);
    for (int i = 0; i < infoBarPositions.length; i++) {
      drawBarRow(paramGraphics, paramInt1 + infoBarPositions[i][0], paramInt2 + infoBarPositions[i][1], infoBarSize[0], i == itemInfoIndex);
      // Rows beyond the number of entries in the character's first list are drawn as empty bars.
      if (i < itemLists[combatGroup][0].size()) {
        ItemInfo localInfo = (ItemInfo)itemLists[combatGroup][0].elementAt(i);
        paramGraphics.setColor(16777215);
        // Text is centered in the bar both horizontally and vertically, plus 2 pixels down.
        paramGraphics.drawString(localInfo.name, paramInt1 + infoBarPositions[i][0] + (infoBarSize[0] - font.stringWidth(localInfo.name)) / 2, paramInt2 + infoBarPositions[i][1] + (infoBarSize[1] - font.getHeight()) / 2 + 2, 0);
      }
    }
    
    drawShadowBox(paramGraphics, paramInt1, paramInt2, infoBounds);
    for (int i = 0; i < dialogLines.size(); i++) {
      Object localObject = (String)dialogLines.elementAt(i);
      paramGraphics.setColor(16777215);
      paramGraphics.drawString((String)localObject, paramInt1 + infoBounds[0] + 5, paramInt2 + infoBounds[1] + 3 + i * lineHeight, 0);
    }
  }
}
