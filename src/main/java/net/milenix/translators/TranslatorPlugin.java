/*
 * Swing plugin that adds a Translator submenu to the host's Tools menu, covering both the active
 * skin's texts folder and the program's own texts folder. init stores the plugin context and
 * frame, which the actions read when triggered, so the actions work only after init. The open
 * actions show the English reference and the current-language file in the text editor, copying
 * English first if the language file is missing. The update actions work out which English keys
 * the language file lacks and insert them at the end of the open editor document, optionally
 * auto-translated through Main. The find actions reveal the language file in the file system.
 */
package net.milenix.translators;

import com.github.cliftonlabs.json_simple.JsonException;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.milenix.util.Work;

import se.dradedex.milenix.Config;
import se.dradedex.milenix.MileNixFrame;
import se.dradedex.milenix.MileNixPlugin;
import se.dradedex.milenix.OperationAbortedException;
import se.dradedex.milenix.PluginContext;
import se.dradedex.milenix.TextEditor;
import se.dradedex.util.Debug;
import se.dradedex.util.IO;

/**
 * Adds a Tools > Translator menu for editing and updating the skin's and mileNix's texts files.
 */
public class TranslatorPlugin implements MileNixPlugin {

    private PluginContext context;
    private MileNixFrame window;

    /**
     * Bound to the platform's menu shortcut modifier plus Shift+T.
     */
    Action translateSelectedSkin = new AbstractAction("Translate selected skin") {
        {
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                File skinDir = context.getMileNixContext().getSkinDir();
                File textsDir = new File(skinDir, "texts");
                File englishText = new File(textsDir, "texts.properties");
                // Throws TranslateException before any dialog appears when the skin has no English
                // file; the catch below reports it.
                assertTranslateable(textsDir);
                File currentText = getCurrentLanguageFile(textsDir);
                // A missing language file is offered as a copy of English. Cancelling changes
                // nothing on disk and opens nothing.
                if ( !currentText.exists() ) {
                    int answer = JOptionPane.showConfirmDialog(window, "This skin is missing a translation for the currently selected language.\nA copy of the English translation file will be be generated for the currently selected language.\nJust change the English texts to the right of the = signs to your language.",
                            "Translate selected skin", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    if ( answer != JOptionPane.OK_OPTION ) {
                        return;
                    }
                    IO.copyFile(englishText, currentText);
                }
                // English is opened first and the language file second, so both end up open in the
                // editor.
                TextEditor.openDocument(englishText);
                TextEditor.openDocument(currentText);
            } catch (TranslateException | IOException ex) {
                Debug.showErrorDialog(window, ex);
            }
        }
    };

