/*
 * Drives a monster through three modes: 0 and 1 are resting states, and 2 is a transition whose
 * subMode picks where it ends (subMode 0 leads to mode 1, subMode 1 leads to mode 0). update runs
 * each frame, refreshes the animation when animationIndex changes, advances it, and commits the
 * transition once the animation finishes.
 */
package unnamed;

/**************************************************************************** 
 * 追踪怪<br>
 *****************************************************************************/
public final class ChaseMonster extends Walker {
  public ChaseMonster(int id) {
    super(id);
  }

  public final void update() {
    if (animId != animationIndex()) {
      refreshAnimation();
    }

    //schedule the animation;
    animator.advance();

    // 过渡动画结束后切换到目标状态
    if (animator.isFinished()) {
      if (mode == 2) {
        if (subMode == 0) {
          mode = 1;
        } else if (subMode == 1) {
          mode = 0;
        }
      }
    }

    // 玩家进入32像素范围内时
    if (GameCanvas.player.getX() > getX() - 32) {
      if (GameCanvas.player.getX() < getX() + 32) {
        if (GameCanvas.player.getY() > getY() - 32) {
          if (GameCanvas.player.getY() < getY() + 32) {
            if (mode != 1) {
              mode = 2;
              subMode = 0;
            }
            return;
          }
        }
      }
    }
    if (mode != 0) {
      mode = 2;
      subMode = 1;
    }
  }

  public final int animationIndex() {
    int anim = 0;
    if (mode == 0) {
      anim = 0;
    } else if (mode == 1) {
      anim = 1;
    } else if (mode == 2) {
      if (subMode == 0) {
        anim = 2;
      } else if (subMode == 1) {
        anim = 3;
      }
    }
    return anim;
  }
}
