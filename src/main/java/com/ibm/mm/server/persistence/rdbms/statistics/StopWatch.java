package com.ibm.mm.server.persistence.rdbms.statistics;

/**
 * Measures the time between start() and stop() in milliseconds.
 */
public class StopWatch {
   private static final String COPYRIGHT = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

   private long _start;
   private long _stop;
   private boolean _running;

   /**
    * Starts (or restarts) the watch.
    */
   public void start() {
      _start = System.currentTimeMillis();
      _running = true;
   }

   /**
    * Stops the watch.
    */
   public void stop() {
      _stop = System.currentTimeMillis();
      _running = false;
   }

   /**
    * @return the milliseconds from start to stop, or to now while the watch runs
    */
   public long elapsed() {
      return (_running ? System.currentTimeMillis() : _stop) - _start;
   }
}
