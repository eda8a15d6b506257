package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mee.GameMIDlet;

public final class GameCanvas extends Canvas implements Runnable
{	
    public static GameCanvas  instance;
    private static GameMIDlet midlet;
    private static long  startTime;

    public  static int    screenWidth  = 240;
    public  static int    screenHeight = 320;

    // 帧率控制与文本布局常量
    public static final Font   font;
    public static final int    lineHeight   = (font = Font.getFont(0, 0, 8)).getHeight() + 2;
    public static final int    cjkCharWidth = font.stringWidth("田");

    private static int    framesPerSecond = 10;
    private static int    frameDelay      = 1000 / framesPerSecond;
    private static int    frameTicks      = 0;
    private static int    waitTicks       = 0;

    public         int    state;

    private        int    defaultScene = 101;
    private        int    lives       = 3;
    public  static int    lastKey     = 0;
    public  static int    pressedKey  = 0;
    private static boolean   autoMode = false;
    static    Random random = new Random();

    private long    lastTick;

    private int     cursorX2;
    private int     cursorY;
    private boolean[] slotUsed;
    private String[] slotNames;

	static int hudHeight = 73;	

    private int     frameCount;

    public boolean drawPending;

    private Animator hud;

    private int    [] targetList;
    private String [] optionNames;
    private int    [] optionValues;
    private int    [] dialogRect;
    private int     scrollOffset;
    private boolean scrollDone;
    private int    act;
    private int    [] unlockedSlots;
    private int    savedSlot;
    private int    pageIndex;
    private int    menuIndex;

    // 对话时覆盖屏幕的半透明遮罩
    private static int [] shadePixels = new int[4800];

    private int    selectedIndex;
    private int    nextStage;
    private int    totalChars;

    private int    startTileX;
    private int    startTileY;
    private int    startFrame;
    private String mapName;

    private int     boxX;
    private int     boxY;
    private int     boxWidth;
    private int     boxHeight;
    private boolean bgReady;
    private int     creditsMode;

    private int     currentArea;
    private int [] layoutA;
	private int barHeight = 0;

//////////////////////////////////////////////////////

	private void updateEffects()
	{
		// An effect whose animation ends replays until speed reaches 0, then stays on its last
		// frame and is marked for removal.
		for(int i=0;i<effects2.size();i++)
		{
			Actor es = (Actor)effects2.elementAt(i);
			es.animator.advance();
			if(es.animator.isFinished())
			{
				es.speed--;
				if(es.speed==0)
				{
					es.animator.seekLast();
					es.active = true;
				}
				else es.animator.reset();
			}
			
			if(es.active)finishedEffects.addElement(es);
		}
		// Removal is done after the update loop so removing from effects2 does not shift indices
		// while it is being walked.
		for(int i=0;i<finishedEffects.size();i++)
		{
			for(int j=0;j<effects2.size();j++)
			{
				if(effects2.elementAt(j)==finishedEffects.elementAt(i))
				{
					Actor e2 = (Actor)effects2.elementAt(j);
					Analytics.release(e2.name);
					effects2.removeElement(e2);
					break;
				}
			}
		}
		finishedEffects.removeAllElements();		
	}
	
