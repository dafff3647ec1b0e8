package com.ibm.mm.server.persistence.rdbms.statistics;

/**
 * StopWatchStatistic is used to store lap times. It collects the total, min, max, average, and counter values and is resettable.
 * 
 */
public class StopWatchStatistic extends Statistic {
   private static final String COPYRIGHT = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

   /**
    * Guards the five running values and _bInitialized.
    */
   ReadWriteLock _lock = new ReadWriteLock();

   /**
    * Minimum time.
    */
   double _min;

   /**
    * Maximum time.
    */
   double _max;

   /**
    * Average time.
    */
   double _average;

   /**
    * The counter.
    */
   double _counter;

   /**
    * The total accumulated time.
    */
   double _total;

   /**
    * False until the first lap after construction or reset.
    */
   boolean _bInitialized = false;

   /**
    * Min lap time statistic
    */
   NumberStatistic _dsMin;

   /**
    * Max lap time statistic
    */
   NumberStatistic _dsMax;

   /**
    * Average lap time statistic
    */
   NumberStatistic _dsAverage;

   /**
    * Counter statistic
    */
   NumberStatistic _dsCounter;

   /**
    * Total time statistic
    */
   NumberStatistic _dsTotalTime;

   public StopWatchStatistic(String name) {
      this(name, Location.THREAD);
   }

   /**
    * Create a StopWatchStatistic in the given collector location.
    * 
    * @param name
    *           The name of the StopWatchStatistic
    * @param location
    *           One of the values from Statistic.Location
    */
   public StopWatchStatistic(String name, int location) {
      // Registers the bare name before the suffixed sub-statistics exist.
      super(name, location);

      _lock.getWriteLock();
      try {
         _dsTotalTime = new NumberStatistic(name + ".Total", location);
         _dsMin = new NumberStatistic(name + ".Min", location);
         _dsMax = new NumberStatistic(name + ".Max", location);
         _dsAverage = new NumberStatistic(name + ".Average", location);
         _dsCounter = new NumberStatistic(name + ".Count", location);
      } finally {
         _lock.releaseLock();
      }

      // Must come after the sub-statistics are created, because reset() writes zeros to them.
      reset();
   }

   /**
    * To reset the statistic.
    */
   public final void reset() {
      _lock.getWriteLock();
      try {
         _min = 0.0;
         _max = 0.0;
         _average = 0.0;
         _counter = 0.0;
         _total = 0.0;

         _bInitialized = false;

         _dsMin.set(0.0);
         _dsMax.set(0.0);
         _dsAverage.set(0.0);
         _dsCounter.set(0.0);
         _dsTotalTime.set(0.0);
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Adds the elapsed time from the given StopWatch to this statistic.
    * 
    * @param watch
    *           The watch to retrieve the elapsed time from.
    */
   public final void add(StopWatch watch) {
      add(watch.elapsed());
   }

   /**
    * Adds the elapsed time to this statistic.
    * 
    * @param elapsed
    *           The elapsed time.
    */
   public final void add(long elapsed) {
      _lock.getWriteLock();
      try {
         compute(elapsed);
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Folds the given elapsed time into the min, max, average, total and counter values.
    */
   protected void compute(long elapsed) {
      if (!_bInitialized) {
         // Overwritten straight away below, because _counter is 0 on the first lap.
         _min = Integer.MAX_VALUE;
         _bInitialized = true;
      }

      // Running mean using the old count, so this must run before _counter++. E.g. an average of
      // 10 over 2 laps plus a lap of 16 gives (10*2+16)/3 = 12.
      _average = (_average * _counter + elapsed) / (_counter + 1);
      _total += elapsed;

      if (_counter == 0)
         _min = elapsed;
      else
         _min = Math.min(_min, elapsed);

      // _max starts at 0.0, so it never drops below zero.
      _max = Math.max(_max, elapsed);

      _counter++;

      // Publishes the fields to the sub-statistics. update() takes no lock itself; here it runs
      // under the write lock held by add.
      update();
   }

   /**
    * Updates the statistical values in the data statistic counters.
    */
   public final void update() {
      _dsMin.set(_min);
      _dsMax.set(_max);
      _dsAverage.set(_average);
      _dsCounter.set(_counter);
      _dsTotalTime.set(_total);
   }

   /**
    * Returns the average.
    * 
    * @return average lap time
    */
   public final double getAverage() {
      // Getters read the published sub-statistics, which match the fields after each update().
      _lock.getReadLock();
      try {
         return _dsAverage.get();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Returns the counter.
    * 
    * @return number of laps
    */
   public final int getCounter() {
      _lock.getReadLock();
      try {
         // The counter is held as a double and truncated to int here.
         return (int) _dsCounter.get();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Returns the maximum time.
    * 
    * @return maximum lap time
    */
   public final double getMax() {
      _lock.getReadLock();
      try {
         return _dsMax.get();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Returns the minimum time.
    * 
    * @return minimum lap time
    */
   public final double getMin() {
      _lock.getReadLock();
      try {
         return _dsMin.get();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Returns the accumulative time.
    * 
    * @return accumulative lap time
    */
   public final double getTotal() {
      _lock.getReadLock();
      try {
         return _dsTotalTime.get();
      } finally {
         _lock.releaseLock();
      }
   }

   /**
    * Return the value for the statistic.
    * 
    * @return value for the statistic
    */
   public final Object getValue() {
      return "Stop Watch Statistic";
   }

   /**
    * Return the string representation of the statistic.
    * 
    * @return statistic representation for the statistic
    */
   public final String toString() {
      StringBuffer s = new StringBuffer();
      toStringBuffer(s);
      return s.toString();
   }

   /**
    * Places the statistic into the given buffer.
    * 
    */
   public final void toStringBuffer(StringBuffer buf) {
      // Writes "name:  ", four "x = v" lines, then "Count = n" with no trailing newline.
      buf.append(getName());
      buf.append(":  ");
      buf.append(_dsTotalTime.toString());
      buf.append(_dsMin.toString());
      buf.append(_dsMax.toString());
      buf.append(_dsAverage.toString());
      buf.append(new String("Count = " + (int) _dsCounter.get()));
   }

   /**
    * Returns the type of statistic.
    */
   public String getType() {
      return "StopWatchStatistic";
   }
}
