/*
 * Drives the running game through the emulator to check the in-game shop: its refusals, a heal
 * bought with gold, and an SMS purchase and an activation that both end unpaid. The tests run in
 * name order and share one session started once, so each one begins on the screen the previous one
 * left. The first leaves the shop open, the second returns to play, the third leaves the pause
 * menu open, and the last picks from that menu. Hero fields are read and written by reflection
 * paths through Emulator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J7 the milk shop with its refusals, J8 the SMS shop and J9 the activation, both ending unpaid
 * through the billing stand-in, in stage 1-1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		assertTrue(Emulator.toTitle());
		assertTrue(Emulator.newGame());
	}

	private static Object hero() throws Exception {
		return Emulator.get("GameManager", "instance.player");
	}

	private static int hero(String field) throws Exception {
		return ((Number) Emulator.read(hero(), field)).intValue();
	}

	/** The text of the message box the shop and the menus show. */
	private static String message() throws Exception {
		String[] lines = (String[]) Emulator.get("Hud", "instance.emptyText.lines");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			text.append(lines[i]);
		}
		return text.toString();
	}

	/** Moves the cursor of the shop (or, when not in the shop, the pause menu) to the row, then OK. */
	private static void pick(int row) throws Exception {
		// Game state 5 means the shop's own cursor is moved; otherwise the pause menu's option
		// cursor in Hud is.
		String cursor = Emulator.gameState() == 5 ? "ShopScreen" : "Hud";
		String path = cursor.equals("Hud") ? "instance.optionCursor.head" : "instance.cursor.head";
		// At most 10 DOWN presses, so a row the cursor never reaches cannot hang the test; OK is
		// then pressed on whatever row is current.
		for (int i = 0; i < 10 && ((Number) Emulator.get(cursor, path)).intValue() != row; i++) {
			Emulator.key(Emulator.DOWN);
		}
		Emulator.key(Emulator.SOFT_LEFT);
	}

	@Test
	public void a_milkShopRefusesThenSellsForMilk() throws Exception {
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(5, Emulator.gameState());
		Thread.sleep(500);
		pick(0);
		assertEquals("HP full", "您很健壮！还是看看别的商品吧！", message());
		// OK closes the message box so the next pick reaches the shop list again.
		Emulator.key(Emulator.SOFT_LEFT);
		// With HP lowered to 4 the heal is no longer refused as needless, and the refusal becomes
		// the shortage one until gold is set to 100.
		Emulator.call(hero(), "setHp", new Integer(4));
		pick(0);
		assertEquals("您的牛奶不足！", message());
		Emulator.key(Emulator.SOFT_LEFT);
		hero().getClass().getField("gold").setInt(hero(), 100);
		pick(0);
		assertEquals("你真的要拿牛奶来换这个？", message());
		Emulator.key(Emulator.SOFT_LEFT);
		// Price check: 100 gold before, 84 after, so the heal costs 16.
		assertEquals(100 - 16, hero("gold"));
		assertTrue("healed", hero("value") > 4);
	}

	@Test
	public void b_shopRefusesFullSpecialsSecondShieldAndFullAmmo() throws Exception {
		Emulator.key(Emulator.SOFT_LEFT);
		pick(1);
		assertEquals("你的技能还未使用，不需要补充！", message());
		Emulator.key(Emulator.SOFT_LEFT);
		// A nonzero shieldValue counts as already holding a shield, so row 4 is refused.
		hero().getClass().getField("shieldValue").setInt(hero(), 5);
		pick(4);
		assertEquals("您已经有护盾了！", message());
		Emulator.key(Emulator.SOFT_LEFT);
		Object axe = Emulator.call(hero(), "findPartnerById", Emulator.get("Direction", "HOLY_AXE_HASH"));
		Emulator.call(axe, "setCount", new Integer(99));
		pick(5);
		assertEquals("axes at 99", "您可以携带的数量已达到上限！", message());
		Emulator.key(Emulator.SOFT_LEFT);
		// a pack adds its 20 axes to those held
		Emulator.call(axe, "setCount", new Integer(25));
		// 1000 gold keeps the price from blocking the pack; 25 held plus 20 gives the 45 checked
		// below.
		hero().getClass().getField("gold").setInt(hero(), 1000);
		pick(5);
		// The first OK confirms the purchase question; the one after the check closes the result
		// message.
		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals(45, Emulator.number(axe, "getCount"));
		Emulator.key(Emulator.SOFT_LEFT);
		// SOFT_RIGHT leaves the shop, and the test waits up to 5 s for play to resume.
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue("back to play", Emulator.waitState(8, 2, 5000));
	}

	@Test
	public void c_smsShopEndsUnpaidAndGrantsNothing() throws Exception {
		Emulator.key(Emulator.SOFT_LEFT);
		pick(2);
		assertEquals(5, Emulator.gameState());
		Thread.sleep(500);
		pick(0);
		assertEquals("英灵降临 with full specials", "你的技能还未使用，不需要补充！", message());
		Emulator.key(Emulator.SOFT_LEFT);
		// Gold is noted before the SMS item so the unpaid end can be shown to cost nothing.
		int gold = hero("gold");
		pick(2);
		Emulator.payUnpaid();
		assertEquals("购买失败！", message());
		assertEquals(gold, hero("gold"));
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.key(Emulator.SOFT_RIGHT);
		// Ends with the pause menu open, the screen the activation test starts from.
		assertTrue("pause menu", Emulator.waitState(8, 4, 5000));
	}

	@Test
	public void d_activationEndsUnpaid() throws Exception {
		// Row 3 of the pause menu starts the activation; once it ends unpaid, versionOpened stays
		// false and the game stays in the pause menu.
		pick(3);
		Emulator.payUnpaid();
		assertFalse(((Boolean) Emulator.get("GameManager", "versionOpened")).booleanValue());
		assertEquals(4, Emulator.gameState());
	}
}
