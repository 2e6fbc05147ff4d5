/*
 * Rolls a random event for a map and applies its effect to the player at once. roll picks a
 * RateTable by map id, and also by rollType for maps 101 to 105. It draws one dice value and hands
 * both to rollOutcome, which walks cumulative thresholds. The chosen band sets GameState2.mode,
 * heals, adds exp, calls setGain or grants items from the eight tiers. Each result is a String
 * array whose first entry is a type code: "0" for one message, "1" for a label and an amount, "2"
 * for item entries in pairs.
 */
package unnamed;

public final class EventRoller
{
	    /**
	     * Eight item-id tiers: tier i is tried with the chance at chances[i + 5], and tier 0 also
	     * supplies the fallback item; ids must fit in a byte for ItemData.
	     */
	    private byte[][] tiers = { { 1, 4, 10, 12, 13 }, { 9, 11, 14, 42, 50 }, { 2, 5, 7, 15, 17, 19, 35, 43, 51, 58 }, { 16, 18, 20, 36, 37, 38, 44, 52, 59 }, { 3, 6, 23, 39, 40, 45, 53 }, { 8, 21, 25, 41, 54, 60, 61 }, { 24, 46, 47, 55, 62, 63 }, { 26, 27, 28, 29, 30, 31, 32, 33, 34, 48, 49, 56, 57, 64, 65, 72 } };

	    public final String[] roll(PlayerStats playerStats, int mapId, int rollType)
	    {
	        // One dice value serves the whole roll; the byte cast leaves 0 to 100 unchanged.
	        int dice = (byte)TextLayout.randomRange(0, 100);
	        String[] rewards;
	        RateTable rateTable;

	        // Example: mapId 140 uses RateTable(6); any map not listed falls through to the fixed
	        // "0" message at the end.
	        switch (mapId)
	        {
	            case 184:
	                rateTable = new RateTable(8);
	                rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                return rewards;
	            case 71:
	                rateTable = new RateTable(4);
	                rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                return rewards;
	            case 140:
	                rateTable = new RateTable(6);
	                rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                return rewards;
	            case 186:
	                rateTable = new RateTable(5);
	                rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                return rewards;
	            case 74:
	                rateTable = new RateTable(7);
	                rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                return rewards;
	            case 101:
	            case 102:
	            case 103:
	            case 104:
	            case 105:
	                // Maps 101 to 105 share one switch: rollType 1, 2 and 3 pick tables 9, 10 and
	                // 11; any other rollType returns the fixed message without using the dice.
	                switch (rollType)
	                {
	                    case 1:
	                        rateTable = new RateTable(9);
	                        rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                        return rewards;
	                    case 2:
	                        rateTable = new RateTable(10);
	                        rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                        return rewards;
	                    case 3:
	                        rateTable = new RateTable(11);
	                        rewards = this.rollOutcome(playerStats, dice, rateTable.getRateValues());
	                        return rewards;
	                    default:
	                        String[] defaultResult = new String[2];
	                        rewards = defaultResult;
	                        defaultResult[0] = "0";
	                        rewards[1] = "  \u4f3c\u4e4e\u4ec0\u4e48\u90fd\u6ca1\u6709!";
	                        return rewards;
	                }
	        }
	        String[] none = new String[2];
	        rewards = none;
	        none[0] = "0";
	        rewards[1] = "  \u4f3c\u4e4e\u4ec0\u4e48\u90fd\u6ca1\u6709!";
	        return rewards;
	    }

