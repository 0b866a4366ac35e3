/*
 * Each takeSample call reads process CPU time, process memory and available system memory through
 * PerformanceHelper and returns a new Sample whose flags say which reads succeeded. CPU percent
 * needs two calls, because the sampler keeps the previous CPU and wall times between calls, so the
 * first call has no CPU value. Each metric is read in its own try block, so one failure leaves the
 * others in place.
 */
package com.talvavia.snake.performance;

import android.content.Context;
import android.util.Log;

/** Samples process CPU usage, process memory and available system memory. */
public final class PerfSampler {
  private static final String TAG = "PerfSampler";

  /**
   * Flags default to false and values to 0, so readers must check each flag before its value.
   */
  public static final class Sample {
    public boolean cpuAvailable;
    public int coreCount;
    public double cpuPercent;
    public boolean memoryAvailable;
    public long memoryBytes;
    public boolean availableMemoryAvailable;
    public long availableMemoryBytes;
  }

  private boolean hasPreviousCpuSample;
  private long previousCpuMillis;
  private long previousWallMillis;

  public Sample takeSample(Context context) {
    Sample sample = new Sample();
    sample.coreCount = Runtime.getRuntime().availableProcessors();

    try {
      long currentCpuMillis = PerformanceHelper.readProcessCpuTimeMillis();
      long currentWallMillis = PerformanceHelper.readMonotonicMillis();
      if (hasPreviousCpuSample) {
        double cpuPercent =
            computeCpuPercent(
                previousCpuMillis,
                currentCpuMillis,
                previousWallMillis,
                currentWallMillis);
        if (cpuPercent >= 0D) {
          sample.cpuAvailable = true;
          sample.cpuPercent = cpuPercent;
        }
      }
      // The baseline moves forward even when the percent is rejected, so the next call measures
      // from this point.
      hasPreviousCpuSample = true;
      previousCpuMillis = currentCpuMillis;
      previousWallMillis = currentWallMillis;
    } catch (Exception e) {
      Log.e(TAG, "[PerfSampler.takeSample] read cpu failed", e);
    }

    try {
      long memoryBytes = PerformanceHelper.readProcessMemoryBytes();
      // A value of zero or below is treated as unavailable.
      if (memoryBytes > 0L) {
        sample.memoryAvailable = true;
        sample.memoryBytes = memoryBytes;
      }
    } catch (Exception e) {
      Log.e(TAG, "[PerfSampler.takeSample] read memory failed", e);
    }

    try {
      long availableMemoryBytes =
          PerformanceHelper.readSystemAvailableMemoryBytes(context);
      if (availableMemoryBytes > 0L) {
        sample.availableMemoryAvailable = true;
        sample.availableMemoryBytes = availableMemoryBytes;
      }
    } catch (Exception e) {
      Log.e(TAG, "[PerfSampler.takeSample] read available memory failed", e);
    }

    return sample;
  }

  public static double computeCpuPercent(
      long previousCpuMillis,
      long currentCpuMillis,
      long previousWallMillis,
      long currentWallMillis) {
    long cpuDelta = currentCpuMillis - previousCpuMillis;
    long wallDelta = currentWallMillis - previousWallMillis;
    // Returns -1 when the wall clock did not advance or the CPU time went backwards; takeSample
    // then leaves CPU unavailable.
    if (wallDelta <= 0L || cpuDelta < 0L) {
      return -1D;
    }
    // For example, 150 ms of CPU over 1000 ms gives 15.0. The result is not divided by coreCount,
    // so 2500 ms over 1000 ms gives 250.0.
    return cpuDelta * 100D / wallDelta;
  }
}
