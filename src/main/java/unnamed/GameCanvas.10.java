package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import mee.GameMIDlet;

/**
 * 游戏画布类,继承Canvas并实现Runnable接口
 */
public final class GameCanvas extends Canvas implements Runnable {

	/** 游戏画布单例实例 */
	public static GameCanvas instance;

	private static GameMIDlet midlet;

	private boolean started = false;
	
	/** 屏幕宽度 */
	public static int screenWidth = 240;

	/** 屏幕高度 */
	public static int screenHeight = 320;

	/** 默认字体 */
	public static final Font font = Font.getFont(0, 0, 8);

	/** 行高 */
	public static final int lineHeight = font.getHeight() + 2;

	/** CJK字符宽度 */
	public static final int cjkCharWidth = font.stringWidth("田");

	/**
	 * Runs during class initialization, so it reads instance before any constructor can have
	 * assigned it; the division also fails if frameDelay is 0.
	 */
	private static int frameDelay2 = 1000 / instance.frameDelay;

	private static  int renderCountPrev = 0;

	private static  int callCountPrev = 0;

	private static  int eventCountPrev = 0;

	private static int pageSize = 2;

	public int state;

	private int defaultScene = 101;

	public static int frameCounter = 0;

	public static int lastKey = 0;

	public static int margin = 0;
	private static boolean autoMode;
	private int cursorX;
	private int cursorX2;
	private String[] slotNames;
	static int hudHeight = 73;
	public boolean drawPending;
	private Animator hud;
	private int[] buttonRect;
	private String[] menuItems;
	private static String[] dialogTexts = { "主角挂了", "游戏结束" };
	private String[] menuLabels;
	private int[] clipRect;
	private int selectedIndex;
	public boolean dialogOpen2;
	private int selectedIndex2;
	private int targetIndex;
	private int[] targetList;
	private int listScroll;
	private ItemSlot currentItem;
	private int cursorIndex;
	private int progressY;
	private int actionCount;
	private EquipEntry battle;
	private int[][] gridCells;
	private static int[] pixelBuffer = new int[4800];
	private int pageIndex;
	public boolean paused;
	private int scoreValue;
	private int pendingRecord;
	private int dialogState;
	private int linesPerPage;
	private int currentColor;
	private int targetArea;
	private int cursorTileX;
	private int cursorTileY;
	private static Vector activeUnits;
	private static boolean overlayShown;
	public static PlayerSprite player;
	public static Hero[] characters;
	public static TileMap battleView;
	public static Vector effects2;
	public static Vector effects3;
	private BattleScreen encounter;
	Image cardImages[];
	private Image images[];
	private Player player2;
	private InputStream musicStream;
	public int pendingCode;
	private boolean hasDialogText;
	private String dialogTitle;
	private String dialogBody;
	static Vector allUnits;
	public static boolean enemiesActive;
	public static DialogEntry[] skillInfos;
	public static RecoveryItem[] stageInfos;
	public static Equipment[] stageDataList;
	public static EventInfo[] eventInfos;
	public static ItemInfo[] itemInfos;
	public static Stage[] shopInfos;
	public static Potion[] actorTable;
	public static Equipment2[] npcTable;
	public static Item2[] itemTable;
	public static Skill[] unitInfos;
	public static boolean fadeOut;
	private Image bgImage2;
	public static boolean fadeIn;
	public boolean hasTarget;
	private boolean scrollUp;
	private int[] layoutA;
	private int[] layoutB;
	private int barHeight;
	private boolean dialogOpen;
	private int dialogResult;
	private int dialogTarget;
	private int dialogStage;
	private int offsetX;
	private int offsetY;
	private boolean showGrid;

	private void loadTopImages() {
		images = new Image[3];
		for (int i = 0; i < images.length; i++) {
			images[i] = loadImage("/uitou" + i + ".png");
		}
	}

	private static void updateEffects2() {
		for (int i = 0; i < effects3.size(); i++) {
			Player2 player2;
			player2 = (Player2) effects3.elementAt(i);
			player2.update();
		}
	}

	private static String getCurrentTask() {
		String task = "无任务";
		// The loop does not stop at the first match, so with several missions at status 1 the last
		// one is shown.
		for (int i = 0; i < itemTable.length; i++) {
			if (itemTable[i].status == 1) {
				task = "当前任务：|" + itemTable[i].title;
			}
		}
		return task;
	}

