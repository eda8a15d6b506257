/*
 * Equipment item that, after the base Item data, reads a slot, an owner, a price and one int per
 * attribute name from a stream, then turns them into a description string. The constructor sizes
 * stats to attributeNames, which fixes how many ints readFrom consumes, so readFrom must follow
 * construction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**************************************************************************** 
 * 装备类，表示一件装备<br>
 *****************************************************************************/
public final class Equipment extends Item implements AttributeNames {
  /**
   * One value per attributeNames entry, in the same order; toString reads index 0 as the required
   * level and indexes 4, 11, 1 and 9 as the slot stat.
   */
  public int[] stats;

  /** 装备位置，决定描述中显示哪一项属性 */
  int equipSlot;

  public int owner;

  /** 额外的属性名 */
  private static String[] extraAttributeNames = {
      "位置", "人物", "价格"};

  /** 全部的属性名，由物品属性名、额外属性名和装备属性名依次组成 */
  private static String[] allNames = new String[
      labels.length + extraAttributeNames.length + attributeNames.length];

  static {
    // With L labels, allNames holds the labels at 0 to L-1, the three extra names at L to L+2, and
    // attributeNames from L+3 on.
    for (int i = 0; i < labels.length; i++) {
      allNames[i] = labels[i];
    }
    for (int i = 0; i < extraAttributeNames.length; i++) {
      allNames[labels.length + i] = extraAttributeNames[i];
    }
    for (int i = 0; i < attributeNames.length; i++) {
      allNames[labels.length + extraAttributeNames.length + i] = attributeNames[i];
    }

    String[] slotNames =
        {"武器", "衣服", "裤子", "鞋", "脖子", "5", "6", "7"};
  }

  /** 构造函数，创建一件装备
   * @param id 装备编号
   **/
  public Equipment(int id) {
    super(id);
    stats = new int[attributeNames.length];
  }

  /**
   * Field order in the stream is fixed: item data, one byte equipSlot, one byte owner, an int
   * price, then one int per stat.
   */
  public final void readFrom(DataInputStream is) throws IOException {
    super.readFrom(is);
    // readByte is signed, so slot and owner each range from -128 to 127.
    equipSlot = is.readByte();
    owner = is.readByte();
    price = is.readInt();
    for (int i = 0; i < stats.length; i++) {
      stats[i] = is.readInt();
    }
  }

  /** 返回装备的描述 */
  public final String toString() {
    // Zero stats are skipped; with name 剑, level 5, slot 0, attack 12 and price 100 the text is
    // 剑，需要等级：5，攻击力：12，价格：100。
    StringBuffer desp = new StringBuffer();

    if (!name.equals("")) {
      desp.append(name + "，");
    }
    if (stats[0] != 0) {
      desp.append("需要等级：");
      desp.append(stats[0]);
      desp.append("，");
    }
    // Only one stat is shown, picked by equipSlot; any equipSlot outside 0 to 3 shows level and price only.
    switch (equipSlot) {
      case 0:
        if (stats[4] != 0) {
          desp.append("攻击力：");
          desp.append(stats[4]);
          desp.append("，");
        }
        break;
      case 1:
        if (stats[11] != 0) {
          desp.append("防御力：");
          desp.append(stats[11]);
          desp.append("，");
        }
        break;
      case 2:
        if (stats[1] != 0) {
          desp.append("HP上限：");
          desp.append(stats[1]);
          desp.append("，");
        }
        break;
      case 3:
        if (stats[9] != 0) {
          desp.append("暴击率：");
          desp.append(stats[9]);
          desp.append("‰，");
        }
        break;
    }

    if (price != 0) {
      desp.append("价格：");
      desp.append(price);
      desp.append("。");
    }

    return desp.toString();
  }
}
