package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Definition of one item kind, read from the configuration file. kind and amount give the effect
 * an item applies to the hero; category 4 marks a collectible whose value counts toward the
 * stage total.
 */
public class UnitSpec {
    /** Item given in slot 1 and bonus item applied when the game is activated. */
    public static final int ACTIVATION_WEAPON = "activationWeapon".hashCode();
    public static final int ACTIVATION_BONUS = "activationBonus".hashCode();

    /** Effect kinds. */
    public static final short KIND_HEAL = 1;
    public static final short KIND_GOLD = 2;
    public static final short KIND_AMMO = 3;
    public static final short KIND_SHIELD = 4;
    /** value = the special (Hero skill index) given amount more charges. */
    public static final short KIND_SKILL = 5;
    /** value = the buff kind (Hero.hasBuff). */
    public static final short KIND_BUFF = 6;

    public int id;
    /** 1-based prop sprite slot, 0 for none. */
    public short spriteId;
    public short category;
    public int value;
    public short kind;
    public short amount;

    /**
     * Format: int id, short spriteId, short category, int value, short kind, short amount.
     */
    public void load(DataInputStream stream) throws IOException {
        id = stream.readInt();
        spriteId = stream.readShort();
        category = stream.readShort();
        value = stream.readInt();
        kind = stream.readShort();
        amount = stream.readShort();
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
