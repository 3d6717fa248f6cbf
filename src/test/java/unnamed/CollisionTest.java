package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tile collision: a map read by TileMapBase.loadMap into a TileLayer, and a CollisionBody moved
 * against it with the mask the characters use. Falls stop on a floor tile's top, walls stop side
 * moves, anywhere on the map, with square and with flat tiles. Platform events stop a fall only.
 */
public class CollisionTest {
	private static final int MASK = 38, SOLID = (1 << 8) | 8;

	private static TileLayer stage;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(0);
		// the shipped stage map (64 x 20 tiles of 16 px: floor rows 17..19, walls in columns 0 and 63)
		Object loader = Emulator.make("ResourceLoader", "/r5", Boolean.TRUE);
		byte[] data = (byte[]) Emulator.call(Emulator.call(loader, "loadResource", "m1_1.map"), "getData");
		stage = layer(data, 16, 16);
	}

	private static TileLayer layer(byte[] data, int tileWidth, int tileHeight) {
		TileLayer layer = new TileLayer(tileWidth, tileHeight);
		layer.setTiles(null, TileMapBase.loadMap(new CachedAsset(data, (byte) 0, 0))[0]);
		return layer;
	}

	/** A 16 x 16 body standing on (x, y), as the sprites' boxes stand on their origin. */
	private static CollisionBody body(int x, int y) {
		CollisionBody body = new CollisionBody();
		body.setBounds(-8, -16, 15, 16);
		body.setOffset(x, y);
		return body;
	}

	@Test
	public void fallsStopOnTheFloorTopAllAlongTheMap() {
		int[] xs = {56, 650, 980};
		for (int i = 0; i < xs.length; i++) {
			CollisionBody body = body(xs[i], 100);
			int y = 100 + body.sweepDown(400, stage, MASK);
			// the probe just below the body's bottom (its origin) lands on the floor's top, row 17
			assertEquals("x " + xs[i], 17 * 16, y + 1);
			body.setY(y);
			assertTrue(body.blockedBelow(stage, MASK) != 0);
			assertEquals(0, body.sweepDown(10, stage, MASK));
		}
	}

	@Test
	public void wallsStopSideMovesOnBothEnds() {
		assertEquals(40, body(500, 271).sweepRight(40, stage, MASK));
		// right wall: column 63 starts at x 1008, the body's right end stops just before it
		CollisionBody body = body(950, 271);
		int dx = body.sweepRight(100, stage, MASK);
		assertEquals(1007, body.getBox().x + body.getBox().width + dx);
		// left wall: column 0 ends at x 15
		body = body(50, 271);
		assertEquals(16, body.getBox().x + body.sweepLeft(-100, stage, MASK));
	}

	@Test
	public void flatTilesScanRowsByRowHeightAndColumnsByColumnWidth() throws Exception {
		// 8 x 8 tiles of 16 x 8 px: solid ceiling row 0, floor row 7 and wall column 7
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(8);
		out.writeInt(8);
		out.writeInt(1);
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				out.writeShort(row == 0 || row == 7 || col == 7 ? SOLID : 0);
			}
		}
		TileLayer flat = layer(bytes.toByteArray(), 16, 8);
		// a body in column 3 (x 48..63), well left of the wall
		CollisionBody body = body(56, 20);
		assertEquals("lands on row 7 (y 56)", 55, 20 + body.sweepDown(100, flat, MASK));
		body = body(56, 40);
		assertEquals("stops under row 0 (ends at y 7)", 8, 24 + body.sweepUp(-100, flat, MASK));
	}

	/** A map event of that type (the rest of its record zero), a 16 x 16 box standing on (x, y). */
	private static Collidable event(int type, int x, int y) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(type);
		out.write(new byte[22]);
		Collidable event = new Collidable();
		event.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		event.collider.setBounds(-8, -16, 15, 16);
		event.setPosition(x, y);
		return event;
	}

	@Test
	public void platformsStopAFallOntoThemButNotARiseThroughThem() throws Exception {
		Vector events = new Vector();
		events.addElement(event(1, 100, 200));
		Collidable mover = event(0, 100, 150);
		mover.setVelocityY(20);
		// the platform's box starts at y 184: the falling body's bottom stops just above it
		assertEquals(33, mover.findNearestY(events, 40));
		mover.setPosition(100, 240);
		mover.setVelocityY(-20);
		assertEquals("rises through", -60, mover.findNearestY(events, -60));
	}
}
