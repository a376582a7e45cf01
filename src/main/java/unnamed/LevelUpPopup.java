/*
 * A level-up popup scene that applies the stat gains as soon as it is constructed, then animates
 * the result inside a Panel. Type 0 raises the player's level, adds statGain to base HP and
 * refills HP. It also gives +1, with a 30% chance, to each of six attributes that is below 80.
 * Type 1 instead levels the roster member at statIndex. onShow caches what onPaint needs, onPaint
 * draws the earlier numbers followed by the gains, and any key closes the scene. Because the stats
 * change in the constructor, building the popup twice applies the gains twice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

//升级对话框
public final class LevelUpPopup extends Scene {

    private  String[] values;
    /**
     * Indexed like values: 0 skill, 1 magic, 2 vitality, 3 wisdom, 4 strength, 5 agility. A 1
     * draws "+1" beside that attribute.
     */
    private  byte[] boosted = new byte[6];		  //属性是否增长
    /**
     * Counts paints up to 20 and drives how many attribute rows are revealed.
     */
    private byte animFrame;
    private  String numberFontPath = "/res/part/num"; //数字字体图片
    private  String titleFontPath = "/res/bfont/1";
    private  String labelFontPath = "/res/bfont/14";

    private  String[] iconPaths;
    private int rowHeight;		//每行高度
    private Panel panel;
    private int totalHeight;
    private byte type;
    private PlayerCharacter player;
    private String title;
    private byte statIndex;  //同伴的编号
    private byte statGain;  //用来显示增长数值
    /**
     * Second random gain, used only by type 1. It is added to the roster member's exp and shown as
     * the second "+" line.
     */
    private byte gainSecond;

    public LevelUpPopup(int type, String name, PlayerCharacter player, int statIndex) {
        panel = new Panel(null, null, 4, Display2.width - 12);
        this.type = (byte) type;
        this.player = player;
        if (type == 0) {
            title = new StringBuffer(String.valueOf(name)).append("升级了！").toString();

            iconPaths = new String[]{"/res/part/fire", "/res/part/dark", "/res/part/ice", "/res/part/light", "/res/part/water", "/res/part/thunder"};
            // Six rows of one font height each, so rowHeight equals the font height here. Type 1
            // spreads the same total height over four rows.
            totalHeight = Display2.fontHeight * 6;
            rowHeight = totalHeight / 6;

            player.setLevel(player.getLevel() + 1);
            // statGain is 2 plus randomBelow(5). onPaint subtracts it from the current getMaxHp()
            // to show the figure from before the level-up.
            statGain = (byte) (GameUtil.randomBelow(5) + 2);
            player.setBaseHp(player.getBaseHp() + statGain);
            player.setHp(player.getMaxHp());

            // The six values are captured before the random boosts below. The screen therefore
            // shows the old number, with "+1" beside any attribute that was raised.
            String[] attrNames = new String[6];
            attrNames[0] = new StringBuffer(String.valueOf(this.player.getSkill())).toString();
            attrNames[1] = new StringBuffer(String.valueOf(this.player.getMagic())).toString();
            attrNames[2] = new StringBuffer(String.valueOf(this.player.getVitality())).toString();
            attrNames[3] = new StringBuffer(String.valueOf(this.player.getWisdom())).toString();
            attrNames[4] = new StringBuffer(String.valueOf(this.player.getStrength())).toString();
            attrNames[5] = new StringBuffer(String.valueOf(this.player.getAgility())).toString();

            // Each attribute is checked on its own: it gains 1 when it is below 80 and
            // randomBelow(100) is under 30. The boosted index follows attrNames' order, not the
            // order of these checks.
            if (this.player.getVitality() < 80 && GameUtil.randomBelow(100) < 30) {
                this.player.addVitality(1);
                this.boosted[2] = 1;
            }
            if (this.player.getMagic() < 80 && GameUtil.randomBelow(100) < 30) {
                this.player.addMagic(1);
                this.boosted[1] = 1;

            }
            if (this.player.getSkill() < 80 && GameUtil.randomBelow(100) < 30) {
                this.player.addSkill(1);
                this.boosted[0] = 1;
            }
            if (this.player.getAgility() < 80 && GameUtil.randomBelow(100) < 30) {
                this.player.addAgility(1);
                this.boosted[5] = 1;
            }
            if (this.player.getStrength() < 80 && GameUtil.randomBelow(100) < 30) {
                this.player.addStrength(1);
                this.boosted[4] = 1;
            }
            if (this.player.getWisdom() < 80 && GameUtil.randomBelow(100) < 30) {
                this.player.addWisdom(1);
                this.boosted[3] = 1;
            }
            values = new String[]{attrNames[0], attrNames[1], attrNames[2], attrNames[3], attrNames[4], attrNames[5]};
        } else if (type == 1) {
            title = new StringBuffer(String.valueOf(name)).append("升级了！").toString();
            totalHeight = Display2.fontHeight * 6;
            rowHeight = totalHeight / 4;

            statGain = (byte) (GameUtil.randomBelow(5) + 2);
            gainSecond = (byte) (GameUtil.randomBelow(5) + 2);
            // Levels up the roster member at statIndex, adds statGain to its attack and gainSecond
            // to its exp. onPaint subtracts these same gains to show the earlier values.
            player.roster().member(statIndex).setGrade(player.roster().member(statIndex).getLevel() + 1);
            player.roster().member(statIndex).setAttack(player.roster().member(statIndex).getAttack() + statGain);
            player.roster().member(statIndex).setDefense(player.roster().member(statIndex).getAttack());
            player.roster().member(statIndex).setExp(player.roster().member(statIndex).getExp() + gainSecond);
            player.roster().member(statIndex).setExpBase(player.roster().member(statIndex).getExp());
            ResourceLoader.preload(labelFontPath);
            this.statIndex = (byte) statIndex;
        }
        Globals.refreshHud = true;
    }

    /**
     * The element icons are cached only for type 0, because iconPaths is never assigned for type
     * 1.
     */
    public final void onShow() {
        if (type == 0) {
            ResourceLoader.preload(this.iconPaths);
        }
        ResourceLoader.preload("/res/bfont/1");
        ResourceLoader.preload("/res/part/9G");
        ResourceLoader.preload("/res/part/9GT");
        ResourceLoader.preload("/res/part/num");
    }

    public final void onPaint(Graphics canvas) {
        Graphics g = canvas;
        // Nothing else is drawn while panel.drawFrame returns true.
        if (panel.drawFrame(g, totalHeight, 16)) {
            return;
        }

        g.setColor(8464399);
        switch (this.type) {
            case 1:
                // Anchor 17 is TOP|HCENTER, so the title is centred horizontally on the first row.
                g.drawString(this.title, Display2.width >> 1, panel.y + rowHeight - (Display2.fontHeight >> 1), 17);

                // Subtracting statGain recovers the attack from before this level-up, drawn on row
                // two. Its "+" gain is placed 62 pixels past the label image's width, measured
                // from x 80.
                String strExp = new StringBuffer(String.valueOf(this.player.roster().member(statIndex).getAttack() - statGain)).toString();
                drawStat(g, ResourceLoader.loadImage(this.titleFontPath), ResourceLoader.loadImage(this.numberFontPath), strExp, 80, panel.y + (rowHeight << 1) - (Display2.fontHeight >> 1), 4, 24, 0);
                GlyphRenderer.drawText(g, ResourceLoader.loadImage(this.numberFontPath), 80 + ResourceLoader.loadImage(titleFontPath).getWidth() + 62, panel.y + (rowHeight << 1) - (Display2.fontHeight >> 1) + 2, 8, 11, 2, new StringBuffer("+").append(statGain).toString());

                strExp = new StringBuffer(String.valueOf(this.player.roster().member(statIndex).getExp() - gainSecond)).toString();
                drawStat(g, ResourceLoader.loadImage(this.labelFontPath), ResourceLoader.loadImage(this.numberFontPath), strExp, 80, panel.y + rowHeight * 3 - (Display2.fontHeight >> 1), 4, 24, 0);
                GlyphRenderer.drawText(g, ResourceLoader.loadImage(this.numberFontPath), 80 + ResourceLoader.loadImage(labelFontPath).getWidth() + 62, panel.y + rowHeight * 3 - (Display2.fontHeight >> 1) + 2, 8, 11, 2, new StringBuffer("+").append(gainSecond).toString());

                break;

            case 0:
                g.drawString(this.title, Display2.width >> 1, panel.y + rowHeight - (Display2.fontHeight >> 1), 17);

                // Max HP minus statGain gives the earlier value on row two, and the gain is drawn
                // at the screen's horizontal centre.
                String strHp = new StringBuffer(String.valueOf(this.player.getMaxHp() - statGain)).toString();
                drawStat(g, ResourceLoader.loadImage(this.titleFontPath), ResourceLoader.loadImage(this.numberFontPath), strHp, 20, panel.y + (rowHeight << 1) - (Display2.fontHeight >> 1), 4, 32, 0);
                GlyphRenderer.drawText(g, ResourceLoader.loadImage(this.numberFontPath), Display2.width >> 1, panel.y + (rowHeight << 1) - (Display2.fontHeight >> 1) + 2, 8, 11, 2, new StringBuffer("+").append(statGain).toString());

                //属性逐步显示
                int loopCount = 2;
                // Two attributes show for the first 10 paints and four until paint 20, then all
                // six. animFrame stops counting once it reaches 20.
                if (this.animFrame < 10) {
                    this.animFrame++;
                } else if (this.animFrame < 20) {
                    loopCount = 4;
                    this.animFrame++;
                } else {
                    loopCount = 6;
                }

                for (int i = 0; i < loopCount; i++) {
                    // Even indices go in the left column and odd ones at half the screen width. i
                    // >> 1 picks the row below the HP row, so 0 and 1 share a row, 2 and 3 the
                    // next, and 4 and 5 the last.
                    if (i % 2 == 0) {
                        drawStat(g, ResourceLoader.loadImage(iconPaths[i]), ResourceLoader.loadImage(numberFontPath), values[i], 20, panel.y + (rowHeight << 1) + rowHeight * (i >> 1) + rowHeight - 4, 4, 16, -1);
                        if (this.boosted[i] == 1) {
                            GlyphRenderer.drawText(g, ResourceLoader.loadImage(numberFontPath), (Display2.width >> 1) - 24, panel.y + (rowHeight << 1) + rowHeight * (i >> 1) + rowHeight - 3, 8, 11, 2, "+1");
                        }
                    } else {
                        drawStat(g, ResourceLoader.loadImage(iconPaths[i]), ResourceLoader.loadImage(numberFontPath), values[i], Display2.width >> 1, panel.y + (rowHeight << 1) + rowHeight + rowHeight * (i >> 1) - 4, 4, 16, -1);
                        if (this.boosted[i] == 1) {
                            GlyphRenderer.drawText(g, ResourceLoader.loadImage(numberFontPath), Display2.width - 8 - 32, panel.y + (rowHeight << 1) + rowHeight * (i >> 1) + rowHeight - 3, 8, 11, 2, "+1");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Draws the icon at (x, y), then the value string through GlyphRenderer with the number font. The
     * number starts past the icon's width plus Display2.gap and numberOffsetX, and 2 + textYOffset
     * pixels lower.
     */
    private static void drawStat(Graphics g, Image icon, Image numberFont, String value, int x, int y, int spacing, int numberOffsetX, int textYOffset) {
        g.drawImage(icon, x, y, 0);
        int width = icon.getWidth();
        GlyphRenderer.drawText(g, numberFont, x + width + Display2.gap + numberOffsetX, y + 2 + textYOffset, 8, 11, 4, value);
    }

    public final void onKeyPressed(int key) {
        // Any key closes the popup.
        SceneStack.switchTo(null);
    }

}
