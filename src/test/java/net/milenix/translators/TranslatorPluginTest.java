/*
 * Drives TranslatorPlugin through the example host's Swing UI. Clicks are queued on the event
 * thread with invokeLater, because an action may open a modal dialog that blocks inside that
 * event. Meanwhile the test thread polls the showing windows for the dialog, presses its button
 * through invokeAndWait, and then waits on a latch that opens once the action has returned. After
 * that the tests check files on disk and the editor tabs. TextEditor keeps its window and tabs in
 * static fields that closeHost never clears, so tabs opened by earlier tests stay open. The tests
 * therefore look tabs up by canonical path and never count them.
 */
package net.milenix.translators;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.dradedex.milenix.MileNix;
import se.dradedex.milenix.MileNixFrame;
import se.dradedex.milenix.TextEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test starts the example host on its own program and skin folders, in Spanish, and uses
 * the Tools &gt; Translator items as a user would, answering each dialog with its buttons.
 */
class TranslatorPluginTest {

    /**
     * Captured when the class loads, so restoreLocale puts the JVM back even after a test has
     * switched to fr.
     */
    private static final Locale startLocale = Locale.getDefault();
    /**
     * Keys for UIManager.getString, so press looks for the label the look and feel actually shows
     * on option pane buttons instead of a fixed English word.
     */
    private static final String OK = "OptionPane.okButtonText";
    private static final String CANCEL = "OptionPane.cancelButtonText";

    @TempDir
    Path prog;
    @TempDir
    Path skin;
    private Path progTexts;
    private Path skinTexts;
    private MileNixFrame frame;

    @BeforeAll
    static void startService() throws IOException {
        TestService.start();
        // Set before any host starts: Config.getInterpretedLanguage reads the default locale, so
        // the plug-in's target language is es.
        Locale.setDefault(new Locale("es"));
    }

    @AfterAll
    static void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    @BeforeEach
    void startHost() throws Exception {
        // Each test's temporary folders start empty, so the texts subfolders exist but hold no
        // files until a test writes the ones it needs.
        progTexts = Files.createDirectory(prog.resolve("texts"));
        skinTexts = Files.createDirectory(skin.resolve("texts"));
        // invokeAndWait makes the frame field set and the plug-in's menu built before the test
        // body runs.
        SwingUtilities.invokeAndWait(() -> frame = MileNix.start(prog.toFile(), skin.toFile()));
    }

    @AfterEach
    void closeHost() throws Exception {
        // Only the host frame is disposed; the TextEditor window and its tabs survive into the
        // next test.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static void write(Path dir, String name, String content) throws IOException {
        Files.writeString(dir.resolve(name), content);
    }

