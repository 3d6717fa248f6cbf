package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts game.GameMidlet in MicroEmulator's Headless mode inside the test JVM, from
 * the built classes and the shipped archives through the MIDlet class loader, sends keys and
 * reads the game's fields and the screen. One game a JVM (surefire forks a JVM a test class).
 */
public class Emulator {
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5;
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private static ClassLoader loader;

	private static String[] arguments;

	/** Starts the game with its records in memory; the trial mode is set after the MIDlet is created when mode is not 0. */
	public static void start(int mode) throws Exception {
		start("memory");
		if (mode != 0) {
			set("GameText", "mode", new Byte((byte) mode));
		}
	}

	/** Starts the game with its records in files under a new home folder, so that restart finds them. */
	public static void startSaving() throws Exception {
		File home = File.createTempFile("home", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
		start("file");
	}

	private static void start(String rms) throws Exception {
		File jad = File.createTempFile("game", ".jad");
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: unnamed,,game.GameMidlet\nMIDlet-Name: unnamed\nMIDlet-Vendor: unnamed\n"
				+ "MIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
				+ "GameCenterUrl: http://localhost/\n");
		out.close();
		arguments = new String[] {"--rms", rms, "--resizableDevice", "240", "320",
				"--appclasspath", new File("target/classes").getAbsolutePath(), "game.GameMidlet",
				"--propertiesjad", jad.getAbsolutePath()};
		launch();
	}

	private static void launch() throws Exception {
		Headless.main(arguments);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		for (int i = 0; i < 100 && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null; i++) {
			Thread.sleep(100);
		}
	}

	/** Ends the running MIDlet and starts the game again, as a player quitting and starting it would. */
	public static void restart() throws Exception {
		MIDletBridge.getMIDletAccess().destroyApp(true);
		launch();
	}

	/** Presses and releases one key, each held for a few frames. */
	public static void key(int code) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		Thread.sleep(250);
		display.keyReleased(code);
		Thread.sleep(250);
	}

	public static void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}

	private static Field field(Class type, String name) throws Exception {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field of the game's class (static), or of the object the dotted path before it names. */
	public static Object get(String className, String path) throws Exception {
		Class type = type(className);
		Object target = null;
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length; i++) {
			target = field(type, names[i]).get(target);
			if (target == null) {
				return null;
			}
			type = target.getClass();
		}
		return target;
	}

	public static void set(String className, String name, Object value) throws Exception {
		field(type(className), name).set(null, value);
	}

	/** The running game's class of that name. */
	public static Class type(String className) throws Exception {
		return loader.loadClass("unnamed." + className);
	}

	private static boolean fits(Class[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (!types[i].isPrimitive() && args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/** A new object of the game's class, by the constructor that takes these arguments. */
	public static Object make(String className, Object... args) throws Exception {
		Constructor[] all = type(className).getDeclaredConstructors();
		for (int i = 0; i < all.length; i++) {
			if (fits(all[i].getParameterTypes(), args)) {
				all[i].setAccessible(true);
				return all[i].newInstance(args);
			}
		}
		throw new NoSuchMethodException(className);
	}

	/** Calls a method of the object, or a static one when target is a class name. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		Class c = target instanceof String ? type((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			Method[] all = c.getDeclaredMethods();
			for (int i = 0; i < all.length; i++) {
				if (all[i].getName().equals(name) && fits(all[i].getParameterTypes(), args)) {
					all[i].setAccessible(true);
					// a method handle, not Method.invoke: after some calls Method.invoke defines an
					// accessor class in the MIDlet class loader, which cannot load its superclass
					MethodHandle handle = MethodHandles.lookup().unreflect(all[i]);
					if (!(target instanceof String)) {
						handle = handle.bindTo(target);
					}
					try {
						return handle.invokeWithArguments(args);
					} catch (Exception e) {
						throw e;
					} catch (Throwable e) {
						throw new Error(e);
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static int number(Object target, String name, Object... args) throws Exception {
		return ((Number) call(target, name, args)).intValue();
	}

	/** A field of the object, its own or inherited. */
	public static Object read(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	public static int hudState() throws Exception {
		return ((Number) get("Hud", "instance.state")).intValue();
	}

	public static int gameState() throws Exception {
		Object state = get("GameManager", "instance.state");
		return state == null ? -1 : ((Number) state).intValue();
	}

	/** Waits until the Hud state (and GameManager's, when given) is reached; false on time-out. */
	public static boolean waitState(int hud, int game, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (hudState() == hud && (game < 0 || gameState() == game)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** From the start: OK at the sound question, then waits for the title menu. */
	public static boolean toTitle() throws Exception {
		if (!waitState(2, -1, 10000)) {
			return false;
		}
		key(SOFT_LEFT);
		return waitState(5, -1, 15000);
	}

	/** From the title menu: new game, the film skipped, a key at the loading prompt; waits for play in 1-1. */
	public static boolean newGame() throws Exception {
		key(SOFT_LEFT);
		if (!waitState(7, -1, 5000)) {
			return false;
		}
		key(SOFT_LEFT);
		return play();
	}

	/** Waits out a stage's loader, then a key at its prompt starts play. */
	public static boolean play() throws Exception {
		if (!waitState(8, 1, 5000)) {
			return false;
		}
		for (int i = 0; i < 200 && ((Number) get("GameManager", "instance.loadPhase")).intValue() != 2; i++) {
			Thread.sleep(100);
		}
		key('1');
		return waitState(8, 2, 15000);
	}

	/** Scrolls the payment dialog to its end, OKs it, waits for the send to fail (mode 3) and backs out. */
	public static void payUnpaid() throws Exception {
		Assert.assertTrue("payment dialog", waitState(30, -1, 3000));
		Object dialog = call("GameScreen", "getInstance");
		for (int i = 0; i < 15 && ((Boolean) read(dialog, "imageVisible")).booleanValue(); i++) {
			key(DOWN);
		}
		key(SOFT_LEFT);
		for (int i = 0; i < 50 && number(dialog, "getMode") != 3; i++) {
			Thread.sleep(100);
		}
		Assert.assertEquals("send failed", 3, number(dialog, "getMode"));
		key(SOFT_RIGHT);
		Assert.assertTrue(waitState(8, -1, 3000));
	}

	public static BufferedImage screen() {
		J2SEMutableImage image = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent()
				.getDisplayImage();
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(image.getImage(), 0, 0, null);
		return copy;
	}
}
