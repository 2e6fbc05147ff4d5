/*
 * Checks that the game's data readers return the expected values from the bundled data files. The
 * readers covered are ItemData, SkillInfo, Character, RecordReader, RateTable and TutorialScreen,
 * plus BattleEngine's private readItemId, which is reached by reflection. The emulated phone is
 * started once before any test runs. Tests that switch GameState2.phase to choose the story image
 * set put the old value back in a finally block. The last test redirects System.out to catch the
 * EOFException trace that each reader prints when asked for a record lying past the end of its
 * file.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data files read back through the game's own readers, with the values the jobs use. */
public class DataTest {
	@BeforeClass
	public static void phone() {
		// start returns at once when the phone already exists, so every test class can call it
		// safely before the readers touch the data files.
		Phone.start();
	}

	/**
	 * Calls the private static readItemId(int) through reflection: setAccessible lifts the private
	 * check, the receiver is null because the method is static, and the boxed Short result is
	 * unwrapped.
	 */
	private static short readItemId(int id) throws Exception {
		Method m = BattleEngine.class.getDeclaredMethod("readItemId", new Class[] {int.class});
		m.setAccessible(true);
		return ((Short) m.invoke(null, new Object[] {Integer.valueOf(id)})).shortValue();
	}

	@Test
	public void itemAndSkillRecordsGiveTheShopMenuAndBattleValues() throws Exception {
		ItemData potion = new ItemData(1);
		assertEquals("物品1", potion.getName());
		assertEquals(1, potion.getPrice());                       // f0: the key the bag stores
		assertEquals(2, potion.getCount());                       // f1: battle-usable kind
		assertEquals(10, potion.getStat(ItemData.PRICE));
		assertEquals(5, potion.getStat(ItemData.SELL_PRICE));
		assertEquals(30, potion.getStat((byte) 5));               // HP gain
		ItemData scroll = new ItemData(73);
		assertEquals(73, scroll.getPrice());
		assertEquals(8, scroll.getCount());                       // the sure-catch scroll for 歌咏
		assertEquals(3, new ItemData((byte) 0, 35).getStat(ItemData.TYPE_ARMOR));
		assertEquals("物品67的说明", new ItemData(true, 67).getDescription());
		// BattleEngine.readItemId reads the same record as ItemData: field 7 of the asked id
		for (int id = 1; id <= 73; id++) {
			// Ids 1 to 73 are the records the item file holds; 74 is the first one past its end,
			// which the last test reads.
			assertEquals("item " + id, new ItemData(id).getStat((byte) 7), readItemId(id));
		}
		// A fixed spot check beside the loop: item 42, the piece MenuTest equips, has 14 in field
		// 7.
		assertEquals(14, readItemId(42));

		SkillInfo seal = new SkillInfo(5);
		assertEquals("技能5", seal.getName());
		assertEquals(5, seal.getStat0());
		assertEquals(10, seal.getStat1());                        // level 10: fusion cannot raise it
		assertEquals(2, seal.stats[2]);                           // element
		assertEquals(1, seal.getStat3());
	}

	@Test
	public void npcAndElfRecordsBuildTheSameSpiritThroughEveryCharacterReader() {
		Character maroni = new Character(15, 0);                  // loadNpc (19 shorts) + loadElf
		assertEquals("马罗妮", maroni.getName());
		assertEquals(37, maroni.getBaseStat(2));                  // her spirit's elf record
		assertEquals(15, maroni.getCycle());                      // /res/body/15
		assertEquals(513, maroni.getBaseStat(Character.spareB));  // first story trigger
		assertEquals("：马罗妮的台词0", maroni.getSkillName(0));
		Character lent = new Character(15, 37, 1, 2);             // initFromNpc + initElf, the last elf record
		assertEquals("马罗妮", lent.getName());
		assertEquals(2, lent.getCoins());                         // set only after all 32 shorts were read
		assertEquals(30, lent.getExp());
		// Every one of the 32 stats except coins and stat 4 must match the two-argument reader,
		// which shows both paths fill the same layout; those two are skipped because they differ
		// between the readers.
		for (int i = 0; i < 32; i++) {
			if (i != Character.coins && i != 4) {
				assertEquals("stat " + i, maroni.getStat(i), lent.getStat(i));
			}
		}
		assertEquals(20, lent.getMaxHp());
		assertEquals(20, lent.getHp());
		assertArrayEquals(new int[] {1, 2, 3, 4}, lent.getSkills());

		Character queen = new Character(3, 0);
		assertEquals(3, queen.getCoins());                        // tier 3 (王位)
		assertEquals(5, queen.getUnits().size());
		assertEquals("技能5", queen.getUnit(4).getName());

		Character villager = new Character(25, false);            // loadNpcBrief: challenge lines only
		assertEquals("精灵25", villager.getName());
		assertNull(villager.getSkillNames()[0]);
		assertEquals("：精灵25的台词3", villager.getSkillName(3));
	}

