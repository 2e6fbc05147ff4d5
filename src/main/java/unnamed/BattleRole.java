package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;

// a fighter: the battle picture of a party leader (/res/battle/role/role<N>/0..6) holding its active spirit as
// a weapon (/res/battle/wuqi/wuqi<N>/0..1). BattleEngine and BattleScreen set its action and hit states; the
// fighter plays them out, frame by frame, in drawFrame.
final class BattleRole extends EntityStats {
    private static final byte[] POSES = {0, 1, 1, 3, 4, 5, 5, 6}; // picture for each actionType
    PlayerStats roleData;
    BattleScreen battle;
    Enemy animator;         // draws the picture and the weapon
    SpriteLayer sprite;     // the layer the fighter is drawn on (skill pictures go to BattleScene.effectLayer)
    EntryList effectList;   // dissolving pictures
    EffectLayer attachment; // skill effects that hit the other fighter
    FloatingNumberLayer hud;
    ItemList unitGroup;     // the music notes of a song
    LevelData stage;        // weapon grip offsets
    Vector pending = new Vector(); // queued animation steps (knock-back distances, waits); empty = idle
    int slot;
    int side;          // side the numbers drift to; when hit, the side the fighter is knocked to
    int lastSide;      // side this fighter attacks from
    int pendingAnim;   // 1 = knocked along the ground, -1 = thrown up as well
    int pendingEffect; // 1/2 = the left/right defence gauge broke on this hit
    int facing;
    int direction;     // seal skill: 1 hit, -1 missed
    int element;
    int attackType;
    int weaponType;    // element of the guard stance
    int mode;          // capture: 3 succeeded, 4 failed
    int moveMode;      // failed flights
    int subMode;       // 1 fled, 2 failed to flee
    int waitTimer;     // frames to wait before the action starts
    int relX;          // offset from the home position
    int relY;
    int offsetX;       // where the next status label of the round goes
    int offsetY;
    int width;         // hit box, bottom-centred on the position
    int height;
    int gridCol;       // HP change this fighter's action deals
    int gridRow;       // spirit HP change
    int hitCount;      // sync gauge
    int skillId;       // skill or item of the current action, 0 = none
    int actionType;    // 1/2 melee, 3 cast, 4 guard, 5 song, 6 item, 7 flight
    int actionState;   // 1 entering, -1 entered, 0 idle, 5/7 summoning
    int reactionState; // -1 hit, -2 hit without damage, -3 captured, 1 falling, 2 fallen
    int queuedSub;     // weapon: 0 shown, 1 breaking, 2 broken, 5 recalled for a summon
    int phase;         // summon: 1 recall, 2 recalled, 3 swapped, 4 new spirit out
    boolean done;      // the action has had its effect
    boolean finished;  // a melee attacker has reached the other fighter
    boolean casting;   // the cast has gone off
    boolean skillActive;
    boolean cameraLocked;
    boolean ready;
    boolean active3 = true;
    int[] damageTable = new int[10];
    int[] hitTable = new int[7];
    int[] actionFlags;
    int[] startPos = new int[2];
    private String[] labels;
    private int shownState;
    private int shownSub;
    private int ticks;