	    /**
	     * Bands are cumulative over chances[0..3]. With 10, 20, 30, 20, a dice of 25 is past 10
	     * but within 30, so it heals. Values 61 to 80 take the setGain band, and anything above 80
	     * up to 100 goes to item drops.
	     */
	    private String[] rollOutcome(PlayerStats playerStats, int dice, short[] chances)
	    {
	        int rewardGold;
	        String[] rewardText;
	        if (dice <= chances[0])
	        {
	            // Only the mode flag is set here; acting on it is left to code that reads
	            // GameState2.mode.
	            GameState2.mode = 1;
	            String[] attackResult = new String[2];
	            rewardText = attackResult;
	            attackResult[0] = "0";
	            rewardText[1] = "\u554a\uff01\u4f60\u60f3\u5e72\u4ec0\u4e48\uff1f";
	            return rewardText;
	        }
	        if (dice <= chances[0] + chances[1])
	        {
	            playerStats.setHp(playerStats.getMaxHp());
	            String[] healResult = new String[2];
	            rewardText = healResult;
	            healResult[0] = "0";
	            rewardText[1] = "\u56de\u590d" + playerStats.getMaxHp() + "\u70b9\u751f\u547d";
	            GameState2.dirty = true;
	            return rewardText;
	        }
	        if (dice <= chances[0] + chances[1] + chances[2])
	        {
	            // rewardGold is added to exp here, starting from 10; type code "1" keeps the label
	            // and the "X" amount in separate entries.
	            rewardGold = TextLayout.randomRange(0, 90) + 10;
	            playerStats.setExp(playerStats.getExp() + rewardGold);
	            String[] goldResult = new String[3];
	            rewardText = goldResult;
	            goldResult[0] = "1";
	            rewardText[1] = "\u83b7\u5f97";
	            rewardText[2] = "X" + rewardGold;
	            return rewardText;
	        }
	        if (dice <= chances[0] + chances[1] + chances[2] + chances[3])
	        {
	            // rewardGold is reused for the setGain amount, and both GameState2.dirty and
	            // playerStats.changed are set.
	            rewardGold = TextLayout.randomRange(0, 9) + 10;
	            playerStats.setGain(rewardGold);
	            GameState2.dirty = true;
	            String[] expResult = new String[2];
	            rewardText = expResult;
	            expResult[0] = "0";
	            rewardText[1] = "\u83b7\u5f97" + rewardGold + "\u70b9\u7ecf\u9a8c\uff01";
	            playerStats.changed = true;
	            return rewardText;
	        }
	        if (dice <= 100)
	        {
	            // rewardIds starts with a two-character prefix, so a length of exactly 2 later
	            // means no item has been granted yet.
	            StringBuffer rewardIds = new StringBuffer();
	            rewardIds.append("\u83b7\u5f97");
	            String[] bagResult = null;
	            // Tiers are tried from index 7 down, each with its own roll against chances[i +
	            // 5], so chances needs at least 13 entries.
	            for (int i = 7; i >= 0; i--)
	            {
	                int luck = TextLayout.randomRange(0, 100);
	                if (luck <= chances[i + 5])
	                {
	                    int itemId = this.tiers[i][TextLayout.randomRange(0, this.tiers[i].length - 1)];
	                    // hasSlot adds the item to the party, so a true result means the item is
	                    // already granted.
	                    if (this.hasSlot(playerStats, itemId))
	                    {
	                        ItemData item = new ItemData((byte)10, (byte)itemId);
	                        if (bagResult == null)
	                        {
	                            bagResult = new String[3];
	                            bagResult[0] = "2";
	                            // Item entries come in pairs: the getStat(ItemData.TYPE_ARMOR)
	                            // value minus one as text, then the name with " X1".
	                            bagResult[1] = new StringBuffer().append(item.getStat(ItemData.TYPE_ARMOR) - 1).toString();
	                            bagResult[2] = new StringBuffer().append(item.getName()).append(" X1").toString();
	                        }
	                        else
	                        {
	                            // A second item grows the array by two to length 5, which ends the
	                            // loop, so this pass grants at most two items.
	                            bagResult = TextLayout.growStrings(bagResult, 2);
	                            bagResult[3] = new StringBuffer().append(item.getStat(ItemData.TYPE_ARMOR) - 1).toString();
	                            bagResult[4] = new StringBuffer().append(item.getName()).append(" X1").toString();
	                        }
	                        rewardIds.append(new StringBuffer().append(",").append(item.getName()).toString());
	                        if (bagResult.length >= 5)
	                        {
	                            break;
	                        }
	                    }
	                    else if (rewardIds.length() == 2)
	                    {
	                        String[] fullInventory = new String[2];
	                        bagResult = fullInventory;
	                        fullInventory[0] = "0";
	                        bagResult[1] = "\u4e1c\u897f\u592a\u591a\uff0c\u4f60\u62ff\u4e0d\u4e0b\u4e86\uff01";
	                        return bagResult;
	                    }
	                    else
	                    {
	                        return bagResult;
	                    }
	                }
	            }
	            // If no tier roll succeeded, one tier-0 item is tried; if that add also fails,
	            // bagResult stays null and null is returned.
	            if (rewardIds.length() == 2)
	            {
	                int fallbackId = this.tiers[0][TextLayout.randomRange(0, this.tiers[0].length - 1)];
	                if (this.hasSlot(playerStats, fallbackId))
	                {
	                    ItemData fallback = new ItemData((byte)10, (byte)fallbackId);
	                    if (bagResult == null)
	                    {
	                        bagResult = new String[3];
	                        bagResult[0] = "2";
	                        bagResult[1] = new StringBuffer().append(fallback.getStat(ItemData.TYPE_ARMOR) - 1).toString();
	                        bagResult[2] = new StringBuffer().append(fallback.getName()).append(" X1").toString();
	                    }
	                }
	            }
	            return bagResult;
	        }
	        else
	        {
	            // Reached only for a dice value above 100: grants one tier-0 item, or returns null
	            // when it cannot be added.
	            String[] baseResult = null;
	            int itemId = this.tiers[0][TextLayout.randomRange(0, this.tiers[0].length - 1)];
	            if (this.hasSlot(playerStats, itemId))
	            {
	                ItemData item = new ItemData((byte)10, (byte)itemId);
	                baseResult = new String[3];
	                baseResult[0] = "2";
	                baseResult[1] = new StringBuffer().append(item.getStat(ItemData.TYPE_ARMOR) - 1).toString();
	                baseResult[2] = new StringBuffer().append(item.getName()).append(" X1").toString();
	                return baseResult;
	            }
	            else
	            {
	                return baseResult;
	            }
	        }
	    }

	    /**
	     * Returns addItem's result for one unit of itemId; whenever this is true, the item has
	     * been added.
	     */
	    private static boolean hasSlot(PlayerStats playerStats, int itemId)
	    {
	        return playerStats.getParty().addItem(itemId, 1);
	    }
	   
}
