/*
 * Static lookups over the shared GameCanvas tables: items are searched across four arrays,
 * missions by name or by position, and variables with globals ahead of scene locals.
 * resolveTemplate uses findVariable to fill in bracketed names. addEvent and enableAtAverageLevel
 * change shared state: the first registers a trigger on a map and the second enables a character.
 */
package unnamed;

public final class Finder {

    /**
     * The arrays are searched in this order: equipment, recovery items, items, then key items. The
     * first entry with an equal name wins, and null slots are skipped.
     */
    public static Item findItem(String name) {
        for (int i = 0; i < GameCanvas.equipmentInfos.length; i++) {
            if (GameCanvas.equipmentInfos[i] != null && GameCanvas.equipmentInfos[i].name.equals(name)) {
                return GameCanvas.equipmentInfos[i];
            }
        }
        for (int i = 0; i < GameCanvas.recoveryItemInfos.length; i++) {
            if (GameCanvas.recoveryItemInfos[i] != null && GameCanvas.recoveryItemInfos[i].name.equals(name)) {
                return GameCanvas.recoveryItemInfos[i];
            }
        }
        for (int i = 0; i < GameCanvas.itemInfos.length; i++) {
            if (GameCanvas.itemInfos[i] != null && GameCanvas.itemInfos[i].name.equals(name)) {
                return GameCanvas.itemInfos[i];
            }
        }
        for (int i = 0; i < GameCanvas.keyItems.length; i++) {
            if (GameCanvas.keyItems[i] != null && GameCanvas.keyItems[i].name.equals(name)) {
                return GameCanvas.keyItems[i];
            }
        }
        return null;
    }

    public static Mission findMission(String name) {
        for (int i = 0; i < GameCanvas.missions.length; i++) {
            if (GameCanvas.missions[i].name.equals(name)) {
                return GameCanvas.missions[i];
            }
        }
        return null;
    }

    /**
     * A position at or past the end of the missions array gives null.
     */
    public static Mission missionAt(int pos) {
        if (pos < GameCanvas.missions.length) {
            return GameCanvas.missions[pos];
        }
        return null;
    }

    /**
     * If a stored value is not a Variable, the cast throws.
     */
    public static Variable findGlobal(String name) {
        return (Variable) GameCanvas.globals.get(name);
    }

    /**
     * Global variables take priority over the scene's own lists.
     */
    protected static Variable findVariable(Scene scene, String name) {
        Variable variable;
        if ((variable = findGlobal(name)) == null) {
            variable = findLocal(scene, name);
        }
        return variable;
    }

    /**
     * Checks the scene's locals before its declared variables.
     */
    protected static Variable findLocal(Scene scene, String name) {
        for (int i = 0; i < scene.locals.size(); i++) {
            if (((Variable) scene.locals.elementAt(i)).name.equals(name))
                return (Variable) scene.locals.elementAt(i);
        }
        for (int i = 0; i < scene.declaredVariables.size(); i++) {
            if (((Variable) scene.declaredVariables.elementAt(i)).name.equals(name))
                return (Variable) scene.declaredVariables.elementAt(i);
        }
        return null;
    }

    /**
     * A variable wins over an item with the same name.
     */
    public static Attribute lookup(Scene scene, String name) {
        Attribute variableOrItem;
        if ((variableOrItem = findVariable(scene, name)) == null) {
            variableOrItem = findItem(name);
        }
        return variableOrItem;
    }

    // 把文本中的 [名称] 替换为对应变量的值
    public static String resolveTemplate(Scene scene, String text) {
        if (text.indexOf('[') == -1) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int openPos = text.indexOf('[');
        int closePos = 0;
        // Everything before the first '[' is copied unchanged.
        buffer.append(text.substring(0, openPos));
        // Example: for "HP [hp]/[max]" with hp 5 and max 9, the code copies "HP ", appends 5 at
        // the first ']', copies "/" at the next '[' and appends 9 at the last ']'. The tail after
        // that is empty, so the result is "HP 5/9".
        for (int i = openPos + 1; i < text.length();) {
            if (text.charAt(i) == ']') {
                closePos = i;
                // With a null scene findVariable throws when the name is not global. A missing variable
                // makes getValue throw as well.
                Variable variable = findVariable(scene, text.substring(openPos + 1, closePos));
                buffer.append(variable.getValue());
            }
            if (text.charAt(i) == '[') {
                openPos = i;
                // Copies the literal text between the previous ']' and this '['; openPos then
                // marks where the next name begins.
                buffer.append(text.substring(closePos + 1, openPos));
            }
            i++;
        }
        // The text after the last ']' is added once the scan ends.
        buffer.append(text.substring(text.lastIndexOf(']') + 1));
        return buffer.toString();
    }

    public static void addEvent(TileMap map, int x, int y, int w, int h, int type, boolean enabled, String script,
                                int target, boolean looping) {
        // The script is loaded for the target unit before the trigger is built, and the trigger is
        // given the same unit.
        Walker actor = GameCanvas.findUnit(target);
        ScriptEngine.loadScript(script, actor, looping);

        ScriptEvent trigger;
        (trigger = new ScriptEvent(enabled, actor)).script = script;

        trigger.rect = new Rect(x, y, w, h);
        trigger.looping = looping;
        trigger.type = type;
        // New triggers are appended, so earlier ones stay ahead of them in the map's list.
        map.triggers.addElement(trigger);
    }

    public static void enableAtAverageLevel(int i) {
        // The count and the level sum are both taken before slot i is enabled, so character i's
        // own level does not enter the average.
        int enabledCount = 0;
        for (int j = 0; j < GameCanvas.groupEnabled.length; j++) {
            if (GameCanvas.groupEnabled[j] == 1) enabledCount++;
        }
        int levelSum = 0;
        for (int j = 0; j < GameCanvas.characters.length; j++) {
            if (GameCanvas.groupEnabled[j] == 1) levelSum += GameCanvas.characters[j].level;
        }
        GameCanvas.groupEnabled[i] = 1;
        // Integer division truncates: enabled levels 10 and 13 load character i at 23 / 2 = 11. If
        // no group is enabled, enabledCount is 0 and the division throws ArithmeticException.
        GameCanvas.characters[i].load(i, levelSum / enabledCount);
    }
}