	private void paintMenu(Graphics g) {
		battleView.drawBackdrop(g);
		battleView.drawEntities(g);

		if (enemiesActive) {
			// The map title box is drawn only when the player's height plus twice the margin
			// exceeds 45.
			if (player.getHeight() + margin + margin > 45) {
				drawPopupBox(g, screenWidth / 2 - (font.stringWidth(battleView.mapTitle) + 16) / 2, 15,
						font.stringWidth(battleView.mapTitle) + 16, lineHeight + 5);
				g.setColor(16777215);
				g.drawString(battleView.mapTitle, screenWidth / 2 - font.stringWidth(battleView.mapTitle) / 2, 19, 0);
			}
			g.setColor(0xffffff);
			g.drawString("菜单", 0, screenHeight  - lineHeight, 0);
		}
		if (showGrid) {
			// Tiles the 60x80 overlay, which fills all 4800 pixels of pixelBuffer, across the
			// screen; the <= adds one extra row and column so partial edges are covered.
			for (int i = 0; i <= screenWidth / 60; i++) {
				for (int j = 0; j <= screenHeight / 80; j++) {
					g.drawRGB(pixelBuffer, 0, 60, i * 60, j * 80, 60, 80, true);
				}
			}
		}
		if (fadeOut) {
			g.setColor(0, 0, 0);
			// The fill uses a fixed 240x320 area rather than screenWidth and screenHeight.
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0);
			g.drawImage(bgImage2, 0, 0, 0);
		}
		if (fadeIn) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
		}

		// Draws the letterbox bars at the top and bottom; barHeight 0 draws nothing visible.
		if (!fadeOut) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, barHeight);
			g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
		}
		if (drawPending) {
			paintHud(g);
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
			// A missing image becomes a 1x1 image, so callers never get null from an IOException.
			image = Image.createImage(1, 1);
		}
		return image;
	}

	private void loadMusic(int index) {
		// An existing player is kept; switchMusic closes it first so that a new track can load.
		if (player2 != null) {
			return;
		}
		try {
			musicStream = null;
			// Track 1 shares the file of track 0, so index 1 loads "/0.mid".
			if (index == 1) {
				index = 0;
			}
			musicStream =  this.getClass().getResourceAsStream("/" + index + ".mid");
			player2 = Manager.createPlayer(musicStream, "audio/midi");
			this.player2.realize();
			this.player2.prefetch();
			// A loop count of -1 makes the track repeat until stopped.
			this.player2.setLoopCount(-1);
			this.player2.setMediaTime(0L);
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
			if (this.player2 != null && this.player2.getState() == Player.STARTED) {
				this.player2.stop();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		
	}

	private void playMusic() {
		try {
			if (this.player2 == null) {
				return;
			}
			// Brings the player up from any earlier state through to STARTED; a STARTED or CLOSED
			// player is left alone.
			switch (this.player2.getState()) {
			case Player.UNREALIZED:
				this.player2.prefetch();
				this.player2.realize();
				this.player2.start();
				break;
			case Player.REALIZED:
				this.player2.prefetch();
				this.player2.start();
				break;
			case Player.PREFETCHED:
				this.player2.start();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void switchMusic(int index) {
		stopMusic();
		GameCanvas gameCanvas = this;
		try {
			if (gameCanvas.player2 != null) {
				gameCanvas.player2.stop();
				gameCanvas.player2.close();
				gameCanvas.player2 = null;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		loadMusic(index);
		// Loading leaves the track prefetched and stopped; it starts only when playMusic is
		// called.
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
		// Compares centre distances against half the summed sizes. Touching edges count as a
		// collision because the test uses <=, and odd sizes round down under integer division.
		int dx = Math.abs(x1 + w1 / 2 - (x2 + w2 / 2));
		int dy = Math.abs(y1 + h1 / 2 - (y2 + h2 / 2));
		if (dx <= (w1 + w2) / 2 && dy <= (h1 + h2) / 2) {
			return true;
		}
		return false;
	}

	/**
	 * 画布隐藏时调用
	 */
	protected final void hideNotify() {
		this.paused = true;
		resetCounters();
		// Remembers the state in effect before the pause only once, so hiding the canvas twice
		// does not overwrite it with 48.
		if (state != 48) {
			pendingCode = state;
		}
		state = 48;
		stopMusic();
	}

	/**
	 * 画布显示时调用
	 */
	protected final void showNotify() {
		this.paused = false;
	}

	public final void setTarget(int area, int tileX, int tileY, int extra) {
		this.cursorTileX = tileX;
		this.cursorTileY = tileY;
		state = 22;
		this.targetArea = area;
	}

	/**
	 * 显示对话框
	 * @param title 对话框标题
	 * @param body 对话框内容
	 */
	public final void showDialog(String title, String body) {
		this.dialogTitle = title;
		this.dialogBody = body;
		hasDialogText = true;
		// The dialog text is stored before enterLevel so that the next scene can show it.
		enterLevel(3, 2, 50);
	}

	public static Sprite getHero() {
		return player;
	}

	private static void loadStrings() {
		try {
			DataInputStream input;
			input = GameUtil.openResource("/" + ObjectKinds.npcKind + ".bin");
			input.readUTF();
			int count;
			// Every loader reads and drops a leading UTF header, then reads an int count before
			// the entries.
			skillInfos = new DialogEntry[count = input.readInt()];
			for (int i = 0; i < count; ++i) {
				skillInfos[i] = new DialogEntry(input.readUTF(), input.readUTF(), input.readUTF());
			}
			// Any read failure is swallowed, leaving the table partly filled, with null entries
			// after the failing one.
			input.close();
		} catch (Exception e) {
		}
	}

	private static void loadItems() {
		try {
			DataInputStream input;
			input = GameUtil.openResource("/" + ObjectKinds.magicKind + ".bin");
			input.readUTF();
			int count;
			unitInfos = new Skill[count = input.readInt()];
			for (int i = 0; i < count; ++i) {
				unitInfos[i] = new Skill(input.readInt(), input.readInt(), input.readUTF(), input.readUTF(), input.readInt(),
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
			DataInputStream input;
			input = GameUtil.openResource("/" + ObjectKinds.missionKind + ".bin");
			input.readUTF();
			int count;
			itemTable = new Item2[count = input.readInt()];
			for (int i = 0; i < count; ++i) {
				itemTable[i] = new Item2(input.readInt(), input.readInt(), input.readUTF(), input.readUTF());

				Item2 item2 = itemTable[i];
				DataInputStream dataInputStream = input;
				Item2 entry = item2;
				entry.scene = new SceneData();
				SceneData sceneData2 = entry.scene;
				DataInputStream input2 = dataInputStream;
				SceneData sceneData = sceneData2;
				int count1;
				// Sub-counts in a mission entry are single signed bytes, so a section holds at
				// most 127 entries.
				sceneData.sprites = new Bonus[count1 = input2.readByte()];
				for (int m = 0; m < count1; ++m) {
					Bonus bonus;
					(bonus = new Bonus()).read(input2);
					sceneData.sprites[m] = bonus;
				}
				sceneData.events = new ObjectType[count1 = input2.readByte()];
				for (int m = 0; m < count1; ++m) {
					ObjectType objectType;
					(objectType = new ObjectType()).readFrom(input2, true);
					sceneData.events[m] = objectType;
				}

				entry.updater = new AttributeUpdater();
				AttributeUpdater attributeUpdater2 = entry.updater;
				DataInputStream input3 = dataInputStream;
				AttributeUpdater attributeUpdater = attributeUpdater2;
				attributeUpdater.items = new Bonus[count1 = input3.readByte()];
				for (int m = 0; m < count1; ++m) {
					Bonus bonus;
					(bonus = new Bonus()).read(input3);
					attributeUpdater.items[m] = bonus;
				}
				attributeUpdater.attributes = new ObjectType[count1 = input3.readByte()];
				for (int m = 0; m < count1; ++m) {
					ObjectType objectType;
					(objectType = new ObjectType()).readFrom(input3, true);
					attributeUpdater.attributes[m] = objectType;
				}
				attributeUpdater.objects = new Event[count1 = input3.readByte()];
				for (int m = 0; m < count1; ++m) {
					Event event;
					event = new Event();
					// Only the int is consumed here; the Event is created with default fields and
					// the value is dropped.
					input3.readInt();
					attributeUpdater.objects[m] = event;
				}
				// A trailing int ends each mission entry and is read only to keep the stream
				// aligned for the next entry.
				input3.readInt();
			}
			input.close();
		} catch (Exception e) {
		}
	}

	private static void loadStages() {
		try {
			DataInputStream input;
			input = GameUtil.openResource("/" + ObjectKinds.itemKind + ".bin");
			input.readUTF();
			int count;
			stageInfos = new RecoveryItem[count = input.readInt()];
			actorTable = new Potion[count];
			for (int i = 0; i < count; ++i) {
				stageInfos[i] = new RecoveryItem(i, input.readUTF(), input.readUTF(), input.readInt(),
						input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt());

				// Potions mirror the recovery item at the same index, so both tables always have
				// the same length and order.
				actorTable[i] = new Potion(i, stageInfos[i].name, stageInfos[i].description,
						stageInfos[i].cost, stageInfos[i].hpRestore, stageInfos[i].rageRestore, stageInfos[i].priority);
			}
			stageDataList = new Equipment[count = input.readInt()];
			npcTable = new Equipment2[count];
			for (int count2 = 0; count2 < count; ++count2) {
				stageDataList[count2] = new Equipment(count2);
				stageDataList[count2].readFrom(input);
				// Only stats 0 to 3, 9 and 13 are copied into the Equipment2 view.
				npcTable[count2] = new Equipment2(count2, stageDataList[count2].name, stageDataList[count2].description,
						stageDataList[count2].slot, stageDataList[count2].tier, stageDataList[count2].price,
						stageDataList[count2].stats[0], stageDataList[count2].stats[1], stageDataList[count2].stats[2],
						stageDataList[count2].stats[3], stageDataList[count2].stats[9], stageDataList[count2].stats[13]);
			}
			eventInfos = new EventInfo[count = input.readInt()];
			for (int count2 = 0; count2 < count; ++count2) {
				eventInfos[count2] = new EventInfo(count2, input.readUTF(), input.readUTF(), input.readInt());
			}

			itemInfos = new ItemInfo[count = input.readInt()];
			for (int count2 = 0; count2 < count; ++count2) {
				itemInfos[count2] = new ItemInfo(count2, input.readUTF(), input.readUTF(), input.readInt(),
						input.readInt(), input.readInt());
			}

			input.close();
		} catch (Exception e) {
		}
	}

	private static void loadShops() {
		try {
			DataInputStream input;
			input = GameUtil.openResource("/" + ObjectKinds.boxKind + ".bin");
			input.readUTF();
			shopInfos = new Stage[input.readInt()];
			for (int i = 0; i < shopInfos.length; i++) {
				shopInfos[i] = new Stage();
				shopInfos[i].read(input);
			}
			input.close();
		} catch (Exception e) {
		}
	}

	public static Record loadRecord(int index) {
		Record record = null;
		try {
			DataInputStream input;
			input = GameUtil.openResource("/" + ObjectKinds.enemyKind + ".bin");
			input.readUTF();
			// The file's record count comes before the records; an index at or past it returns
			// null without reading further.
			if (index >= input.readInt()) {
				return null;
			}
			int i = 0;
			// Records are variable length, so each earlier one is skipped field by field; the skip
			// sizes must stay in step with the layout Record.read expects.
			while (i < index) {
				DataInputStream input2 = input;
				input.readUTF();
				input2.readUTF();
				input2.skip(8);
				input2.readUTF();
				// The byte read here is an entry count, and each entry takes 5 bytes; a count of 3
				// skips 15 bytes.
				input2.skip(input2.readByte() * 5);
				input2.skip(8);
				input2.skip(input2.readByte() * 6);
				input2.readUTF();
				// One 4-byte int per attribute name, so with 10 names this skips 40 bytes.
				input2.skip(AttributeNames.attributeNames.length << 2);
				++i;
			}
			record = new Record(index);
			record.read(input);
			input.close();
		} catch (Exception e) {
		}
		return record;
	}

	public static PlayerInfo loadPlayer(int index, int level) {
		PlayerInfo playerInfo = null;
		// Levels are 1-based for callers but 0-based in the file; level 1 skips no blocks.
		level--;
		try {
			DataInputStream input;
			input = GameUtil.openResource("/player" + index + ".bin");
			input.readUTF();
			String name = input.readUTF();
			input.readUTF();
			short maxLevel = 0;
			// Levels past the stored maximum are clamped to it.
			if (level > (maxLevel = input.readShort())) {
				level = maxLevel;
			}
			for (int i = 0; i < level; i++) {
				DataInputStream input4 = input;
				// Each level block holds one int per attribute plus 4 more bytes; with 10
				// attributes each level skips 44 bytes.
				input.skip((AttributeNames.attributeNames.length << 2) + 4);
			}
			playerInfo = new PlayerInfo();
			playerInfo.name = name;
			playerInfo.readFrom(input);
			input.close();
		} catch (IOException e) {
		}
		return playerInfo;
	}

	public static Walker findUnit(int index) {
		for (int i = 0; i < allUnits.size(); i++) {
			Sprite sprite;
			// Matches on layer, and the first match is cast to Walker, so any sprite in allUnits
			// with that layer must be a Walker.
			if ((sprite = (Sprite) allUnits.elementAt(i)).layer != index) {
				continue;
			}
			return (Walker) sprite;
		}
		return null;
	}

	public static boolean hasBuilding() {
		for (int i = 0; i < activeUnits.size(); i++) {
			Walker walker;
			// Phase 12 marks the unit that this check looks for.
			if ((walker = (Walker) activeUnits.elementAt(i)).phase != 12) {
				continue;
			}
			return true;
		}
		return false;
	}

	public final void updateMission() {
		encounter.release();
		// When the encounter has ended, resources are released and track 3 is loaded; otherwise
		// the game returns to state 1511 with track 1.
		if (encounter.pendingEnd) {
			releaseResources();
			state = 2000;
			switchMusic(3);
			if (autoMode) {
				playMusic();
			}
		} else {
			state = 1511;
			int i2 = 0;
			for (; i2 < characters.length; i2++)
				if (characters[i2].maxAttack == 0) {
					characters[i2].maxAttack = 1;
				}
			switchMusic(1);
			if (autoMode)
				playMusic();
		}
	}

	public final void showSplashImage(String image) {
		fadeOut = true;
		bgImage2 = loadImage("/" + image + ".png");
	}

	public static void setFullScreen(boolean full) {
		fadeIn = full;
	}

	public final void setLayout(int[] layout) {
		layoutB = layout;
		// The scroll direction comes from comparing the new layout's second value with the current
		// one; when they are equal, scrollUp is true.
		if (layoutB[1] > layoutA[1])
			scrollUp = false;
		else
			scrollUp = true;
		barHeight = layoutA[1];
		hasTarget = true;
	}

	public final void showText(String text, int mode, int result, int target, boolean boxing) {
		dialogOpen = true;
		resetCounters();
		this.dialogResult = result;
		this.dialogTarget = target;
		this.dialogStage = mode;
		wrapTextToBox(text, screenWidth - 50);
	}

	public static void clearUnits() {
		// Starts at 1 because element 0 is taken to be the player, which is re-added below.
		for (int m = 1; m < allUnits.size(); m++) {
			Walker walker;
			(walker = (Walker) allUnits.elementAt(m)).playSound();
		}
		// Afterwards both lists hold only the player, marked active.
		activeUnits.removeAllElements();
		allUnits.removeAllElements();
		((PlayerSprite) player).active = true;
		activeUnits.addElement(player);
		allUnits.addElement(player);
	}

	public static boolean hasPendingEvents() {
		if (effects2.size() == 0) {
			return false;
		}
		return true;
	}

	public final void setOffset(int offsetX, int offsetY) {
		overlayShown = true;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final void setFade(boolean isBlack, int type) {
		this.showGrid = isBlack;
		if (type == 0) {
			int i = 0;
			// Fills the whole overlay with one ARGB colour: semi-transparent yellow for type 0,
			// otherwise translucent black. drawRGB is called with alpha processing on, so the
			// alpha byte takes effect.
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

	public final void setTargetList(int dir, int[] targets) {
		state = 49;
		targetIndex = dir;
		targetList = targets;
		selectedIndex2 = 0;
		selectedIndex = 0;
		listScroll = 0;
	}

	
	
}