    public BattleRole(ItemList ui, FloatingNumberLayer hud, BattleScreen battle, EntryList effectList, SpriteLayer markLayer, EffectLayer attachment, PlayerStats roleData, int side, int x, int y, int slot, LevelData controls) {
        this.unitGroup = ui;
        this.hud = hud;
        this.battle = battle;
        this.effectList = effectList;
        this.sprite = markLayer;
        this.attachment = attachment;
        this.roleData = roleData;
        this.stage = controls;
        this.side = side;
        this.mapX = (short) side;
        this.slot = slot;
        this.attack = (short) x;
        this.defense = (short) y;
        this.actionFlags = new int[roleData.getItems().length];
        this.actionFlags[0] = 1;
        this.labels = new String[7];
        for (int i = 0; i < this.labels.length; ++i) {
            this.labels[i] = new StringBuffer("/res/battle/role/role").append(roleData.getAttrA()).append("/").append(i).toString();
        }
        ImageCache2.loadImages(this.labels);
        String[] weapon = new String[2];
        for (int i = 0; i < weapon.length; ++i) {
            weapon[i] = new StringBuffer("/res/battle/wuqi/wuqi").append(roleData.getItems()[0].getMind()).append("/").append(i).toString();
        }
        ImageCache2.loadImages(weapon);
        this.width = ImageCache2.getImage(this.labels[0]).getWidth();
        this.height = ImageCache2.getImage(this.labels[0]).getHeight();
        this.animator = new Enemy(markLayer, effectList, controls, this.labels, weapon, side, x, y, 0, roleData.getAttrA());
        // walks in from its edge of the screen
        this.relX = side == 0 ? -GameCanvas.screenWidth / 2 : GameCanvas.screenWidth / 2;
        this.actionState = 1;
    }

    public final int getLeftX() {
        return this.maxHp - this.width / 2;
    }

    public final int getBodyY() {
        return this.maxMp - this.height;
    }

    // how hard this fighter's blow lands: grows with its running speed
    public final int getMoveOffset() {
        return 4 + this.drawY / 2;
    }

    // queues the knock-back steps of a blow of the given strength
    public final void createIndexArray(int power) {
        this.pending.removeAllElements();
        for (int step = power; step > 0; step -= 2) {
            this.pending.addElement(new Integer(step));
        }
    }

    // start of an action
    public final void resetState() {
        this.drawY = 0;
        this.tileY = 0;
        this.lastSide = this.mapX;
    }

    // kind: colour row of the number
    public final void addStatus(int kind, int amount, String label, int color) {
        int change = amount * this.roleData.getMaxHp() / 100;
        this.roleData.setHp(this.roleData.getHp() + change);
        this.addLabel(label, color, change, kind);
    }

    public final void addStatusShort(int amount, String label, int color) {
        Character spirit = this.roleData.getItems()[0];
        int change = amount * spirit.getMaxMp() / 100;
        spirit.setMp(spirit.getMp() + change);
        this.addLabel(label, color, change, 2);
    }

    private void addLabel(String label, int color, int change, int row) {
        this.hud.addText(label, color, String.valueOf(change), this.getLeftX() + this.offsetX, this.getBodyY() - this.offsetY, this.mapX, row);
        this.offsetX += this.mapX == 0 ? 6 : -6;
        this.offsetY += 16;
    }

