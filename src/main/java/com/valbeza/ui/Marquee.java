/*
 * Builds a borderless window that shows a custom-painted panel with a background image, a centred
 * bottom line, lines of text, and an optional close button underneath. Callers set the appearance
 * fields through the setters first, then call showWindow or getPanel to build the panel tree.
 * MainPanel reads those same outer fields when it is set up and again each time it paints.
 * updatePanel re-applies changed settings to the existing panel and swaps the button row, so
 * getPanel must have run first. Every step is written to one log, created on first use and shared
 * by all instances.
 */
package com.valbeza.ui;

import com.valbeza.io.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.UIManager;

/**
 * Marquee displays a window with a background image, optional text
 * and an optional close button.
 *
 */

public class Marquee extends JWindow {

   /**
    * Shared by every Marquee because it is static, and created by startLogging on first use, so
    * only the debugging flag of the instance that logs first decides whether setLogging(true) is
    * applied.
    */
   private static Log log = null;

   /**
    * Read only by getBoldFont, as the UIManager key it tries when deriving the bold label font
    * throws.
    */
   private String fontName;
   /**
    * Zero or less keeps the label font's size; getBoldFont uses a positive value as the point
    * size.
    */
   private int fontSize;
   private String backgroundFilename;
   private Color backgroundColor;
   private Color textColor;

   /**
    * Raw list whose elements are cast to String in calculateMaxWidth and paintText.
    */
   private List text;
   /**
    * Pixel margins used by paintText; initialize sets 25 for top and bottom and 10 for left and
    * right.
    */
   private int topMargin;
   private int bottomMargin;
   private int leftMargin;
   private int rightMargin;
   private String bottomText;

   private JButton closeButton;
   private String closeLabel;
   private String closeTip;
   /**
    * When true, getButtonPanel makes the close button the root pane's default button, so Enter
    * activates it.
    */
   private boolean setDefaultButton;

   /**
    * Number of children added to marqueePanel: 1 for mainPanel plus 1 for a button row, so
    * marqueeIndex - 1 is the button row's index whenever one exists.
    */
   private int marqueeIndex;
   private JPanel marqueePanel;
   private MainPanel mainPanel;
   private JPanel buttonPanel;

   private boolean debugging;

   //
   // public Marquee api
   //

   public void showWindow() {
      logMessage("showing marquee");
      // A new panel tree is built on each call, and pack sizes the window to MainPanel's preferred
      // size plus the button row.
      setContentPane(getPanel());
      pack();
      setVisible(true);
   }

   public JPanel getPanel() {
      // Reset because a new marqueePanel starts empty; each add below increments the count so it
      // keeps matching the number of children.
      marqueeIndex = 0;
      marqueePanel = new JPanel(new BorderLayout());
      setComponentBackground(marqueePanel);
      // The MainPanel constructor calls setup, so the image, font and text width come from the
      // settings as they are at this moment.
      mainPanel = new MainPanel();
      marqueePanel.add(mainPanel, BorderLayout.CENTER);
      ++marqueeIndex;
      buttonPanel = getButtonPanel();
      if (buttonPanel != null) {
         marqueePanel.add(buttonPanel, BorderLayout.SOUTH);
         ++marqueeIndex;
      }
      logMessage("got marquee");
      return marqueePanel;
   }

   public JPanel updatePanel() {
      // Needs getPanel to have run, because marqueePanel and mainPanel are only created there.
      setComponentBackground(marqueePanel);
      mainPanel.setup();
      // The new row is built before the old one is removed, so closeButton already refers to the
      // new button at that point.
      JPanel newButtonPanel = getButtonPanel();
      if (buttonPanel != null) {
         // The button row was the last child added; with mainPanel at index 0 and the row at 1,
         // marqueeIndex is 2 and index 1 is removed.
         marqueePanel.remove(marqueeIndex - 1);
         --marqueeIndex;
         buttonPanel = null;
      }
      if (newButtonPanel != null) {
         buttonPanel = newButtonPanel;
         marqueePanel.add(buttonPanel, BorderLayout.SOUTH);
         ++marqueeIndex;
      }
      logMessage("updated marquee");
      return marqueePanel;
   }

