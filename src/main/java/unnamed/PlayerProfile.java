package unnamed;

/**
 * Item ids of the shop goods, for GameManager.spawnEffect and ShopScreen.selectItem. Like the
 * holy weapon ids in Direction they are String.hashCode name hashes, so the item data must use
 * the same ids.
 */
public class PlayerProfile {
	// milk shop goods, in the order of the mode 0 rows
	public static final int yf = "yf".hashCode();
	public static final int mt = "mt".hashCode();
	public static final int zs = "zs".hashCode();
	public static final int gj = "gj".hashCode();
	public static final int bz = "bz".hashCode();
	public static final int holyAxe = Direction.HOLY_AXE_HASH;
	public static final int holySpear = Direction.HOLY_SPEAR_HASH;
	public static final int holyDagger = Direction.HOLY_DAGGER_HASH;
	public static final int crown = "crown".hashCode();

	// goods bought through the payment screen
	public static final int sp = "sp".hashCode();
	public static final int qi = "qi".hashCode();
}
