/*
 * Fills the key-code, bit and mask fields inherited from KeyBindings: codes for the digits, star
 * and pound, the three caller-chosen keys, single bit masks, and combined masks that join keys
 * with bits. The BIT fields that MASK_A to MASK_E read are set before those masks, so the
 * combinations see their values.
 */
package unnamed;

/**
 * Belegt die Tastencodes und Tastenmasken von KeyBindings.
 */
public class Viewport extends KeyBindings {
    public Viewport(int leftKey, int rightKey, int fireKey) {
        KEY_0 = keyCode('0');
        KEY_1 = keyCode('1');
        KEY_2 = keyCode('2');
        KEY_3 = keyCode('3');
        KEY_4 = keyCode('4');
        KEY_5 = keyCode('5');
        KEY_6 = keyCode('6');
        KEY_7 = keyCode('7');
        KEY_8 = keyCode('8');
        KEY_9 = keyCode('9');
        KEY_STAR = keyCode('*');
        KEY_POUND = keyCode('#');
        KEY_LEFT = keyCode(leftKey);
        KEY_RIGHT = keyCode(rightKey);
        KEY_FIRE = keyCode(fireKey);

        BIT_1 = bitMask(1);
        BIT_6 = bitMask(6);
        BIT_2 = bitMask(2);
        BIT_5 = bitMask(5);
        BIT_8 = bitMask(8);

        MASK_A = KEY_2 | BIT_1;
        MASK_B = KEY_8 | BIT_6;
        MASK_C = KEY_4 | BIT_2;
        MASK_D = KEY_6 | BIT_5;
        MASK_E = KEY_5 | BIT_8 | KEY_LEFT;
        MASK_F = KEY_RIGHT | KEY_FIRE;

        BIT_9 = bitMask(9);
        BIT_10 = bitMask(10);
        BIT_11 = bitMask(11);
        BIT_12 = bitMask(12);
    }
}