   public void exit() {
      dispose();
   }

   public JButton getCloseButton() {
      return closeButton;
   }

   //
   // get/set methods
   //

   public void setBackgroundFilename(String filename) {
      // This and the other setters only store a value; it takes effect at the next
      // MainPanel.setup, which runs in getPanel or updatePanel.
      backgroundFilename = filename;
      logMessage("setBackgroundFilename: "+backgroundFilename);
   }

   public void setBackgroundColor(Color color) {
      backgroundColor = color;
      logMessage("setBackgroundColor: "+backgroundColor);
   }

   public void setText(List newText) {
      // The list reference itself is kept, so later edits to it show on the next paint, but
      // maxTextWidth is recomputed only in setup.
      text = newText;
      int textSize = 0;
      if (text != null) {
         textSize = text.size();
      }
      logMessage("set text size: "+textSize);
   }

   public void setTextColor(Color color) {
      // Used as MainPanel's foreground and as the drawing colour in paintComponent.
      textColor = color;
      logMessage("setTextColor: "+textColor);
   }

   public void setFontName(String newName) {
      fontName = newName;
      logMessage("setFontName: "+fontName);
   }

   public void setFontSize(int newSize) {
      fontSize = newSize;
      logMessage("setFontSize: "+fontSize);
   }

   public void setBottomText(String line) {
      // Drawn centred five pixels above the panel's bottom edge, regardless of the margins.
      bottomText = line;
      logMessage("setBottomText: "+bottomText);
   }

   public void setTopMargin(int margin) {
      topMargin = margin;
      logMessage("setTopMargin: "+topMargin);
   }

   public void setBottomMargin(int margin) {
      bottomMargin = margin;
      logMessage("setBottomMargin: "+bottomMargin);
   }

   public void setLeftMargin(int margin) {
      leftMargin = margin;
      logMessage("setLeftMargin: "+leftMargin);
   }

   public void setRightMargin(int margin) {
      rightMargin = margin;
      logMessage("setRightMargin: "+rightMargin);
   }

   public void setCloseLabel(String label) {
      // A null label means getButtonPanel builds no close button and returns null.
      closeLabel = label;
      logMessage("setCloseLabel: "+closeLabel);
   }

   public void setCloseTip(String tip) {
      closeTip = tip;
      logMessage("setCloseTip: "+closeTip);
   }

   public void setDefaultButton(boolean set) {
      setDefaultButton = set;
      logMessage("setDefaultButton: "+setDefaultButton);
   }

   //
   // internal methods
   //

   private final JPanel getButtonPanel() {
      JPanel buttonsPanel = null;
      // Without a label nothing is built and null is returned, which getPanel and updatePanel
      // treat as "no button row".
      if (closeLabel != null) {
         Box buttonBox = Box.createHorizontalBox();
         String buttonsPosition = BorderLayout.CENTER;
         buttonBox.add(Box.createHorizontalGlue(), buttonsPosition);
         closeButton = new JButton(closeLabel);
         closeButton.setName("CloseButton");
         buttonBox.add(closeButton);
         // Each rebuild adds a fresh listener to a fresh button, and ButtonAction compares the
         // event source with the current closeButton.
         closeButton.addActionListener(new ButtonAction());
         setComponentBackground(closeButton);
         if (closeTip != null) {
            closeButton.setToolTipText(closeTip);
         }
         buttonsPanel = new JPanel();
         setComponentBackground(buttonsPanel);
         buttonsPanel.add(buttonBox);
         if (setDefaultButton) {
            // This is the window's own root pane, so Enter fires the close button while the window
            // has focus.
            getRootPane().setDefaultButton(closeButton);
            closeButton.requestFocus();
         }
      }
      return buttonsPanel;
   }

   private final void setComponentBackground(JComponent component) {
      // A null backgroundColor leaves the component's look-and-feel background as it is.
      if (backgroundColor != null) {
         component.setBackground(backgroundColor);
      }
   }

   //
   // utility methods
   //

