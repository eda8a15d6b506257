/*
 * Kind names used to build resource paths; for example, Walker loads "/Npc.bin" using npcKind.
 */
package unnamed;

public final class ObjectKinds {

    public static String magicKind, itemKind, missionKind, npcKind, enemyKind, boxKind;

    static {
        magicKind = "Magic";
        itemKind = "Item";
        missionKind = "Mission";
        npcKind = "Npc";
        enemyKind = "Enemy";
        boxKind = "Box";
    }
}
