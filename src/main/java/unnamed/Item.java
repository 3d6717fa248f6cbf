package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item of the kind given by its UnitSpec: lying in the stage, dropped by an enemy or held in a
 * hero slot with a count. A placed item falls to the ground; the hero picks it up by touching
 * it, which applies its effect and fires its pickup conditions.
 */
public class Item extends MovableUnit {
    public UnitSpec spec;
    /** Placement code used by scripts to find the item, 0 when none. */
    public int id;
    private int count;
    private ConditionSet conditions;
    private int targetY;
    private int step;
    private boolean scripted;

    public Item() {
        layer = 5;
    }

    public Item(int itemId) {
        this();
        spec = GameManager.getInstance().findUnitSpec(itemId);
    }

    /**
     * Format: int code, int item id (a UnitSpec id), short tileX, short tileY.
     */
    public void load(DataInputStream stream) throws IOException {
        id = stream.readInt();
        spec = GameManager.getInstance().findUnitSpec(stream.readInt());
        short tileX = stream.readShort();
        short tileY = stream.readShort();
        setTile(tileX, tileY);
    }

    /**
     * Fits the bounds to the art and lets the item fall to the ground.
     */
    public void initItem() {
        if (sprite != null) {
            syncBounds();
        }
        setState((byte) 2);
        setRange(2, 12);
    }

    public void place(int x, int y, byte direction) {
        setPosition(x, y);
        setAltDirection(direction);
        initItem();
    }

    public void setEffect(int code) {
        id = code;
    }

    public void setAnimation(ConditionSet conditions) {
        this.conditions = conditions;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Gives the item's effect to the hero.
     */
    public void apply() {
        Hero hero = GameManager.getInstance().player;
        switch (spec.kind) {
            case UnitSpec.KIND_HEAL:
                hero.increaseValue(spec.amount);
                break;
            case UnitSpec.KIND_GOLD:
                hero.addGold(spec.amount);
                break;
            case UnitSpec.KIND_AMMO:
                if (hero.hasPartnerId(spec.value)) {
                    Item held = hero.findPartnerById(spec.value);
                    held.setCount(held.getCount() + spec.amount);
                }
                break;
            case UnitSpec.KIND_SHIELD:
                hero.shieldValue += spec.amount;
                break;
            case UnitSpec.KIND_SKILL:
                hero.addSkillLevel(spec.value, spec.amount);
                break;
            case UnitSpec.KIND_BUFF:
                hero.addBuff((byte) spec.value);
                break;
        }
    }

    /**
     * Script cell 401: the item floats to height y at the given speed before it can be taken.
     */
    public EventData makeFloatCommand(int y, int speed, int unused) {
        EventData data = new EventData();
        data.type = 401;
        data.args = new int[]{y, speed};
        return data;
    }

    public void onEvent(EventData data) {
        if (data.type == 401) {
            targetY = data.args[0];
            step = Math.max(1, Math.abs(data.args[1]));
            scripted = true;
            setState((byte) 1);
        }
    }

    /**
     * Each poll moves the item one step toward its height; done once it is there.
     */
    public boolean acceptsEvent(EventData data) {
        if (data.type == 401) {
            int dy = targetY - getY();
            moveY(dy > 0 ? Math.min(dy, step) : Math.max(dy, -step));
            scripted = getY() != targetY;
            return !scripted;
        }
        return true;
    }

    public void update() {
        if (sprite != null) {
            sprite.advanceRow();
        }
        if (scripted) {
            return;
        }
        if (getState() == 2) {
            resolveMovement();
            if (hitVertical && getVelocityY() >= 0) {
                setState((byte) 1);
            }
        }
        Hero hero = GameManager.getInstance().player;
        if (getBounds().intersects(hero.getBounds())) {
            apply();
            startTutorial();
            if (conditions != null) {
                conditions.triggerEvents();
            }
            setHidden(true);
        }
    }

    /**
     * The first milk, thrown-weapon ammo or special charge the hero takes in plain play starts
     * the tutorial for what it is used with: the shop (21), the weapons (20) or the specials
     * (19). Each tutorial saves its done flag when it ends, so it runs once.
     */
    private void startTutorial() {
        GameManager manager = GameManager.getInstance();
        if (!manager.canShowSkill()) {
            return;
        }
        if (spec.kind == UnitSpec.KIND_GOLD && !GameManager.shopTutorialDone) {
            manager.setState((byte) 21);
        } else if (spec.kind == UnitSpec.KIND_AMMO && !GameManager.weaponTutorialDone) {
            manager.setState((byte) 20);
        } else if (spec.kind == UnitSpec.KIND_SKILL && !GameManager.skillTutorialDone) {
            manager.setState((byte) 19);
        }
    }

    public boolean canAct() {
        return false;
    }

    /**
     * A hit destroys the item.
     */
    public void doAction(int damage) {
        setHidden(true);
    }

    protected void onStateChanged(byte state, byte facing) {
        if (sprite != null) {
            setFacing(facing);
        }
    }
}
