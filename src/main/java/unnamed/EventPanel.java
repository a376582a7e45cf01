/*
 * Shows a dialog panel with an optional portrait, speaker plate, paged text, gem rewards or choice
 * menus, and turns the player's answers into game effects such as battles, rewards, map changes
 * and story-progress updates. Each constructor picks a variant, and onShow builds the Panel and
 * resets the shared GlyphRenderer paging, so it has to run before onPaint or onUpdate touch the
 * panel. Script panels walk slot through the StageDataLoader's commands, lines and params:
 * onKeyPressed advances slot and applies choices, and onPaint draws the speaker or dialog chosen
 * by the current command. An Animator blocks input while a command's high byte plays an animation.
 * Once the panel has closed, onUpdate applies the remaining effects, which may build a random
 * opponent and reset the scene stack to a BattleScene.
 */
package unnamed;

import engineModule.Scene;
import engineModule.SceneStack;
import engineModule.Display2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance is used once: finished blocks all later key input, and clearRefs drops session and
 * target once a new scene has taken over.
 */
public final class EventPanel
extends Scene {
    /**
     * Inset in pixels; panelWidth subtracts it three times, so a 240-pixel screen gives a
     * 228-pixel panel, and the Panel is built with it as its first argument.
     */
    private byte margin;
    private int panelWidth;
    /**
     * Set in onShow to five rows of lineHeight + 2 pixels, e.g. 90 for a 16-pixel font; the text
     * boxes use it minus two rows, leaving three rows for text.
     */
    private int panelHeight;
    /**
     * Created on the first onShow only; onUpdate reads panel.open and panel.progress without a
     * null check, so the scene must be shown before it is updated.
     */
    private Panel panel;
    /**
     * Cached from Display2.fontHeight at construction; the row pitch used throughout is lineHeight
     * + 2.
     */
    private int lineHeight;
    /**
     * True only for the script constructor; it sends onPaint through the slot-driven command
     * branches instead of the fixed-text branch and makes onShow create the Animator.
     */
    private boolean narrationMode;
    /**
     * 1 hides the speaker label plate in onPaint; 0 lets onShow move the panel near the screen
     * bottom. The constructors that take a label leave it at 0 so the label is drawn.
     */
    private byte mode;
    /**
     * Body text for the non-script path; the encounter constructor fills it with $ tokens that are
     * handed to GlyphRenderer.drawText unchanged.
     */
    private String text;
    /**
     * Latch that command 0 in onPaint sets to 1, so the roster title text is written at most once
     * even though onPaint runs on every frame.
     */
    private byte state;
    /**
     * Current script position, an index into script.commands and script.lines; 19 is the closing
     * line, and onKeyPressed puts slot back to 19 when a step goes past it.
     */
    private byte slot;
    /**
     * Portrait for the fixed-text constructors, loaded from /res/body/ plus the kind number.
     */
    private Image portrait;
    /**
     * Speaker portraits for script commands; each is loaded from /res/body/ on the first frame it
     * is needed and then reused.
     */
    private Image lilithPortrait;
    private Image maroniPortrait;
    private Image targetPortrait;
    private Image saraPortrait;
    private Image primaryPortrait;
    private Image secondaryPortrait;
    private Image defaultPortrait;
    /**
     * The player character; roster progress, position, money and stats all change through it.
     * clearRefs sets it to null after a scene switch.
     */
    private PlayerCharacter session;
    /**
     * Opponent or speaking character; script battles pass it to BattleScene, and the default
     * speaker branch draws its sprite portrait and its name.
     */
    private PlayerCharacter target;
    /**
     * Set whenever input closes the panel; from then on onKeyPressed ignores every key.
     */
    private boolean finished;
    /**
     * Source of commands, lines, params, rewards and type for script panels; it is null for every
     * other constructor, and that is how onKeyPressed tells the two kinds of panel apart.
     */
    private StageDataLoader script;
    /**
     * Animation played before a line whose command has a nonzero high byte; while done is false,
     * onKeyPressed ignores input and the panel stays hidden.
     */
    private Animator prevAnchor;
    /**
     * World object used to place the player after encounters and choices and to position narration
     * animations; onUpdate raises eventReady on it.
     */
    private Anchor anchor;
    /**
     * Second anchor; drawPortrait plays the animation at its position, shifted 5 pixels right,
     * when there is no target.
     */
    private Anchor stub;
    /**
     * Draws label plates, button pairs and the choice cursor; it is created lazily together with
     * cursorIcon.
     */
    private FrameDrawer panelRenderer;
    /**
     * Image from /res/part/bf drawn behind the highlighted button of a two-way choice; once it is
     * non-null the choice assets count as loaded.
     */
    private Image nameplateIcon;
    /**
     * Image from /res/part/m, used both as the more-pages indicator and as the choice cursor.
     */
    private Image confirmIcon;
    /**
     * Image from /res/part/yf drawn behind label plates and unselected buttons.
     */
    private Image cursorIcon;
    /**
     * Portrait number for the fixed-text constructors, which also decides the portrait side; a
     * card reward sets it to 10, and onUpdate then sets Globals.cardObtained.
     */
    private byte kind;
    /**
     * Portrait side for kinds outside the fixed left-side list: 0 puts it at the right edge, 1 at
     * the left edge. onUpdate also calls switchTo(null) only for layout 1.
     */
    private byte layout;
    /**
     * Resource paths of the two button captions; the same paths are preloaded and then fetched as
     * images on every frame.
     */
    private String[] choiceLabels;
    /**
     * Highlighted choice: 0 or 1 in two-way dialogs, 0 to 2 in the command 96 menu.
     */
    private byte selectedChoice;
    /**
     * Cursor position, stored through a short cast while the selected choice is drawn and read by
     * drawAt on the same frame.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Button width used for spacing: buttons sit (gapWidth + 2) * 3 = 171 pixels apart.
     */
    private byte gapWidth;
    /**
     * Index into script.params for the next command 99 reward; it starts at 1 and grows by one for
     * each reward step.
     */
    private byte stepIndex;
    /**
     * Captions of the three command 96 menu rows, drawn centred in row order.
     */
    private String[] menuItems;
    /**
     * Encounter card types for tier 1, one row for each row index 0 to 5 with three choices each;
     * row 2, for example, yields 26, 29 or 30.
     */
    private byte[][] cardTable3;
    /**
     * Tier 2 card types, two for each row.
     */
    private byte[][] cardTable2;
    /**
     * Tier 3 card type, one for each row, indexed directly by row.
     */
    private byte[] cardTable1;
    /**
     * Text for the speaker label plate.
     */
    private String label;
    /**
     * Pending outcome flag: 1 turns the final close into a battle, 100 makes onUpdate set
     * anchor.eventReady, and the first choice of command 198 stores 55.
     */
    private byte bonusTarget;
    /**
     * Card drawn by the random-card constructors; 0 means none was drawn, and onUpdate then draws
     * its own.
     */
    private byte cardId;
    /**
     * Parsed from gems[0]; it picks the gem layout in onPaint: 0 draws a plain string, 1 draws one
     * gem with gems[2], 2 draws a list of pairs.
     */
    private byte gemCount;
    /**
     * Gem panel data: gems[0] holds the count and the remaining entries are what onPaint draws.
     */
    private String[] gems;
    private GemPanel gemPanel;
    /**
     * Vertical bob offset of the more indicator, cycling through 0 to 2 pixels.
     */
    private byte statRoll;
    /**
     * Caption drawn above gem rewards; it is set only when gemCount is at least 1.
     */
    private String statLabel;
    /**
     * Frame counter for the bob: it counts 0 to 3 and then moves the offset one pixel, so the
     * indicator moves on every fourth painted frame.
     */
    private byte expReward;

    /**
     * Text panel. In encounter mode (pendingAction 1) the text is replaced by an announcement of a
     * random card.
     */
    public EventPanel(int n, String s, PlayerCharacter pC, Anchor anchor) {
        // Every constructor starts with this same block of layout constants and lookup tables, so
        // a change to any of them has to be repeated in all seven.
        this.margin = 4;
        this.panelWidth = Display2.width - this.margin * 3;
        this.lineHeight = Display2.fontHeight;
        this.choiceLabels = new String[]{"/res/rfont/24", "/res/rfont/7"};
        this.gapWidth = 55;
        this.stepIndex = 1;
        this.menuItems = new String[]{"\u666e\u901a\u7684\u6311\u6218", "\u5168\u529b\u7684\u6311\u6218", "\u5f11\u795e\u7684\u6311\u6218"};
        this.cardTable3 = new byte[][]{{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
        this.cardTable2 = new byte[][]{{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
        this.cardTable1 = new byte[]{1, 2, 3, 4, 6, 5};
        this.text = s;
        this.mode = 1;
        if (Globals.pendingAction == 1) {
            this.session = pC;
            this.anchor = anchor;
            // Picks a random card id, the draw offset by 20; onUpdate reuses this id as the
            // encounter opponent.
            this.cardId = (byte)(GameUtil.randomBelow(44) + 20);
            Card card = new Card(this.cardId, false);
            byte by = (byte)(GameUtil.randomBelow(2) + 3);
            // Dialogue index is 3 or 4; the literal string "null" marks a missing entry, and the
            // code then falls back to index 3.
            if (card.getDialogues()[by].equals("null")) {
                by = 3;
            }
            // Builds a three-line announcement of name, intro and the chosen dialogue, each line
            // opened with $ tokens, and it replaces the text passed in s.
            String s2 = "$f80606 " + card.getName() + "$81280F\u51fa\u73b0" + "\n" + "$81280F\u7b80\u4ecb:" + card.getIntro() + "\n" + "$f80606 " + card.getName() + "$81280F" + card.getDialogues()[by];
            this.text = null;
            this.text = s2;
        }
    }

    /**
     * Gem reward panel. gems[0] must parse as an integer, or Integer.parseInt throws
     * NumberFormatException. A count of 1 or more builds a GemPanel and sets the caption; a count
     * of 0 only shows gems[1]. Player and anchor are kept only when an encounter is pending or the
     * player is marked dirty.
     */
    public EventPanel(int n, String[] stringArray, PlayerCharacter pC, Anchor anchor) {
        this.margin = 4;
        this.panelWidth = Display2.width - this.margin * 3;
        this.lineHeight = Display2.fontHeight;
        this.choiceLabels = new String[]{"/res/rfont/24", "/res/rfont/7"};
        this.gapWidth = 55;
        this.stepIndex = 1;
        this.menuItems = new String[]{"\u666e\u901a\u7684\u6311\u6218", "\u5168\u529b\u7684\u6311\u6218", "\u5f11\u795e\u7684\u6311\u6218"};
        this.cardTable3 = new byte[][]{{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
        this.cardTable2 = new byte[][]{{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
        this.cardTable1 = new byte[]{1, 2, 3, 4, 6, 5};
        this.gems = stringArray;
        this.gemCount = (byte)Integer.parseInt(this.gems[0]);
        if (this.gemCount >= 1) {
            this.gemPanel = new GemPanel(this.gemCount);
            this.statLabel = "\u83b7\u5f97:";
        }
        this.mode = 1;
        if (Globals.pendingAction == 1 || pC.dirty) {
            this.session = pC;
            this.anchor = anchor;
        }
    }

    /**
     * Random card dialogue. With an encounter pending it keeps player and anchor and shows
     * dialogue 3 or 4, using 3 when the picked entry is "null"; otherwise it shows dialogue 0 or
     * 1. In both cases the first character of the dialogue is dropped and the card's name becomes
     * the label. bl is passed straight to Card.
     */
    public EventPanel(PlayerCharacter pC, Anchor anchor, boolean bl) {
        this.margin = 4;
        this.panelWidth = Display2.width - this.margin * 3;
        this.lineHeight = Display2.fontHeight;
        this.choiceLabels = new String[]{"/res/rfont/24", "/res/rfont/7"};
        this.gapWidth = 55;
        this.stepIndex = 1;
        this.menuItems = new String[]{"\u666e\u901a\u7684\u6311\u6218", "\u5168\u529b\u7684\u6311\u6218", "\u5f11\u795e\u7684\u6311\u6218"};
        this.cardTable3 = new byte[][]{{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
        this.cardTable2 = new byte[][]{{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
        this.cardTable1 = new byte[]{1, 2, 3, 4, 6, 5};
        this.cardId = (byte)(GameUtil.randomBelow(44) + 20);
        Card card = new Card(this.cardId, bl);
        if (Globals.pendingAction == 1) {
            this.session = pC;
            this.anchor = anchor;
            byte by = (byte)(GameUtil.randomBelow(2) + 3);
            if (card.getDialogues()[by].equals("null")) {
                by = 3;
            }
            this.text = null;
            this.text = card.getDialogues()[by].substring(1, card.getDialogues()[by].length());
            this.label = null;
            this.label = card.getName();
        } else {
            this.label = card.getName();
            byte by = (byte)GameUtil.randomBelow(2);
            this.text = null;
            this.text = card.getDialogues()[by].substring(1, card.getDialogues()[by].length());
        }
    }

    /**
     * Dialogue between two characters under a given label. A leading full-width colon U+FF1A is
     * stripped, and an empty string makes charAt throw StringIndexOutOfBoundsException. mode stays
     * 0, so the label plate is drawn and onShow places the panel at the bottom.
     */
    public EventPanel(String string, PlayerCharacter pC, PlayerCharacter pC2, String string2) {
        this.margin = 4;
        this.panelWidth = Display2.width - this.margin * 3;
        this.lineHeight = Display2.fontHeight;
        this.choiceLabels = new String[]{"/res/rfont/24", "/res/rfont/7"};
        this.gapWidth = 55;
        this.stepIndex = 1;
        this.menuItems = new String[]{"\u666e\u901a\u7684\u6311\u6218", "\u5168\u529b\u7684\u6311\u6218", "\u5f11\u795e\u7684\u6311\u6218"};
        this.cardTable3 = new byte[][]{{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
        this.cardTable2 = new byte[][]{{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
        this.cardTable1 = new byte[]{1, 2, 3, 4, 6, 5};
        if (string.charAt(0) == '\uff1a') {
            this.text = string.substring(1, string.length());
        } else {
            this.text = string;
        }
        this.session = pC;
        this.target = pC2;
        this.label = string2;
    }

    /**
     * Script panel: narrationMode sends painting and key handling through slot and the loader's
     * arrays. The anchor positions the player and narration animations, and anchor2 is the
     * animation position for speaker lines when there is no target.
     */
    public EventPanel(StageDataLoader loader, PlayerCharacter pC, PlayerCharacter pC2, Anchor anchor, Anchor anchor2) {
        this.margin = 4;
        this.panelWidth = Display2.width - this.margin * 3;
        this.lineHeight = Display2.fontHeight;
        this.choiceLabels = new String[]{"/res/rfont/24", "/res/rfont/7"};
        this.gapWidth = 55;
        this.stepIndex = 1;
        this.menuItems = new String[]{"\u666e\u901a\u7684\u6311\u6218", "\u5168\u529b\u7684\u6311\u6218", "\u5f11\u795e\u7684\u6311\u6218"};
        this.cardTable3 = new byte[][]{{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
        this.cardTable2 = new byte[][]{{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
        this.cardTable1 = new byte[]{1, 2, 3, 4, 6, 5};
        this.script = loader;
        this.session = pC;
        this.target = pC2;
        if (this.target != null) {
            this.mode = 0;
        }
        this.narrationMode = true;
        this.anchor = anchor;
        this.stub = anchor2;
        // Each construction while the current chapter's progress is exactly 265 adds one of item
        // 73 to the roster, before any line is shown.
        if (this.session.roster().progress[Globals.chapter] == 265) {
            this.session.roster().addItem(73, 1);
        }
    }

    /**
     * Portrait panel with the portrait on the left (layout 1); when it closes, onUpdate also calls
     * SceneStack.switchTo(null). kind keeps n for choosing the side and for the card-obtained
     * check.
     */
    public EventPanel(String string, String string2, int n, int n2) {
        this.margin = 4;
        this.panelWidth = Display2.width - this.margin * 3;
        this.lineHeight = Display2.fontHeight;
        this.choiceLabels = new String[]{"/res/rfont/24", "/res/rfont/7"};
        this.gapWidth = 55;
        this.stepIndex = 1;
        this.menuItems = new String[]{"\u666e\u901a\u7684\u6311\u6218", "\u5168\u529b\u7684\u6311\u6218", "\u5f11\u795e\u7684\u6311\u6218"};
        this.cardTable3 = new byte[][]{{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
        this.cardTable2 = new byte[][]{{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
        this.cardTable1 = new byte[]{1, 2, 3, 4, 6, 5};
        this.text = string;
        this.portrait = ResourceLoader.loadImage("/res/body/" + n);
        this.kind = (byte)n;
        this.layout = 1;
        this.label = string2;
    }

    /**
     * Portrait panel with a label. A leading full-width or ASCII colon is stripped from the text.
     * layout stays 0, so kinds outside the fixed left-side list draw their portrait at the right
     * edge.
     */
    public EventPanel(String string, int n, String string2) {
        this.margin = 4;
        this.panelWidth = Display2.width - this.margin * 3;
        this.lineHeight = Display2.fontHeight;
        this.choiceLabels = new String[]{"/res/rfont/24", "/res/rfont/7"};
        this.gapWidth = 55;
        this.stepIndex = 1;
        this.menuItems = new String[]{"\u666e\u901a\u7684\u6311\u6218", "\u5168\u529b\u7684\u6311\u6218", "\u5f11\u795e\u7684\u6311\u6218"};
        this.cardTable3 = new byte[][]{{20, 22, 24}, {21, 23, 25}, {26, 29, 30}, {33, 34, 37}, {32, 35, 36}, {27, 28, 31}};
        this.cardTable2 = new byte[][]{{10, 16}, {11, 17}, {9, 18}, {13, 14}, {12, 15}, {8, 19}};
        this.cardTable1 = new byte[]{1, 2, 3, 4, 6, 5};
        if (string.charAt(0) == '\uff1a' || string.charAt(0) == ':') {
            this.text = string.substring(1, string.length());
        } else {
            this.text = string;
        }
        this.label = string2;
        this.portrait = ResourceLoader.loadImage("/res/body/" + n);
        this.kind = (byte)n;
    }

    /**
     * Builds the panel on the first show only. On every show it resets the GlyphRenderer page
     * state that all panels share, so a panel shown again restarts its text at page 0.
     */
    public final void onShow() {
        if (this.panel == null) {
            // Preloads /res/part/9G and 9GT; releaseResources preloads the same two after
            // clearing, and onUpdate unloads them.
            String[] stringArray = new String[]{"/res/part/9G", "/res/part/9GT"};
            ResourceLoader.preload(stringArray);
            this.panelHeight = (this.lineHeight + 2) * 5;
            if (this.panel == null) {
                this.panel = new Panel(this.margin, this.panelWidth);
            }
            // With progress[0] at 264 and at least two roster members, a confirm press is
            // simulated right away, mode 1 hides the label plate, and progress[0] is incremented
            // so the check no longer matches on a later show.
            if (this.session != null && this.session.roster().progress[0] == 264 && this.session.roster().size() >= 2) {
                this.onKeyPressed(16);
                this.mode = 1;
                this.session.roster().progress[0]++;
            }
            // Mode 0 sets panel.centerY to height - panelHeight/2 - 4, e.g. 320 - 45 - 4 = 271 for
            // a 320-pixel screen and a 90-pixel panel.
            switch (this.mode) {
                case 0: {
                    this.panel.centerY = Display2.height - (this.panelHeight >> 1) - 4;
                    break;
                }
            }
        }
        // Script panels reuse one Animator for all lines; when the first command's high byte is
        // zero there is no opening animation, so it starts as done and the first line can be shown
        // and confirmed at once.
        if (this.narrationMode) {
            if (this.prevAnchor == null) {
                this.prevAnchor = new Animator();
            }
            if ((this.script.commands[0] & 0xFF00) == 0) {
                this.prevAnchor.done = true;
            }
        }
        GlyphRenderer.charOffset = 0;
        GlyphRenderer.pageIndex = 0;
        GlyphRenderer.scrolling = true;
        // Encounter panels and mode 3 turn GlyphRenderer.scrolling off; every other panel turns it
        // on.
        if (this.mode == 3 || Globals.pendingAction == 1) {
            GlyphRenderer.scrolling = false;
        }
    }

    /**
     * Draws one frame. Fixed-text panels draw the frame, portrait and label, then either paged
     * text or gem rows. Script panels first handle narration lines (low command byte 0 with real
     * text) and otherwise switch on the low byte to pick a speaker, a choice dialog or a reward
     * layout. Whenever a drawFrame call returns true, the rest of the frame is skipped.
     */
    public final void onPaint(Graphics graphics) {
        graphics.setColor(8464399);
        if (!this.narrationMode) {
            if (this.panel.drawFrame(graphics, this.panelHeight, 8)) {
                return;
            }
            if (this.portrait != null) {
                // Portrait kinds 3, 6, 9, 14 and 18 always sit at the left edge with anchor 36
                // (BOTTOM|LEFT); other kinds follow layout, and layout 0 uses anchor 40
                // (BOTTOM|RIGHT) 4 pixels in from the right edge. Both stand on the panel's top
                // edge.
                switch (this.kind) {
                    case 3: 
                    case 6: 
                    case 9: 
                    case 14: 
                    case 18: {
                        graphics.drawImage(this.portrait, 0, this.panel.y, 36);
                        break;
                    }
                    default: {
                        if (this.layout == 0) {
                            graphics.drawImage(this.portrait, Display2.width - 4, this.panel.y, 40);
                            break;
                        }
                        if (this.layout != 1) break;
                        graphics.drawImage(this.portrait, 0, this.panel.y, 36);
                    }
                }
            }
            // Mode 1 panels have no label plate; an encounter panel also skips it when label is
            // null, because that constructor already put the card name into the text.
            if (this.mode != 1) {
                if (this.panelRenderer == null) {
                    this.panelRenderer = new FrameDrawer();
                    if (this.cursorIcon == null) {
                        this.cursorIcon = ResourceLoader.loadImage("/res/part/yf");
                    }
                }
                graphics.setColor(8464399);
                if (Globals.pendingAction != 1 || this.label != null) {
                    this.panelRenderer.drawLabel(graphics, this.cursorIcon, this.label, this.panel.x + 6, this.panel.y - 12);
                }
            }
            if (this.gems == null) {
                // The text box starts 16 pixels below the panel top and is two rows shorter than
                // the panel, e.g. 90 - 36 = 54 pixels, or three 18-pixel rows.
                GlyphRenderer.drawText(graphics, 20, this.panel.y + 16, Display2.width - 20, this.panelHeight - ((this.lineHeight + 2) * 2), this.text, 8464399);
                // The more indicator appears only while pages remain after the current one.
                if (GlyphRenderer.pageIndex < GlyphRenderer.pageCount - 1) {
                    if (this.confirmIcon == null) {
                        this.confirmIcon = ResourceLoader.loadImage("/res/part/m");
                    }
                    if (this.confirmIcon != null) {
                        // Anchored bottom-right 5 pixels in from the screen edge at the panel's
                        // bottom, pushed down by the bob offset.
                        graphics.drawImage(this.confirmIcon, Display2.width - 5, this.panel.y + this.panelHeight + this.statRoll, 40);
                        // the "more" indicator bobs one pixel every few frames
                        if (this.expReward <= 2) {
                            this.expReward = (byte)(this.expReward + 1);
                        } else {
                            this.statRoll = (byte)(this.statRoll + 1);
                            if (this.statRoll > 2) {
                                this.statRoll = 0;
                            }
                            this.expReward = 0;
                        }
                    }
                }
            } else if (this.gemCount == 0) {
                graphics.setColor(8464399);
                // Count 0 shows gems[1] as a single line with anchor 20 (TOP|LEFT).
                graphics.drawString(this.gems[1], 20, this.panel.y + 16, 20);
            } else if (this.gemCount == 1) {
                graphics.setColor(8464399);
                // The caption is indented three character widths; the gem name on the next row
                // starts at three character widths plus 65 pixels, right of the single-gem panel.
                // Anchor 0 is treated as TOP|LEFT in MIDP.
                graphics.drawString(this.statLabel, 20 + Display2.charWidth * 3, this.panel.y + 16, 20);
                this.gemPanel.draw(graphics, Display2.charWidth + 20, this.panel.y + 16 + Display2.fontHeight + 2, 0, null);
                graphics.drawString("\u5b9d\u77f3" + this.gems[2], Display2.charWidth * 3 + 20 + 25 + 20, this.panel.y + 16 + Display2.fontHeight + 2, 0);
            } else if (this.gemCount == 2) {
                graphics.setColor(8464399);
                graphics.drawString(this.statLabel, 20 + Display2.charWidth * 3, this.panel.y + 16, 20);
                // For a list the GemPanel gets the pair count (gems.length - 1) >> 1, e.g. 2 for a
                // five-element array, together with the whole array.
                this.gemPanel.draw(graphics, Display2.charWidth + 20, this.panel.y + 16 + Display2.fontHeight + 2, this.gems.length - 1 >> 1, this.gems);
            }
            return;
        }
        // Narration: a command whose low byte is 0 and whose line is real text. Slot 19 is drawn
        // as a closing line positioned from panel.centerY with no portrait or name; other slots
        // play the animation first and then show the default portrait with the player's own name.
        if ((this.script.commands[this.slot] & 0xFF) == 0 && !this.script.lines[this.slot].equals("null")) {
            if (this.slot == 19 && !this.script.lines[this.slot].equals("null")) {
                if (this.panel.drawFrame(graphics, this.panelHeight, 8)) {
                    return;
                }
                GlyphRenderer.drawText(graphics, 20, this.panel.centerY - (this.panelHeight >> 1) + 16, Display2.width - 20, this.panelHeight - ((this.lineHeight + 2) * 2), this.script.lines[this.slot], 8464399);
                return;
            }
            if (this.defaultPortrait == null) {
                this.defaultPortrait = ResourceLoader.loadImage("/res/body/0");
            }
            if (this.prevAnchor != null && !this.prevAnchor.done) {
                // Above map 28 the camera offset is applied around the animation and removed
                // straight after, so later drawing uses unshifted coordinates.
                if (GameReset.mapId > 28) {
                    graphics.translate(GameScene.camera.offsetX, GameScene.camera.offsetY);
                }
                // The animation id comes from the command's high byte, and it is drawn at the
                // anchor's world position minus the camera position.
                this.prevAnchor.draw(graphics, this.script.commands[this.slot] >> 8 & 0xFF, this.anchor.x() - GameScene.camera.getX(), this.anchor.y() - GameScene.camera.getY());
                if (GameReset.mapId > 28) {
                    graphics.translate(-GameScene.camera.offsetX, -GameScene.camera.offsetY);
                }
            }
            if (this.prevAnchor.done) {
                if (this.panel.drawFrame(graphics, this.panelHeight, 8)) {
                    return;
                }
                graphics.drawImage(this.defaultPortrait, 0, this.panel.y, 36);
                if (this.panelRenderer == null) {
                    this.panelRenderer = new FrameDrawer();
                    if (this.cursorIcon == null) {
                        this.cursorIcon = ResourceLoader.loadImage("/res/part/yf");
                    }
                }
                graphics.setColor(8464399);
                // The name plate is skipped while an encounter is pending.
                if (Globals.pendingAction != 1) {
                    this.panelRenderer.drawLabel(graphics, this.cursorIcon, this.session.getName(), this.panel.x + 6, this.panel.y - 12);
                }
                GlyphRenderer.drawText(graphics, 20, this.panel.y + 16, Display2.width - 20, this.panelHeight - ((this.lineHeight + 2) * 2), this.script.lines[this.slot], 8464399);
            }
            return;
        }
        // the low byte of the current command selects the speaker or the kind of dialog
        switch (this.script.commands[this.slot] & 0xFF) {
            // Reached for a low byte 0 with a "null" line: only the frame is drawn, and slot jumps
            // to 19 so the next frame shows the closing line. The state latch lets the follow-up
            // run once; when progress[0] is 264, the closing line with a Y prefix is stored as the
            // roster's titleText.
            case 0: {
                this.panel.drawFrame(graphics, this.panelHeight, 8);
                this.slot = 19;
                if (this.state >= 1) break;
                this.state = 1;
                if (this.session == null || this.session.roster().progress[0] != 264) break;
                this.session.roster().titleText = null;
                this.session.roster().titleText = "Y" + this.script.lines[this.slot];
                return;
            }
            case 1: {
                if (this.lilithPortrait == null) {
                    this.lilithPortrait = ResourceLoader.loadImage("/res/body/1");
                }
                // Speaker whose portrait goes on the left (drawPortrait side 1); the name string
                // is passed through unchanged.
                this.drawPortrait(graphics, this.lilithPortrait, "\u8389\u8389\u4e1d", 1);
                return;
            }
            case 9: {
                if (this.saraPortrait == null) {
                    this.saraPortrait = ResourceLoader.loadImage("/res/body/9");
                }
                this.drawPortrait(graphics, this.saraPortrait, "\u6c99\u62c9", 1);
                return;
            }
            // Two speakers share these codes, and progress[3] together with slot decides the
            // portrait. At 1026, slots 7 and 10 use /res/body/11 and the others /res/body/10; at
            // 1027 only slot 9 uses 11; at 1029 slots 3 and 5 use 10 and slot 6 uses 11. Any other
            // slot or progress value draws nothing.
            case 10: 
            case 11: {
                if (this.session.roster().progress[3] == 1026) {
                    switch (this.slot) {
                        case 7: 
                        case 10: {
                            if (this.secondaryPortrait == null) {
                                this.secondaryPortrait = ResourceLoader.loadImage("/res/body/11");
                            }
                            this.drawPortrait(graphics, this.secondaryPortrait, "\u68a6\u5a1c\u8389\u4e1d", 0);
                            return;
                        }
                    }
                    if (this.primaryPortrait == null) {
                        this.primaryPortrait = ResourceLoader.loadImage("/res/body/10");
                    }
                    this.drawPortrait(graphics, this.primaryPortrait, "\u4e9a\u96f7\u4e1d", 0);
                    return;
                }
                if (this.session.roster().progress[3] == 1027) {
                    switch (this.slot) {
                        case 9: {
                            if (this.secondaryPortrait == null) {
                                this.secondaryPortrait = ResourceLoader.loadImage("/res/body/11");
                            }
                            this.drawPortrait(graphics, this.secondaryPortrait, "\u68a6\u5a1c\u8389\u4e1d", 0);
                            return;
                        }
                    }
                    if (this.primaryPortrait == null) {
                        this.primaryPortrait = ResourceLoader.loadImage("/res/body/10");
                    }
                    this.drawPortrait(graphics, this.primaryPortrait, "\u4e9a\u96f7\u4e1d", 0);
                    return;
                }
                if (this.session.roster().progress[3] != 1029) break;
                switch (this.slot) {
                    case 3: 
                    case 5: {
                        if (this.primaryPortrait == null) {
                            this.primaryPortrait = ResourceLoader.loadImage("/res/body/10");
                        }
                        this.drawPortrait(graphics, this.primaryPortrait, "\u4e9a\u96f7\u4e1d", 0);
                        return;
                    }
                    case 6: {
                        if (this.secondaryPortrait == null) {
                            // Loading the second portrait here also drops the reference to the
                            // first one.
                            this.primaryPortrait = null;
                            this.secondaryPortrait = ResourceLoader.loadImage("/res/body/11");
                        }
                        this.drawPortrait(graphics, this.secondaryPortrait, "\u68a6\u5a1c\u8389\u4e1d", 0);
                        return;
                    }
                }
                return;
            }
            // Same scheme driven by progress[5]: at 1539 slot 2 uses /res/body/14, at 1540 slot 0
            // does, and the other slots use /res/body/13; any other progress value always uses 14.
            case 13: 
            case 14: {
                if (this.session.roster().progress[5] == 1539) {
                    switch (this.slot) {
                        case 2: {
                            if (this.secondaryPortrait == null) {
                                this.secondaryPortrait = ResourceLoader.loadImage("/res/body/14");
                            }
                            this.drawPortrait(graphics, this.secondaryPortrait, "\u963f\u745f\u7c73\u62c9", 0);
                            return;
                        }
                    }
                    if (this.primaryPortrait == null) {
                        this.primaryPortrait = ResourceLoader.loadImage("/res/body/13");
                    }
                    this.drawPortrait(graphics, this.primaryPortrait, "\u745f\u857e\u8389\u4e9a", 0);
                    return;
                }
                if (this.session.roster().progress[5] == 1540) {
                    switch (this.slot) {
                        case 0: {
                            if (this.secondaryPortrait == null) {
                                this.secondaryPortrait = ResourceLoader.loadImage("/res/body/14");
                            }
                            this.drawPortrait(graphics, this.secondaryPortrait, "\u963f\u745f\u7c73\u62c9", 0);
                            return;
                        }
                    }
                    if (this.primaryPortrait == null) {
                        this.primaryPortrait = ResourceLoader.loadImage("/res/body/13");
                    }
                    this.drawPortrait(graphics, this.primaryPortrait, "\u745f\u857e\u8389\u4e9a", 0);
                    return;
                }
                if (this.secondaryPortrait == null) {
                    this.secondaryPortrait = ResourceLoader.loadImage("/res/body/14");
                }
                this.drawPortrait(graphics, this.secondaryPortrait, "\u963f\u745f\u7c73\u62c9", 0);
                return;
            }
            // Codes 15 and 64 share one right-side portrait.
            case 15: 
            case 64: {
                if (this.maroniPortrait == null) {
                    this.maroniPortrait = ResourceLoader.loadImage("/res/body/15");
                }
                this.drawPortrait(graphics, this.maroniPortrait, "\u9a6c\u7f57\u59ae", 0);
                return;
            }
            // Two-way choice dialog (codes 95 and 97). The first frame loads the captions, plates
            // and cursor and creates the renderer; after that both drawFrame calls must return
            // false before the buttons, text and cursor are drawn.
            case 95: 
            case 97: {
                if (this.nameplateIcon == null) {
                    ResourceLoader.preload("/res/rfont/24");
                    ResourceLoader.preload("/res/rfont/7");
                    this.nameplateIcon = ResourceLoader.loadImage("/res/part/bf");
                    if (this.cursorIcon == null) {
                        this.cursorIcon = ResourceLoader.loadImage("/res/part/yf");
                    }
                    this.confirmIcon = ResourceLoader.loadImage("/res/part/m");
                    this.panelRenderer = new FrameDrawer();
                }
                if (this.panelRenderer != null && this.panel.drawFrame(graphics, this.panelHeight, 16)) {
                    return;
                }
                if (this.panel.drawFrame(graphics, this.panelHeight, 8)) {
                    return;
                }
                // Button i sits at panel.x + 4 + 171 * i. The selected button gets the bf plate
                // and places the cursor at its centre, 8 pixels below the panel bottom; with
                // panel.x at 6 the cursor x is 37 for choice 0 and 208 for choice 1.
                for (int i = 0; i < 2; ++i) {
                    if (this.selectedChoice == i) {
                        this.cursorX = (short)(this.panel.x + 4 + (this.gapWidth >> 1) + (this.gapWidth + 2) * i * 3);
                        this.cursorY = (short)(this.panel.y + this.panelHeight + 8);
                        this.panelRenderer.drawPair(graphics, this.nameplateIcon, ResourceLoader.loadImage(this.choiceLabels[i]), this.panel.x + 4 + (this.gapWidth + 2) * 3 * i, this.panel.y + this.panelHeight - 5);
                        continue;
                    }
                    this.panelRenderer.drawPair(graphics, this.cursorIcon, ResourceLoader.loadImage(this.choiceLabels[i]), this.panel.x + 4 + (this.gapWidth + 2) * 3 * i, this.panel.y + this.panelHeight - 5);
                }
                // The choice text uses a narrower box, panel.width - 20 wide and three rows of
                // fontHeight + 1 high, leaving room for the buttons.
                GlyphRenderer.drawText(graphics, this.margin + 10, this.panel.y + 16, this.panel.width - 20, (Display2.fontHeight + 1) * 3, this.script.lines[this.slot], 8464399);
                this.panelRenderer.drawAt(graphics, this.confirmIcon, this.cursorX, this.cursorY);
                return;
            }
            // Three-row menu. Rows start one row pitch below the panel top and step by lineHeight
            // + 2. The selected row gets a filled highlight starting a quarter of the screen in
            // and half the screen wide, e.g. x 60 and width 120 on a 240-pixel screen, and the
            // cursor goes 50 pixels from the right edge.
            case 96: {
                if (this.confirmIcon == null) {
                    this.confirmIcon = ResourceLoader.loadImage("/res/part/m");
                    ResourceLoader.preload("/res/rfont/24");
                    ResourceLoader.preload("/res/rfont/7");
                    this.cursorIcon = ResourceLoader.loadImage("/res/part/yf");
                }
                if (this.panelRenderer == null) {
                    this.panelRenderer = new FrameDrawer();
                }
                if (this.panel.drawFrame(graphics, this.panelHeight, 16)) {
                    return;
                }
                for (int i = 0; i < 3; ++i) {
                    if (this.selectedChoice == i) {
                        this.cursorX = (short)(Display2.width - 50);
                        this.cursorY = (short)(this.panel.y + (this.lineHeight + 2) + i * (this.lineHeight + 2));
                        graphics.setColor(235, 153, 68);
                        graphics.fillRect(Display2.width >> 2, this.cursorY, Display2.width >> 1, 10);
                    }
                    graphics.setColor(8464399);
                    // Anchor 17 (TOP|HCENTER) centres each caption on the screen's midline.
                    graphics.drawString(this.menuItems[i], Display2.width >> 1, this.panel.y + (this.lineHeight + 2) + (this.lineHeight + 2) * i, 17);
                }
                // Both caption buttons are drawn unselected, one at the panel's left and one 55
                // pixels in from its right edge.
                this.panelRenderer.drawPair(graphics, this.cursorIcon, ResourceLoader.loadImage(this.choiceLabels[0]), this.panel.x + 4, this.panel.y + this.panelHeight - 5);
                this.panelRenderer.drawPair(graphics, this.cursorIcon, ResourceLoader.loadImage(this.choiceLabels[1]), this.panel.x + this.panel.width - 55, this.panel.y + this.panelHeight - 5);
                this.panelRenderer.drawAt(graphics, this.confirmIcon, this.cursorX, this.cursorY);
                return;
            }
            // Reward step text; onKeyPressed has already moved the panel to mid-screen for this
            // command.
            case 99: {
                if (this.panel.drawFrame(graphics, this.panelHeight, 8)) {
                    return;
                }
                GlyphRenderer.drawText(graphics, 20, this.panel.centerY - (this.panelHeight >> 1) + 16, Display2.width - 20, this.panelHeight - ((this.lineHeight + 2) * 2), this.script.lines[this.slot], 8464399);
                return;
            }
            // Any other code is a line spoken by target: its sprite portrait loads once, the
            // animation plays at target's position, and then the frame, portrait, name and text
            // follow. The branch reads target, so lines with these codes need a non-null target.
            default: {
                if (this.target != null && this.targetPortrait == null) {
                    this.targetPortrait = ResourceLoader.loadImage("/res/body/" + this.target.spriteId());
                }
                if (this.prevAnchor != null && !this.prevAnchor.done) {
                    if (GameReset.mapId > 28) {
                        graphics.translate(GameScene.camera.offsetX, GameScene.camera.offsetY);
                    }
                    // The animation's x and y come from the target's getX and getY values.
                    this.prevAnchor.draw(graphics, this.script.commands[this.slot] >> 8 & 0xFF, this.target.getX() - GameScene.camera.getX(), this.target.getY() - GameScene.camera.getY());
                    if (GameReset.mapId > 28) {
                        graphics.translate(-GameScene.camera.offsetX, -GameScene.camera.offsetY);
                    }
                }
                // The panel stays hidden until the animation is done.
                if (!this.prevAnchor.done) break;
                if (this.panel.drawFrame(graphics, this.panelHeight, 8)) {
                    return;
                }
                if (this.targetPortrait != null) {
                    // Sprite ids 3, 6, 14 and 18 sit on the left; every other id is drawn at the
                    // right edge.
                    switch (this.target.spriteId()) {
                        case 3: 
                        case 6: 
                        case 14: 
                        case 18: {
                            graphics.drawImage(this.targetPortrait, 0, this.panel.y, 36);
                            break;
                        }
                        default: {
                            graphics.drawImage(this.targetPortrait, Display2.width - 4, this.panel.y, 40);
                        }
                    }
                }
                if (this.panelRenderer == null) {
                    this.panelRenderer = new FrameDrawer();
                    if (this.cursorIcon == null) {
                        this.cursorIcon = ResourceLoader.loadImage("/res/part/yf");
                    }
                }
                graphics.setColor(8464399);
                this.panelRenderer.drawLabel(graphics, this.cursorIcon, this.target.getName(), this.panel.x + 6, this.panel.y - 12);
                GlyphRenderer.drawText(graphics, 20, this.panel.y + 16, Display2.width - 20, this.panelHeight - ((this.lineHeight + 2) * 2), this.script.lines[this.slot], 8464399);
                break;
            }
        }
    }

    /**
     * Does nothing until the panel is fully closed, meaning not open and with its progress back at
     * 0. Then it applies script bookkeeping, and after that either starts an encounter battle or a
     * script battle, or hands control back through SceneStack, depending on pendingAction and
     * layout.
     */
    public final void onUpdate() {
        if (this.panel.open || this.panel.progress > 0) {
            return;
        }
        // Clears the dirty mark that let the gem constructor keep the player.
        if (this.session != null && this.session.dirty) {
            this.session.dirty = false;
        }
        if (this.script != null) {
            // Progress 208 in the current chapter is rewritten to 528 before questState records
            // the script's type.
            if (this.session.roster().progress[Globals.chapter] == 208) {
                this.session.roster().progress[Globals.chapter] = 528;
            }
            this.session.roster().questState[Globals.chapter] = this.script.type;
            MessageBox.busy = false;
            // Only a positive rewards[2] overwrites the story stage the doors check; zero keeps it.
            if (this.script.rewards[2] > 0) {
                this.session.roster().stage = (byte)this.script.rewards[2];
            }
            // eventReady is raised when progress[0] is 268 or when the paid choice has set
            // bonusTarget to 100.
            if (this.session.roster().progress[0] == 268 || this.bonusTarget == 100) {
                this.anchor.eventReady = true;
            }
        }
        if (Globals.pendingAction == 1) {
            // Before the battle the player is placed 30 pixels below the anchor and turned to the
            // anchor's direction.
            this.session.roster().x = this.anchor.x();
            this.session.roster().y = this.anchor.y() + 30;
            this.session.roster().dir = this.anchor.direction();
            // Enemy level follows the player's level, shifted by a random sign: up to 3 it is the
            // level itself; 4 to 10 gives half plus or minus 1 (8 gives 3 or 5); 11 to 30 shifts
            // by 5 and 31 to 50 by 10 (35 gives 25 or 45); 51 to 80 doubles and shifts by 20 (55
            // gives 90 or 130); above 80 it triples and shifts by 50 (90 gives 220 or 320).
            int level = this.session.getLevel();
            int sign = 1;
            if (GameUtil.randomBelow(2) == 0) {
                sign = -1;
            }
            // enemy level scales with the player's level, randomly shifted up or down
            int enemyLevel = level <= 10 ? (level < 4 ? level : (level >> 1) + sign)
                    : level <= 20 ? level + sign * 5
                    : level <= 30 ? level + sign * 5
                    : level <= 40 ? level + sign * 10
                    : level <= 50 ? level + sign * 10
                    : level <= 60 ? (level << 1) + sign * 20
                    : level <= 70 ? (level << 1) + sign * 20
                    : level <= 80 ? (level << 1) + sign * 20 : level * 3 + sign * 50;
            // Tier splits enemy levels at 9 and 81: up to 9 is tier 1, including 0 or less, 10 to
            // 81 is tier 2, and above 81 is tier 3.
            int tier;
            if (enemyLevel <= 9) {
                tier = 1;
            } else if (enemyLevel > 9 && enemyLevel <= 81) {
                tier = 2;
            } else {
                tier = 3;
            }
            // Grade is the level itself in tier 1 and otherwise the level divided by 9 or by 81,
            // truncated: 45 gives 5 and 220 gives 2.
            int grade;
            switch (tier) {
                case 1: {
                    grade = enemyLevel;
                    break;
                }
                case 2: {
                    grade = enemyLevel / 9;
                    break;
                }
                default: {
                    grade = enemyLevel / 81;
                }
            }
            // A panel that drew no card (cardId 0) draws a fresh id here, the same way the
            // constructors do.
            int cardNo = this.cardId == 0 ? GameUtil.randomBelow(44) + 20 : (int)this.cardId;
            int row;
            // Row selects a table row from a roll of randomBelow(120), weighted for each map
            // group. Maps 2 to 7 and 15 divide the roll by 20, giving each row an equal share; the
            // other groups use cut points, e.g. for maps 11, 12, 21 and 22 rolls 33 to 72 give row
            // 2. Maps not listed always use row 0.
            switch (GameReset.mapId) {
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 15: {
                    row = GameUtil.randomBelow(120) / 20;
                    break;
                }
                case 8: 
                case 9: 
                case 10: 
                case 13: 
                case 14: 
                case 18: 
                case 19: 
                case 20: 
                case 23: {
                    int roll = GameUtil.randomBelow(120);
                    // Here rolls 0 to 24 give row 0, the next four rows take 18 values each, and
                    // 97 upwards gives row 5.
                    row = roll <= 24 ? 0 : (roll <= 42 ? 1 : (roll <= 60 ? 2 : (roll <= 78 ? 3 : (roll <= 96 ? 4 : 5))));
                    break;
                }
                case 11: 
                case 12: 
                case 21: 
                case 22: {
                    int roll = GameUtil.randomBelow(120);
                    row = roll <= 16 ? 0 : (roll <= 32 ? 1 : (roll <= 72 ? 2 : (roll <= 88 ? 3 : (roll <= 104 ? 4 : 5))));
                    break;
                }
                case 16: 
                case 17: 
                case 27: {
                    int roll = GameUtil.randomBelow(120);
                    // Rows 0 to 3 take about 17 values each (0 to 17, then 18 to 34 and so on),
                    // row 4 takes 69 to 104, and 105 upwards is row 5; maps 24 to 26 below use the
                    // same cut points.
                    row = roll <= 17 ? 0 : (roll <= 34 ? 1 : (roll <= 51 ? 2 : (roll <= 68 ? 3 : (roll <= 104 ? 4 : 5))));
                    break;
                }
                case 24: 
                case 25: 
                case 26: {
                    int roll = GameUtil.randomBelow(120);
                    row = roll <= 17 ? 0 : (roll <= 34 ? 1 : (roll <= 51 ? 2 : (roll <= 68 ? 3 : (roll <= 104 ? 4 : 5))));
                    break;
                }
                default: {
                    row = 0;
                }
            }
            // Card type comes from the tier's table in the chosen row: tier 1 picks one of three
            // entries, tier 2 one of two, and tier 3 takes the single entry.
            byte cardType = 0;
            switch (tier) {
                case 1: {
                    cardType = this.cardTable3[row][GameUtil.randomBelow(3)];
                    break;
                }
                case 2: {
                    cardType = this.cardTable2[row][GameUtil.randomBelow(2)];
                    break;
                }
                case 3: {
                    cardType = this.cardTable1[row];
                    break;
                }
            }
            Card card = new Card(cardNo, cardType, grade, tier);
            // Max HP and attack each gain grade times a random 2 to 5, and HP starts full; grade
            // 3, for example, adds between 6 and 15.
            card.setMaxHp(card.getMaxHp() + (GameUtil.randomBelow(4) + 2) * grade);
            card.setHp(card.getMaxHp());
            card.setAttack(card.getAttack() + (GameUtil.randomBelow(4) + 2) * grade);
            card.setBonus(20);
            // The opponent is a new one-member PlayerCharacter. Its card is first raised to level
            // 100 for the stage bonus and stat load, then given back the computed grade and tier,
            // and the character's own level becomes grade.
            PlayerCharacter pC = new PlayerCharacter(1);
            pC.roster().members().addElement(card);
            pC.roster().member(0).setLevel(100);
            PlayerCharacter.applyStageBonus(pC.roster().member(0));
            pC.loadStats(0);
            card.setGrade(grade);
            card.setTier(tier);
            pC.setLevel(grade);
            // Up to three companions come from consecutive companion attributes of the card; the
            // loop stops at the first zero, and each added member gets bonus 10.
            for (int i = 0; i < 3 && pC.roster().member(0).getValue(Card.companionAttr + i) != 0; ++i) {
                pC.roster().addMember(pC.roster().member(0).getValue(Card.companionAttr + i));
                pC.roster().member(i + 1).setBonus(10);
            }
            // With companions present the lead card moves to the end, so [lead, a, b] becomes [a,
            // b, lead].
            if (pC.roster().members().size() > 1) {
                pC.roster().members().addElement(pC.roster().member(0));
                pC.roster().members().removeElementAt(0);
            }
            // The order matters: the player's exp is zeroed and resources are released before
            // BattleScene takes the references, and clearRefs drops them only afterwards.
            SceneStack.pushScene(null);
            this.session.setExp(0);
            EventPanel.releaseResources();
            SceneStack.resetTo(new BattleScene(this.session, pC, this.session.getSceneId()));
            this.clearRefs();
            return;
        }
        // A pending script battle: exp is zeroed unless getExpCopy returns 529 to 531, then the
        // same release-and-reset sequence starts a BattleScene against target.
        if (Globals.pendingAction == 2) {
            SceneStack.pushScene(null);
            if (this.session.getExpCopy() < 529 || this.session.getExpCopy() > 531) {
                this.session.setExp(0);
            }
            EventPanel.releaseResources();
            SceneStack.resetTo(new BattleScene(this.session, this.target, this.session.getSceneId()));
            this.clearRefs();
            return;
        }
        // Flag 258 sets Globals.pendingAction to 4.
        if (this.session != null && this.session.roster().progress[0] == 258) {
            Globals.pendingAction = 4;
        }
        // Plain panels go back through SceneStack: layout 0 calls pushScene(null) only, layout 1
        // also calls switchTo(null), and any other layout value does neither.
        if (this.layout == 0) {
            SceneStack.pushScene(null);
        } else if (this.layout == 1) {
            SceneStack.pushScene(null);
            SceneStack.switchTo(null);
        }
        // Unloads the frame and caption resources that this class preloads.
        ResourceLoader.unload("/res/rfont/24");
        ResourceLoader.unload("/res/part/9G");
        ResourceLoader.unload("/res/part/9GT");
        ResourceLoader.unload("/res/rfont/7");
        // kind is 10 either after a card reward step or for a portrait panel built with n equal to
        // 10.
        if (this.kind == 10) {
            Globals.cardObtained = true;
        }
    }

    /**
     * Handles one key code. Input is dropped while the panel is busy, after finished is set, or
     * while the line's animation plays. Navigation codes move selectedChoice within the current
     * dialog; confirm codes advance paging, slot and choices and may start battles or scene
     * changes; 8192 closes choice dialogs.
     */
    public final void onKeyPressed(int n) {
        if (this.panel != null && this.panel.isBusy()) {
            return;
        }
        if (this.finished) {
            return;
        }
        if (this.prevAnchor != null && !this.prevAnchor.done) {
            return;
        }
        switch (n) {
            // Decrements the choice only in the command 96 menu and never below 0; elsewhere the
            // code has no effect.
            case 2: 
            case 65536: {
                if (this.script == null || (this.script.commands[this.slot] & 0xFF) != 96 || this.selectedChoice <= 0) break;
                --this.selectedChoice;
                break;
            }
            // Outside the command 96 menu it returns the selection to choice 0; the three-row menu
            // ignores it.
            case 8: 
            case 262144: {
                if (this.script != null && (this.script.commands[this.slot] & 0xFF) == 96) {
                    return;
                }
                if (this.selectedChoice <= 0) break;
                this.selectedChoice = 0;
                return;
            }
            case 16: 
            case 4096: 
            case 32768: {
                // Confirm first finishes the current page (atEnd), then steps through the
                // pages. Only a press on the last, ready page reaches the script logic below.
                if (!GlyphRenderer.atEnd || GlyphRenderer.pageIndex != GlyphRenderer.pageCount - 1) {
                    if (!GlyphRenderer.atEnd) {
                        GlyphRenderer.atEnd = true;
                        return;
                    }
                    // Moves to the next page, held at the last one; after that the press is used
                    // up by breaking out of the switch.
                    if (++GlyphRenderer.pageIndex > GlyphRenderer.pageCount - 1) {
                        GlyphRenderer.pageIndex = GlyphRenderer.pageCount - 1;
                        return;
                    }
                    break;
                }
                // A panel without a script closes on its last page, and onUpdate then applies its
                // exit.
                if (this.script == null) {
                    this.panel.open = false;
                    this.finished = true;
                    return;
                }
                if ((this.script.commands[this.slot] & 0xFF) == 198 || (this.script.commands[this.slot] & 0xFF) == 97 || (this.script.commands[this.slot] & 0xFF) == 95) {
                    // two-way choice dialog
                    MessageBox.busy = false;
                    // Before any choice is applied, the player faces direction 0 and stands 30
                    // pixels below the anchor: 8 pixels left of it for 95 and 97, and 26 pixels
                    // right of it for 198.
                    this.session.roster().dir = 0;
                    if ((this.script.commands[this.slot] & 0xFF) < 98) {
                        this.session.roster().x = this.anchor.x() - 8;
                    } else {
                        this.session.roster().x = this.anchor.x() + 26;
                    }
                    this.session.roster().y = this.anchor.y() + 30;
                    switch (this.selectedChoice) {
                        case 0: {
                            // Command 198 only records 55 in bonusTarget; slot does not move, so
                            // the dialog stays on screen.
                            if ((this.script.commands[this.slot] & 0xFF) == 198) {
                                this.bonusTarget = 55;
                                return;
                            }
                            // Command 97 starts a battle at once with the chapter progress as exp;
                            // finished is set, so no later key is handled.
                            if ((this.script.commands[this.slot] & 0xFF) == 97) {
                                ResourceLoader.unloadAll();
                                this.panelRenderer = null;
                                this.panel.open = false;
                                this.finished = true;
                                this.session.setExp(0);
                                this.session.setExp(this.session.roster().progress[Globals.chapter]);
                                EventPanel.releaseResources();
                                SceneStack.resetTo(new BattleScene(this.session, this.target, this.session.getSceneId()));
                                this.clearRefs();
                                return;
                            }
                            if ((this.script.commands[this.slot] & 0xFF) == 95) {
                                // params[0] 3 is a paid option costing params[1]. With enough
                                // money it is paid, slot moves to the next line and bonusTarget
                                // becomes 100. Short of money, slot skips three lines, the panel
                                // moves to the bottom, chapter progress steps back by one and the
                                // script type becomes 1.
                                if (this.script.params[0] == 3) {
                                    if (this.session.getMoney() >= this.script.params[1]) {
                                        this.session.setMoney(this.session.getMoney() - this.script.params[1]);
                                        ++this.slot;
                                        // bonusTarget 100 makes onUpdate set anchor.eventReady once
                                        // the panel has closed.
                                        this.bonusTarget = 100;
                                        return;
                                    }
                                    this.slot += 3;
                                    this.panel.centerY = Display2.height - (this.panelHeight >> 1) - 4;
                                    this.session.roster().progress[Globals.chapter]--;
                                    this.script.type = 1;
                                    return;
                                }
                                // params[0] 4 jumps straight to slot 13; any other value moves to
                                // the next slot and puts the panel at the bottom.
                                if (this.script.params[0] == 4) {
                                    this.slot = 13;
                                    return;
                                }
                                ++this.slot;
                                this.panel.centerY = Display2.height - (this.panelHeight >> 1) - 4;
                                return;
                            }
                            break;
                        }
                        case 1: {
                            // The second button turns text scrolling back on and moves the panel
                            // to the bottom.
                            GlyphRenderer.scrolling = true;
                            this.panel.centerY = Display2.height - (this.panelHeight >> 1) - 4;
                            // 198 marks a battle for the final close, and 97 steps chapter
                            // progress back and sets type 1; both then move on to the next slot.
                            if ((this.script.commands[this.slot] & 0xFF) == 198) {
                                this.bonusTarget = 1;
                            } else if ((this.script.commands[this.slot] & 0xFF) == 97) {
                                this.script.type = 1;
                                this.session.roster().progress[Globals.chapter]--;
                            } else if ((this.script.commands[this.slot] & 0xFF) == 95) {
                                // For 95, params[0] 3 sets type 1 and closes, 4 only advances one
                                // slot, and any other value closes at once.
                                if (this.script.params[0] == 3) {
                                    this.panel.centerY = Display2.height >> 1;
                                    this.script.type = 1;
                                } else if (this.script.params[0] == 4) {
                                    ++this.slot;
                                    return;
                                }
                                this.panelRenderer = null;
                                this.panel.open = false;
                                this.finished = true;
                                return;
                            }
                            ++this.slot;
                            break;
                        }
                    }
                    return;
                }
                if ((this.script.commands[this.slot] & 0xFF) == 96) {
                    // difficulty menu: each choice sets the reward and starts the battle
                    switch (this.selectedChoice) {
                        case 0: {
                            // The menu rows differ only in the level given to target member 3
                            // (200, 300 or 500) and the value 771, 772 or 773 stored as
                            // progress[2] and as exp, so target's roster needs at least four
                            // members. Each row also sets flag -1 on the last member before
                            // starting the battle.
                            this.target.roster().member(3).setLevel(200);
                            this.target.loadJob(3);
                            this.session.roster().progress[2] = 771;
                            this.session.setExp(771);
                            this.target.roster().member(this.target.roster().size() - 1).setFlag(-1);
                            EventPanel.releaseResources();
                            SceneStack.resetTo(new BattleScene(this.session, this.target, this.session.getSceneId()));
                            this.clearRefs();
                            return;
                        }
                        case 1: {
                            this.target.roster().member(3).setLevel(300);
                            this.target.loadJob(3);
                            this.session.roster().progress[2] = 772;
                            this.session.setExp(772);
                            this.target.roster().member(this.target.roster().size() - 1).setFlag(-1);
                            EventPanel.releaseResources();
                            SceneStack.resetTo(new BattleScene(this.session, this.target, this.session.getSceneId()));
                            this.clearRefs();
                            return;
                        }
                        case 2: {
                            this.target.roster().member(3).setLevel(500);
                            this.target.loadJob(3);
                            this.session.roster().progress[2] = 773;
                            this.session.setExp(773);
                            EventPanel.releaseResources();
                            this.target.roster().member(this.target.roster().size() - 1).setFlag(-1);
                            SceneStack.resetTo(new BattleScene(this.session, this.target, this.session.getSceneId()));
                            this.clearRefs();
                            return;
                        }
                    }
                    return;
                }
                // Plain lines move to the next slot; a command 98 slot is skipped and sets
                // bonusTarget 1, so the final close becomes a battle.
                ++this.slot;
                if (this.slot < 19 && (this.script.commands[this.slot] & 0xFF) == 98) {
                    ++this.slot;
                    this.bonusTarget = 1;
                }
                // Stepping past 19 closes the panel, and with a target the chapter progress also
                // moves on by one. At slot 19, for example, confirm makes it 20, so slot goes back
                // to 19 and the panel closes.
                if (this.slot > 19) {
                    this.slot = 19;
                    this.panel.open = false;
                    this.finished = true;
                    if (this.target != null) {
                        this.session.roster().progress[Globals.chapter]++;
                    }
                    return;
                }
                if ((this.script.commands[this.slot] & 0xFF) == 99) {
                    // reward step: the high nibble of the parameter chooses the reward kind
                    this.panel.centerY = Display2.height >> 1;
                    byte by = this.stepIndex;
                    // The reward kind is bits 12 to 15 of the parameter. Kind 1 adds item
                    // readCode(by) with its count taken from bits 8 to 11, so 0x1305 adds three of
                    // item 5.
                    switch (this.script.params[by] >>> 12 & 0xF) {
                        case 1: {
                            Roster roster = this.session.roster();
                            int code = this.readCode(by);
                            roster.addItem(code, this.script.params[by] >>> 8 & 0xF);
                            break;
                        }
                        case 2: {
                            // Kind 2 in scripts of type 6 or 8 hides the anchor and removes the
                            // first roster member whose id attribute equals the code; other types
                            // add a new Card with that code. In both cases kind becomes 10.
                            if (this.script.type == 6 || this.script.type == 8) {
                                this.anchor.visible = false;
                                Roster roster = this.session.roster();
                                int code = this.readCode(by);
                                for (int i = 0; i < roster.size(); ++i) {
                                    if (roster.member(i).getValue(Card.idAttr) != code) continue;
                                    roster.members().removeElementAt(i);
                                    break;
                                }
                            } else {
                                this.session.roster().members().addElement(new Card(this.readCode(by), 0));
                            }
                            this.kind = 10;
                            break;
                        }
                        case 3: {
                            PlayerCharacter pC = this.session;
                            int money = this.session.getMoney();
                            // Kind 3 adds the low 12 bits as money, so 0x31F4 adds 500.
                            pC.setMoney(money + (this.script.params[by] & 0xFFF));
                            break;
                        }
                        case 4: {
                            // Kind 4 raises base HP and shield by the code and six other stats by
                            // 2 each.
                            this.session.addBaseHp(this.readCode(by));
                            this.session.addShield(this.readCode(by));
                            this.session.addSkill(2);
                            this.session.addVitality(2);
                            this.session.addWisdom(2);
                            this.session.addMagic(2);
                            this.session.addStrength(2);
                            this.session.addAgility(2);
                            break;
                        }
                    }
                    // The next reward step reads the following params entry; the press ends here
                    // with the reward line shown.
                    ++this.stepIndex;
                    return;
                }
                // Entering a choice dialog moves the panel to mid-screen; 198 and 95 also turn
                // text scrolling off.
                if ((this.script.commands[this.slot] & 0xFF) == 198 || (this.script.commands[this.slot] & 0xFF) == 95) {
                    GlyphRenderer.scrolling = false;
                    this.panel.centerY = Display2.height >> 1;
                    return;
                }
                if ((this.script.commands[this.slot] & 0xFF) == 97 || (this.script.commands[this.slot] & 0xFF) == 96) {
                    this.panel.centerY = Display2.height >> 1;
                    return;
                }
                // A nonzero high byte restarts the animation from frame 0 before the new line,
                // which also blocks input until it ends.
                if (this.slot < 19 && (this.script.commands[this.slot] & 0xFF00) > 0) {
                    this.prevAnchor.done = false;
                    this.prevAnchor.frame = 0;
                    this.prevAnchor.tick = 0;
                    this.prevAnchor.frames = null;
                }
                // A "null" line before slot 19 ends the conversation early. If slot 19 has text,
                // the panel jumps there and moves to mid-screen, and that text with a Y prefix is
                // stored in the roster field for the current chapter, with a newline added in
                // chapters 3 to 5; chapters above 5 store nothing.
                if (this.slot == 19 || !this.script.lines[this.slot].equals("null")) break;
                if (!this.script.lines[19].equals("null")) {
                    this.slot = 19;
                    this.panel.centerY = Display2.height >> 1;
                    switch (Globals.chapter) {
                        case 0: {
                            this.session.roster().titleText = null;
                            this.session.roster().titleText = "Y" + this.script.lines[this.slot];
                            return;
                        }
                        case 1: 
                        case 2: {
                            this.session.roster().chapterText = null;
                            this.session.roster().chapterText = "Y" + this.script.lines[this.slot];
                            return;
                        }
                        case 3: {
                            this.session.roster().questText = null;
                            this.session.roster().questText = "Y" + this.script.lines[this.slot] + "\n";
                            return;
                        }
                        case 4: {
                            this.session.roster().hintText = null;
                            this.session.roster().hintText = "Y" + this.script.lines[this.slot] + "\n";
                            return;
                        }
                        case 5: {
                            this.session.roster().noteText = null;
                            this.session.roster().noteText = "Y" + this.script.lines[this.slot] + "\n";
                            break;
                        }
                    }
                    return;
                }
                // Otherwise the script's type decides the exit: 2 or 8 starts a battle with the
                // chapter progress as exp.
                if (this.script.type == 2 || this.script.type == 8) {
                    this.session.setExp(this.session.roster().progress[Globals.chapter]);
                    this.target.roster().member(this.target.roster().size() - 1).setFlag(-1);
                    EventPanel.releaseResources();
                    SceneStack.resetTo(new BattleScene(this.session, this.target, this.session.getSceneId()));
                    this.clearRefs();
                    return;
                }
                // Type 4 moves the player to the map in params[1] at position 112, 144, first
                // stepping chapter progress forward when there is a target.
                if (this.script.type == 4) {
                    if (this.target != null) {
                        this.session.roster().progress[Globals.chapter]++;
                    }
                    this.session.roster().x = 112;
                    this.session.roster().y = 144;
                    GameReset.mapId = (byte)this.script.params[1];
                    MemoryUtil.release();
                    SceneStack.resetTo(new GameScene(this.session));
                    this.clearRefs();
                    return;
                }
                // Type 7 sets the current chapter's progress to 271, switches to chapter 1 with
                // questState 2, and starts a GameScene with map id 29; session and target are
                // dropped afterwards.
                if (this.script.type == 7) {
                    this.session.roster().progress[Globals.chapter] = 271;
                    Globals.chapter = 1;
                    this.session.roster().questState[Globals.chapter] = 2;
                    SceneStack.resetTo(new GameScene(this.session, 2, 14));
                    ResourceLoader.unloadAll();
                    MemoryUtil.release();
                    Globals.chapter = 1;
                    GameReset.mapId = 29;
                    this.session = null;
                    this.target = null;
                    return;
                }
                // Any other type closes the panel. A pending bonusTarget 1 adds roster member 2,
                // sets target's lead and target itself to 200 HP and starts the battle; otherwise
                // chapter progress steps forward when there is a target.
                this.panel.open = false;
                this.finished = true;
                if (this.bonusTarget == 1) {
                    ResourceLoader.unloadAll();
                    this.session.roster().addMember(2);
                    this.panelRenderer = null;
                    this.session.setExp(this.session.roster().progress[Globals.chapter]);
                    this.target.roster().member(this.target.roster().size() - 1).setFlag(-1);
                    EventPanel.releaseResources();
                    this.target.roster().member(0).setMaxHp(200);
                    this.target.roster().member(0).setHp(200);
                    this.target.setBaseHp(200);
                    this.target.setHp(200);
                    SceneStack.resetTo(new BattleScene(this.session, this.target, this.session.getSceneId()));
                    this.clearRefs();
                    return;
                }
                if (this.target != null) {
                    this.session.roster().progress[Globals.chapter]++;
                }
                return;
            }
            case 32: 
            case 524288: {
                // Selects the second button outside the command 96 menu.
                if (this.script != null && (this.script.commands[this.slot] & 0xFF) == 96) {
                    return;
                }
                if (this.selectedChoice >= 1) break;
                this.selectedChoice = 1;
                return;
            }
            case 128: 
            case 131072: {
                // Increments the choice up to 2, only in the command 96 menu.
                if (this.script == null || (this.script.commands[this.slot] & 0xFF) != 96 || this.selectedChoice >= 2) break;
                ++this.selectedChoice;
                return;
            }
            // Closes choice dialogs 95, 96 and 97 without choosing and without setting finished;
            // other commands ignore this key.
            case 8192: {
                if (this.script == null) break;
                switch (this.script.commands[this.slot] & 0xFF) {
                    case 95: 
                    case 96: 
                    case 97: {
                        this.panel.open = false;
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns the low byte of params[n], 0 to 255, leaving out the reward kind and count held in
     * the upper bits; 0x2107 gives 7.
     */
    private int readCode(int n) {
        return this.script.params[n] & 0xFF;
    }

    /**
     * Used by the named speaker cases. While the animation runs, it is drawn at target's position,
     * or at stub's position shifted 5 pixels right when there is no target. Once the animation is
     * done, the method draws the frame, the portrait on side n (0 at the right edge, 1 at the
     * left), the name plate and the current line.
     */
    private void drawPortrait(Graphics graphics, Image image, String string, int n) {
        if (this.prevAnchor != null && !this.prevAnchor.done) {
            if (GameReset.mapId > 28) {
                graphics.translate(GameScene.camera.offsetX, GameScene.camera.offsetY);
            }
            if (this.target == null) {
                this.prevAnchor.draw(graphics, this.script.commands[this.slot] >> 8 & 0xFF, this.stub.x() - GameScene.camera.getX() + 5, this.stub.y() - GameScene.camera.getY());
            } else {
                this.prevAnchor.draw(graphics, this.script.commands[this.slot] >> 8 & 0xFF, this.target.getX() - GameScene.camera.getX(), this.target.getY() - GameScene.camera.getY());
            }
            if (GameReset.mapId > 28) {
                graphics.translate(-GameScene.camera.offsetX, -GameScene.camera.offsetY);
            }
        }
        if (this.prevAnchor.done) {
            if (this.panel.drawFrame(graphics, this.panelHeight, 8)) {
                return;
            }
            switch (n) {
                case 0: {
                    graphics.drawImage(image, Display2.width - 4, this.panel.y, 40);
                    break;
                }
                case 1: {
                    graphics.drawImage(image, 0, this.panel.y, 36);
                    break;
                }
            }
            if (this.panelRenderer == null) {
                this.panelRenderer = new FrameDrawer();
                if (this.cursorIcon == null) {
                    this.cursorIcon = ResourceLoader.loadImage("/res/part/yf");
                }
            }
            graphics.setColor(8464399);
            this.panelRenderer.drawLabel(graphics, this.cursorIcon, string, this.panel.x + 6, this.panel.y - 12);
            GlyphRenderer.drawText(graphics, 20, this.panel.y + 16, Display2.width - 20, this.panelHeight - ((this.lineHeight + 2) * 2), this.script.lines[this.slot], 8464399);
        }
    }

    /**
     * Called right after SceneStack.resetTo to drop the camera and both character references held
     * by this panel.
     */
    private void clearRefs() {
        if (GameScene.camera != null) {
            GameScene.camera = null;
        }
        this.session = null;
        this.target = null;
    }

    /**
     * Unloads every resource, then preloads the two /res/part/9G resources again before freeing
     * memory, so a later panel finds them already loaded.
     */
    private static void releaseResources() {
        ResourceLoader.unloadAll();
        ResourceLoader.preload("/res/part/9G");
        ResourceLoader.preload("/res/part/9GT");
        MemoryUtil.release();
    }
}
