/*
 * Runs a boss-battle conversation in a box at the bottom of the screen. Each start method installs
 * a fixed DialogueText script, with its kind and a list of speaker faces, and makes the box
 * visible. update advances the script's own timing. paint draws the box, the speaker's name, a
 * portrait frame and the current page's lines. finishScript turns one page per call; after the
 * last page it hides the box and tells the battle what to do next, based on the script's kind.
 * Nothing is updated or drawn while the box is hidden or before a start method has set a script.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleDialog {
    /**
     * Stays null until a start method runs, which is why update, paint, finishScript and hide all
     * check it first.
     */
    private DialogueText script;
    private BattleScene battleScene;
    private Image dialogBox;
    /**
     * Every start method sets this true; finishScript's last page and hide set it false. It is
     * public, so other code can read or change it directly.
     */
    public boolean visible;
    private BitmapFont fontDark;
    private BitmapFont font;
    /**
     * Each portrait sheet is a strip of three equal-width frames side by side. paint picks a frame
     * by moving x one frame width per expression.
     */
    private Image trollFace;
    private Image ketoFace;
    private Image harpyFace;
    private Image draculaFace;
    /**
     * Holds the most recently drawn line. Because paint's loops count down, it ends each frame as
     * fields[0].
     */
    private String currentLine;

    /**
     * Fonts and images load in this order. An IOException is only printed, so the resource that
     * failed and every one after it remain null.
     */
    public BattleDialog(BattleScene bs) {
        this.battleScene = bs;

        try {
            this.fontDark = new BitmapFont("/font/gothic12DarkBrown");
            this.font = new BitmapFont("/font/gothic11Brown");
            this.dialogBox = Image.createImage("/battle/hud/dialog-box.png");
            this.trollFace = Image.createImage("/battle/expression-troll.png");
            this.ketoFace = Image.createImage("/battle/expression-keto.png");
            this.harpyFace = Image.createImage("/battle/expression-harpy.png");
            this.draculaFace = Image.createImage("/battle/expression-dracula.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only the script's timing moves here; page turns come solely from finishScript.
     */
    public final void update(long dt) {
        if (this.visible && this.script != null) {
            this.script.update(dt);
        }

    }

    public final void paint(Graphics g) {
        if (this.visible && this.script != null) {
            // Anchor 33 is Graphics.BOTTOM|HCENTER, so the box's bottom edge rests at y=277,
            // centred on the screen width.
            g.drawImage(dialogBox, Display2.width / 2, 277, 33);
            // Face indices come in groups of three expressions per speaker: 0–2 Keto on the left,
            // then 3–5 troll, 6–8 harpy and 9–11 Dracula on the right. Right-side speakers get
            // TOP|RIGHT names (anchor 24) and portraits mirrored with transform 2. A frame's x is
            // the expression number times the frame width; for example, face 10 is Dracula's
            // second frame at x=83. Any other index draws no name or portrait.
            switch (this.script.getFace()) {
                case 0:
                    this.fontDark.drawString(g, "Keto", 64, 232, 20);
                    g.drawRegion(this.ketoFace, 0, 0, 57, 52, 0, 3, 219, 20);
                    break;
                case 1:
                    this.fontDark.drawString(g, "Keto", 64, 232, 20);
                    g.drawRegion(this.ketoFace, 57, 0, 57, 52, 0, 3, 219, 20);
                    break;
                case 2:
                    this.fontDark.drawString(g, "Keto", 64, 232, 20);
                    g.drawRegion(this.ketoFace, 114, 0, 57, 52, 0, 3, 219, 20);
                    break;
                case 3:
                    this.fontDark.drawString(g, "Troll Boss", 176, 232, 24);
                    g.drawRegion(this.trollFace, 0, 0, 53, 55, 2, 178, 216, 20);
                    break;
                case 4:
                    this.fontDark.drawString(g, "Troll Boss", 176, 232, 24);
                    g.drawRegion(this.trollFace, 53, 0, 53, 55, 2, 178, 216, 20);
                    break;
                case 5:
                    this.fontDark.drawString(g, "Troll Boss", 176, 232, 24);
                    g.drawRegion(this.trollFace, 106, 0, 53, 55, 2, 178, 216, 20);
                    break;
                case 6:
                    this.fontDark.drawString(g, "Harpy", 176, 232, 24);
                    g.drawRegion(this.harpyFace, 0, 0, 53, 51, 2, 177, 219, 20);
                    break;
                case 7:
                    this.fontDark.drawString(g, "Harpy", 176, 232, 24);
                    g.drawRegion(this.harpyFace, 53, 0, 53, 51, 2, 177, 219, 20);
                    break;
                case 8:
                    this.fontDark.drawString(g, "Harpy", 176, 232, 24);
                    g.drawRegion(this.harpyFace, 106, 0, 53, 51, 2, 177, 219, 20);
                    break;
                case 9:
                    this.fontDark.drawString(g, "Dracula", 156, 232, 24);
                    g.drawRegion(this.draculaFace, 0, 0, 83, 58, 2, 157, 212, 20);
                    break;
                case 10:
                    this.fontDark.drawString(g, "Dracula", 156, 232, 24);
                    g.drawRegion(this.draculaFace, 83, 0, 83, 58, 2, 157, 212, 20);
                    break;
                case 11:
                    this.fontDark.drawString(g, "Dracula", 156, 232, 24);
                    g.drawRegion(this.draculaFace, 166, 0, 83, 58, 2, 157, 212, 20);
            }

            // Text follows the same groups: faces below 3 are left-aligned from x=64, faces above
            // 8 are right-aligned to x=156, and faces 3–8 are right-aligned to x=176. Lines are 11
            // pixels apart from y=247, so a three-line page uses y=247, 258 and 269. Each line
            // gets its own y, so the countdown order has no visible effect.
            int lastScript;
            if (this.script.getFace() < 3) {
                for(lastScript = this.script.fields.length - 1; lastScript >= 0; --lastScript) {
                    this.currentLine = this.script.fields[lastScript];
                    this.font.drawString(g, this.currentLine, 64, 247 + lastScript * 11, 20);
                }
            } else if (this.script.getFace() > 8) {
                for(lastScript = this.script.fields.length - 1; lastScript >= 0; --lastScript) {
                    this.currentLine = this.script.fields[lastScript];
                    this.font.drawString(g, this.currentLine, 156, 247 + lastScript * 11, 24);
                }
            } else {
                for(lastScript = this.script.fields.length - 1; lastScript >= 0; --lastScript) {
                    this.currentLine = this.script.fields[lastScript];
                    this.font.drawString(g, this.currentLine, 176, 247 + lastScript * 11, 24);
                }
            }
        }

    }

    public final void startIntro() {
        // Kind 3 matches neither 0 nor 1, so finishing this one-page script only clears the
        // cutscene flag, and only outside level 8.
        this.script = new DialogueText(3, "I must find Mary!|", new int[]{0});
        this.visible = true;
    }

    public final void startTrollIntro() {
        // In every script here the face array has exactly one entry per '#'-separated segment of
        // the text. This troll intro, for example, has 14 segments and 14 faces. Intros use kind 0
        // and defeats use kind 1.
        this.script = new DialogueText(0, "You cannot pass.|#Hei Mr. Ugly Green Skin!|#I am in the middle of |searching my owner,|#She was lost...|#Should I care about it?|#Get out of my place!|You dirty tiny talking cat!|#(this bro really has|a bad temper -.-)|#Okay, excuse me,|I just want to pass by.|#Didn't you hear me ?!|You cannot pass!!|#I think you better|leave now|#Before I show you the|power of my mighty fist!|#Do you think I can't|beat you?|#With your toothpick?|HAHAHAHA!|#Do not underestimate me!|", new int[]{3, 0, 0, 0, 5, 5, 0, 0, 5, 5, 5, 2, 4, 2});
        this.visible = true;
    }

    public final void startHarpyIntro() {
        this.script = new DialogueText(0, "Hey, little cat|#Who are you?|#Me?|#Bad people call me|queen!|#But good people call me|evil|#(giggling)|#(Well, that's not good)|#I'm sorry|young-brave-little cat|#Nobody gets out alive,|#I'll be the first who|survive then!|#Hahaha, I'll show you|#Come near me,|young little cat...|", new int[]{6, 0, 6, 7, 7, 7, 0, 6, 6, 2, 7, 7});
        this.visible = true;
    }

    public final void startTrollDefeat() {
        this.script = new DialogueText(1, "Argh, you beat me..|#I've warn you|#Now tell me the way|out of here|#Just go through this door,|But... HAHAHAH|#But what?!|#You don't know with|whom you're going to fight|#HAHAHAH|#Tell me!|#It's too late, ...", new int[]{3, 1, 1, 4, 1, 3, 4, 1, 3});
        this.visible = true;
    }

    public final void startHarpyDefeat() {
        this.script = new DialogueText(1, "Not bad young little cat...|#Please tell me about|the castle, Harpy|#The only thing I can|tell you is:|#\"This place will fall, and|soon the castle will rise...\"|#What do you mean by|this place will fall?|#I can't tell you anymore...|", new int[]{8, 0, 8, 8, 1, 8});
        this.visible = true;
    }

    public final void startDraculaBattle() {
        this.script = new DialogueText(0, "At last ...|#I'm a little bit suprised,|#You've managed to|get here|#Anyway,|#Welcome to my|secret chamber|#Where is Mary?|#Hmmm, the little girl?|#You should ask directly|to her|#Later in hell ...|#Damn you wicked creature!|#I will fight you!|#Stop talking rubbish,|#You're a fool to|oppose me!|", new int[]{9, 9, 9, 9, 9, 2, 9, 10, 10, 2, 2, 10, 10});
        this.visible = true;
    }

    public final void startDraculaDefeat() {
        this.script = new DialogueText(1, "How could this happen|to me ...|#I've lost my power ...|#Argh ....|#Just wait for|my revenge ...|#Soon ...|#. . .|", new int[]{11, 11, 11, 11, 11, 11});
        this.visible = true;
    }

    public final void finishScript() {
        if (this.visible && this.script != null) {
            // Each call does one of two things: it turns one page through advance, or, once page
            // has reached pageCount, it closes the box and runs the kind-based follow-up below.
            if (this.script.page == this.script.pageCount) {
                this.visible = false;
                // Type 0 hands control to bossManager.onDialogEnd. Type 1 finishes the
                // current entry and ends the cutscene. Any other type just ends the cutscene. On
                // level 8 the cutscene flag is never cleared here.
                if (this.script.kind == 0) {
                    this.battleScene.bossManager.onDialogEnd();
                } else if (this.script.kind == 1) {
                    // The local variable holds the battle's SkillBox. The cutscene flag is cleared
                    // through its scene reference rather than through battleScene.
                    SkillBox bossManager = this.battleScene.bossManager;
                    if (bossManager.current != null) {
                        bossManager.current.finish();
                    }

                    if (bossManager.scene.level != 8) {
                        bossManager.scene.cutscene = false;
                    }
                } else if (this.battleScene.level != 8) {
                    this.battleScene.cutscene = false;
                }
            } else {
                this.script.advance();
            }
        }

    }

    /**
     * Unlike finishScript's close, this runs no kind-based follow-up. The script is rewound but
     * kept, not replaced.
     */
    public final void hide() {
        if (this.script != null) {
            this.visible = false;
            this.script.reset();
        }

    }
}
