/*
 * Stand-in for mileNix, the host program that loads plug-ins: its file helpers.
 */
package se.dradedex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import net.milenix.util.MiniIO;

public class IO {

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * @see MiniIO#readMapFile(File, boolean)
     */
    public static Map<String, String> readMapFile(File file, boolean ordered) throws IOException {
        return MiniIO.readMapFile(file, ordered);
    }

    public static Map<String, String> readMapFile(File file) throws IOException {
        return MiniIO.readMapFile(file);
    }
}
