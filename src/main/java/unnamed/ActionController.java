/*
 * Steps scripted movements one tick per call. handleEvent picks a movement by event code, moves
 * and re-sequences an actor and a target HighlightBox, and walks byte tables of (value, duration)
 * pairs through advanceFrame. The stepIndex and frameTick counters are shared by every table, so a
 * table must run to its end, which sets both back to 0, before a different event starts.
 * handleEvent returns true on the call that completes the movement.
 */
package unnamed;

public final class ActionController {

    /**
     * The pair tables hold an even number of entries. stepOffsets, guardSequence and endSequence
     * hold one entry per pair of attackSequence, hitSequence and finishSequence, because they are
     * indexed by stepIndex rather than stepIndex << 1.
     */
    public ActionController() {
        idleSequence = (new byte[] {
                1, 25, 2, 25, 3, 25, 1, 25
        });
        walkSequence = (new byte[] {
                0, 5, -2, 5, 0, 3, -2, 5
        });
        jumpSequence = (new byte[] {
                0, 5, -2, 28
        });
        attackSequence = (new byte[] {
                0, 5, -2, 28, -2, 20, -2, 8
        });
        stepOffsets = (new byte[] {
                0, 0, 2, 0
        });
        hitSequence = (new byte[] {
                -2, 15, 0, 1
        });
        guardSequence = (new byte[] {
                2, 3
        });
        specialSequence = (new byte[] {
                1, 35
        });
        comboSequence = (new byte[] {
                1, 18, 2, 18, 3, 18, 1, 18
        });
        finishSequence = (new byte[] {
                1, 20, 2, 2
        });
        endSequence = (new byte[] {
                1, 1
        });
    }

