package com.valbeza.ui;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Modal Swing popups. With no display (a silent install on a headless machine) nothing is shown:
 * the text goes to standard error instead, and every question is answered no.
 */
public class UiPopups extends UserNotices {

    public static void note(String message) {
        if (isHeadless(message)) {
            return;
        }
        JOptionPane.showMessageDialog(null, message);
    }

    /**
     * okMessage is the label of the single button.
     */
    public static void note(String message, String okMessage) {
        if (isHeadless(message)) {
            return;
        }
        Object[] options = { okMessage };
        JOptionPane.showOptionDialog(null, message, "Message", JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
    }

    /**
     * Each element is shown as its own line.
     */
    public static void note(String[] message) {
        if (isHeadless(message)) {
            return;
        }
        JOptionPane.showMessageDialog(null, message);
    }

    public static void noteError(String message) {
        if (isHeadless(message)) {
            return;
        }
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Each note is shown as its own line, in list order.
     */
    public static void noteError(List notes) {
        Object[] lines = notes.toArray();
        if (isHeadless(lines)) {
            return;
        }
        JOptionPane.showMessageDialog(null, lines, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * True only when the user answers yes.
     */
    public static boolean ask(String question) {
        if (isHeadless(question)) {
            return false;
        }
        int answer = JOptionPane.showConfirmDialog(null, question, "Question",
            JOptionPane.YES_NO_OPTION);
        return answer == JOptionPane.YES_OPTION;
    }

    /**
     * True only when the user picks yesOption.
     */
    public static boolean ask(String question, String title, String yesOption, String noOption) {
        if (isHeadless(question)) {
            return false;
        }
        Object[] options = { yesOption, noOption };
        int answer = JOptionPane.showOptionDialog(null, question, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        return answer == 0;
    }

    /**
     * The notes are shown one per line above the question.
     */
    public static boolean ask(String question, List notes) {
        Object[] lines = new Object[notes.size() + 1];
        notes.toArray(lines);
        lines[lines.length - 1] = question;
        if (isHeadless(lines)) {
            return false;
        }
        int answer = JOptionPane.showConfirmDialog(null, lines, "Question",
            JOptionPane.YES_NO_OPTION);
        return answer == JOptionPane.YES_OPTION;
    }

    /**
     * With no display, prints the message to standard error and returns true.
     */
    private static boolean isHeadless(Object message) {
        boolean headless = GraphicsEnvironment.isHeadless();
        if (headless) {
            if (message instanceof Object[]) {
                Object[] lines = (Object[]) message;
                for (int i = 0; i < lines.length; i++) {
                    System.err.println(lines[i]);
                }
            } else {
                System.err.println(message);
            }
        }
        return headless;
    }
}
