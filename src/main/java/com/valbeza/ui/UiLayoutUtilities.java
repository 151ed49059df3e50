package com.valbeza.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Layout helpers, and updates of Swing components that are safe from any thread: on the Swing
 * event thread an update is made at once, from any other thread it is queued on the event thread.
 */
public class UiLayoutUtilities {

    private static final int DefaultMargin = 12;

    /**
     * Sets the platform's native look and feel. Returns false if it could not be set.
     */
    public static boolean setLookAndFeel() {
        boolean ok = false;
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    public static void update(final JLabel label, final String text) {
        runOnEventThread(new Runnable() {
            public void run() {
                label.setText(text);
            }
        });
    }

    public static void update(final AbstractButton button, final String text) {
        runOnEventThread(new Runnable() {
            public void run() {
                button.setText(text);
            }
        });
    }

    public static void update(final JTextComponent field, final String text) {
        runOnEventThread(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    public static void update(final JProgressBar progressBar, final int value) {
        runOnEventThread(new Runnable() {
            public void run() {
                progressBar.setValue(value);
            }
        });
    }

    /**
     * The list shows the items as they are when this is called; later changes to the vector do not
     * reach the list.
     */
    public static void update(final JList list, Vector items) {
        final Object[] data = items.toArray();
        runOnEventThread(new Runnable() {
            public void run() {
                list.setListData(data);
            }
        });
    }

    /**
     * Shows a card. parameters holds the container that uses the layout, then the card's name.
     */
    public static void update(final CardLayout layout, Vector parameters) {
        final Container parent = (Container) parameters.get(0);
        final String name = (String) parameters.get(1);
        runOnEventThread(new Runnable() {
            public void run() {
                layout.show(parent, name);
            }
        });
    }

    public static void redraw(final Container container) {
        runOnEventThread(new Runnable() {
            public void run() {
                container.invalidate();
                container.validate();
                container.repaint();
            }
        });
    }

    /**
     * Sets the background of this component only, not of the components inside it.
     */
    public static void setBackgroundColor(final JComponent component, final Color color) {
        runOnEventThread(new Runnable() {
            public void run() {
                component.setBackground(color);
            }
        });
    }

    public static void centerOnScreen(Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * Centers the window over its owner, or on the screen when the owner is missing or not shown.
     */
    public static void centerComponent(Window window) {
        window.setLocationRelativeTo(window.getOwner());
    }

    /**
     * Shrinks the window, and moves it if needed, so all of it fits on the screen.
     */
    public static void adjustBounds(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle bounds = window.getBounds();
        if (bounds.width > screen.width) {
            bounds.width = screen.width;
        }
        if (bounds.height > screen.height) {
            bounds.height = screen.height;
        }
        if (bounds.x + bounds.width > screen.width) {
            bounds.x = screen.width - bounds.width;
        }
        if (bounds.y + bounds.height > screen.height) {
            bounds.y = screen.height - bounds.height;
        }
        if (bounds.x < 0) {
            bounds.x = 0;
        }
        if (bounds.y < 0) {
            bounds.y = 0;
        }
        window.setBounds(bounds);
    }

    /**
     * The nearest JFrame going up through parents, and from a window to its owner, or null.
     */
    public static JFrame findJFrameParent(Component component) {
        Component c = component;
        while (c != null && !(c instanceof JFrame)) {
            c = c.getParent();
        }
        return (JFrame) c;
    }

    /**
     * Like findJFrameParent, but a new hidden JFrame is returned when there is none.
     */
    public static JFrame forceJFrameParent(Component component) {
        JFrame frame = findJFrameParent(component);
        if (frame == null) {
            frame = new JFrame();
        }
        return frame;
    }

    public static int getDefaultMargin() {
        return DefaultMargin;
    }

    public static Border getMarginBorder() {
        return getMarginBorder(getDefaultMargin());
    }

    public static Border getMarginBorder(int margin) {
        return new EmptyBorder(margin, margin, margin, margin);
    }

    /**
     * Returns a new panel with a lowered bevel around the given panel.
     */
    public static JPanel addBeveledBorder(JPanel panel) {
        JPanel bevelPanel = new JPanel(new BorderLayout());
        bevelPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        bevelPanel.add(panel, BorderLayout.CENTER);
        return bevelPanel;
    }

    /**
     * Returns a new panel with two bevels of the given BevelBorder type around the given panel.
     */
    public static JPanel addDoubleBevel(JPanel panel, int bevelType) {
        JPanel bevelPanel = new JPanel(new BorderLayout());
        bevelPanel.setBorder(new CompoundBorder(new BevelBorder(bevelType),
            new BevelBorder(bevelType)));
        bevelPanel.add(panel, BorderLayout.CENTER);
        return bevelPanel;
    }

    /**
     * Centers the label's text and returns the same label.
     */
    public static JLabel centerLabel(JLabel label) {
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }

    private static void runOnEventThread(Runnable update) {
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }
}
