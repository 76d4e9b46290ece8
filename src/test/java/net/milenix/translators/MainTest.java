/*
 * Exercises Main's command line and two of its static helpers against a fresh temporary folder for
 * each test. run swaps System.out and System.err for a single in-memory stream, calls Main.main
 * and returns everything printed. The tests then check both that text and the texts files Main
 * rewrites, reading the files back with MiniIO.readMapFile. The translation service is started
 * once before any test, so every Main.main call here reaches it. The expected translations in the
 * assertions are the answers the tests count on from that service.
 */
package net.milenix.translators;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milenix.util.MiniIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {

    @TempDir
    Path folder;

    /**
     * Static and run once for the class, so the service URL is set before the first Main.main call
     * below.
     */
    @BeforeAll
    static void startService() throws IOException {
        TestService.start();
    }

    private void write(String name, String content) throws IOException {
        Files.writeString(folder.resolve(name), content);
    }

    private String read(String name) throws IOException {
        return Files.readString(folder.resolve(name));
    }

    /**
     * Runs Main and returns what it printed, standard error included.
     */
    private static String run(String... args) {
        // Kept so the finally block can restore the real streams even when main throws; otherwise
        // later tests would print into the closed capture stream.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, and closing before toString, mean every byte main printed is in the buffer
        // when it is read. Both streams share it, so errors appear in the returned text in the
        // order they were printed.
        try ( PrintStream to = new PrintStream(printed, true, StandardCharsets.UTF_8)) {
            System.setOut(to);
            System.setErr(to);
            Main.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void appendsTranslationsOfTheMissingKeysToEachLanguage() throws IOException {
        // The base file holds three keys among a comment and a blank line, and the Spanish file
        // holds only hello. So open and save are the 2 missing texts for es, and
        // texts_ca.properties does not exist yet.
        write("texts.properties", "hello=Hello world\nopen=Open the file\n# comment\n\nsave=Save the file\n");
        write("texts_es.properties", "# Spanish\nhello=Hola mundo\n");

        String printed = run(folder.toString(), "es", "ca");

        assertTrue(printed.contains("(2 new texts)... Done"), printed);
        String es = read("texts_es.properties");
        // The Spanish file's old lines stay first, untouched. The appended block is checked in two
        // pieces because the text between "on " and ". Please check!" depends on the day of the
        // run.
        assertTrue(es.startsWith("# Spanish\nhello=Hola mundo\n\n# Google Translated 2 texts on "), es);
        assertTrue(es.contains(". Please check!\nopen=Abierto la lima\nsave=Salvar la lima\n\n#End adding 2 texts\n"), es);
        Map<String, String> ca = MiniIO.readMapFile(folder.resolve("texts_ca.properties").toFile(), true);
        // The new Catalan file gets all three keys, in the base file's order.
        assertEquals(List.of("hello", "open", "save"), List.copyOf(ca.keySet()));
        assertEquals("Hola món", ca.get("hello"));

        // A second run finds nothing missing, since the first run appended both texts.
        assertTrue(run(folder.toString(), "es").contains("No new texts for "));
    }

    @Test
    void withoutLanguagesUpdatesEveryLanguageFile() throws IOException {
        write("texts.properties", "hello=Hello world\n");
        write("texts_es.properties", "");
        write("texts_ca.properties", "");

        // With only the folder given, Main takes its languages from the texts_*.properties names,
        // as findsLanguagesFromFileNames checks.
        run(folder.toString());

        // Here hello comes from the service because the Spanish file was empty. That is why it
        // reads Hola Mundo and not the Hola mundo kept from the file in the first test.
        assertTrue(read("texts_es.properties").contains("hello=Hola Mundo\n"));
        assertTrue(read("texts_ca.properties").contains("hello=Hola món\n"));
    }

    @Test
    void printsUsageAndErrors() throws IOException {
        assertTrue(run().startsWith("Usage: "));
        // Without texts.properties the message names that file, and no language file is created.
        assertTrue(run(folder.toString(), "es").contains("texts.properties"));
        assertFalse(Files.exists(folder.resolve("texts_es.properties")));

        write("texts.properties", "hello=Hello world\n");
        // For fr the test expects the service to answer HTTP 400, and expects Main to print the
        // resulting error instead of throwing out of run.
        String printed = run(folder.toString(), "fr");
        assertTrue(printed.contains("Server returned HTTP response code: 400"), printed);
    }

    @Test
    void readsBackWhatCreateContentWrote() throws IOException {
        Map<String, String> texts = new LinkedHashMap<>();
        texts.put("path", "C:\\temp\\");
        // The path value ends in a backslash, which MiniIO would read as a line continuation
        // unless it is written doubled, as the next check shows. The lines value holds a real line
        // break after a backslash, and the empty value is the edge case for the simplest entry.
        texts.put("lines", "First\nSecond\\\nThird");
        texts.put("empty", "");
        // false selects the needs-translation header, not the auto-translated one, as the expected
        // start below shows.
        write("texts_xx.properties", Main.createContent(texts, false));

        assertTrue(read("texts_xx.properties").startsWith("\n#3 texts needs translation:\npath=C:\\\\temp\\\\\n"));
        // The round trip through MiniIO.readMapFile with order kept must give back an equal map,
        // so createContent's escaping has to match that reader's rules.
        assertEquals(texts, MiniIO.readMapFile(folder.resolve("texts_xx.properties").toFile(), true));
    }

    @Test
    void findsLanguagesFromFileNames() throws IOException {
        // Only names of the form texts_<language>.properties count. The base file, the .bak file
        // and the other_ prefix are left out, and zh_CN keeps its country part.
        for (String name : List.of("texts.properties", "texts_de.properties", "texts_zh_CN.properties", "texts_fr.properties.bak", "other_sv.properties")) {
            write(name, "");
        }
        assertEquals(Set.of("de", "zh_CN"), Main.getAvailableLanguages(folder.toFile()));
    }
}
