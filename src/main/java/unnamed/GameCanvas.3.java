package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mee.GameMIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   public static GameCanvas instance;
   private static GameMIDlet midlet;
   private static long startTime;
   private boolean started = false;
   private boolean active = true;
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static final Font font = Font.getFont(0, 0, 8);
   public static final int lineHeight = font.getHeight() + 2;
   public static final int cjkCharWidth = font.stringWidth("田");
   private static int callCount = 0;
   public int state;
   public static int lastKey = 0;
   public static int counter = 0;
   private int cursorX;
   private long lastTick;
   private boolean[] slotUsed;
   private String[] slotNames;
   static int hudHeight = 73;
   public boolean drawPending;
   private int[] activeIds;
   private String[] menuItems;
   private int blinkFrame;
   private int blinkPhase;
   private int menuIndex;
   private static String[] dialogTexts = new String[]{"\u4e3b\u89d2\u6302\u4e86", "\u6e38\u620f\u7ed3\u675f"};
   private int[] clipRect;
   private int scrollOffset;
   private int revealRate;
   private int[] creditsRect;
   private int creditsOffset;
   private boolean creditsDone;
   private String[] saveSlotNames;
   private int saveCursor;
   private int loadAnim;
   private int delayTimer;
   private int delayTimerB;
   private boolean active2;
   private boolean equipMode;
   private int mode;
   private Vector entries;
   private boolean selectMode;
   private String[] dropdownItems2;
   private int dropdownSel;
   private String[] buttonLabels3;
   private int groupIndex;
   private String[] menuItems2;
   private static int[] panelBounds = new int[]{(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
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
   private int[] progressRect;
   private int[][] saveSlotPos;
   private int[] saveSlotSize;
   private int selectedSlotIndex;
   private int cardSel;
   private int cardScroll;
   private int cardOffset;
   private int subMenu;
   private static int[] pixelBuffer = new int[4800];
   private int pageIndex;
   private int nextStage;
   private Vector lines;
   private char[][] charGrid;
   private int fadeCounter;
   private boolean bgReady;
   private int creditsMode;
   private Vector dialogLines;
   public static Hero[] characters;
   public static StageDetail[][] equipment;
   private Image[] mapTiles;
   private BattleScreen encounter;
   Image cursorIcon;
   private Image bgImage;
   private Image arrowSheet;
   private Image titleImage;
   private Image logoImage;
   private Animator cartonSprite;
   private Image[] buttonImages;
   private Image iconImage;
   private Image tabImage;
   Image[] cardImages;
   private Image[] images;
   static BitmapFont textRenderer;
   private Image bgImage2;
   private boolean dialogOpen;
   private boolean showStats;
   private Image introImage;
   private Image sloganImage;
   private Image footerBar;
   private Image cartonImage;
   private Image exitImage;
   private int[] cartonOffset;
   private int[][] cartonFrames;
   private int frameIndex;
   private int frameTimer;
   private boolean exitEnabled;

   /**
    * Called by the platform on the UI thread and synchronized on the canvas, so state changes made
    * under the same lock never appear half-applied within one frame. The whole body is a dispatch
    * on state; each case draws one screen and some cases also advance their own animation
    * counters, so the frame rate sets the animation speed.
    */
   protected final synchronized void paint(Graphics g) {
      // Counts frames painted since the last one-second mark; it is reset further down once more
      // than 1000 ms have passed.
      ++this.cursorX;
      // Cleared for the length of the paint and set back to true after the try block, even when
      // drawing throws, since the catch swallows the exception.
      this.active = false;
      this.clearScreen(0, g);
      g.setFont(font);

      try {
         switch(this.state) {
         case 0:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.cartonImage, screenWidth / 2, screenHeight / 2, 3);
            if(this.cartonFrames[this.frameIndex][1] != -1) {
               // The frame row holds (yOffset, tileIndex) pairs for three columns. A tile index of
               // -1 leaves that column empty. Columns sit at 1/6, 3/6 and 5/6 of cartonOffset[2].
               // For example, with a width of 120 they sit 20, 60 and 100 pixels from the left
               // edge of the image plus cartonOffset[0].
               g.drawImage(this.mapTiles[this.cartonFrames[this.frameIndex][1]], screenWidth / 2 - this.cartonImage.getWidth() / 2 + this.cartonOffset[0] + this.cartonOffset[2] / 6, screenHeight / 2 - this.cartonImage.getHeight() / 2 + this.cartonOffset[1] + this.cartonOffset[3] / 2 + this.cartonFrames[this.frameIndex][0], 3);
            }

            if(this.cartonFrames[this.frameIndex][3] != -1) {
               g.drawImage(this.mapTiles[this.cartonFrames[this.frameIndex][3]], screenWidth / 2 - this.cartonImage.getWidth() / 2 + this.cartonOffset[0] + this.cartonOffset[2] * 3 / 6, screenHeight / 2 - this.cartonImage.getHeight() / 2 + this.cartonOffset[1] + this.cartonOffset[3] / 2 + this.cartonFrames[this.frameIndex][2], 3);
            }

            if(this.cartonFrames[this.frameIndex][5] != -1) {
               g.drawImage(this.mapTiles[this.cartonFrames[this.frameIndex][5]], screenWidth / 2 - this.cartonImage.getWidth() / 2 + this.cartonOffset[0] + this.cartonOffset[2] * 5 / 6, screenHeight / 2 - this.cartonImage.getHeight() / 2 + this.cartonOffset[1] + this.cartonOffset[3] / 2 + this.cartonFrames[this.frameIndex][4], 3);
            }

            // Each carton frame is held for three paints: the timer goes 0, 1, 2, and on the paint
            // that sees 2 it resets and the frame advances.
            if(this.frameTimer > 1) {
               this.frameTimer = 0;
               ++this.frameIndex;
            } else {
               ++this.frameTimer;
            }

            // The last five rows of cartonFrames are never shown. Playback stops once frameIndex
            // reaches length - 5, so a table with fewer than six rows ends after its first frame.
            if(this.frameIndex >= this.cartonFrames.length - 5) {
               this.state = 101;
               // The event is logged only when a sprite already existed. On the first pass, with
               // no sprite, nothing is logged before the sprite is created.
               if(this.cartonSprite != null) {
                  Analytics.logEvent("CG");
               }

               this.cartonSprite = null;
               this.cartonSprite = new Animator("carton");
               this.introImage = null;
               this.sloganImage = null;
               this.footerBar = null;
               this.cartonImage = null;

               // mapTiles slots 0 to 7 hold only intro artwork. They are released together with
               // the other intro images once the intro is left. Any later state that reads these
               // slots must reload them first.
               for(int i = 0; i <= 5; ++i) {
                  this.mapTiles[i] = null;
               }

               this.mapTiles[6] = null;
               this.mapTiles[7] = null;
               this.frameIndex = 0;
            }
            break;
         case 2:
            drawImageClipped(g, this.titleImage, 0, 0, this.titleImage.getWidth(), this.titleImage.getHeight(), screenWidth / 2 - this.titleImage.getWidth() / 2, screenHeight / 2 - this.titleImage.getHeight() / 2 - 40, 0);
            // The logo is revealed from the top down as loadAnim falls. With loadAnim 10 none of
            // it shows, at 5 the top half shows, and at 0 all of it shows. Values above 10 give a
            // negative height.
            drawImageClipped(g, this.logoImage, 0, 0, this.logoImage.getWidth(), this.logoImage.getHeight() * (10 - this.loadAnim) / 10, screenWidth / 2 - this.logoImage.getWidth() / 2, screenHeight / 2 - this.logoImage.getHeight() / 2 - 40, 0);

            for(int i = 0; i < this.dialogLines.size(); ++i) {
               String text = (String)this.dialogLines.elementAt(i);
               g.setColor(16777215);
               g.drawString(text, screenWidth / 2, screenHeight - 70 + i * lineHeight, 17);
            }
            break;
         case 3:
            if(this.drawPending) {
               this.paintHud(g);
            }
            break;
         case 4:
            this.paintHud(g);
            break;
         case 22:
            this.paintMenu(g);
            g.setColor(0);

            for(int i = 0; i < 6; ++i) {
               // Six arcs start 60 degrees apart, and each spans (10 - delayTimer) * 6 degrees. At
               // delayTimer 0 each arc spans 60 degrees, so the black wedges close the whole
               // circle. The 600-pixel circle is large enough to cover a 240x320 screen from its
               // centre.
               g.fillArc(screenWidth / 2 - 300, screenHeight / 2 - 300, 600, 600, i * 60, (10 - this.delayTimer) * 6);
            }
            break;
         case 38:
            this.clearScreen(0, g);
            // Centres the intro image in a 150-pixel band that ends at the vertical middle of the
            // screen. For example, a 100-pixel image with a 320-pixel screen is placed at y = 160
            // - 100 - 25 = 35.
            g.drawImage(this.introImage, screenWidth / 2 - this.introImage.getWidth() / 2, screenHeight / 2 - this.introImage.getHeight() - (150 - this.introImage.getHeight()) / 2, 0);
            g.drawRegion(this.sloganImage, 0, 0, this.sloganImage.getWidth(), this.sloganImage.getHeight(), 0, screenWidth / 2 - this.sloganImage.getWidth() / 2, screenHeight / 2 + 15, 0);
            // Anchor 36 is LEFT|BOTTOM, so the footer's bottom edge sits on the screen's bottom
            // edge whatever its height.
            g.drawImage(this.footerBar, 0, screenHeight, 36);
            break;
         case 45: {
            g.setColor(1148086);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Centres a fixed 176x208 panel. On screens smaller than that, the origin goes
            // negative and the panel is cropped on both sides.
            int mx = (screenWidth - 176) / 2;
            int my = (screenHeight - 208) / 2;
            this.drawBackground(g, mx, my);
            g.setColor(16777215);
            g.drawString("读取进度", screenWidth / 2 - font.stringWidth("读取进度") / 2, my + 10, 0);
            drawPanelBox(g, mx, my, this.progressRect);

            for(int slot = 0; slot < this.saveSlotPos.length; ++slot) {
               // The highlighted slot is the one whose index equals nextStage. slotUsed, slotNames
               // and saveSlotPos must all have at least as many entries as saveSlotPos.
               this.paintBar(g, mx + this.saveSlotPos[slot][0], my + this.saveSlotPos[slot][1], this.saveSlotSize[0], slot == this.nextStage);
               g.setColor(16777215);
               if(this.slotUsed[slot]) {
                  g.drawString(this.slotNames[slot], mx + this.saveSlotPos[slot][0] + (this.saveSlotSize[0] - font.stringWidth(this.slotNames[slot])) / 2, my + this.saveSlotPos[slot][1] + 4, 0);
               } else {
                  g.drawString("无存档", mx + this.saveSlotPos[slot][0] + (this.saveSlotSize[0] - font.stringWidth("无存档")) / 2, my + this.saveSlotPos[slot][1] + 4, 0);
               }
            }

            g.setColor(16777215);
            g.drawString("确定", 0, screenHeight - lineHeight, 0);
            // The right soft-key label is two CJK characters wide, so it is placed two glyph
            // widths in from the right edge.
            g.drawString("返回", screenWidth - (cjkCharWidth << 1), screenHeight - lineHeight, 0);
            break;
         }
         case 48:
            this.clearScreen(0, g);
            g.setColor(16777215);
            g.drawString("暂停中。。", screenWidth / 2, screenHeight / 2, 33);
            g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
            break;
         case 49:
            this.paintInventory(g, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
            break;
         case 50:
            this.encounter.paint(g);
            break;
         case 101:
            g.drawImage(this.bgImage, 0, screenHeight - this.bgImage.getHeight(), 0);
            // The left arrow uses sprite columns 0 to 20, and the right arrow is the same region
            // drawn with transform 2 (horizontal mirror). Both sit beside a label box whose x and
            // width come from activeIds[0] and activeIds[2].
            drawImageClipped(g, this.arrowSheet, 0, 0, 20, 25, this.activeIds[0] - 22, this.activeIds[1], 0);
            drawRegionClipped(g, this.arrowSheet, 0, 0, 20, 25, 2, this.activeIds[0] + this.activeIds[2] + 2, this.activeIds[1], 0);
            // blinkFrame only ever increases here, so the highlighted arrow shows for the first
            // two frames after it is reset elsewhere. blinkPhase picks which side gets the
            // highlight.
            if(this.blinkFrame < 2) {
               if(this.blinkPhase == 0) {
                  drawImageClipped(g, this.arrowSheet, 20, 0, 20, 25, this.activeIds[0] - 22, this.activeIds[1], 0);
               } else {
                  drawRegionClipped(g, this.arrowSheet, 20, 0, 20, 25, 2, this.activeIds[0] + this.activeIds[2] + 2, this.activeIds[1], 0);
               }
            }

            ++this.blinkFrame;
            drawImageClipped(g, this.arrowSheet, 40, 0, 45, 25, this.activeIds[0], this.activeIds[1], 0);
            drawRegionClipped(g, this.arrowSheet, 40, 0, 45, 25, 2, this.activeIds[0] + 45, this.activeIds[1], 0);
            // Centres the bitmap-font label. Each glyph takes glyphWidth + 2 pixels, less the
            // trailing 2-pixel gap. For example, 4 glyphs of width 10 give 4 * 12 - 2 = 46 pixels.
            textRenderer.drawText(g, this.menuItems[this.menuIndex], screenWidth / 2 - (this.menuItems[this.menuIndex].length() * (textRenderer.glyphWidth + 2) - 2) / 2, this.activeIds[1] + 5, 2);
            break;
         case 102:
            this.drawButtons(g);
            break;
         case 104: {
            this.paintMenu(g);
            int px = panelBounds[0];
            int py = panelBounds[1];
            int menu = this.subMenu;
            this.drawBackground(g, px, py);
            int[] offsets = this.menuOffsets;

            for(int i = 0; i < this.menuItems2.length; ++i) {
               if(this.subMenu == i) {
                  if(this.mode == 0) {
                     g.drawImage(this.buttonImages[2], px + offsets[0], py + offsets[1] + i * offsets[3], 0);
                  } else {
                     g.drawImage(this.buttonImages[1], px + offsets[0], py + offsets[1] + i * offsets[3], 0);
                  }
               } else {
                  g.drawImage(this.buttonImages[0], px + offsets[0], py + offsets[1] + i * offsets[3], 0);
               }

               textRenderer.drawText(g, this.menuItems2[i], px + offsets[0] + 6, py + offsets[1] + i * offsets[3] + 4, 0);
            }

            int i1;
            // The label lets the stat loop leave the whole menu switch. Without it, breaking out
            // of while(true) would fall through into case 1.
            label416:
            switch(menu) {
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
                     break label416;
                  }

                  textRenderer.drawText(g, this.buttonLabels3[i1], px + this.gridCells[i1][0], py + this.gridCells[i1][1], 0);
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
                     value = c.maxAttack;
                     break;
                  case 2:
                     value = c.maxDefense;
                     break;
                  case 3:
                     // Stats 3, 4 and 6 add a bonus from a getter to a base field. The pairings
                     // are kept exactly as the Hero methods are called here.
                     value = c.critBonus + c.getDodgeBonus();
                     break;
                  case 4:
                     value = c.dodgeBonus + c.getHpBonus();
                     break;
                  case 5:
                     value = c.speed;
                     break;
                  case 6:
                     value = c.luck + c.getAttackBonus();
                     break;
                  case 7:
                     value = c.exp;
                  }

                  // Only the last grid cell, the experience value, is drawn with its maximum.
                  // Every other cell passes -1 so that drawNumber omits it.
                  if(i1 == this.gridCells.length - 1) {
                     forceO = true;
                  }

                  drawNumber(g, numX, numY, value, forceO?characters[this.groupIndex].maxExp:-1);
                  ++i1;
               }
            case 1:
               drawPanelBox(g, px, py, this.infoRect);
               // The name is drawn one character at the top and one at the bottom of the panel, so
               // it needs at least two characters or substring throws. The catch below would then
               // abandon the rest of the frame.
               textRenderer.drawText(g, characters[this.groupIndex].name.substring(0, 1), px + this.infoRect[0] + 2, py + this.infoRect[1] + 40, 8);
               textRenderer.drawText(g, characters[this.groupIndex].name.substring(1, 2), px + this.infoRect[0] + 2, py + this.infoRect[1] + this.infoRect[3] - 40 - 14, 8);

               for(i1 = 0; i1 < this.slotPos.length; ++i1) {
                  drawImageClipped(g, this.tabImage, i1 * 22, 0, 22, 22, px + this.slotPos[i1][0], py + this.slotPos[i1][1] + (this.slotSize2[1] - 22) / 2, 0);
                  this.drawBarRow(g, px + this.slotPos[i1][0] + 24, py + this.slotPos[i1][1], this.slotSize2[0], i1 == this.selectedSlotIndex);
                  g.setColor(16777215);
                  String name = "无";
                  if(equipment[this.groupIndex][i1] != null) {
                     name = equipment[this.groupIndex][i1].name;
                  }

                  g.drawString(name, px + this.slotPos[i1][0] + 24 + (this.slotSize2[0] - font.stringWidth(name)) / 2, py + this.slotPos[i1][1] + (this.slotSize2[1] - font.getHeight()) / 2 + 2, 0);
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
                     // The card list is a window over entries starting at cardOffset. The slot
                     // whose absolute index matches cardSel uses the highlighted image.
                     if(this.cardSel == i1 + this.cardOffset) {
                        img = this.cardImages[1];
                     } else {
                        img = this.cardImages[0];
                     }

                     // Each bar is a 12-pixel left cap, a repeated 12-pixel middle, and a mirrored
                     // right cap. For example, a 96-pixel slot gives (96 - 24) / 12 = 6 middle
                     // tiles.
                     int n = (this.cardSlotSize[0] - 24) / 12;

                     for(int j = 0; j < n; ++j) {
                        drawImageClipped(g, img, 12, 0, 12, img.getHeight(), px + this.cardSlots[i1][0] + 12 + j * 12, py + this.cardSlots[i1][1], 0);
                     }

                     drawImageClipped(g, img, 0, 0, 12, img.getHeight(), px + this.cardSlots[i1][0], py + this.cardSlots[i1][1], 0);
                     drawRegionClipped(g, img, 0, 0, 12, img.getHeight(), 2, px + this.cardSlots[i1][0] + this.cardSlotSize[0] - 12, py + this.cardSlots[i1][1], 0);
                     // Slots past the end of entries keep their frame but get no text.
                     if(i1 + this.cardOffset < this.entries.size()) {
                        EquipEntry entry = (EquipEntry)this.entries.elementAt(i1 + this.cardOffset);
                        g.setColor(16777215);
                        g.drawString(entry.equipment.name + "x" + entry.count, px + this.cardSlots[i1][0] + 4, py + this.cardSlots[i1][1] + (this.cardSlotSize[1] - font.getHeight()) / 2 + 2, 0);
                     }
                  }

                  // The scroll bar treats the list as at least 4 long, so short lists show a
                  // full-height thumb.
                  drawProgressBar(g, px + this.scrollRect[0], py + this.scrollRect[1], this.scrollRect[2], this.scrollRect[3], this.entries.size() > 4?this.entries.size():4, this.cardScroll, this.cardOffset);
               } else if(this.selectMode) {
                  // The dropdown opens 30 pixels right of the selected equipment bar, which starts
                  // 24 pixels after its 22-pixel tab icon.
                  int gx = px + this.slotPos[this.selectedSlotIndex][0] + 24 + 30;
                  int gy = py + this.slotPos[this.selectedSlotIndex][1] + 10;
                  drawPopupBox(g, gx, gy, 44, 70);

                  for(i1 = 0; i1 < this.dropdownItems2.length; ++i1) {
                     if(this.dropdownSel == i1) {
                        g.drawImage(this.buttonImages[2], gx + 2, gy + 2 + i1 * 22, 0);
                     } else {
                        g.drawImage(this.buttonImages[0], gx + 2, gy + 2 + i1 * 22, 0);
                     }

                     textRenderer.drawText(g, this.dropdownItems2[i1], gx + 2 + 6, gy + 2 + i1 * 22 + 4, 0);
                  }
               }
               break;
            case 2:
               this.paintItemsPanel(g, px, py);
               break;
            case 3:
               this.paintEquipmentPanel(g, px, py);
               break;
            case 4:
               this.paintButtons(g, px, py);
               break;
            case 5:
               this.paintSlotPanel(g, px, py);
               break;
            default:
               break;
            }

            if(this.active2) {
               this.paintDialog(g);
            }

            // Draws the second 10x11 cursor frame at the bottom-right corner of the panel with a
            // 4-pixel margin.
            drawImageClipped(g, this.cursorIcon, 10, 0, 10, 11, px + panelBounds[2] - 10 - 4, py + panelBounds[3] - 11 - 4, 0);
            break;
         }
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
            // Scrolling text is clipped to clipRect and offset by scrollOffset. The clip is reset
            // to the full screen before the soft key so that the label is not cut off.
            g.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
            g.setColor(16708723);

            for(int i = 0; i < this.lines.size(); ++i) {
               String s = (String)this.lines.elementAt(i);
               if(i == 0) {
                  // Only the first line is centred, as a heading. The rest are left-aligned.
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
         case 222:
            this.paintMenu(g);
            g.setColor(0);

            for(int i = 0; i < 6; ++i) {
               // This is the reverse of the wipe in state 22. It is driven by delayTimerB
               // directly, so the black wedges grow as the timer rises and fill the circle at 10.
               g.fillArc(screenWidth / 2 - 300, screenHeight / 2 - 300, 600, 600, i * 60, this.delayTimerB * 6);
            }
            break;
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
         case 1510:
            this.paintMenu(g);
            if(this.bgReady) {
               g.setClip(0, 0, screenWidth, screenHeight);
               g.drawImage(this.bgImage2, 0, 0, 0);
            } else {
               // tile the screen with the same 60x80 pixel block
               for(int x = 0; x < 4; ++x) {
                  for(int y = 0; y < 4; ++y) {
                     g.drawRGB(pixelBuffer, 0, 60, x * 60, y * 80, 60, 80, true);
                  }
               }
            }

            if(this.creditsMode == 1) {
               g.setClip(this.creditsRect[0], this.creditsRect[1], this.creditsRect[2], this.creditsRect[3]);

               for(int i = 0; i < this.lines.size(); ++i) {
                  String s = (String)this.lines.elementAt(i);
                  g.setColor(0);
                  // Each credit line is drawn four times in black, offset by one pixel in each
                  // direction, and then once in white to give an outline. Lines enter from the
                  // bottom of creditsRect and rise 2 pixels per frame.
                  g.drawString(s, this.creditsRect[0] - 1, this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight, 0);
                  g.drawString(s, this.creditsRect[0] + 1, this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight, 0);
                  g.drawString(s, this.creditsRect[0], this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight - 1, 0);
                  g.drawString(s, this.creditsRect[0], this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight + 1, 0);
                  g.setColor(16777215);
                  g.drawString(s, this.creditsRect[0], this.creditsRect[1] + this.creditsRect[3] - this.creditsOffset + i * lineHeight, 0);
               }

               this.creditsOffset += 2;
               // Credits finish once the last line has scrolled past the top. That needs the box
               // height plus the full text height, for example 200 + 10 * 14 = 340 pixels, or 170
               // frames.
               if(this.creditsOffset > this.creditsRect[3] + this.lines.size() * lineHeight) {
                  this.creditsDone = true;
               }
            } else {
               // Characters are revealed column by column, right to left, 30 pixels apart. A
               // character is fully shown once revealed * revealRate reaches fadeCounter. The
               // first character not yet due is drawn through a shorter clip that changes with
               // fadeCounter % 3 to flicker, and drawing stops after it.
               int revealed = 0;

               for(int col = 0; col < this.charGrid.length; ++col) {
                  boolean done = false;

                  for(int row = 0; row < this.charGrid[col].length; ++row) {
                     ++revealed;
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
                        // The clip height 20 - (lineHeight + 4) / (1..3) can be zero or negative
                        // with a tall font. In that case nothing is drawn for the pending
                        // character.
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
         case 1511:
            this.paintMenu(g);
            break;
         case 2000:
            drawOutlinedText(g, 16777215, 0, dialogTexts[0], screenWidth / 2, screenHeight / 2 - 10, 17);
            drawOutlinedText(g, 16777215, 0, dialogTexts[1], screenWidth / 2, screenHeight / 2 + 10, 17);
            break;
         case 2009:
            g.setColor(16777215);
            g.setClip(20, 80, screenWidth - 40, screenHeight - 160);

            for(int i = 0; i < this.lines.size(); ++i) {
               String text = (String)this.lines.elementAt(i);
               // Story text scrolls up inside a clip with a 20-pixel side margin and an 80-pixel
               // top and bottom margin, and pageIndex is the scroll distance. Lines start at the
               // bottom edge of the clip.
               g.drawString(text, 20, screenHeight - 80 - this.pageIndex + i * lineHeight, 0);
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
         case 11111: {
            // Every option box is sized to the width of this one label plus 20 pixels. Longer
            // option texts overflow their box.
            int boxWidth = font.stringWidth("购买金币") + 20;
            int boxHeight = lineHeight + 6;
            int boxX = screenWidth / 2 - boxWidth / 2;
            // The first box ends 3 pixels above the middle of the screen, and each further box is
            // stacked boxHeight + 3 pixels lower.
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

         // The overlay dialog is drawn over every screen except the pause screen. It comes after
         // the switch so that it stays on top.
         if((this.dialogOpen || this.showStats) && this.state != 48) {
            this.paintDialog(g);
         }

         if(System.currentTimeMillis() - this.lastTick > 1000L) {
            this.lastTick = System.currentTimeMillis();
            this.cursorX = 0;
         }

         g.setColor(16711680);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.active = true;
   }

}
