/*
 * Packs a window on the Swing event dispatch thread. repack packs at once when called on that
 * thread, and otherwise queues this object with invokeLater so that its run does the pack later. A
 * static flag shared by all instances makes a pack that starts while another is still in progress
 * return without packing.
 */
package com.valbeza.ui;

import com.valbeza.io.Log;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * RepackWindow calls pack() on a window on the event dispatch thread,
 * scheduling it there when called from elsewhere.
 */

public class RepackWindow implements Runnable {

   /**
    * Static, so it covers every RepackWindow; it is set around window.pack and checked first.
    */
   private static boolean repacking = false;

   private static final String LogFilename = "repack";

   private Window window;

   private Log log;

   private boolean debugging;

   //
   // Runnable api
   //

   public void run() {
      repackNow();
   }

   //
   // public RepackWindow api
   //

   public void repack() {
      scheduleRepack();
   }

   //
   // private methods
   //

   private final void scheduleRepack() {
      try {
         if (SwingUtilities.isEventDispatchThread()) {
            repackNow();
         } else {
            // Queues this Runnable; its run calls repackNow on the dispatch thread.
            SwingUtilities.invokeLater(this);
            log("repacking window later");
         }
      } catch (Exception e) {
         log(e);
      }
   }

   private final void repackNow() {
      // RepackWindowNow is a Thread, but its run is called directly, so the pack happens on the
      // current thread and no thread is started.
      RepackWindowNow repack = new RepackWindowNow();
      repack.run();
   }

   private final void log(String s) {
      startLogging();
      log.write(s);
   }

   private final void log(Exception e) {
      startLogging();
      log.write(e);
   }

   private final void startLogging() {
      if (log==null) {
         log = new Log(LogFilename);
         if (debugging) {
            log.setLogging(true);
         }
      }
   }

   private final void initialize() {
      window = null;
      log = null;
      debugging = false;
   }

   public RepackWindow(Window w) {
      initialize();
      window = w;
   }

   //
   // RepackWindow internal class
   //

   private class RepackWindowNow extends Thread {

      /**
       * synchronized locks only this fresh object, so the static flag is what spans calls; if pack
       * throws, the flag stays true and later repacks return early.
       */
      public synchronized void run() {
         if (repacking) {
            // already repacking
            return;
         }
         repacking = true;
         log("repacking window");
         window.pack();
         log("window repacked");
         repacking = false;
      }

      private RepackWindowNow() {
         super();
      }

   }

}
