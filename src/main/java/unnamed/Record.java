package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One enemy record of /Enemy.bin. Declared in this package, so it hides java.lang.Record here.
 */
public final class Record {
    public String name;
    /** Battle sprite pack of the enemy */
    public String sprite;
    /** Experience given to each player when the enemy is beaten */
    public int exp;
    public int gold;
    /** actorTable indexes of the possible drops, with the chance of each in percent */
    public int[] drops;
    public int[] dropRates;
    /** Skill (SkillInfo.getItem id) that a boss may use */
    public int skillId;
    /** Boss flag: the party cannot flee and the enemy may use its skill */
    public boolean boss;
    /** One value per AttributeNames.attributeNames entry; stats[0] is the level */
    public int[] stats;

    /**
     * The index is not kept.
     */
    public Record(int index) {
    }

    /**
     * Layout, as GameCanvas.loadRecord skips it: UTF key (not kept), UTF name, int exp, int gold,
     * UTF sprite, byte n + n x {int drop, byte rate}, int skillId, int boss flag (non-zero = true),
     * byte m + m x 6 bytes (not kept), UTF description (not kept), one int per attribute name.
     */
    public final void read(DataInputStream dataInput) throws IOException {
        dataInput.readUTF();
        name = dataInput.readUTF();
        exp = dataInput.readInt();
        gold = dataInput.readInt();
        sprite = dataInput.readUTF();
        // Counts are signed bytes, so a value above 127 reads as negative and the allocation
        // throws.
        byte count = dataInput.readByte();
        drops = new int[count];
        dropRates = new int[count];
        for (int i = 0; i < count; i++) {
            drops[i] = dataInput.readInt();
            // Rates are signed bytes too, from -128 to 127.
            dropRates[i] = dataInput.readByte();
        }
        skillId = dataInput.readInt();
        // Stored as a 4-byte int, not a boolean byte.
        boss = dataInput.readInt() != 0;
        // Each entry of this section is 6 bytes, read as three shorts and dropped; it must still
        // be read to reach the stats.
        count = dataInput.readByte();
        for (int i = 0; i < count; i++) {
            dataInput.readShort();
            dataInput.readShort();
            dataInput.readShort();
        }
        dataInput.readUTF();
        // Like PlayerInfo, the stat count follows AttributeNames and must match the file.
        stats = new int[AttributeNames.attributeNames.length];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = dataInput.readInt();
        }
    }
}
