package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One combatant of a BattleScreen. posX and posY hold its foot point on the screen; side 0 is a
 * player (hero from GameCanvas.characters), side 1 an enemy (hero and loot from /Enemy.bin).
 */
public final class BattleUnit extends Sprite {
    /**
     * Clip of the unit's sprite pack per state: 0 idle, 1 running to the target and 2 striking or
     * walking back (attack clip), 3 hurt, 4 dead. Packs need clips 0 to 3.
     */
    private static final int[] stateClips = {0, 1, 1, 2, 3};

    public int side;
    public Hero hero;
    /** Hero index for players, Enemy.bin record index for enemies */
    public int unitId;
    public String displayName;
    /** Enemy level (stats[0]), shown as the level of a targeted enemy */
    public int enemyLevel;
    public int gold;
    public int[] drops;
    public int[] dropRates;
    /** Skill a boss may use */
    public int skillId;
    /** Boss flag */
    public boolean boss;

    /** 1 single target, 3 every target in targets */
    public int actionType;
    /** 0 basic attack, 1 skill, 2 goods */
    public int actionKind;
    public int state;
    public boolean acted;
    public boolean dead;
    /** Targets of the current action */
    public Vector targets = new Vector();
    public SkillInfo pendingSkill;
    public Goods pendingGoods;
    /** Keeps the skill's sprite pack loaded while the action runs */
    public Actor animation;

    // Set on each target by the actor's prepareAction.
    /** Damage taken per hit */
    public int damageTaken;
    /** The basic attack was dodged */
    public boolean dodged;
    public int hpGain;
    public int mpGain;
    public int rageGain;

    public boolean stunned;
    public int stunTurns;
    /** Halves the damage taken */
    public boolean buffed;
    public int buffTurns;
    /** Halves the damage dealt */
    public boolean debuffed;
    public int debuffTurns;

    private String packName;
    private Animator animator;
    /** Formation place */
    private int homeX;
    private int homeY;
    /** Steps taken toward the target, 0 to 3 */
    private int animStep;
    private int lungeX;
    private int lungeY;
    private boolean hitPending;
    private int stateTicks;

    /**
     * side picks the data source. formationPositions is indexed with partySize - 1, so a partySize
     * of 0 throws.
     */
    public BattleUnit(int side, int id, int partySize, int slot) {
        this.side = side;
        unitId = id;
        if (side == 0) {
            hero = GameCanvas.characters[id];
            // The third string of the player file names the battle sprite pack.
            try {
                DataInputStream in = GameUtil.openResource("/player" + id + ".bin");
                in.readUTF();
                in.readUTF();
                packName = in.readUTF();
                in.close();
            } catch (IOException e) {
            }
        } else {
            hero = new Hero();
            hero.load(3, id);
            Record record = GameCanvas.loadRecord(id);
            packName = record.sprite;
            enemyLevel = record.stats[0];
            gold = record.gold;
            drops = record.drops;
            dropRates = record.dropRates;
            skillId = record.skillId;
            boss = record.boss;
        }
        // The name is copied from the hero for both sides, after the hero is set up.
        displayName = hero.name;
        animator = new Animator(packName);
        int[] position = BattleScreen.formationPositions[side][partySize - 1][slot];
        homeX = position[0];
        homeY = position[1];
        setPosition(homeX, homeY);
    }

    public final void addTarget(BattleUnit target) {
        targets.addElement(target);
    }

    /**
     * Returns the foot point as it is; no half-size offset is added.
     */
    public final int centerX() {
        return posX;
    }

    public final int centerY() {
        return posY;
    }

    /**
     * Attack as shown on the status screen.
     */
    private int attackValue() {
        return hero.baseAttack + hero.getGearAttack();
    }