    public final void drawFrame(Graphics g) {
        if (this.actionState == 1) {
            this.relX = TextLayout.approach(0, this.relX);
            if (this.relX == 0) {
                this.actionState = -1;
            }
        } else if (this.reactionState < 0 && this.reactionState != -3) {
            // knocked back, then home again
            if (this.pendingEffect != 0) {
                this.battle.inputHandler.addIcon(this.pendingEffect - 1, 16711680, 1, this.maxHp, this.maxMp - 25);
                this.pendingEffect = 0;
            }
            if (!this.pending.isEmpty()) {
                int step = ((Integer) this.pending.elementAt(0)).intValue();
                this.pending.removeElementAt(0);
                this.relX += this.side == 1 ? step : -step;
                if (this.pendingAnim == -1) {
                    this.relY -= step;
                }
            } else {
                this.relX = TextLayout.approach(0, this.relX);
                this.relY = TextLayout.approach(0, this.relY);
                if (this.relX == 0 && this.relY == 0) {
                    this.reactionState = 0;
                }
            }
        } else if (this.skillId != 0 || this.phase != 0) {
            this.act(this.battle.gameState.units[this.slot ^ 1]);
        }

        this.maxHp = (short) (this.attack + this.relX);
        this.maxMp = (short) (this.defense + this.relY);
        if (this.cameraLocked) {
            GameState.stageIndex = -this.relX / 2;
            GameState.stageCount = -this.relY / 2;
        }
        if (this.reactionState != this.shownState || this.queuedSub != this.shownSub) {
            this.shownState = this.reactionState;
            this.shownSub = this.queuedSub;
            // a recalled weapon dissolves into its holder
            this.animator.setState(this.reactionState, this.queuedSub == 5 ? 3 : this.queuedSub);
        }
        this.animator.maxHp = this.maxHp;
        this.animator.maxMp = this.maxMp;
        this.animator.type = this.reactionState == -1 ? 2 : (this.actionState == 5 ? 6 : POSES[this.actionType]);
        int breath = ++this.ticks / 8 % 4;
        this.animator.level2 = breath == 3 ? 1 : breath;
        this.animator.drawSprite();
        if (GameState.flagA < 3 && this.reactionState < 1) {
            // the animator draws the picture itself only while actions play
            TextLayout.resetClip(g);
            ImageCache.drawRotatedTiles(g, ImageCache2.getImage(this.labels[this.animator.speedStat]), this.maxHp + GameState.battleCountA, this.maxMp + GameState.battleCountB, 0, 1, 33, this.mapX);
        }
        // the animator has started the fall and the breaking by now
        if (this.reactionState == 1) {
            this.shownState = this.reactionState = 2;
        }
        if (this.queuedSub == 1) {
            this.shownSub = this.queuedSub = 2;
        }
        if (this.actionType == 5) {
            this.unitGroup.render(g);
        }
    }

    private void act(BattleRole foe) {
        if (this.waitTimer > 0) {
            --this.waitTimer;
            return;
        }
        int forward = this.mapX == 0 ? 1 : -1;
        switch (this.actionType) {
            case 1:
            case 2:
                if (this.done) {
                    this.relX = TextLayout.approach(0, this.relX);
                } else if (TextLayout.rectsIntersect(this.getLeftX(), this.getBodyY(), this.getLeftX() + this.width, this.getBodyY() + this.height, foe.getLeftX(), foe.getBodyY(), foe.getLeftX() + foe.width, foe.getBodyY() + foe.height)) {
                    this.finished = true;
                } else {
                    if (this.drawY < 12) {
                        ++this.drawY;
                    }
                    this.relX += forward * this.drawY;
                }
                break;
            case 3:
            case 4:
                if (!this.casting && ++this.tileY > 15) {
                    this.casting = true;
                    if (this.actionType == 3) {
                        this.attachment.banners.addElement(new LightEffect(this.battle, this.gridCol, this.gridRow, this.battle.gameState.effectLayer, foe.maxHp, foe.maxMp, this.mapX));
                    }
                }
                break;
            case 5:
                if (++this.tileY == 1) {
                    this.unitGroup.sprites.addElement(new UnitGroup(this.unitGroup, this.maxHp, this.getBodyY(), 0, 5, this.slot));
                } else if (this.tileY > 20) {
                    this.done = true;
                }
                break;
            case 6:
                if (++this.tileY > 20) {
                    this.done = true;
                }
                break;
            case 7:
                if (this.subMode == 1) {
                    this.relX -= forward * 6;
                    if (this.maxHp < -this.width || this.maxHp > GameCanvas.screenWidth + this.width) {
                        this.done = true;
                    }
                } else if (++this.tileY < 10) {
                    this.relX -= forward * 3;
                } else {
                    this.relX = TextLayout.approach(0, this.relX);
                    if (this.tileY > 25) {
                        this.done = true;
                    }
                }
                break;
        }
        // summon: wait while the old spirit is recalled, and while the new one comes out
        if (this.phase == 1 || this.phase == 3) {
            for (int i = 0; i < (this.phase == 1 ? 20 : 10); ++i) {
                this.pending.addElement(new Integer(0));
            }
            ++this.phase;
        } else if (!this.pending.isEmpty()) {
            this.pending.removeElementAt(0);
        }
    }
}
