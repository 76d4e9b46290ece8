/*
 * Stand-in for mileNix, the host program that loads plug-ins: its small IO helpers.
 */
package net.milenix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MiniIO {

    public static Map<String, String> readMapFile(File file) throws IOException {
        return readMapFile(file, false);
    }

    /**
     * Reads key=value lines; lines starting with # and blank lines are skipped. In a value, \\ is
     * one backslash, and a single backslash at the end of a line continues the value on the next
     * line, with a newline in its place.
     *
     * @param ordered keep the file's key order
     */
    public static Map<String, String> readMapFile(File file, boolean ordered) throws IOException {
        Map<String, String> map = ordered ? new LinkedHashMap<>() : new HashMap<>();
        BufferedReader in = new BufferedReader(new StringReader(readTextFile(file)));
        String line;
        while ( (line = in.readLine()) != null ) {
            int eq = line.indexOf('=');
            if ( line.trim().startsWith("#") || eq < 0 ) {
                continue;
            }
            StringBuilder value = new StringBuilder();
            String part = line.substring(eq + 1);
            while ( unescape(part, value) && (part = in.readLine()) != null ) {
                value.append('\n');
            }
            map.put(line.substring(0, eq).trim(), value.toString());
        }
        return map;
    }

    /**
     * Appends the part to value with \\ made one backslash. Returns true when the part ends in a
     * single backslash, which is left out.
     */
    private static boolean unescape(String part, StringBuilder value) {
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if ( c == '\\' && i + 1 == part.length() ) {
                return true;
            }
            if ( c == '\\' && part.charAt(i + 1) == '\\' ) {
                i++;
            }
            value.append(c);
        }
        return false;
    }

    /**
     * Reads the file in the encoding named by the system property milenix.file.encoding.
     */
    public static String readTextFile(File file) throws IOException {
        String encoding = System.getProperty("milenix.file.encoding", Charset.defaultCharset().name());
        return new String(Files.readAllBytes(file.toPath()), encoding);
    }

    public static void writeTextFile(String text, File file, String encoding) throws IOException {
        Files.write(file.toPath(), text.getBytes(encoding));
    }

    /**
     * UTF-8 form encoding, as in a POST body or a URL query.
     */
    public static String urlEncode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public static String readAll(Reader reader) throws IOException {
        StringBuilder out = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) > 0;) {
            out.append(buffer, 0, n);
        }
        return out.toString();
    }
}
