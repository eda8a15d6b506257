/*
 * Holds one public int target value, copied from the constructor's value argument and open to any
 * caller to read or write.
 */
package unnamed;

/**************************************************************************** 
 * 计数器，保存一个目标值<br>
 *****************************************************************************/
public final class Counter {
  /** 目标值 */
  public int value;

  /**构造函数，创建一个计数器
  * @param value 数字的目标值
  */
  public Counter(String name, int id, int value) {
    this.value = value;
  }
}
