/*
 * Runs compiled scene scripts. loadScript reads a command list, with each command's string and
 * integer operands, then counters, globals and locals from a ".sc" resource, and caches the
 * resulting Scene by file name. startScript puts a scene on the static active list, and updateAll
 * calls executeStep for each scene on it. executeStep returns early while the owner waits, effects
 * block, the camera or letterbox moves, or speech or pathing is pending; otherwise it dispatches
 * the command at scene.index, advances the index, and repeats in the same call while the scene is
 * looping. The cache and the active list are static and shared by every engine, while valueStack,
 * skipWait and currentSprite belong to one instance. GameCanvas.enemiesActive is cleared by
 * startScript and whenever a running scene steps, and set back to true by updateAll and stopAll.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ScriptEngine implements CommandTable {
    private GameCanvas gameCanvas;
    private Walker currentSprite;
    /**
     * Keys are file names ending in ".sc". A repeated loadScript returns the same Scene object, so
     * whatever state it holds is shared by every caller until stopAll clears the cache.
     */
    private static Hashtable scriptCache = new Hashtable();
    /**
     * Shared by every scene this engine steps: command 61 pushes integers, 62 pops one into a new
     * variable, and 63 pops one as the command index to resume at.
     */
    private Stack valueStack = new Stack();
    /**
     * Scenes stepped by updateAll, in insertion order; startScript adds a scene only if it is not
     * already present, and stopScript removes it.
     */
    private static Vector activeScripts = new Vector();
    /**
     * Set from the fifth operand of command 59 and kept until the next command 59; while true,
     * steps of every scene hold until GameCanvas.hasActiveEffects turns false.
     */
    private boolean skipWait = false;
    // 指令7中方向编号到朝向的映射
    private int[] directionMap = {2, 1, 3, 4};

    /**
     * Every construction runs initDefaults, which only adds missing names, so globals that already
     * exist keep their values.
     */
    public ScriptEngine(GameCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
        initDefaults();
    }

    /**
     * Creates a global with value 0 for each name in VariableNames.names that Finder.findGlobal
     * cannot find.
     */
    private static void initDefaults() {
        int n = 0;
        while (n < VariableNames.names.length) {
            if (Finder.findGlobal(VariableNames.names[n]) == null) {
                GameCanvas.globals.put(VariableNames.names[n], new Variable(VariableNames.names[n], 0));
            }
            n++;
        }
    }

    /**
     * init runs only when the scene is not already active, so starting an active scene again
     * neither re-initialises it nor adds a second entry; enemiesActive is cleared in both cases.
     */
    public static void startScript(Scene script) {
        if (!activeScripts.contains(script)) {
            script.running = true;
            script.init();
            activeScripts.addElement(script);
        }
        GameCanvas.enemiesActive = false;
    }

    /**
     * Besides leaving the active list, the scene loses its locals, including the globals
     * loadScript appended to them; those globals stay in GameCanvas.globals.
     */
    private static synchronized void stopScript(Scene script) {
        activeScripts.removeElement(script);
        script.locals.removeAllElements();
    }

    /**
     * Clears currentSprite and the cache, then stops each active scene, so the next loadScript of
     * any name reads the file again.
     */
    public final void stopAll() {
        this.currentSprite = null;
        scriptCache.clear();
        // 从尾部遍历，移除元素时不会跳过后面的脚本
        for (int i = activeScripts.size() - 1; i >= 0; i--) {
            Scene script = (Scene) activeScripts.elementAt(i);
            stopScript(script);
        }
        GameCanvas.enemiesActive = true;
    }

    /**
     * A name without the ".sc" suffix gets it, so "intro" and "intro.sc" share one cache entry. A
     * cache hit returns the stored Scene and ignores walker and looping, which apply only on the
     * first load. Names containing "s1.sc", such as "towns1", are marked as the main scene.
     */
    public static Scene loadScript(String scriptName, Walker walker, boolean looping) {
        Scene script = null;
        if (!scriptName.endsWith(".sc")) {
            scriptName = new StringBuffer().append(scriptName).append(".sc").toString();
        }
        if (scriptCache.containsKey(scriptName)) {
            return (Scene) scriptCache.get(scriptName);
        }
        int mainIndex = scriptName.indexOf("s1.sc");
        try {
            script = new Scene(walker);
            if (mainIndex != -1) {
                script.mainScene = true;
            }
            script.looping = looping;
            // File layout: a short command count, then for each command a short id followed by its
            // operands; then counters, globals and locals, each section led by a short count.
            DataInputStream file = GameUtil.openResource(scriptName);
            short commandCount = file.readShort();
            script.commandCount = commandCount;
            script.commands = new short[commandCount];
            script.operands = new int[commandCount][];
            script.strings = new String[commandCount][];
            for (int i = 0; i < commandCount; i++) {
                short command = file.readShort();
                script.commands[i] = command;
                // The id indexes the stringCounts and intCounts tables from CommandTable, so it
                // must lie within their range. A table entry of -1 means the count varies and is
                // read from the file as an int, the string count before the integer count, both
                // ahead of the operand data.
                int stringCount = stringCounts[command];
                int intCount = intCounts[command];
                if (stringCount == -1) {
                    stringCount = file.readInt();
                }
                script.strings[i] = new String[stringCount];
                if (intCount == -1) {
                    intCount = file.readInt();
                }
                script.operands[i] = new int[intCount];
                readOperands(script, i, file);
            }
            // Each counter entry is a UTF name, a type byte and a config short, stored under its
            // name.
            short counterCount = file.readShort();
            for (int j = 0; j < counterCount; j++) {
                String varName = file.readUTF();
                byte varType = file.readByte();
                short varConfig = file.readShort();
                script.counters.put(varName, new Counter(varName, varType, varConfig));
            }
            // Each global replaces any same-named entry in GameCanvas.globals with the value from
            // the file, and is also appended to locals.
            short globalCount = file.readShort();
            for (int k = 0; k < globalCount; k++) {
                String name = file.readUTF();
                int value = file.readInt();
                Variable global = new Variable(name, value);
                GameCanvas.globals.put(name, global);
                script.locals.addElement(global);
            }
            // Locals follow the globals in the same vector and are not published anywhere else.
            short localCount = file.readShort();
            for (int l = 0; l < localCount; l++) {
                script.locals.addElement(new Variable(file.readUTF(), file.readInt()));
            }
            file.close();
            // Only a fully read script is cached; an IOException leaves the cache untouched.
            scriptCache.put(scriptName, script);
            return script;
        } catch (IOException e) {
            return script;
        }
    }

    /**
     * Reads all strings with readUTF before any integers, filling arrays whose sizes loadScript
     * has already fixed; this order must match the file.
     */
    private static void readOperands(Scene scene, int index, DataInputStream file) throws IOException {
        for (int i = 0; i < scene.strings[index].length; i++) {
            scene.strings[index][i] = file.readUTF();
        }
        for (int i = 0; i < scene.operands[index].length; i++) {
            scene.operands[index][i] = file.readInt();
        }
    }

    public final void updateAll() {
        // Reset here so that it ends the pass false only if some running scene cleared it during
        // this pass.
        GameCanvas.enemiesActive = true;
        // The size is re-read on every pass because a step can remove the current scene from the
        // list; the index then stays, so the scene that moved into its place is not skipped.
        for (int n = 0; n < activeScripts.size(); n++) {
            Scene script = (Scene) activeScripts.elementAt(n);
            executeStep(script);
            if (!activeScripts.contains(script)) {
                n--;
            }
        }
    }

    /**
     * scene.index is the command to run. It is incremented after the switch, so every jump stores
     * the target minus 1; for example, a jump to 10 stores 9 and resumes at 10. The command at
     * commandCount - 1 is never dispatched: reaching it marks the scene stopped, and the next call
     * removes it through stopScript.
     */
    private void executeStep(Scene scene) {
        int command; // 指令ID
        Variable target; // 变量对象
        String name; // 变量或实体名
        int value; // 操作值
        int jumpIndex; // 跳转位置
        int expected; // 整数操作数0


        if (scene.running) {
            GameCanvas.enemiesActive = false;
            if (scene.index >= scene.commandCount - 1) {
                scene.running = false;
                return;
            }
        } else {
            stopScript(scene);
            return;
        }
        scene.running = true;
        // The owner's wait is set by command 13. Until the deadline passes the scene returns
        // without advancing; the first call after it clears the flag and runs a command in that
        // same call.
        if (scene.owner != null && scene.owner.waiting) {
            if (System.currentTimeMillis() <= scene.owner.until) {
                return;
            }
            scene.owner.waiting = false;
        }
        // While an effect with the skip-wait flag set is playing, scripts hold back until the active
        // effects have finished.
        if (this.skipWait && GameCanvas.hasActiveEffects()) {
            return;
        }
        // Scripts do not advance during camera pans, splash images, letterbox moves, or, for unpaused
        // scenes, pending draws and units walking a path.
        if (this.gameCanvas.cameraPanning || GameCanvas.splashShown || this.gameCanvas.letterboxMoving) {
            return;
        }
        if (!scene.paused && (this.gameCanvas.speechOpen || GameCanvas.hasUnitOnPath())) {
            return;
        }
        // Numbers with no case do nothing, but the index still advances past them.
        switch (command = scene.commands[scene.index]) {
            // Finder.findVariable decides where the value lands; when it finds nothing, the name
            // becomes a new global rather than a scene variable.
            case 0:
                name = scene.stringAt(0);
                value = scene.operand(0);
                target = Finder.findVariable(scene, name);
                if (target == null) {
                    GameCanvas.globals.put(name, new Variable(name, value));
                    break;
                } else {
                    target.setValue(value);
                    break;
                }
            case 1: // 条件判断：相等
                name = scene.stringAt(0); // 变量或实体名
                expected = scene.operand(0); // 条件值
                jumpIndex = scene.operand(1); // 跳转位置
                target = Finder.findVariable(scene, name); // 查找变量
                Item tempItem1;
                Mission task1;
                // The name is tried as a variable, then as an item level, then as a mission
                // status, and the first match decides. The scene continues only when the value
                // equals operand 0, for example 3 against 3, and otherwise jumps; an unknown name
                // always jumps.
                if (target != null) {
                    if (target.getValue() != expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else if ((tempItem1 = Finder.findItem(name)) != null) {
                    if (tempItem1.getLevel() != expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else if ((task1 = Finder.findMission(name)) != null) {
                    if (task1.status != expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else {
                    // 都未找到时直接跳转
                    scene.index = jumpIndex - 1;
                    break;
                }
            case 2: // 条件判断：大于
                name = scene.stringAt(0);
                expected = scene.operand(0);
                jumpIndex = scene.operand(1);
                target = Finder.findVariable(scene, name);
                Item tempItem2;
                Mission task2;
                // Continues only when the value is greater than operand 0; an equal value such as
                // 5 against 5 jumps, as does a name that matches nothing.
                if (target != null) {
                    if (target.getValue() <= expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else if ((tempItem2 = Finder.findItem(name)) != null) {
                    if (tempItem2.getLevel() <= expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else if ((task2 = Finder.findMission(name)) != null) {
                    if (task2.status <= expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else {
                    scene.index = jumpIndex - 1;
                    break;
                }
            case 3: // 条件判断：小于
                name = scene.stringAt(0); // 变量或实体名
                expected = scene.operand(0); // 条件值
                jumpIndex = scene.operand(1); // 跳转位置
                target = Finder.findVariable(scene, name); // 查找变量
                Item tempItem3;
                Mission task3;
                // Continues only when the value is below operand 0; 5 against 5 jumps here as
                // well, as does a name that matches nothing.
                if (target != null) {
                    if (target.getValue() >= expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else if ((tempItem3 = Finder.findItem(name)) != null) {
                    if (tempItem3.getLevel() >= expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else if ((task3 = Finder.findMission(name)) != null) {
                    if (task3.status >= expected) {
                        scene.index = jumpIndex - 1;
                    }
                    break;
                } else {
                    scene.index = jumpIndex - 1;
                    break;
                }
            case 4:
                String[] opStrings; // 操作数组
                Attribute attribute; // 目标属性对象
                String lastToken;
                int result; // 临时值
                Stack calcStack; // 计算栈
                int rightValue; // 右操作数
                int leftValue; // 左操作数

                // strings[0] names the attribute to assign, and the remaining strings form a
                // postfix expression in which operators pop the right operand first. For x = 4,
                // the tokens x 2 + 3 * push x and 2, reduce to "6", push 3, reduce to "18", and 18
                // is stored.
                opStrings = scene.strings[scene.index];
                calcStack = new Stack();
                attribute = Finder.lookup(scene, opStrings[0]);
                for (int i = 1; i < opStrings.length; i++) {
                    String token = opStrings[i];
                    if (token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/")) {
                        rightValue = resolveValue(scene, (String) calcStack.pop());
                        leftValue = resolveValue(scene, (String) calcStack.pop());
                        String opSymbol = token;
                        if (opSymbol.equals("+")) {
                            result = leftValue + rightValue;
                        } else if (opSymbol.equals("-")) {
                            result = leftValue - rightValue;
                        } else {
                            // Division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives
                            // -3; a zero right operand throws ArithmeticException, which nothing
                            // here catches.
                            result = opSymbol.equals("*") ? leftValue * rightValue : leftValue / rightValue;
                        }
                        // Results go back on the stack as decimal strings and are parsed again by
                        // resolveValue, which accepts a leading minus for negative results.
                        calcStack.push(new Integer(result).toString());
                    } else {
                        calcStack.push(token);
                    }
                }
                // With only the attribute name and no other tokens, the stack is empty and pop
                // throws EmptyStackException.
                lastToken = (String) calcStack.pop();
                result = resolveValue(scene, lastToken);
                attribute.setValue(result);
                break;
            case 5:
                this.currentSprite = GameCanvas.findUnit(scene.operand(0));
                // Operands are pixel coordinates shifted by half a tile toward the tile centre;
                // with a tile width of 16, 32 becomes 40, which setPosition maps back to tile 2.
                leftValue = scene.operand(1) + (TileMap.tileWidth / 2);
                rightValue = scene.operand(2) + (TileMap.tileHeight / 2);
                this.currentSprite.setPosition(leftValue, rightValue); // 设置实体位置
                // npcId 0 marks the player; the cast requires that unit to be a PlayerSprite.
                if (this.currentSprite.npcId == 0) {
                    // 确保是玩家时才滚动视角
                    GameCanvas.tileMap.scrollTo((PlayerSprite) this.currentSprite);
                }
                break;
            case 6:
                value = scene.operand(0);
                this.currentSprite = GameCanvas.findUnit(value); // 查找实体
                scene.operand(1);
                scene.operand(2);
                break;
            case 7:
                int turnUnitId = scene.operand(0);
                this.currentSprite = GameCanvas.findUnit(turnUnitId); // 查找实体
                int directionOrMode = scene.operand(1);
                // Operands of 8 or more are modes passed to setMode; smaller ones index
                // directionMap and reset the mode to 0.
                if (directionOrMode >= 8) {
                    // 设置状态
                    this.currentSprite.setMode(directionOrMode);
                } else {
                    // 更新方向
                    this.currentSprite.direction = this.directionMap[directionOrMode];
                    this.currentSprite.mode = 0;
                }
                break;
            case 8:
                int moveUnitId = scene.operand(0);
                this.currentSprite = GameCanvas.findUnit(moveUnitId); // 查找实体
                // Pixel operands become tiles by integer division by 16, so 40 gives tile 2.
                int tileX = scene.operand(1) / 16;
                int tileY = scene.operand(2) / 16;
                this.currentSprite.setTarget(tileX, tileY); // 设置移动目标
                // Command 8 moves the unit with keepFacing set to true; command 46 uses the same
                // target with keepFacing set to false.
                this.currentSprite.keepFacing = true;
                break;
            case 9:
                // The string operand is the text handed to showMessage; speakerId and speakerSide
                // are assigned first, so they are in place when the message is shown.
                String mapName = scene.stringAt(0);

                // 从 scene 中获取参数 0 和 1，并赋值给 gameCanvas 的 speakerId 和 speakerSide
                this.gameCanvas.speakerId = scene.operand(0);
                this.gameCanvas.speakerSide = scene.operand(1);

                // 加载指定名称的地图
                this.gameCanvas.showMessage(mapName);
                break;
            case 10:
                this.gameCanvas.clearScene();
                break;
            case 13:
                // For example, 500 sets the deadline 500 ms ahead, and the owner check in
                // executeStep keeps returning while the clock is at or before it.
                int waitMs = scene.operand(0);
                // The deadline is absolute wall-clock time. It has an effect only if the scene has
                // an owner.
                long deadline = System.currentTimeMillis() + waitMs;
                if (scene.owner != null) {
                    scene.owner.waiting = true;
                    scene.owner.until = deadline;
                }
                break;
            case 14:
                // Unconditional jump: operand 0 is the target index, so 0 restarts the scene at
                // its first command.
                scene.index = scene.operand(0) - 1;
                break;
            case 15:
                logUnknownCommand(scene);
                break;
            case 20:
                // Only a mission with status 0 moves to 1, so accepting it twice has no further
                // effect; a nonzero notify queues a message with the title.
                int taskId = scene.operand(0);
                Mission task = Finder.missionAt(taskId);
                if (task != null && task.status == 0) {
                    task.status = 1;
                    if (task.notify != 0) {
                        StringBuffer msg = new StringBuffer().append("领取任务：");
                        msg.append(task.title);
                        GameCanvas.messages.addElement(new Message(msg.toString()));
                    }
                }
                break;
            case 21:
                int taskId2 = scene.operand(0);
                // Completion sets status 2 from any prior status, including a mission that was
                // never accepted.
                Mission completedTask = Finder.missionAt(taskId2);
                if (completedTask != null) {
                    completedTask.status = 2;
                    if (completedTask.notify != 0) {
                        StringBuffer msg = new StringBuffer().append("任务");
                        msg.append(completedTask.title).append("完成");
                        GameCanvas.messages.addElement(new Message(msg.toString()));
                    }

                    completedTask.updater.warnUnsupported();
                }
                break;
            case 24:
                placeTrigger(scene);
                break;
            case 27:
                // The map index is looked up by the name plus ".map", and -1 is passed as
                // setTarget's last argument. stopScript takes the scene off the active list here,
                // which is why updateAll rechecks the list after each step.
                String mapName0 = scene.stringAt(0);
                int x0 = scene.operand(0);
                int y0 = scene.operand(1);
                int targetMapIndex = GameCanvas.tileMap.mapIndexOf(mapName0 + ".map"); // 获取目标地图索引
                this.gameCanvas.setTarget(targetMapIndex, x0, y0, -1); // 设置地图目标
                stopScript(scene); // 停止当前脚本
                break;
            case 28:
                int unitId = scene.operand(0);
                this.currentSprite = GameCanvas.findUnit(unitId); // 查找实体
                scene.operand(1);
                break;
            case 30:
                String randomVar = scene.stringAt(0); // 变量名
                int minVal = scene.operand(0); // 最小值
                int maxVal = scene.operand(1); // 最大值
                Variable randomTarget = Finder.findVariable(scene, randomVar);
                if (randomTarget == null) {
                    // A missing variable gets a temporary Variable that is not stored anywhere, so
                    // the random value is discarded.
                    randomTarget = new Variable(randomVar, 0);
                }
                randomTarget.setValue(GameUtil.randomRange(minVal, maxVal));
                break;
            case 31:
                int memberIndex = scene.operand(0);
                Finder.enableAtAverageLevel(memberIndex);
                break;
            case 32:
                int groupIndex = scene.operand(0);
                // Stores 0 at groupIndex, which must lie within GameCanvas.groupEnabled.
                GameCanvas.groupEnabled[groupIndex] = 0;
                break;
            case 34:
                scene.operand(0);
                break;
            case 35:
                String message = scene.stringAt(0);
                this.gameCanvas.showText(message, 0, 0, 0, true);
                break;
            case 37:
                applyTargetList(scene);
                break;
            case 39:
                scene.operand(0);
                scene.operand(1);
                scene.operand(2);
                break;
            case 42:
                int unitId2 = scene.operand(0); // 实体ID
                // Any nonzero operand makes the unit visible, and 0 hides it.
                boolean visibleFlag = scene.operand(1) != 0; // 可见性
                Walker unit = GameCanvas.findUnit(unitId2);
                unit.visible = visibleFlag;
                break;
            case 43:
                int areaId = scene.operand(0);
                this.gameCanvas.moveCameraTo(areaId);
                break;
            case 44:
                scene.operand(0);
                scene.operand(1);
                break;
            case 46:
                int unitId3 = scene.operand(0);
                this.currentSprite = GameCanvas.findUnit(unitId3);
                int moveX = scene.operand(1) / 16;
                int moveY = scene.operand(2) / 16;
                this.currentSprite.setTarget(moveX, moveY);
                this.currentSprite.keepFacing = false;
                break;
            case 47:
                int taskId3 = scene.operand(0);
                Mission abandonedTask = Finder.missionAt(taskId3);
                if (abandonedTask != null) {
                    // Abandoning sets status 3 from any prior status; notify works as it does for
                    // commands 20 and 21.
                    abandonedTask.status = 3;
                    if (abandonedTask.notify != 0) {
                        StringBuffer sb2 = new StringBuffer().append("放弃任务：");
                        sb2.append(abandonedTask.title);
                        GameCanvas.messages.addElement(new Message(sb2.toString()));
                    }
                }
                break;
            case 48:
                scene.operand(0);
                break;
            case 49:
                // One flag drives both fields. Nonzero makes executeStep run the next command in
                // the same call and lets this scene skip the speech and path check; 0 returns it
                // to one command per updateAll pass.
                boolean pauseFlag = scene.operand(0) != 0; // 是否暂停
                scene.looping = pauseFlag;
                scene.paused = pauseFlag; // 设置脚本暂停状态
                break;
            case 50:
                scene.operand(0);
                scene.operand(1);
                scene.operand(2);
                break;
            case 52:
                // Returns before the index increment with running false, so the next step removes
                // the scene through stopScript.
                scene.running = false;
                return;
            case 54:
                this.gameCanvas.resetGame();
                this.gameCanvas.gameReset = true;
                break;
            case 55:
                System.out.println("尚未编写");
                break;
            case 58:
                boolean fullscreen = scene.operand(0) != 0;
                GameCanvas.setBlackScreen(fullscreen);
                break;
            case 59:
                // The effect is placed at operands 1 and 2 with the given clip and joins
                // GameCanvas.sceneEffects. When operand 4 is nonzero, steps of every scene hold
                // until the active effects end.
                String effectName = scene.stringAt(0);
                int plays = scene.operand(0);
                int effectX = scene.operand(1);
                int effectY = scene.operand(2);
                int clip = scene.operand(3);
                this.skipWait = scene.operand(4) != 0;
                Actor effect = new Actor(effectName, plays);
                effect.setPosition(effectX, effectY);
                effect.animator.setClip(clip);
                effect.state = 0;
                GameCanvas.sceneEffects.addElement(effect);
                break;
            case 60:
                name = scene.stringAt(0);
                value = scene.operand(0);
                // Uses the scene's own lookup; a new variable goes only into declaredVariables,
                // unlike command 62, which also adds it to locals.
                target = scene.lookupVar(name);
                if (target == null) {
                    Variable newVar = new Variable(name, value);
                    scene.declaredVariables.addElement(newVar);
                } else {
                    target.setValue(value);
                }
                break;
            case 61:
                String stringToPush = scene.stringAt(0);
                int parsedValue;
                // A numeric string is pushed as its value, so "12" pushes 12; any other text is
                // read as a variable name, and its current value is pushed.
                try {
                    parsedValue = Integer.parseInt(stringToPush);
                } catch (Exception e) {
                    parsedValue = Finder.findVariable(scene, stringToPush).getValue();
                }
                this.valueStack.push(new Integer(parsedValue));
                break;
            case 62:
                String varName = scene.stringAt(0);
                // Pops the value pushed by command 61; an empty stack throws EmptyStackException.
                Variable poppedVar = new Variable(varName, ((Integer) this.valueStack.pop()).intValue());
                scene.declaredVariables.addElement(poppedVar);
                scene.locals.addElement(poppedVar);
                break;
            case 63:
                // Acts as a return: with the stack empty the scene stops; otherwise it resumes at
                // the popped index, so a popped 7 stores 6 and runs command 7 next. reset runs
                // first, so the popped value overwrites whatever index it leaves.
                if (this.valueStack.isEmpty()) {
                    scene.running = false;
                    break;
                } else {
                    scene.reset();
                    scene.index = ((Integer) this.valueStack.pop()).intValue() - 1;
                    break;
                }
            case 65:
                scene.operand(0);
                String resetName = scene.stringAt(0);
                // The name must match a local found by Finder.findLocal, whose value becomes 0.
                Variable resetVar = Finder.findLocal(scene, resetName);
                resetVar.setValue(0);
                break;
            case 66:
                scene.pause();
                break;
            case 67:
                // Removes only the table entry; scenes that hold the same Variable in their locals
                // still keep it.
                GameCanvas.globals.remove(scene.stringAt(0));
                break;
            case 68:
                int x = scene.operand(0);
                int y = scene.operand(1);
                this.gameCanvas.startShake(x, y);
                break;
            case 71:
                runEngineCommand(scene);
                break;
        }
        // Runs after every command except 52, including jumps, whose stored target minus 1 lands
        // on the target here.
        scene.index++;
        // A looping scene recurses until a guard returns, command 52 runs or the end is reached,
        // adding one stack frame per command.
        if (scene.looping) {
            executeStep(scene);
        }
    }

    // 引擎指令运行
    private void runEngineCommand(Scene scene) {
        // Operand 0 selects the action; the other parameters come from the string operands.
        int subCommand = scene.operand(0);
        switch (subCommand) {
            case 0: // 显示启动图像
                String imageName = scene.stringAt(0);
                this.gameCanvas.showSplashImage(imageName);
                break;
            case 1: // 显示上下文消息
                String first = scene.stringAt(0);
                String second = scene.stringAt(1);
                String third = scene.stringAt(2);
                this.gameCanvas.openDialog(first, second, third);
                break;
            case 2: // 开始战斗
                String dialogFirst = scene.stringAt(0);
                String dialogSecond = scene.stringAt(1);
                this.gameCanvas.startBattle(dialogFirst, dialogSecond);
                break;
            case 3: // 设置布局
                // Four strings are parsed as integers, so a non-numeric entry throws
                // NumberFormatException.
                int[] layoutValues = new int[4]; // 层数组
                for (int j = 0; j < layoutValues.length; j++) {
                    layoutValues[j] = Integer.parseInt(scene.stringAt(j));
                }
                this.gameCanvas.setLayout(layoutValues);
                break;
            case 4: // 设置淡入淡出
                // "1" gives fade-in at speed 1, "0" gives no fade-in at speed 0, and any other
                // string gives no fade-in at speed 1.
                boolean fadeIn = scene.stringAt(0).equals("1");
                int fadeSpeed = scene.stringAt(0).equals("0") ? 0 : 1;
                this.gameCanvas.setOverlay(fadeIn, fadeSpeed);
                break;
        }
    }

    // 设置目标列表
    private void applyTargetList(Scene scene) {
        int listId = scene.operand(0);
        // Operand 0 is the list id and the rest are targets: operands 5, 2, 7 give list 5 with
        // targets 2 and 7, and a single operand gives an empty target list.
        int[] targetIndices = new int[scene.operands[scene.index].length - 1]; // 目标索引数组
        for (int i = 0; i < targetIndices.length; i++) {
            targetIndices[i] = scene.operand(i + 1);
        }
        this.gameCanvas.setTargetList(listId, targetIndices);
    }

    /**
     * Strings led by a digit or a minus sign, such as a negative intermediate result "-3", are
     * parsed as numbers. An unknown name with no matching item resolves to 0. An empty string
     * throws from charAt.
     */
    private static int resolveValue(Scene scene, String str) {
        // Variables take precedence over items with the same name: a token "hp" yields the
        // variable's value if one exists, otherwise the item's level.
        int value;
        if (Character.isDigit(str.charAt(0)) || str.charAt(0) == '-') {
            value = Integer.parseInt(str);
        } else {
            Variable variable = Finder.findVariable(scene, str);
            if (variable != null) {
                value = variable.getValue();
            } else {
                Item item = Finder.findItem(str);
                value = item != null ? item.getLevel() : 0;
            }
        }
        return value;
    }

    // 布置事件区域
    private static void placeTrigger(Scene scene) {
        // Operand layout: 0 event type, 1 and 2 position, 3 and 4 area size, 5 enabled flag, 6
        // target unit id, 7 looping flag; string 0 is the script name passed to addEvent.
        int eventType = scene.operand(0); // 事件类型
        int posX = scene.operand(1); // X坐标
        int posY = scene.operand(2); // Y坐标
        int areaWidth = scene.operand(3);
        int areaHeight = scene.operand(4);
        int loopingValue = scene.operand(7);
        boolean enabled = scene.operand(5) != 0;
        int targetUnitId = scene.operand(6);
        // A coordinate of -1 requests a random walkable spot within half the map size in each
        // axis; the loop repeats while the spot is blocked.
        if (posX == -1 || posY == -1) {
            // 生成随机位置坐标
            do {
                // Either coordinate at -1 re-rolls both. Each is the remainder of
                // GameUtil.nextAbs() by half the map size, so a width of 40 gives a divisor of 20.
                posX = GameUtil.nextAbs() % (TileMap.mapWidth >> 1);
                posY = GameUtil.nextAbs() % (TileMap.mapHeight >> 1);
            } while (GameCanvas.tileMap.isBlocked(posX, posY)); // 确保位置可行走
        }

        String scriptName = scene.stringAt(0);
        boolean looping = loopingValue != 0;
        Finder.addEvent(GameCanvas.tileMap, posX, posY, areaWidth, areaHeight, eventType, enabled, scriptName, targetUnitId, looping);
    }

    private static void logUnknownCommand(Scene scene) {
        String commandName = scene.stringAt(0);
        String[] params = new String[scene.strings[scene.index].length - 1];
        for (int i = 0; i < params.length; i++) {
            params[i] = scene.stringAt(i + 1);
        }

        // notReserved stays true only if the first character of commandName matches no entry in
        // ColorTable.codes; the scan stops at the first match.
        boolean notReserved = true;
        int k = 0;
        while (true) {
            if (k >= ColorTable.codes.length) {
                break;
            }
            char c = commandName.charAt(0);
            if (c != ColorTable.codes[k]) {
                k++;
            } else {
                notReserved = false;
                break;
            }
        }
        if (notReserved) {
            StringBuffer sb = new StringBuffer().append('D');
            sb.append(commandName);
            sb.toString();
        }
    }
}
