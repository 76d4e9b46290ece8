/*
 * Stand-in for mileNix, the host program that loads plug-ins: its string replacer.
 */
package net.milenix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces several strings at once. For example, with "a" to "b" and "b" to "c" added, "ab"
 * becomes "bc".
 */
public class Replacer {

    private final Map<String, String> replacements = new LinkedHashMap<>();

    public void add(String from, String to) {
        replacements.put(from, to);
    }

    /**
     * One pass from left to right, so a replacement is never replaced again. Where several added
     * strings start at the same place, the first added wins.
     */
    public String replace(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        next:
        while ( i < text.length() ) {
            for (Map.Entry<String, String> e : replacements.entrySet()) {
                if ( text.startsWith(e.getKey(), i) ) {
                    out.append(e.getValue());
                    i += e.getKey().length();
                    continue next;
                }
            }
            out.append(text.charAt(i++));
        }
        return out.toString();
    }
}