   private final void logMessage(String message) {
      // Creates the shared log if needed before each write, and echoes the message to standard
      // output only when debugging.
      startLogging();
      log.write(message);
      debug(message);
   }

   private final void logException(Exception e) {
      startLogging();
      log.write(e);
      if (debugging) {
         e.printStackTrace();
      }
   }

   private final void startLogging() {
      if (log==null) {
         log = new Log("marquee");
         if (debugging) {
            log.setLogging(true);
         }
      }
   }

   private final void debug(String s) {
      if (debugging) {
         System.out.println(s);
      }
   }

   //
   // main panel internal class
   //

   private class MainPanel extends JComponent {

      /**
       * Null when ButtonsIcons returns no image for backgroundFilename; getPreferredSize then
       * falls back to the superclass size.
       */
      private ImageIcon imageIcon;
      /**
       * Width in pixels of the widest text line in the bold font; it keeps its previous value when
       * setup finds no text.
       */
      private int maxTextWidth;

      public void paintComponent(Graphics g) {
         g.setColor(textColor);
         FontMetrics fontMetrics = g.getFontMetrics();
         if (imageIcon != null) {
            // The image is drawn at (1,1), which is why getPreferredSize adds one pixel to each
            // dimension.
            imageIcon.paintIcon(this, g, 1, 1);
         }
         if (bottomText != null) {
            // Centred horizontally: on a 300-pixel-wide panel a 100-pixel string starts at x =
            // (300 - 100) / 2 = 100.
            g.drawString(bottomText,
               (getWidth()-fontMetrics.stringWidth(bottomText))/2,
               getHeight()-5);
         }
         if (text != null && text.size() > 0) {
            paintText(g, fontMetrics);
         }
         logMessage("painted component");
      }

      public Dimension getPreferredSize() {
         Dimension d = null;
         if (imageIcon == null) {
            d = super.getPreferredSize();
         } else {
            d = new Dimension(1+imageIcon.getIconWidth(),
                              1+imageIcon.getIconHeight());
         }
         return d;
      }

      private final void paintText(Graphics graphics,
                                   FontMetrics fontMetrics) {
         try {
            // The block's width is the widest line plus both side margins. For example, 200 + 10 +
            // 10 = 220, centred at x = (400 - 220) / 2 = 90 on a 400-pixel panel.
            int maxWidth = maxTextWidth+leftMargin+rightMargin;
            int maxHeight = getHeight()+topMargin+bottomMargin;
            int xAxis = (getWidth()-maxWidth)/2;
            int yAxis = topMargin;
            logMessage("text area: x:"+xAxis+" y:"+topMargin+
                       " w:"+maxWidth+" h:"+maxHeight);
            // The child Graphics moves the origin to (xAxis, topMargin) and clips to maxWidth by
            // maxHeight, so a baseline drawn at yAxis = topMargin lands 2 * topMargin below the
            // panel top.
            Graphics textArea =
               graphics.create(xAxis, topMargin, maxWidth, maxHeight);
            int height = fontMetrics.getHeight();
            // Number of lines that fit between the margins. For example, a height of 300, margins
            // of 25 and 25 and a 15-pixel line height give (300 - 50) / 15 = 16, capped at the
            // list size. A zero line height throws, and the catch below logs it.
            int maxLines =
               Math.min(text.size(),
                        (getHeight()-topMargin-bottomMargin)/height);
            int i = 0;
            String line = null;
            // Only the first line is centred, at (maxWidth - (width + leftMargin)) / 2. For
            // example, (220 - (100 + 10)) / 2 = 55.
            for (; i<maxLines && i<1; ++i) {
               line = (String)text.get(i);
               int start = (maxWidth-(fontMetrics.stringWidth(line)+
                                      leftMargin))/2;
               textArea.drawString(line, start, yAxis);
               yAxis += fontMetrics.getHeight();
            }
            // Continues from the i the first loop left, drawing the remaining lines left-aligned
            // at leftMargin inside the block.
            for (; i<maxLines; ++i) {
               line = (String)text.get(i);
               textArea.drawString(line, leftMargin, yAxis);
               yAxis += fontMetrics.getHeight();
            }
            logMessage("painted "+i+" text lines");
         } catch (Exception e) {
            logException(e);
         }
      }

