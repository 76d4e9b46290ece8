/*
 * Stand-in for mileNix, the host program that loads plug-ins: its settings.
 */
package se.dradedex.milenix;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Config {

    private static final Config config = new Config();

    /**
     * The program folder, whose texts/ holds mileNix's own texts files.
     */
    public File progDir = new File(System.getProperty("user.dir"));

    public static Config getConfig() {
        return config;
    }

    /**
     * The language mileNix shows, the JVM's locale language. "en" is the English reference.
     */
    public String getInterpretedLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public DateFormat getDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
