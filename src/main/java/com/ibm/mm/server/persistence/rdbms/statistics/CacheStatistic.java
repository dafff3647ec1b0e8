package com.ibm.mm.server.persistence.rdbms.statistics;

/**
 * Stores the statistics for the cache.
 * 
 */
public class CacheStatistic extends Statistic {

   private static final String COPYRIGHT = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

   /**
    * Guards _nTries, _nHits and _nDisplaces. compute() is only called while this write lock is
    * held.
    */
   ReadWriteLock _lock = new ReadWriteLock();

   long _nTries;

   long _nHits;

   long _nDisplaces;

   /**
    * Each sub-statistic is registered under this name plus a suffix, in the same location, so a
    * collector lists it beside this one.
    */
   NumberStatistic _statHitRate;

   NumberStatistic _statDisplaceRate;

   NumberStatistic _statCount;

   NumberStatistic _statMax;

   NumberStatistic _statTries;

   /**
    * Constructor. Defaults to thread affinity.
    * 
    * @param name
    *           Name of the statistic.
    */
   public CacheStatistic(String name) {
      this(name, Location.THREAD);
   }

   /**
    * Constructor.
    * 
    * @param name
    *           Name of the cache that is being kept statistics of.
    * @param location
    *           Whether the data should be global or thread specific.
    */
   public CacheStatistic(String name, int location) {
      // The superclass registers this object under the bare name. The suffixed names below keep
      // the sub-statistics from replacing it in the collector.
      super(name, location);
      _lock.getWriteLock();
      try {
         _statHitRate = new NumberStatistic(name + ".HitRate", location);
         _statDisplaceRate = new NumberStatistic(name + ".DisplaceRate", location);
         _statCount = new NumberStatistic(name + ".Count", location);
         _statMax = new NumberStatistic(name + ".MaxSize", location);
         _statTries = new NumberStatistic(name + ".Tries", location);

         _nTries = 0;
         _nHits = 0;
         _nDisplaces = 0;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Recomputes the derived rates from the counters.
    */
   protected void compute() {
      // Rates are percentages of tries, e.g. 3 hits and 1 displacement in 4 tries give HitRate
      // 75.0 and DisplaceRate 25.0. With zero tries everything is set to 0.0 rather than 0.0/0 =
      // NaN.
      if (_nTries > 0) {
         _statHitRate.set(100.0 * _nHits / _nTries);
         _statDisplaceRate.set(100.0 * _nDisplaces / _nTries);
         _statTries.set(_nTries);
      } else {
         _statHitRate.set(0.0);
         _statDisplaceRate.set(0.0);
         _statTries.set(0.0);
      }
   }

   /**
    * Resets the statistics.
    */
   public void reset() {
      _lock.getWriteLock();
      try {
         // Count and MaxSize are left as they are; they change only through setCount and setMax.
         _nTries = 0;
         _nHits = 0;
         _nDisplaces = 0;
         compute();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Sets the count.
    * 
    * @param count
    *           updated value
    */
   public void setCount(int count) {
      // Does not take this object's lock; NumberStatistic.set takes its own.
      _statCount.set((double) count);
   }

   /**
    * Sets the max count.
    * 
    * @param max
    *           updated value
    */
   public void setMax(int max) {
      _statMax.set((double) max);
   }

   /**
    * Number of times an object was kicked out of the cache to make room for other objects.
    * 
    * @return number of displacements
    */
   public long getDisplaces() {
      _lock.getReadLock();
      try {
         return _nDisplaces;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Returns the number of hits in the cache.
    * 
    * @return Number of hits.
    */
   public long getHits() {
      _lock.getReadLock();
      try {
         return _nHits;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Returns the number of tries to access the cache.
    * 
    * @return Number of tries.
    */
   public long getTries() {
      _lock.getReadLock();
      try {
         return _nTries;
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Hit.
    */
   public void hit() {
      _lock.getWriteLock();
      try {
         _nTries++;
         _nHits++;
         compute();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Miss.
    */
   public void miss() {
      _lock.getWriteLock();
      try {
         _nTries++;
         compute();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Number of times we kicked an object from the cache to make room for a more recently accessed object.
    */
   public void displacement() {
      _lock.getWriteLock();
      try {
         // A displacement is not a try, so DisplaceRate can go above 100.
         _nDisplaces++;
         compute();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Takes back a hit that turned out to be a miss.
    */
   public void hitWasMiss() {
      _lock.getWriteLock();
      try {
         // _nTries is unchanged, so the earlier try now counts as a miss.
         _nHits--;
         compute();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Return the statistics in string form.
    */
   public String toString() {
      StringBuffer s = new StringBuffer();
      toStringBuffer(s);
      return s.toString();
   }

   /**
    * Does not apply to statistic.
    */
   public Object getValue() {
      // A fixed label; the actual numbers are read through the sub-statistics.
      return "Cache Statistic";
   }

   /**
    * Puts the data into the string buffer.
    * 
    * @param buf
    *           the buffer to append to
    */
   public void toStringBuffer(StringBuffer buf) {
      // Each sub-statistic writes one "name = value" line. The cache's own name is not written.
      buf.append(_statHitRate.toString());
      buf.append(_statDisplaceRate.toString());
      buf.append(_statCount.toString());
      buf.append(_statMax.toString());
      buf.append(_statTries.toString());
   }

   /**
    * Returns the type of statistic.
    */
   public String getType() {
      return "CacheStatistic";
   }
}
