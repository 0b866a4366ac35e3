/*
 * Keeps one CSV file per sampling session. The static factory picks a directory, trims older
 * session files, opens an appending UTF-8 writer and writes the header. appendSample then adds one
 * flushed row per call, and close releases the writer. A null mWriter serves as the "disabled"
 * state: it is null when opening fails, after any write error and after close, and appends are
 * then ignored. Fields are read and cleared without locking, so one thread should own an instance.
 */
package com.talvavia.snake.performance;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 性能采样的 CSV 落盘. 时间戳 / CPU / 内存 / 可用内存 / CPU 峰值 / 内存峰值,
 * 6 列, 每次采样一行. 落盘路径{@code <app_external_files>/perf/perf_yyyyMMdd_HHmmss.csv}
 * (外部目录不可用时退回内部 files 目录), 每个会话生成新文件。
 */
public final class PerfCsvLogger {
    private static final String TAG = "PerfCsvLogger";
    private static final String HEADER =
            "timestamp,cpu_percent,mem_bytes,avail_bytes,cpu_peak_percent,mem_peak_bytes\n";
    /**
     * 每个会话创建一个文件, 会话频繁会留下大量 CSV. 这里控制每次打开前最多只保留 4 个旧 session 文件,
     * 加上本次即将新建的文件, 总数不超过 5 个。
     */
    private static final int MAX_SESSION_FILES = 5;

    /**
     * SimpleDateFormat is not thread-safe, so each logger holds its own instance for row
     * timestamps.
     */
    private final SimpleDateFormat mTimestampFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private Writer mWriter;
    private String mFilePath;

    /**
     * 工厂: 为当前会话建立一个 CSV 文件并写入头. 调用方需用 {@link #close()} 收尾.
     * 写文件前先裁旧文件, 保证本次打开后 {@code perf/} 下最多存在 5 个 session CSV。
     * 失败时返回一个不写任何内容的 logger。
     */
    public static PerfCsvLogger createForCurrentSession(Context context) {
        PerfCsvLogger logger = new PerfCsvLogger();
        if (context == null) {
            Log.e(TAG, "[PerfCsvLogger.createForCurrentSession] null context, logging disabled");
            return logger;
        }
        try {
            File baseDir = context.getExternalFilesDir(null);
            if (baseDir == null) {
                baseDir = context.getFilesDir();
            }
            File perfDir = new File(baseDir, "perf");
            if (!perfDir.exists() && !perfDir.mkdirs()) {
                Log.e(TAG, "[PerfCsvLogger.createForCurrentSession] mkdirs failed: " + perfDir);
                return logger;
            }
            pruneSessionFiles(perfDir);

            SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            String fileName = "perf_" + stamp.format(new Date()) + ".csv";
            File out = new File(perfDir, fileName);
            // Append mode means that if a file with the same second-resolution name already
            // exists, the new header and rows follow its existing content.
            logger.mWriter = new OutputStreamWriter(
                    new FileOutputStream(out, true), StandardCharsets.UTF_8);
            logger.mFilePath = out.getAbsolutePath();
            logger.mWriter.write(HEADER);
            logger.mWriter.flush();
            Log.i(TAG, "[PerfCsvLogger.createForCurrentSession] writing to " + logger.mFilePath);
        } catch (Exception e) {
            Log.e(TAG, "[PerfCsvLogger.createForCurrentSession] open failed", e);
            // Drops the half-opened stream and clears mFilePath, so getFilePath returns null for a
            // failed logger.
            logger.closeQuietly();
        }
        return logger;
    }

    /** 删掉过期的旧 session 文件, 只保留最近的 N-1 个, 给本次新文件留位置 */
    private static void pruneSessionFiles(File dir) {
        File[] list = dir.listFiles((d, n) -> n.startsWith("perf_") && n.endsWith(".csv"));
        // Below the limit nothing is deleted, since with at most 4 old files plus the new one the
        // total stays within 5.
        if (list == null || list.length < MAX_SESSION_FILES) {
            return;
        }
        // 按名字字典序就等同于按创建时间: 文件名形如 perf_yyyyMMdd_HHmmss.csv
        Arrays.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
        // Keeps the newest MAX_SESSION_FILES - 1 files; for example, 7 existing files give 7 - 4 =
        // 3 deletions, and the three oldest names are removed.
        int deleteCount = list.length - (MAX_SESSION_FILES - 1);
        for (int i = 0; i < deleteCount; i++) {
            // A failed delete is only logged and the loop continues, so more than 4 old files can
            // remain.
            if (!list[i].delete()) {
                Log.e(TAG, "[PerfCsvLogger.pruneSessionFiles] delete failed: " + list[i]);
            }
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void appendSample(PerfSampler.Sample sample, double cpuPeakPercent, boolean hasCpuPeak,
            long memoryPeakBytes, boolean hasMemoryPeak) {
        Writer w = mWriter;
        if (w == null) {
            return;
        }
        try {
            w.write(mTimestampFormat.format(new Date()));
            w.write(',');
            // Unavailable values become empty fields so every row keeps six columns; Locale.US
            // keeps '.' as the decimal mark so it never clashes with the comma separator.
            w.write(sample.cpuAvailable ? String.format(Locale.US, "%.1f", sample.cpuPercent) : "");
            w.write(',');
            w.write(sample.memoryAvailable ? Long.toString(sample.memoryBytes) : "");
            w.write(',');
            w.write(sample.availableMemoryAvailable ? Long.toString(sample.availableMemoryBytes) : "");
            w.write(',');
            w.write(hasCpuPeak ? String.format(Locale.US, "%.1f", cpuPeakPercent) : "");
            w.write(',');
            w.write(hasMemoryPeak ? Long.toString(memoryPeakBytes) : "");
            w.write('\n');
            // Flushing each row keeps the file complete up to the last sample even if close is
            // never reached.
            w.flush();
        } catch (Exception e) {
            Log.e(TAG, "[PerfCsvLogger.appendSample] write failed", e);
            // Any write error disables the logger for the rest of the session.
            closeQuietly();
        }
    }

    public void close() {
        closeQuietly();
    }

    private void closeQuietly() {
        // Fields are cleared before closing, so a second close or a later append does nothing.
        Writer w = mWriter;
        mWriter = null;
        mFilePath = null;
        if (w == null) {
            return;
        }
        try {
            w.close();
        } catch (Exception e) {
            Log.e(TAG, "[PerfCsvLogger.closeQuietly] close failed", e);
        }
    }
}
