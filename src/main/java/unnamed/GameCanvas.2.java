package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import mee.GameMIDlet;

public final class GameCanvas extends Canvas implements Runnable 
{
  public static GameCanvas instance;
  private static GameMIDlet midlet;
  private static long startTime;
  private boolean started = false;
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  public static final int lineHeight = (font = Font.getFont(0, 0, 8)).getHeight() + 2;
  public static final int cjkCharWidth = font.stringWidth("田");
  private static int renderCount = 0;
  private static int callCount = 0;
  private static int eventCount = 0;
  private static int renderCountPrev = 0;
  private static int callCountPrev = 0;
  private static int eventCountPrev = 0;
  private static int pageSize = 2;
  public int state;
  private int defaultScene = 101;
  private int lives = 3;
  public static int frameCounter = 0;
  public static int goldCount = 0;
  public static int lastKey = 0;
  static Random random = new Random();
  private long lastTick;
  private int cursorX2;
  private int cursorY;
  private int selectedIndex;
  private boolean[] slotUsed;
  private String[] slotNames;
  static int hudHeight = 73;
  private int frameCount;
  private Animator hud;
  private String[] hints;
  private int cardScroll;
  private int pageIndex;
  private Vector lines;
  private int pageIndex2;
  private char[] charCodes;
  private int charIndex;
  private int currentColor;
  private static Vector activeUnits;
  public int spawnX;
  private Message[] effects;
  private int alignSide;
  public static PlayerSprite player;
  public static int[] groupEnabled;
  public static Hero[] characters;
  public static Equipment2[][] equipment;
  public static TileMap battleView;
  Inventory inventory;
  public static PathFinder controller;
  private Image bgImage;
  private Image arrowSheet;
  private Image logoImage;
  private Animator cartonSprite;
  private Image bottomBar;
  private Image nameBox;
  static BitmapFont textRenderer;
  static Vector allUnits;
  public static DialogEntry[] skillInfos;
  public static Stage[] shopInfos;
  public static Potion[] actorTable;
  public static Equipment2[] npcTable;
  public static Item2[] itemTable;
  public static boolean fadeOut;
  public static boolean fadeIn;
  private int barHeight;

  protected final void pointerReleased(int x, int y) {
    cursorX2 = x;
    cursorY = y;
    System.out.println(new StringBuffer().append("{").append(0).append(",").append(0).append(",").append(cursorX2).append(",").append(cursorY).append("}").toString());
  }
  protected final void pointerDragged(int x, int y) {
    cursorX2 = x;
    cursorY = y;
  }

  private void enterLevel(int scene, int state, int lives) {
    defaultScene = scene;
    this.state = state;
    this.lives = lives;
    resetCounters();
    System.gc();
    if (this.state == 2) {
      // pick a random hint to show while loading
      int length = hints.length;
      int nextInt;
      // If nextInt returns Integer.MIN_VALUE, negating it leaves it negative. The remainder is
      // then negative and indexing hints would throw.
      if ((nextInt = random.nextInt()) < 0) {
        nextInt = -nextInt;
      }
      // Hints must be non-empty here, because a length of 0 makes the remainder throw
      // ArithmeticException.
      selectedIndex = nextInt % length;
      wrapTextBuffer(hints[selectedIndex], screenWidth - 50);
    }
  }

  private void loadAchievements(boolean flag) {
    try {
      Object unused1 = null;
      Object unused2 = null;
      RecordStore store = RecordStore.openRecordStore("bai", true);
      Object unused3 = null;
      // A fresh store has no records, so every slot is marked unused and labelled "无". Otherwise
      // record 1 holds the slotUsed booleans followed by the slotNames strings.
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
      Exception failure = e;
      e.printStackTrace();
    }
  }