    /**
     * Bound to the menu shortcut modifier plus T. Unlike the skin action, it checks the English
     * file itself and shows a message naming mileNix, instead of calling assertTranslateable,
     * whose message speaks of a skin.
     */
    Action translateMilenix = new AbstractAction("Translate mileNix") {
        {
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                File progDir = Config.getConfig().progDir;
                File textsDir = new File(progDir, "texts");
                File englishText = new File(textsDir, "texts.properties");
                if ( !englishText.exists() ) {
                    JOptionPane.showMessageDialog(window, "Sorry. Can't find the English reference translation.\n(Missing texts/texts.properties file)",
                            "Translate mileNix", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                File currentText = getCurrentLanguageFile(textsDir);
                if ( !currentText.exists() ) {
                    System.out.println(currentText.getAbsolutePath());
                    int answer = JOptionPane.showConfirmDialog(window, "mileNix is missing a translation for the currently selected language.\nA copy of the English translation file will be be generated for the currently selected language.\nJust change the English texts to the right of the = signs to your language.",
                            "Translate mileNix", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    if ( answer != JOptionPane.OK_OPTION ) {
                        return;
                    }

                    IO.copyFile(englishText, currentText);
                }
                TextEditor.openDocument(englishText);
                // Each call moves the caret to the end of the document just opened, which is where
                // the update actions append new texts.
                viewEndOfDocument();
                TextEditor.openDocument(currentText);
                viewEndOfDocument();
            } catch (IOException ex) {
                Debug.showErrorDialog(window, ex);
            }
        }
    };

    /**
     * The update actions differ only in folder and flag. The manual ones insert the missing
     * English texts untranslated, while the auto variants pass true so the texts are translated
     * first.
     */
    Action updateSkinTranslation = new AbstractAction("Update skin translation") {
        {
            putValue(SHORT_DESCRIPTION, "Add texts that are not yet translated to current skin translation");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateTranslation((String) getValue(NAME), new File(context.getMileNixContext().getSkinDir(), "texts"), false);
        }
    };

    Action updateMilenixTranslation = new AbstractAction("Update mileNix translation") {
        {
            putValue(SHORT_DESCRIPTION, "Add texts that are not yet translated to current mileNix translation");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateTranslation((String) getValue(NAME), new File(Config.getConfig().progDir, "texts"), false);
        }
    };

    Action updateSkinTranslationAuto = new AbstractAction("Update skin translation (auto-translate)") {
        {
            putValue(SHORT_DESCRIPTION, "Add texts that are not yet translated to current skin translation. Use Google Translate to auto-translate");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateTranslation((String) getValue(NAME), new File(context.getMileNixContext().getSkinDir(), "texts"), true);
        }
    };
    /**
     * Runs the auto-translating update for every texts_<code>.properties file in the skin folder,
     * not just the current language.
     */
    Action updateAllSkinTranslationsAuto = new AbstractAction("Update ALL skin translations (auto-translate)") {
        {
            putValue(SHORT_DESCRIPTION, "Add texts that are not yet translated to all skin translations. Use Google Translate to auto-translate");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateAllTranslations((String) getValue(NAME), new File(context.getMileNixContext().getSkinDir(), "texts"));
        }
    };
    Action updateMilenixTranslationAuto = new AbstractAction("Update mileNix translation (auto-translate)") {
        {
            putValue(SHORT_DESCRIPTION, "Add texts that are not yet translated to current mileNix translation. Use Google Translate to auto-translate");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateTranslation((String) getValue(NAME), new File(Config.getConfig().progDir, "texts"), true);
        }
    };

    /**
     * Points at where the current-language file would be; nothing is created here if the file is
     * missing.
     */
    Action findSkinTranslation = new AbstractAction("Find skin translation") {
        {
            putValue(SHORT_DESCRIPTION, "Find translation file in file system");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            File translationFile = getCurrentLanguageFile(new File(context.getMileNixContext().getSkinDir(), "texts"));
            try {
                BrowserLauncher.showInFileSystem(translationFile);
            } catch (IOException ex) {
                Debug.showErrorDialog(window, ex);
            }
        }
    };
    Action findMilenixTranslation = new AbstractAction("Find mileNix translation") {
        {
            putValue(SHORT_DESCRIPTION, "Find translation file in file system");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            File translationFile = getCurrentLanguageFile(new File(Config.getConfig().progDir, "texts"));
            try {
                BrowserLauncher.showInFileSystem(translationFile);
            } catch (IOException ex) {
                Debug.showErrorDialog(window, ex);
            }
        }
    };

    /**
     * Shared check, also called on the update path for the mileNix folder, so this skin-worded
     * message can appear there too.
     */
    private void assertTranslateable(File textsDir) throws TranslateException {
        File englishText = new File(textsDir, "texts.properties");
        if ( !englishText.exists() ) {
            throw new TranslateException("Sorry. This skin is not prepared for translation\n(Missing texts/texts.properties file)");
        }
    }

    /**
     * Stores the context and frame before building the menu; the action bodies read both fields
     * when triggered.
     */
    @Override
    public void init(PluginContext context) {
        this.context = context;
        window = context.getMileNixContext().getFrame();

        JMenu menu = new JMenu("Translator");
        menu.add(new JMenuItem(translateSelectedSkin));
        menu.add(updateSkinTranslation);
        menu.add(updateSkinTranslationAuto);
        menu.add(updateAllSkinTranslationsAuto);
        menu.add(findSkinTranslation);
        menu.addSeparator();
        menu.add(new JMenuItem(translateMilenix));
        menu.add(updateMilenixTranslation);
        menu.add(updateMilenixTranslationAuto);
        menu.add(findMilenixTranslation);
        context.addToolsMenuItem(menu);
    }

    @Override
    public boolean onExit() {
        return true;
    }

    /**
     * Places the caret after the last character of whichever editor TextEditor reports as current.
     */
    private static void viewEndOfDocument() {
        try {
            JTextComponent editor = TextEditor.getCurrentEditorComponent();
            editor.setCaretPosition(editor.getDocument().getLength());
        } catch (NoSuchMethodError | AbstractMethodError e) {
            // Not supported by older mileNix versions
        }
    }

    /**
     * Updates the language chosen in the configuration. A count of 0 means nothing was missing and
     * gets an information message. An abort during auto-translation is dropped silently, and any
     * other failure goes to an error dialog.
     */
    private void updateTranslation(String title, File textsDir, boolean autoTranslate) {
        try {
            int count = updateTranslation(title, textsDir, Config.getConfig().getInterpretedLanguage(), autoTranslate);
            if ( count == 0 ) {
                JOptionPane.showMessageDialog(window, "The current translation is complete", "Update translation", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (OperationAbortedException e) {
            // Just do nothing, don't show an error message
        } catch (TranslateException | JsonException | HeadlessException | IOException | BadLocationException ex) {
            Debug.showErrorDialog(window, ex);
        }
    }

    /**
     * Adds up the missing-text counts across languages, so the "complete" message appears only
     * when no language needed anything. The first failure stops the loop and leaves the later
     * languages as they were.
     */
    private void updateAllTranslations(String title, File textsDir) {
        try {
            int count = 0;
            for (String lang : Main.getAvailableLanguages(textsDir)) {
                count += updateTranslation(title, textsDir, lang, true);
            }
            if ( count == 0 ) {
                JOptionPane.showMessageDialog(window, "All translations are complete", "Update all translations", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (OperationAbortedException e) {
            // Just do nothing, don't show an error message
        } catch (TranslateException | JsonException | HeadlessException | IOException | BadLocationException ex) {
            Debug.showErrorDialog(window, ex);
        }
    }

    /**
     * Returns how many texts were added. The texts are inserted into the editor's document;
     * nothing is written to disk here.
     */
    private int updateTranslation(String title, File textsDir, String lang, boolean autoTranslate) throws IOException, JsonException, BadLocationException, TranslateException {
        assertTranslateable(textsDir);
        File englishText = new File(textsDir, "texts.properties");
        File currentText = getLanguageFile(textsDir, lang);
        if ( !currentText.exists() ) {
            currentText.createNewFile();
        }
        // For en the language file is texts.properties itself, which assertTranslateable already
        // required to exist. So nothing is created before this return, and the reference file is
        // never updated.
        if ( currentText.equals(englishText) ) {
            return 0;
        }

        // Find differences
        Map texts = IO.readMapFile(englishText, true);
        // Keys present in the language file are dropped from the English map even when their value
        // is empty, so only absent keys remain.
        Map current = IO.readMapFile(currentText);
        for (Object key : current.keySet()) {
            texts.remove(key);
        }

        if ( texts.size() > 0 ) {
            if ( autoTranslate ) {
                // The translated map has the same keys in the same order, so the count returned
                // below is unchanged.
                texts = autoTranslate(texts, lang);
            }
            TextEditor.openDocument(currentText);
            JTextComponent editor = TextEditor.getCurrentEditorComponent();
            Document doc = editor.getDocument();
            editor.moveCaretPosition(doc.getLength());
            // Records the length before insertion so the inserted block can be selected
            // afterwards. For example, a 1200-character document given 300 new characters ends
            // with 1200 to 1500 selected.
            int selectionStart = doc.getLength();
            doc.insertString(doc.getLength(), Main.createContent(texts, autoTranslate), null);
            // Reselect the part that was inserted
            editor.setSelectionStart(selectionStart);
            editor.setSelectionEnd(doc.getLength());
        }
        return texts.size();
    }

    private static File getCurrentLanguageFile(File textsDir) {
        return getLanguageFile(textsDir, Config.getConfig().getInterpretedLanguage());
    }

    /**
     * The code en maps to the reference file itself; any other code, such as sv, maps to
     * texts_sv.properties.
     */
    private static File getLanguageFile(File textsDir, String lang) {
        if ( "en".equals(lang) ) {
            return new File(textsDir, "texts.properties");
        }
        return new File(textsDir, "texts_" + lang + ".properties");
    }

    /**
     * Collects translations in a LinkedHashMap, so the inserted texts keep the English order. If
     * Work reports the run as aborted, OperationAbortedException is thrown, and both callers catch
     * it without showing an error dialog.
     */
    static Map<String, String> autoTranslate(Map<String, String> all, String targetLang) throws IOException, JsonException {
        Map<String, String> translated = new LinkedHashMap<>();
        Work work = Work.on(all.entrySet()).titled("Translating to " + targetLang).forEach(e -> translated.put(e.getKey(), Main.translateText(e.getValue(), targetLang)));
        if ( work.isAborted() ) {
            throw new OperationAbortedException();
        }
        return translated;
    }

}
