/*
 * Shows a dialogue panel that slides onto the screen, either for a single line of speech or for a
 * script read from a RecordReader, and then hands control on to a battle, the map or the previous
 * scene. In a script, the low byte of skillStats[i] selects how entry i is shown and handled, the
 * high byte names an animation to play first, and descriptions[i] holds the text. The scene
 * manager is expected to call load before render, tick and onKeyPressed. render draws the current
 * entry and loads portraits on first use, and onKeyPressed moves through pages and entries,
 * applies choices and scripted rewards. Once the panel has closed, tick starts the next scene.
 * Paging state in TextLayout and flags in GameState2, MapData and MapScreen are static and shared
 * with other scenes, so this class resets or sets them at fixed points.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Script entries run from index 0 to 19, and entry 19 is the closing entry. Opcode 0 with text is
 * the player speaking, and 1, 9, 10, 11, 13, 14, 15 and 64 are fixed speakers. 95 and 97 are
 * two-button choices, 96 is a three-way challenge pick, 98 is skipped with a flag set, and 99 is a
 * reward step. The key handler treats 198 as a choice. Any other value shows the enemy party's
 * speaker. Text that is the literal "null" means the entry has no line.
 */
public final class StoryScene extends Scene {
   /**
    * Becomes 1 the first time render reaches an opcode-0 entry with no text, so the party title is
    * written once rather than on every frame.
    */
   private byte initState;
   private String dialogueText;
   /**
    * Set in load to (lineHeight + 2) * 5, so a 12-pixel font gives 70 pixels. Text areas subtract
    * two of those rows, leaving 42 pixels, which is three lines.
    */
   private int dialogHeight;
   private SlidingPanel dialog;
   private byte dialogPadding = 4;
   /**
    * Screen width less three paddings, for example 240 - 12 = 228. This works because field
    * initialisers run in textual order, so dialogPadding is already 4 here.
    */
   private int dialogWidth = GameCanvas.screenWidth - this.dialogPadding * 3;
   private int lineHeight = GameCanvas.fontHeight;
   /**
    * True only for the RecordReader constructor. render uses it to choose between the single-text
    * layout and the scripted layout, and load only then creates the animation controller.
    */
   private boolean animationsLoaded;
   /**
    * Index of the current script entry. onKeyPressed clamps it at 19, and render forces it to 19
    * when an opcode-0 entry has no text.
    */
   private byte storyIndex;
   private Image portraitImage;
   private Image notalims;
   private Image mamlims;
   private Image enemyPortrait;
   private Image saram;
   private Image jalims;
   private Image dianalims;
   private Image actorPortrait;
   /**
    * A value of 1 hides the speaker label in render; the encounter and reward constructors and the
    * auto-advance step in load set it. A value of 0 makes load move the panel to the bottom of the
    * screen, and 3 turns off auto-scroll.
    */
   private byte interactionState;
   private PlayerStats playerStats;
   private PlayerStats enemyPartyStats;
   private RecordReader storyData;
   private HighlightBox highlightBox;
   private HighlightBox highlightBox2;
   private Image cancelImage;
   private Image speakerFrame;
   private Image arrowImage;
   private HudPanel textRenderer;
   /**
    * Cache paths of the two button label images. Index 0 is drawn for the first option and index 1
    * for the second, matching inputState on two-button entries.
    */
   private String[] yesNoLabels = {"/res/rfont/24", "/res/rfont/7"};
   /**
    * Currently selected option. It is 0 or 1 on two-button entries and 0 to 2 on the challenge
    * entry.
    */
   private byte inputState;
   /**
    * Where render placed the selection arrow. The value is computed while the selected option is
    * drawn and read when the arrow is drawn later in the same frame.
    */
   private int cursorScreenX;
   private int cursorScreenY;
   /**
    * Button pitch. The second button sits (55 + 2) * 3 = 171 pixels right of the first, and the
    * arrow sits 55 >> 1 = 27 pixels further in than the selected button's left edge.
    */
   private byte cursorSpacing = 55;
   /**
    * Set to 1 after skipping an opcode-98 entry or choosing the second option on a 198 entry; the
    * early-end path then turns it into a battle against a 200-HP leader. Set to 100 after
    * experience is paid on opcode 95, which makes tick show highlightBox. Set to 55 by the first
    * option on 198.
    */
   private byte pendingAction;
   /**
    * Next levelCodes entry used by an opcode-99 step. Starting at 1 leaves levelCodes[0] for the
    * kind value that opcode 95 reads, and each reward step then takes the next code in order.
    */
   private byte opIndex = 1;
   private String[] challengeLabels = {"普通的挑战", "全力的挑战", "弑神的挑战"};
   /**
    * Type ids for tier-1 monsters, by slot row. tick picks a row from the current map's roll table
    * and then one of three columns at random. slotIdsSmall does the same with two columns for tier
    * 2, and fallbackIds gives one id per row for tier 3. All three tables have six rows, matching
    * slotRow 0 to 5.
    */
   private byte[][] slotIds = {{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
   private byte[][] slotIdsSmall = {{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
   private byte[] fallbackIds = {1, 2, 3, 4, 6, 5};
   private AnimatedBadge animationController;
   /**
    * Picks the portrait side in the single-text layout. A value of 10 makes tick set
    * GameState2.dirty on exit, and opcode-99 party changes also set it to 10.
    */
   private byte portraitId;
   private String speakerName;
   /**
    * 0 draws the portrait at the right edge and 1 at the left. tick also reads it to decide
    * between only pushing a null scene and pushing plus calling changeScene.
    */
   private byte speakerSide;
   /**
    * 0 means no monster was rolled by a constructor. In that case tick rolls its own type as 20
    * plus a random offset.
    */
   private byte monsterId;
   /**
    * Element 0 holds the reward type as text. Type 0 shows element 1 as a line. Type 1 shows an
    * icon with element 2 after the text 宝石. Type 2 hands the whole array to the icon with (length
    * - 1) >> 1 entries, so five strings give two.
    */
   private String[] rewardData;
   private ItemIcon itemSprite;
   private byte rewardType;
   private String rewardMessage;
   /**
    * Vertical offset, 0 to 2 pixels, added to the "more text" arrow position, and the frame
    * counter that paces its change.
    */
   private byte arrowBounceOffset;
   private byte arrowBounceTimer;
   /**
    * Set once the dialogue or script is done. Keys are then ignored while tick waits for the panel
    * to finish closing.
    */
   private boolean finished;

   /**
    * Plain line of speech with the portrait taken from body/<spriteId> and shown at the left edge.
    */
   public StoryScene(String text, String speaker, int spriteId, int variant) {
      this.dialogueText = text;
      this.portraitImage = ImageCache2.createImage("/res/body/" + spriteId);
      this.portraitId = (byte)spriteId;
      this.speakerSide = 1;
      this.speakerName = speaker;
   }

   /**
    * Plain line of speech. A leading full-width or ASCII colon is cut off the text. speakerSide
    * stays 0, so the portrait goes to the right unless its id is one that render always places at
    * the left.
    */
   public StoryScene(String text, int spriteId, String speaker) {
      if (text.charAt(0) == '：' || text.charAt(0) == ':') {
         text = text.substring(1, text.length());
      }

      this.dialogueText = text;
      this.speakerName = speaker;
      this.portraitImage = ImageCache2.createImage("/res/body/" + spriteId);
      this.portraitId = (byte)spriteId;
   }

   /**
    * Scripted sequence. It keeps the script, both parties and the two highlight boxes, which serve
    * as anchor points for animations; the enemy party may be null. When the current phase's
    * level-table entry is 265, item key 73 is removed from the player's party before anything is
    * shown.
    */
   public StoryScene(RecordReader recordReader, PlayerStats playerStats, PlayerStats enemyPartyStats, HighlightBox highlightBox, HighlightBox highlightBox2) {
      this.storyData = recordReader;
      this.playerStats = playerStats;
      this.enemyPartyStats = enemyPartyStats;
      if (this.enemyPartyStats != null) {
         this.interactionState = 0;
      }

      this.animationsLoaded = true;
      this.highlightBox = highlightBox;
      this.highlightBox2 = highlightBox2;
      if (this.playerStats.getParty().levelTable[GameState2.phase] == 265) {
         this.playerStats.getParty().removeItemByKey(73);
      }
   }

   /**
    * Encounter announcement. Outside mode 1 only the passed text is kept. In mode 1 a random
    * monster is built and the text is replaced by its name, description and one skill line. The
    * $-prefixed tokens go to TextLayout.drawPagedText unchanged.
    */
   public StoryScene(int kind, String text, PlayerStats player, HighlightBox box) {
      this.dialogueText = text;
      this.interactionState = 1;
      if (GameState2.mode == 1) {
         this.playerStats = player;
         this.highlightBox = box;
         this.monsterId = (byte)(TextLayout.randomRange(0, 43) + 20);
         Character monster = new Character(this.monsterId, false);
         // Picks skill slot 3 or 4, and falls back to slot 3 when the chosen slot holds the
         // literal "null".
         byte skillIndex = (byte)(TextLayout.randomRange(0, 1) + 3);
         if (monster.getSkillNames()[skillIndex].equals("null")) {
            skillIndex = 3;
         }

         text = "$f80606 " + monster.getName() + "$81280F出现" + "\n$81280F简介:" + monster.getDescription() + "\n$f80606 " + monster.getName() + "$81280F" + monster.getSkillNames()[skillIndex];
         this.dialogueText = null;
         this.dialogueText = text;
      }

   }

   /**
    * Monster taunt. The speaker is a random monster's name, and the text is a skill line without
    * its first character. Mode 1 picks slot 3 or 4 with the same "null" fallback; other modes pick
    * slot 0 or 1 without a check.
    */
   public StoryScene(PlayerStats player, HighlightBox box, boolean flag) {
      this.monsterId = (byte)(TextLayout.randomRange(0, 43) + 20);
      Character monster = new Character(this.monsterId, flag);
      if (GameState2.mode == 1) {
         this.playerStats = player;
         this.highlightBox = box;
         byte skillIndex = (byte)(TextLayout.randomRange(0, 1) + 3);
         if (monster.getSkillNames()[skillIndex].equals("null")) {
            skillIndex = 3;
         }

         this.dialogueText = null;
         this.dialogueText = monster.getSkillNames()[skillIndex].substring(1, monster.getSkillNames()[skillIndex].length());
         this.speakerName = null;
         this.speakerName = monster.getName();
      } else {
         this.speakerName = monster.getName();
         byte skillIndex = (byte)TextLayout.randomRange(0, 1);
         this.dialogueText = null;
         this.dialogueText = monster.getSkillNames()[skillIndex].substring(1, monster.getSkillNames()[skillIndex].length());
      }

   }

   /**
    * Reward display. Types 1 and above create an item icon and the "获得:" prefix, while type 0
    * shows only rewardData[1].
    */
   public StoryScene(int kind, String[] reward, PlayerStats player, HighlightBox box) {
      this.rewardData = reward;
      this.rewardType = (byte)Integer.parseInt(this.rewardData[0]);
      if (this.rewardType >= 1) {
         this.itemSprite = new ItemIcon(this.rewardType);
         this.rewardMessage = "获得:";
      }

      this.interactionState = 1;
      // The player and box are kept only in mode 1 or when the player's changed flag is set.
      // Otherwise playerStats stays null, and tick's default path checks for that.
      if (GameState2.mode == 1 || player.changed) {
         this.playerStats = player;
         this.highlightBox = box;
      }

   }

   /**
    * Line spoken against an enemy party. Only a full-width leading colon is removed here, unlike
    * the three-argument constructor.
    */
   public StoryScene(String text, PlayerStats player, PlayerStats enemy, String speaker) {
      if (text.charAt(0) == '：') {
         this.dialogueText = text.substring(1, text.length());
      } else {
         this.dialogueText = text;
      }

      this.playerStats = player;
      this.enemyPartyStats = enemy;
      this.speakerName = speaker;
   }

   /**
    * Creates the panel and caches its two frame images only the first time. A repeated call skips
    * that but still resets the shared paging state below.
    */
   public final void load() {
      if (this.dialog == null) {
         String[] frameImages = new String[]{"/res/part/9G", "/res/part/9GT"};
         ImageCache2.loadImages(frameImages);
         this.dialogHeight = (this.lineHeight + 2) * 5;
         if (this.dialog == null) {
            this.dialog = new SlidingPanel(this.dialogPadding, this.dialogWidth);
         }

         // When the first level-table entry is 264 and the party has at least two members, the
         // scene simulates a confirm press and sets interactionState to 1. It then increments the
         // entry, so the step cannot repeat.
         if (this.playerStats != null && this.playerStats.getParty().levelTable[0] == 264 && this.playerStats.getParty().effectCount() >= 2) {
            this.onKeyPressed(16);
            this.interactionState = 1;
            ++this.playerStats.getParty().levelTable[0];
         }

         switch (this.interactionState) {
            case 0:
               // For example, 320 - (70 >> 1) - 4 = 281 for a 70-pixel panel on a 320-pixel
               // screen. Choice and reward entries later move centerY to screenHeight >> 1.
               this.dialog.centerY = GameCanvas.screenHeight - (this.dialogHeight >> 1) - 4;
               break;
            default:
         }
      }

      if (this.animationsLoaded) {
         if (this.animationController == null) {
            this.animationController = new AnimatedBadge();
         }

         // When the first entry has no animation byte, the controller is marked finished so the
         // first line shows at once and keys are accepted.
         if ((this.storyData.skillStats[0] & '\uff00') == 0) {
            this.animationController.finished = true;
         }
      }

      // TextLayout paging is static and shared, so it is cleared here to keep the previous scene's
      // page position from carrying over.
      TextLayout.lastPage = 0;
      TextLayout.pageIndex = 0;
      TextLayout.autoScroll = true;
      if (this.interactionState == 3 || GameState2.mode == 1) {
         TextLayout.autoScroll = false;
      }

   }

   /**
    * Draws one frame. Each branch returns early while dialog.drawAnimated reports true, so a
    * portrait or text appears only after that call stops reporting true. Images are created on
    * first use and kept in fields.
    */
   public final void render(Graphics graphics) {
      graphics.setColor(8464399);
      // Single-text layout, used by every constructor except the RecordReader one.
      if (!this.animationsLoaded) {
         if (this.dialog.drawAnimated(graphics, this.dialogHeight, 8)) {
            return;
         }

         if (this.portraitImage != null) {
            // Portrait ids 3, 6, 9, 14 and 18 are drawn bottom-left (anchor 36 = BOTTOM | LEFT)
            // whatever speakerSide is. Other ids go bottom-right (40 = BOTTOM | RIGHT) at 4 pixels
            // from the edge, or bottom-left when speakerSide is 1.
            switch (this.portraitId) {
               case 3:
               case 6:
               case 9:
               case 14:
               case 18:
                  graphics.drawImage(this.portraitImage, 0, this.dialog.slideY, 36);
                  break;
               default:
                  if (this.speakerSide == 0) {
                     graphics.drawImage(this.portraitImage, GameCanvas.screenWidth - 4, this.dialog.slideY, 40);
                  } else if (this.speakerSide == 1) {
                     graphics.drawImage(this.portraitImage, 0, this.dialog.slideY, 36);
                  }
            }
         }

         if (this.interactionState != 1) {
            if (this.textRenderer == null) {
               this.textRenderer = new HudPanel();
               if (this.speakerFrame == null) {
                  this.speakerFrame = ImageCache2.createImage("/res/part/yf");
               }
            }

            graphics.setColor(8464399);
            // In mode 1 the label is drawn only when a speaker name was set, which in that mode
            // only the taunt constructor does.
            if (GameState2.mode != 1 || this.speakerName != null) {
               this.textRenderer.drawLabel(graphics, this.speakerFrame, this.speakerName, this.dialog.left + 6, this.dialog.slideY - 12);
            }
         }

         if (this.rewardData == null) {
            // The text area is the panel height less two line rows ((lineHeight + 2) << 1, since +
            // binds tighter than <<). It starts 16 pixels below the panel top and 20 pixels in
            // from the left.
            TextLayout.drawPagedText(graphics, 20, this.dialog.slideY + 16, GameCanvas.screenWidth - 20, this.dialogHeight - (this.lineHeight + 2 << 1), this.dialogueText, 8464399);
            // The arrow appears only while more pages follow, and onKeyPressed advances pageIndex.
            if (TextLayout.pageIndex < TextLayout.pageCount - 1) {
               if (this.arrowImage == null) {
                  this.arrowImage = ImageCache2.createImage("/res/part/m");
               }

               if (this.arrowImage != null) {
                  graphics.drawImage(this.arrowImage, GameCanvas.screenWidth - 5, this.dialog.slideY + this.dialogHeight + this.arrowBounceOffset, 40);
                  // bounce the "more text" arrow every few frames
                  if (this.arrowBounceTimer <= 2) {
                     ++this.arrowBounceTimer;
                  } else {
                     ++this.arrowBounceOffset;
                     if (this.arrowBounceOffset > 2) {
                        this.arrowBounceOffset = 0;
                     }

                     this.arrowBounceTimer = 0;
                  }
               }
            }
         } else if (this.rewardType == 0) {
            graphics.setColor(8464399);
            graphics.drawString(this.rewardData[1], 20, this.dialog.slideY + 16, 20);
         } else if (this.rewardType == 1) {
            graphics.setColor(8464399);
            // The prefix is indented three CJK character widths, and the icon sits one width in,
            // on the next line down (fontHeight + 2).
            graphics.drawString(this.rewardMessage, 20 + GameCanvas.cjkCharWidth * 3, this.dialog.slideY + 16, 20);
            this.itemSprite.drawItem(graphics, 20 + GameCanvas.cjkCharWidth, this.dialog.slideY + 16 + GameCanvas.fontHeight + 2, 0, (String[])null);
            graphics.drawString("宝石" + this.rewardData[2], 20 + GameCanvas.cjkCharWidth * 3 + 25 + 20, this.dialog.slideY + 16 + GameCanvas.fontHeight + 2, 0);
         } else if (this.rewardType == 2) {
            graphics.setColor(8464399);
            graphics.drawString(this.rewardMessage, 20 + GameCanvas.cjkCharWidth * 3, this.dialog.slideY + 16, 20);
            this.itemSprite.drawItem(graphics, 20 + GameCanvas.cjkCharWidth, this.dialog.slideY + 16 + GameCanvas.fontHeight + 2, this.rewardData.length - 1 >> 1, this.rewardData);
         }
      } else if ((this.storyData.skillStats[this.storyIndex] & 255) == 0 && !this.storyData.descriptions[this.storyIndex].equals("null")) {
         // The closing entry is drawn near the vertical middle of the panel without portrait or
         // label.
         if (this.storyIndex == 19 && !this.storyData.descriptions[this.storyIndex].equals("null")) {
            if (this.dialog.drawAnimated(graphics, this.dialogHeight, 8)) {
               return;
            }

            TextLayout.drawPagedText(graphics, 20, this.dialog.centerY - (this.dialogHeight >> 1) + 16, GameCanvas.screenWidth - 20, this.dialogHeight - (this.lineHeight + 2 << 1), this.storyData.descriptions[this.storyIndex], 8464399);
            return;
         }

         if (this.actorPortrait == null) {
            this.actorPortrait = ImageCache2.createImage("/res/body/0");
         }

         if (this.animationController != null && !this.animationController.finished) {
            // On maps above 28 the camera offset is applied only while the animation is drawn,
            // because it is placed in map coordinates. The offset is removed again so the panel
            // stays in screen coordinates.
            if (MapData.currentMap > 28) {
               graphics.translate(MapScreen.camera.offsetX, MapScreen.camera.offsetY);
            }

            this.animationController.drawAnimation(graphics, this.storyData.skillStats[this.storyIndex] >> 8 & 255, this.highlightBox.getPosX() - MapScreen.camera.getX(), this.highlightBox.getPosY() - MapScreen.camera.getY());
            if (MapData.currentMap > 28) {
               graphics.translate(-MapScreen.camera.offsetX, -MapScreen.camera.offsetY);
            }
         }

         if (this.animationController.finished) {
            if (this.dialog.drawAnimated(graphics, this.dialogHeight, 8)) {
               return;
            }

            graphics.drawImage(this.actorPortrait, 0, this.dialog.slideY, 36);
            if (this.textRenderer == null) {
               this.textRenderer = new HudPanel();
               if (this.speakerFrame == null) {
                  this.speakerFrame = ImageCache2.createImage("/res/part/yf");
               }
            }

            graphics.setColor(8464399);
            if (GameState2.mode != 1) {
               this.textRenderer.drawLabel(graphics, this.speakerFrame, this.playerStats.getName(), this.dialog.left + 6, this.dialog.slideY - 12);
            }

            TextLayout.drawPagedText(graphics, 20, this.dialog.slideY + 16, GameCanvas.screenWidth - 20, this.dialogHeight - (this.lineHeight + 2 << 1), this.storyData.descriptions[this.storyIndex], 8464399);
         }
      } else {
         // Script entries whose opcode is not 0, and opcode-0 entries with no text.
         switch (this.storyData.skillStats[this.storyIndex] & 255) {
            case 0:
               // An opcode-0 entry without text jumps straight to the closing entry. When the
               // first level-table entry is 264, the closing text is stored once as the party
               // title with a leading "Y".
               this.dialog.drawAnimated(graphics, this.dialogHeight, 8);
               this.storyIndex = 19;
               if (this.initState < 1) {
                  this.initState = 1;
                  if (this.playerStats != null && this.playerStats.getParty().levelTable[0] == 264) {
                     this.playerStats.getParty().titleText = null;
                     this.playerStats.getParty().titleText = "Y" + this.storyData.descriptions[this.storyIndex];
                  }
               }
               break;
            case 1:
               if (this.notalims == null) {
                  this.notalims = ImageCache2.createImage("/res/body/1");
               }

               this.drawPortrait(graphics, this.notalims, "莉莉丝", 1);
               break;
            case 9:
               if (this.saram == null) {
                  this.saram = ImageCache2.createImage("/res/body/9");
               }

               this.drawPortrait(graphics, this.saram, "沙拉", 1);
               break;
            case 10:
            case 11:
               // Which of the two portraits speaks depends on the level-table entry 3 and on the
               // entry index. For example, with 1026 entries 7 and 10 show body/11 and all others
               // show body/10.
               if (this.playerStats.getParty().levelTable[3] == 1026) {
                  switch (this.storyIndex) {
                     case 7:
                     case 10:
                        if (this.dianalims == null) {
                           this.dianalims = ImageCache2.createImage("/res/body/11");
                        }

                        this.drawPortrait(graphics, this.dianalims, "梦娜莉丝", 0);
                        break;
                     default:
                        if (this.jalims == null) {
                           this.jalims = ImageCache2.createImage("/res/body/10");
                        }

                        this.drawPortrait(graphics, this.jalims, "亚雷丝", 0);
                  }
               } else if (this.playerStats.getParty().levelTable[3] == 1027) {
                  switch (this.storyIndex) {
                     case 9:
                        if (this.dianalims == null) {
                           this.dianalims = ImageCache2.createImage("/res/body/11");
                        }

                        this.drawPortrait(graphics, this.dianalims, "梦娜莉丝", 0);
                        break;
                     default:
                        if (this.jalims == null) {
                           this.jalims = ImageCache2.createImage("/res/body/10");
                        }

                        this.drawPortrait(graphics, this.jalims, "亚雷丝", 0);
                  }
               } else if (this.playerStats.getParty().levelTable[3] == 1029) {
                  switch (this.storyIndex) {
                     case 3:
                     case 5:
                        if (this.jalims == null) {
                           this.jalims = ImageCache2.createImage("/res/body/10");
                        }

                        this.drawPortrait(graphics, this.jalims, "亚雷丝", 0);
                        break;
                     case 6:
                        if (this.dianalims == null) {
                           // jalims is released when body/11 is first loaded here.
                           this.jalims = null;
                           this.dianalims = ImageCache2.createImage("/res/body/11");
                        }

                        this.drawPortrait(graphics, this.dianalims, "梦娜莉丝", 0);
                  }
               }
               break;
            case 13:
            case 14:
               // Same pattern keyed on level-table entry 5, reusing the dianalims and jalims
               // fields for body/14 and body/13. Any other value shows body/14.
               if (this.playerStats.getParty().levelTable[5] == 1539) {
                  switch (this.storyIndex) {
                     case 2:
                        if (this.dianalims == null) {
                           this.dianalims = ImageCache2.createImage("/res/body/14");
                        }

                        this.drawPortrait(graphics, this.dianalims, "阿瑟米拉", 0);
                        break;
                     default:
                        if (this.jalims == null) {
                           this.jalims = ImageCache2.createImage("/res/body/13");
                        }

                        this.drawPortrait(graphics, this.jalims, "瑟蕾莉亚", 0);
                  }
               } else if (this.playerStats.getParty().levelTable[5] == 1540) {
                  switch (this.storyIndex) {
                     case 0:
                        if (this.dianalims == null) {
                           this.dianalims = ImageCache2.createImage("/res/body/14");
                        }

                        this.drawPortrait(graphics, this.dianalims, "阿瑟米拉", 0);
                        break;
                     default:
                        if (this.jalims == null) {
                           this.jalims = ImageCache2.createImage("/res/body/13");
                        }

                        this.drawPortrait(graphics, this.jalims, "瑟蕾莉亚", 0);
                  }
               } else {
                  if (this.dianalims == null) {
                     this.dianalims = ImageCache2.createImage("/res/body/14");
                  }

                  this.drawPortrait(graphics, this.dianalims, "阿瑟米拉", 0);
               }
               break;
            case 15:
            case 64:
               if (this.mamlims == null) {
                  this.mamlims = ImageCache2.createImage("/res/body/15");
               }

               this.drawPortrait(graphics, this.mamlims, "马罗妮", 0);
               break;
            case 95:
            case 97:
               // cancelImage marks whether this set was loaded: the two label images, the
               // selected-button frame, the normal frame, the arrow and the label renderer.
               if (this.cancelImage == null) {
                  ImageCache2.loadImage("/res/rfont/24");
                  ImageCache2.loadImage("/res/rfont/7");
                  this.cancelImage = ImageCache2.createImage("/res/part/bf");
                  if (this.speakerFrame == null) {
                     this.speakerFrame = ImageCache2.createImage("/res/part/yf");
                  }

                  this.arrowImage = ImageCache2.createImage("/res/part/m");
                  this.textRenderer = new HudPanel();
               }

               // Two panel animation calls, the first with 16 and then with 8, must both report
               // done before the buttons are drawn.
               if (this.textRenderer != null && this.dialog.drawAnimated(graphics, this.dialogHeight, 16)) {
                  return;
               }

               if (this.dialog.drawAnimated(graphics, this.dialogHeight, 8)) {
                  return;
               }

               for(int option = 0; option < 2; ++option) {
                  if (this.inputState == option) {
                     // The arrow sits under the selected button. For option 0 it is at left + 4 +
                     // 27, and for option 1 at left + 4 + 27 + 171.
                     this.cursorScreenX = (short)(this.dialog.left + 4 + (this.cursorSpacing >> 1) + (this.cursorSpacing + 2) * option * 3);
                     this.cursorScreenY = (short)(this.dialog.slideY + this.dialogHeight + 8);
                     // The selected button uses the cancelImage frame and the other uses
                     // speakerFrame, which marks the current choice.
                     this.textRenderer.drawPair(graphics, this.cancelImage, ImageCache2.getImage(this.yesNoLabels[option]), this.dialog.left + 4 + (this.cursorSpacing + 2) * 3 * option, this.dialog.slideY + this.dialogHeight - 5);
                  } else {
                     this.textRenderer.drawPair(graphics, this.speakerFrame, ImageCache2.getImage(this.yesNoLabels[option]), this.dialog.left + 4 + (this.cursorSpacing + 2) * 3 * option, this.dialog.slideY + this.dialogHeight - 5);
                  }
               }

               // A narrower text area of three rows at (fontHeight + 1) each, indented by the
               // panel padding, leaves room for the buttons below.
               TextLayout.drawPagedText(graphics, this.dialogPadding + 10, this.dialog.slideY + 16, this.dialog.width - 20, (GameCanvas.fontHeight + 1) * 3, this.storyData.descriptions[this.storyIndex], 8464399);
               this.textRenderer.drawClamped(graphics, this.arrowImage, this.cursorScreenX, this.cursorScreenY);
               break;
            case 96:
               if (this.arrowImage == null) {
                  this.arrowImage = ImageCache2.createImage("/res/part/m");
                  ImageCache2.loadImage("/res/rfont/24");
                  ImageCache2.loadImage("/res/rfont/7");
                  this.speakerFrame = ImageCache2.createImage("/res/part/yf");
               }

               if (this.textRenderer == null) {
                  this.textRenderer = new HudPanel();
               }

               if (this.dialog.drawAnimated(graphics, this.dialogHeight, 16)) {
                  return;
               }

               // Three challenge rows, one line pitch apart. The selected row gets a filled bar
               // half the screen wide, and the arrow is placed at screenWidth - 50 on that row.
               for(int option = 0; option < 3; ++option) {
                  if (this.inputState == option) {
                     this.cursorScreenX = (short)(GameCanvas.screenWidth - 50);
                     // For example, with lineHeight 12, option 2 sits at slideY + 14 + 28 = slideY
                     // + 42.
                     this.cursorScreenY = (short)(this.dialog.slideY + (this.lineHeight + 2) + option * (this.lineHeight + 2));
                     graphics.setColor(235, 153, 68);
                     graphics.fillRect(GameCanvas.screenWidth >> 2, this.cursorScreenY, GameCanvas.screenWidth >> 1, 10);
                  }

                  graphics.setColor(8464399);
                  graphics.drawString(this.challengeLabels[option], GameCanvas.screenWidth >> 1, this.dialog.slideY + (this.lineHeight + 2) + (this.lineHeight + 2) * option, 17);
               }

               // The two label buttons sit at fixed places at the panel's left and right ends and
               // are never highlighted; up and down only move between the three rows.
               this.textRenderer.drawPair(graphics, this.speakerFrame, ImageCache2.getImage(this.yesNoLabels[0]), this.dialog.left + 4, this.dialog.slideY + this.dialogHeight - 5);
               this.textRenderer.drawPair(graphics, this.speakerFrame, ImageCache2.getImage(this.yesNoLabels[1]), this.dialog.left + this.dialog.width - 55, this.dialog.slideY + this.dialogHeight - 5);
               this.textRenderer.drawClamped(graphics, this.arrowImage, this.cursorScreenX, this.cursorScreenY);
               break;
            case 99:
               if (this.dialog.drawAnimated(graphics, this.dialogHeight, 8)) {
                  return;
               }

               // Reward-step entries are drawn near the vertical middle of the panel without
               // portrait or label, matching the centerY that onKeyPressed sets for them.
               TextLayout.drawPagedText(graphics, 20, this.dialog.centerY - (this.dialogHeight >> 1) + 16, GameCanvas.screenWidth - 20, this.dialogHeight - (this.lineHeight + 2 << 1), this.storyData.descriptions[this.storyIndex], 8464399);
               break;
            default:
               // Any other opcode is the enemy speaking. Its portrait comes from the enemy's face
               // id, and its animation plays at the enemy's map position.
               if (this.enemyPartyStats != null && this.enemyPortrait == null) {
                  this.enemyPortrait = ImageCache2.createImage("/res/body/" + this.enemyPartyStats.getFaceId());
               }

               if (this.animationController != null && !this.animationController.finished) {
                  if (MapData.currentMap > 28) {
                     graphics.translate(MapScreen.camera.offsetX, MapScreen.camera.offsetY);
                  }

                  this.animationController.drawAnimation(graphics, this.storyData.skillStats[this.storyIndex] >> 8 & 255, this.enemyPartyStats.getMapX() - MapScreen.camera.getX(), this.enemyPartyStats.getMapY() - MapScreen.camera.getY());
                  if (MapData.currentMap > 28) {
                     graphics.translate(-MapScreen.camera.offsetX, -MapScreen.camera.offsetY);
                  }
               }

               if (this.animationController.finished) {
                  if (this.dialog.drawAnimated(graphics, this.dialogHeight, 8)) {
                     return;
                  }

                  if (this.enemyPortrait != null) {
                     // Face ids 3, 6, 14 and 18 go at the left and every other face id at the
                     // right.
                     switch (this.enemyPartyStats.getFaceId()) {
                        case 3:
                        case 6:
                        case 14:
                        case 18:
                           graphics.drawImage(this.enemyPortrait, 0, this.dialog.slideY, 36);
                           break;
                        default:
                           graphics.drawImage(this.enemyPortrait, GameCanvas.screenWidth - 4, this.dialog.slideY, 40);
                     }
                  }

                  if (this.textRenderer == null) {
                     this.textRenderer = new HudPanel();
                     if (this.speakerFrame == null) {
                        this.speakerFrame = ImageCache2.createImage("/res/part/yf");
                     }
                  }

                  graphics.setColor(8464399);
                  this.textRenderer.drawLabel(graphics, this.speakerFrame, this.enemyPartyStats.getName(), this.dialog.left + 6, this.dialog.slideY - 12);
                  TextLayout.drawPagedText(graphics, 20, this.dialog.slideY + 16, GameCanvas.screenWidth - 20, this.dialogHeight - (this.lineHeight + 2 << 1), this.storyData.descriptions[this.storyIndex], 8464399);
               }
         }
      }

   }

   /**
    * Acts only once the panel is neither opening nor still open, which happens after onKeyPressed
    * clears dialog.opening and the panel has slid away. The mode then decides the next scene.
    */
   public final void tick() {
      if (!this.dialog.opening && this.dialog.openAmount <= 0) {
         if (this.playerStats != null && this.playerStats.changed) {
            this.playerStats.changed = false;
         }

         if (this.storyData != null) {
            // Before the hand-off, the script's count goes into the phase's pairValues, 208 in the
            // phase's level table becomes 528, and a positive growthStats[2] becomes the party
            // rank.
            if (this.playerStats.getParty().levelTable[GameState2.phase] == 208) {
               this.playerStats.getParty().levelTable[GameState2.phase] = 528;
            }

            this.playerStats.getParty().pairValues[GameState2.phase] = this.storyData.count;
            ActionController.active = false;
            if (this.storyData.growthStats[2] > 0) {
               this.playerStats.getParty().rank = (byte)this.storyData.growthStats[2];
            }

            // highlightBox is shown again when the first level-table entry is 268, or after an
            // experience payment on opcode 95 set pendingAction to 100.
            if (this.playerStats.getParty().levelTable[0] == 268 || this.pendingAction == 100) {
               this.highlightBox.visible = true;
            }
         }

         if (GameState2.mode == 1) {
            // Mode 1 builds a random enemy. First it records the highlight box position, with 30
            // added to Y, and its sequence in the party fields healthMax, energyMax and bonus.
            this.playerStats.getParty().healthMax = this.highlightBox.getPosX();
            this.playerStats.getParty().energyMax = this.highlightBox.getPosY() + 30;
            this.playerStats.getParty().bonus = this.highlightBox.getSequence();
            int playerLevel = this.playerStats.getLevel();
            int sign = 1;
            if (TextLayout.randomRange(0, 1) == 0) {
               sign = -1;
            }

            // pick an enemy level around the player's level
            int targetLevel;
            // For example, level 3 stays 3; level 8 gives (8 >> 1) ± 1 = 3 or 5; level 15 gives 10
            // or 20; level 45 gives 35 or 55; level 65 gives 110 or 150; and level 90 gives 220 or
            // 320.
            if (playerLevel <= 10) {
               if (playerLevel < 4) {
                  targetLevel = playerLevel;
               } else {
                  targetLevel = (playerLevel >> 1) + sign;
               }
            } else if (playerLevel <= 20) {
               targetLevel = playerLevel + sign * 5;
            } else if (playerLevel <= 30) {
               targetLevel = playerLevel + sign * 5;
            } else if (playerLevel <= 40) {
               targetLevel = playerLevel + sign * 10;
            } else if (playerLevel <= 50) {
               targetLevel = playerLevel + sign * 10;
            } else if (playerLevel <= 60) {
               targetLevel = (playerLevel << 1) + sign * 20;
            } else if (playerLevel <= 70) {
               targetLevel = (playerLevel << 1) + sign * 20;
            } else if (playerLevel <= 80) {
               targetLevel = (playerLevel << 1) + sign * 20;
            } else {
               targetLevel = playerLevel * 3 + sign * 50;
            }

            int tier;
            // Tier 1 covers target levels up to 9, tier 2 covers 10 to 81, and tier 3 covers
            // anything higher. The grade divides by 1, 9 or 81 respectively, so a target of 20
            // gives tier 2, grade 2, and 150 gives tier 3, grade 1.
            if (targetLevel <= 9) {
               tier = 1;
            } else if (targetLevel > 9 && targetLevel <= 81) {
               tier = 2;
            } else {
               tier = 3;
            }

            int grade;
            switch (tier) {
               case 1:
                  grade = targetLevel;
                  break;
               case 2:
                  grade = targetLevel / 9;
                  break;
               default:
                  grade = targetLevel / 81;
            }

            int monsterType;
            if (this.monsterId == 0) {
               monsterType = TextLayout.randomRange(0, 43) + 20;
            } else {
               monsterType = this.monsterId;
            }

            int slotRow;
            // Each map group has its own roll table for the slot row, and maps not listed always
            // use row 0.
            switch (MapData.currentMap) {
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 15:
                  // Six even bands of 20, so a roll of 65 gives 65 / 20 = row 3.
                  slotRow = TextLayout.randomRange(0, 119) / 20;
                  break;
               case 8:
               case 9:
               case 10:
               case 13:
               case 14:
               case 18:
               case 19:
               case 20:
               case 23: {
                  int roll;
                  // Rolls up to 24 give row 0. Above that, bands of 18 follow, so 30 gives row 1,
                  // 50 row 2 and 100 row 5.
                  if ((roll = TextLayout.randomRange(0, 119)) > 24) {
                     slotRow = roll <= 42 ? 1 : roll <= 60 ? 2 : roll <= 78 ? 3 : roll <= 96 ? 4 : 5;
                     break;
                  }

                  slotRow = 0;
                  break;
               }
               case 11:
               case 12:
               case 21:
               case 22: {
                  int roll;
                  // Rolls up to 16 give row 0. Row 2 has the widest band, 33 to 72, so 50 gives
                  // row 2.
                  if ((roll = TextLayout.randomRange(0, 119)) > 16) {
                     slotRow = roll <= 32 ? 1 : roll <= 72 ? 2 : roll <= 88 ? 3 : roll <= 104 ? 4 : 5;
                     break;
                  }

                  slotRow = 0;
                  break;
               }
               case 16:
               case 17:
               case 27: {
                  int roll;
                  // Rolls up to 17 give row 0. Row 4 spans 69 to 104, so 90 gives row 4.
                  if ((roll = TextLayout.randomRange(0, 119)) > 17) {
                     slotRow = roll <= 34 ? 1 : roll <= 51 ? 2 : roll <= 68 ? 3 : roll <= 104 ? 4 : 5;
                     break;
                  }

                  slotRow = 0;
                  break;
               }
               case 24:
               case 25:
               case 26: {
                  int roll;
                  if ((roll = TextLayout.randomRange(0, 119)) > 17) {
                     slotRow = roll <= 34 ? 1 : roll <= 51 ? 2 : roll <= 68 ? 3 : roll <= 104 ? 4 : 5;
                     break;
                  }

                  slotRow = 0;
                  break;
               }
               default:
                  slotRow = 0;
            }

            byte typeId = 0;
            switch (tier) {
               case 1:
                  // Row and tier together pick the type id, with a random column within the row
                  // for tiers 1 and 2.
                  typeId = this.slotIds[slotRow][TextLayout.randomRange(0, 2)];
                  break;
               case 2:
                  typeId = this.slotIdsSmall[slotRow][TextLayout.randomRange(0, 1)];
                  break;
               case 3:
                  typeId = this.fallbackIds[slotRow];
                  break;
               default:
            }

            Character monster = new Character(monsterType, typeId, grade, tier);
            // Max HP and max MP each grow by (roll + 2) * grade, so a roll of 1 at grade 3 adds 9.
            // HP is then filled to the new maximum.
            monster.setMaxHp(monster.getMaxHp() + (TextLayout.randomRange(0, 3) + 2) * grade);
            monster.setHp(monster.getMaxHp());
            monster.setMaxMp(monster.getMaxMp() + (TextLayout.randomRange(0, 3) + 2) * grade);
            monster.setExp(20);
            PlayerStats enemyParty;
            (enemyParty = new PlayerStats(1)).getParty().effectList().addElement(monster);
            enemyParty.getParty().effectAt(0).setLimit(100);
            PlayerStats.applyTypeBonus(enemyParty.getParty().effectAt(0));
            enemyParty.loadCharacter(0);
            monster.setGrade(grade);
            monster.setCoins(tier);
            enemyParty.setLevel(grade);

            // Up to three followers are added, taken from the leader's base stats at spareA
            // onward; the loop stops at the first zero. Each follower gets 10 experience.
            for(int slot = 0; slot < 3 && enemyParty.getParty().effectAt(0).getBaseStat(Character.spareA + slot) != 0; ++slot) {
               enemyParty.getParty().addEffect(enemyParty.getParty().effectAt(0).getBaseStat(Character.spareA + slot));
               enemyParty.getParty().effectAt(slot + 1).setExp(10);
            }

            // With followers, the leader is moved to the end of the list, so [M, A, B] becomes [A,
            // B, M].
            if (enemyParty.getParty().effectList().size() > 1) {
               enemyParty.getParty().effectList().addElement(enemyParty.getParty().effectAt(0));
               enemyParty.getParty().effectList().removeElementAt(0);
            }

            // The battle is entered with the player's action count cleared. releaseResources keeps
            // only the panel frame images cached, and reset drops the camera and both party
            // references held by this scene.
            SceneManager.pushScene((Scene)null);
            this.playerStats.setActionCount(0);
            releaseResources();
            SceneManager.reset(new BattleScene(this.playerStats, enemyParty, this.playerStats.getSubMode()));
            this.reset();
         } else if (GameState2.mode == 2) {
            SceneManager.pushScene((Scene)null);
            // Mode 2 fights the script's enemy party. The action count survives only when the
            // action total is 529 to 531; otherwise it is cleared.
            if (this.playerStats.getActionTotal() < 529 || this.playerStats.getActionTotal() > 531) {
               this.playerStats.setActionCount(0);
            }

            releaseResources();
            SceneManager.reset(new BattleScene(this.playerStats, this.enemyPartyStats, this.playerStats.getSubMode()));
            this.reset();
         } else {
            // For other modes the previous scene comes back. A first level-table entry of 258
            // first switches GameState2.mode to 100.
            if (this.playerStats != null && this.playerStats.getParty().levelTable[0] == 258) {
               GameState2.mode = 100;
            }

            if (this.speakerSide == 0) {
               SceneManager.pushScene((Scene)null);
            } else if (this.speakerSide == 1) {
               SceneManager.pushScene((Scene)null);
               SceneManager.changeScene((Scene)null);
            }

            // Releases the frame and label images that load and render cached.
            ImageCache2.removeImage("/res/rfont/24");
            ImageCache2.removeImage("/res/part/9G");
            ImageCache2.removeImage("/res/part/9GT");
            ImageCache2.removeImage("/res/rfont/7");
            if (this.portraitId == 10) {
               GameState2.dirty = true;
            }

         }
      }
   }

   /**
    * Key codes come in pairs that do the same thing. 2/65536 moves the challenge selection up,
    * 128/131072 moves it down, 8/262144 and 32/524288 pick the first or second button,
    * 16/4096/32768 confirm, and 8192 closes choice panels.
    */
   public final void onKeyPressed(int key) {
      // Keys are ignored while the panel reports finished, after the scene finished, or while an
      // entry animation plays.
      if (this.dialog != null && this.dialog.isFinished()) {
         return;
      }

      if (this.finished) {
         return;
      }

      if (this.animationController != null && !this.animationController.finished) {
         return;
      }

      switch (key) {
         case 2:
         case 65536:
            if (this.storyData != null && (this.storyData.skillStats[this.storyIndex] & 255) == 96 && this.inputState > 0) {
               --this.inputState;
            }
            break;
         case 8:
         case 262144:
            // On the challenge entry the side keys do nothing; elsewhere they only change the
            // selection.
            if (this.storyData != null && (this.storyData.skillStats[this.storyIndex] & 255) == 96) {
               return;
            }

            if (this.inputState > 0) {
               this.inputState = 0;
               return;
            }
            break;
         case 16:
         case 4096:
         case 32768:
            // Confirm acts on the script only when the current line is fully shown on the last
            // page. Otherwise the branches below first finish the line and then turn the page.
            if (TextLayout.lineDone && TextLayout.pageIndex == TextLayout.pageCount - 1) {
               if (this.storyData != null) {
                  // Entries that are not two-button choices, which includes the challenge entry,
                  // are handled here.
                  if ((this.storyData.skillStats[this.storyIndex] & 255) != 198 && (this.storyData.skillStats[this.storyIndex] & 255) != 97 && (this.storyData.skillStats[this.storyIndex] & 255) != 95) {
                     if ((this.storyData.skillStats[this.storyIndex] & 255) == 96) {
                        // The challenge pick sets mode 2 and gives the enemy's fourth member a
                        // limit of 200, 300 or 500. It stores 771, 772 or 773 in level-table entry
                        // 2 and as the action count, sets the last enemy member's loyalty to -1
                        // and starts the battle.
                        GameState2.mode = 2;
                        switch (this.inputState) {
                           case 0:
                              this.enemyPartyStats.getParty().effectAt(3).setLimit(200);
                              this.enemyPartyStats.selectCharacter(3);
                              this.playerStats.getParty().levelTable[2] = 771;
                              this.playerStats.setActionCount(771);
                              this.enemyPartyStats.getParty().effectAt(this.enemyPartyStats.getParty().effectCount() - 1).setLoyalty(-1);
                              releaseResources();
                              SceneManager.reset(new BattleScene(this.playerStats, this.enemyPartyStats, this.playerStats.getSubMode()));
                              this.reset();
                              return;
                           case 1:
                              this.enemyPartyStats.getParty().effectAt(3).setLimit(300);
                              this.enemyPartyStats.selectCharacter(3);
                              this.playerStats.getParty().levelTable[2] = 772;
                              this.playerStats.setActionCount(772);
                              this.enemyPartyStats.getParty().effectAt(this.enemyPartyStats.getParty().effectCount() - 1).setLoyalty(-1);
                              releaseResources();
                              SceneManager.reset(new BattleScene(this.playerStats, this.enemyPartyStats, this.playerStats.getSubMode()));
                              this.reset();
                              return;
                           case 2:
                              this.enemyPartyStats.getParty().effectAt(3).setLimit(500);
                              this.enemyPartyStats.selectCharacter(3);
                              this.playerStats.getParty().levelTable[2] = 773;
                              this.playerStats.setActionCount(773);
                              releaseResources();
                              this.enemyPartyStats.getParty().effectAt(this.enemyPartyStats.getParty().effectCount() - 1).setLoyalty(-1);
                              SceneManager.reset(new BattleScene(this.playerStats, this.enemyPartyStats, this.playerStats.getSubMode()));
                              this.reset();
                              return;
                           default:
                              return;
                        }
                     }

                     ++this.storyIndex;
                     // An opcode-98 entry is skipped over, and pendingAction 1 is recorded for the
                     // early-end path.
                     if (this.storyIndex < 19 && (this.storyData.skillStats[this.storyIndex] & 255) == 98) {
                        ++this.storyIndex;
                        this.pendingAction = 1;
                     }

                     // Moving past the closing entry ends the scene. With an enemy present, the
                     // phase's level-table entry is incremented first.
                     if (this.storyIndex > 19) {
                        this.storyIndex = 19;
                        this.dialog.opening = false;
                        this.finished = true;
                        if (this.enemyPartyStats != null) {
                           ++this.playerStats.getParty().levelTable[GameState2.phase];
                        }

                        return;
                     }

                     // opcode 99 applies one scripted reward per step
                     if ((this.storyData.skillStats[this.storyIndex] & 255) == 99) {
                        this.dialog.centerY = GameCanvas.screenHeight >> 1;
                        byte op = this.opIndex;
                        // Bits 12 to 15 of the code select the kind and the low byte is the
                        // argument. For kind 1, bits 8 to 11 give a quantity, so 4869 (0x1305)
                        // adds item 5 with quantity 3. Kind 3 adds the low 12 bits as experience.
                        switch (this.storyData.levelCodes[op] >>> 12 & 15) {
                           case 1:
                              this.playerStats.getParty().addItem(this.codeArgument(op), this.storyData.levelCodes[op] >>> 8 & 15);
                              break;
                           case 2:
                              // When the script count is 6 or 8, the first party member whose
                              // attack stat equals the argument is removed. For other counts a new
                              // member of that id joins.
                              if (this.storyData.count == 6 || this.storyData.count == 8) {
                                 this.highlightBox.focused = false;
                                 Unit party = this.playerStats.getParty();
                                 int itemId = this.codeArgument(op);

                                 for(int index = 0; index < party.effectCount(); ++index) {
                                    if (party.effectAt(index).getBaseStat(Character.attack) == itemId) {
                                       party.effectList().removeElementAt(index);
                                       break;
                                    }
                                 }
                              } else {
                                 this.playerStats.getParty().effectList().addElement(new Character(this.codeArgument(op), 0));
                              }

                              this.portraitId = 10;
                              break;
                           case 3:
                              this.playerStats.setExp(this.playerStats.getExp() + (this.storyData.levelCodes[op] & 4095));
                              break;
                           case 4:
                              // Raises base HP and the HP buffer by the argument, and raises each
                              // of six other base stats by 2.
                              this.playerStats.addBaseHp(this.codeArgument(op));
                              this.playerStats.addHpBuffer(this.codeArgument(op));
                              this.playerStats.addAccuracyBase(2);
                              this.playerStats.addDefenseBase(2);
                              this.playerStats.addSpeedBase(2);
                              this.playerStats.addLuckBase(2);
                              this.playerStats.addAttackBase(2);
                              this.playerStats.addMagicBase(2);
                              break;
                           default:
                        }

                        ++this.opIndex;
                        return;
                     }

                     // The panel is moved to the vertical middle for choice entries. 198 and 95
                     // also turn off auto-scroll so the text waits for the reader.
                     if ((this.storyData.skillStats[this.storyIndex] & 255) == 198 || (this.storyData.skillStats[this.storyIndex] & 255) == 95) {
                        TextLayout.autoScroll = false;
                        this.dialog.centerY = GameCanvas.screenHeight >> 1;
                        return;
                     }

                     if ((this.storyData.skillStats[this.storyIndex] & 255) == 97 || (this.storyData.skillStats[this.storyIndex] & 255) == 96) {
                        this.dialog.centerY = GameCanvas.screenHeight >> 1;
                        return;
                     }

                     // When the new entry carries an animation byte, the controller is restarted
                     // from frame 0. Render then plays it before the text, and keys are ignored
                     // until it ends.
                     if (this.storyIndex < 19 && (this.storyData.skillStats[this.storyIndex] & '\uff00') > 0) {
                        this.animationController.finished = false;
                        this.animationController.frameTick = 0;
                        this.animationController.frameIndex = 0;
                        this.animationController.sprite = null;
                     }

                     // An entry with no text ends the script early. If the closing entry has text,
                     // it is shown next and stored with a leading "Y" in the party field for the
                     // current phase: title for phase 0, subtitle for 1 and 2, footer for 3, hint
                     // for 4 and remark for 5. Phases 3 to 5 also get a trailing newline.
                     if (this.storyIndex != 19 && this.storyData.descriptions[this.storyIndex].equals("null")) {
                        if (!this.storyData.descriptions[19].equals("null")) {
                           this.storyIndex = 19;
                           this.dialog.centerY = GameCanvas.screenHeight >> 1;
                           switch (GameState2.phase) {
                              case 0:
                                 this.playerStats.getParty().titleText = null;
                                 this.playerStats.getParty().titleText = "Y" + this.storyData.descriptions[this.storyIndex];
                                 break;
                              case 1:
                              case 2:
                                 this.playerStats.getParty().subtitle = null;
                                 this.playerStats.getParty().subtitle = "Y" + this.storyData.descriptions[this.storyIndex];
                                 break;
                              case 3:
                                 this.playerStats.getParty().footer = null;
                                 this.playerStats.getParty().footer = "Y" + this.storyData.descriptions[this.storyIndex] + "\n";
                                 break;
                              case 4:
                                 this.playerStats.getParty().hint = null;
                                 this.playerStats.getParty().hint = "Y" + this.storyData.descriptions[this.storyIndex] + "\n";
                                 break;
                              case 5:
                                 this.playerStats.getParty().remark = null;
                                 this.playerStats.getParty().remark = "Y" + this.storyData.descriptions[this.storyIndex] + "\n";
                           }

                           return;
                        }

                        // Otherwise the script count chooses the exit. Counts 2 and 8 start a
                        // battle against the enemy party, and count 4 moves to the map in
                        // levelCodes[1] with fixed party positions 112 and 144.
                        if (this.storyData.count != 2 && this.storyData.count != 8) {
                           if (this.storyData.count == 4) {
                              if (this.enemyPartyStats != null) {
                                 ++this.playerStats.getParty().levelTable[GameState2.phase];
                              }

                              this.playerStats.getParty().healthMax = 112;
                              this.playerStats.getParty().energyMax = 144;
                              MapData.currentMap = (byte)this.storyData.levelCodes[1];
                              ResourceCache.clear();
                              SceneManager.reset(new MapScreen(this.playerStats));
                              this.reset();
                              return;
                           }

                           // Count 7 sets the phase's level-table entry to 271 and then switches
                           // to phase 1. There it opens StoryScreen on map 29 with pairValues set
                           // to 2 and clears both caches.
                           if (this.storyData.count == 7) {
                              this.playerStats.getParty().levelTable[GameState2.phase] = 271;
                              GameState2.phase = 1;
                              this.playerStats.getParty().pairValues[GameState2.phase] = 2;
                              SceneManager.reset(new StoryScreen(this.playerStats, 2, 14));
                              ImageCache2.clearImages();
                              ResourceCache.clear();
                              GameState2.phase = 1;
                              MapData.currentMap = 29;
                              this.playerStats = null;
                              this.enemyPartyStats = null;
                              return;
                           }

                           this.dialog.opening = false;
                           this.finished = true;
                           // After a skipped opcode-98 entry, the script ends in a battle. The
                           // enemy leader is set to 200 HP, and the player's action count is set
                           // from the phase's level-table entry.
                           if (this.pendingAction == 1) {
                              ImageCache2.clearImages();
                              this.playerStats.getParty().addEffect(2);
                              this.textRenderer = null;
                              this.playerStats.setActionCount(this.playerStats.getParty().levelTable[GameState2.phase]);
                              this.enemyPartyStats.getParty().effectAt(this.enemyPartyStats.getParty().effectCount() - 1).setLoyalty(-1);
                              releaseResources();
                              this.enemyPartyStats.getParty().effectAt(0).setMaxHp(200);
                              this.enemyPartyStats.getParty().effectAt(0).setHp(200);
                              this.enemyPartyStats.setBaseHp(200);
                              this.enemyPartyStats.setHp(200);
                              SceneManager.reset(new BattleScene(this.playerStats, this.enemyPartyStats, this.playerStats.getSubMode()));
                              this.reset();
                              return;
                           }

                           if (this.enemyPartyStats != null) {
                              ++this.playerStats.getParty().levelTable[GameState2.phase];
                           }
                           return;
                        }

                        this.playerStats.setActionCount(this.playerStats.getParty().levelTable[GameState2.phase]);
                        this.enemyPartyStats.getParty().effectAt(this.enemyPartyStats.getParty().effectCount() - 1).setLoyalty(-1);
                        releaseResources();
                        SceneManager.reset(new BattleScene(this.playerStats, this.enemyPartyStats, this.playerStats.getSubMode()));
                        this.reset();
                        return;
                     }
                  } else {
                     // Two-button choice handling. The party position is taken from highlightBox,
                     // shifted 8 pixels left for opcodes 95 and 97 or 26 pixels right for 198,
                     // with 30 added to Y.
                     ActionController.active = false;
                     this.playerStats.getParty().bonus = 0;
                     if ((this.storyData.skillStats[this.storyIndex] & 255) < 98) {
                        this.playerStats.getParty().healthMax = this.highlightBox.getPosX() - 8;
                     } else {
                        this.playerStats.getParty().healthMax = this.highlightBox.getPosX() + 26;
                     }

                     this.playerStats.getParty().energyMax = this.highlightBox.getPosY() + 30;
                     switch (this.inputState) {
                        case 0:
                           // First option: 198 only records pendingAction 55, while 97 closes the
                           // panel and starts the battle with the phase's level-table entry as the
                           // action count.
                           if ((this.storyData.skillStats[this.storyIndex] & 255) == 198) {
                              this.pendingAction = 55;
                              return;
                           }

                           if ((this.storyData.skillStats[this.storyIndex] & 255) == 97) {
                              ImageCache2.clearImages();
                              this.textRenderer = null;
                              this.dialog.opening = false;
                              this.finished = true;
                              this.playerStats.setActionCount(0);
                              this.playerStats.setActionCount(this.playerStats.getParty().levelTable[GameState2.phase]);
                              releaseResources();
                              SceneManager.reset(new BattleScene(this.playerStats, this.enemyPartyStats, this.playerStats.getSubMode()));
                              this.reset();
                              return;
                           }

                           if ((this.storyData.skillStats[this.storyIndex] & 255) == 95) {
                              // With a kind of 3 in levelCodes[0], levelCodes[1] is an experience
                              // cost. If the player can pay, it is deducted and the next entry
                              // follows. Otherwise three entries are skipped, the phase's
                              // level-table entry is decremented and the count becomes 1.
                              if (this.storyData.levelCodes[0] == 3) {
                                 if (this.playerStats.getExp() >= this.storyData.levelCodes[1]) {
                                    this.playerStats.setExp(this.playerStats.getExp() - this.storyData.levelCodes[1]);
                                    ++this.storyIndex;
                                    this.pendingAction = 100;
                                    return;
                                 }

                                 this.storyIndex += 3;
                                 this.dialog.centerY = GameCanvas.screenHeight - (this.dialogHeight >> 1) - 4;
                                 --this.playerStats.getParty().levelTable[GameState2.phase];
                                 this.storyData.count = 1;
                                 return;
                              }

                              // With kind 4 the first option jumps to entry 13, and with any other
                              // kind it moves to the next entry with the panel back at the bottom.
                              if (this.storyData.levelCodes[0] == 4) {
                                 this.storyIndex = 13;
                                 return;
                              }

                              ++this.storyIndex;
                              this.dialog.centerY = GameCanvas.screenHeight - (this.dialogHeight >> 1) - 4;
                              return;
                           }
                           break;
                        // Second option: the panel returns to the bottom with auto-scroll on. 198
                        // records pendingAction 1, 97 sets count 1 and decrements the phase entry,
                        // and both then move to the next entry.
                        case 1:
                           TextLayout.autoScroll = true;
                           this.dialog.centerY = GameCanvas.screenHeight - (this.dialogHeight >> 1) - 4;
                           if ((this.storyData.skillStats[this.storyIndex] & 255) == 198) {
                              this.pendingAction = 1;
                           } else if ((this.storyData.skillStats[this.storyIndex] & 255) == 97) {
                              this.storyData.count = 1;
                              --this.playerStats.getParty().levelTable[GameState2.phase];
                           } else if ((this.storyData.skillStats[this.storyIndex] & 255) == 95) {
                              // On opcode 95 the second option ends the scene, after setting count
                              // 1 for kind 3. Kind 4 instead moves to the next entry without
                              // ending.
                              if (this.storyData.levelCodes[0] == 3) {
                                 this.dialog.centerY = GameCanvas.screenHeight >> 1;
                                 this.storyData.count = 1;
                              } else if (this.storyData.levelCodes[0] == 4) {
                                 ++this.storyIndex;
                                 return;
                              }

                              this.textRenderer = null;
                              this.dialog.opening = false;
                              this.finished = true;
                              return;
                           }

                           ++this.storyIndex;
                           break;
                        default:
                     }
                  }

                  return;
               }

               // Without a script, confirming on the last page closes the panel and ends the
               // scene.
               this.dialog.opening = false;
               this.finished = true;
               return;
            }

            // The first confirm completes a line still being revealed, and the next one turns the
            // page. pageIndex stays on the last page.
            if (!TextLayout.lineDone) {
               TextLayout.lineDone = true;
               return;
            }

            if (++TextLayout.pageIndex > TextLayout.pageCount - 1) {
               TextLayout.pageIndex = TextLayout.pageCount - 1;
               return;
            }
            break;
         case 32:
         case 524288:
            if (this.storyData != null && (this.storyData.skillStats[this.storyIndex] & 255) == 96) {
               return;
            }

            if (this.inputState < 1) {
               this.inputState = 1;
               return;
            }
            break;
         case 128:
         case 131072:
            if (this.storyData != null && (this.storyData.skillStats[this.storyIndex] & 255) == 96) {
               if (this.inputState < 2) {
                  ++this.inputState;
               }
               return;
            }
            break;
         // On choice and challenge entries this key closes the panel without applying a choice, so
         // tick takes the mode's exit. On other script entries it does nothing.
         case 8192:
            if (this.storyData != null) {
               switch (this.storyData.skillStats[this.storyIndex] & 255) {
                  case 95:
                  case 96:
                  case 97:
                     this.dialog.opening = false;
                     break;
                  default:
                     return;
               }
            }
      }

   }

   /**
    * Low byte of a level code, the item or member id for reward steps.
    */
   private int codeArgument(int index) {
      return this.storyData.levelCodes[index] & 255;
   }

   /**
    * Draws a fixed speaker's entry. The animation is anchored at highlightBox2 when there is no
    * enemy, shifted 5 pixels right, or at the enemy's map position otherwise. Once it ends, the
    * portrait goes at the right for side 0 or at the left for side 1, followed by the name label
    * and the entry text.
    */
   private void drawPortrait(Graphics graphics, Image image, String name, int side) {
      if (this.animationController != null && !this.animationController.finished) {
         if (MapData.currentMap > 28) {
            graphics.translate(MapScreen.camera.offsetX, MapScreen.camera.offsetY);
         }

         if (this.enemyPartyStats == null) {
            this.animationController.drawAnimation(graphics, this.storyData.skillStats[this.storyIndex] >> 8 & 255, this.highlightBox2.getPosX() - MapScreen.camera.getX() + 5, this.highlightBox2.getPosY() - MapScreen.camera.getY());
         } else {
            this.animationController.drawAnimation(graphics, this.storyData.skillStats[this.storyIndex] >> 8 & 255, this.enemyPartyStats.getMapX() - MapScreen.camera.getX(), this.enemyPartyStats.getMapY() - MapScreen.camera.getY());
         }

         if (MapData.currentMap > 28) {
            graphics.translate(-MapScreen.camera.offsetX, -MapScreen.camera.offsetY);
         }
      }

      if (this.animationController.finished) {
         if (this.dialog.drawAnimated(graphics, this.dialogHeight, 8)) {
            return;
         }

         switch (side) {
            case 0:
               graphics.drawImage(image, GameCanvas.screenWidth - 4, this.dialog.slideY, 40);
               break;
            case 1:
               graphics.drawImage(image, 0, this.dialog.slideY, 36);
         }

         if (this.textRenderer == null) {
            this.textRenderer = new HudPanel();
            if (this.speakerFrame == null) {
               this.speakerFrame = ImageCache2.createImage("/res/part/yf");
            }
         }

         graphics.setColor(8464399);
         this.textRenderer.drawLabel(graphics, this.speakerFrame, name, this.dialog.left + 6, this.dialog.slideY - 12);
         TextLayout.drawPagedText(graphics, 20, this.dialog.slideY + 16, GameCanvas.screenWidth - 20, this.dialogHeight - (this.lineHeight + 2 << 1), this.storyData.descriptions[this.storyIndex], 8464399);
      }

   }

   /**
    * Drops the camera and both party references after this scene has handed control to another.
    * The count-7 exit clears the party fields directly instead.
    */
   private void reset() {
      if (MapScreen.camera != null) {
         MapScreen.camera = null;
      }

      this.playerStats = null;
      this.enemyPartyStats = null;
   }

   /**
    * Empties both caches but reloads the two panel frame images straight away, since the next
    * scene's panel draws with them.
    */
   private static void releaseResources() {
      ImageCache2.clearImages();
      ImageCache2.loadImage("/res/part/9G");
      ImageCache2.loadImage("/res/part/9GT");
      ResourceCache.clear();
   }
}
