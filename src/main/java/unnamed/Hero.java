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
  public int maxAttack;
  public int maxDefense;
  public int attack;
  public int defense;

  /** 升级所需的经验 */
  public int expToNext;
  public int bonusA = 0;

  /** 英雄的当前经验值*/
  public int exp;

  public int critBonus;

  public int dodgeBonus;

  public int speed;

  public int luck;

  public static int totalCount;

  public int maxExp = 100;

  /** 等级是否提升 */
  boolean leveledUp = false;

  /** 读取英雄的各项信息
   * @param id 英雄ID，小于3为正式同伴，否则为临时同伴
   * @param newLevel 正式同伴的等级，临时同伴的记录编号
   */
  public final void load(int id, int newLevel) {
    // For regular heroes the second argument is a level; for temporary ones it is a record number.
    if (id < 3) { //正式同伴
      category = id;
      level = newLevel;
      PlayerInfo rh = GameCanvas.loadPlayer(id, level);
      name = rh.name;
      attack = rh.stats[1];
      defense = rh.stats[2];
      expToNext = rh.expToNext;
      // Reads equipment bonuses through category, so category must be set before this line. Crit
      // bonus is added to attack here, not getAttackBonus.
      maxAttack = attack + getCritBonus();
      maxDefense = defense + getDefenseBonus();
      // Loading resets exp to 0; gainExp restores the carry-over after calling load.
      exp = 0;
      critBonus = rh.stats[3];
      dodgeBonus = rh.stats[9];
      speed = rh.stats[11];
      luck = rh.stats[13];
    } else {
      category = -1;
      Record i = GameCanvas.loadRecord(newLevel);
      name = i.name;
      exp = i.exp;
      attack = i.stats[1];
      defense = i.stats[2];
      // Temporary companions have no equipment slots, so the maximums equal the base values.
      maxAttack = attack; //无装备
      maxDefense = defense;
      critBonus = i.stats[3];
      dodgeBonus = i.stats[9];
      speed = i.stats[11];
      luck = i.stats[13];
    }
  }

  /** 获得经验，并处理升级
   *
   */
  public final void gainExp(int plus) {
    leveledUp = false;
    exp += plus;
    // Strictly greater: exp equal to expToNext does not level up.
    // A temporary companion (category -1) has no levels and keeps its exp.
    while (category != -1 && exp > expToNext) { //用while而不是if，可以连续升级
      //升级后剩余的经验值
      int usedExpDigits = exp - expToNext;
      level++;
      // Level is capped at 60, but the loop keeps reloading level 60 while exp stays above
      // expToNext.
      if (level > 60) {
        level = 60;
      }
      load(category, level); //重新读取属性
      exp = usedExpDigits;
      leveledUp = true;
    }
  }

  public final int getAttackBonus() {
    // Temporary companions own no equipment row, and -1 would be an invalid index.
    if (category == -1) {
      return 0;
    }
    int i = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        i += GameCanvas.equipment[category][j].attackBonus;
      }
    }
    return i;
  }

  public final int getHpBonus() {
    if (category == -1) {
      return 0;
    }
    int i = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        i += GameCanvas.equipment[category][j].hpBonus;
      }
    }
    return i;
  }

  public final int getDefenseBonus() {
    if (category == -1) {
      return 0;
    }
    int i = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        i += GameCanvas.equipment[category][j].defenseBonus;
      }
    }
    return i;
  }

  public final int getCritBonus() {
    if (category == -1) {
      return 0;
    }
    int i = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        i += GameCanvas.equipment[category][j].critBonus;
      }
    }
    return i;
  }

  public final int getDodgeBonus() {
    if (category == -1) {
      return 0;
    }
    int i = 0;
    for (int j = 0; j < GameCanvas.equipment[category].length; j++) {
      if (GameCanvas.equipment[category][j] != null) {
        i += GameCanvas.equipment[category][j].dodgeBonus;
      }
    }
    return i;
  }
}
