/*
 * Item that restores hp and rage by fixed amounts and by percentages, has a price, and lists the
 * non-zero values in its description.
 */
package unnamed;

/**************************************************************************** 
 * 恢复物品，恢复玩家生命/怒气点数<br>
 *****************************************************************************/
public final class RecoveryItem extends Item {
  /* 恢复HP和RP的数目或百分比 */
  public int hpRestore;
  public int rageRestore;
  private int hpRestorePercent;
  private int ragePercent;

  public RecoveryItem(int serial, String label, String description, int arg0,
                      int hp, int rage, int hpPercentage, int ragePercentage, int itemPrice) {
    // arg0 goes to the Item constructor as value.
    super(serial, label, description, arg0);
    hpRestore = hp;
    rageRestore = rage;
    hpRestorePercent = hpPercentage;
    ragePercent = ragePercentage;
    price = itemPrice;
  }

  public final String toString() {
    // Each part is skipped when it is zero; hpPercent 30 with everything else zero yields
    // name，生命回复：30%， which ends in a comma because no price closes it.
    StringBuffer desp = new StringBuffer();

    if (!name.equals("")) {
      desp.append(name + "，");
    }
    if (hpRestore != 0) {
      desp.append("生命回复：");
      desp.append(hpRestore);
      desp.append("，");
    }
    if (rageRestore != 0) {
      desp.append("怒气回复：");
      desp.append(rageRestore);
      desp.append("，");
    }
    // The percentage lines reuse the flat-amount labels and differ from them only by the % sign.
    if (hpRestorePercent != 0) {
      desp.append("生命回复：");
      desp.append(hpRestorePercent);
      desp.append("%，");
    }
    if (ragePercent != 0) {
      desp.append("怒气回复：");
      desp.append(ragePercent);
      desp.append("%，");
    }
    // A price of 0 prints no price.
    if (price != 0) {
      desp.append("价格：");
      desp.append(price);
      desp.append("。");
    }

    return desp.toString();
  }
}
