/*
 * Plays a series of full-screen logo images, each centered over its own background color for its
 * own delay in milliseconds. Call restart first: it rewinds to the first frame and loads it. A
 * frame's timer starts only once draw has painted its image. After that delay, update loads the
 * next image, or sets finished after the last frame, so both draw and update must be called on
 * every tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoAnimation {
    private byte count;
    private short[] delays;
    private int[] backgroundColors;
    private long startTime;
    private short currentDelay;
    /**
     * True from a frame's first draw until its delay has passed.
     */
    private boolean timing;
    private Image currentImage;
    private byte index;
    private boolean finished;

    /**
     * initialDuration fills delays, the per-frame time in ms. initialColor fills backgroundColors, the
     * value passed to fillScreen. The count is cast to byte, so frameCount above 127 wraps.
     */
    public LogoAnimation(int frameCount, int initialDuration, int initialColor) {
        this.count = (byte) frameCount;
        this.delays = new short[frameCount];
        this.backgroundColors = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            delays[i] = (short) initialDuration;
            backgroundColors[i] = initialColor;
        }
    }


    public void setBackgroundColor(int index, int color) {
        backgroundColors[index] = color;
    }


    /** Resets the animation from the beginning. */
    public void restart() {
        // Starting at -1 lets advanceFrame step to index 0, which loads logo1.png.
        index = -1;
        finished = false;
        advanceFrame();
        GameCanvas.keys.reset();
    }


    public void update() {
        if (!timing) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - startTime >= currentDelay) {
            stopTiming();
            // With a count of 3, the animation finishes once the delay of frame index 2 has
            // passed.
            boolean last = index >= count - 1;
            if (last) {
                markFinished();
            } else {
                advanceFrame();
            }
        }
    }


    public void draw(Graphics g) {
        GraphicsUtil.fillScreen(g, backgroundColors[index]);
        if (currentImage != null) {
            g.drawImage(currentImage, GameCanvas.halfWidth, GameCanvas.halfHeight,
                Graphics.HCENTER | Graphics.VCENTER);
            if (!timing) {
                // The delay is measured from the frame's first paint, not from when its image was
                // loaded.
                beginFrame();
            }
        }
    }


    private void beginFrame() {
        startTime = System.currentTimeMillis();
        currentDelay = delays[index];
        timing = true;
    }


    private void stopTiming() {
        timing = false;
    }


    private void advanceFrame() {
        index += 1;
        // Each frame is read from the /r0 resource when needed; index 0 loads logo1.png and index
        // 1 loads logo2.png.
        ResourceLoader loader = new ResourceLoader("/r0", false);
        currentImage = loader.loadResource("logo" + (index + 1) + ".png").createImage();
    }


    private void markFinished() {
        finished = true;
    }


    public boolean isFinished() {
        return finished;
    }


}