      /**
       * Recomputes the image, font and text width from the outer fields; it is called by the
       * constructor and by updatePanel.
       */
      public void setup() {
         ButtonsIcons icons = new ButtonsIcons();
         imageIcon = icons.getIcon(backgroundFilename);
         boolean found = false;
         if (imageIcon != null) {
            found = true;
         }
         logMessage("got "+backgroundFilename+": "+found);
         // The font is set before calculateMaxWidth, so widths are measured in the same font the
         // component paints with.
         setFont(getBoldFont());
         setForeground(textColor);
         if (text != null && text.size() > 0) {
            calculateMaxWidth();
         } else {
            logMessage("no main text to display");
         }
      }

      private final void calculateMaxWidth() {
         String line = null;
         Iterator i = null;
         // Measures with the component's own font metrics, so no Graphics is needed and it works
         // before the panel is shown.
         FontMetrics fontMetrics = getFontMetrics(getFont());
         maxTextWidth = 0;
         for (i=text.iterator(); i.hasNext();) {
            line = (String)i.next();
            maxTextWidth =
               Math.max(maxTextWidth, fontMetrics.stringWidth(line));
         }
      }

      /**
       * Derives a bold form of the default JLabel font. If that throws, it tries
       * UIManager.getFont(fontName), falls back to the plain label font if it still has none, and
       * finally applies fontSize when that is positive.
       */
      private final Font getBoldFont() {
         Font font = null;
         // try to make text bold
         Font testFont = null;
         JLabel label = new JLabel();
         try {
            Font labelFont = label.getFont();
            testFont =
               new Font(labelFont.getName(),
                        Font.BOLD,
                        labelFont.getSize());
            logMessage("got bold font");
         } catch (Exception e) {
            try {
               testFont = UIManager.getFont(fontName);
               logMessage("got ui manager font");
            } catch (Exception e2) {
               logException(e);
            }
         }
         // Null here when both attempts threw or UIManager had no font under fontName.
         if (testFont == null) {
            testFont = label.getFont();
            logMessage("got label font");
         }
         // try to adjust font size
         if (fontSize > 0) {
            if (testFont != null) {
               try {
                  testFont =
                     new Font(testFont.getName(),
                              testFont.getStyle(),
                              fontSize);
                  logMessage("got font size");
               } catch (Exception e) {
                  logException(e);
               }
            }
         }
         font = testFont;
         logMessage("font name: "+font.getName());
         logMessage("font style: "+font.getStyle());
         logMessage("font size: "+font.getSize());
         return font;
      }

      private final void initialize() {
         maxTextWidth = 0;
      }

      public MainPanel() {
         initialize();
         logMessage("instantiating MainPanel");
         // setup reads the outer Marquee's fields, so settings changed after construction need
         // updatePanel to take effect.
         setup();
      }

   } // MainPanel

   //
   // close button action
   //

   private class ButtonAction implements ActionListener {

      public void actionPerformed(ActionEvent event) {
         Object object = event.getSource();
         // Only the current closeButton closes the window; buttons from earlier rebuilds have been
         // removed from the window.
         if (object == closeButton) {
            exit();
            logMessage("close button clicked");
         }
      }

      private ButtonAction() { }

   } // ButtonAction

   //
   // wrap up
   //

   private final void initialize() {
      // The font key comes from a new JLabel's name. The defaults give black text, no background
      // colour, no text and no close button.
      fontName = new JLabel().getName();
      fontSize = 0;
      backgroundFilename = null;
      backgroundColor = null;
      textColor = Color.black;
      text = null;
      topMargin = 25;
      bottomMargin = 25;
      leftMargin = 10;
      rightMargin = 10;
      bottomText = null;
      closeButton = null;
      closeLabel = null;
      closeTip = null;
      setDefaultButton = false;
      marqueeIndex = 0;
      debugging = false;
   }

   public Marquee() {
      initialize();
   }

}
