/*
 * Loads one map at a time from a binary resource, slicing tile sheets into per-tile images and
 * building tile layers, a passability grid, sprite lists, exits, triggers and chests, then draws
 * the map through an off-screen ring buffer. enterMap clears the old map, reads the stream
 * sections in a fixed order, centres the camera on the commander and redraws the whole buffer.
 * After loading, updateScroll compares GameCanvas.scrollX and scrollY with their previous values
 * and redraws only the tile strips the move uncovered. rebuildDrawQueue steps animations and
 * depth-sorts sprites, and drawBuffer blits the ring and paints them. Map and tile sizes are
 * static fields shared with other code, and the draw and animation methods need a loaded map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds the current map, but the map and tile dimensions are static, so loading a map
 * changes them for every reader of TileMap.
 */
public final class TileMap
{
    /**
     * Map size in tiles, set by loadTileData; pixelWidth, pixelHeight, clampScroll, isBlocked and
     * the draw loops all bound their work with these.
     */
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Tile size in pixels, starting at 16; loadTileData overwrites both with the values in the map
     * file. The constructor sizes the buffer from whatever values are current when it runs.
     */
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /**
     * Off-screen tile image used as a wrapping ring: offsetX and offsetY mark where the view's
     * top-left corner sits inside it, and drawBuffer unrolls it onto the screen.
     */
    public Image buffer;
    private Graphics bufferGraphics;
    /**
     * Ring origin in pixels; updateScroll keeps each from 0 up to, but not including, the buffer
     * size, and drawTiles resets both to 0.
     */
    private int offsetX;
    private int offsetY;
    /**
     * -1 means no theme; loadTileData sets 0, 1 or 2 from the first sheet name that matches one of
     * its name pairs.
     */
    int themeIndex;
    int mapIndex;
    private String[] mapNames;
    private String[] tileSheetNames;
    /**
     * Read from the map file right after the sheet names.
     */
    String mapTitle;
    private int layerCount;
    /**
     * Indexed [layer][row][column]; a null cell draws nothing, letting lower layers show through.
     */
    private MapTile[][][] tiles;
    /**
     * Indexed [row][column] and read by isBlocked.
     */
    private boolean[][] passable;
    /**
     * NPC sprites are painted under the draw queue, object sprites are entered into the queue, and
     * overlay sprites are painted last over everything.
     */
    private MapSprite[] npcSprites;
    private MapSprite[] objectSprites;
    private MapSprite[] overlaySprites;
    /**
     * Parallel to exitMarkers: the marker at index i belongs to the exit at index i.
     */
    public MapExit[] exits;
    public MapSprite[] exitMarkers;
    /**
     * Maps a spawn record's direction byte onto the value handed to spawnUnit: 0 gives 2, 1 gives
     * 1, 2 gives 3, 3 gives 4.
     */
    private int[] directionMap;
    public Vector triggers;
    /**
     * Scratch values for updateScroll: the buffer row or column before and after a move, and the
     * offset before it was wrapped.
     */
    private int prevColumn;
    private int prevRow;
    private int column;
    private int row;
    private int unwrappedY;
    private int unwrappedX;
    /**
     * Sprites painted between the NPCs and the overlays; rebuildDrawQueue refills it and clearMap
     * empties it.
     */
    private Vector drawQueue;

    static {
        new Random();
    }
    
    public TileMap() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.themeIndex = -1;
        this.mapNames = new String[] { "shanding", "shanyao", "shangu", "xuanhudong", "jiuhuzhen", "huwangfu", "qingyinglin", "qingliugu", "xinghejian", "zangjiegang", "zangjiacun", "zangjieqiu", "zangfu", "minju01", "minju", "mishi", "didao", "huihundong00", "huihundong01", "huihundong02", "shangdian", "tianmenggu", "tianmengzhai", "shanfeng" };
        this.layerCount = 0;
        this.directionMap = new int[] { 2, 1, 3, 4 };
        this.triggers = new Vector(10, 10);
        this.prevColumn = 0;
        this.prevRow = 0;
        this.column = 0;
        this.row = 0;
        this.drawQueue = new Vector();
        // Screen size rounded up to whole tiles plus one spare tile: a 176-pixel width gives (191
        // / 16) * 16 + 16 = 192.
        final int bufferWidth = (GameCanvas.screenWidth + 15) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth;
        final int bufferHeight = (GameCanvas.screenHeight + 15) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight;
        this.buffer = Image.createImage(bufferWidth, bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
    }
    
