/*
 * Picks a move record for an actor by matching slots of the actor party's last effect against a
 * trigger table, then testing the record's conditions against the enemy party. find reads each
 * slot value with getBaseStat at Character.spareB + i and derives a trigger index from it. On a
 * match it opens the record named by the value with a RecordReader to inspect its count and four
 * parameter words. The first slot whose conditions pass yields a new RecordReader for that record;
 * an empty slot or a failed condition ends the search with null.
 */
package unnamed;

public final class MoveFinder {

    /**
     * Walks the slots of the actor's last party effect and returns a
     * RecordReader for the first slot whose record conditions hold against
     * the enemy, or null. GameState2.phase is set along the way.
     */
    public final RecordReader find(int[] trigger, PlayerStats actor,
            PlayerStats enemy) {
        int i;
        boolean pseudo = false;

        // Only the last effect in the list is consulted; an empty list gives -1 here.
        int last = actor.getParty().effectList().size() - 1;

        // Eight slots are scanned in order, and slot 5 is always skipped.
        for (i = 0; i < 8; i++) {
            if (i == 5) continue;

            int eff = last;
            System.out.println("gg " + actor.getParty()
                    .effectAt(eff).getBaseStat(Character.spareB + i));

            // A zero slot ends the whole search, so slots after the first empty one are never
            // reached.
            if (actor.getParty().effectAt(eff).getBaseStat(
                    Character.spareB + i) == 0) {
                return null;
            }

            // does this slot's value match its trigger entry?
            eff = last;
            // The value from Unit.highByte minus one indexes trigger, and the slot matches only if
            // that trigger entry equals the full slot value.
            GameState2.phase = (byte)
                    (Unit.highByte(actor.getParty().effectAt(eff)
                    .getBaseStat(Character.spareB + i)) - 1);
            if (trigger[(int) GameState2.phase] ==
                    actor.getParty().effectAt(last).getBaseStat(
                            Character.spareB + i)) {
                GameState2.phase = (byte)
                        (Unit.highByte(actor.getParty().effectAt(last)
                        .getBaseStat(Character.spareB + i)) - 1);
                // This reader, built with 1, is only used to inspect count and baseStats; an
                // accepted record is returned as a new reader for the same record built with 0.
                RecordReader res = new RecordReader(
                        Unit.lowByte(actor.getParty().effectAt(last)
                        .getBaseStat(Character.spareB + i)), 1);

                // Only these record counts have their parameters checked; any other count moves on
                // to the next slot.
                switch (res.count) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                        // walk the record's four parameter slots
                        for (int j = 0; j < 4; j++) {
                            // A zero parameter ends the walk and marks the record as accepted once
                            // the loop exits.
                            if (res.baseStats[j] == 0) {
                                pseudo = true;
                                break;
                            }
                            // Each parameter packs a condition type in bits 12 to 15, a threshold
                            // in bits 8 to 11 and a selector in the low byte: 0x1203 means type 1,
                            // threshold 2, entry 3.
                            switch ((res.baseStats[j] >>> 12) & 15) {
                                case 0:
                                    // Type 0 rejects only when the record's first parameter is 1
                                    // and the enemy party's levelTable[1] is below 513; otherwise
                                    // the record is returned at once.
                                    if (res.baseStats[0] == 1
                                            && enemy.getParty().levelTable[1] < 513) {
                                        return null;
                                    }
                                    GameState2.phase = (byte)
                                            (Unit.highByte(actor.getParty().effectAt(last)
                                            .getBaseStat(Character.spareB + i)) - 1);
                                    return new RecordReader(Unit.lowByte(
                                            actor.getParty().effectAt(last)
                                            .getBaseStat(Character.spareB + i)), 0);
                                case 1: {
                                    // Type 1 accepts when the enemy's looked-up entry has a
                                    // non-zero first byte and a second byte at least the
                                    // threshold; a failure ends the search with null instead of
                                    // trying another slot.
                                    byte[] row = enemy.getParty().lookupEntry(
                                            res.baseStats[j] & 255);
                                    if (row[0] != 0
                                            && row[1] >= ((res.baseStats[j] >>> 8) & 15)) {
                                        GameState2.phase = (byte)
                                                (Unit.highByte(actor.getParty().effectAt(last)
                                                .getBaseStat(Character.spareB + i)) - 1);
                                        return new RecordReader(Unit.lowByte(
                                                actor.getParty().effectAt(last)
                                                .getBaseStat(Character.spareB + i)), 0);
                                    }
                                    return null;
                                }
                                case 2: {
                                    int sel = res.baseStats[j] & 255;
                                    // Type 2 compares a count from the enemy party with the
                                    // threshold: selector 0 uses effectCount, selector 2 uses
                                    // countEffectsAtLeast(2), and other selectors skip to the next
                                    // parameter.
                                    switch (sel) {
                                        case 0:
                                            if (enemy.getParty().effectCount()
                                                    < ((res.baseStats[j] >>> 8) & 15)) {
                                                return null;
                                            }
                                            break;
                                        case 2:
                                            if (enemy.getParty().countEffectsAtLeast(sel)
                                                    < ((res.baseStats[j] >> 8) & 15)) {
                                                return null;
                                            }
                                            break;
                                        default:
                                            continue;
                                    }
                                    GameState2.phase = (byte)
                                            (Unit.highByte(actor.getParty().effectAt(last)
                                            .getBaseStat(Character.spareB + i)) - 1);
                                    return new RecordReader(Unit.lowByte(
                                            actor.getParty().effectAt(last)
                                            .getBaseStat(Character.spareB + i)), 0);
                                }
                                // Other types leave the switch and go on to the next parameter.
                                default:
                                    break;
                            }
                        }
                        GameState2.phase = (byte)
                                (Unit.highByte(actor.getParty().effectAt(last)
                                .getBaseStat(Character.spareB + i)) - 1);
                        // Reached when the walk ran through all four parameters or stopped at a
                        // zero one; only the zero case returns the record, otherwise the next slot
                        // is tried.
                        if (pseudo) {
                            return new RecordReader(Unit.lowByte(
                                    actor.getParty().effectAt(last)
                                    .getBaseStat(Character.spareB + i)), 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return null;
    }
}
