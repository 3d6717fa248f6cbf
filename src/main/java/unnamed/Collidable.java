package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A map event read from the stage file: door, switch, plate, platform, rope, wall and the like,
 * told apart by its type. Events received through onEvent set its mode: 1 stops it, 2 puts it in
 * its second state. Type 14 plates also carry the stage exit they lead to; type 12 doors start
 * the stage dialog with their code.
 */
public class Collidable extends Character {
    public boolean hasImage;
    public short frame;
    /** Placement code, unique per type within a stage. */
    public int id;
    private short type;
    private short imageId;
    private short tileX;
    private short tileY;
    private short linkId;
    private byte targetWorld;
    private byte targetLevel;
    private short targetX;
    private short targetY;
    private byte targetDirection;
    private byte mode;
    private boolean triggered;
    private boolean enabled = true;

    /**
     * Format: short type, int code, short imageId (1-based, 0 none), boolean hasImage, short
     * frame, short tileX, short tileY, short linkId (-1 none), byte targetWorld, byte
     * targetLevel, short targetX, short targetY, byte targetDirection.
     */
    public void load(DataInputStream stream) throws IOException {
        type = stream.readShort();
        id = stream.readInt();
        imageId = stream.readShort();
        hasImage = stream.readBoolean();
        frame = stream.readShort();
        tileX = stream.readShort();
        tileY = stream.readShort();
        linkId = stream.readShort();
        targetWorld = stream.readByte();
        targetLevel = stream.readByte();
        targetX = stream.readShort();
        targetY = stream.readShort();
        targetDirection = stream.readByte();
    }

    /**
     * Places the event on its tile once its art is set.
     */
    public void initEntity() {
        setTile(tileX, tileY);
        if (sprite != null) {
            syncBounds();
        }
    }

    /**
     * Back to the state it was loaded in.
     */
    public void resetEntity() {
        mode = 0;
        triggered = false;
        enabled = true;
        setHidden(false);
        initEntity();
    }

    public short getImageId() {
        return imageId;
    }

    public short getType() {
        return type;
    }

    public int getCode() {
        return id;
    }

    public short getLinkId() {
        return linkId;
    }

    public byte getTargetWorld() {
        return targetWorld;
    }

    public byte getTargetLevel() {
        return targetLevel;
    }

    public short getTargetX() {
        return targetX;
    }

    public short getTargetY() {
        return targetY;
    }

    public byte getTargetDirection() {
        return targetDirection;
    }

    public boolean isStoppedState() {
        return mode == 1;
    }

    public boolean isInState2() {
        return mode == 2;
    }

    public boolean isTriggered() {
        return triggered;
    }

    /**
     * A disabled event ignores events; otherwise the event value becomes its mode. Returns true
     * when the event was taken.
     */
    public boolean onEvent(short event) {
        if (!enabled) {
            return false;
        }
        triggered = true;
        setVariant(event);
        return true;
    }

    /**
     * Sets the mode; the sprite shows the matching column when it has one.
     */
    public void setVariant(int variant) {
        mode = (byte) variant;
        if (sprite != null && variant < sprite.getColumnCount()) {
            sprite.setColumn(variant);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void update() {
        if (enabled && sprite != null) {
            sprite.advanceRow();
        }
        // A stage-exit plate ends the stage once, when the hero steps on it.
        if (type == 14 && enabled && !triggered && overlaps(GameManager.getInstance().player)) {
            triggered = true;
            GameManager.getInstance().setStageIndex((short) id);
        }
        // A door is an unseen trigger: GameManager updates the doors first every frame, before
        // the script step, and never draws them. The hero walking in plays the stage dialog with
        // the door's code as its id.
        if (type == 12 && enabled && !triggered && overlaps(GameManager.getInstance().player)) {
            triggered = true;
            startDialog();
        }
    }

    /**
     * The type-21 events linked to the door follow as a choice; each one's code is both its
     * label (the first line of that dialog) and the value DialogScreen returns, which switches
     * the chosen one on. The choice panel itself has no text (id -1), so cancel picks option 1.
     */
    private void startDialog() {
        GameManager manager = GameManager.getInstance();
        int count = 0;
        for (int i = 0; i < manager.ropes.size(); i++) {
            if (((Collidable) manager.ropes.elementAt(i)).linkId == id) {
                count++;
            }
        }
        if (count == 0) {
            ActionSequencer.getInstance().fillSequenceTen(id, (byte) 2);
        } else {
            int[] codes = new int[count];
            count = 0;
            for (int i = 0; i < manager.ropes.size(); i++) {
                Collidable option = (Collidable) manager.ropes.elementAt(i);
                if (option.linkId == id) {
                    codes[count++] = option.id;
                }
            }
            ActionSequencer.getInstance().fillSequenceFourteen(id, -1, codes, codes);
        }
        manager.setInputState((byte) 2);
    }

    public void paint(javax.microedition.lcdui.Graphics g) {
        if (enabled) {
            super.paint(g);
        }
    }

    protected void onStateChanged(byte state, byte facing) {
        if (sprite != null) {
            setFacing(facing);
        }
    }
}