    /**
     * Replaces the current map with map number index. The stream sections are read in file order:
     * tiles, spawns, triggers, then map objects. loadChests reads nothing, so it can sit between
     * them, but the other calls must not be reordered.
     */
    public final void enterMap(final int index, final PlayerSprite commander) {
        // Releases the previous map's sprites and resets themeIndex, which loadTileData needs at
        // -1 to choose a theme.
        this.clearMap();
        // Emptied here because loadTileData appends the new map's enemies to this shared vector.
        GameCanvas.enemies.removeAllElements();
        this.mapIndex = index;
        this.offsetX = 0;
        this.offsetY = 0;
        try {
            // The resource is "/map_" plus the name at index plus ".map"; an index outside
            // mapNames throws inside the try and is handled like any other load error.
            final String path = "/map_" + this.mapNames[this.mapIndex];
            final InputStream resourceAsStream = "".getClass().getResourceAsStream(path + ".map");
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            this.loadTileData(dataInputStream);
            this.loadSpawns(dataInputStream);
            this.loadTriggers(dataInputStream);
            this.loadChests();
            this.loadExits(dataInputStream);
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        // Runs after loadSpawns so the camera uses positions from the new map; drawTiles then
        // redraws the whole buffer at that scroll.
        clampScroll(commander);
        this.drawTiles(this.bufferGraphics);
        // Type 1 triggers fire on entering, after the new map is drawn into the buffer.
        this.updateTriggers();
    }
    
    /**
     * Fires, in list order, every trigger whose type is 1; triggers of other types are not touched
     * here.
     */
    private void updateTriggers() {
        for (int i = 0; i < this.triggers.size(); ++i) {
            final ScriptEvent scriptEvent;
            if ((scriptEvent = (ScriptEvent)this.triggers.elementAt(i)).type == 1) {
                scriptEvent.trigger();
            }
        }
    }
    
    /**
     * The count is a signed byte, so at most 127 exits are read. Each exit gets a "M14" marker
     * effect.
     */
    private void loadExits(final DataInputStream dataInputStream) throws IOException {
        this.exits = new MapExit[dataInputStream.readByte()];
        this.exitMarkers = new MapSprite[this.exits.length];
        for (int i = 0; i < this.exits.length; ++i) {
            // Arguments are evaluated left to right, so the record is read as a string followed by
            // four ints, matching the constructor's parameter order.
            this.exits[i] = new MapExit(dataInputStream.readUTF(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt());
            this.exitMarkers[i] = new MapSprite(0, "M14");
            // The marker's pixel position comes from the exit's tileX and tileY fields scaled by the
            // tile width. It is centred horizontally in the tile and sits one tile further down.
            this.exitMarkers[i].setPosition(this.exits[i].tileX * TileMap.tileWidth + TileMap.tileWidth / 2, this.exits[i].tileY * TileMap.tileWidth + TileMap.tileWidth);
        }
    }
    
    /**
     * Calls releasePack on every sprite and marker before dropping the arrays. Each array is
     * null-checked here, but the draw and animation methods assume they are non-null.
     */
    public final void clearMap() {
        // Tiles and passability go first; each sprite group gets releasePack before its array is
        // set to null.
        this.tiles = null;
        this.passable = null;
        this.drawQueue.removeAllElements();
        if (this.npcSprites != null) {
            for (int i = 0; i < this.npcSprites.length; ++i) {
                this.npcSprites[i].releasePack();
            }
        }
        if (this.objectSprites != null) {
            for (int j = 0; j < this.objectSprites.length; ++j) {
                this.objectSprites[j].releasePack();
            }
        }
        if (this.overlaySprites != null) {
            for (int k = 0; k < this.overlaySprites.length; ++k) {
                this.overlaySprites[k].releasePack();
            }
        }
        if (this.exitMarkers != null) {
            for (int l = 0; l < this.exitMarkers.length; ++l) {
                this.exitMarkers[l].releasePack();
            }
        }
        this.npcSprites = null;
        this.objectSprites = null;
        this.overlaySprites = null;
        this.exits = null;
        this.exitMarkers = null;
        // Reset so the next loadTileData can pick a theme, since it only sets one while the value
        // is -1.
        this.themeIndex = -1;
        GameCanvas.splashShown = false;
        GameCanvas.blackScreen = false;
    }
    
    private void loadTileData(final DataInputStream dataInputStream) throws IOException {
        // Layout of this section: sheet count byte, sheet names, map title, tile width and height,
        // map size, layer count, tile indices, transforms, passability, optional enemies, then the
        // NPC, object and overlay sprite lists.
        this.tileSheetNames = new String[dataInputStream.readByte()];
        for (int i = 0; i < this.tileSheetNames.length; ++i) {
            this.tileSheetNames[i] = dataInputStream.readUTF();
            // The three checks run in order and each requires -1, so the first sheet matching any
            // pair decides the theme and later sheets cannot change it.
            if ((this.tileSheetNames[i].equals("map01") || this.tileSheetNames[i].equals("map02")) && this.themeIndex == -1) {
                this.themeIndex = 0;
            }
            if ((this.tileSheetNames[i].equals("map08") || this.tileSheetNames[i].equals("map09")) && this.themeIndex == -1) {
                this.themeIndex = 1;
            }
            if ((this.tileSheetNames[i].equals("map05") || this.tileSheetNames[i].equals("map06")) && this.themeIndex == -1) {
                this.themeIndex = 2;
            }
        }
        this.mapTitle = dataInputStream.readUTF();
        final int newTileWidth = dataInputStream.readInt();
        final int newTileHeight = dataInputStream.readInt();
        // Static, so every map-size, scroll and draw calculation from here on uses the new tile
        // size.
        TileMap.tileWidth = newTileWidth;
        TileMap.tileHeight = newTileHeight;
        final Image[] sheets = new Image[this.tileSheetNames.length];
        // running total of tiles, i.e. the index one past each sheet's last tile
        final int[] sheetTileEnds = new int[this.tileSheetNames.length];
        int tileCount = 0;
        for (int sheet = 0; sheet < sheets.length; ++sheet) {
            sheets[sheet] = GameUtil.loadImage("/" + this.tileSheetNames[sheet]);
            // Tiles per sheet are whole columns times whole rows: a 64 by 40 sheet with 16-pixel
            // tiles gives 4 times 2, 8 tiles, and the leftover 8 pixels of height are ignored.
            tileCount += sheets[sheet].getWidth() / newTileWidth * (sheets[sheet].getHeight() / newTileHeight);
            sheetTileEnds[sheet] = tileCount;
        }
        TileMap.mapWidth = dataInputStream.readInt();
        TileMap.mapHeight = dataInputStream.readInt();
        this.layerCount = dataInputStream.readByte();
        this.tiles = new MapTile[this.layerCount][TileMap.mapHeight][TileMap.mapWidth];
        final Image[] tileImages = new Image[tileCount];
        // Tile indices are global across sheets: with sheets of 8 and 12 tiles the ends are 8 and
        // 20, so index 10 is local tile 2 of the second sheet.
        for (int sheet = 0; sheet < sheetTileEnds.length; ++sheet) {
            final int sheetColumns = sheets[sheet].getWidth() / TileMap.tileWidth;
            final int firstTile;
            if (sheet == 0) {
                firstTile = 0;
            }
            else {
                firstTile = sheetTileEnds[sheet - 1];
            }
            for (int tile = firstTile; tile < sheetTileEnds[sheet]; ++tile) {
                // Local index to source rectangle, filled row by row: with 4 columns and 16-pixel
                // tiles, local tile 5 is cut from x 16, y 16.
                tileImages[tile] = Image.createImage(sheets[sheet], (tile - firstTile) % sheetColumns * TileMap.tileWidth, (tile - firstTile) / sheetColumns * TileMap.tileHeight, TileMap.tileWidth, TileMap.tileHeight, 0);
            }
        }
        // Cells are stored column by column: for each layer, x is the outer loop and y the inner
        // one. A negative index leaves the cell empty; an index at or past tileCount throws.
        for (int layer = 0; layer < this.layerCount; ++layer) {
            for (int x = 0; x < TileMap.mapWidth; ++x) {
                for (int y = 0; y < TileMap.mapHeight; ++y) {
                    final int tileIndex;
                    if ((tileIndex = dataInputStream.readInt()) >= 0) {
                        this.tiles[layer][y][x] = new MapTile(tileImages[tileIndex], tileIndex);
                    }
                }
            }
        }
        // Only the per-tile references are dropped here. The MapTile objects created above still
        // hold their images.
        for (int tile = 0; tile < tileCount; ++tile) {
            tileImages[tile] = null;
        }
        for (int layer = 0; layer < this.layerCount; ++layer) {
            for (int x = 0; x < TileMap.mapWidth; ++x) {
                for (int y = 0; y < TileMap.mapHeight; ++y) {
                    // A transform byte is read for every cell, empty or not, so the stream stays
                    // aligned with the cell count.
                    final byte transform = dataInputStream.readByte();
                    if (this.tiles[layer][y][x] != null) {
                        this.tiles[layer][y][x].setTransform(transform);
                    }
                }
            }
        }
        this.passable = new boolean[TileMap.mapHeight][TileMap.mapWidth];
        // Same column-by-column order as the tile indices, one boolean per cell.
        for (int x = 0; x < TileMap.mapWidth; ++x) {
            for (int y = 0; y < TileMap.mapHeight; ++y) {
                this.passable[y][x] = dataInputStream.readBoolean();
            }
        }
        // Optional enemy block: each record is an ignored int and a tile position. Shifting left
        // by 4 multiplies by 16, so tile (3, 5) becomes pixel (48, 80) whatever tile size was read
        // above.
        if (dataInputStream.readBoolean()) {
            final int enemyCount = dataInputStream.readInt();
            for (int i = 0; i < enemyCount; ++i) {
                dataInputStream.readInt();
                final int enemyX = dataInputStream.readInt();
                final int enemyY = dataInputStream.readInt();
                final Enemy enemy;
                (enemy = new Enemy()).setPosition(enemyX << 4, enemyY << 4);
                GameCanvas.enemies.addElement(enemy);
            }
        }
        // Each sprite record: an animated flag, then either an int clip and resource name (type 0)
        // or a byte frame and resource name (type 1), then x, y, width, height and one ignored
        // int.
        final int npcCount = dataInputStream.readInt();
        this.npcSprites = new MapSprite[npcCount];
        for (int i = 0; i < npcCount; ++i) {
            MapSprite sprite;
            if (dataInputStream.readBoolean()) {
                final int frame = dataInputStream.readInt();
                final String resource = dataInputStream.readUTF();
                (sprite = new MapSprite(0, resource)).animator.setClip(frame);
                // stagger animations of neighbouring sprites
                for (int steps = i % 3, step = 0; step < steps; ++step) {
                    sprite.animator.advance();
                }
            }
            else {
                final byte frameByte = dataInputStream.readByte();
                final String resource = dataInputStream.readUTF();
                sprite = new MapSprite(1, resource);
                sprite.imageFrame = frameByte;
            }
            sprite.posX = dataInputStream.readInt();
            sprite.posY = dataInputStream.readInt();
            sprite.spriteWidth = dataInputStream.readInt();
            sprite.spriteHeight = dataInputStream.readInt();
            // The stored position is the top-left corner. It is moved to the bottom centre: x 32
            // with sprite width 24 becomes 44, and y 10 with sprite height 20 becomes 30. Draw sorting
            // and culling use this point.
            sprite.posX += sprite.spriteWidth / 2;
            sprite.posY += sprite.spriteHeight;
            sprite.setPosition(sprite.posX, sprite.posY);
            // Read only to keep the stream aligned with the next record.
            dataInputStream.readInt();
            this.npcSprites[i] = sprite;
        }
        // Same record layout as the NPCs; rebuildDrawQueue queues these, so their bottom-centre
        // posY also steers where insertSorted places other sprites.
        final int objectCount = dataInputStream.readInt();
        this.objectSprites = new MapSprite[objectCount];
        for (int i = 0; i < objectCount; ++i) {
            MapSprite sprite;
            if (dataInputStream.readBoolean()) {
                final int frame = dataInputStream.readInt();
                final String resource = dataInputStream.readUTF();
                (sprite = new MapSprite(0, resource)).animator.setClip(frame);
                for (int steps = i % 3, step = 0; step < steps; ++step) {
                    sprite.animator.advance();
                }
            }
            else {
                final byte frameByte = dataInputStream.readByte();
                final String resource = dataInputStream.readUTF();
                sprite = new MapSprite(1, resource);
                sprite.imageFrame = frameByte;
            }
            sprite.posX = dataInputStream.readInt();
            sprite.posY = dataInputStream.readInt();
            sprite.spriteWidth = dataInputStream.readInt();
            sprite.spriteHeight = dataInputStream.readInt();
            sprite.posX += sprite.spriteWidth / 2;
            sprite.posY += sprite.spriteHeight;
            sprite.setPosition(sprite.posX, sprite.posY);
            dataInputStream.readInt();
            this.objectSprites[i] = sprite;
        }
        // Same record layout again; these are painted after the draw queue.
        final int overlayCount = dataInputStream.readInt();
        this.overlaySprites = new MapSprite[overlayCount];
        for (int i = 0; i < overlayCount; ++i) {
            MapSprite sprite;
            if (dataInputStream.readBoolean()) {
                final int frame = dataInputStream.readInt();
                final String resource = dataInputStream.readUTF();
                (sprite = new MapSprite(0, resource)).animator.setClip(frame);
                for (int steps = i % 3, step = 0; step < steps; ++step) {
                    sprite.animator.advance();
                }
            }
            else {
                final byte frameByte = dataInputStream.readByte();
                final String resource = dataInputStream.readUTF();
                sprite = new MapSprite(1, resource);
                sprite.imageFrame = frameByte;
            }
            sprite.posX = dataInputStream.readInt();
            sprite.posY = dataInputStream.readInt();
            sprite.spriteWidth = dataInputStream.readInt();
            sprite.spriteHeight = dataInputStream.readInt();
            sprite.posX += sprite.spriteWidth / 2;
            sprite.posY += sprite.spriteHeight;
            sprite.setPosition(sprite.posX, sprite.posY);
            dataInputStream.readInt();
            this.overlaySprites[i] = sprite;
        }
    }
    
    private boolean loadSpawns(final DataInputStream dataInputStream) throws IOException {
        // Existing units are cleared first so only this map's spawn list remains.
        GameCanvas.clearUnits();
        boolean playerPlaced = false;

        // Each record: x, y, unit id, an ignored byte and a direction byte.
        final int count = dataInputStream.readInt();
        for (int i = 0; i < count; ++i) {
            final int spawnX = dataInputStream.readInt();
            final int spawnY = dataInputStream.readInt();
            final int unitId = dataInputStream.readInt();
            dataInputStream.readByte();
            final byte direction = dataInputStream.readByte();
            if (unitId == GameCanvas.getHero().npcId) {
                // Positions snap to the centre of their 16-pixel cell: x 37 becomes 37 / 16 = 2,
                // times 16 is 32, plus 8 is 40.
                GameCanvas.player.setPosition((spawnX / 16 << 4) + 8, (spawnY / 16 << 4) + 8);
                playerPlaced = true;
            } else {
                // The direction byte indexes directionMap, so it must be 0 to 3; any other value
                // throws and ends the load in enterMap's catch.
                GameCanvas.spawnUnit(unitId, (spawnX / 16 << 4) + 8, (spawnY / 16 << 4) + 8, this.directionMap[direction]);
            }
        }
        // True when a record matched the hero; enterMap does not use the result.
        return playerPlaced;
    }
    
    private void loadTriggers(final DataInputStream dataInputStream) throws IOException {
        // A fresh vector per map, so triggers from the previous map are dropped.
        this.triggers = new Vector(10, 10);
        for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
            // Arguments are read left to right: four shorts, a byte, a boolean, a string that gets
            // a leading slash, a short and a boolean, passed along with this map.
            Finder.addEvent(this, dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readByte(), dataInputStream.readBoolean(), "/" + dataInputStream.readUTF(), dataInputStream.readShort(), dataInputStream.readBoolean());
        }
    }
    
    /**
     * Picks the chests whose names start with this map's resource prefix and that are not yet
     * opened. entryIndex stores the chest's index in GameCanvas.chests.
     */
    private void loadChests() {
        // Replaced rather than cleared, so the previous map's chest sprites go with the old
        // vector.
        GameCanvas.chestSprites = new Vector();
        for (int i = 0; i < GameCanvas.chests.length; ++i) {
            if (GameCanvas.chests[i].title.startsWith("map_" + this.mapNames[this.mapIndex]) && !GameCanvas.chests[i].opened) {
                final TreasureChest chest;
                (chest = new TreasureChest()).setPosition(GameCanvas.chests[i].x, GameCanvas.chests[i].y);
                chest.entryIndex = i;
                GameCanvas.chestSprites.addElement(chest);
            }
        }
    }
    
    /**
     * Centres the view on the commander and snaps it down to a 16-pixel multiple: x 300 on a
     * 176-pixel screen gives (300 - 88) / 16 = 13, times 16 is 208. A negative result is raised to
     * 0.
     */
    private static void clampScroll(final PlayerSprite commander) {
        final int x = commander.getX();
        final int y = commander.getY();
        GameCanvas.scrollX = (x - GameCanvas.screenWidth / 2) / 16 << 4;
        GameCanvas.scrollY = (y - GameCanvas.screenHeight / 2) / 16 << 4;
        if (GameCanvas.scrollX <= 0) {
            GameCanvas.scrollX = 0;
        }
        if (GameCanvas.scrollY <= 0) {
            GameCanvas.scrollY = 0;
        }
        // The upper bound is the map's pixel size minus the screen size rounded up to 16: a
        // 40-tile map of 16-pixel tiles on a 176-pixel screen allows at most 640 - 176 = 464.
        if (GameCanvas.scrollX >= TileMap.mapWidth * TileMap.tileWidth - ((GameCanvas.screenWidth + 15) / 16 << 4)) {
            GameCanvas.scrollX = TileMap.mapWidth * TileMap.tileWidth - ((GameCanvas.screenWidth + 15) / 16 << 4);
        }
        if (GameCanvas.scrollY >= TileMap.mapHeight * TileMap.tileHeight - ((GameCanvas.screenHeight + 15) / 16 << 4)) {
            GameCanvas.scrollY = TileMap.mapHeight * TileMap.tileHeight - ((GameCanvas.screenHeight + 15) / 16 << 4);
        }
    }
    
    /**
     * Unlike updateScroll, this redraws every visible tile and resets the ring offsets to 0.
     */
    public final void scrollTo(final PlayerSprite commander) {
        clampScroll(commander);
        this.drawTiles(this.bufferGraphics);
    }
    
    /**
     * Full redraw: clears the buffer to black, then draws every layer starting at the scroll
     * position's tile. Copying scrollX and scrollY into the prev values leaves updateScroll no
     * delta until the next move.
     */
    private void drawTiles(final Graphics graphics) {
        this.offsetX = 0;
        this.offsetY = 0;
        GameCanvas.prevScrollX = GameCanvas.scrollX;
        GameCanvas.prevScrollY = GameCanvas.scrollY;
        graphics.setColor(0);
        graphics.setClip(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        graphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        int columns = this.buffer.getWidth() / TileMap.tileWidth;
        int rows = this.buffer.getHeight() / TileMap.tileHeight;
        // scrollX 40 with 16-pixel tiles gives first column 2 and shift 8; a nonzero shift means a
        // partial tile at each edge, so one more column is drawn.
        final int firstColumn = Math.abs(GameCanvas.scrollX / TileMap.tileWidth);
        final int firstRow = Math.abs(GameCanvas.scrollY / TileMap.tileHeight);
        final int shiftX = GameCanvas.scrollX % TileMap.tileWidth;
        final int shiftY = GameCanvas.scrollY % TileMap.tileHeight;
        if (shiftX != 0) {
            ++columns;
        }
        if (shiftY != 0) {
            ++rows;
        }
        for (int i = 0; i < this.layerCount; ++i) {
            // The <= bound reaches one row and column past the count; the map size stops it at the
            // map's edge.
            for (int j = firstRow; j <= firstRow + rows && j < TileMap.mapHeight; ++j) {
                for (int k = firstColumn; k <= firstColumn + columns && k < TileMap.mapWidth; ++k) {
                    // shakeX and shakeY (the screen shake) are added as pixel offsets here and in
                    // drawBuffer, and both places must use the same offsets.
                    final int drawX = (k - firstColumn) * TileMap.tileWidth - shiftX + GameCanvas.shakeX;
                    final int drawY = (j - firstRow) * TileMap.tileHeight - shiftY + GameCanvas.shakeY;
                    if (this.tiles[i][j][k] != null) {
                        this.tiles[i][j][k].draw(graphics, drawX, drawY);
                    }
                }
            }
        }
    }
    
    // The buffer wraps around like a ring; only the strips newly exposed by scrolling are redrawn.
    public final void updateScroll() {
        // Vertical pass: the origin moves by the scroll delta and wraps, e.g. in a 192-pixel
        // buffer offsetY 180 plus 20 gives unwrapped 200 and offsetY 8.
        final int deltaY;
        final int absDeltaY;
        if ((absDeltaY = Math.abs(deltaY = GameCanvas.scrollY - GameCanvas.prevScrollY)) != 0) {
            // Buffer row before the move; strips are drawn only when the move takes the origin
            // into a different tile row.
            this.prevRow = this.offsetY / TileMap.tileHeight;
            this.offsetY += deltaY;
            this.unwrappedY = this.offsetY;
            if (this.offsetY < 0) {
                this.offsetY = this.buffer.getHeight() + this.offsetY;
            }
            if (this.offsetY >= this.buffer.getHeight()) {
                this.offsetY = Math.abs(this.offsetY % this.buffer.getHeight());
            }
            this.row = this.offsetY / TileMap.tileHeight;
            if (this.row != this.prevRow) {
                // When the move crossed the wrap edge, the strip is also drawn at its unwrapped
                // position, partly outside the buffer, so the part that falls inside still lands.
                if (this.unwrappedY < 0) {
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.scrollY, this.buffer.getWidth() - this.offsetX, absDeltaY, this.offsetX, this.unwrappedY, true);
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX + (this.buffer.getWidth() - this.offsetX), GameCanvas.scrollY, this.offsetX, absDeltaY, 0, this.unwrappedY, true);
                }
                if (this.unwrappedY >= this.buffer.getHeight()) {
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.prevScrollY + this.buffer.getHeight(), this.buffer.getWidth() - this.offsetX, absDeltaY, this.offsetX, this.unwrappedY - absDeltaY, true);
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX + (this.buffer.getWidth() - this.offsetX), GameCanvas.prevScrollY + this.buffer.getHeight(), this.offsetX, absDeltaY, 0, this.unwrappedY - absDeltaY, true);
                }
                // Moving up exposes world rows at the new scrollY, drawn at the new origin; moving
                // down exposes rows one buffer height below the old scroll, drawn at the old
                // origin. Each case takes two calls because the strip is split where the buffer
                // wraps horizontally: offsetX to the right edge, then 0 to offsetX.
                if (deltaY < 0) {
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.scrollY, this.buffer.getWidth() - this.offsetX, absDeltaY, this.offsetX, this.offsetY, true);
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX + (this.buffer.getWidth() - this.offsetX), GameCanvas.scrollY, this.offsetX, absDeltaY, 0, this.offsetY, true);
                }
                else {
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.prevScrollY + this.buffer.getHeight(), this.buffer.getWidth() - this.offsetX, absDeltaY, this.offsetX, this.offsetY - absDeltaY, true);
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX + (this.buffer.getWidth() - this.offsetX), GameCanvas.prevScrollY + this.buffer.getHeight(), this.offsetX, absDeltaY, 0, this.offsetY - absDeltaY, true);
                }
            }
        }

        final int deltaX;
        final int absDeltaX;
        // The horizontal pass runs after the vertical one, uses the offsetY just updated, and
        // mirrors it with column strips split at the vertical wrap: rows from offsetY down, and
        // rows 0 to offsetY.
        if ((absDeltaX = Math.abs(deltaX = GameCanvas.scrollX - GameCanvas.prevScrollX)) != 0) {
            this.prevColumn = this.offsetX / TileMap.tileWidth;
            this.offsetX += deltaX;
            this.unwrappedX = this.offsetX;
            if (this.offsetX < 0) {
                this.offsetX = this.buffer.getWidth() + this.offsetX;
            }
            if (this.offsetX >= this.buffer.getWidth()) {
                this.offsetX = Math.abs(this.offsetX % this.buffer.getWidth());
            }
            this.column = this.offsetX / TileMap.tileWidth;
            if (this.column != this.prevColumn) {
                if (this.unwrappedX < 0) {
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.scrollY + (this.buffer.getHeight() - this.offsetY), absDeltaX, this.offsetY, this.unwrappedX, 0, false);
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.scrollY, absDeltaX, this.buffer.getHeight() - this.offsetY, this.unwrappedX, this.offsetY, false);
                }
                if (this.unwrappedX >= this.buffer.getWidth()) {
                    this.drawStrip(this.bufferGraphics, GameCanvas.prevScrollX + this.buffer.getWidth(), GameCanvas.scrollY + (this.buffer.getHeight() - this.offsetY), absDeltaX, this.offsetY, this.unwrappedX - absDeltaX, 0, false);
                    this.drawStrip(this.bufferGraphics, GameCanvas.prevScrollX + this.buffer.getWidth(), GameCanvas.scrollY, absDeltaX, this.buffer.getHeight() - this.offsetY, this.unwrappedX - absDeltaX, this.offsetY, false);
                }
                if (deltaX < 0) {
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.scrollY + (this.buffer.getHeight() - this.offsetY), absDeltaX, this.offsetY, this.offsetX, 0, false);
                    this.drawStrip(this.bufferGraphics, GameCanvas.scrollX, GameCanvas.scrollY, absDeltaX, this.buffer.getHeight() - this.offsetY, this.offsetX, this.offsetY, false);
                }
                else {
                    this.drawStrip(this.bufferGraphics, GameCanvas.prevScrollX + this.buffer.getWidth(), GameCanvas.scrollY + (this.buffer.getHeight() - this.offsetY), absDeltaX, this.offsetY, this.offsetX - absDeltaX, 0, false);
                    this.drawStrip(this.bufferGraphics, GameCanvas.prevScrollX + this.buffer.getWidth(), GameCanvas.scrollY, absDeltaX, this.buffer.getHeight() - this.offsetY, this.offsetX - absDeltaX, this.offsetY, false);
                }
            }
        }
    }
    
    /**
     * Draws the tiles of the world rectangle at (worldX, worldY), width by height, into the buffer
     * at (destX, destY). One extra column and row cover a partial tile; rowStrip picks which of
     * the two is dropped again when destination or ring origin lies on a tile edge.
     */
    private void drawStrip(final Graphics graphics, final int worldX, final int worldY, final int width, final int height, final int destX, final int destY, final boolean rowStrip) {
        final int firstColumn = Math.abs(worldX / TileMap.tileWidth);
        final int firstRow = Math.abs(worldY / TileMap.tileHeight);
        final int shiftX = worldX % TileMap.tileWidth;
        final int shiftY = worldY % TileMap.tileHeight;
        int columns = width / TileMap.tileWidth + 1;
        int rows = height / TileMap.tileHeight + 1;
        if (rowStrip) {
            if (destX == 0 || this.offsetX % TileMap.tileWidth == 0) {
                --columns;
            }
        }
        else if (destY == 0 || this.offsetY % TileMap.tileHeight == 0) {
            --rows;
        }
        for (int i = 0; i < this.layerCount; ++i) {
            // Unlike drawTiles, these bounds are exclusive.
            for (int j = firstRow; j < firstRow + rows && j < TileMap.mapHeight; ++j) {
                for (int k = firstColumn; k < firstColumn + columns && k < TileMap.mapWidth; ++k) {
                    final int drawX = destX + (k - firstColumn) * TileMap.tileWidth - shiftX;
                    final int drawY = destY + (j - firstRow) * TileMap.tileHeight - shiftY;
                    if (this.tiles[i][j][k] != null) {
                        this.tiles[i][j][k].draw(graphics, drawX, drawY);
                    }
                }
            }
        }
    }
    
    /**
     * Four copies one buffer size apart tile the ring: with offsetX 40 and offsetY 24 in a 192 by
     * 192 buffer, the copy at (-40, -24) shows buffer x from 40 and y from 24, the copy at (152,
     * -24) supplies columns 0 to 39 to its right, and the lower copies do the same for rows 0 to
     * 23.
     */
    public final void drawBuffer(final Graphics graphics) {
        graphics.drawImage(this.buffer, 0 - this.offsetX + GameCanvas.shakeX, 0 - this.offsetY + GameCanvas.shakeY, 0);
        graphics.drawImage(this.buffer, this.buffer.getWidth() - this.offsetX + GameCanvas.shakeX, this.buffer.getHeight() - this.offsetY + GameCanvas.shakeY, 0);
        graphics.drawImage(this.buffer, this.buffer.getWidth() - this.offsetX + GameCanvas.shakeX, 0 - this.offsetY + GameCanvas.shakeY, 0);
        graphics.drawImage(this.buffer, 0 - this.offsetX + GameCanvas.shakeX, this.buffer.getHeight() - this.offsetY + GameCanvas.shakeY, 0);
        // Sprites are painted after all four tile copies, so they always sit over the map.
        drawEntities(graphics);
    }
    
    /**
     * Tiles outside the map count as blocked. Inside, a cell is blocked when its passable flag is
     * false.
     */
    public final boolean isBlocked(final int tileX, final int tileY) {
        if (tileX < 0 || tileY < 0 || tileX > TileMap.mapWidth - 1 || tileY > TileMap.mapHeight - 1) {
            return true;
        }
        // passable is indexed row first, [y][x].
        if (!this.passable[tileY][tileX]) {
            return true;
        }
        return false;
    }
    
    /**
     * Layering from bottom to top: NPC sprites, markers, the depth-sorted queue, then overlays.
     * Queue items are skipped when they are outside the buffer area widened by their sprite size.
     */
    public final void drawEntities(final Graphics graphics) {
        // drawSprites has no null check, so this needs a loaded map.
        drawSprites(this.npcSprites, graphics);
        drawSprites(this.exitMarkers, graphics);
        for (int i = 0; i < this.drawQueue.size(); ++i) {
            final Sprite gameObject = (Sprite)this.drawQueue.elementAt(i);
            // Positions are made relative to the scroll: a sprite 24 wide is still painted at posX
            // - scrollX = -20 but skipped at -30.
            if (gameObject.posX - GameCanvas.scrollX >= 0 - gameObject.spriteWidth && gameObject.posX - GameCanvas.scrollX <= this.buffer.getWidth() + gameObject.spriteWidth && gameObject.posY - GameCanvas.scrollY >= 0 - gameObject.spriteHeight && gameObject.posY - GameCanvas.scrollY <= this.buffer.getHeight() + gameObject.spriteHeight) {
                gameObject.paint(graphics);
            }
        }
        drawSprites(this.overlaySprites, graphics);
    }
    
    /**
     * Paints each element in array order; a null array or element throws.
     */
    private static void drawSprites(final MapSprite[] array, final Graphics graphics) {
        for (int i = 0; i < array.length; ++i) {
            array[i].paint(graphics);
        }
    }
    
    /**
     * Map width in pixels at the current tile size: 40 tiles of 16 pixels give 640.
     */
    public static int pixelWidth() {
        return TileMap.mapWidth * TileMap.tileWidth;
    }
    
    public static int pixelHeight() {
        return TileMap.mapHeight * TileMap.tileHeight;
    }
    
    /**
     * Advances every sprite's animation once, then rebuilds the queue. Object sprites are appended
     * in load order without sorting; chests, units, effects and, when enabled, enemies are
     * inserted by y.
     */
    public final void rebuildDrawQueue() {
        // Every marker, NPC, object and overlay animation steps once per call, so animation speed
        // follows how often this is called.
        for (int i = 0; i < this.exitMarkers.length; ++i) {
            this.exitMarkers[i].animator.advance();
        }
        for (int j = 0; j < this.npcSprites.length; ++j) {
            this.npcSprites[j].animator.advance();
        }
        for (int k = 0; k < this.objectSprites.length; ++k) {
            this.objectSprites[k].animator.advance();
        }
        for (int l = 0; l < this.overlaySprites.length; ++l) {
            this.overlaySprites[l].animator.advance();
        }
        this.drawQueue.removeAllElements();
        // Objects go in first, unsorted; insertSorted then compares new sprites against their posY
        // too.
        for (int i = 0; i < this.objectSprites.length; ++i) {
            this.drawQueue.addElement(this.objectSprites[i]);
        }
        for (int i = 0; i < GameCanvas.chestSprites.size(); ++i) {
            final TreasureChest chest;
            if ((chest = (TreasureChest) GameCanvas.chestSprites.elementAt(i)).visible) {
                insertSorted(this.drawQueue, chest);
            }
        }
        for (int i = 0; i < GameCanvas.allUnits.size(); ++i) {
            insertSorted(this.drawQueue, (Sprite) GameCanvas.allUnits.elementAt(i));
        }
        for (int i = 0; i < GameCanvas.sceneEffects.size(); ++i) {
            insertSorted(this.drawQueue, (Sprite) GameCanvas.sceneEffects.elementAt(i));
        }
        
        // Enemies are left out of the queue, and so not painted here, while enemiesActive is
        // false.
        if (GameCanvas.enemiesActive) {
            for (int i = 0; i < GameCanvas.enemies.size(); ++i) {
                insertSorted(this.drawQueue, (Sprite)GameCanvas.enemies.elementAt(i));
            }
        }
    }
    
    // keeps the queue ordered by y so that lower objects are painted over higher ones
    private static int insertSorted(final Vector vector, final Sprite gameObject) {
        int i;
        // Stops at the first element whose posY is not lower, so a sprite goes in front of
        // existing ones with the same y and is painted before them: with y 10, 30, 30 queued, a
        // new y 30 lands at index 1.
        for (i = 0; i < vector.size() && ((Sprite)vector.elementAt(i)).posY < gameObject.posY; ++i) {}
        vector.insertElementAt(gameObject, i);
        // The index is returned; the callers here discard it.
        return i;
    }
    
    /**
     * Strips four characters from each end: "map_shangu.map" yields "shangu", index 2. No match
     * gives -1, and a string shorter than eight characters makes substring throw.
     */
    public final int mapIndexOf(final String s) {
        for (int i = 0; i < this.mapNames.length; ++i) {
            if (s.substring(4, s.length() - 4).equals(this.mapNames[i])) {
                return i;
            }
        }
        return -1;
    }
}
