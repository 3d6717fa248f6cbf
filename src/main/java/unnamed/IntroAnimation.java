/*
 * Plays an intro on a white screen with two TileView sprites cut from one image and one set of
 * frame data. update() moves from phase 1 to 2 to 3 as each sprite reaches its last row, while
 * draw() paints the sprites and advances their rows. Both must be called each frame: without
 * draw() the rows never advance and the phase never changes. Once phase 3 is reached, done is set
 * and only fixed cells are painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash animation that plays two sprites one after the
 * other and then shows a still frame.
 */
public class IntroAnimation {

    private TileView leftSprite;

    private TileView rightSprite;

    /**
     * Current animation phase: 1=first sprite playing,
     * 2=second sprite playing, 3=still frame.
     */
    private byte phase;

    private boolean done;

    public IntroAnimation() {

        this.loadSprites();

        this.phase = 1;

    }

    private void loadSprites() {

        ResourceLoader loader = new ResourceLoader("/r0", false);

        String[] names = {"gf.png", "gf.sprite"};
        CachedAsset[] assets = loader.loadResources(names);

        // assets[0] holds the image and assets[1] the frame data, in the order of the names array.
        Image img = assets[0].createImage();
        Background frames = new Background(assets[1]);

        this.leftSprite = new TileView(img, frames);
        this.leftSprite.setColumn(0);

        this.rightSprite = new TileView(img, frames);
        this.rightSprite.setColumn(1);

    }

    /**
     * Advances the animation by one frame.
     */
    public void update() {

        switch (this.phase) {
            case 1: // show sprite one
                if (this.leftSprite.isLastRow()) {
                    // In phase 2, drawPhaseOne keeps painting the left sprite, now from column 2,
                    // beneath the right one.
                    this.leftSprite.setColumn(2);
                    this.phase = 2;
                }
                break;

            case 2: // show sprite two
                if (this.rightSprite.isLastRow()) {
                    this.phase = 3;
                    this.done = true;
                }
                break;

            default:
                break;
        }

    }

    public void draw(Graphics g, int offX, int offY) {

        GraphicsUtil.fillScreen(g, 0xFFFFFF);

        // Every phase draws 24 pixels higher than the offset it is given.
        offY = this.toLocalY(offY);

        switch (this.phase) {
            case 1: // phase one
                this.drawPhaseOne(g, offX, offY);
                break;

            case 2: // phase two
                this.drawPhaseOne(g, offX, offY);
                this.drawPhaseTwo(g, offX, offY);
                break;

            case 3: // final
                this.drawPhaseThree(g, offX, offY);
                break;

            default:
                break;
        }

    }

    private int toLocalY(int y) {

        y -= 24;

        return y;

    }

    private void drawPhaseOne(Graphics g, int offX, int offY) {

        int frame = this.leftSprite.currentIndex();
        int frameNumber = frame + 1;

        // frameNumber is one-based, so zero-based frames 9 to 14 get a green fill of the frame
        // rectangle behind the sprite.
        if (frameNumber >= 10 && frameNumber <= 15) {
            g.setColor(0x84CB29);
            Rect r = this.leftSprite.grid.getFrameRect(frame, 0);
            r.fillAt(g, offX, offY);
        }

        this.leftSprite.paintCurrent(g, offX, offY);
        this.leftSprite.advanceRow();

    }

    private void drawPhaseTwo(Graphics g, int offX, int offY) {

        this.rightSprite.paintCurrent(g, offX, offY);
        this.rightSprite.advanceRow();

    }

    private void drawPhaseThree(Graphics g, int offX, int offY) {

        // The fixed arguments 15 and 30 are used instead of the current rows, and nothing is
        // advanced, so the still frame looks the same on every call.
        this.leftSprite.paintCell(g, 15, 0, offX, offY);
        this.rightSprite.paintCell(g, 30, 0, offX, offY);

    }

    public void drawFinal(Graphics g, int offX, int offY) {

        this.drawPhaseThree(g, offX, this.toLocalY(offY));

    }

    public boolean isDone() {

        return this.done;

    }

}
