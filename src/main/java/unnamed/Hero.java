/*
 * Holds one party member's stats and experience. load fills the base stats from
 * GameCanvas.loadPlayer for ids below 3 and from GameCanvas.loadRecord otherwise. gainExp raises
 * the level and reloads stats, and the getGear methods sum bonuses from the GameCanvas.equipment
 * row chosen by category. gold is static, so all heroes share one purse.
 */
package unnamed;

/**************************************************************************** 
 * 英雄类，代表游戏中的一名英雄<br>
 *****************************************************************************/
public final class Hero {

  /** 英雄的名字 */
  public String name;

  /** 人物类别，-1表示临时同伴 */
  private int category;

  /** 英雄当前的等级 */
  public int level;
  /**
   * Current values; load sets them to the full maximums, including gear for regular companions.
   */
  public int hp;
  public int mp;
  public int baseMaxHp;
  public int baseMaxMp;

  /** 升级所需的经验 */
  public int expToNext;
  public int rage = 0;

  /** 英雄的当前经验值*/
  public int exp;

  public int baseAttack;

  public int baseCritChance;

  public int baseDefense;

  public int baseDodgeChance;

  public static int gold;

  public int maxRage = 100;

  /** 等级是否提升 */
  boolean leveledUp = false;

  /** 读取英雄的各项信息
   * @param id 英雄ID，小于3为正式同伴，否则为临时同伴
   * @param newLevel 正式同伴的等级，临时同伴的记录编号
   */
  public final void load(int id, int newLevel) {
    // A temporary companion keeps its previous level, since only this branch assigns level, and
    // takes its exp from the record.
    if (id < 3) { //正式同伴
      category = id;
      level = newLevel;
      PlayerInfo info = GameCanvas.loadPlayer(id, level);
      name = info.name;
      baseMaxHp = info.stats[1];
      baseMaxMp = info.stats[2];
      expToNext = info.expToNext;
      // Reads the gear bonuses through category, so category must be set before this line.
      hp = baseMaxHp + getGearMaxHp();
      mp = baseMaxMp + getGearMaxMp();
      // Because exp is reset here, gainExp must restore the leftover after reloading.
      exp = 0;
      baseAttack = info.stats[3];
      baseCritChance = info.stats[9];
      baseDefense = info.stats[11];
      baseDodgeChance = info.stats[13];
    } else {
      category = -1;
      Record record = GameCanvas.loadRecord(newLevel);
      name = record.name;
      exp = record.exp;
      baseMaxHp = record.stats[1];
      baseMaxMp = record.stats[2];
      hp = baseMaxHp; //无装备
      mp = baseMaxMp;
      baseAttack = record.stats[3];
      baseCritChance = record.stats[9];
      baseDefense = record.stats[11];
      baseDodgeChance = record.stats[13];
    }
  }

  /** 获得经验，并处理升级
   *
   */
  public final void gainExp(int plus) {
    // leveledUp reports on this call only: it is true if at least one level was gained.
    leveledUp = false;
    exp += plus;
    // Strictly greater: exp equal to expToNext does not level up.
    // A temporary companion (category -1) has no levels and keeps its exp.
    while (category != -1 && exp > expToNext) { //用while而不是if，可以连续升级
      //升级后剩余的经验值
      int leftoverExp = exp - expToNext;
      level++;
      if (level > 60) {
        level = 60;
      }
      // load refills hp and mp to the new maximums and zeroes exp. Example: expToNext 100, exp 90
      // and plus 50 give 140, so the level rises, load runs, and exp becomes 40; the loop repeats
      // only if 40 exceeds the new expToNext.
      load(category, level); //重新读取属性
      exp = leftoverExp;
      leveledUp = true;
    }
  }

  /**
   * Each getGear method returns 0 for a temporary companion and otherwise adds one field over the
   * non-null slots of GameCanvas.equipment[category]; an empty row gives 0.
   */
  public final int getGearDodgeChance() {
    if (category == -1) {
      return 0;
    }
    int total = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        total += GameCanvas.equipment[category][j].dodgeChance;
      }
    }
    return total;
  }

  public final int getGearCritChance() {
    if (category == -1) {
      return 0;
    }
    int total = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        total += GameCanvas.equipment[category][j].critChance;
      }
    }
    return total;
  }

  public final int getGearMaxMp() {
    if (category == -1) {
      return 0;
    }
    int total = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        total += GameCanvas.equipment[category][j].maxMp;
      }
    }
    return total;
  }

  public final int getGearMaxHp() {
    if (category == -1) {
      return 0;
    }
    int total = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        total += GameCanvas.equipment[category][j].maxHp;
      }
    }
    return total;
  }

  public final int getGearAttack() {
    if (category == -1) {
      return 0;
    }
    int total = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        total += GameCanvas.equipment[category][j].attack;
      }
    }
    return total;
  }
}