    // 场景切换倒计时，到指定帧时执行相应的载入步骤
    private void updateTimers(){
		
        // act counts down once per call; when it drops below zero it is reset to 10 and enterLevel
        // runs, so the steps keyed to act 9, 8, 5 and 0 below run on the following calls in that
        // order.
        act--;
        if(act < 0)
        {
            act = 10;
            enterLevel(defaultScene , lives , lives );
        }
				
		if(defaultScene==22&& lives==222)				
		{
			// At act 8 the old area is torn down (player placed at the centre of the cursor tile,
			// enemies dropped, layout reset to the full 240x320 screen); the new map is only
			// entered three calls later at act 5.
			if(act==8)
			{
				// Tile coordinates are shifted by 4 (times 16) and offset by 8 to get the tile
				// centre: tile 3 becomes pixel 56.
				player.setSize((cursorTileX<<4)+8 , 
								(cursorTileY<<4)+8);
				player.clipX=0;
				player.clipY=0;
				player.mode=0;
				player.update();	

				for(int i=0;i<enemies.size();i++)
				{
					Enemy e3 = (Enemy)enemies.elementAt(i);
					e3.playSound();
				}
				
				enemies.removeAllElements();
				drawPending = false;
				frameCount = 0;
					
				clearScene();
				
				currentArea=0;
				barHeight = 0;
				
				layoutA[0]=0;
				layoutA[1]=0;
				layoutA[2]=240;
				layoutA[3]=320;				
			}			
			if(act==5) 
			{					
					audio.stopAll();			
					battleView.enterMap(targetArea,player);	
			}
		}
		
		// Scene 50 is the battle entry started by updateEnemies; at act 5 it builds the battle
		// either from the pending dialog list or from random types.
		if(lives == 50 && act==5)
		{
			if(hasDialogText)
			{
				boolean pg=false;
			
				// Only the exact body "T" sets the flag passed as the third argument of
				// setupUnits; any other body, including empty, leaves it false.
				if( dialogBody.equals("T") )pg=true;

				String nm2 = dialogTitle;
				
				String itemStr = nm2;

				String keyStr;
				String str = itemStr;
				
				int ind = -1, index = 0;
				
				keyStr = ",";
				
				Vector vec = new Vector();
				String substrings[] = null;

				ind = str.indexOf(keyStr, index);
				while ( ind < str.length() && ind != -1) 
				{
					vec.addElement(str.substring(index, ind));
					index = ind + keyStr.length();
					ind = str.indexOf(keyStr, index);
				}
				// After the loop index points just past the last comma, so with a one-character
				// separator index + 1 - 1 equals index and this adds the trailing field; with no
				// comma at all it adds the whole string.
				vec.addElement(str.substring(index + 1 - keyStr.length()));					
			
				substrings = new String[vec.size()];
				for (int i = 0; i < vec.size(); i++)substrings[i] = (String) vec.elementAt(i);
				
				int itemList[] = new int[substrings.length];
				for (int i = 0; i < substrings.length; i++) itemList[i] = Integer.valueOf(substrings[i]).intValue();
				
				// Field layout is count, that many unit ids, count, that many levels: "2,5,6,1,3"
				// gives ids {5,6} and levels {3}. A malformed or short list throws
				// NumberFormatException or ArrayIndexOutOfBoundsException.
				int shltLength = itemList[0];
				int shltSot[] = new int[shltLength];
				for (int i = 0; i < shltLength; i++) shltSot[i] = itemList[i+1];
				int matriSot[] = new int[itemList[1+shltLength]];
				for (int i = 0; i < itemList[1+shltLength]; i++) matriSot[i] = itemList[1+shltLength+1+i];
				
				encounter = new BattleScreen(this);
				encounter.setupUnits(shltSot, matriSot, pg);

				
				hasDialogText = false;
			}
			else
			{
				encounter = new BattleScreen(this);

				int[] ids = collectActiveIndices();
				int[] levels = pickRandomTypes();

				encounter.setupUnits(ids, levels, false);

				player.syncPosition();
				player.clipX=0;
				player.clipY=0;
				player.mode=0;
				player.update();	

			}
			switchMusic(2);												

		}				
		
		if(defaultScene == 45 && act==5) loadGame(nextStage,false);
		if(defaultScene == 104 && lives == 222 && act == 5)
		{					
			releaseResources();
			loadGame(savedSlot,false);
		}
	
		if(defaultScene == 2009 && lives == 222 && act == 5)
		{
			startGame();					
		}
		

        // Garbage collection and music stop both happen at act 9, one call before the act-8
        // teardown.
        if(act == 9){
            System.gc();
        }
		
        if(act == 9){
            stopMusic();
        }
		
        // Music resumes at act 0 only when autoMode is set.
        if(act == 0){
            if(autoMode)
            {
                playMusic();
            }
        }

	}


