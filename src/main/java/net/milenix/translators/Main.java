/*
 * Command-line tool that fills language property files from an English reference file using a
 * remote translation service. main takes a texts folder and optional language codes.
 * translateFolder reads texts.properties and, for each language, finds the keys its
 * texts_<lang>.properties file lacks. It sends each missing value through translateText and
 * appends the results framed by createContent. getAvailableLanguages, translateText and
 * createContent are package-visible and are also called by TranslatorPlugin, so changing their
 * output changes both the tool and the editor menu.
 */
package net.milenix.translators;

import com.github.cliftonlabs.json_simple.JsonArray;
import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.milenix.util.MiniIO;
import net.milenix.util.Replacer;

import se.dradedex.milenix.Config;

public class Main {

    /**
     * Sent as the key parameter of every translation request.
     */
    static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * The system property translator.api.url points it elsewhere, such as a stand-in service.
     */
    static final String GOOGLE_API_URL = System.getProperty("translator.api.url", "https://www.googleapis.com/language/translate/v2");

    /**
     * Milliseconds, applied separately to connecting and to reading each translation response.
     */
    static final int NET_TIMEOUT = 5000;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        System.setProperty("milenix.file.encoding", "UTF-8"); // Force UTF-8
        if ( args.length == 0 ) {
            System.out.println("Usage: TranslatorPlugin.jar <texts folder> [iso2Lang]...");
            return;
        }

        // Everything after the folder is a language code, so arguments "texts sv de" yield {sv,
        // de}. With no codes, translateFolder fills the set from the files found in the folder.
        translateFolder(new File(args[0]), Arrays.stream(args, 1, args.length).collect(Collectors.toSet()));
    }

    /**
     * Derives language codes from file names of the form texts_<code>.properties. The reference
     * texts.properties does not match, because the pattern requires the underscore.
     */
    static Set<String> getAvailableLanguages(File folder) {
        Set<String> langs = new HashSet<>();

        String prefix = "texts_";
        String suffix = ".properties";

        for (File langFile : folder.listFiles((dir, name) -> name.matches(prefix + ".*" + "\\" + suffix))) {
            int dotIndex = langFile.getName().indexOf('.');
            // The code runs from the end of the prefix to the first dot, so texts_sv.properties
            // gives substring(6, 8) = sv.
            String targetLang = langFile.getName().substring(prefix.length(), dotIndex);
            langs.add(targetLang);
        }
        return langs;
    }

    /**
     * Any I/O or JSON failure ends the whole run, so languages after the failing one are left
     * untouched while files already written stay written.
     */
    private static void translateFolder(File folder, Set<String> languages) {
        try {
            File englishText = new File(folder, "texts.properties");
            Map allTexts = MiniIO.readMapFile(englishText, true);
            if ( languages.isEmpty() ) {
                languages.addAll(getAvailableLanguages(folder));
            }
            for (String lang : languages) {
                File langFile = new File(folder, "texts_" + lang + ".properties");
                // A missing language file is created empty, so reading it yields no keys and every
                // English text counts as new.
                if ( !langFile.exists() ) {
                    langFile.createNewFile();
                }
                // Copies the English entries in their read order. Keys already in the language
                // file are then removed whatever their value, so only absent keys are sent for
                // translation.
                Map<String, String> texts = new LinkedHashMap(allTexts);
                Map current = MiniIO.readMapFile(langFile);
                for (Object key : current.keySet()) {
                    texts.remove(key);
                }
                if ( texts.size() > 0 ) {
                    System.out.print("Updating translation for " + langFile + " (" + texts.size() + " new texts)...");
                    // Makes one request per text and replaces each value in place, keeping keys
                    // and order.
                    for (Map.Entry<String, String> e : texts.entrySet()) {
                        e.setValue(translateText(e.getValue(), lang));
                    }
                    // Appends after the existing file content instead of rewriting entries, so
                    // earlier translations and their layout are kept.
                    String content = MiniIO.readTextFile(langFile) + createContent(texts, true);
                    MiniIO.writeTextFile(content, langFile, "UTF-8");
                    System.out.println(" Done");
                } else {
                    System.out.println("No new texts for " + langFile);
                }
            }
        } catch (IOException | JsonException ex) {
            ex.printStackTrace(System.err);
        }

    }

    /**
     * Posts the text with the source fixed to English and returns the first element of the
     * response's data.translations array. An empty array raises IOException carrying the raw
     * response.
     */
    static String translateText(String sourceText, String targetLang) throws IOException, JsonException {
        String params = "key=" + GOOGLE_API_KEY
                + "&q=" + MiniIO.urlEncode(sourceText)
                + "&format=text"
                + "&source=en"
                + "&target=" + targetLang;

        URL url = new URL(GOOGLE_API_URL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(NET_TIMEOUT);
        connection.setReadTimeout(NET_TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Length", "" + params.length());
        // The parameters travel in the POST body while this header asks the service to handle the
        // call as a GET, so long texts never go into the URL.
        connection.setRequestProperty("X-HTTP-Method-Override", "GET");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // Closing the writer flushes the parameters. This must happen before getInputStream, which
        // completes the request and reads the reply.
        PrintWriter pw = new PrintWriter(connection.getOutputStream());
        pw.write(params);
        pw.close();

        String res = null;
        try ( Reader reader = new InputStreamReader(connection.getInputStream(), "utf-8")) {
            res = MiniIO.readAll(reader);
        }

        JsonObject json = (JsonObject) Jsoner.deserialize(res);
        JsonObject data = (JsonObject) json.get("data");
        JsonArray translations = (JsonArray) data.get("translations");
        if ( translations.size() > 0 ) {
            JsonObject translation = (JsonObject) translations.get(0);
            return (String) translation.get("translatedText");
        }
        throw new IOException("Error from Google Translate: " + res);
    }

    /**
     * Wraps the entries in header and footer comment lines. For example, three auto-translated
     * texts give "# Google Translated 3 texts on <date>. Please check!", then the key=value lines,
     * then "#End adding 3 texts". Without autoTranslate the header reads "#3 texts needs
     * translation:". The leading newline keeps the header off the end of the file's last line.
     */
    static String createContent(Map all, boolean autoTranslate) {
        return (autoTranslate
                ? "\n# Google Translated "
                + all.size()
                + " texts on "
                + Config.getConfig().getDateFormatter().format(new Date())
                + ". Please check!\n"
                : "\n#" + all.size() + " texts needs translation:\n")
                + mapToString(all)
                + "\n#End adding "
                + all.size()
                + " texts\n";
    }

    /**
     * Writes one key=value line per entry in the map's iteration order. In values, backslashes are
     * doubled and each newline becomes a backslash followed by the line separator, which the
     * properties format reads as a continued line. Keys are written unchanged.
     */
    private static String mapToString(Map map) {
        Replacer backslashEncoder = new Replacer();
        backslashEncoder.add("\\", "\\\\");
        backslashEncoder.add("\n", "\\" + System.getProperty("line.separator"));
        StringWriter writer = new StringWriter();
        try ( PrintWriter out = new PrintWriter(writer)) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                out.println(e.getKey().toString()
                        + "=" + backslashEncoder.replace(e.getValue().toString()));
            }
        }
        return writer.getBuffer().toString();
    }
}
