package net.galbenor.harpoons;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.main.Main;
import net.neoforged.fml.ModLoader;

/** Drives the stand-in game's console and returns what it printed. */
public final class Console {
    /**
     * The file is only read when ModLoader.loadConfigs() runs, so writing it alone changes
     * nothing.
     */
    private static final Path CONFIG = Path.of("serverconfig", "droingos-harpoons-server.toml");

    private Console() {
    }

    /** A new flat world with the player at 0.5 1 0.5, and the default server config. */
    public static void newWorld() throws Exception {
        // Deleting the file before loading is what resets every value to its default; a file
        // written by config() would otherwise carry into this world.
        Files.deleteIfExists(CONFIG);
        ModLoader.loadConfigs();
        Main.start();
    }

    /** Writes the server config file and reads it, as a server start does; the next world goes back to defaults. */
    public static void config(String toml) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, toml);
        // Kept for the rest of the JVM run so later loads in the same test still see it.
        CONFIG.toFile().deleteOnExit();
        ModLoader.loadConfigs();
    }

    /** A tp command that puts the feet at x y z and the eyes (1.62 up) looking at the target point. */
    public static String tpLookingAt(double x, double y, double z, double targetX, double targetY, double targetZ) {
        double dx = targetX - x;
        double dy = targetY - (y + 1.62D);
        double dz = targetZ - z;
        // atan2(-dx, dz) gives yaw 0 for a target due south (+z) and 180 for one due north.
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        // Negated so that a target above the eyes gives a negative pitch, i.e. looking up.
        double pitch = -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
        return String.format(java.util.Locale.ROOT, "tp %f %f %f %f %f", x, y, z, yaw, pitch);
    }

    /**
     * Runs the commands in order and returns everything they printed. System.out is restored in
     * finally even if a command throws, and the text is echoed so it still shows in the test log.
     */
    public static String run(String... commands) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            for (String command : commands) {
                Main.execute(command);
            }
        } finally {
            System.setOut(original);
        }
        String output = captured.toString(StandardCharsets.UTF_8);
        original.print(output);
        return output;
    }
}
