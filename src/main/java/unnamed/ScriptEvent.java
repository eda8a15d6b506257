/*
 * Links a script name to an area and an NPC. trigger checks the player against the event type and,
 * when the event fires, loads the script through ScriptEngine and starts it; for types 1 and 4 it
 * also removes the event from the map's triggers.
 */
package unnamed;

/**
* 脚本事件类，满足条件时启动脚本<br>
*/
public final class ScriptEvent {

  /** 事件类型：0:走进该区域时触发，1:触发后即注销，4:进入区域时触发一次并注销*/
  public int type;

  /** 事件所在区域 */
  public Rect rect;

  /** 事件要启动的脚本名*/
  public String script;

  /** 事件所连接的NPC */
  public Walker npc;

  /** 启动脚本时传入的标志 */
  boolean looping;

  public final String toString() {
    // Needs a non-null npc, whose npcId indexes GameCanvas.npcInfos.
    return "event[script=" + script +
        " npc=" + GameCanvas.npcInfos[npc.npcId].speaker +
        " rect=" + rect +
        " stype=" + type +
        "]";
  }

  /** 构造函数，创建一个事件
   * @param npc 事件所连接的NPC
   */
  public ScriptEvent(boolean rpt, Walker npc) {
    this.npc = npc;
  }

  /** 尝试触发事件，区域事件被触发时返回true，否则返回false*/
  public final boolean trigger() {
    PlayerSprite p = GameCanvas.player;
    TileMap map = GameCanvas.tileMap;

    // Type 1 fires at once without checking the player, yet returns false.
    if (type == 1) {
      Scene s = ScriptEngine.loadScript(script, npc, looping);
      ScriptEngine.startScript(s);
      unregister(map);

    } else if (type == 0) { //走到该区域
      // Type 0 checks only frames where the player's tile changed; while the player stands still
      // it returns false.
      if ((p.prevTileX != p.tileX || p.prevTileY != p.tileY)) {
        if (rect.contains(p.getX(), p.getY())) {
          Scene s = ScriptEngine.loadScript(script, npc, looping);
          ScriptEngine.startScript(s);
        } else {
          return false;
        }
        return true;
      }
    } else if (type == 4) {
      if (rect.contains(p.getX(), p.getY())) {
        Scene s = ScriptEngine.loadScript(script, npc, looping);
        ScriptEngine.startScript(s);
        unregister(map);
        return true;
      }
    }
    return false;
  }

  private synchronized void unregister(TileMap map) {
    map.triggers.removeElement(this);
  }
}
