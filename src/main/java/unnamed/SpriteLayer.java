/*
 * Keeps a fixed array of Box sprites. update advances the live sprites, lets enabled forces act on
 * them and moves them, and may hand dead slots to the emitter. paint draws each live sprite with
 * the renderer and resets the renderer after the pass. The active flag gates both update and
 * paint, and autoSpawn decides whether dead sprites are refilled during update. The constructor
 * sets neither emitter nor renderer, so refills need an emitter and paint needs a renderer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed pool of sprites updated by forces, with dead sprites refilled through the emitter.
 */
public class SpriteLayer {
	private Vector pending;
	private Placeable emitter;
	private Vector forces;
	private Shape renderer;
	private Box[] sprites;
	private boolean active;
	private boolean autoSpawn;
	private int offsetX;
	private int offsetY;

	public void setEmitter(Placeable emitter) {
		this.emitter = emitter;
	}

	public Placeable getEmitter() {
		return emitter;
	}

	public void addForce(Force force) {
		forces.addElement(force);
	}
	
	public Force getForce(int z) {
		return (Force) forces.elementAt(z);
	}
	
	public int getForceCount() {
		return forces.size();
	}

	public void setRenderer(Shape renderer) {
		this.renderer = renderer;
	}

	public Shape getRenderer() {
		return renderer;
	}

	public Box getParticle(int index) {
		return sprites[index];
	}
	
	public SpriteLayer(int spriteCount) {
		sprites = new Box[spriteCount];
		for (int c = 0; c < spriteCount; c++) {
			sprites[c] = new Box();
		}
		emitter = null;
		pending = new Vector();
		forces = new Vector();
		autoSpawn = true;
		active = true;
	}

	public void update() {
		if (!active) {
			return;
		}
		// Order matters: sprites update, forces act on living sprites, then positions move by
		// velocity.
		updateSprites();
		applyForces();
		applySprites();
	}
	
	public void paint(Graphics g) {
		if (!active) {
			return;
		}
		int count = getCount();
		for (int c = 0; c < count; c++) {
			Box sprite = sprites[c];
			if (sprite.alive) {
				renderer.draw(g, sprite);
			}
		}
		renderer.reset();
	}
	
	public void setAutoSpawn(boolean autoSpawn) {
		this.autoSpawn = autoSpawn;
	}

	/**
	 * Each value is clamped to 0..255 and passed to applyOffset for every live sprite after it
	 * moves. For example, setLifeRange(-5, 300) stores 0 and 255.
	 */
	public void setLifeRange(int x, int y) {
		int x2 = clamp(x);
		int y2 = clamp(y);
		offsetX = x2;
		offsetY = y2;	
	}
	
	private int clamp(int n) {
		if (n < 0) {
			n = 0;
		} else if (n > 255) {
			n = 255;
		}
		return n;
	}
	
	public void restart() {
		active = true;
	}

	public void stop() {
		active = false;
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Each dead sprite met in this pass asks spawnSprites for one refill, which fills the first
	 * dead slot from index 0, not necessarily slot c.
	 */
	private void updateSprites() {
		int total = getCount();
		for (int c = 0; c < total; c++) {
			Box sprite = sprites[c];
			if (sprite.alive) {
				sprite.update();
			}
			if (!sprite.alive && autoSpawn) {
				spawnSprites(1);
			}
		}
	}

	/**
	 * Forces run in the order they were added, and each one covers all live sprites before the
	 * next starts; disabled forces are skipped.
	 */
	private void applyForces() {
		int spriteCount = getCount();
		int forceCount = getForceCount();
		for (int e = 0; e < forceCount; e++) {
			Force force = getForce(e);
			if (force.isEnabled()) {
				for (int s = 0; s < spriteCount; s++) {
					Box sprite = sprites[s];
					if (sprite.alive) {
						force.apply(sprite);
					}
				}
			}
		}
	}

	private void applySprites() {
		int count = getCount();
		for (int c = 0; c < count; c++) {
			Box sprite = sprites[c];
			if (sprite.alive) {
				sprite.position.add(sprite.velocity);
				sprite.applyOffset(offsetX, offsetY);
			}
		}
	}
	
	public int getCount() {
		return sprites.length;
	}

	/**
	 * Fills dead slots from index 0 upward until requested is reached and returns how many it
	 * handed to the emitter. For example, requested 3 with two dead slots returns 2, and requested
	 * 0 or less returns 0 without touching the emitter.
	 */
	public int spawnSprites(int requested) {
		if (requested <= 0) {
			return 0;
		}
		// The emitter must be set first; it is null after construction.
		if (!emitter.canSpawn()) {
			return 0;
		}
		int delivered = 0;
		int total = getCount();
		for (int c = 0; c < total; c++) {
			if (!sprites[c].alive) {
				emitter.spawn(sprites[c]);
				delivered++;
				if (delivered >= requested) {
					return delivered;
				}
			}
		}
		return delivered;
	}

}
