// Stand-in for NeoForge's FMLPaths: the config folder under the game directory the host runs in.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDirectory = Path.of(".");

    public Path get() {
        return gameDirectory.resolve("config");
    }

    public static void setGameDirectory(Path directory) {
        gameDirectory = directory.toAbsolutePath();
    }
}