  private void saveAchievements() {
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
      // The first save adds record 1, and later saves overwrite it, so each store holds one
      // record.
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
      Exception failure = e;
      e.printStackTrace();
    }
  }

  private void loadGame(int slot, boolean flag) {
    try {
      Object unused1 = null;
      Object unused2 = null;
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);
      Object unused3 = null;
      // An empty store leaves the player, the map and all tables untouched. The store is still
      // created because it is opened with createIfNecessary true.
      if (store.getNumRecords() != 0) {
        byte[] bs1 = new byte[store.getRecordSize(1)];
        store.getRecord(1, bs1, 0);
        ByteArrayInputStream stream = new ByteArrayInputStream(bs1);
        DataInputStream stream1;
        int mapIndex = (stream1 = new DataInputStream(stream)).readInt();
        int col = stream1.readInt();
        int row = stream1.readInt();
        int frameIndex = stream1.readInt();
        barHeight = 0;
        // snap the saved position to the centre of its 16px tile
        (player = new PlayerSprite()).setSize((col / 16 << 4) + 8, (row / 16 << 4) + 8);
        player.setFrameIndex(frameIndex);
        activeUnits.addElement(player);
        allUnits.addElement(player);
        for (int idx = 0; idx < groupEnabled.length; idx++) {
          groupEnabled[idx] = stream1.readInt();
        }
        for (int idx = 0; idx < itemTable.length; idx++) {
          itemTable[idx].count = stream1.readInt();
        }
        inventory = new Inventory();
        int entryCount = stream1.readInt();
        for (int idx = 0; idx < entryCount; idx++) {
          int kind = stream1.readInt();
          int index = stream1.readInt();
          // Kind 0 indexes actorTable and kind 1 indexes npcTable; any other kind is read and
          // skipped.
          if (kind == 0) {
            inventory.add(actorTable[index]);
          }
          else if (kind == 1) {
            inventory.add(npcTable[index]);
          }
        }
        for (int idx = 0; idx < equipment.length; idx++) {
          for (int sub = 0; sub < equipment[idx].length; sub++) {
            int kind;
            if ((kind = stream1.readInt()) != -1) {
              // A -1 leaves the slot as it was; the slot is not set to null, so a stale entry in
              // equipment survives a load.
              equipment[idx][sub] = npcTable[kind];
            }
          }
        }
        for (int idx = 0; idx < characters.length; idx++) {
          int kind = stream1.readInt();
          (characters[idx] = new Hero()).load(idx, kind);
          characters[idx].maxAttack = stream1.readInt();
          characters[idx].maxDefense = stream1.readInt();
          characters[idx].bonusA = stream1.readInt();
          characters[idx].exp = stream1.readInt();
        }
        Hero.totalCount = stream1.readInt();
        for (int idx = 0; idx < shopInfos.length; idx++) {
          shopInfos[idx].unlocked = stream1.readBoolean();
        }
        (battleView = new TileMap()).enterMap(mapIndex, player);
        controller = new PathFinder(battleView);
      }
      store.closeRecordStore();
    }
    catch (Exception e) {
      Exception failure = e;
      e.printStackTrace();
    }
  }

  private void saveGame(int slot) {
    try {
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream stream1;
      (stream1 = new DataOutputStream(stream)).writeInt(battleView.mapIndex);
      stream1.writeInt(player.getX());
      stream1.writeInt(player.getY());
      stream1.writeInt(player.frame);
      for (int idx = 0; idx < groupEnabled.length; idx++) {
        stream1.writeInt(groupEnabled[idx]);
      }
      for (int idx = 0; idx < itemTable.length; idx++) {
        stream1.writeInt(itemTable[idx].count);
      }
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
        // Level is written here, and loadGame passes it to Hero.load as the kind argument before
        // reading the remaining four stats.
        stream1.writeInt(characters[idx].level);
        stream1.writeInt(characters[idx].maxAttack);
        stream1.writeInt(characters[idx].maxDefense);
        stream1.writeInt(characters[idx].bonusA);
        stream1.writeInt(characters[idx].exp);
      }
      stream1.writeInt(Hero.totalCount);
      for (int idx = 0; idx < shopInfos.length; idx++) {
        stream1.writeBoolean(shopInfos[idx].unlocked);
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
      Exception failure = e;
      e.printStackTrace();
    }
  }

  public static final void resetCounters() {
    renderCount = 0;
    callCount = 0;
    eventCount = 0;
    renderCountPrev = 0;
    callCountPrev = 0;
    eventCountPrev = 0;
  }

  // maps a raw key code to the game's key bit flag
  private static final int keyToFlag(int key) {
    // Negative codes are folded to positive, so a soft-key code of -5 and a plain 5 map to the
    // same flag.
    int code = key < 0 ? -key : key;
    int flag = 0;
    if (code == 35 || code == 106) {
      flag = 131072;
    }
    else if (code == 42 || code == 117) {
      flag = 65536;
    }
    else if (code == 53 || code == 103) {
      flag = 32768;
    }
    else if (code == 50 || code == 116) {
      flag = 2048;
    }
    else if (code == 56 || code == 98) {
      flag = 4096;
    }
    else if (code == 52 || code == 102) {
      flag = 8192;
    }
    else if (code == 54 || code == 104) {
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
    else if (code >= 48 && code <= 57) {
      flag = 1 << code - 47;
    }
    else {
      // Codes that match nothing else are interpreted by pageSize. Values 0, 2, 4 and 5 share one
      // table, and 1 and 3 each have their own. Any other value, and any code not listed, returns
      // 0.
      switch (pageSize) {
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

  private void paintHud(Graphics graphics) {
    int barY;
    int screenW;
    int barTop;
    int pad;
    if (fadeOut || fadeIn) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
    }
    Graphics hudGraphics;
    for (int i = 0; i < 2; i++) {
      if (effects[i] != null) {
        effects[i].paint(hudGraphics = graphics);
        // The F10 marker is shown only for message 0 while every item count is zero. Positions
        // below 5 use clip 0 on the left, and the rest use clip 1 on the right.
        if (effects[i].messageId == 0 && allCountersZero()) {
          hud = new Animator("F10");
          if (effects[i].position < 5) {
            hud.setClip(0);
            hud.draw(hudGraphics, screenWidth / 2 - (screenWidth / 2 - 120), screenHeight - 100 - hudHeight);
          }
          else {
            hud.setClip(1);
            hud.draw(hudGraphics, screenWidth / 2 + (screenWidth / 2 - 120), screenHeight - 100 - hudHeight);
          }
        }
      }
    }
    barY = screenHeight - bottomBar.getHeight();
    barTop = barY;
    // The middle of the bar is tiled with 60px slices taken from the sheet's second column. The
    // end caps are then drawn at both edges, with the right one drawn through transform 2.
    int tileCount = ((screenW = screenWidth) - 120) / 60;
    for (int k = 0; k < tileCount + 1; k++) {
      drawImageClipped(graphics, bottomBar, 60, 0, 60, bottomBar.getHeight(), 60 + k * 60, barTop, 0);
    }
    drawImageClipped(graphics, bottomBar, 0, 0, 60, bottomBar.getHeight(), pad = 0, barY, 0);
    drawRegionClipped(graphics, bottomBar, 0, 0, 60, bottomBar.getHeight(), 2, pad + screenW - 60, barTop, 0);
    // A two-character title always uses the fixed 62px box, and its text is placed at a fixed
    // offset rather than centred.
    if (currentTitle().length() == 2) {
      graphics.drawImage(nameBox, alignSide == 0 ? 0 : screenWidth - 62, screenHeight - hudHeight - 29, 0);
      textRenderer.drawText(graphics, currentTitle(), alignSide == 0 ? 12 : screenWidth - 50, screenHeight - hudHeight - 29 + 10, 10);
    }
    else {
      // name box grows in 23px segments between its two end caps
      int textWidth;
      int boxWidth;
      // The width is rounded to 39 plus a whole number of 23px segments, and never less than 62.
      // For example, an 8-glyph title with a glyph width of 12 gives textWidth 116, so (116-39)/23
      // = 3 and the box is 3*23+39 = 108.
      if ((boxWidth = ((textWidth = currentTitle().length() * textRenderer.glyphWidth + 20) - 39) / 23 * 23 + 39) <= 62) {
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
      textRenderer.drawText(graphics, currentTitle(), alignSide == 0 ? (boxWidth - textWidth) / 2 + 10 : screenWidth - boxWidth + (boxWidth - textWidth) / 2 + 10, screenHeight - hudHeight - 29 + 10, 0);
    }
    graphics.setColor(currentColor);
    int endLine;
    // Each page shows two lines. For example, page 3 covers lines 6 and 7, so endLine is 8, capped
    // at the line count.
    if ((endLine = (pageIndex2 << 1) + 2) > lines.size()) {
      endLine = lines.size();
    }
    Vector lineList = lines;
    int startPage = pageIndex2;
    Vector lineVector = lineList;
    GameCanvas canvas = this;
    int totalChars = 0;
    // This counts the characters on all earlier pages, so charIndex lines up with charCodes at the
    // first character of this page.
    for (int idx = 0; idx < startPage << 1; idx++) {
      totalChars += ((String)lineVector.elementAt(idx)).length();
    }
    // replay color codes from earlier pages so the current color is right
    for (int idx = 0; idx < totalChars; idx++) {
      if (ColorTable.indexOf(canvas.charCodes[idx]) != -1) {
        canvas.currentColor = ColorTable.colors[ColorTable.indexOf(canvas.charCodes[idx])];
      }
    }
    charIndex = totalChars;
    // frameCount grows by one per paint and acts as the typewriter reveal count. Each full line
    // uses up its length, and the first line that is only partly shown ends the paint.
    frameCount++;
    int visibleChars = frameCount;
    Object unused4 = null;
    int lineIdx = pageIndex2 << 1;
    while (lineIdx < endLine) {
      String line = (String)lines.elementAt(lineIdx);
      Object unused5 = null;
      if (visibleChars > line.length()) {
        visibleChars -= line.length();
        int penX = 7;
        for (int ci = 0; ci < line.length(); ci++) {
          char charAt = line.charAt(ci);
          // Colour codes are looked up by overall character position in charCodes rather than by
          // the character being drawn.
          if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
            graphics.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
          }
          graphics.drawChar(charAt, penX, screenHeight - hudHeight + 7 + (lineIdx - (pageIndex2 << 1)) * lineHeight, 0);
          penX += graphics.getFont().charWidth(charAt);
          charIndex++;
        }
        lineIdx++;
        continue;
      }
      String partial = line.substring(0, visibleChars);
      int penX = 7;
      for (int ci = 0; ci < partial.length(); ci++) {
        char charAt = partial.charAt(ci);
        if (ColorTable.indexOf(charCodes[charIndex]) != -1) {
          graphics.setColor(ColorTable.colors[ColorTable.indexOf(charCodes[charIndex])]);
        }
        graphics.drawChar(charAt, penX, screenHeight - hudHeight + 7 + (lineIdx - (pageIndex2 << 1)) * lineHeight, 0);
        penX += graphics.getFont().charWidth(charAt);
        charIndex++;
      }
      return;
    }
  }

  private static boolean allCountersZero() {
    for (int i = 0; i < itemTable.length; i++) {
      if (itemTable[i].count != 0) {
        return false;
      }
    }
    return true;
  }
  private String currentTitle() {
    if (allCountersZero()) {
      // With every item count at zero, entry 0's speaker "葬影" is shown as "炎影" instead.
      if (spawnX == 0 && skillInfos[spawnX].speaker.equals("葬影")) {
        return "炎影";
      }
      return skillInfos[spawnX].speaker;
    }
    return skillInfos[spawnX].speaker;
  }

  private void releaseMenuImages() {
    bgImage = null;
    arrowSheet = null;
    // Analytics.release is called only when the sprite was actually loaded, so releasing twice in
    // a row is harmless.
    if (cartonSprite != null) {
      Analytics.release("carton");
    }
    cartonSprite = null;
  }

  private void loadMenuImages() {
    bgImage = loadImage("/mainmenubeijing.png");
    cartonSprite = new Animator("carton");
    arrowSheet = loadImage("/mainmenudi.png");
    logoImage = loadImage("/mainmenuzi1.png");
  }
}