	private void startGame()
	{
			releaseMenuImages();
			inventory = new Inventory();			
			// Entries 0 and 3 are added five times and entry 7 twice; all others are left out.
			for(int i=0;i<actorTable.length;i++)
			{
				if(i==0 || i==3)
				{
					inventory.add(actorTable[i]);
					inventory.add(actorTable[i]);
					inventory.add(actorTable[i]);
					inventory.add(actorTable[i]);
					inventory.add(actorTable[i]);
				}
				if(i==7)
				{
					inventory.add(actorTable[i]);
					inventory.add(actorTable[i]);										
				}
			}
			
			for (int i=0; i<characters.length; i++)
			{
				characters[i] = new Hero();
				characters[i].load(i,1);
			}
					

			loadMissions();
			
			loadShops();															
			
			
			player = new PlayerSprite();
			player.setSize(( startTileX<<4 )+8 , (startTileY<<4)+8);
			player.setFrameIndex(startFrame);
			activeUnits.addElement(player);
			allUnits.addElement(player);		
			
			groupEnabled[0]=1;
			

			battleView = new TileMap();
			
			int no = battleView.mapIndexOf(mapName+".map");

			// The map index is looked up by mapName plus ".map" before the player is placed on it,
			// and the PathFinder is built on the same map.
			battleView.enterMap(no,player);
			
			controller = new PathFinder(battleView);
			switchMusic( 1 );										
	}

    // 换行后的文本行
    private Vector lines;


    private int     dialogState;
    private int     pageIndex2;
    private int     linesPerPage;

    // 文本渲染状态指针
    private char [] charCodes;

    private int     charIndex;
    private int     currentColor;
///////////////////////////////
    private void wrapTextToPage(String nm, int width)
    {			    
		    String str = nm;
		    
		    lines = null;            
            lines=new Vector();
            lines.removeAllElements();
            StringBuffer normalbuffer = new StringBuffer();
            for(int i=0;i<str.length();i++)
           	{
           		// Colour codes are stripped before measuring so widths count only visible
           		// characters.
           		if(ColorTable.indexOf(str.charAt(i))==-1)normalbuffer.append(str.charAt(i));    		
           	}
           	str = normalbuffer.toString();
			
			charCodes = new char[str.length()];
			int n = 0;	

           	// charCodes is indexed by visible-character position: a colour code is stored at the
           	// index of the next visible character, and '|' does not advance the index because it
           	// is not drawn.
           	for(int k=0;k<nm.length();k++)
           	{
           		if(ColorTable.indexOf(nm.charAt(k))!=-1)charCodes[n] = nm.charAt(k);
           		else if(nm.charAt(k)!='|')n++;    		
           	}
           	
            //////////////////////////////////////////////////////////
            StringBuffer buffer = new StringBuffer();
            for(int i=0;i<str.length();i++)
            {
                // A line closes when it is already within one CJK character of the width or on
                // '|'; '|' forces a break and is itself dropped. Widths are measured before
                // appending, so a line can reach about width.
                if(font.stringWidth(buffer.toString()) <= (width-cjkCharWidth) && str.charAt(i)!='|')
                {
					buffer.append(str.charAt(i));    		
				}
				else
				{
                    lines.addElement(buffer.toString());
                    buffer.delete(0,buffer.toString().length());
					if(str.charAt(i)!='|')buffer.append(str.charAt(i));
				}
            }
            lines.addElement(buffer.toString());

            // Page count rounded up: 7 lines at 3 per page gives 7/3+1 = 3, and 6 lines gives
            // 6/3+1-1 = 2. linesPerPage must be non-zero.
            dialogState = lines.size() / linesPerPage + 1;
            if(lines.size() % linesPerPage==0) dialogState--;
            
            
            pageIndex2=0;
            charIndex=0;
			currentColor  = 0xffffff;
    }

    ////////////////////////////////////////////////////////

    private void wrapTextToBox(String nm, int width)
    {			    

        String str = nm;	    
        boxLines = null;            
        boxLines=new Vector();
        boxLines.removeAllElements();
        
        StringBuffer normalbuffer = new StringBuffer();
        for(int i=0;i<str.length();i++)
        {
            if(ColorTable.indexOf(str.charAt(i))==-1)normalbuffer.append(str.charAt(i));        
        }
        str = normalbuffer.toString();
	    charCodes = new char[str.length()];
	    int n = 0;	
        for(int k=0;k<nm.length();k++)
        {
            if(ColorTable.indexOf(nm.charAt(k))!=-1)charCodes[n] = nm.charAt(k);
            else if(nm.charAt(k)!='|')n++;    
        }
        //////////////////////////////////////////////////////////
        
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<str.length();i++)
        {
                    // The margin is at least 20 pixels even when the CJK glyph is narrower.
                    if(font.stringWidth(buffer.toString()) <= (width-(cjkCharWidth>20?cjkCharWidth:20)) &&  str.charAt(i)!='|')
                    {
                        buffer.append(str.charAt(i));         
            }
            else
            {
                        boxLines.addElement(buffer.toString());
                        buffer.delete(0,buffer.toString().length());
                        if(str.charAt(i)!='|')buffer.append(str.charAt(i));
            }
        }
        boxLines.addElement(buffer.toString());
        // A trailing empty line, as left by a text ending in '|', is removed so the box height is
        // not padded.
        if(((String)boxLines.lastElement()).length()==0)boxLines.removeElement(boxLines.lastElement());
        
		
        charIndex=0;
        currentColor  =  0xffffff;
           
