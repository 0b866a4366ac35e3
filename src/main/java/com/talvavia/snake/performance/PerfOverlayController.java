package com.talvavia.snake.performance;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Static facade for the optional performance overlay.
 * CPU/memory reads, peak math and CSV writes run on a background HandlerThread
 * created per session, while overlay updates are posted to the activity's UI thread.
 *
 * CSV 只在 overlay 显示期间写: sample 线程起会话时建 {@link PerfCsvLogger}, 每次刷新追加一行,
 * session 结束(关 overlay)关 writer.
 */
public final class PerfOverlayController {
    private static final String TAG = "PerfOverlayController";
    private static final long SAMPLE_INTERVAL_MILLIS = 500L;

    private static PerfOverlayView sOverlayView;
    private static PerfSampler sSampler;
    private static HandlerThread sSampleThread;
    private static Handler sSampleHandler;
    private static PerfCsvLogger sCsvLogger;
    private static boolean sHasCpuPeak;
    private static double sCpuPeakPercent;
    private static boolean sHasMemoryPeak;
    private static long sMemoryPeakBytes;

    private PerfOverlayController() {
    }

    /**
     * Attach or remove the overlay for {@code activity}. Visibility is a main-thread
     * concern; repeated calls with the same target state are idempotent.
     * <ul>
     *     <li>open: 起 sampling 会话, 建 CSV writer, overlay attach 上去开始每 500ms 刷新 + 落盘</li>
     *     <li>close: 清空 worker 队列并退出线程, 关闭 writer, 移除 overlay</li>
     * </ul>
     */
    public static void setVisible(Activity activity, final boolean visible) {
        if (activity == null) {
            Log.e(TAG, "[PerfOverlayController.setVisible] null activity, ignored");
            return;
        }
        // Overlay state and views are only touched on the UI thread, which also serializes attach
        // and detach.
        activity.runOnUiThread(() -> applyVisible(activity, visible));
    }

    public static boolean isVisible() {
        return sOverlayView != null;
    }

    private static void applyVisible(Activity activity, boolean visible) {
        if (!visible) {
            detach();
            return;
        }
        // Already visible: no second view, thread or CSV file is created.
        if (sOverlayView != null) {
            return;
        }
        try {
            sOverlayView = new PerfOverlayView(activity, SAMPLE_INTERVAL_MILLIS);
            FrameLayout.LayoutParams params = sOverlayView.createInitialLayoutParams();
            activity.addContentView(sOverlayView, params);
            startSampling(activity);
        } catch (Exception e) {
            Log.e(TAG, "[PerfOverlayController.applyVisible] attach failed", e);
            // Cleans up whatever was set up before the failure, including a view that was already
            // added.
            detach();
        }
    }

    private static void startSampling(Activity activity) {
        sSampler = new PerfSampler();
        // Peaks restart at each session, so the CSV and overlay show only this session's maxima.
        sHasCpuPeak = false;
        sCpuPeakPercent = 0.0d;
        sHasMemoryPeak = false;
        sMemoryPeakBytes = 0L;
        sSampleThread = new HandlerThread("wp-perf-overlay");
        sSampleThread.start();
        sSampleHandler = new Handler(sSampleThread.getLooper());
        final Handler session = sSampleHandler;
        // 先在 worker 里建 CSV writer, 再起第一拍 tick; tick 持续到 detach 被清掉为止
        sSampleHandler.post(() -> {
            // The file is opened on the worker so disk IO stays off the UI thread. It is created
            // before the first tick, so the first sample gets a row.
            PerfCsvLogger logger = PerfCsvLogger.createForCurrentSession(activity.getApplicationContext());
            // A detach that ran while the file was being opened has ended this session, so the
            // writer is closed here instead of being kept.
            synchronized (PerfOverlayController.class) {
                if (sSampleHandler != session) {
                    logger.close();
                    return;
                }
                sCsvLogger = logger;
            }
            tick(activity);
        });
    }

    private static void tick(Activity activity) {
        final PerfSampler sampler = sSampler;
        final Handler handler = sSampleHandler;
        // detach nulls these, so a tick that is already queued or running stops rescheduling
        // itself.
        if (sampler == null || handler == null) {
            return;
        }
        final PerfSampler.Sample sample = sampler.takeSample(activity.getApplicationContext());
        // The first available sample always sets the peak, and unavailable samples leave it
        // unchanged. For 12.0, n/a, 9.5, 20.1 the peak goes 12.0, 12.0, 12.0, 20.1.
        if (sample.cpuAvailable && (!sHasCpuPeak || sample.cpuPercent > sCpuPeakPercent)) {
            sHasCpuPeak = true;
            sCpuPeakPercent = sample.cpuPercent;
        }
        if (sample.memoryAvailable && (!sHasMemoryPeak || sample.memoryBytes > sMemoryPeakBytes)) {
            sHasMemoryPeak = true;
            sMemoryPeakBytes = sample.memoryBytes;
        }

        // CSV 落盘挂在 worker 上, 不占 UI 线程
        PerfCsvLogger writer = sCsvLogger;
        if (writer != null) {
            writer.appendSample(sample, sCpuPeakPercent, sHasCpuPeak,
                    sMemoryPeakBytes, sHasMemoryPeak);
        }

        // Snapshot peaks on the worker, then paint from the UI thread. Copies are taken because the
        // UI runnable runs later, while the next tick may change the statics.
        final boolean snapHasCpuPeak = sHasCpuPeak;
        final double snapCpuPeak = sCpuPeakPercent;
        final boolean snapHasMemoryPeak = sHasMemoryPeak;
        final long snapMemoryPeak = sMemoryPeakBytes;
        activity.runOnUiThread(() -> {
            // The overlay may have been detached before this runnable runs.
            final PerfOverlayView view = sOverlayView;
            if (view != null) {
                view.applySnapshot(sample, snapHasCpuPeak, snapCpuPeak,
                        snapHasMemoryPeak, snapMemoryPeak);
            }
        });
        // Rescheduling happens after the work, so the real period is 500 ms plus the sampling
        // time.
        handler.postDelayed(() -> tick(activity), SAMPLE_INTERVAL_MILLIS);
    }

    private static void detach() {
        final Handler handler = sSampleHandler;
        if (handler != null) {
            // This drops pending ticks and a setup runnable that has not run yet.
            handler.removeCallbacksAndMessages(null);
            synchronized (PerfOverlayController.class) {
                sSampleHandler = null;
            }
        }
        final HandlerThread thread = sSampleThread;
        if (thread != null) {
            thread.quitSafely();
            sSampleThread = null;
        }
        sSampler = null;
        final PerfCsvLogger writer = sCsvLogger;
        sCsvLogger = null;
        if (writer != null) {
            writer.close();
        }

        final PerfOverlayView view = sOverlayView;
        sOverlayView = null;
        // The parent check lets detach run for a view that was never attached.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
