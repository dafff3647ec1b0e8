package com.ibm.mm.server.persistence.rdbms.statistics;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * To collect statistics for objects. There are two ways to use this class:<br>
 * 
 * 1 - Statistics instances of any kind are registered using the global collection by using StatisticsCollector.getGlobalInstance(); 2 -
 * The use of thread specific statistics must be opted into by the thread calling StatisticsCollector.createThreadInstance(); then the
 * thread may obtain the instance with StatisticsCollector.getThreadInstance();
 * 
 */
public class StatisticsCollector {
   private static final String COPYRIGHT = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

   /**
    * Each thread sees only its own collector; get() returns null until createThreadInstance runs
    * on that thread.
    */
   private static final ThreadLocal<StatisticsCollector> s_threadStatCollector = new ThreadLocal<StatisticsCollector>();

   /**
    * A single shared collector used by every thread.
    */
   private static StatisticsCollector GLOBALSTATS = new StatisticsCollector();

   /**
    * Retrieves the global instance.
    * 
    * @return the global instance
    */
   public static StatisticsCollector getGlobalInstance() {
      return GLOBALSTATS;
   }

   public static StatisticsCollector getThreadInstance() {
      return (StatisticsCollector) s_threadStatCollector.get();
   }

   /**
    * Creates the StatisticsCollector for the calling thread. Until this is called, StatisticsCollector.getThreadInstance() returns null
    * for that thread.
    */
   public static void createThreadInstance() {
      // Replaces any collector the thread already had, so statistics registered earlier are no
      // longer reachable through getThreadInstance.
      s_threadStatCollector.set(new StatisticsCollector());
   }

   /**
    * Keyed by statistic name. Registering a second statistic with the same name replaces the
    * first. Hashtable rejects a null name with NullPointerException.
    */
   private Hashtable<String, Statistic> s_stats = new Hashtable<String, Statistic>();

   private StatisticsCollector() {
   }

   protected void register(Statistic data) {
      s_stats.put(data.getName(), data);
   }

   protected void unregister(String name) {
      s_stats.remove(name);
   }

   /**
    * Retrieve the Statistic by name.
    * 
    * @param name
    *           name of statistic
    * @return The statistic, or null.
    * 
    */
   public Statistic get(String name) {
      // Returns null for a name that was never registered.
      return (Statistic) s_stats.get(name);
   }

   /**
    * Returns the collected statistics
    * 
    * @return the hashtable
    */
   public Map<String, Statistic> getMap() {
      // The live table, not a copy; changes made through it change this collector.
      return s_stats;
   }

   /**
    * Reset all of the statistics.
    * 
    */
   public void reset() {
      for (Statistic stat : new Vector<Statistic>(s_stats.values())) {
         stat.reset();
      }
   }

   /**
    * Reset all of the Stop Watch statistics.
    * 
    */
   public void resetStopWatchStatistics() {
      for (Statistic stat : s_stats.values()) {
         if (stat instanceof StopWatchStatistic)
            stat.reset();
      }

   }

   /**
    * Get all of the statistics. The list is sorted by the name of the statistic.
    * 
    * @return The Statistic list
    * 
    * 
    */
   public Collection<Statistic> getAllStats() {
      // Keys are copied before sorting. Natural String order is case-sensitive, so "B.x" comes
      // before "a.x".
      Vector<String> v = new Vector<String>(s_stats.keySet());
      Collections.sort(v);
      Collection<Statistic> sortedStats = new LinkedList<Statistic>();
      for (Enumeration<String> e = v.elements(); e.hasMoreElements();) {
         String key = (String) e.nextElement();
         sortedStats.add((Statistic) s_stats.get(key));
      }
      return sortedStats;
   }

   /**
    * Reset all the cache statistics
    */
   public void resetCacheStatistics() {
      // Only CacheStatistic entries are reset. Their suffixed NumberStatistic entries are separate
      // entries and are not touched here.
      for (Enumeration<Statistic> e = s_stats.elements(); e.hasMoreElements();) {
         Statistic stat = (Statistic) e.nextElement();
         if (stat instanceof CacheStatistic) {
            stat.reset();
         }
      }
   }

   /**
    * Writes out all of the statistics, sorted by name.
    * 
    * @return the statistic values as a string
    * 
    */
   public String toString() {
      StringBuffer b = new StringBuffer();
      // Adds a blank line after each statistic; find() does not.
      for (Statistic stat : getAllStats()) {
         stat.toStringBuffer(b);
         b.append("\n");
      }
      return b.toString();
   }

   /**
    * Finds a set of statistics by matching the given prefix and places them into the returned StringBuffer.
    * 
    * @param prefix
    *           The prefix of statistics to be placed into the returned StringBuffer. If null, all statistics will be output. If an empty
    *           string, all statistics will be output.
    * 
    * @return The buffer containing the found statistics.
    * 
    */
   public StringBuffer find(String prefix) {
      StringBuffer b = new StringBuffer();
      for (Statistic stat : getAllStats()) {
         boolean bMatch = false;

         // A null or empty prefix matches every statistic. Otherwise matching is a case-sensitive
         // startsWith, so "Db" also matches "DbPool.Total".
         if (prefix == null)
            bMatch = true;
         else if (prefix.length() == 0)
            bMatch = true;
         else {
            if (stat.getName().startsWith(prefix))
               bMatch = true;
         }

         if (bMatch) {
            stat.toStringBuffer(b);
         }
      }
      return b;
   }
}