        // A single-line box is sized from the character count times the CJK width plus 20, which
        // assumes full-width characters; multi-line boxes take the full width plus 10.
        if(boxLines.size()==1) boxWidth  =  (((String)boxLines.elementAt(0)).length()*cjkCharWidth+20);
        else boxWidth  =  width+10;
        
        boxHeight = boxLines.size()*lineHeight+10;
        
        // The box is centred on the screen; with a 240x320 screen and a 100x40 box it starts at
        // (70, 140).
        boxX = screenWidth/2-boxWidth/2;
        boxY = screenHeight/2-boxHeight/2;  
    }
    

    private Vector dialogLines;
    private char [][] sentenceChars;

    // 模式"0"按全角逗号、句号分句并可带头像，其它模式按页换行
    public final void openDialog(String text, String portrait, String mode)
    {
        if(mode.equals("0"))
        {
            creditsMode = 0;
            if(!portrait.equals(""))
            {
                bgReady = true;
                bgImage2 = loadImage("/"+portrait+".png");
            }
            dialogLines = null;
            dialogLines = new Vector();
            dialogLines.removeAllElements();
            StringBuffer buffer = new StringBuffer();
            for(int i=0;i<text.length();i++)
            {
                // Full-width comma and full-width full stop end a sentence and are dropped; the
                // inner check never re-adds them. Text ending in one of them leaves an empty last
                // sentence.
                if(text.charAt(i)!='\uff0c' && text.charAt(i)!='\u3002')
                {
                    buffer.append(text.charAt(i));
                }
                else
                {
                    dialogLines.addElement(buffer.toString());
                    buffer.delete(0,buffer.toString().length());
                    if(text.charAt(i)!='\uff0c' && text.charAt(i)!='\u3002')buffer.append(text.charAt(i));
                }
            }
            dialogLines.addElement(buffer.toString());
            sentenceChars = new char[dialogLines.size()][];
            for(int i=0;i<sentenceChars.length;i++)
            {
                String sentence = (String)dialogLines.elementAt(i);
                sentenceChars[i] = sentence.toCharArray();
            }
            // totalChars is the sum of sentence lengths, excluding the dropped punctuation.
            int count = 0;
            for(int i=0;i<sentenceChars.length;i++)
            {
                for(int j=0;j<sentenceChars[i].length;j++)
                {
                    count++;
                }
            }
            totalChars = count;
        }
        else
        {
            creditsMode = 1;
            scrollOffset = 0;
            scrollDone = false;
            wrapTextToPage(text, dialogRect[2]);
        }
        state = 1510;
        // Fills the 4800-pixel mask with semi-transparent black (alpha 0x88).
        for(int i=0;i<shadePixels.length;i++)
        {
            shadePixels[i] = 0x88000000;
        }
    }

    private Vector wrappedLines;

    private void wrapLines(String text, int width)
    {
        wrappedLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<text.length();i++)
        {
            if(font.stringWidth(buffer.toString()) <= (width-(cjkCharWidth>20?cjkCharWidth:20)) && text.charAt(i)!='|')
            {
                buffer.append(text.charAt(i));
            }
            else
            {
                wrappedLines.addElement(buffer.toString());
                buffer.delete(0,buffer.toString().length());
                if(text.charAt(i)!='|')buffer.append(text.charAt(i));
            }
        }
        wrappedLines.addElement(buffer.toString());
    }

    private int targetArea;

    private int cursorTileX;
    private int cursorTileY;


    ////////////////////////////////////////////////////////////////
    private static Sprite camera;

    public boolean  areaLoaded;
    private int             cameraTargetX;
    private int             cameraTargetY;
    private static Vector   activeUnits;
    static         Vector enemies;

    public int cjcs,ypfs;
    
    private Message[] effects;
    private int       activeEffectSlot;

    // 镜头移向编号为area的单位
    public final void moveCameraTo(int area)
    {
        if(!areaLoaded)
        {
            currentArea = area;
            Entity target = null;
            // The loop stops at the unit whose id equals area; if none matches, target is the last
            // unit, and an empty list leaves it null and throws.
            for(int i=0;i<activeUnits.size() && (target = (Entity)activeUnits.elementAt(i)).id != area;i++) {}
            int tx = target.posX;
            int ty = target.posY;
            areaLoaded = true;
            // For area 0 the existing camera is reused; it must already exist or the velocity
            // lines throw.
            if(area != 0)
            {
                camera = new Sprite();
                camera.setPosition(player.posX, player.posY);
            }
            cameraTargetX = tx;
            cameraTargetY = ty;
            // Positions are kept times 1000 in fixed point, and dividing by 20 makes the camera
            // cover the distance in about 20 steps.
            camera.velocityY = (cameraTargetY*1000 - camera.fixedY)/20;
            camera.velocityX = (cameraTargetX*1000 - camera.fixedX)/20;
        }
    }

    private Vector collectUnlocked(int kind)
    {
        Vector vector = new Vector();
        if(kind == 0)
        {
            for(int i=0;i<actorTable.length;i++)
            {
                if(actorTable[i].type < 7 && isUnlocked(actorTable[i].type))
                {
                    vector.addElement(actorTable[i]);
                }
            }
        }
        else
        {
            for(int i=0;i<npcTable.length;i++)
            {
                if(isUnlocked(npcTable[i].type))
                {
                    vector.addElement(npcTable[i]);
                }
            }
        }
        return vector;
    }

    private boolean isUnlocked(int index)
    {
        for(int i=0;i<unlockedSlots.length;i++)
        {
            // This returns true for any index from 0 to unlockedSlots.length - 1; slot contents
            // are not read.
            if(i == index)return true;
        }
        return false;
    }

    private void updateEnemies()
    {
        if(!enemiesActive)return;
        for(int i=0;i<enemies.size();i++)
        {
            Enemy enemy = (Enemy)enemies.elementAt(i);
            enemy.update();
            // The player's 12x8 box and the enemy's 16x16 box are both centred on their positions.
            // canEncounter is cleared so one overlap starts only one battle.
            if(enemy.canEncounter && rectsOverlap(player.posX-6, player.posY-4, 12, 8, enemy.posX-8, enemy.posY-8, 16, 16))
            {
                enterLevel(3, 2, 50);
                enemy.canEncounter = false;
            }
        }
    }

    private int[] pickRandomTypes()
    {
        int activeCount = 0;
        for(int i=0;i<groupEnabled.length;i++)
        {
            if(groupEnabled[i]==1)activeCount++;
        }
        int count;
        // One enabled group gives 1 or 2 enemies, more groups give 2 or 3.
        if(activeCount==1) count = 1+Math.abs(random.nextInt()%2);
        else count = 2+Math.abs(random.nextInt()%2);

        int[] types = new int[count];
        for(int i=0;i<types.length;i++)
        {
            int level = 0;
            for(int j=0;j<itemTable.length;j++)
            {
                // The level comes from the first item with status 1; if none has it, the level
                // stays 0.
                if(itemTable[j].status==1)
                {
                    level = itemTable[j].level;
                    break;
                }
            }
            // 按当前等级决定可出现的敌人种类范围
            int type = 0;
            switch(level)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    type = randomBetween(1, 4);
                    break;
                case 4:
                    type = randomBetween(4, 6);
                    break;
                case 5:
                    type = randomBetween(7, 8);
                    break;
                case 6:
                    type = randomBetween(9, 11);
                    break;
                case 7:
                    type = randomBetween(12, 14);
                    break;
                case 8:
                    type = randomBetween(14, 15);
                    break;
                case 9:
                    type = randomBetween(16, 18);
                    break;
                case 10:
                    type = randomBetween(19, 20);
                    break;
                case 11:
                case 12:
                case 13:
                    type = randomBetween(21, 24);
                    break;
                case 14:
                    type = randomBetween(25, 27);
                    break;
                case 15:
                case 16:
                    type = randomBetween(28, 30);
                    break;
                case 17:
                    type = randomBetween(31, 35);
                    break;
                case 18:
                    type = randomBetween(36, 37);
                    break;
                case 19:
                    type = randomBetween(38, 40);
                    break;
                case 20:
                    type = randomBetween(41, 45);
                    break;
                case 21:
                    type = randomBetween(45, 50);
                    break;
                default:
                    break;
            }
            // The ranges are 1-based and stored 0-based; a level above 21 leaves type 0 and stores
            // -1.
            type--;
            types[i] = type;
        }
        return types;
    }

    private static int randomBetween(int min, int max)
    {
        // Inclusive on both ends: randomBetween(4, 6) yields 4, 5 or 6. Math.abs of the remainder
        // keeps a negative nextInt in range.
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    private static int[] collectActiveIndices()
    {
        int count = 0;
        for(int i=0;i<groupEnabled.length;i++)
        {
            if(groupEnabled[i]==1)count++;
        }
        int[] indices = new int[count];
        int n = 0;
        for(int i=0;i<groupEnabled.length;i++)
        {
            if(groupEnabled[i]==1)
            {
                indices[n] = i;
                n++;
            }
        }
        return indices;
    }

    public final void showMessage(String text)
    {
        int speaker = cjcs;
        int side = ypfs;
        for(int i=0;i<effects.length;i++)
        {
            if(effects[i] != null)effects[i].refresh();
        }
        // Sides 0 to 4 use portrait slot 0 and clear slot 1; higher sides use slot 1 and clear
        // slot 0. A slot keeps its Message when the same speaker talks again.
        if(side <= 4)
        {
            activeEffectSlot = 1;
            if(effects[1] != null)
            {
                effects[1].playMessageSound();
                effects[1] = null;
            }
            if(effects[0] != null)
            {
                if(effects[0].portraitId != speaker)
                {
                    effects[0].playMessageSound();
                    effects[0] = new Message(speaker, side);
                }
            }
            else effects[0] = new Message(speaker, side);
        }
        else
        {
            activeEffectSlot = 0;
            if(effects[0] != null)
            {
                effects[0].playMessageSound();
                effects[0] = null;
            }
            if(effects[1] != null)
            {
                if(effects[1].portraitId != speaker)
                {
                    effects[1].playMessageSound();
                    effects[1] = new Message(speaker, side);
                }
            }
            else effects[1] = new Message(speaker, side);
        }
        player.halt();
        resetCounters();
        wrapTextToPage(text, screenWidth-10);
        drawPending = true;
    }

    // 清理当前场景资源
    public final void clearScene(){
        for(int i=0;i<effects.length;i++){
            if(effects[i] != null){
                effects[i].playMessageSound();
                effects[i] = null;
            }
        }
        if(hud != null){
            Analytics.release("F10");                
            hud = null;
        }
    }

    // axis为0时横向平移，否则纵向平移（跳过第0个单位）
    private static void shiftUnits(int axis, int offset)
    {
        // Starting at 1 skips the first unit; units with pathType -1 are not moved, and moved
        // units have their base reset to the new position.
        for(int i=1;i<activeUnits.size();i++)
        {
            Entity unit = (Entity)activeUnits.elementAt(i);
            if(unit.pathType != -1)
            {
                if(axis == 0)
                {
                    unit.posX += offset;
                    unit.baseX = unit.posX;
                }
                else
                {
                    unit.posY += offset;
                    unit.baseY = unit.posY;
                }
            }
        }
    }

    private static void clearScreen(int unused, Graphics graphics)
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
		
    public static PlayerSprite player;
    public static int                      [] groupEnabled;

    public static Hero         [] characters;

    
    public static TileMap   battleView;
    public static Vector effects2;
   

    private Vector       finishedEffects;
	
    Inventory inventory;
	
	private BattleScreen encounter;

	public static PathFinder controller;

	private boolean hasDialogText;
    private String dialogTitle;
    private String dialogBody;


	static Vector   allUnits;

	public static boolean enemiesActive;

	
	private ScriptEngine audio;

	public static Potion[] actorTable;                

    public static Equipment2[] npcTable;                

    
    public static Item2 [] itemTable;                

	private Image bgImage2;

    private Vector boxLines;
		
}
