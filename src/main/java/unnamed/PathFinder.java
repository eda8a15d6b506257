/*
 * Searches a 4-connected tile grid from a walker's tile to its target's tile, always expanding the
 * open node with the lowest cost, and hands the walker the path as Points. The open and closed
 * lists are singly linked Node chains behind static sentinel heads that every instance shares, so
 * two searches must not run at once. Both chains are emptied at the start and end of findPath.
 */
package unnamed;

import java.util.Vector;

/**************************************************************************** 
 * 路径搜索器，搜索从起点到终点的路径，开放列表和封闭列表使用链表存储<br>
 *****************************************************************************/
public final class PathFinder {

  private TileMap map;
  /**
   * Neighbour offsets, tried in the order (0,-1), (-1,0), (0,1), (1,0).
   */
  private static final int[] xa = {0, -1, 0, 1},
      ya = {-1, 0, 1, 0};

  /** 目标点坐标 */
  protected static int tx, ty;

  /** 开放列表 */
  private static Node openList = new Node();

  /** 封闭列表 */
  private static Node closedList = new Node();

  /** 构造函数，创建一个路径搜索管理器*/
  public PathFinder(TileMap map) {
    this.map = map;
  }

  /** 为行走者搜索一条从当前格子到其目标格子的路径
   * @param walker 行走者，找到的路径（Point对象）通过setPath设置
   **/
  public final void findPath(Walker walker) {
    int sx, sy;

    sx = walker.tileX;
    sy = walker.tileY;

    int tx, ty;

    tx = walker.target.posX;
    ty = walker.target.posY;

    this.tx = tx;
    this.ty = ty;
    openList.next = null;
    closedList.next = null;
    Vector path = null;
    Node current = null;

    addToList(openList, new Node(sx, sy, null));

    // Already on the target, so the path is the single start point.
    if (sx == tx && sy == ty) {
      path = new Vector();
      path.addElement(new Point(sx, sy));
      walker.setPath(path);
      walker.chasing = true;
      walker.waiting = true;
      return;
    }

    //搜索并找出路径
    while (openList.next != null && ((current = pollLowestCost()).x != tx || current.y != ty)) {
      addToList(closedList, current); //添加到封闭列表
      removeFromList(openList, current); //把结点从开放列表中除去
      int x;
      int y;
      for (int i = 0; i < 4; i++) {
        x = current.x + xa[i];
        y = current.y + ya[i];
        if (x < 0 || x >= TileMap.mapWidth) {
          continue;
        }
        if (y < 0 || y >= TileMap.mapHeight) {
          continue;
        }
        if (contains(x, y, openList) || contains(x, y, closedList)) {
          continue;
        }
        // Skips blocked tiles and expands only the others.
        if (map.isBlocked(x, y)) {
          continue;
        }
        addToList(openList, new Node(x, y, current));
      }
    }
    //结束
    if (openList.next == null && (current.x != tx ||
        current.y != ty)) {
      walker.chasing = false;
      walker.waiting = true;
    } else {

      path = new Vector();
      // Parent links lead back to the start, and each point is inserted at index 0 so the path
      // runs from start to target; from (2,2) to (2,4) in an open column it is (2,2), (2,3),
      // (2,4).
      while (current != null) {
        path.insertElementAt(new Point(current.x, current.y), 0);
        current = current.parent;
      }
      walker.setPath(path);
      walker.chasing = true;
      walker.waiting = true;
    }
    openList.next = null;
    closedList.next = null;
  }

  private static void addToList(Node a, Node b) {
    while (a.next != null) {
      a = a.next;
    }
    a.next = b;
  }

  /**
   * Unlinks b by identity and clears its next; a node not in the list leaves the list unchanged.
   */
  private static void removeFromList(Node a, Node b) {
    Node p = a;
    a = a.next;
    while (a != null) {
      if (a == b) {
        p.next = a.next;
        a.next = null;
        break;
      }
      p = a;
      a = a.next;
    }
  }

  private static boolean contains(int x, int y, Node a) {
    boolean result = false;
    a = a.next;
    while (a != null) {
      if (a.x == x && a.y == y) {
        result = true;
        break;
      }
      a = a.next;
    }
    return result;
  }

  /**
   * Needs a non-empty open list and leaves the chosen node in it; the strict comparison keeps the
   * earliest node among equal costs.
   */
  private static Node pollLowestCost() {
    Node p = openList.next;
    Node n = openList.next.next;
    while (n != null) {
      if (n.cost < p.cost) {
        p = n;
      }
      n = n.next;
    }
    return p;
  }

}
