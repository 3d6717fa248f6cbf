/*
 * Draws a notice screen and a title line laid out from GameCanvas dimensions, and dismisses the
 * HUD when the MASK_E key is pressed. The instance is created lazily on first request, while
 * drawTitle is static and needs no instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Renders the trial version notice screen.
 */
public class TrialScreen {

    private static TrialScreen instance;

    private TrialScreen() {
    }

    public static TrialScreen getInstance() {

        if (instance == null) {
            instance = new TrialScreen();
        }
        return instance;

    }

    public static void drawTitle(Graphics g) {

        int anchor = (Graphics.BOTTOM | Graphics.HCENTER);

        // Gold text, outlined in color 0, centred two pixels above the bottom of the screen.
        GraphicsUtil.drawStringOutline(g,
                "示例出品",
                GameCanvas.halfWidth,
                GameCanvas.screenHeight - 2,
                0xFFD700,
                0,
                anchor);

    }

    public void handleInput() {

        if (GameCanvas.keys.isPressed(KeyBindings.MASK_E)) {
            Hud.getInstance().dismiss();
        }

    }

    public void drawTrialNotice(Graphics g) {

        GraphicsUtil.clearScreen(g);

        int centerX = GameCanvas.halfWidth;
        int centerY = GameCanvas.halfHeight;
        // The four lines sit one and two steps above and below the centre, leaving the centre row
        // empty: two gold lines above it, two red lines below it.
        int lineStep = GameCanvas.fontHeight + 2;

        int anchor = (Graphics.BOTTOM | Graphics.HCENTER);

        g.setColor(0xFFD700);
        g.drawString("此为示例测试版本",
                centerX, centerY - (2 * lineStep), anchor);
        g.drawString("只限于示例公司使用",
                centerX, centerY - lineStep, anchor);

        g.setColor(0xFF0000);
        g.drawString("如您从其它渠道获得",
                centerX, centerY + lineStep, anchor);
        g.drawString("请勿转发，谢谢合作！",
                centerX, centerY + (2 * lineStep), anchor);

        Hud.getInstance().drawCornerButtons(g,
                (byte) 1, (byte) 1);

    }

}
