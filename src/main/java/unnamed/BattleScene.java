/*
 * Runs one two-unit battle as a scene. load builds the backdrop, effect layers, battle screen, two
 * BattleRole units and a BattleEngine, and wires the engine and units into the screen's
 * BattleMenu. render paints the layers back to front, and while drawing it also advances and
 * removes effect sprites and particle effects, so drawing and animation happen in the same pass.
 * tick drives a phase value kept in GameState.flagA: -2 waits for the units, then -1, 1 and 2
 * follow in turn, and 6 tears the scene down and opens a MapScreen. Keys reach the battle screen
 * only in phase 2 while no tutorial hint is pending.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class BattleScene extends Scene {
    private BattleBackground backdrop;
    FloatingNumberLayer hud;
    DefenseArt effects;
    private BattleScreen battleField;
    SpriteLayer effectLayer;
    SpriteLayer markLayer;
    /**
     * Index 0 holds the player and index 1 the partner; load pairs players[i] with units[i].
     */
    PlayerStats[] players;
    /**
     * Exactly two roles; render's draw-order swap uses i ^ 1, so it works only for two units.
     */
    BattleRole[] units;
    private LevelData controls;
    BattleEngine turnManager;
    private EntryList animations;
    ItemList ui;
    /**
     * Set in load from players[0].getActionCount(); 0 selects the normal music and any other value
     * the boss track, and 260 also starts the tutorial hints.
     */
    private int battleType;
    private int stageId = 0;
    /**
     * Counts ticks spent in phase -2 and is reset to 0 when the phase moves on to -1.
     */
    private int waitTicks = 0;

    public BattleScene() {
    }
    /**
     * Clears player.lastGain so the gain recorded for this battle starts from zero.
     */
    public BattleScene(PlayerStats player, PlayerStats partner, int stage) {
        super(new LoadingScreen());
        this.players = new PlayerStats[2];
        this.players[0] = player;
        this.players[1] = partner;
        this.stageId = stage;
        player.lastGain = 0;
    }

    public final int getBattleType() {
        return this.battleType;
    }

    /**
     * Construction order matters: battleField must exist before the units, since each unit takes
     * battleField and its animator, and the units must exist before the BattleEngine that receives
     * them.
     */
    public final void load() {
        int actionCount = this.players[0].getActionCount();
        int stage = this.stageId;
        int type = actionCount;
        BattleScene scene = this;
        scene.battleType = type;
        scene.backdrop = new BattleBackground(stage);
        scene.hud = new FloatingNumberLayer(null);
        scene.effects = new DefenseArt();
        scene.effectLayer = new SpriteLayer();
        scene.markLayer = new SpriteLayer();
        scene.battleField = new BattleScreen(scene);
        BattleScene owner = scene;
        scene.units = new BattleRole[2];
        owner.controls = new LevelData();
        owner.animations = new EntryList();
        owner.ui = new ItemList();

        // Even indexes get side 0 and odd ones side 1. For example, i = 1 gives side 1, position
        // gridLayout[1], and players[1].
        for (int i = 0; i < owner.units.length; ++i) {
            int side = 0;
            if (i % 2 == 1) {
                side = 1;
            }

            owner.units[i] = new BattleRole(owner.ui, owner.hud, owner.battleField, owner.animations, owner.markLayer, owner.battleField.animator, owner.players[i], side, GameState.gridLayout[i][0], GameState.gridLayout[i][1], i, owner.controls);
        }

        // Phase -2 makes tick wait for the units before the battle screen starts ticking.
        GameState.flagA = -2;
        scene.turnManager = new BattleEngine(scene.units, scene.battleField);
        BattleMenu menu = scene.battleField.controller;
        BattleEngine engine = scene.turnManager;
        menu.context = engine;
        menu = scene.battleField.controller;
        BattleRole[] roles = scene.units;
        BattleMenu target = menu;
        menu.players = roles;
        BattleMenu reader = target;
        BattleMenu writer = target;
        int count = 0;

        int index;
        // Two passes over the skills of the first item in players[1]'s role data. loadSkill fills
        // skillStats, and the first pass counts skills whose skillStats[4] is 4 so that skillIds
        // gets exactly that length. For example, with skills {a, b, c} where only b and c match,
        // skillIds becomes {b, c}.
        for (index = 0; index < reader.players[1].roleData.getItems()[0].getSkills().length; ++index) {
            writer.loadSkill(reader.players[1].roleData.getItems()[0].getSkills()[index]);
            if (writer.skillStats[4] == 4) {
                ++count;
            }
        }

        reader.skillIds = new int[count];
        count = 0;

        for (index = 0; index < writer.players[1].roleData.getItems()[0].getSkills().length; ++index) {
            writer.loadSkill(writer.players[1].roleData.getItems()[0].getSkills()[index]);
            if (writer.skillStats[4] == 4) {
                writer.skillIds[count] = writer.players[1].roleData.getItems()[0].getSkills()[index];
                ++count;
            }
        }

        GameState.resetState();
        // Any nonzero battle type plays the boss track; both tracks are started with -1 as their
        // second argument.
        if (owner.battleType == 0) {
            MusicPlayer.play("/mid/battle.mid", -1);
        } else {
            MusicPlayer.play("/mid/battleboss.mid", -1);
        }

        // hintState 1 makes tick show the tutorial hints once the phase reaches 2.
        if (owner.battleType == 260) {
            GameState.hintState = 1;
        }

    }

    public final void render(Graphics g) {
        // Clears the whole screen to black first, because the layers below may not cover every
        // pixel.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Graphics gfx = g;
        BattleScene scene = this;
        scene.backdrop.paint(gfx);
        scene.battleField.render(gfx);
        gfx = g;
        scene = this;
        // Picks the unit draw order so that a unit with a nonzero skillId is drawn last, on top.
        // If units[0] has one, order becomes {1, 0}; if only units[1] has one, or neither does,
        // order stays {0, 1}.
        int[] order = new int[]{0, 1};

        int index;
        for (int i = 0; i < scene.units.length; ++i) {
            if (scene.units[i].skillId != 0) {
                order[i] = 1;
                index = i ^ 1;
                order[index] = 0;
                break;
            }

            if (i == scene.units.length - 1) {
                order[0] = 0;
                order[1] = 1;
            }
        }

        for (index = 0; index < order.length; ++index) {
            scene.units[order[index]].drawFrame(gfx);
        }

        // Each DefenseArt sprite is drawn at (maxHp, maxMp) only while active4 is set, using
        // anchor 20, which is TOP | LEFT in MIDP Graphics. Its state is then advanced in the same
        // loop.
        DefenseArt art = this.effects;
        gfx = g;
        Enumeration it = art.list.elements();

        EffectSprite sprite;
        while (it.hasMoreElements()) {
            if ((sprite = (EffectSprite) it.nextElement()).visible) {
                if (sprite.active4) {
                    gfx.setClip(sprite.maxHp, sprite.maxMp, art.image.getWidth(), art.image.getHeight());
                    gfx.drawImage(art.image, sprite.maxHp, sprite.maxMp, 20);
                }

                if (sprite.visible) {
                    // While a sprite is not dead it blinks: count values 3, 6 and 9 show it and
                    // the others hide it. Once count reaches 11 it turns dead and stays visible.
                    if (!sprite.dead) {
                        ++sprite.count;
                        if (sprite.count % 3 >= 1) {
                            sprite.active4 = false;
                        } else {
                            sprite.active4 = true;
                        }

                        if (sprite.count > 10) {
                            sprite.dead = true;
                            sprite.active4 = true;
                        }
                    } else {
                        // A dead sprite falls faster each frame as drawY grows by 1. It also
                        // drifts left when mapX is 0 and right when mapX is 1, by drawY / 3. It is
                        // hidden once maxMp passes halfHeight + 20.
                        sprite.maxMp += sprite.drawY;
                        ++sprite.drawY;
                        if (sprite.mapX == 0) {
                            sprite.maxHp -= sprite.drawY / 3;
                        } else if (sprite.mapX == 1) {
                            sprite.maxHp += sprite.drawY / 3;
                        }

                        if (sprite.maxMp > GameState2.halfHeight + 20) {
                            sprite.visible = false;
                        }
                    }
                }
            }
        }

        // Hidden sprites are removed in a separate pass after drawing, so the drawing loop never
        // changes the list it walks.
        Enumeration removeIt = art.list.elements();

        while (removeIt.hasMoreElements()) {
            if (!(sprite = (EffectSprite) removeIt.nextElement()).visible) {
                art.list.removeElementAt(art.list.indexOf(sprite));
            }
        }

        gfx = g;
        scene = this;
        // markers can be null, so the tiles are drawn only when the list exists.
        if (scene.battleField.animator.markers != null) {
            Enumeration tileIt = scene.battleField.animator.markers.elements();
            while (tileIt.hasMoreElements()) {
                ImageSprite tile;
                if ((tile = (ImageSprite) tileIt.nextElement()).ready) {
                    TextLayout.resetClip(gfx);
                    // Resetting the clip first keeps an earlier setClip from cutting off the
                    // marker tiles.
                    ImageCache.drawRotatedTiles(gfx, tile.image, tile.maxHp, tile.maxMp, tile.slot, 4, 3, 0);
                    // The frame slot advances every second frame: tileY alternates between 0 and
                    // 1, and slot goes 0, 1, 2, 3 and then wraps back to 0.
                    if (tile.tileY > 0) {
                        ++tile.slot;
                        if (tile.slot > 3) {
                            tile.slot = 0;
                        }

                        tile.tileY = 0;
                    } else {
                        ++tile.tileY;
                    }
                }
            }
        }

        // Order sets stacking: marks, then the battle screen's scene, then effect sprites, then
        // particle effects, then hud, animator and input layers on top.
        this.markLayer.render(g);
        this.battleField.paintScene(g);
        this.effectLayer.render(g);
        EntryList entryList = this.animations;
        gfx = g;
        // Every particle-effect position is shifted by GameState.battleCountA and battleCountB, so
        // changing those values moves every effect at once.
        Enumeration entryIt = entryList.entries.elements();

        ParticleEffect effect;
        while (entryIt.hasMoreElements()) {
            effect = (ParticleEffect) entryIt.nextElement();
            Graphics canvas = gfx;
            // hitTop chooses how the image is cut into clipped pieces. Any value other than 0 to 4
            // draws nothing but still resets the clip and updates the effect.
            switch (effect.hitTop) {
                case 0:
                case 1:
                    // Modes 0 and 1 draw one horizontal band per particle. Each band's height is
                    // height / count + height % count - posY. For example, a 30-pixel image with 4
                    // particles gives bands of 7 + 2 = 9 pixels minus posY, and band 2 starts 14
                    // pixels below the image top.
                    for (index = 0; index < effect.particles.length; ++index) {
                        TextLayout.clipArea(canvas,
                                effect.attack - effect.image.getWidth() / effect.cellWidth / 2 + effect.particles[index].posX + GameState.battleCountA,
                                effect.defense - effect.image.getHeight() + GameState.battleCountB + index * (effect.image.getHeight() / effect.particles.length) + effect.particles[index].posY,
                                effect.image.getWidth() / effect.cellWidth,
                                effect.image.getHeight() / effect.particles.length + effect.image.getHeight() % effect.particles.length - effect.particles[index].posY);
                        ImageCache.drawRotatedTiles(canvas,
                                effect.image,
                                effect.attack + GameState.battleCountA + effect.particles[index].posX,
                                effect.defense + GameState.battleCountB,
                                effect.speedStat, effect.cellWidth, 33, effect.gap);
                    }
                    break;
                case 2:
                    // Mode 2 clips rowsSpawned rows off the top of the main image, so the image
                    // shrinks as rowsSpawned grows. Grid cells that have not arrived are then
                    // drawn through 1x1 clips, and null cells are skipped.
                    TextLayout.clipArea(canvas, effect.attack + GameState.battleCountA - effect.image.getWidth() / effect.cellWidth / 2, effect.defense - effect.image.getHeight() + effect.rowsSpawned + GameState.battleCountB, effect.image.getWidth() / effect.cellWidth, effect.image.getHeight() - effect.rowsSpawned);
                    ImageCache.drawRotatedTiles(canvas, effect.image, effect.attack + GameState.battleCountA, effect.defense + GameState.battleCountB, effect.speedStat, effect.cellWidth, 33, effect.gap);

                    for (index = 0; index < effect.grid.length; ++index) {
                        for (int col = 0; col < effect.grid[index].length; ++col) {
                            if (effect.grid[index][col] != null && !effect.grid[index][col].arrived) {
                                TextLayout.clipArea(canvas, effect.attack - effect.image.getWidth() / effect.cellWidth / 2 + effect.grid[index][col].posX + GameState.battleCountA, effect.defense - effect.image.getHeight() + effect.grid[index][col].posY + GameState.battleCountB, 1, 1);
                                ImageCache.drawRotatedTiles(canvas, effect.image, effect.attack - col + effect.grid[index][col].posX + GameState.battleCountA, effect.defense - effect.grid[index][col].originY + effect.grid[index][col].posY + GameState.battleCountB, effect.speedStat, effect.cellWidth, 33, effect.gap);
                            }
                        }
                    }
                    break;
                case 3:
                    // Mode 3 trims colsSpawned columns from each side of one cell's width. Its
                    // grid loop reads every cell without a null check, so the grid must have no
                    // null cells.
                    TextLayout.clipArea(canvas, effect.attack - effect.image.getWidth() / effect.cellWidth / 2 + effect.colsSpawned + GameState.battleCountA, effect.defense - effect.image.getHeight() + GameState.battleCountB, effect.image.getWidth() / effect.cellWidth - (effect.colsSpawned << 1), effect.image.getHeight());
                    ImageCache.drawRotatedTiles(canvas, effect.image, effect.attack + GameState.battleCountA, effect.defense + GameState.battleCountB, effect.speedStat, effect.cellWidth, 33, effect.gap);

                    for (index = 0; index < effect.grid.length; ++index) {
                        for (int col = 0; col < effect.grid[index].length; ++col) {
                            if (!effect.grid[index][col].arrived) {
                                TextLayout.clipArea(canvas, effect.attack - effect.image.getWidth() / effect.cellWidth / 2 + effect.grid[index][col].posX + GameState.battleCountA, effect.defense - effect.image.getHeight() + effect.grid[index][col].posY + GameState.battleCountB, 1, 1);
                                ImageCache.drawRotatedTiles(canvas, effect.image, effect.attack + GameState.battleCountA + effect.grid[index][col].posX - effect.grid[index][col].originX, effect.defense + effect.grid[index][col].posY - index + GameState.battleCountB, effect.speedStat, effect.cellWidth, 33, effect.gap);
                            }
                        }
                    }
                    break;
                case 4:
                    // Mode 4 clips each particle to its own wobbleX by wobbleY box at its origin
                    // and offsets the image by the particle's position.
                    for (index = 0; index < effect.particles.length; ++index) {
                        TextLayout.clipArea(canvas, effect.particles[index].originX - effect.image.getWidth() / effect.cellWidth / 2 + GameState.battleCountA, effect.particles[index].originY - effect.image.getHeight() + GameState.battleCountB, effect.particles[index].wobbleX, effect.particles[index].wobbleY);
                        ImageCache.drawRotatedTiles(canvas, effect.image, effect.particles[index].originX + GameState.battleCountA - effect.particles[index].posX, effect.particles[index].originY + GameState.battleCountB - effect.particles[index].posY, effect.speedStat, effect.cellWidth, 33, effect.gap);
                    }
            }

            // The clip is reset before update so the next effect and the layers after it are not
            // drawn inside this effect's last clip.
            TextLayout.resetClip(canvas);
            effect.update();
        }

        // Effects whose alive flag is false are removed after all of them have been drawn and
        // updated this frame.
        Enumeration deadIt = entryList.entries.elements();

        while (deadIt.hasMoreElements()) {
            if (!(effect = (ParticleEffect) deadIt.nextElement()).alive) {
                entryList.entries.removeElementAt(entryList.entries.indexOf(effect));
            }
        }

        this.hud.render(g);
        this.battleField.animator.render(g);
        this.battleField.inputHandler.render(g);
    }

    public final void tick() {
        BattleScene scene;
        int index;
        // Phase 6 tears the scene down by clearing both caches and dropping every layer and unit
        // link. MapScreen is created from players[0] before the players are nulled, which is why
        // that step comes last. Any exception from SceneManager.reset is swallowed.
        if (GameState.flagA == 6) {
            ImageCache2.clearImages();
            ResourceCache2.clear();
            this.backdrop = null;
            this.hud = null;
            this.effects = null;
            this.battleField.unload();
            this.battleField = null;
            this.effectLayer = null;
            this.markLayer = null;

            BattleRole role;
            for (index = 0; index < this.units.length; ++index) {
                (role = this.units[index]).animator = null;
                role.sprite = null;
                role.effectList = null;
                role.pending = null;
                role.roleData = null;
                role.stage = null;
                role.battle = null;
                role.hud = null;
                role.unitGroup = null;
                role.attachment = null;
            }

            this.units = null;
            this.controls = null;
            this.turnManager = null;
            this.animations = null;
            this.ui = null;

            try {
                SceneManager.reset(new MapScreen(this.players[0]));
            } catch (Exception ignored) {
            }

            this.players[0] = null;
            this.players[1] = null;
            this.players = null;
        } else {
            // Once waitTicks passes 30, the phase moves to -1 only if every unit's actionState is
            // -1. The loop stops at the first unit that is not, so it reaches the last index only
            // when all of them match. With both units at -1, tick 31 makes the change.
            if (GameState.flagA == -2) {
                ++this.waitTicks;
                if (this.waitTicks > 30) {
                    for (index = 0; index < this.units.length && this.units[index].actionState == -1; ++index) {
                        if (index == this.units.length - 1) {
                            GameState.flagA = -1;
                            this.waitTicks = 0;
                        }
                    }
                }
            }

            // The battle screen ticks in every phase except -2; on the tick where -2 becomes -1,
            // it already ticks.
            if (GameState.flagA != -2) {
                this.battleField.tick();
            }

            // Phase 1 becomes 2 only when every unit's pending list is empty, and every
            // actionState is then reset to 0.
            if (GameState.flagA == 1) {
                for (index = 0; index < (scene = this).units.length && scene.units[index].pending.size() == 0; ++index) {
                    if (index == scene.units.length - 1) {
                        GameState.flagA = 2;

                        for (int unit = 0; unit < scene.units.length; ++unit) {
                            scene.units[unit].actionState = 0;
                        }
                    }
                }
            }

            if (GameState.hintState == 1 && GameState.flagA == 2) {
                String[][] hints = {{"-1",
                        "        \u6bcf\u6b21\u6218\u6597\u5f00\u59cb\u540e,\u90fd\u4f1a\u6309\u7167$ff0000\u6bcf\u4eba\u4e00\u56de\u5408y\u8f6e\u6d41\u884c\u52a8,\u770b\u5230\u4e2d\u95f4\u7684\u90a3\u6392\u884c\u52a8\u6307\u4ee4\u4e86\u5417?\n        \u6309\u5de6\u53f3\u9009\u62e9\u4f60\u60f3\u8fdb\u884c\u7684\u64cd\u4f5c\u6307\u4ee4\u540e,\u6309\u4e0a\u4e0b\u8fdb\u884c\u5177\u4f53\u7684\u5185\u5bb9\u9009\u62e9,\u6309\u786e\u8ba4\u540e\u6307\u4ee4\u5c31\u4f1a\u6267\u884c.\u8be6\u7ec6\u7684\u53ef\u4ee5\u770b\u5e2e\u52a9\u4e2d\u7684\u6218\u6597\u77e5\u8bc6.\u4e0b\u9762\u4f60\u6765\u4eb2\u81ea\u4f53\u9a8c\u4e00\u4e0b\u5427."},
                        {"-1",
                        "        \u5de6\u4e0a\u65b9\u5934\u50cf\u8fb9\u7684$ff0000\u7ea2\u8272y\u6761\u4ee3\u8868$ff0000\u751f\u547dy,\u77ed\u5230\u770b\u4e0d\u89c1\u4e86\u5c31\u8bf4\u660e\u4f60\u5feb\u6302\u4e86\u8981\u8bb0\u4f4f\u54e6,\u4e0b\u9762\u7684$ff0000\u9ec4\u6761y\u662f\u6211\u4eec\u7684$ff0000\u540c\u8c03\u7387y,\u6709\u4e9b\u5fc5\u6740\u6280\u9700\u8981\u8fd9\u4e2a\u503c\u6765\u91ca\u653e.\n        \u6211\u7684\u5934\u50cf\u5728\u4f60\u5934\u50cf\u4e0b\u9762,\u522b\u8ba9\u6211\u7684\u751f\u547d\u592a\u4f4e\u54e6,\u4e0d\u7136\u4f60\u4e5f\u4f1a\u6709\u9ebb\u70e6,\u4e0b\u9762\u7684$ff0000\u84dd\u6761y\u662f\u91ca\u653e\u6280\u80fd\u9700\u8981\u7684$ff0000\u771f\u6c14y,\u7528\u5b8c\u7684\u8bdd\u4e8b\u60c5\u4e5f\u4f1a\u4e0d\u597d\u529e\u7684,\u8fd9\u79cd\u65f6\u5019\u53ef\u4ee5\u9009\u62e9\u7269\u54c1\u6765\u4f7f\u7528\u4e00\u4e9b\u56de\u590d\u9053\u5177.\n        \u8bb0\u4f4f\u4e86\u5417?\u8bd5\u8bd5\u770b\u5427."},
                        {"-1",
                        "       \u6218\u6597\u7684\u57fa\u672c\u77e5\u8bc6\u660e\u767d\u4e86\u5417?\u5982\u679c\u8fd8\u6709\u7591\u95ee\u6216\u8005\u60f3\u77e5\u9053\u66f4\u591a\u7684\u8bdd\u53ef\u4ee5\u5230\u5e2e\u52a9\u9009\u9879\u4e2d\u67e5\u770b\u8be6\u7ec6."}};
                SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Shows hint text hints[hintIndex][1], so hintIndex must be 0 to 2 on entry.
                SceneManager.changeScene(new TutorialScreen(-1, hints[GameState.hintIndex][1]));
                ++GameState.hintIndex;
                // After the last hint, hintState becomes 0. Otherwise the assignments below always
                // leave it at 3, which still lets onKeyPressed pass input through.
                if (GameState.hintIndex > hints.length - 1) {
                    GameState.hintState = 0;
                } else {
                    index = 2;
                    GameState.hintState = 2;
                    if (index == 2) {
                        GameState.hintState = 3;
                    }
                }
            }

            // Phase -1 advances to 1 once dialogLines is non-null. index is 0 here, so the nested
            // checks always end with flagA set to 1.
            if (GameState.flagA == -1 && GameState.dialogLines != null) {
                index = 0;
                if (GameState.flagA != 2) {
                    GameState.flagA = (byte) index;
                    if (index == 0) {
                        GameState.flagA = 1;
                    }
                }
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        BattleScene scene = this;
        // Input goes to the battle screen only in phase 2 with hintState 0 or 3, so keys pressed
        // while waiting, animating or before a hint is shown are dropped.
        if (GameState.flagA == 2 && (GameState.hintState == 0 || GameState.hintState == 3)) {
            scene.battleField.onKeyPressed(keyCode);
        }
    }
}
