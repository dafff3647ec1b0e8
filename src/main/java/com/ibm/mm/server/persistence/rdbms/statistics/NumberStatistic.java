package com.ibm.mm.server.persistence.rdbms.statistics;

/**
 * Encapsulates a single numeric statistic.
 * 
 */
public class NumberStatistic extends Statistic {
   private static final String COPYRIGHT = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

   /**
    * Every read and write of _value takes this lock.
    */
   ReadWriteLock _lock = new ReadWriteLock();

   /**
    * The statistics data.
    */
   private double _value = 0;

   /**
    * Constructor.
    * 
    * @param name
    *           value
    */
   public NumberStatistic(String name) {
      this(name, Location.THREAD);
   }

   /**
    * Constructor.
    * 
    * @param name
    *           value
    * @param location
    *           value
    */
   public NumberStatistic(String name, int location) {
      super(name, location);
   }

   /**
    * Sets the data.
    * 
    * @param value
    *           the new value
    */
   public void set(double value) {
      _lock.getWriteLock();
      try {
         _value = value;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Add to the data.
    * 
    * @param value
    *           the value to add
    */
   public void add(double value) {
      _lock.getWriteLock();
      try {
         // The read-modify-write runs under the write lock, so concurrent adds are not lost.
         _value += value;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Retrieves the data.
    * 
    * @return the data value
    */
   public double get() {
      _lock.getReadLock();
      try {
         return _value;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Resets the data.
    */
   public void reset() {
      _lock.getWriteLock();
      try {
         _value = 0.0;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Puts the value of the StringBuffer into a toString.
    */
   public String toString() {
      StringBuffer s = new StringBuffer();
      toStringBuffer(s);
      return s.toString();
   }

   /**
    * Gets the current data value.
    * 
    * @return the data value
    */
   public Object getValue() {
      // Boxes the value read under the read lock.
      return new Double(get());
   }

   /**
    * Puts the data into the string buffer.
    * 
    * @param buf
    *           the buffer to append to
    */
   public void toStringBuffer(StringBuffer buf) {
      // Writes one line such as "X.HitRate = 75.0" followed by a newline.
      buf.append(getName());
      buf.append(" = ");
      buf.append(new Double(get()).toString());
      buf.append("\n");
   }

   /**
    * Returns the type of the statistic.
    * 
    * @return the type for this statistic
    */
   public String getType() {
      return "NumberStatistic";
   }
}