    /**
     * Works out the effect on every target: damage and dodge against the other side, gains for
     * goods and for skills on the own side, and the status of type 1 skills. A skill costs its
     * mpCost in MP here.
     */
    public final void prepareAction() {
        // Every per-target result is cleared first, so values from an earlier action never carry
        // over.
        for (int i = 0; i < targets.size(); i++) {
            BattleUnit target = (BattleUnit) targets.elementAt(i);
            target.damageTaken = 0;
            target.dodged = false;
            target.hpGain = 0;
            target.mpGain = 0;
            target.rageGain = 0;
            if (actionKind == 2) {
                if (pendingGoods.percent != 0) {
                    // Integer maths. With base 200, gear 50 and percent 30, the gain is 250 * 30 /
                    // 100 = 75 HP.
                    target.hpGain = (target.hero.baseMaxHp + target.hero.getGearMaxHp()) * pendingGoods.percent / 100;
                    target.rageGain = target.hero.maxRage * pendingGoods.percent / 100;
                } else {
                    target.hpGain = pendingGoods.hpRestore;
                    target.rageGain = pendingGoods.rageRestore;
                }
                // MP is always the fixed amount, even when percent is set.
                target.mpGain = pendingGoods.mpRestore;
            } else if (target.side == side) {
                target.hpGain = pendingSkill.hpBonus;
                target.mpGain = pendingSkill.mpBonus;
                if (pendingSkill.type == 1) {
                    target.buffed = true;
                    target.buffTurns = pendingSkill.turns;
                }
            } else {
                // The order matters: crit doubles before each halving, and the floor of 1 comes
                // last. For example, attack 40 against defense 25 gives 15, a crit makes 30,
                // debuffed makes 15, and a buffed target takes 7.
                int damage = attackValue() - target.hero.baseDefense;
                if (actionKind == 1) {
                    damage += pendingSkill.power;
                }
                // Crit and dodge chances are per mille.
                if (Math.abs(GameCanvas.random.nextInt() % 1000) < hero.baseCritChance + hero.getGearCritChance()) {
                    damage *= 2;
                }
                if (debuffed) {
                    damage /= 2;
                }
                if (target.buffed) {
                    damage /= 2;
                }
                if (damage < 1) {
                    damage = 1;
                }
                target.damageTaken = damage;
                // Only basic attacks can be dodged. damageTaken is still set on a dodge, and the
                // caller decides whether to apply it.
                if (actionKind == 0) {
                    target.dodged = Math.abs(GameCanvas.random.nextInt() % 1000) < target.hero.baseDodgeChance + target.hero.getGearDodgeChance();
                } else if (pendingSkill.type == 1) {
                    // A player's status skill stuns the enemy, while an enemy's status skill
                    // debuffs the player.
                    if (side == 0) {
                        target.stunned = true;
                        target.stunTurns = pendingSkill.turns;
                    } else {
                        target.debuffed = true;
                        target.debuffTurns = pendingSkill.turns;
                    }
                }
            }
        }
        // MP is paid once per action, however many targets were hit.
        if (actionKind == 1) {
            hero.mp -= pendingSkill.mpCost;
        }
    }

    /**
     * One of the three wind-up steps of a basic attack: the unit runs a third of the way to a spot
     * 30 px in front of its target.
     */
    public final void advanceAnim() {
        // Needs at least one target, and only the first one sets the spot. The spot is worked out
        // from home places, so it does not drift while units move.
        BattleUnit target = (BattleUnit) targets.elementAt(0);
        // Players stop 30 px to the right of the target's place, and enemies 30 px to the left.
        lungeX = target.homeX + (side == 0 ? 30 : -30) - homeX;
        lungeY = target.homeY - homeY;
        // animStep is not capped here; each call moves one more third, so callers make exactly
        // three calls.
        animStep++;
        state = 1;
        placeOnLunge();
    }

    private void placeOnLunge() {
        // Division truncates toward zero. With lungeX -110, the steps land 36, 73 and 110 px from
        // home.
        posX = homeX + lungeX * animStep / 3;
        posY = homeY + lungeY * animStep / 3;
    }

    /**
     * The action lands: the next consumeHit or hasPendingHit answers true once, and the unit walks back
     * to its place (state 2), after which it is idle again.
     */
    public final void finishAction() {
        hitPending = true;
        state = 2;
    }

    /**
     * True once after finishAction; a stunned unit's action never lands.
     */
    public final boolean consumeHit() {
        // The flag is cleared even when a stun discards the hit.
        boolean lands = hitPending && !stunned;
        hitPending = false;
        return lands;
    }

    /**
     * This also clears the flag, so calling it together with consumeHit loses the hit for the
     * second caller.
     */
    public final boolean hasPendingHit() {
        return consumeHit();
    }

    public final void endTurn() {
        // Releases the skill pack reference held by animation. dispose runs this too.
        targets.removeAllElements();
        pendingSkill = null;
        pendingGoods = null;
        if (animation != null) {
            SpritePackCache.release(animation.name);
            animation = null;
        }
        // Drops a hit that never landed, so it cannot land next turn.
        hitPending = false;
    }

    /**
     * Runs every frame: walks back after an action, ends the hurt state after 5 frames and plays
     * the clip of the current state.
     */
    public final void update() {
        // Walking back takes one frame per step, then one more frame to become idle.
        if (state == 2) {
            if (animStep > 0) {
                animStep--;
                placeOnLunge();
            } else {
                state = 0;
            }
        } else if (state == 3) {
            stateTicks++;
            if (stateTicks > 4) {
                stateTicks = 0;
                state = 0;
            }
        }
        // stateClips covers states 0 to 4 only.
        animator.setClip(stateClips[state]);
        animator.advance();
    }

    public final void paint(Graphics g) {
        // The shake offset is shared, so every unit shakes together.
        animator.draw(g, posX + BattleScreen.shakeX, posY + BattleScreen.shakeY);
    }

    public final void dispose() {
        endTurn();
        // After this, animator is null, so update and paint must not run again.
        SpritePackCache.release(packName);
        animator = null;
    }
}
