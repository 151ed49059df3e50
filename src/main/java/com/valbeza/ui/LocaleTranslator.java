package com.valbeza.ui;

import com.valbeza.io.FileSystem;

import java.awt.Font;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JLabel;

/**
 * Translates keys into the installer's language. Each language's strings are a properties
 * resource named after the language in English plus the extension, e.g. "english.resources";
 * "{0}", "{1}"... in a string stand for the variables. A language without a resource uses English.
 */
public class LocaleTranslator {

    private static final String DefaultLanguage = "english";

    /**
     * The language code of the language in use, e.g. "en"; setFont reads it.
     */
    private static String languageCode = Locale.ENGLISH.getLanguage();

    private String extension;
    private Properties strings;

    public LocaleTranslator(String extension) {
        this.extension = extension;
        setDefaultLanguage(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
    }

    /**
     * Uses the named language, e.g. "english" or "japanese", when its resource exists.
     */
    public void setDefaultLanguage(String language) {
        Properties languageStrings = loadStrings(language.trim().toLowerCase());
        if (languageStrings == null) {
            language = DefaultLanguage;
            languageStrings = loadStrings(DefaultLanguage);
        }
        if (languageStrings != null) {
            strings = languageStrings;
            languageCode = getLanguageCode(language);
        } else if (strings == null) {
            strings = new Properties();
        }
    }

    /**
     * The ISO code of the language in use, e.g. "en" or "ja".
     */
    public String getLanguage() {
        return languageCode;
    }

    /**
     * An unknown key gives the key itself.
     */
    public String getString(String key) {
        return strings.getProperty(key, key);
    }

    /**
     * The string with the variable in place of {0}. An unknown key gives the variable, so it can
     * serve as the default text.
     */
    public String getString(String key, String variable) {
        String s = strings.getProperty(key);
        if (s == null) {
            return variable;
        }
        return getString(key, new String[] {variable});
    }

    public String getString(String key, String[] variables) {
        String s = getString(key);
        for (int i = 0; i < variables.length; i++) {
            s = s.replace("{" + i + "}", variables[i] == null ? "" : variables[i]);
        }
        return s;
    }

    /**
     * Chinese, Japanese and Korean text keeps the label's own font, which can show it.
     */
    public static void setFont(JLabel label, Font font) {
        if (!languageCode.equals(Locale.CHINESE.getLanguage())
            && !languageCode.equals(Locale.JAPANESE.getLanguage())
            && !languageCode.equals(Locale.KOREAN.getLanguage())) {
            label.setFont(font);
        }
    }

    private final Properties loadStrings(String language) {
        Properties languageStrings = null;
        try {
            InputStream in = FileSystem.getResourceAsStream(language + extension);
            if (in != null) {
                languageStrings = new Properties();
                languageStrings.load(in);
                in.close();
            }
        } catch (Exception e) {
            languageStrings = null;
        }
        return languageStrings;
    }

    private static final String getLanguageCode(String language) {
        Locale[] locales = Locale.getAvailableLocales();
        for (int i = 0; i < locales.length; i++) {
            if (locales[i].getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(language)) {
                return locales[i].getLanguage();
            }
        }
        return Locale.ENGLISH.getLanguage();
    }
}
