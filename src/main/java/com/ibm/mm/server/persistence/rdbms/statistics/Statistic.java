package com.ibm.mm.server.persistence.rdbms.statistics;

/**
 * Encapsulates a statistic. The method for changing the state of the statistic object is implementation specific.
 * 
 */
public abstract class Statistic {

   private static final String COPYRIGHT = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

   /**
    * Set once. It is the key under which a collector stores this statistic.
    */
   String _name;

   /**
    * to specify the scope in which a Statistic is located.
    * 
    */
   public static final class Location {
      /**
       * Statistics which are not placed into any collector.
       */
      public static final int NONE = 0;

      /**
       * Statistics which are placed into the global collector.
       */
      public static final int GLOBAL = 1;

      /**
       * Statistics which are placed into the thread collector.
       */
      public static final int THREAD = 2;
   }

   /**
    * Construct a Statistic under the global or thread specific collector.
    * 
    * 
    * @param name
    *           The name of the statistic
    * @param location
    *           One of the values from Statistic.Location
    */
   protected Statistic(String name, int location) {
      _name = name;

      // THREAD registers only if the calling thread has already called createThreadInstance;
      // otherwise nothing is registered and there is no fallback to the global collector. NONE, or
      // any other value, registers nowhere. Registration happens before subclass fields are
      // initialised.
      if ((location == Location.THREAD) && (StatisticsCollector.getThreadInstance() != null))
         StatisticsCollector.getThreadInstance().register(this);
      else if (location == Location.GLOBAL)
         StatisticsCollector.getGlobalInstance().register(this);
   }

   /**
    * Constructor. Defaults to thread affinity.
    * 
    * @param name
    *           The name of the statistic
    */
   public Statistic(String name) {
      this(name, Location.THREAD);
   }

   /**
    * Return the name of the statistics.
    * 
    * @return name of statistics
    */
   public String getName() {
      return _name;
   }

   /**
    * Reset this statistic.
    */
   public abstract void reset();

   /**
    * Return the value of the statistic.
    * 
    * @return value of stored statistics
    */
   public abstract Object getValue();

   /**
    * Return the type of Statistic this is.
    * 
    * @return the type of statistic
    */
   public abstract String getType();

   /**
    * Return the statistic as string.
    */
   public abstract String toString();

   /**
    * Put the statistic representation into the given buffer. Used to avoid intermediate buffer creation.
    * 
    * @param buf
    *           the buffer to append to
    */
   public abstract void toStringBuffer(StringBuffer buf);
}