    /**
     * Clicks the Translator item later on the event thread. The latch opens when its action has
     * returned.
     */
    private CountDownLatch click(String item) {
        CountDownLatch done = new CountDownLatch(1);
        // invokeAndWait would deadlock here: a modal dialog opened by the action keeps this event
        // running until the test thread, which would still be waiting, presses a button.
        SwingUtilities.invokeLater(() -> {
            // The Translator submenu is the first Tools item, as initAddsTheTranslatorMenuToTools
            // checks. The instanceof test skips the separator among its menu components.
            for (Component c : ((JMenu) frame.getToolsMenu().getItem(0)).getMenuComponents()) {
                if ( c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) ) {
                    ((JMenuItem) c).doClick(0);
                }
            }
            // Runs only after doClick returns, that is, after any modal dialog the action showed
            // has closed, so the latch marks the action's end.
            done.countDown();
        });
        return done;
    }

    private static void finished(CountDownLatch done) throws InterruptedException {
        // The 30-second bound turns a hung or still-modal action into a failure instead of a stuck
        // test run.
        assertTrue(done.await(30, TimeUnit.SECONDS), "the action did not return");
    }

    /**
     * A depth-first walk from c through all nested containers, adding matches in tree order, so
     * find's first result is the outermost or earliest match.
     */
    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
        if ( type.isInstance(c) && test.test(type.cast(c)) ) {
            found.add(type.cast(c));
        }
        if ( c instanceof Container ) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, test, found);
            }
        }
    }

    /**
     * Waits for a component of that type in a showing window.
     */
    private static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        List<T> found = new ArrayList<>();
        // Up to 300 polls, 50 ms apart, give about 15 seconds. Sleeping first lets the queued
        // click run before the first look. Components are read on the event thread, and isShowing
        // skips windows that Window.getWindows still lists after they were disposed.
        for (int i = 0; i < 300 && found.isEmpty(); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if ( w.isShowing() ) {
                        collect(w, type, test, found);
                    }
                }
            });
        }
        assertFalse(found.isEmpty(), "no " + type.getSimpleName() + " showing");
        return found.get(0);
    }

    private static void press(Container in, String button) throws Exception {
        List<JButton> found = new ArrayList<>();
        // No waiting here: the button must already be inside the container, and get(0) fails if
        // none has that label.
        collect(in, JButton.class, b -> button.equals(b.getText()), found);
        // Clicking OK or Cancel on a modal dialog closes it, which lets the action blocked in
        // click's event carry on.
        SwingUtilities.invokeAndWait(() -> found.get(0).doClick(0));
    }

    /**
     * Clicks the item, waits for a message dialog that shows the text, and presses OK or Cancel.
     */
    private void clickAndAnswer(String item, String text, String buttonKey) throws Exception {
        CountDownLatch done = click(item);
        // String.valueOf, because a pane's message may be any object, not only a string.
        JOptionPane pane = find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text));
        press(pane, UIManager.getString(buttonKey));
        finished(done);
    }

    /**
     * The text of each editor tab, by file path, in tab order.
     */
    private static Map<String, String> editorTabs() throws Exception {
        // Taken as the editor's tab pane; the host frame shows only a menu bar.
        JTabbedPane tabs = find(JTabbedPane.class, t -> true);
        Map<String, String> texts = new LinkedHashMap<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Relies on TextEditor wrapping each tab's text component in a JScrollPane.
                JTextComponent editor = (JTextComponent) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getView();
                // The tooltip holds the canonical path TextEditor set, so lookups use path()
                // below.
                texts.put(tabs.getToolTipTextAt(i), editor.getText());
            }
        });
        return texts;
    }

    /**
     * Writes a skin whose Spanish file lacks the key "open", clicks the item and returns the
     * current editor.
     */
    private JTextComponent updateSkinLackingOpen(String item) throws Exception {
        // The base file has hello and open while Spanish has only hello, so exactly one text,
        // open, is missing.
        write(skinTexts, "texts.properties", "hello=Hello world\nopen=Open the file\n");
        write(skinTexts, "texts_es.properties", "hello=Hola\n");
        finished(click(item));
        return TextEditor.getCurrentEditorComponent();
    }

    private static String path(Path dir, String name) throws IOException {
        // Canonical because TextEditor stores tab paths in canonical form, which can differ from
        // the temporary folder's given path, for example through a symbolic link.
        return dir.resolve(name).toFile().getCanonicalPath();
    }

    @Test
    void initAddsTheTranslatorMenuToTools() {
        JMenu translator = (JMenu) frame.getToolsMenu().getItem(0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < translator.getItemCount(); i++) {
            // JMenu.getItem gives null for a separator, recorded as "-".
            items.add(translator.getItem(i) == null ? "-" : translator.getItem(i).getText());
        }
        assertEquals(List.of("Translate selected skin", "Update skin translation", "Update skin translation (auto-translate)",
                "Update ALL skin translations (auto-translate)", "Find skin translation", "-", "Translate mileNix",
                "Update mileNix translation", "Update mileNix translation (auto-translate)", "Find mileNix translation"), items);
        assertEquals(KeyStroke.getKeyStroke("ctrl shift T"), translator.getItem(0).getAccelerator());
        // Index 6 is Translate mileNix, one past the separator at 5.
        assertEquals(KeyStroke.getKeyStroke("ctrl T"), translator.getItem(6).getAccelerator());
    }

    @Test
    void translateSelectedSkinCopiesTheEnglishFileOnlyAfterOk() throws Exception {
        // No base texts.properties exists yet, so the first click only warns.
        clickAndAnswer("Translate selected skin", "not prepared for translation", OK);

        write(skinTexts, "texts.properties", "hello=Hello world\n");
        clickAndAnswer("Translate selected skin", "missing a translation", CANCEL);
        // Cancel must leave the Spanish file uncreated.
        assertFalse(Files.exists(skinTexts.resolve("texts_es.properties")));

        clickAndAnswer("Translate selected skin", "missing a translation", OK);
        assertEquals("hello=Hello world\n", Files.readString(skinTexts.resolve("texts_es.properties")));
        // After OK, the English file is open in a tab. The copy holds the same text, so the next
        // check passes whichever of the two files is current.
        assertEquals("hello=Hello world\n", editorTabs().get(path(skinTexts, "texts.properties")));
        assertEquals("hello=Hello world\n", TextEditor.getCurrentEditorComponent().getText());
    }

    @Test
    void translateMilenixShowsTheEndOfBothFiles() throws Exception {
        // The program's texts folder has no texts.properties yet.
        clickAndAnswer("Translate mileNix", "Can't find the English reference translation", OK);

        write(progTexts, "texts.properties", "hello=Hello world\nopen=Open the file\n");
        write(progTexts, "texts_es.properties", "hello=Hola\n");
        // With both files present no dialog is expected; the action just opens them.
        finished(click("Translate mileNix"));
        JTextComponent editor = TextEditor.getCurrentEditorComponent();
        assertEquals("hello=Hola\n", editor.getText());
        // The caret is placed at the end of the Spanish text, where new translations would go.
        assertEquals(editor.getDocument().getLength(), editor.getCaretPosition());
        assertTrue(editorTabs().containsKey(path(progTexts, "texts.properties")));
    }

    @Test
    void updateTranslationAppendsTheMissingTextsSelected() throws Exception {
        JTextComponent editor = updateSkinLackingOpen("Update skin translation");
        // The appended block is a blank line, a header with the count, the missing entries and an
        // end line; it is the selected text, so the user sees just what was added.
        String block = "\n#1 texts needs translation:\nopen=Open the file\n\n#End adding 1 texts\n";
        assertEquals("hello=Hola\n" + block, editor.getText());
        assertEquals(block, editor.getSelectedText());

        write(progTexts, "texts.properties", "hello=Hello world\n");
        write(progTexts, "texts_es.properties", "hello=Hola\n");
        // Every base key already has a Spanish entry, so only the complete message shows.
        clickAndAnswer("Update mileNix translation", "The current translation is complete", OK);
    }

    @Test
    void autoTranslateAppendsTranslationsAndStopsOnCancelOrError() throws Exception {
        JTextComponent editor = updateSkinLackingOpen("Update skin translation (auto-translate)");
        assertTrue(editor.getText().startsWith("hello=Hola\n\n# Google Translated 1 texts on "), editor.getText());
        // The block runs from the header, whose date varies, through the service's translation of
        // the missing text.
        assertTrue(editor.getSelectedText().endsWith(". Please check!\nopen=Abierto la lima\n\n#End adding 1 texts\n"));

        StringBuilder many = new StringBuilder();
        // Fifty missing texts, so the work is very likely still under way when the test finds the
        // progress bar and presses Cancel.
        for (int i = 0; i < 50; i++) {
            many.append("text").append(i).append("=Open the file number ").append(i).append('\n');
        }
        write(progTexts, "texts.properties", many.toString());
        CountDownLatch done = click("Update mileNix translation (auto-translate)");
        JProgressBar bar = find(JProgressBar.class, b -> true);
        // The progress dialog's title names the target language.
        assertEquals("Translating to es", ((java.awt.Dialog) SwingUtilities.getWindowAncestor(bar)).getTitle());
        press(SwingUtilities.getWindowAncestor(bar), "Cancel");
        finished(done);
        // A cancelled run opens no Spanish program file in the editor.
        assertFalse(editorTabs().containsKey(path(progTexts, "texts_es.properties")));

        // In fr the service is expected to answer 400, so the action must show an error naming it.
        // The finally puts Spanish back even if that assertion fails, so later tests keep es.
        Locale.setDefault(new Locale("fr"));
        try {
            clickAndAnswer("Update skin translation (auto-translate)", "400", OK);
        } finally {
            Locale.setDefault(new Locale("es"));
        }
        // After the error no French skin file is opened.
        assertFalse(editorTabs().containsKey(path(skinTexts, "texts_fr.properties")));
    }

    @Test
    void updateAllSkinTranslationsFillsEachLanguageFile() throws Exception {
        write(skinTexts, "texts.properties", "hello=Hello world\n");
        write(skinTexts, "texts_es.properties", "hello=Hola\n");
        write(skinTexts, "texts_ca.properties", "hello=Hola\n");
        // Spanish and Catalan both already have every base key.
        clickAndAnswer("Update ALL skin translations (auto-translate)", "All translations are complete", OK);

        write(skinTexts, "texts.properties", "hello=Hello world\nopen=Open the file\n");
        // Once open is added to the base file, both language files get translations without any
        // dialog.
        finished(click("Update ALL skin translations (auto-translate)"));
        Map<String, String> tabs = editorTabs();
        assertTrue(tabs.get(path(skinTexts, "texts_es.properties")).contains("\nopen=Abierto la lima\n"));
        assertTrue(tabs.get(path(skinTexts, "texts_ca.properties")).contains("\nopen=Obert el fitxer\n"));
    }

    @Test
    void findTranslationShowsTheFileInItsFolder() throws Exception {
        CountDownLatch done = click("Find skin translation");
        JFileChooser chooser = find(JFileChooser.class, c -> true);
        // The action's file chooser opens on the skin's texts folder with the Spanish file
        // selected.
        assertEquals(skinTexts.toFile().getAbsoluteFile(), chooser.getCurrentDirectory().getAbsoluteFile());
        assertEquals(new File(skinTexts.toFile(), "texts_es.properties").getAbsoluteFile(), chooser.getSelectedFile());
        // Cancelling closes the modal chooser, so the clicked action can return and open the
        // latch.
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        finished(done);
    }
}
