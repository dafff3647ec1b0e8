package com.ibm.mm.server.persistence.rdbms.statistics;

/**
 * Many readers or one writer. releaseLock() gives back whichever lock the calling thread took
 * last; the writer may take the read lock again while it holds the write lock.
 */
public class ReadWriteLock {
   private static final String COPYRIGHT = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

   private int _readers = 0;
   private int _writes = 0;
   private Thread _writer = null;

   public synchronized void getReadLock() {
      while (_writer != null && _writer != Thread.currentThread())
         waitForRelease();
      _readers++;
   }

   public synchronized void getWriteLock() {
      while ((_writer != null && _writer != Thread.currentThread()) || (_writer == null && _readers > 0))
         waitForRelease();
      _writer = Thread.currentThread();
      _writes++;
   }

   public synchronized void releaseLock() {
      if (_readers > 0)
         _readers--;
      else if (_writer == Thread.currentThread() && --_writes == 0)
         _writer = null;
      notifyAll();
   }

   private void waitForRelease() {
      try {
         wait();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