    /**
     * Runs one tick of the movement for event; stepIndex << 1 reads the value half of the current
     * pair. An unrecognized event changes no state and returns false.
     */
    public final boolean handleEvent(HighlightBox actor, int event, PlayerStats stats, HighlightBox target) {
        switch (event) {
        case 257:
            actor.setSequence(idleSequence[stepIndex << 1]);
            // With non-null stats, completion also bumps the party's levelTable[0]. Each tick that
            // does not complete the sequence sets GameState2.phase to 0.
            if (advanceFrame(idleSequence, stats)) {
                return true;
            }
            GameState2.phase = 0;
            break;

        case 258:
            // Actor sequence 2 moves the target vertically, starting 20 left of the actor when its
            // x is below 5. Otherwise the target starts 25 below the actor when its x is 0, and it
            // moves horizontally by the negated table value.
            if (actor.getSequence() == 2) {
                if (target.getPosX() < 5) {
                    target.setPosX(actor.getPosX() - 20);
                    target.setPosY(actor.getPosY());
                }
                if (target != null) {
                    target.setSequence((byte) 3);
                    target.moveY(walkSequence[stepIndex << 1]);
                    target.advance();
                }
                if (advanceFrame(walkSequence, stats)) {
                    return true;
                }
            } else {
                if (target.getPosX() == 0) {
                    target.setPosX(actor.getPosX());
                    target.setPosY(actor.getPosY() + 25);
                }
                if (target != null) {
                    target.setSequence((byte) 0);
                    target.moveX(-walkSequence[stepIndex << 1]);
                    target.advance();
                }
                if (advanceFrame(walkSequence, stats)) {
                    return true;
                }
            }
            GameState2.phase = 0;
            break;

        case 259:
            // A target at x 0 triggers a fixed start layout for both boxes.
            if (target.getPosX() == 0) {
                target.setPosX(91);
                target.setPosY(128);
                actor.setPosX(112);
                actor.setPosY(144);
            }
            if (target != null) {
                // The target moves only during steps 0 and 1 and holds frame 0 afterward.
                if (stepIndex <= 1) {
                    target.setSequence((byte) 0);
                    target.moveX(jumpSequence[stepIndex << 1]);
                    target.advance();
                } else {
                    target.setFrame(0);
                }
            }
            if (actor != null) {
                // stepOffsets picks the actor's sequence for each step. Step 2 moves the actor
                // vertically and the other steps move it horizontally.
                actor.setSequence(stepOffsets[stepIndex]);
                switch (stepIndex) {
                case 0:
                case 1:
                    actor.moveX(attackSequence[stepIndex << 1]);
                    break;

                case 3:
                    actor.moveX(attackSequence[stepIndex << 1]);
                    break;

                case 2:
                    actor.moveY(attackSequence[stepIndex << 1]);
                    break;
                }
                actor.advance();
            }
            // On completion both frames reset, and the actor's final position plus 20 and plus 30
            // is written to the party's healthMax and energyMax.
            if (advanceFrame(attackSequence, stats)) {
                actor.setFrame(0);
                target.setFrame(0);
                stats.getParty().healthMax = actor.getPosX() + 20;
                stats.getParty().energyMax = actor.getPosY() + 30;
                return true;
            }
            break;

        case 266:
            if (target.getPosX() == 0) {
                target.setPosX(actor.getPosX());
                target.setPosY(actor.getPosY());
            }
            if (target != null) {
                // guardSequence picks the target's sequence and hitSequence its vertical move for
                // each step. The actor ends in sequence 2.
                target.setSequence(guardSequence[stepIndex]);
                target.moveY(hitSequence[stepIndex << 1]);
                target.advance();
            }
            if (advanceFrame(hitSequence, stats)) {
                actor.setSequence((byte) 2);
                target.setFrame(0);
                return true;
            }
            break;

        case 2305:
            // Stage 0 moves the actor through specialSequence and then switches to stage 1, which
            // sets actor sequences from comboSequence and reports completion. Both stages pass
            // null stats, so levelTable is left alone.
            if (comboStage == 0) {
                actor.setSequence((byte) 1);
                actor.advance();
                actor.moveX(specialSequence[stepIndex << 1]);
                if (advanceFrame(specialSequence, null)) {
                    actor.setFrame(0);
                    comboStage = 1;
                    frameTick = 0;
                    stepIndex = 0;
                }
            } else if (comboStage == 1) {
                actor.setSequence(comboSequence[stepIndex << 1]);
                if (advanceFrame(comboSequence, null)) {
                    return true;
                }
            }
            break;

        case 2306:
            if (actor != null) {
                actor.setSequence(endSequence[stepIndex]);
                // Step 0 moves the actor right by its value and step 1 moves it left by its value.
                switch (stepIndex) {
                case 0:
                    actor.moveX(finishSequence[stepIndex << 1]);
                    break;

                case 1:
                    actor.moveX(-finishSequence[stepIndex << 1]);
                    break;
                }
                actor.advance();
            }
            if (advanceFrame(finishSequence, null)) {
                actor.setFrame(0);
                return true;
            }
            break;
        }
        return false;
    }

    // Sequences hold (value, duration) pairs; returns true once the last pair has run out.
    private boolean advanceFrame(byte[] sequence, PlayerStats stats) {
        // A pair with duration d lasts d + 1 calls. With d = 2, two calls raise frameTick to 2,
        // and the third call advances stepIndex and clears frameTick; on the last pair, that third
        // call resets both counters and returns true instead.
        if (frameTick < sequence[(stepIndex << 1) + 1]) {
            frameTick++;
        } else if (stepIndex < (sequence.length >> 1) - 1) {
            stepIndex++;
            frameTick = 0;
        } else {
            // Only non-null stats gets levelTable[0] incremented, once per completed table.
            if (stats != null) {
                stats.getParty().levelTable[0]++;
            }
            frameTick = 0;
            stepIndex = 0;
            return true;
        }
        return false;
    }

    private byte[] idleSequence, walkSequence, jumpSequence, attackSequence;
    private byte[] stepOffsets, hitSequence, guardSequence;
    /**
     * stepIndex is the current pair in whichever table is running, and frameTick counts the calls
     * spent in that pair.
     */
    private byte frameTick, stepIndex;
    private byte[] specialSequence, comboSequence, finishSequence, endSequence;
    /**
     * 0 while event 2305 runs specialSequence, 1 once it has moved on to comboSequence.
     */
    private byte comboStage;
    public static boolean active;
}
