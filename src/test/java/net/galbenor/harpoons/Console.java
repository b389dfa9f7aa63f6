package net.galbenor.harpoons;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.main.Main;

/** Drives the stand-in game's console and returns what it printed. */
public final class Console {
    private Console() {
    }

    /** A new flat world with the player at 0.5 1 0.5. */
    public static void newWorld() throws Exception {
        Main.start();
    }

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
