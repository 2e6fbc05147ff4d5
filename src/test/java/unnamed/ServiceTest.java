/*
 * Tests the NPC services reached from the running map: the shop's buying and selling, evolution,
 * fusion, paid healing and the bed. The hero's exp field holds his gems, starting at 300. Each
 * test places the hero below an NPC with map(), then use() walks up to the NPC and picks the
 * service. Outcomes are read from public getters and from the screens' private state and
 * dialogType fields through Phone.get. Chances are fixed by putting a Fixed source into
 * TextLayout, and the @After method replaces it with a fresh Random so no fixed draw reaches a
 * later test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The NPC services, reached from the running map: walk up to the NPC, OK, the third bubble icon. */
public class ServiceTest {
	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	@After
	public void freshRandom() throws Exception {
		// A fresh generator after every test, so a Fixed draw set by one test never decides a roll
		// in another.
		Phone.random(new Random());
	}

	@Test
	public void aPurchaseTakesThePriceAndAddsTheItemAndTooLittleGemsOrAFullBagAreRefused() throws Exception {
		PlayerStats hero = hero(271);
		// Map 31 at (32, 100), just below NPC 21.
		GameScreen game = map(hero, 31, 32, 100);
		use(game, ItemBagPanel.class); // NPC 21: scrolls 35-41
		Object shop = Phone.top();
		// The price comes from the item record, so the test follows the data file.
		int price = new ItemData(35).getStat(ItemData.PRICE);
		// Buys three of item 35, so the gems drop by three times the price.
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LSK);
		assertEquals(300 - 3 * price, hero.getExp());
		assertEquals(35, hero.getParty().keyAt(0));
		assertEquals(3, hero.getParty().countAt(0));

		// One gem short of a single item.
		hero.setExp(price - 1);
		Phone.keys(game, 20, Phone.FIRE);
		assertEquals(8, Phone.get(shop, "state"));
		assertEquals(2, Phone.get(shop, "dialogType")); // 您的宝石不够！
		Phone.keys(game, 20, Phone.FIRE);
		// OK closes the warning and the shop goes back to state 4.
		assertEquals(4, Phone.get(shop, "state"));

