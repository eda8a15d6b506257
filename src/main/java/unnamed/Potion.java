/*
 * Goods entry for a potion that stores hp and rage restore amounts and a price, and describes
 * itself as a Chinese text string.
 */
package unnamed;

/**************************************************************************** 
 * 药品，恢复生命或怒气<br>
 *****************************************************************************/
public final class Potion extends Goods {
  /**
   * l is the tier; kind 0 marks this goods entry as a potion.
   */
  public Potion(int id, String label, String desp, int tier, int hp, int rage, int price) {
    this.kind = 0;
    this.tier = tier;
    this.id = id;
    this.name = label;
    this.description = desp;
    this.hpRestore = hp;
    this.rageRestore = rage;
    // 两项均为500时表示按百分比全部回复
    if (hpRestore == 500 && rageRestore == 500) {
      percent = 100;
      hpRestore = 0;
      rageRestore = 0;
    }

    this.price = price;
  }

  public final String toString() {
    StringBuffer desp = new StringBuffer();

    if (name != "") {
      desp.append(name + "，");
    }
    // Zero amounts are skipped; hp 50, rage 0 and price 20 give name，生命回复：50，价格：20。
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
    if (price != 0) {
      desp.append("价格：");
      desp.append(price);
      desp.append("。");
    }

    return desp.toString();
  }
}
