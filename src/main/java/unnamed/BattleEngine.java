/*
 * Runs one two-sided battle in three steps: it snapshots numbers, computes an action's outcome as
 * pending deltas, then commits those deltas after the animation. The constructor copies each
 * fighter's role and lead-item values into the per-side stats table. planAction reads the queued
 * action as [actor, kind, id, target] and loads skill or item records from bundled resources. It
 * fills the effects table and queues BattleMessages without touching stats. processAction is
 * polled for the action at actionQueue[GameState.pauseFlag] and steps fighter animation until it
 * calls resetRound, which applies effects to stats and the role objects, clamps them and refreshes
 * the gauges through updateGauges.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

public class BattleEngine {

    /**
     * Weapon rate bonuses with one row per weapon type 1 to 6. planAction picks the column from
     * the skill's cost fields, and the value is added to 100 as a percentage. Weapon type 3 with
     * column 1 reads 90, so damage is multiplied by 190/100.
     */
    private int[][] rateTable = new int[][] { { 90, 100, 110 }, { 110, 70, 120 }, { 120, 90, 90 }, { 130, 60, 110 },
            { 60, 130, 110 }, { 80, 90, 130 } };
    /**
     * Percent multipliers, indexed by the attack attribute stored in effects[side][0] and by the
     * defender's weaponType. Row 1, column 2 is 150, so a 40-point hit becomes 60. planAction
     * skips the lookup when the attribute is 7, which keeps the row index within 0 to 6.
     */
    private int[][] matchupTable = new int[][] { { 100, 100, 100, 100, 100, 100, 100 }, { 100, 100, 150, 120, 120, 120, 120 },
            { 100, 150, 100, 120, 120, 120, 120 }, { 100, 80, 80, 100, 110, 120, 70 }, { 100, 80, 80, 80, 100, 130, 90 },
            { 100, 80, 80, 80, 100, 130, 90 }, { 100, 80, 80, 130, 90, 80, 100 } };
    /**
     * The two sides. Index 0 and index 1 face each other, and every opponent lookup in this class
     * uses i ^ 1.
     */
    BattleRole[] fighters;
    /**
     * Per-side snapshot. Columns: 0 hp, 1 mp, 2 max hp, 3 max mp, 4 growth, 5 accuracy, 6 attack,
     * 7 magic, 8 defense, 9 speed, 10 luck, 11 weapon type. Columns 12 and 13 are spirit and wit
     * gauges, with their full values in 21 and 22. Then 14 loyalty, 15 mood, 16 a 0 to 100 gauge
     * mirrored in hitCount, and 17 to 20 the lead item's hp, max hp, mp and max mp.
     */
    int[][] stats = new int[2][23];
    BattleScreen battleScreen;
    /**
     * Rows of [fighter index, action kind, skill or item id, target slot], read at row
     * GameState.pauseFlag. This class never assigns the array itself, so it must be set before
     * processAction or planAction's battle-type-514 clause reads it.
     */
    int[][] actionQueue;
    /**
     * Queue of BattleMessages. planAction, flee, useItem and announceWeapon append to it, one
     * message per action or per redirected turn.
     */
    Vector messages;

    /**
     * Name from the most recent loadSkillData call. Messages built in planAction and useItem pick
     * it up, so it must be loaded before they are built.
     */
    private String skillName;
    /**
     * Twenty shorts from the most recent loadSkillData call. processAction reads entries 4 and 5
     * again, so the record for the current action must be the last one loaded.
     */
    private int[] skillData;
    /**
     * Scratch list of nonzero equipment ids. applyStats overwrites it for each fighter in turn,
     * and it is null when a fighter has none.
     */
    private short[] weaponIds;
    /**
     * Pending deltas for one action, shaped [side][22]. planAction builds it and resetRound
     * applies it. Columns: 0 attack attribute, 1 status chance, 2 to 4 damage by skill category, 5
     * extra attacker hp, 6 and 7 changes to stats 12 and 13, 8 gauge-break flag, 9 change to stats
     * 16. Then 10 and 11 status code and duration, 12 hp, 13 lead item hp, 14 mp, 15 target slot,
     * 16 action kind (-1 none), 17 reached-100 flag, 18 swap or capture result, 19 actor, 20
     * defeat flag, 21 lead-item-down flag.
     */
    private int[][] effects;
    /**
     * Counts idle polls after a melee hit before the turn ends. resetRound sets it back to 0.
     */
    private int stalledTicks;
    /**
     * planAction clears this when the actor can do nothing. processAction then ends the turn on
     * its next poll.
     */
    private boolean battleActive = true;

    // weapon types start at 1
    private int lookupRate(int weaponType, int index) {
        // applyStats stores only values 1 to 6 in stats[..][11], defaulting to 1, so the row index
        // stays within the six rows. The column, 0 to 2, is chosen in planAction.
        return rateTable[weaponType - 1][index];
    }

    /**
     * Fills columns 0 to 10 from each side's role, then calls applyStats for that side to derive
     * columns 11 to 22. The loop bound is stats.length (2), so fighters must hold at least two
     * entries.
     */
    private void collectStats() {
        for (int i = 0; i < stats.length; i++) {
            stats[i][2] = fighters[i].roleData.getMaxHp();
            stats[i][0] = fighters[i].roleData.getHp();
            stats[i][3] = fighters[i].roleData.getMaxMp();
            stats[i][1] = fighters[i].roleData.getMp();
            stats[i][4] = fighters[i].roleData.growth;
            stats[i][5] = fighters[i].roleData.getAccuracy();
            stats[i][6] = fighters[i].roleData.getAttack();
            stats[i][7] = fighters[i].roleData.getMagic();
            stats[i][8] = fighters[i].roleData.getDefense();
            stats[i][9] = fighters[i].roleData.getSpeed();
            stats[i][10] = fighters[i].roleData.getLuck();
            applyStats(false, i);
        }
    }

    /**
     * Derives the lead-item columns for one side from item slot 0. Raw values are scaled by the
     * item's limit percent: hp 80 at limit 50 gives 40. With reset true, column 16 starts at 0
     * instead of the role's getBonus(7); a lead-item swap in processAction uses this. The trailing
     * loop rebuilds the right-row buffer list of every fighter, not only fighterIndex.
     */
    private void applyStats(boolean reset, int fighterIndex) {
        stats[fighterIndex][17] = fighters[fighterIndex].roleData.getItems()[0].getHp() * fighters[fighterIndex].roleData.getItems()[0].getLimit() / 100;
        stats[fighterIndex][18] = fighters[fighterIndex].roleData.getItems()[0].getMaxHp() * fighters[fighterIndex].roleData.getItems()[0].getLimit() / 100;
        stats[fighterIndex][19] = fighters[fighterIndex].roleData.getItems()[0].getMp() * fighters[fighterIndex].roleData.getItems()[0].getLimit() / 100;
        stats[fighterIndex][20] = fighters[fighterIndex].roleData.getItems()[0].getMaxMp() * fighters[fighterIndex].roleData.getItems()[0].getLimit() / 100;
        // Any weapon name that matches none of the six fixed strings keeps type 1.
        int weaponType = 1;
        if (fighters[fighterIndex].roleData.getItems()[0].getWeaponName().equals("圣剑")) {
            weaponType = 1;
        } else if (fighters[fighterIndex].roleData.getItems()[0].getWeaponName().equals("魔剑")) {
            weaponType = 2;
        } else if (fighters[fighterIndex].roleData.getItems()[0].getWeaponName().equals("圣枪")) {
            weaponType = 3;
        } else if (fighters[fighterIndex].roleData.getItems()[0].getWeaponName().equals("魔枪")) {
            weaponType = 4;
        } else if (fighters[fighterIndex].roleData.getItems()[0].getWeaponName().equals("圣杖")) {
            weaponType = 5;
        } else if (fighters[fighterIndex].roleData.getItems()[0].getWeaponName().equals("魔杖")) {
            weaponType = 6;
        }
        stats[fighterIndex][11] = weaponType;
        stats[fighterIndex][12] = fighters[fighterIndex].roleData.getItems()[0].getSpirit() * fighters[fighterIndex].roleData.getItems()[0].getLimit() / 100;
        stats[fighterIndex][13] = fighters[fighterIndex].roleData.getItems()[0].getWit() * fighters[fighterIndex].roleData.getItems()[0].getLimit() / 100;
        // Columns 21 and 22 keep the full gauge values, so resetRound can refill 12 and 13 after
        // they fall to zero.
        stats[fighterIndex][21] = stats[fighterIndex][12];
        stats[fighterIndex][22] = stats[fighterIndex][13];
        // Only side 0 takes loyalty from its item; side 1 is fixed at 50. planAction's gain
        // formula, x * loyalty * 100 / 50 / mood, therefore reduces to x * 100 / mood for side 1.
        if (fighterIndex == 0) {
            stats[fighterIndex][14] = fighters[fighterIndex].roleData.getItems()[0].getLoyalty();
        } else {
            stats[fighterIndex][14] = 50;
        }
        stats[fighterIndex][15] = fighters[fighterIndex].roleData.getItems()[0].getMood();
        // This value is also copied to hitCount below, keeping the fighter object in step with the
        // column.
        if (!reset) {
            stats[fighterIndex][16] = 0 + fighters[fighterIndex].roleData.getBonus(7);
        } else {
            stats[fighterIndex][16] = 0;
        }
        fighters[fighterIndex].hitCount = stats[fighterIndex][16];
        BattleEngine battle = this;
        for (int c = 0; c < battle.fighters.length; c++) {
            // The list is emptied before entries are re-added, so repeated calls (construction and
            // every swap) do not pile up duplicate buffers.
            if (battle.battleScreen.rightRows[c].sprites != null) {
                battle.battleScreen.rightRows[c].sprites.removeAllElements();
            }
            BattleRole fighter = battle.fighters[c];
            BattleRole owner = battle.fighters[c];
            BattleEngine self2 = battle;
            PlayerStats role = owner.roleData;
            Metrics[] equipped = role.getEquippedItems();
            // Two passes over the equipped items. The first counts entries whose item record
            // yields a nonzero id, and the second copies those ids, so weaponIds is sized exactly.
            // readItemId reopens the item resource on each lookup, so every equipped item is read
            // twice.
            int activeCount = 0;
            if (equipped != null) {
                for (int e = 0; e < equipped.length; e++) {
                    if (equipped[e] != null && BattleEngine.readItemId(equipped[e].getCount()) != 0) {
                        activeCount++;
                    }
                }
            }
            if (activeCount != 0) {
                self2.weaponIds = new short[activeCount];
                int activeIdx = 0;
                for (int e = 0; e < equipped.length; e++) {
                    short weaponId;
                    if (equipped[e] != null && (weaponId = BattleEngine.readItemId(equipped[e].getCount())) != 0) {
                        self2.weaponIds[activeIdx] = weaponId;
                        activeIdx++;
                    }
                }
            } else {
                self2.weaponIds = null;
            }
            short[] weapons = self2.weaponIds;
            BattleRole currentFighter = fighter;
            // Entry 0 is the lead item's element and the equipment ids follow. One BattleBuffer is
            // added per entry, so a fighter with two qualifying items gets three buffers.
            short[] result = new short[1];
            if (weapons != null) {
                result = new short[1 + weapons.length];
            }
            result[0] = (short) currentFighter.roleData.getItems()[0].getElement();
            for (int e = 1; e < result.length; e++) {
                result[e] = weapons[e - 1];
            }
            short[] effects = result;
            for (int e = 0; e < effects.length; e++) {
                SpriteGroup ongoingSprites = battle.battleScreen.rightRows[c];
                short currentEffect = effects[e];
                SpriteGroup OS = ongoingSprites;
                BattleBuffer b = new BattleBuffer(currentEffect);
                OS.sprites.addElement(b);
            }
        }
    }

    /**
     * Needs at least two fighters and a screen whose rightRows holds one group per fighter. Stats
     * are collected before updateGauges so the bars start from real values.
     */
    public BattleEngine(BattleRole[] fighters, BattleScreen battleScreen) {
        this.battleScreen = battleScreen;
        this.fighters = fighters;
        this.messages = new Vector();
        collectStats();
        updateGauges();
    }

    /**
     * Projects the stats table onto the screen's bars. actionButtons 0 and 2 show hp of sides 0
     * and 1, and odd ones show lead-item hp of side (i-1)/2. itemButtons 0 shows side 0's column
     * 16 against 100, 2 shows side 1's mp, and odd ones show lead-item mp.
     */
    private void updateGauges() {
        for (int i = 0; i < battleScreen.actionButtons.length; i++) {
            // Even buttons are always marked dirty. Odd ones are marked clean only when that
            // player's name equals its lead item's name.
            if ((i % 2 != 0) && (i % 2 != 1 || battleScreen.gameState.players[i / 2].getName().equals(battleScreen.gameState.players[i / 2].getItems()[0].getName()))) {
                battleScreen.actionButtons[i].dirty = false;
            } else {
                battleScreen.actionButtons[i].dirty = true;
            }
            int gaugeCurrent;
            int gaugeMax = 0;
            if (i == 0 || i == 2) {
                gaugeCurrent = stats[(i / 2)][0];
                gaugeMax = stats[(i / 2)][2];
            } else {
                gaugeCurrent = stats[(i - 1) / 2][17];
                gaugeMax = stats[(i - 1) / 2][18];
            }
            int percent = TextLayout.scaleValue(gaugeCurrent, gaugeMax, 100);
            // A bar not flagged changed gets a target percent. A changed bar is set directly, and
            // if it reaches 0 with no trailing amount, or tab 1 is selected, the screen rebuilds
            // its menus and the tab returns to 0.
            if (!battleScreen.actionButtons[i].changed) {
                battleScreen.actionButtons[i].setTarget(percent);
            } else {
                battleScreen.actionButtons[i].setPercent(percent);
                ProgressBar ab = battleScreen.actionButtons[i];
                if (percent == 0 && ab.trailing <= 0 || GameState.selectedTab == 1) {
                    battleScreen.rebuildMenus();
                    GameState.selectedTab = 0;
                }
            }
        }
        for (int i = 0; i < battleScreen.itemButtons.length; i++) {
            if ((i % 2 != 0) && (i % 2 != 1 || battleScreen.gameState.players[i / 2].getName().equals(battleScreen.gameState.players[i / 2].getItems()[0].getName()))) {
                battleScreen.itemButtons[i].dirty = false;
            } else {
                battleScreen.itemButtons[i].dirty = true;
            }
            int gaugeCurrent;
            int gaugeMax = 0;
            if (i == 0 || i == 2) {
                if (i == 0) {
                    gaugeCurrent = stats[i][16];
                    gaugeMax = 100;
                } else {
                    gaugeCurrent = stats[(i / 2)][1];
                    gaugeMax = stats[(i / 2)][3];
                }
            } else {
                gaugeCurrent = stats[(i - 1) / 2][19];
                gaugeMax = stats[(i - 1) / 2][20];
            }
            int percent = TextLayout.scaleValue(gaugeCurrent, gaugeMax, 100);
            if (!battleScreen.itemButtons[i].changed) {
                battleScreen.itemButtons[i].setTarget(percent);
            } else {
                battleScreen.itemButtons[i].setPercent(percent);
            }
        }
        // The spirit gauge goes through TextLayout.scaleValue twice, first against its full value
        // in column 21 and then back over that value. The wit loop below does the same with
        // columns 13 and 22 for rightActions.
        for (int i = 0; i < battleScreen.leftActions.length; i++) {
            int x = 0;
            x = TextLayout.scaleValue(stats[i][12], stats[i][21], 100);
            int y = 100;
            x = TextLayout.scaleValue(x, y, stats[i][21]);
            battleScreen.leftActions[i].setHealth(x);
        }

        for (int i = 0; i < battleScreen.rightActions.length; i++) {
            int x = 0;
            x = TextLayout.scaleValue(stats[i][13], stats[i][22], 100);
            int y = 100;
            x = TextLayout.scaleValue(x, y, stats[i][22]);
            battleScreen.rightActions[i].setHealth(x);
        }
    }

    /**
     * Reads one 1-based record from the skill resource, or from the item resource when skillType
     * is 1. It skips the 4-byte header and 4 bytes per earlier index entry, reads an int v, then
     * skips v - 8; the stream ends up at byte (index - 1) * 4 + v. There it reads the name, 20
     * shorts into skillData, and one trailing string that is discarded. Any exception is printed,
     * leaving whatever was already stored.
     */
    private void loadSkillData(int skillIndex, int skillType) {
        skillIndex--;
        String res = "/res/skill.png";
        if (skillType == 1) {
            res = "/res/item.png";
        }
        DataInputStream skillStream = new DataInputStream(("").getClass().getResourceAsStream(res));
        int headerSize = 4;
        // Index 3, after the decrement above, starts by skipping 4 + 8 = 12 bytes.
        int recordOffset = skillIndex * 4;
        try {
            skillStream.skip(headerSize + recordOffset);
            int recordSize = skillStream.readInt();
            int nameOffset = recordSize - 8;
            skillStream.skip(nameOffset);
            skillName = skillStream.readUTF();
            skillData = new int[20];
            for (byte i = 0; i < skillData.length; i++) {
                skillData[i] = skillStream.readShort();
            }
            skillStream.readUTF();
            skillStream.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Polled once per update for the action at actionQueue[GameState.pauseFlag]. Each call
     * advances that action one step and calls resetRound when it is over. planAction must have run
     * for the same action first, because skill kinds read skillData and effects here.
     */
    public final void processAction() {
        // An actor with active3 cleared, or a turn that planAction marked empty, is ended at once.
        // The kind dispatch further down still runs in this same call.
        if (!fighters[actionQueue[GameState.pauseFlag][0]].active3 || battleActive == false) {
            resetRound();
        } else if (fighters[actionQueue[GameState.pauseFlag][0]].skillId == 0) {
            int action = fighters[actionQueue[GameState.pauseFlag][0]].skillId;
            action = actionQueue[GameState.pauseFlag][2];
            fighters[actionQueue[GameState.pauseFlag][0]].skillId = (byte) action;
            fighters[actionQueue[GameState.pauseFlag][0]].cameraLocked = true;
            // Kinds 3, 4 and 5 map to actionType 5, 6 and 7. Any other non-skill kind, such as 2,
            // sets actionState 5, or 7 while the actor is already reacting.
            if (actionQueue[GameState.pauseFlag][1] != 0 && actionQueue[GameState.pauseFlag][1] != 1) {
                if (actionQueue[GameState.pauseFlag][1] == 3) {
                    fighters[actionQueue[GameState.pauseFlag][0]].actionType = 5;
                } else if (actionQueue[GameState.pauseFlag][1] == 4) {
                    fighters[actionQueue[GameState.pauseFlag][0]].actionType = 6;
                } else if (actionQueue[GameState.pauseFlag][1] == 5) {
                    fighters[actionQueue[GameState.pauseFlag][0]].actionType = 7;
                } else if (fighters[actionQueue[GameState.pauseFlag][0]].reactionState == 0) {
                    fighters[actionQueue[GameState.pauseFlag][0]].actionState = 5;
                } else {
                    fighters[actionQueue[GameState.pauseFlag][0]].actionState = 7;
                }
            } else {
                // Skill kinds take actionType from the skill category skillData[4]: 2, 3 or 4,
                // otherwise 1. The opponent's attackType gets skillData[5], and category 4 also
                // stores it as the actor's element.
                action = 1;
                fighters[actionQueue[GameState.pauseFlag][0] ^ 1].attackType = skillData[5];
                switch (skillData[4]) {
                case 2:
                    action = 2;
                    break;
                case 3:
                    action = 3;
                    break;
                case 4:
                    action = 4;
                    fighters[actionQueue[GameState.pauseFlag][0]].element = skillData[5];
                    break;
                }
                fighters[actionQueue[GameState.pauseFlag][0]].actionType = (byte) action;
            }
            fighters[actionQueue[GameState.pauseFlag][0]].resetState();
        }
        if (actionQueue[GameState.pauseFlag][1] == 0 || actionQueue[GameState.pauseFlag][1] == 1) {
            BattleEngine self = this;
            // actionType 3 and 4 have no contact test. The turn ends once the actor is casting,
            // the opponent shows no reaction or action state, the effect layer is empty and the
            // screen animator is idle. Category 4 first copies the skill attribute into
            // weaponType, which becomes the matchup column when this fighter defends.
            if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].actionType == 4 || self.fighters[self.actionQueue[GameState.pauseFlag][0]].actionType == 3) {
                if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].casting && self.fighters[self.actionQueue[GameState.pauseFlag][0] ^ 1].reactionState == 0 && self.fighters[self.actionQueue[GameState.pauseFlag][0] ^ 1].actionState == 0) {
                    SpriteLayer centerSpriteLayer = self.battleScreen.gameState.effectLayer;
                    if (centerSpriteLayer.items.isEmpty() && self.battleScreen.animator.isIdle()) {
                        if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].actionType == 4) {
                            self.fighters[self.actionQueue[GameState.pauseFlag][0]].weaponType = skillData[5];
                        }
                        self.resetRound();
                    }
                }
            } else {
                if (!self.fighters[self.actionQueue[GameState.pauseFlag][0]].skillActive) {
                    int[] action = self.actionQueue[GameState.pauseFlag];
                    BattleEngine battle = self;
                    // Contact test for actionType 1 and 2. The hit lands when the finished actor's
                    // body box [left, top, left + width, top + height] overlaps the opponent's
                    // box. Setting done then blocks a second hit from the same action.
                    if (!battle.fighters[action[0]].done && battle.fighters[action[0] ^ 1].reactionState == 0 && battle.fighters[action[0]].finished && (battle.fighters[action[0]].actionType == 1 || battle.fighters[action[0]].actionType == 2) && TextLayout.rectsIntersect(new int[] { battle.fighters[action[0]].getLeftX(), battle.fighters[action[0]].getBodyY(),
                            battle.fighters[action[0]].getLeftX() + battle.fighters[action[0]].width, battle.fighters[action[0]].getBodyY() + battle.fighters[action[0]].height }, new int[] { battle.fighters[action[0] ^ 1].getLeftX(), battle.fighters[action[0] ^ 1].getBodyY(),
                            battle.fighters[action[0] ^ 1].getLeftX() + battle.fighters[action[0] ^ 1].width, battle.fighters[action[0] ^ 1].getBodyY() + battle.fighters[action[0] ^ 1].height })) {
                        // gridCol and gridRow hold the hp and lead-item changes that planAction
                        // stored for the defender. Both zero gives reaction -2; anything else
                        // gives -1.
                        if (battle.fighters[action[0]].gridCol == 0 && battle.fighters[action[0]].gridRow == 0) {
                            battle.fighters[action[0] ^ 1].reactionState = -2;
                        } else {
                            battle.fighters[action[0] ^ 1].reactionState = -1;
                        }
                        battle.fighters[action[0]].done = true;
                        // The defender is set to face the side opposite the attacker's last side.
                        battle.fighters[action[0] ^ 1].side = battle.fighters[action[0]].lastSide ^ 1;
                        battle.fighters[action[0] ^ 1].pendingAnim = 1;
                        // actionType 2 keeps the camera on the attacker; other types hand it to
                        // the defender.
                        if (battle.fighters[action[0]].actionType != 2) {
                            battle.fighters[action[0] ^ 1].cameraLocked = true;
                            battle.fighters[action[0]].cameraLocked = false;
                        }
                        battle.fighters[action[0] ^ 1].createIndexArray(battle.fighters[action[0]].getMoveOffset());
                        // skillId 12 zeroes both numbers, so neither floating number below is
                        // shown for it.
                        if (battle.fighters[action[0]].skillId == 12) {
                            battle.fighters[action[0]].gridCol = 0;
                            battle.fighters[action[0]].gridRow = 0;
                        }
                        // Numbers appear at the defender's position: style 0 for the hp change,
                        // and style 2 for the item change. The item change is shown only while the
                        // actor's lead item still has hp.
                        if (battle.fighters[action[0]].gridCol != 0) {
                            battle.battleScreen.gameState.hud.addText("", 0, String.valueOf(battle.fighters[action[0]].gridCol), battle.fighters[action[0] ^ 1].getLeftX(), battle.fighters[action[0] ^ 1].getBodyY(),
                                    battle.fighters[action[0] ^ 1].side, 0);
                        }
                        if (battle.fighters[action[0]].gridRow != 0 && battle.fighters[action[0]].roleData.getItems()[0].getHp() > 0) {
                            battle.battleScreen.gameState.hud.addText("", 0, String.valueOf(battle.fighters[action[0]].gridRow), battle.fighters[action[0] ^ 1].getLeftX(), battle.fighters[action[0] ^ 1].getBodyY(),
                                    battle.fighters[action[0] ^ 1].side, 2);
                        }
                    }
                }
                // After the hit, the turn waits until the defender has settled and all animation
                // is idle. stalledTicks then rises from 0 to 11 over eleven qualifying polls, and
                // the twelfth calls resetRound.
                if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].done && self.fighters[self.actionQueue[GameState.pauseFlag][0] ^ 1].reactionState == 0 && self.fighters[self.actionQueue[GameState.pauseFlag][0] ^ 1].actionState == 0) {
                    SpriteLayer centerSpriteLayer = self.battleScreen.gameState.effectLayer;
                    if (centerSpriteLayer.items.isEmpty() && self.battleScreen.animator.isIdle()) {
                        if (self.stalledTicks > 10) {
                            self.resetRound();
                        } else {
                            self.stalledTicks++;
                        }
                    }
                }
            }
        } else if (actionQueue[GameState.pauseFlag][1] == 2) {
            BattleEngine self = this;
            // phase moves 0 to 1 here, 2 to 3 after the swap, and 4 back to 0 at the end.
            // queuedSub 5 is set on the first step.
            if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].phase == 0) {
                self.fighters[self.actionQueue[GameState.pauseFlag][0]].phase = 1;
                self.fighters[self.actionQueue[GameState.pauseFlag][0]].queuedSub = 5;
            } else if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].phase == 2) {
                // The swap happens once the actor has no pending work and the animator is idle.
                // actionFlags marks the slot used and the two item slots trade places. Side 0
                // reloads creature names, and applyStats(true) recomputes the lead-item columns
                // with column 16 at 0.
                if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].pending.isEmpty() && self.battleScreen.animator.isIdle()) {
                    self.fighters[self.actionQueue[GameState.pauseFlag][0]].actionFlags[self.actionQueue[GameState.pauseFlag][3]] = 1;
                    self.fighters[self.actionQueue[GameState.pauseFlag][0]].phase = 3;
                    Character temp = self.fighters[self.actionQueue[GameState.pauseFlag][0]].roleData.getItems()[self.actionQueue[GameState.pauseFlag][3]];
                    self.fighters[self.actionQueue[GameState.pauseFlag][0]].roleData.getItems()[self.actionQueue[GameState.pauseFlag][3]] = null;
                    self.fighters[self.actionQueue[GameState.pauseFlag][0]].roleData.getItems()[self.actionQueue[GameState.pauseFlag][3]] = self.fighters[self.actionQueue[GameState.pauseFlag][0]].roleData.getItems()[0];
                    self.fighters[self.actionQueue[GameState.pauseFlag][0]].roleData.getItems()[0] = null;
                    self.fighters[self.actionQueue[GameState.pauseFlag][0]].roleData.getItems()[0] = temp;
                    if (self.actionQueue[GameState.pauseFlag][0] == 0) {
                        self.battleScreen.controller.loadCreatureNames();
                    }
                    self.applyStats(true, self.actionQueue[GameState.pauseFlag][0]);
                    // Two image paths are built from the new lead item's getMind value; mind 3
                    // gives /res/battle/wuqi/wuqi3/0 and /res/battle/wuqi/wuqi3/1. They are loaded
                    // and assigned to the actor's animator.
                    String[] wqBuff = new String[2];
                    int wqType = self.fighters[self.actionQueue[GameState.pauseFlag][0]].roleData.getItems()[0].getMind();
                    for (int i = 0; i < wqBuff.length; i++) {
                        wqBuff[i] = new StringBuffer("/res/battle/wuqi/wuqi").append(wqType).append("/").append(i).toString();
                    }
                    ImageCache2.loadImages(wqBuff);
                    Enemy ani = self.fighters[self.actionQueue[GameState.pauseFlag][0]].animator;
                    String[] paths = wqBuff;
                    Enemy ani2 = ani;
                    ani.imageNames = paths;
                }
            }
            // In phase 4 with no pending work, a nonzero queuedSub is cleared and the animator is
            // set to reactionState with sub-state 0.
            if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].phase == 4 && self.fighters[self.actionQueue[GameState.pauseFlag][0]].pending.isEmpty() && (self.fighters[self.actionQueue[GameState.pauseFlag][0]].queuedSub != 0)) {
                self.fighters[self.actionQueue[GameState.pauseFlag][0]].queuedSub = 0;
                self.fighters[self.actionQueue[GameState.pauseFlag][0]].animator.setState(self.fighters[self.actionQueue[GameState.pauseFlag][0]].reactionState, self.fighters[self.actionQueue[GameState.pauseFlag][0]].queuedSub);
            }
            SpriteLayer centerSpriteLayer = self.battleScreen.gameState.effectLayer;
            if (centerSpriteLayer.items.isEmpty() && self.battleScreen.animator.isIdle()) {
                // phase is put back to 0 only after resetRound, so the next swap starts from its
                // first step.
                if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].phase == 4) {
                    if (self.fighters[self.actionQueue[GameState.pauseFlag][0]].pending.isEmpty()) {
                        self.resetRound();
                        self.fighters[self.actionQueue[GameState.pauseFlag][0]].phase = 0;
                    }
                }
            }
            // Gauges are refreshed on every poll of a swap, so the bars follow the new lead item
            // as soon as it changes.
            self.updateGauges();
        } else if (actionQueue[GameState.pauseFlag][1] == 3 || actionQueue[GameState.pauseFlag][1] == 4) {
            int[] action = actionQueue[GameState.pauseFlag];
            BattleEngine battle = this;
            // Kind 4, a consumable, ends once the actor is done and the screen animator is idle.
            if (action[1] == 4) {
                if (battle.fighters[action[0]].done && battle.battleScreen.animator.isIdle()) {
                    battle.resetRound();
                }
            } else {
                // For kind 3, ids 35 to 41 index hitTable at id - 35, so each applies its effect
                // only until its mark is set; id 73 is exempt and re-enters on every poll. 36
                // raises max hp by 50 and queues +50 hp, 37 does the same for mp, and 38 queues
                // +50 on column 16. Setting effects[..][15] to 0 makes resetRound send these to
                // the role.
                if (battle.fighters[action[0]].skillId == 73 || (battle.fighters[action[0]].hitTable[battle.fighters[action[0]].skillId - 35] != 1 && battle.fighters[action[0]].skillId != 73)) {
                    if (battle.fighters[action[0]].skillId != 73) {
                        battle.fighters[action[0]].hitTable[battle.fighters[action[0]].skillId - 35] = 1;
                    }
                    battle.effects[action[0]][15] = 0;
                    switch (battle.fighters[action[0]].skillId) {
                    case 36:
                        battle.stats[action[0]][2] += 50;
                        battle.effects[action[0]][12] += 50;
                        break;
                    case 37:
                        battle.stats[action[0]][3] += 50;
                        battle.effects[action[0]][14] += 50;
                        break;
                    case 38:
                        battle.effects[action[0]][9] += 50;
                        break;
                    }
                }
                // Kind 3 ends once the actor is done and the UI layer has no sprites left.
                if (battle.fighters[action[0]].done && battle.battleScreen.gameState.ui.sprites.isEmpty()) {
                    battle.resetRound();
                }
            }
        } else if (actionQueue[GameState.pauseFlag][1] == 5) {
            int[] action = actionQueue[GameState.pauseFlag];
            BattleEngine battle = this;
            if (battle.fighters[action[0]].done) {
                battle.resetRound();
            }
        }
    }

    /**
     * Ends the current action and commits its outcome. It drops every cached image named in
     * ResourceCache2 and resets the actor's per-action flags and every fighter's motion state. It
     * refills emptied spirit and wit gauges, then applies each side's effects row to stats and to
     * the role objects. Finally it clamps the results and checks whether a side has no living
     * items.
     */
    private void resetRound() {
        if (ResourceCache2.cache != null) {
            Enumeration eImageName = ResourceCache2.cache.elements();
            // Every name is collected into an array first, each is removed from ImageCache2, and
            // then the cache itself is cleared.
            String[] allImagNames = new String[ResourceCache2.cache.size()];
            int i = 0;
            while (eImageName.hasMoreElements()) {
                allImagNames[i] = (String) eImageName.nextElement();
                i++;
            }
            for (int j = 0; j < allImagNames.length; j++) {
                ImageCache2.removeImage(allImagNames[j]);
            }
            ResourceCache2.clear();
        }
        fighters[actionQueue[GameState.pauseFlag][0]].actionState = 0;
        fighters[actionQueue[GameState.pauseFlag][0]].done = false;
        fighters[actionQueue[GameState.pauseFlag][0]].finished = false;
        fighters[actionQueue[GameState.pauseFlag][0]].skillId = 0;
        for (int i = 0; i < fighters.length; i++) {
            // A fighter with subMode 1, set by a successful flee, keeps its horizontal offset.
            if (fighters[i].subMode != 1) {
                fighters[i].relX = 0;
            }
            fighters[i].relY = 0;
            fighters[i].skillActive = false;
            fighters[i].facing = -1;
            fighters[i].pendingEffect = 0;
            fighters[i].casting = false;
            fighters[i].cameraLocked = false;
            fighters[i].waitTimer = 0;
            fighters[i].actionType = 0;
        }
        // Game-wide stage and alert counters return to 0 at the end of each action.
        GameState.stageIndex = 0;
        GameState.stageCount = 0;
        GameState.alertLevel = 0;
        stalledTicks = 0;
        // A gauge emptied by the previous action starts this one full again. For example, spirit 0
        // with a full value of 45 becomes 45.
        for (int i = 0; i < stats.length; i++) {
            if (stats[i][13] == 0) {
                stats[i][13] = stats[i][22];
            }

            if (stats[i][12] == 0) {
                stats[i][12] = stats[i][21];
            }
        }
        updateGauges();
        // effects is null until planAction first runs, so a reset before any planned action
        // commits nothing.
        if (effects != null) {
            BattleEngine battle = this;
            for (int i = 0; i < effects.length; i++) {
                // Kinds other than 3 and 4 apply every delta directly. This includes -1 for a side
                // that did not act, whose row holds only what the attacker's calculation wrote
                // into it.
                if (effects[i][16] != 4 && effects[i][16] != 3) {
                    battle.stats[i][12] += effects[i][6];
                    battle.stats[i][13] += effects[i][7];
                    // Column 5 adds the attacker's drain. An element-23 attacker whose damage
                    // entry was 50 when the drain was taken gains 10 extra hp.
                    battle.stats[i][0] += effects[i][12] + effects[i][5];
                    battle.stats[i][17] += effects[i][13];
                    // Side 1's role mp changes only when its lead item is the role itself.
                    // Lead-item mp in column 19 changes for both sides.
                    if (i == 1 && battle.fighters[1].roleData.getItems()[0].getName().equals(battle.fighters[1].roleData.getName())) {
                        battle.stats[i][1] += effects[i][14];
                    }
                    battle.stats[i][19] += effects[i][14];
                    battle.stats[i][16] += effects[i][9];
                    SpriteGroup pg;
                    // A positive status code other than 7 becomes a BattleBuffer, with its
                    // duration, in the left row. Code 7 sets focus 1 on the lead item instead.
                    // Zero or negative codes, which mark no roll, a resisted status or a cure, add
                    // nothing.
                    if (effects[i][10] > 0 && effects[i][10] != 7) {
                        pg = battle.fighters[i].battle.leftRows[i];
                        int pgCmp10 = effects[i][10];
                        int pgCmp11 = effects[i][11];
                        pg.sprites.addElement(new BattleBuffer(pgCmp10, pgCmp11));
                    } else if (effects[i][10] == 7) {
                        battle.fighters[i].roleData.getItems()[0].setFocus(1);
                    }
                    // The defeat flag sets reactionState 1, except in battle type 514 or when the
                    // fighter is already at 2.
                    if (battle.battleScreen.gameState.getBattleType() != 514) {
                        if (effects[i][20] == 1 && battle.fighters[i].reactionState != 2) {
                            battle.fighters[i].reactionState = 1;
                        }
                    }
                    if (effects[i][21] == 1) {
                        if (battle.fighters[i].queuedSub != 2) {
                            battle.fighters[i].queuedSub = 1;
                        }
                    }
                    // The stats are written back to the role. The lead item is updated only while
                    // it still has hp, so a downed item stays at its stored value.
                    battle.fighters[i].roleData.setHp(battle.stats[i][0]);
                    battle.fighters[i].roleData.setMp(battle.stats[i][1]);
                    if (battle.fighters[i].roleData.getItems()[0].getHp() > 0) {
                        battle.fighters[i].roleData.getItems()[0].setHp(battle.stats[i][17]);
                        battle.fighters[i].roleData.getItems()[0].setMp(battle.stats[i][19]);
                    }
                } else if (effects[i][16] == 4 || effects[i][16] == 3) {
                    // Slot 0 targets the role: hp, mp and column 16.
                    if (effects[i][15] == 0) {
                        battle.stats[i][0] += effects[i][12];
                        battle.stats[i][1] += effects[i][14];
                        battle.stats[i][16] += effects[i][9];
                        battle.fighters[i].roleData.setHp(battle.stats[i][0]);
                        battle.fighters[i].roleData.setMp(battle.stats[i][1]);
                    } else if (effects[i][15] == 1) {
                        if (battle.fighters[i].queuedSub == 0) {
                            battle.stats[i][17] += effects[i][12];
                            battle.stats[i][19] += effects[i][14];
                            if (battle.fighters[i].roleData.getItems()[0].getHp() > 0) {
                                battle.fighters[i].roleData.getItems()[0].setHp(battle.stats[i][17]);
                                battle.fighters[i].roleData.getItems()[0].setMp(battle.stats[i][19]);
                            }
                        }
                    } else if (battle.fighters[i].queuedSub == 0) {
                        int ff = battle.fighters[i].roleData.getItems()[effects[i][15] - 1].getHp() + effects[i][12];
                        if (battle.fighters[i].roleData.getItems()[effects[i][15] - 1].getHp() > 0) {
                            battle.fighters[i].roleData.getItems()[effects[i][15] - 1].setHp(ff);
                            ff = battle.fighters[i].roleData.getItems()[effects[i][15] - 1].getMp() + effects[i][14];
                            battle.fighters[i].roleData.getItems()[effects[i][15] - 1].setMp(ff);
                        }
                    }
                    // Each positive gain shows an icon through the input handler, positioned from
                    // the fighter's maxHp and maxMp - 25 fields.
                    if (effects[i][12] > 0) {
                        battle.battleScreen.inputHandler.addIcon(2, 8632403, 1, battle.fighters[i].maxHp, battle.fighters[i].maxMp - 25);
                    }
                    if (effects[i][14] > 0) {
                        battle.battleScreen.inputHandler.addIcon(3, 5680343, 1, battle.fighters[i].maxHp, battle.fighters[i].maxMp - 25);
                    }
                    if (effects[i][9] > 0) {
                        battle.battleScreen.inputHandler.addIcon(4, 16355637, 1, battle.fighters[i].maxHp, battle.fighters[i].maxMp - 25);
                    }
                    // A value of -2 is a capture success from useItem. The first opponent item
                    // that is the opponent role itself is equipped to this side, and the opponent
                    // gets reactionState -3.
                    if (effects[i][18] == -2) {
                        for (int j = 0; j < battle.fighters[i ^ 1].roleData.getItems().length; j++) {
                            if (battle.fighters[i ^ 1].roleData.getName().equals(battle.fighters[i ^ 1].roleData.getItems()[j].getName())) {
                                battle.fighters[i].roleData.equipCharacter(battle.fighters[i ^ 1].roleData.getItems()[j]);
                                battle.fighters[i ^ 1].reactionState = -3;
                                break;
                            }
                        }
                    }
                }
                // Clamping keeps every value at 0 or above and caps it at its maximum or at 100.
                // For example, hp 130 with max 120 becomes 120, and -5 becomes 0.
                battle.stats[i][0] = battle.clamp(battle.stats[i][0], 0, battle.stats[i][2]);
                battle.stats[i][17] = battle.clamp(battle.stats[i][17], 0, battle.stats[i][18]);
                battle.stats[i][1] = battle.clamp(battle.stats[i][1], 0, battle.stats[i][3]);
                battle.stats[i][13] = battle.clamp(battle.stats[i][13], 0, 100);
                battle.stats[i][12] = battle.clamp(battle.stats[i][12], 0, 100);
                battle.stats[i][16] = battle.clamp(battle.stats[i][16], 0, 100);
                // hitCount follows the clamped column 16, so the fighter and the gauge agree.
                battle.fighters[i].hitCount = battle.stats[i][16];
                // Outside battle type 514, a side whose items are all null or at 0 hp gets
                // reactionState 1. The loop stops at the first living item.
                if (battle.battleScreen.gameState.getBattleType() != 514) {
                    for (int j = 0; j < battle.fighters[i].roleData.getItems().length; j++) {
                        if (battle.fighters[i].roleData.getItems()[j] != null && battle.fighters[i].roleData.getItems()[j].getHp() > 0) {
                            break;
                        } else if (j == battle.fighters[i].roleData.getItems().length - 1) {
                            battle.fighters[i].reactionState = 1;
                        }
                    }
                }
                // Gauges are refreshed after each side is committed.
                battle.updateGauges();
            }
        }
    }

    /**
     * Computes the outcome of one action, inputBuff = [actor, kind, id, target], into a fresh
     * effects table and queues a BattleMessages. stats are untouched here; resetRound commits them
     * later. An actor that cannot act is redirected: it is forced to switch to its first usable
     * item, or its kind is rewritten to 7 or -1, or its queue row gets -1.
     */
    public final void planAction(int[] inputBuff) {
        BattleEngine battle = this;
        // The table is rebuilt on every call. Column 16 starts at -1 to mark a side with no action
        // of its own.
        battle.effects = new int[2][22];
        for (int i = 0; i < battle.effects.length; i++) {
            battle.effects[i][16] = -1;
        }
        // Sides whose lead item already has no hp are pre-flagged 2, so the item-down test near
        // the end does not replace it with 1.
        for (int j = 0; j < battle.fighters.length; j++) {
            if (battle.fighters[j].roleData.getItems()[0].getHp() <= 0) {
                battle.effects[j][21] = 2;
            }
        }
        battleActive = true;
        // The actor can act when active3 is set, its hp is above 0, and either the kind is 2, 4 or
        // 5 or its lead item is alive with focus 0. By Java precedence, the battle-type-514 clause
        // (queued id 5, kind 0) qualifies on its own.
        if (battle.fighters[inputBuff[0]].active3 && battle.stats[inputBuff[0]][0] > 0 && (inputBuff[1] == 2 || inputBuff[1] == 4 || inputBuff[1] == 5 || (battle.fighters[inputBuff[0]].roleData.getItems()[0].getHp() > 0 && battle.fighters[inputBuff[0]].roleData.getItems()[0].getFocus() == 0)) || (battle.fighters[0].battle.gameState.getBattleType() == 514 && actionQueue[GameState.pauseFlag][2] == 5 && actionQueue[GameState.pauseFlag][1] == 0)) {
            battle.effects[inputBuff[0]][16] = inputBuff[1];
            battle.effects[inputBuff[0]][19] = inputBuff[0];
            battle.effects[inputBuff[0]][15] = inputBuff[3];
            // Percent scale for every amount below. It is 100 unless applyEquipPassives set
            // startPos to (1, 20), which scales everything to 20 percent.
            int multiplier = 100;
            if (battle.fighters[inputBuff[0]].startPos[0] == 1) {
                multiplier = battle.fighters[inputBuff[0]].startPos[1];
            }

            if (inputBuff[1] == 0 || inputBuff[1] == 1) {
                battle.loadSkillData(inputBuff[2], 0);
                battle.effects[inputBuff[0]][0] = battle.skillData[5];
                battle.effects[inputBuff[0]][1] = battle.skillData[15];
                // For skills, the target slot is overwritten with the actor index.
                battle.effects[inputBuff[0]][15] = inputBuff[0];
                int weaponFactor;
                // The weapon column is 2 when the skill costs column 16 (skillData[13]), 1 when
                // skillData[9] is positive, and 0 otherwise. Weapon type 3 with skillData[9] > 0
                // reads 90.
                if (battle.skillData[13] > 0) {
                    weaponFactor = battle.lookupRate(battle.stats[inputBuff[0]][11], 2);
                } else if (battle.skillData[9] > 0) {
                    weaponFactor = battle.lookupRate(battle.stats[inputBuff[0]][11], 1);
                } else {
                    weaponFactor = battle.lookupRate(battle.stats[inputBuff[0]][11], 0);
                }
                // The base comes from TextLayout.randomRange over skillData[6] and the spread
                // skillData[7] - skillData[6].
                int baseCoefficient = TextLayout.randomRange(battle.skillData[6], battle.skillData[7] - battle.skillData[6]);
                // Strength by default; category 2 uses intellect and category 3 uses stamina.
                int wuliFactor = battle.fighters[inputBuff[0]].roleData.getItems()[0].getStrength();
                switch (battle.skillData[4]) {
                case 2:
                    wuliFactor = battle.fighters[inputBuff[0]].roleData.getItems()[0].getIntellect();
                    break;
                case 3:
                    wuliFactor = battle.fighters[inputBuff[0]].roleData.getItems()[0].getStamina();
                    break;
                }
                int attributeFactor = 0;
                // The skill attribute picks an attacker stat column: 1 speed, 2 luck, 3 accuracy,
                // 4 magic, 5 defense, 6 attack. Any other value adds nothing. The same mapping is
                // used for the defender's resistance further down.
                if (battle.skillData[5] == 1) {
                    attributeFactor = battle.stats[inputBuff[0]][9];
                } else if (battle.skillData[5] == 2) {
                    attributeFactor = battle.stats[inputBuff[0]][10];
                } else if (battle.skillData[5] == 3) {
                    attributeFactor = battle.stats[inputBuff[0]][5];
                } else if (battle.skillData[5] == 5) {
                    attributeFactor = battle.stats[inputBuff[0]][8];
                } else if (battle.skillData[5] == 4) {
                    attributeFactor = battle.stats[inputBuff[0]][7];
                } else if (battle.skillData[5] == 6) {
                    attributeFactor = battle.stats[inputBuff[0]][6];
                }
                // Example: base 10, factor 20, limit 100, attribute 0, weapon 90, multiplier 100.
                // Then 10 * 120 = 1200; limit and attribute leave 1200; weapon gives 2280;
                // multiplier leaves 2280; times 3 gives 6840.
                int finalVal = baseCoefficient * (wuliFactor + 100) * battle.fighters[inputBuff[0]].roleData.getItems()[0].getLimit() / 100 * (attributeFactor + 100) / 100 * (weaponFactor + 100) / 100 * multiplier / 100 * 3;
                // Ceiling division by 100: 6840 leaves remainder 40, so the result is 68 + 1 = 69.
                finalVal = finalVal % 100 == 0 ? finalVal / 100 : finalVal / 100 + 1;
                int defenderIdx = inputBuff[0] ^ 1;
                // Costs are stored as negative deltas for the actor: skillData[14] against mp and
                // skillData[13] against column 16.
                battle.effects[inputBuff[0]][14] = -battle.skillData[14];
                battle.effects[inputBuff[0]][9] = -battle.skillData[13];
                // The category decides which damage slot gets the value. Category 4 deals no
                // damage and instead raises the actor's own spirit and wit gauges.
                switch (battle.skillData[4]) {
                case 1:
                    battle.effects[inputBuff[0]][2] = finalVal;
                    break;
                case 2:
                    battle.effects[inputBuff[0]][3] = finalVal;
                    break;
                case 3:
                    battle.effects[inputBuff[0]][4] = finalVal;
                    break;
                case 4:
                    battle.effects[inputBuff[0]][6] += battle.skillData[8] * multiplier / 100;
                    battle.effects[inputBuff[0]][7] += battle.skillData[9] * multiplier / 100;
                    break;
                }
                BattleRole attackerRole = battle.fighters[inputBuff[0]];
                int[] currentEff = battle.effects[inputBuff[0]];
                BattleRole self = attackerRole;
                // Attacker lead-item element passives. 15 multiplies every category by 1.5 at or
                // below a threshold from TextLayout.scaleValue(20, 100, max hp). 16, 17 and 18
                // multiply one category by 1.2 each.
                switch (self.roleData.getItems()[0].getElement()) {
                case 15:
                    if (self.roleData.getItems()[0].getHp() <= TextLayout.scaleValue(20, 100, self.roleData.getItems()[0].getMaxHp())) {
                        currentEff[2] = currentEff[2] * 150 / 100;
                        currentEff[3] = currentEff[3] * 150 / 100;
                        currentEff[4] = currentEff[4] * 150 / 100;
                    }
                    break;
                case 16:
                    currentEff[2] = currentEff[2] * 120 / 100;
                    break;
                case 17:
                    currentEff[3] = currentEff[3] * 120 / 100;
                    break;
                case 18:
                    currentEff[4] = currentEff[4] * 120 / 100;
                    break;
                // Element 23 stores 20 percent of the damage at this point as attacker hp for
                // resetRound. Later matchup, defense and resistance steps do not change it.
                case 23:
                    currentEff[5] = (currentEff[2] * 20 / 100) + (currentEff[3] * 20 / 100) + (currentEff[4] * 20 / 100);
                    break;
                }
                // From here self refers to the defender, and its weaponType is the matchup column.
                BattleRole other = battle.fighters[defenderIdx];
                attackerRole = other;
                int[] currentEff1 = battle.effects[inputBuff[0]];
                self = attackerRole;
                int weaponColumn = other.weaponType;
                if (currentEff1[0] != 7) {
                    currentEff1[2] = currentEff1[2] * battle.matchupTable[currentEff1[0]][weaponColumn] / 100;
                    currentEff1[3] = currentEff1[3] * battle.matchupTable[currentEff1[0]][weaponColumn] / 100;
                    currentEff1[4] = currentEff1[4] * battle.matchupTable[currentEff1[0]][weaponColumn] / 100;
                }

                // defender's active buffs reduce the incoming damage
                BattleBuffer di1;
                // Only defender buffers that are visible, not active and not flipped count. Code
                // 19 zeroes all damage when randomRange(1, 99) gives 5 or less. Codes 20 to 22
                // each halve one category, and each matching buffer applies again.
                for (Enumeration eBuffers = self.battle.rightRows[self.slot].sprites.elements(); eBuffers.hasMoreElements(); ) {
                    di1 = (BattleBuffer) eBuffers.nextElement();
                    if (!di1.visible || di1.active || di1.flipped) {
                        continue;
                    }
                    switch (di1.hitTop) {
                    case 19:
                        if (TextLayout.randomRange(1, 99) > 5) {
                        } else {
                            currentEff1[2] = 0;
                            currentEff1[3] = 0;
                            currentEff1[4] = 0;
                        }
                        continue;
                    case 20:
                        currentEff1[2] = currentEff1[2] * 50 / 100;
                        continue;
                    case 21:
                        currentEff1[3] = currentEff1[3] * 50 / 100;
                        continue;
                    case 22:
                        currentEff1[4] = currentEff1[4] * 50 / 100;
                        continue;
                    }
                }

                // Example: defender spirit 45 and wit 30 give 4 + 3 = 7. The floor of 1 keeps the
                // division below from reaching zero.
                int deftemp = battle.stats[defenderIdx][12] / 10 + battle.stats[defenderIdx][13] / 10;
                if (deftemp <= 1) {
                    deftemp = 1;
                }
                // The printed lines are console trace output; they do not affect the result.
                System.out.println("  普通 deftemp " + deftemp);
                switch (battle.skillData[4]) {
                case 1:
                    System.out.println("  普通  state" + battle.effects[inputBuff[0]][2]);
                    // Category 1 divides by deftemp and adds 1 when the quotient is not a multiple
                    // of deftemp. For example, 50 / 7 = 7, and 7 % 7 = 0, so it stays 7. The
                    // defender's spirit and wit deltas each become minus half the result.
                    battle.effects[inputBuff[0]][2] = battle.effects[inputBuff[0]][2] / deftemp;
                    battle.effects[inputBuff[0]][2] = battle.effects[inputBuff[0]][2] % deftemp == 0 ? battle.effects[inputBuff[0]][2] : battle.effects[inputBuff[0]][2] + 1;
                    battle.effects[defenderIdx][6] = -battle.effects[inputBuff[0]][2] / 2;
                    battle.effects[defenderIdx][7] = -(battle.effects[inputBuff[0]][2] / 2);
                    System.out.println("  普通 B_def " + battle.effects[inputBuff[0]][2]);
                    break;
                case 2:
                    // Category 2 uses only spirit / 5, and the defender's spirit delta becomes
                    // minus 70 percent of the result.
                    deftemp = battle.stats[defenderIdx][12] / 5;
                    if (deftemp <= 1) {
                        deftemp = 1;
                    }
                    battle.effects[inputBuff[0]][3] = battle.effects[inputBuff[0]][3] / deftemp;
                    battle.effects[inputBuff[0]][3] = battle.effects[inputBuff[0]][3] % deftemp == 0 ? battle.effects[inputBuff[0]][3] : battle.effects[inputBuff[0]][3] + 1;
                    battle.effects[defenderIdx][6] = -battle.effects[inputBuff[0]][3] * 70 / 100;
                    break;
                case 3:
                    // Category 3 also divides by spirit / 5, but the defender's wit delta becomes
                    // minus 90 percent of the result.
                    deftemp = battle.stats[defenderIdx][12] / 5;
                    if (deftemp <= 1) {
                        deftemp = 1;
                    }
                    battle.effects[inputBuff[0]][4] = battle.effects[inputBuff[0]][4] / deftemp;
                    battle.effects[inputBuff[0]][4] = battle.effects[inputBuff[0]][4] % deftemp == 0 ? battle.effects[inputBuff[0]][4] : battle.effects[inputBuff[0]][4] + 1;
                    battle.effects[defenderIdx][7] = -battle.effects[inputBuff[0]][4] * 90 / 100;
                    break;
                }
                // Item 39 marks hitTable[4] in processAction, raising damage by 120/100 here. Item
                // 41 marks hitTable[6], cutting the status chance to 70 percent.
                if (battle.fighters[inputBuff[0]].hitTable[4] == 1) {
                    battle.effects[inputBuff[0]][2] = battle.effects[inputBuff[0]][2] * 120 / 100;
                    battle.effects[inputBuff[0]][3] = battle.effects[inputBuff[0]][3] * 120 / 100;
                    battle.effects[inputBuff[0]][4] = battle.effects[inputBuff[0]][4] * 120 / 100;
                }
                if (battle.fighters[inputBuff[0]].hitTable[6] == 1) {
                    battle.effects[inputBuff[0]][1] = 70 * battle.effects[inputBuff[0]][1] / 100;
                }
                // Status roll: randomRange(1, 99) must not exceed the chance in column 1, so a
                // chance of 0 is not applied and 99 or more hits on every roll.
                if (TextLayout.randomRange(1, 99) <= battle.effects[inputBuff[0]][1]) {
                    int attackerGrade = battle.fighters[inputBuff[0]].roleData.getItems()[0].getGrade();
                    int defenderGrade = battle.fighters[defenderIdx].roleData.getItems()[0].getGrade();
                    int attackerCoins = battle.fighters[inputBuff[0]].roleData.getItems()[0].getSpeed();
                    int defenderCoins = battle.fighters[defenderIdx].roleData.getItems()[0].getSpeed();
                    // Example: grades 20 and 12 give 2, speeds 3 and 2 give 2 << 0... that is (3 -
                    // 2) << 1 = 2, and skillData[16] of 0 adds nothing. That totals 4, which is
                    // cut to 3 below.
                    int freezeCount = (attackerGrade - defenderGrade) / 4 + ((attackerCoins - defenderCoins) << 1) + battle.skillData[16];
                    if (freezeCount > 99) {
                        freezeCount = 99;
                    }
                    // Defender elements 1 to 6 each cancel one attack attribute (3, 5, 4, 6, 1 and
                    // 2 respectively). Element 7 cancels status code 7, and element 8 cancels
                    // every status, by zeroing the chance.
                    switch (battle.fighters[defenderIdx].roleData.getItems()[0].getElement()) {
                    case 1:
                        if (battle.effects[inputBuff[0]][0] == 3) {
                            battle.effects[inputBuff[0]][1] = 0;
                        }
                        break;
                    case 2:
                        if (battle.effects[inputBuff[0]][0] == 5) {
                            battle.effects[inputBuff[0]][1] = 0;
                        }
                        break;
                    case 3:
                        if (battle.effects[inputBuff[0]][0] == 4) {
                            battle.effects[inputBuff[0]][1] = 0;
                        }
                        break;
                    case 4:
                        if (battle.effects[inputBuff[0]][0] == 6) {
                            battle.effects[inputBuff[0]][1] = 0;
                        }
                        break;
                    case 5:
                        if (battle.effects[inputBuff[0]][0] == 1) {
                            battle.effects[inputBuff[0]][1] = 0;
                        }
                        break;
                    case 6:
                        if (battle.effects[inputBuff[0]][0] == 2) {
                            battle.effects[inputBuff[0]][1] = 0;
                        }
                        break;
                    case 7:
                        if (battle.skillData[12] == 7) {
                            battle.effects[inputBuff[0]][1] = 0;
                        }
                        break;
                    case 8:
                        battle.effects[inputBuff[0]][1] = 0;
                        break;
                    }
                    // Status code 7 points the attacker's direction at 1 when the status still
                    // applies and the defender's lead item is not already at focus 1; otherwise it
                    // is set to -1.
                    if (battle.skillData[12] == 7) {
                        int direction = 0;
                        if (battle.effects[inputBuff[0]][1] != 0 && battle.fighters[defenderIdx].roleData.getItems()[0].getFocus() != 1) {
                            direction = 1;
                        } else {
                            direction = -1;
                        }
                        battle.fighters[inputBuff[0]].direction = direction;
                    }
                    // A landed status keeps its code, with a duration held between 2 and 3. A
                    // resisted one, or one with freezeCount at 0 or below, stores the negated
                    // code, which resetRound ignores.
                    if (freezeCount > 0 && battle.effects[inputBuff[0]][1] != 0) {
                        battle.effects[defenderIdx][10] = battle.skillData[12];
                        if (freezeCount > 3) {
                            freezeCount = 3;
                        } else if (freezeCount < 2) {
                            freezeCount = 2;
                        }
                        battle.effects[defenderIdx][11] = freezeCount;
                    } else {
                        battle.effects[defenderIdx][10] = -battle.skillData[12];
                    }
                }
                // The gauge breaks when the defender's spirit plus its delta, or wit plus its
                // delta, falls to 0 or below. Flag 1 means spirit broke and 2 means only wit; the
                // flag is copied to the defender's pendingEffect.
                if (battle.stats[defenderIdx][12] + (battle.effects[defenderIdx][6]) <= 0 || battle.stats[defenderIdx][13] + (battle.effects[defenderIdx][7]) <= 0) {
                    if (battle.stats[defenderIdx][12] + (battle.effects[defenderIdx][6]) <= 0) {
                        battle.effects[defenderIdx][8] = 1;
                    } else {
                        battle.effects[defenderIdx][8] = 2;
                    }
                    battle.fighters[inputBuff[0] ^ 1].pendingEffect = battle.effects[defenderIdx][8];
                }
                // On a break, damage doubles unless the defender has used item 40 (hitTable[5]).
                // Attacker element 13 adds 25 percent and defender element 12 removes 25 percent.
                if (battle.effects[defenderIdx][8] != 0) {
                    if (battle.fighters[defenderIdx].hitTable[5] == 0) {
                        battle.effects[inputBuff[0]][2] = battle.effects[inputBuff[0]][2] << 1;
                        battle.effects[inputBuff[0]][3] = battle.effects[inputBuff[0]][3] << 1;
                        battle.effects[inputBuff[0]][4] = battle.effects[inputBuff[0]][4] << 1;
                    }
                    if (battle.fighters[inputBuff[0]].roleData.getItems()[0].getElement() == 13) {
                        battle.effects[inputBuff[0]][2] = battle.effects[inputBuff[0]][2] * 125 / 100;
                        battle.effects[inputBuff[0]][3] = battle.effects[inputBuff[0]][3] * 125 / 100;
                        battle.effects[inputBuff[0]][4] = battle.effects[inputBuff[0]][4] * 125 / 100;
                    }
                    if (battle.fighters[defenderIdx].roleData.getItems()[0].getElement() == 12) {
                        battle.effects[inputBuff[0]][2] = battle.effects[inputBuff[0]][2] * 75 / 100;
                        battle.effects[inputBuff[0]][3] = battle.effects[inputBuff[0]][3] * 75 / 100;
                        battle.effects[inputBuff[0]][4] = battle.effects[inputBuff[0]][4] * 75 / 100;
                    }
                }
                int resistFactor = 0;
                if (battle.skillData[5] == 1) {
                    resistFactor = battle.stats[defenderIdx][9];
                } else if (battle.skillData[5] == 2) {
                    resistFactor = battle.stats[defenderIdx][10];
                } else if (battle.skillData[5] == 3) {
                    resistFactor = battle.stats[defenderIdx][5];
                } else if (battle.skillData[5] == 5) {
                    resistFactor = battle.stats[defenderIdx][8];
                } else if (battle.skillData[5] == 4) {
                    resistFactor = battle.stats[defenderIdx][7];
                } else if (battle.skillData[5] == 6) {
                    resistFactor = battle.stats[defenderIdx][6];
                }
                // Resistance is a percent cut from the defender's mapped stat. For example, 20
                // leaves 80 percent, so 69 becomes 55.
                battle.effects[inputBuff[0]][2] = battle.effects[inputBuff[0]][2] * (100 - resistFactor) / 100;
                battle.effects[inputBuff[0]][3] = battle.effects[inputBuff[0]][3] * (100 - resistFactor) / 100;
                battle.effects[inputBuff[0]][4] = battle.effects[inputBuff[0]][4] * (100 - resistFactor) / 100;
                // Damage is split onto the defender. Category 1 hits only the lead item. Category
                // 2 takes 80 percent from hp. Category 3 takes 40 percent from the item and 60
                // percent from hp.
                switch (battle.skillData[4]) {
                case 1:
                    battle.effects[defenderIdx][13] = -battle.effects[inputBuff[0]][2];
                    break;
                case 2:
                    battle.effects[defenderIdx][12] = -battle.effects[inputBuff[0]][3] * 80 / 100;
                    break;
                case 3:
                    battle.effects[defenderIdx][13] = -battle.effects[inputBuff[0]][4] * 40 / 100;
                    battle.effects[defenderIdx][12] = -battle.effects[inputBuff[0]][4] * 60 / 100;
                    break;
                }
                BattleRole targetOwner = battle.fighters[defenderIdx];
                int unshielded = 0;
                // When the defender's lead item is the role itself, or is already down, item
                // damage is moved onto hp instead.
                if (targetOwner.roleData.getItems()[0].getName().equals(battle.fighters[defenderIdx].roleData.getName())) {
                    unshielded = 1;
                } else {
                    unshielded = targetOwner.roleData.getItems()[0].getHp() <= 0 ? 1 : 0;
                }
                if (unshielded != 0) {
                    battle.effects[defenderIdx][12] = battle.effects[defenderIdx][12] + (battle.effects[defenderIdx][13]);
                    battle.effects[defenderIdx][13] = 0;
                }
                // The final hp and item changes are stored on the attacker for the floating
                // numbers shown in processAction.
                battle.fighters[inputBuff[0]].gridCol = battle.effects[defenderIdx][12];
                battle.fighters[inputBuff[0]].gridRow = battle.effects[defenderIdx][13];
                // Gauge gain from the total damage. For example, damage 30, loyalty 50 and mood
                // 100 give 30 * 50 * 100 / 50 / 100 = 30. Mood must not be 0, or the division
                // throws ArithmeticException.
                int i10 = (battle.effects[inputBuff[0]][2] + battle.effects[inputBuff[0]][3] + battle.effects[inputBuff[0]][4]) * battle.stats[inputBuff[0]][14] * 100 / 50 / battle.stats[inputBuff[0]][15];
                int i2 = 9;
                // The attacker gains only when the skill did not already charge column 16.
                if (battle.effects[inputBuff[0]][i2] == 0) {
                    battle.effects[inputBuff[0]][9] += battle.applyAttackBonus(battle.fighters[inputBuff[0]], i10);
                }
                i10 = (battle.effects[inputBuff[0]][2] + battle.effects[inputBuff[0]][3] + battle.effects[inputBuff[0]][4]) * battle.stats[defenderIdx][14] * 100 / 50 / battle.stats[defenderIdx][15];
                battle.effects[defenderIdx][9] += battle.applyAttackBonus(battle.fighters[defenderIdx], i10);
                // Flag 17 marks the actor's column 16 crossing 100 from below. The test on the
                // next lines sets the defender's flag by the same 100 threshold.
                if (battle.stats[inputBuff[0]][16] + (battle.effects[inputBuff[0]][9]) >= 100 && battle.stats[inputBuff[0]][16] != 100) {
                    battle.effects[inputBuff[0]][17] = 1;
                }

                if (battle.stats[defenderIdx][16] + (battle.effects[inputBuff[0]][9]) >= 100 && battle.stats[defenderIdx][16] != 100) {
                    battle.effects[defenderIdx][17] = 1;
                }
                // Outside battle type 514, the defeat flag is set when the hp change would take
                // the defender to 0 or below.
                if (battle.effects[defenderIdx][12] + battle.stats[defenderIdx][0] <= 0 && battle.battleScreen.gameState.getBattleType() != 514) {
                    battle.effects[defenderIdx][20] = 1;
                }
                // Lead-item-down flag: 2 when the defender's queuedSub is 2, otherwise 1.
                if (battle.effects[defenderIdx][13] + battle.stats[defenderIdx][17] <= 0 && battle.effects[defenderIdx][21] != 2) {
                    if (battle.fighters[defenderIdx].queuedSub == 2) {
                        battle.effects[defenderIdx][21] = 2;
                    } else {
                        battle.effects[defenderIdx][21] = 1;
                    }
                }
                // BattleMessages receives names in a fixed order: both roles, the skill, then both
                // lead items.
                String[] s = new String[] { battle.fighters[0].roleData.getName(), battle.fighters[1].roleData.getName(), battle.skillName, battle.fighters[0].roleData.getItems()[0].getName(), battle.fighters[1].roleData.getItems()[0].getName() };
                battle.messages.addElement(new BattleMessages(s, inputBuff, battle.effects));
            } else if (inputBuff[1] == 2) {
                battle.announceWeapon(inputBuff, battle.effects);
            } else if (inputBuff[1] == 3) {
                battle.useItem(inputBuff, battle.effects);
            } else if (inputBuff[1] == 4) {
                // Consumable gains come from the item record's entries 5 to 7, each scaled by the
                // multiplier. For example, 50 hp at multiplier 20 gives 10.
                int hpGain;
                int mpGain;
                int moraleGain;
                battle.loadSkillData(inputBuff[2], 1);
                hpGain = battle.skillData[5] * multiplier / 100;
                mpGain = battle.skillData[6] * multiplier / 100;
                moraleGain = battle.skillData[7] * multiplier / 100;
                battle.effects[inputBuff[0]][12] = hpGain;
                battle.effects[inputBuff[0]][14] = mpGain;
                battle.effects[inputBuff[0]][9] = moraleGain;
                if (battle.stats[inputBuff[0]][16] + (battle.effects[inputBuff[0]][9]) >= 100) {
                    battle.effects[inputBuff[0]][17] = 1;
                }
                // The item is consumed from the actor's inventory before any effect is applied.
                battle.fighters[inputBuff[0]].roleData.removeAt(inputBuff[2]);
                // A fixed label is shown when the target is slot 0 or an item that is the role
                // itself.
                String targetName = "自己";
                if (inputBuff[3] > 0) {
                    targetName = battle.fighters[inputBuff[0]].roleData.getItems()[inputBuff[3] - 1].getName();
                }
                if (targetName.equals(battle.fighters[inputBuff[0]].roleData.getName())) {
                    targetName = "自己";
                }
                boolean cleared = false;
                // Category 4 items cure. Gene 7 resets focus 1 on the targeted item; other genes
                // are passed to the left row's markActive. A cure stores the negated gene with
                // chance -100, and a miss stores -100.
                if (battle.skillData[1] == 4) {
                    int skillGene = battle.skillData[17];
                    if (skillGene == 7) {
                        if (inputBuff[3] != 0 && battle.fighters[inputBuff[0]].roleData.getItems()[inputBuff[3] - 1].getFocus() == 1) {
                            battle.fighters[inputBuff[0]].roleData.getItems()[inputBuff[3] - 1].setFocus(0);
                            cleared = true;
                        }
                    } else if (battle.fighters[inputBuff[0]].battle.leftRows[inputBuff[0]].markActive(skillGene)) {
                        cleared = true;
                    }
                    if (cleared) {
                        battle.effects[inputBuff[0]][10] = -skillGene;
                        battle.effects[inputBuff[0]][1] = -100;
                    } else {
                        battle.effects[inputBuff[0]][10] = -100;
                    }
                }
                String[] s = new String[] { battle.fighters[inputBuff[0]].roleData.getName(), targetName, battle.skillName };
                battle.messages.addElement(new BattleMessages(s, inputBuff, battle.effects));
            } else if (inputBuff[1] == 5) {
                // flee decides success itself and queues its own message.
                battle.flee();
            }
        } else if (battle.fighters[inputBuff[0]].roleData.getItems()[0].getFocus() != 1 && battle.fighters[inputBuff[0]].roleData.getItems()[0].getHp() > 0) {
            if (battle.stats[inputBuff[0]][0] <= 0) {
                inputBuff[1] = 7;
            } else {
                inputBuff[1] = -1;
            }
        } else if (battle.fighters[inputBuff[0]].damageTable[2] == 0) {
            inputBuff[1] = 2;
            for (int i = 0; i < battle.fighters[inputBuff[0]].roleData.getItems().length; i++) {
                if (battle.fighters[inputBuff[0]].roleData.getItems()[i] != null && battle.fighters[inputBuff[0]].roleData.getItems()[i].getFocus() != 1 && battle.fighters[inputBuff[0]].roleData.getItems()[i].getHp() > 0) {
                    inputBuff[3] = i;
                    battle.announceWeapon(inputBuff, battle.effects);
                    break;
                } else if (i == battle.fighters[inputBuff[0]].roleData.getItems().length - 1) {
                    battle.actionQueue[inputBuff[0]][1] = -1;
                }
            }
        } else {
            battle.actionQueue[inputBuff[0]][1] = -1;
        }
        // Kind -1 posts one of three fixed lines chosen at random and clears battleActive, so
        // processAction ends the turn on its next poll.
        if (inputBuff[1] == -1) {
            String[] buff = new String[1];
            int bufType = 0;
            String name = battle.fighters[inputBuff[0]].roleData.getName();
            String failName = battle.fighters[inputBuff[0] ^ 1].roleData.getName();
            String[] failStr = new String[] { new StringBuffer("$ff0000").append(name).append("y不知道在想什么事情").toString(), new StringBuffer("$ff0000").append(name).append("y傻傻看着$ff0000").append(failName).append("y什么也不做").toString(), new StringBuffer("$ff0000").append(name).append("y什么也做不了").toString() };
            buff[bufType] = failStr[TextLayout.randomRange(0, failStr.length - 1)];
            battle.battleActive = false;
            battle.messages.addElement(new BattleMessages(buff));
        }
    }

    /**
     * Succeeds only in battle type 0, and then when randomRange(1, 99) is below 50 or moveMode
     * equals 2. Success sets subMode 1 and lowers every item's loyalty by 1. Failure sets subMode
     * 2 and increments moveMode, so a fighter whose moveMode reaches 2 passes the roll.
     */
    private void flee() {
        if ((TextLayout.randomRange(1, 99) < 50 || fighters[actionQueue[GameState.pauseFlag][0]].moveMode == 2) && battleScreen.gameState.getBattleType() == 0) {
            fighters[actionQueue[GameState.pauseFlag][0]].subMode = 1;
            for (int i = 0; i < fighters[actionQueue[GameState.pauseFlag][0]].roleData.getItems().length; i++) {
                fighters[actionQueue[GameState.pauseFlag][0]].roleData.getItems()[i].setLoyalty(fighters[actionQueue[GameState.pauseFlag][0]].roleData.getItems()[i].getLoyalty() - 1);
            }
        } else {
            fighters[actionQueue[GameState.pauseFlag][0]].subMode = 2;
            fighters[actionQueue[GameState.pauseFlag][0]].moveMode++;
        }
        String[] flaccese = new String[] { new StringBuffer("$ff0000").append(fighters[actionQueue[GameState.pauseFlag][0]].roleData.getName()).append("y开始逃跑").toString(), fighters[actionQueue[GameState.pauseFlag][0]].subMode == 1 ? "逃跑成功" : "逃跑失败" };
        messages.addElement(new BattleMessages(flaccese));
    }

    /**
     * Loads the item's record, which sets skillName, and consumes it from inventory, then picks
     * the message for its effect. The stat changes for ids 36 to 38 are applied in processAction,
     * not here. The hitTable guard matches processAction's, so an id already marked gets the
     * default message.
     */
    private void useItem(int[] skillnum, int[][] res) {
        loadSkillData(skillnum[2], 1);
        fighters[skillnum[0]].roleData.removeAt(skillnum[2]);
        String effect = "什么效果也没有!";
        if ((skillnum[2] == 35 || skillnum[2] == 73) || fighters[skillnum[0]].hitTable[skillnum[2] - 35] != 1) {
            switch (skillnum[2]) {
            case 35:
            case 73:
                short growth = fighters[skillnum[0]].roleData.growth;
                // hp is positive only when the opponent is below 30 percent. For example, max 200
                // and current 40 give 60 - 40 = 20.
                int hp = fighters[skillnum[0] ^ 1].roleData.getMaxHp() * 30 / 100 - fighters[skillnum[0] ^ 1].roleData.getHp();
                int magic = 0;
                int speed = 1;
                int loyalty = 0;
                for (int i = 0; i < fighters[skillnum[0] ^ 1].roleData.getItems().length; i++) {
                    if (fighters[skillnum[0] ^ 1].roleData.getItems()[i].getName().equals(fighters[skillnum[0] ^ 1].roleData.getName())) {
                        magic = fighters[skillnum[0] ^ 1].roleData.getItems()[i].getMood();
                        loyalty = fighters[skillnum[0] ^ 1].roleData.getItems()[i].getLoyalty();
                        speed = fighters[skillnum[0] ^ 1].roleData.getItems()[i].getSpeed();
                        break;
                    }
                }
                // Integer steps in order. For example, growth 100 and speed 1 give 100 / 25 = 4;
                // mood 80 gives 320 / 100 = 3; times hp 20 gives a 60 percent chance. speed must
                // not be 0, or the division throws ArithmeticException.
                int chance = growth / (speed * 25) * magic / 100 * hp;
                // Capture succeeds for item 73 in a type-0 battle, or in type 0 when every input
                // is non-negative and the roll does not exceed chance. The result -2 or -1 goes to
                // column 18 and the actor's mode becomes 3 or 4.
                if ((skillnum[2] == 73 && battleScreen.gameState.getBattleType() == 0) || (growth >= 0 && loyalty >= 0 && hp >= 0 && chance >= 0 && TextLayout.randomRange(1, 99) <= chance && battleScreen.gameState.getBattleType() == 0)) {
                    res[skillnum[0]][18] = -2;
                } else {
                    res[skillnum[0]][18] = -1;
                }
                if (res[skillnum[0]][18] == -1) {
                    effect = "征服失败";
                    fighters[skillnum[0]].mode = 4;
                    break;
                } else if (res[skillnum[0]][18] == -2) {
                    fighters[skillnum[0]].mode = 3;
                    effect = new StringBuffer("征服成功,$ff0000").append(fighters[skillnum[0] ^ 1].roleData.getName()).append("y加入了你的队伍").toString();
                }
                break;
            case 36:
                effect = "获得额外生命+50！";
                break;
            case 37:
                effect = "获得额外真气值+50！";
                break;
            case 38:
                effect = "获得同步率+50！";
                break;
            case 39:
                effect = "伤害提高120%！";
                break;
            case 40:
                effect = "被破防也不会受到高伤害！";
                break;
            case 41:
                effect = "异常状态增加30%抵抗！";
                break;
            }
        }
        String[] buff = new String[] { new StringBuffer("$FF1D45").append(fighters[skillnum[0]].roleData.getName()).append("y使用了").append("$FF1D45").append(skillName).toString(), effect };
        messages.addElement(new BattleMessages(buff));
    }

    /**
     * Marks column 18 with 1 and queues a message naming the chosen item. When that item is the
     * role itself, a fixed prefix plus the item's title is used instead.
     */
    private void announceWeapon(int[] rounds, int[][] res) {
        res[rounds[0]][18] = 1;
        String wq = fighters[rounds[0]].roleData.getItems()[rounds[3]].getName();
        if (wq.equals(fighters[rounds[0]].roleData.getName())) {
            wq = new StringBuffer("武器-").append(fighters[rounds[0]].roleData.getItems()[rounds[3]].getTitle()).toString();
        }
        String[] buff = new String[] { fighters[rounds[0]].roleData.getName(), wq, null };
        messages.addElement(new BattleMessages(buff, rounds, res));
    }

    /**
     * Compounds 10 percent per qualifying attacker right-row buffer with code 14. Two such buffers
     * turn 100 into 110 and then 121. Buffers that are invisible, active or flipped are skipped.
     */
    private static int applyAttackBonus(BattleRole attacker, int damage) {
        BattleBuffer di1;
        for (Enumeration eBuffers = attacker.battle.rightRows[attacker.slot].sprites.elements(); eBuffers.hasMoreElements(); ) {
            di1 = (BattleBuffer) eBuffers.nextElement();
            if (!di1.visible || di1.active || di1.flipped) {
                continue;
            }
            switch (di1.hitTop) {
            case 14:
                damage = damage * 110 / 100;
                break;
            }
        }
        return damage;
    }

    /**
     * Recomputes the role's damageTable. Every entry is first cleared to 0. If the lead item is
     * down, every entry except 2, 4 and 5 becomes 1. Then each unconsumed left-row buffer applies
     * once and is marked flipped, so later calls skip it. Code 5 sets startPos to (1, 20), which
     * planAction reads as a 20 percent multiplier. Codes 6 and 13 can clear active3, which blocks
     * the role from acting in planAction.
     */
    public final void applyEquipPassives(BattleRole role) {
        BattleRole br = role;
        for (int k = 0; k < br.damageTable.length; k++) {
            br.damageTable[k] = 0;
        }
        BattleRole customer = role;
        BattleBuffer equip;
        BattleRole currentRole = customer;
        if (currentRole.roleData.getItems()[0].getHp() <= 0) {
            for (int k = 0; k < currentRole.damageTable.length; k++) {
                // Entry 2 stays 0 so planAction's forced switch to another item can still occur.
                if (k == 2 || k == 4 || k == 5) {
                    currentRole.damageTable[k] = 0;
                } else {
                    currentRole.damageTable[k] = 1;
                }
            }
        }
        for (Enumeration eBuffers = customer.battle.leftRows[customer.slot].sprites.elements(); eBuffers.hasMoreElements();) {
            equip = (BattleBuffer) eBuffers.nextElement();
            if (!equip.visible || equip.active || equip.flipped) {
                continue;
            }
            switch (equip.hitTop) {
            case 4:
                currentRole.damageTable[6] = 1;
                currentRole.damageTable[7] = 1;
                equip.flipped = true;
                break;
            case 5:
                currentRole.startPos[0] = 1;
                currentRole.startPos[1] = 20;
                equip.flipped = true;
                break;
            case 6:
                for (int k = 0; k < currentRole.damageTable.length; k++) {
                    if (k == 4) {
                        if (currentRole.roleData.getSkills() != null) {
                            currentRole.damageTable[k] = 0;
                        } else {
                            currentRole.active3 = false;
                        }
                    } else {
                        currentRole.damageTable[k] = 1;
                    }
                }
                equip.flipped = true;
                break;
            case 11:
                int s = 1;
                currentRole.damageTable[6] = s;
                currentRole.damageTable[7] = s;
                currentRole.damageTable[8] = s;
                equip.flipped = true;
                break;
            case 12:
                for (int k = 0; k < currentRole.damageTable.length; k++) {
                    if (k == 1 || k == 5 || k == 4) {
                        currentRole.damageTable[k] = 0;
                    } else {
                        currentRole.damageTable[k] = 1;
                    }
                }
                equip.flipped = true;
                break;
            case 13:
                currentRole.active3 = false;
                equip.flipped = true;
                break;
            }
        }
    }

    /**
     * Unlike applyEquipPassives, this scan does not skip flipped buffers, so a matching buffer
     * acts on every call. Code 2 sets the spirit gauge to 1, and code 9 sets both spirit and wit
     * to 1, so any negative delta in planAction breaks them.
     */
    public final void applyStartPassives(BattleRole fighter) {
        BattleBuffer equip;
        for (Enumeration speed = fighter.battle.leftRows[fighter.slot].sprites.elements(); speed.hasMoreElements();) {
            equip = (BattleBuffer) speed.nextElement();
            if (!equip.visible || equip.active) {
                continue;
            }
            switch (equip.hitTop) {
            case 2:
                stats[fighter.slot][12] = 1;
                equip.flipped = true;
                break;
            case 9:
                stats[fighter.slot][12] = 1;
                stats[fighter.slot][13] = 1;
                equip.flipped = true;
                break;
            }
        }
    }

    /**
     * Passes posX to adjust on every flipped buffer of the fighter. Left-row buffers must also be
     * visible and inactive, while right-row buffers need only be flipped.
     */
    public static void notifySkills(BattleRole fighter, int posX) {
        BattleBuffer equip;
        BattleRole br = fighter;
        Enumeration eEquips = br.battle.leftRows[br.slot].sprites.elements();
        while (eEquips.hasMoreElements()) {
            equip = (BattleBuffer) eEquips.nextElement();
            if (!equip.visible || equip.active) {
                continue;
            }
            if (!equip.flipped) {
                continue;
            }
            equip.adjust(posX);
        }

        eEquips = br.battle.rightRows[br.slot].sprites.elements();
        while (eEquips.hasMoreElements()) {
            equip = (BattleBuffer) eEquips.nextElement();
            if (!equip.flipped) {
                continue;
            }
            equip.adjust(posX);
        }
    }

    /**
     * Per-round reset for every fighter. startPos returns to 0, so planAction's multiplier goes
     * back to 100. active3 is restored and skillId is set to 0, so processAction starts the next
     * queued action fresh. waitTimer is set to 10.
     */
    public final void resetFighters() {
        BattleRole fighter;
        for (int fighterIdx = 0; fighterIdx < fighters.length; fighterIdx++) {
            fighter = fighters[fighterIdx];
            fighter.startPos[0] = 0;
            fighter.startPos[1] = 0;
            fighter.ready = false;
            fighter.waitTimer = 10;
            fighter.offsetX = 0;
            fighter.offsetY = 0;
            fighter.active3 = true;
            fighter.skillId = 0;
        }
    }

    /**
     * Uses the same record lookup as loadSkillData on the item resource, with a 1-based itemSlot.
     * It returns only the short found after the name and 14 skipped bytes (seven shorts), the
     * value loadSkillData stores at skillData[7]. On any exception it prints and returns 0, which
     * applyStats treats as no item.
     */
    private static short readItemId(int itemSlot) {
        short result = 0;
        DataInputStream rsStream = new DataInputStream(("").getClass().getResourceAsStream("/res/item.png"));
        int headerSize = 4;
        int recordOffset = (itemSlot - 1) * 4;
        try {
            rsStream.skip(headerSize + recordOffset);
            int recordSize = rsStream.readInt();
            int nameOffset = recordSize - 8;
            rsStream.skip(nameOffset);
            rsStream.readUTF();
            rsStream.skip(14L);
            result = rsStream.readShort();
            rsStream.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return result;
    }

    // the lower bound is always 0; min is not used
    private static int clamp(int value, int min, int max) {
        // For example, clamp(120, 0, 100) returns 100 and clamp(-5, 0, 100) returns 0.
        if (value < 0) {
            value = 0;
        }
        if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Leaves fighters, battleScreen and actionQueue null and collects no stats, so the battle
     * methods need those set before use.
     */
    public BattleEngine() {}
}