	@Test
	public void storyRateAndHelpRecordsReadBack() throws Exception {
		// The phase is saved first and restored in finally, so a failing assertion cannot leave
		// later tests reading a different image set.
		byte phase = GameState2.phase;
		try {
			GameState2.phase = 0;                                 // dream.png
			RecordReader opening = new RecordReader(1, 0);
			assertEquals(1, opening.getCount());
			assertEquals(0x2001, opening.getLevelCodes()[1]);     // 莉莉丝 joins
			assertArrayEquals(new short[] {1, 0, 99, 1, 0}, new short[] {opening.skillStats[0], opening.skillStats[1],
					opening.skillStats[2], opening.skillStats[3], opening.skillStats[4]});
			assertEquals("到房间外看看！", opening.descriptions[19]);
			RecordReader warp = new RecordReader(2, 0);
			assertEquals(4, warp.getCount());
			assertEquals(29, warp.getLevelCodes()[1]);
			assertEquals(7, new RecordReader(13, 1).getCount());  // MoveFinder's header read: chapter change
			GameState2.phase = 2;                                 // soul.png
			// The mask compares only the low eight bits of the stored short, as a value from 0 to
			// 255.
			assertEquals(96, new RecordReader(2, 0).skillStats[1] & 255);
		} finally {
			GameState2.phase = phase;
		}
		// Each rate table holds 13 values; record 12 lies past the end, as the last test shows.
		assertArrayEquals(new short[] {10, 20, 30, 20, 0, 50, 40, 30, 20, 10, 5, 3, 1}, new RateTable(4).getRateValues());
		assertArrayEquals(new short[] {0, 10, 30, 20, 0, 60, 50, 40, 50, 30, 15, 9, 3}, new RateTable(11).getRateValues());

		// Phone.get reads TutorialScreen's private text field; the screen is built with no scene,
		// and its text joins the tip's title and lines with newlines.
		assertEquals("新手提示2\n这是第2条新手提示。\n按确认键关闭。", Phone.get(new TutorialScreen(2, (engineModule.Scene) null), "text"));
	}

	@Test
	public void aRecordPastTheEndOfItsFileIsCaughtAndLeftEmpty() throws Exception {
		// System.out is swapped for a buffer so the stack trace a reader prints on a short file
		// can be checked; the phase is saved too.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ItemData item;
		Character spirit;
		RecordReader story;
		byte phase = GameState2.phase;
		// Autoflush makes every printed line land in the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			item = new ItemData(74);
			// Elf record 38 is one past 37, the last one, while NPC 15 itself still exists.
			spirit = new Character(15, 38, 1, 2);
			GameState2.phase = 0;
			story = new RecordReader(16, 1);
		} finally {
			// Output and phase are restored before any assertion, so a failure below still leaves
			// the console and phase as they were.
			System.setOut(out);
			GameState2.phase = phase;
		}
		assertNull(item.getName());                               // EOFException caught and printed
		assertTrue(printed.toString(), printed.toString().indexOf("java.io.EOFException") >= 0);
		assertEquals("马罗妮", spirit.getName());                  // the npc part is read; the spirit stays empty
		assertEquals(0, spirit.getMaxHp());
		assertEquals(0, spirit.getSkills().length);
		assertEquals(0, story.getCount());                        // no event type: MoveFinder starts nothing
		// A rate record past the end leaves the values null rather than an empty array.
		assertNull(new RateTable(12).getRateValues());
	}
}
