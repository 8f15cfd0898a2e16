package me.oswald.paintingmaker;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import me.oswald.paintingmaker.client.io.ClientImageLibrary;
import me.oswald.paintingmaker.image.ImageUtils;

/**
 * The mod started by the stand-in host's launcher in a JVM of its own, with the game directory
 * given, driven through the launcher's console.
 */
public final class Game implements AutoCloseable {
	private static final long TIMEOUT_MILLIS = 60_000;

	private final Process process;
	private final Writer console;
	private final StringBuffer out = new StringBuffer();
	private final StringBuffer log = new StringBuffer();
	private int sent;

	private Game(Path gameDir, String... args) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				"net.fabricmc.loader.impl.launch.Launcher", "--gameDir", gameDir.toString());
		builder.command().addAll(List.of(args));
		// No display: the native file picker must not open on a developer's screen.
		builder.environment().remove("DISPLAY");
		process = builder.start();
		console = process.outputWriter(StandardCharsets.UTF_8);
		collect(process.getInputStream(), out);
		collect(process.getErrorStream(), log);
	}

	public static Game start(Path gameDir) throws IOException, InterruptedException {
		Game game = new Game(gameDir);
		game.await(() -> game.out.indexOf("Ready:") >= 0);
		return game;
	}

	/** Runs the launcher to its end, as with --datagen, and returns what it printed. */
	public static String run(Path gameDir, String... args) throws IOException, InterruptedException {
		Game game = new Game(gameDir, args);
		game.process.waitFor(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		return game.out.toString();
	}

	private static void collect(InputStream stream, StringBuffer into) {
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
				.lines().forEach(line -> into.append(line).append('\n')));
		reader.setDaemon(true);
		reader.start();
	}

	private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline || !process.isAlive()) {
				throw new IllegalStateException("The game did not answer:\n" + out + log);
			}
			Thread.sleep(20);
		}
	}

	/** Types the commands and returns what the game answered, once it has run them all. */
	public String send(String... commands) throws IOException, InterruptedException {
		int from = out.length();
		for (String command : commands) {
			console.write(command + "\n");
		}
		// Commands run one at a time, so the echo of one more shows that all before it are done.
		console.write("wait 0\n");
		console.flush();
		sent += commands.length + 1;
		await(() -> out.toString().split("\n> ", -1).length > sent);
		return out.substring(from, out.lastIndexOf("> wait 0"));
	}

	/** Sends the command every few ticks until its answer holds the text, and returns that answer. */
	public String until(String text, String command) throws IOException, InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
		for (String answer = send(command); ; answer = send(command)) {
			if (answer.contains(text)) {
				return answer;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("No '" + text + "' in:\n" + answer);
			}
			send("wait 5");
		}
	}

	/** Waits until the game has logged the text. */
	public void awaitLog(String text) throws InterruptedException {
		await(() -> log.indexOf(text) >= 0);
	}

	/** All the game printed so far. */
	public String output() {
		return out.toString();
	}

	/** What the game logged so far. */
	public String log() {
		return log.toString();
	}

	@Override
	public void close() throws Exception {
		if (process.isAlive()) {
			console.write("quit\n");
			console.flush();
		}
		if (!process.waitFor(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
			process.destroyForcibly();
		}
	}

	/** A PNG of the given size; seeds make images of one size differ. */
	public static byte[] png(int width, int height, int seed) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, seed);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** Puts an image into the game directory's library, through the mod's own library; returns its hash. */
	public static String addToLibrary(Path gameDir, byte[] png, String name) throws IOException {
		String hash = ImageUtils.sha256Hex(png);
		new ClientImageLibrary(gameDir.resolve("config/paintingmaker/library")).add(hash, png, name);
		return hash;
	}
}
