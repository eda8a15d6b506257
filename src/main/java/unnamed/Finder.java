package unnamed;

public final class Finder {

    /**
     * Searches the four tables in a fixed order and returns the first match. A name present in
     * several tables resolves to the earliest table; null is returned if none matches.
     */
    public static Item findItem(String name) {
        for (int i = 0; i < GameCanvas.stageDataList.length; i++) {
            if (GameCanvas.stageDataList[i] != null && GameCanvas.stageDataList[i].name.equals(name)) {
                return GameCanvas.stageDataList[i];
            }
        }
        for (int i = 0; i < GameCanvas.stageInfos.length; i++) {
            if (GameCanvas.stageInfos[i] != null && GameCanvas.stageInfos[i].name.equals(name)) {
                return GameCanvas.stageInfos[i];
            }
        }
        for (int i = 0; i < GameCanvas.itemInfos.length; i++) {
            if (GameCanvas.itemInfos[i] != null && GameCanvas.itemInfos[i].name.equals(name)) {
                return GameCanvas.itemInfos[i];
            }
        }
        for (int i = 0; i < GameCanvas.eventInfos.length; i++) {
            if (GameCanvas.eventInfos[i] != null && GameCanvas.eventInfos[i].name.equals(name)) {
                return GameCanvas.eventInfos[i];
            }
        }
        return null;
    }

    public static Item2 findUnitByName(String name) {
        // Unlike findItem, this loop does not skip null entries, so a null slot throws.
        for (int i = 0; i < GameCanvas.itemTable.length; i++) {
            if (GameCanvas.itemTable[i].name.equals(name)) {
                return GameCanvas.itemTable[i];
            }
        }
        return null;
    }

    public static Item2 findUnitAt(int pos) {
        // Negative positions are not checked and throw.
        if (pos < GameCanvas.itemTable.length) {
            return GameCanvas.itemTable[pos];
        }
        return null;
    }

    public static Script findScript(String name) {
        return (Script) GameCanvas.globals.get(name);
    }

    /**
     * Global scripts take priority over the scene's own lists.
     */
    protected static Script getScript(Scene scene, String name) {
        Script script;
        if ((script = findScript(name)) == null) {
            script = searchScripts(scene, name);
        }
        return script;
    }

    /**
     * Checks the scene scripts before its local scripts.
     */
    protected static Script searchScripts(Scene scene, String name) {
        for (int i = 0; i < scene.locals.size(); i++) {
            if (((Script) scene.locals.elementAt(i)).name.equals(name))
                return (Script) scene.locals.elementAt(i);
        }
        for (int i = 0; i < scene.localScripts.size(); i++) {
            if (((Script) scene.localScripts.elementAt(i)).name.equals(name))
                return (Script) scene.localScripts.elementAt(i);
        }
        return null;
    }

    /**
     * A script wins over an item with the same name.
     */
    public static Attribute lookup(Scene scene, String name) {
        Attribute scriptOrItem;
        if ((scriptOrItem = getScript(scene, name)) == null) {
            scriptOrItem = findItem(name);
        }
        return scriptOrItem;
    }

    // 把文本中的 [名称] 替换为对应脚本的值
    public static String resolveTemplate(Scene scene, String text) {
        if (text.indexOf('[') == -1) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int pos1 = text.indexOf('[');
        int pos2 = 0;
        // Copies the text before the first '[' once.
        buffer.append(text.substring(0, pos1));
        for (int i = pos1 + 1; i < text.length();) {
            if (text.charAt(i) == ']') {
                pos2 = i;
                // With a null scene getScript throws when the name is not global. A missing script
                // makes getValue throw as well.
                Script script = getScript(scene, text.substring(pos1 + 1, pos2));
                buffer.append(script.getValue());
            }
            if (text.charAt(i) == '[') {
                pos1 = i;
                // Appends the literal text between the previous ']' and this '['.
                buffer.append(text.substring(pos2 + 1, pos1));
            }
            i++;
        }
        // Appends everything after the last ']'.
        buffer.append(text.substring(text.lastIndexOf(']') + 1));
        return buffer.toString();
    }

    /**
     * Loads the script for the target unit, then registers a trigger rectangle on the map.
     */
    public static void addEvent(TileMap map, int x, int y, int w, int h, int type, boolean enabled, String script,
                                int target, boolean repeatable) {
        Walker actor = GameCanvas.findUnit(target);
        ScriptEngine.loadScript(script, actor, repeatable);

        ScriptEvent trigger;
        (trigger = new ScriptEvent(enabled, actor)).script = script;

        trigger.rect = new Rect(x, y, w, h);
        trigger.repeatable = repeatable;
        trigger.type = type;
        map.triggers.addElement(trigger);
    }

    /**
     * Enables member i and gives it the average power of the members already enabled. The count is
     * taken before i is enabled.
     */
    public static void assignAverage(int i) {
        int enabledCount = 0;
        for (int j = 0; j < GameCanvas.groupEnabled.length; j++) {
            if (GameCanvas.groupEnabled[j] == 1) enabledCount++;
        }
        int averageLevel = 0;
        for (int j = 0; j < GameCanvas.characters.length; j++) {
            if (GameCanvas.groupEnabled[j] == 1) averageLevel += GameCanvas.characters[j].level;
        }
        GameCanvas.groupEnabled[i] = 1;
        // Throws if no member was enabled beforehand, because enabledCount is zero.
        GameCanvas.characters[i].load(i, averageLevel / enabledCount);
    }
}
