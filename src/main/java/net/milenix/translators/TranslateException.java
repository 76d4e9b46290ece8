/*
 * Checked exception carrying only a message, which the translator plugin shows in error dialogs.
 */
package net.milenix.translators;

public class TranslateException extends Exception {

    public TranslateException(String message) {
        super(message);
    }
    
}