		hero.setExp(300);
		// Adds distinct keys 1, 2, … until the bag has maxItems entries; adding a key already held
		// raises its count without growing the list.
		for (int key = 1; hero.getParty().itemList().size() < hero.getParty().maxItems; key++) {
			hero.getParty().addItem(key, 1);
		}
		Phone.keys(game, 20, Phone.FIRE);
		assertEquals(10, Phone.get(shop, "state")); // 背包已满
		Phone.keys(game, 20, Phone.FIRE, Phone.RSK, Phone.RSK);
		// The refused purchase took no gems and added no entry.
		assertEquals(300, hero.getExp());
		assertEquals(hero.getParty().maxItems, hero.getParty().itemList().size());
		Phone.until(game, MapScreen.class);
	}

	@Test
	public void aSaleGivesTheSellPriceBackAndQuestItemsAreNotSold() throws Exception {
		PlayerStats hero = hero(271);
		hero.getParty().addItem(1, 3);
		hero.getParty().addItem(67, 1);
		// Map 31 at (128, 150), below NPC 16.
		GameScreen game = map(hero, 31, 128, 150);
		use(game, ItemBagPanel.class); // NPC 16
		Object shop = Phone.top();
		Phone.keys(game, 20, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LSK);
		// Two of the three potions are sold at a sell price of 5 each: 300 + 10 = 310.
		assertEquals(300 + 2 * new ItemData(1).getStat(ItemData.SELL_PRICE), hero.getExp());
		assertEquals(1, hero.getParty().countAt(0));

		// DOWN moves to item 67, a quest item, which the shop refuses.
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE);
		assertEquals(8, Phone.get(shop, "state"));
		assertEquals(1, Phone.get(shop, "dialogType")); // 无法出售该物品!
		assertEquals(67, hero.getParty().keyAt(1));
	}

	@Test
	public void evolutionStonesEvolveTheChosenSpiritByTheChanceOrResetItsTraining() throws Exception {
		PlayerStats hero = hero(271);
		hero.getParty().addItem(24, 2);
		GameScreen game = map(hero, 32, 32, 160);
		use(game, EvolutionScreen.class); // NPC 17
		Phone.random(new Fixed(99)); // roll 100: above the chance of charm / tier + stones
		evolve(game);
		// The failed roll keeps tier 1, clears the training to 0 and uses one stone.
		assertEquals(1, hero.getParty().effectAt(0).getCoins());
		assertEquals(0, hero.getParty().effectAt(0).getExp());
		assertEquals(1, hero.getParty().countAt(0));

		// Fixed(0) makes the roll 1, which passes the chance.
		Phone.random(new Fixed(0)); // roll 1
		Character before = hero.getParty().effectAt(0);
		evolve(game); // the list now holds only the trained spirits 1 and 2
		assertSame(before, hero.getParty().effectAt(0));
		// The second spirit gains a tier, starts grade 1 with its training cleared, and the second
		// stone is used.
		assertEquals(2, hero.getParty().effectAt(1).getCoins());
		assertEquals(1, hero.getParty().effectAt(1).getGrade());
		assertEquals(0, hero.getParty().effectAt(1).getExp());
		assertTrue(hero.getParty().itemList().isEmpty());
		Phone.keys(game, 20, Phone.RSK);
		Phone.until(game, MapScreen.class);
	}

	@Test
	public void theIceStoneIsListedBehindOtherBagItemsAndMakesTheEvolutionSure() throws Exception {
		PlayerStats hero = hero(271);
		// Three items are added, but only some are offered as stones.
		hero.getParty().addItem(23, 1);
		hero.getParty().addItem(30, 1);
		hero.getParty().addItem(33, 1);
		GameScreen game = map(hero, 32, 32, 160);
		use(game, EvolutionScreen.class);
		Phone.random(new Fixed(99)); // roll 100: only the ice stone's sure chance passes
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE);
		// itemIds holds bag indexes 0 and 2, items 23 and 33; item 30 is not offered.
		assertEquals("[0, 2]", Phone.get(Phone.top(), "itemIds").toString());
		// DOWN picks the second listed entry, bag index 2, which passes even on a roll of 100.
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		Phone.keys(game, 20, Phone.LEFT, Phone.LEFT, Phone.FIRE);
		closeResult(game);
		assertEquals(2, hero.getParty().effectAt(0).getCoins());
		// One of the three items was used.
		assertEquals(2, hero.getParty().itemList().size());
	}

	@Test
	public void fusionIsLockedBeforeProgress267() throws Exception {
		// Progress 265 is below 267, so NPC 18 shows only the locked notice.
		GameScreen game = map(hero(265), 32, 80, 160);
		use(game, LockedScreen.class);
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, MapScreen.class);
	}

	@Test
	public void fusionMergesTheSubSpiritIntoTheMainOneOrLosesIt() throws Exception {
		PlayerStats hero = hero(267);
		hero.getParty().addItem(26, 2);
		// Kept to check that the merged spirit leaves the list.
		Character sub = hero.getParty().effectAt(1);
		GameScreen game = map(hero, 32, 80, 160);
		use(game, FusionPanel.class); // NPC 18
		Phone.random(new Fixed(0)); // roll 1
		fuse(game);
		// 9 + 9/2 = 13: tier 2, grade (13 - 9) / 9 = 0, the rest 4 as training
		assertEquals(2, hero.getParty().effectCount());
		assertFalse(hero.getParty().effectList().contains(sub));
		assertEquals(2, hero.getParty().effectAt(0).getCoins());
		assertEquals(0, hero.getParty().effectAt(0).getGrade());
		// 104 is the main spirit's training of 100 plus the 4 left over from the merge.
		assertEquals(104, hero.getParty().effectAt(0).getExp());
		assertEquals(1, hero.getParty().countAt(0));

		// With a roll of 100 the fusion fails; the sub spirit is lost and the main one keeps its
		// tier.
		Phone.random(new Fixed(99)); // roll 100: the sub spirit vanishes
		Character main = hero.getParty().effectAt(0);
		fuse(game);
		assertEquals(1, hero.getParty().effectCount());
		assertSame(main, hero.getParty().effectAt(0));
		assertEquals(2, main.getCoins());
		assertTrue(hero.getParty().itemList().isEmpty());
	}

	@Test
	public void paidHealingTakesTheGemsAndHealsAndIsRefusedWithoutThem() throws Exception {
		PlayerStats hero = hero(271);
		Character lead = hero.getParty().effectAt(0);
		// The cost is the missing hp and mp over 10, with 100 taken as the hero's max hp; e.g. a
		// lead with max hp 30 and max mp 25 gives (60 + 20 + 20) / 10 = 10 gems.
		int cost = (100 - 40 + lead.getMaxHp() - 10 + lead.getMaxMp() - 5) / 10;
		// Map 1 at (368, 430), below NPC 19.
		GameScreen game = map(hero, 1, 368, 430);
		use(game, HealPrompt.class); // NPC 19
		Phone.keys(game, 20, Phone.FIRE);
		assertEquals(300 - cost, hero.getExp());
		assertEquals(hero.getMaxHp(), hero.getHp());
		assertEquals(lead.getMaxHp(), lead.getHp());
		assertEquals(lead.getMaxMp(), lead.getMp());
		// OK closes the result and the map returns.
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, MapScreen.class);

		hero.setHp(40);
		lead.setHp(10);
		// Half the cost is too little, so the second visit must change nothing.
		hero.setExp(cost / 2);
		use(game, HealPrompt.class);
		// The first OK tries to pay and the second closes the refusal.
		Phone.keys(game, 20, Phone.FIRE, Phone.FIRE);
		Phone.until(game, MapScreen.class);
		assertEquals(cost / 2, hero.getExp());
		assertEquals(40, hero.getHp());
		assertEquals(10, lead.getHp());
	}

	@Test
	public void theBedAsksAndClosesOrSaysItIsSomeoneElses() throws Exception {
		// Map 30 at (16, 90), in front of the bed.
		GameScreen game = map(hero(271), 30, 16, 90);
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, RestScreen.class);
		Phone.keys(game, 20, Phone.RSK);
		Phone.until(game, MapScreen.class);
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, RestScreen.class);
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, StoryScene.class);
		// The expected text is the bed's answer when it belongs to someone else, written as
		// escapes.
		assertEquals("\u8fd9\u662f\u4eba\u5bb6\u7684\u5e8a\uff0c\u8fd8\u662f\u7b97\u4e86\u5427\uff01", Phone.get(Phone.top(), "dialogueText"));
		// Each OK advances the dialogue; 100 rounds bound the wait, and the until call then gives
		// a clear failure if the map never returns.
		for (int i = 0; i < 100 && !(Phone.top() instanceof MapScreen); i++) {
			Phone.keys(game, 20, Phone.FIRE);
			Thread.sleep(20);
		}
		Phone.until(game, MapScreen.class);
	}

	/** After the prologue: three trained spirits (grade 9, full training), the lead one and the hero hurt, 300 gems. */
	private static PlayerStats hero(int progress) {
		PlayerStats hero = new PlayerStats(0);
		hero.setName("Hero");
		hero.getParty().levelTable[0] = progress;
		// levelTable[1] is a second progress value, set so the services' later checks pass.
		hero.getParty().levelTable[1] = 514;
		hero.getParty().weight = 1;
		for (int npc = 20; npc <= 22; npc++) {
			Character spirit = new Character(npc, 0);
			// Grade 9 with training 100 is the full training the comment above describes.
			spirit.setGrade(9);
			spirit.setExp(100);
			hero.getParty().effectList().addElement(spirit);
		}
		hero.getParty().effectAt(0).setHp(10);
		hero.getParty().effectAt(0).setMp(5);
		hero.setHp(40);
		// setExp sets the gems the services spend.
		hero.setExp(300);
		return hero;
	}

	/** The running map, the hero standing at (x, y) (the saved position). */
	private static GameScreen map(PlayerStats hero, int map, int x, int y) throws Exception {
		// Phase 0 keeps the data on the first image set; no frames run after the load.
		GameState2.phase = 0;
		return Phone.map(hero, map, x, y, 0);
	}

	/** Walks up to the NPC above (holding UP), OK, the third bubble icon. */
	private static void use(GameScreen game, Class service) throws Exception {
		// Holding UP for 25 steps walks the hero up to the NPC; the following OK, two DOWNs and OK
		// pick the third bubble icon.
		Phone.hold(game, Phone.UP, 25, 0);
		Phone.keys(game, 20, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.until(game, service);
	}

	/** Chooses the first spirit of the list, injects the first stone and evolves, then closes the result. */
	private static void evolve(GameScreen game) throws Exception {
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		Phone.keys(game, 20, Phone.LEFT, Phone.LEFT, Phone.FIRE);
		closeResult(game);
	}

	/** Chooses spirits 0 and 1, injects the first stone and fuses, then closes the result. */
	private static void fuse(GameScreen game) throws Exception {
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		Phone.keys(game, 20, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		Phone.keys(game, 20, Phone.LEFT, Phone.LEFT, Phone.FIRE);
		closeResult(game);
	}

	/** Presses OK until the screen on top has closed its result (its state back at 0). */
	private static void closeResult(GameScreen game) throws Exception {
		Object screen = Phone.top();
		// state comes back as an Integer because Phone.get widens a byte; at most 500 OKs are
		// pressed.
		for (int i = 0; i < 500 && !Phone.get(screen, "state").equals(Integer.valueOf(0)); i++) {
			Phone.keys(game, 20, Phone.FIRE);
		}
	}

	/** TextLayout's random source with a fixed draw: randomRange(0, 99) + 1 gives draw + 1. */
	private static final class Fixed extends Random {
		private final int draw;

		Fixed(int draw) {
			this.draw = draw;
		}

		/**
		 * Only the no-argument nextInt is replaced; nextInt(int) and the other draws still come
		 * from Random's own generator.
		 */
		public int nextInt() {
			return this.draw;
		}
	}
}
