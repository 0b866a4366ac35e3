/*
 * Shows the latest PerfSampler.Sample as a small badge inside a FrameLayout, in one of three
 * modes: detailed text, compact text, or an empty round dot. applySnapshot stores each sample with
 * the peaks the caller supplies, records the longest gap between snapshots that is over twice the
 * expected interval as a hang, and redraws the text. Position lives in the FrameLayout margins: a
 * drag moves them, a quick tap cycles the mode, and on release the margins are either saved to
 * SharedPreferences or snapped back to the default top-centre place. createInitialLayoutParams
 * builds the params for adding the view from the saved origin and mode.
 */
package com.talvavia.snake.performance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/** Draggable performance overlay; a tap cycles through its display modes. */
public final class PerfOverlayView extends TextView {
  private static final String PREFS_NAME = "wp_perf_overlay";
  private static final String KEY_MODE = "display_mode";
  private static final String KEY_LEFT = "origin_left";
  private static final String KEY_TOP = "origin_top";
  /**
   * When false, the stored left and top values are ignored and the view is kept centred at the
   * top.
   */
  private static final String KEY_HAS_CUSTOM_ORIGIN = "has_custom_origin";
  private static final int MODE_DETAILED = 0;
  private static final int MODE_COMPACT = 1;
  private static final int MODE_DOT = 2;
  /**
   * Used as the modulus in cycleDisplayMode, so it must be one more than the highest mode value.
   */
  private static final int MODE_COUNT = 3;
  private static final int SNAP_DISTANCE_DP = 24;
  /**
   * A gap counts as a hang only when it is longer than sampleIntervalMillis times this factor;
   * with a 500 ms interval, that means over 1000 ms.
   */
  private static final double HANG_FACTOR = 2.0D;
  private static final String UNAVAILABLE = "--";

  private final SharedPreferences preferences;
  /**
   * This is the expected time between applySnapshot calls, in milliseconds, and it is used only
   * for hang detection.
   */
  private final long sampleIntervalMillis;
  private final int touchSlop;
  private final int dotSide;
  private final int paddingX;
  private final int paddingY;

  private int displayMode;
  /**
   * These are captured at ACTION_DOWN, and each move is computed against them rather than against
   * the previous move.
   */
  private float downRawX;
  private float downRawY;
  private int downLeftMargin;
  private int downTopMargin;
  private long downTimeMillis;
  /**
   * Set once the finger passes the touch slop; at release it decides between a tap and a drag.
   */
  private boolean dragging;

  private PerfSampler.Sample latestSample;
  private boolean hasCpuPeak;
  private double cpuPeakPercent;
  private boolean hasMemoryPeak;
  private long memoryPeakBytes;
  /**
   * Only ever grows, so it holds the largest hang seen since construction.
   */
  private long maxHangMillis;
  /**
   * Zero means no snapshot has arrived yet, so the first call only sets the baseline.
   */
  private long lastRefreshMillis;

  public PerfOverlayView(Context context, long sampleIntervalMillis) {
    super(context);
    this.sampleIntervalMillis = sampleIntervalMillis;
    preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    dotSide = dp(18);
    paddingX = dp(4);
    paddingY = dp(2);

    displayMode = preferences.getInt(KEY_MODE, MODE_DETAILED);
    // A stored value outside the three modes falls back to the detailed mode.
    if (displayMode < 0 || displayMode > MODE_DOT) {
      displayMode = MODE_DETAILED;
    }

    setTextColor(Color.WHITE);
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 8F);
    setMaxLines(1);
    setIncludeFontPadding(false);
    setPadding(paddingX, paddingY, paddingX, paddingY);
    setGravity(Gravity.CENTER_VERTICAL);
    // The corner radius depends on the mode, so this must run again after every mode change.
    applyBackground();
    refreshText();
  }

  public void applySnapshot(
      PerfSampler.Sample sample,
      boolean hasCpuPeak,
      double cpuPeakPercent,
      boolean hasMemoryPeak,
      long memoryPeakBytes) {
    latestSample = sample;
    this.hasCpuPeak = hasCpuPeak;
    this.cpuPeakPercent = cpuPeakPercent;
    this.hasMemoryPeak = hasMemoryPeak;
    this.memoryPeakBytes = memoryPeakBytes;

    long now = SystemClock.elapsedRealtime();
    if (lastRefreshMillis > 0L) {
      long actualInterval = now - lastRefreshMillis;
      // For example, with a 1000 ms interval, a 2500 ms gap exceeds 2000 ms and replaces a smaller
      // maximum, and it is shown as " HANG 2.5s".
      if (actualInterval > sampleIntervalMillis * HANG_FACTOR
          && actualInterval > maxHangMillis) {
        maxHangMillis = actualInterval;
      }
    }
    lastRefreshMillis = now;
    refreshText();
  }

  public FrameLayout.LayoutParams createInitialLayoutParams() {
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP | Gravity.START);
    // Without a custom origin the view starts at 0,0, and onSizeChanged centres it once the view
    // and parent have widths.
    params.leftMargin = hasCustomOrigin() ? preferences.getInt(KEY_LEFT, 0) : 0;
    params.topMargin = hasCustomOrigin() ? preferences.getInt(KEY_TOP, 0) : 0;
    // In dot mode this gives a fixed square; otherwise the size wraps the text.
    applySizeTo(params);
    return params;
  }

  private boolean hasCustomOrigin() {
    return preferences.getBoolean(KEY_HAS_CUSTOM_ORIGIN, false);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Only the default placement is re-centred, and the text width changes as values change. A
    // custom origin stays where it was dragged.
    if (!hasCustomOrigin()) {
      FrameLayout.LayoutParams params = currentLayoutParams();
      if (params == null || !(getParent() instanceof View)) {
        return;
      }
      View parent = (View) getParent();
      int parentWidth = parent.getWidth();
      if (parentWidth <= 0) {
        return;
      }
      // For example, a 1080 px parent and a 200 px view give a left margin of 440; a view wider
      // than its parent is pinned at 0.
      int centeredLeft = Math.max(0, (parentWidth - w) / 2);
      // setLayoutParams is skipped when nothing changed, so a new layout is requested only when
      // the position moves.
      if (params.leftMargin != centeredLeft || params.topMargin != 0) {
        params.leftMargin = centeredLeft;
        params.topMargin = 0;
        setLayoutParams(params);
      }
    }
  }

  private void refreshText() {
    if (displayMode == MODE_DOT) {
      setText("");
      return;
    }

    PerfSampler.Sample sample = latestSample;
    // A missing sample or a false availability flag renders as "--".
    String cpu =
        sample != null && sample.cpuAvailable
            ? String.format(Locale.US, "%.0f%%", sample.cpuPercent)
            : UNAVAILABLE;
    String memory =
        sample != null && sample.memoryAvailable
            ? formatBytes(sample.memoryBytes)
            : UNAVAILABLE;

    if (displayMode == MODE_COMPACT) {
      // Produces text such as "12% 245M".
      setText(String.format(Locale.US, "%s %s", cpu, memory));
      return;
    }

    String memoryText = memory;
    if (hasMemoryPeak) {
      // The peak is appended as "current/peak".
      memoryText += "/" + formatBytes(memoryPeakBytes);
    }
    String available =
        sample != null && sample.availableMemoryAvailable
            ? formatBytes(sample.availableMemoryBytes)
            : UNAVAILABLE;
    String hang =
        maxHangMillis > 0L
            ? String.format(Locale.US, " HANG %.1fs", maxHangMillis / 1_000D)
            : "";
    // Produces text such as "CPU 12% MEM 245M/300M SYS 1.50G HANG 2.5s".
    setText(String.format(Locale.US, "CPU %s MEM %s SYS %s%s", cpu, memoryText, available, hang));
  }

  private static String formatBytes(long bytes) {
    // Uses binary units. For example, 1610612736 bytes is 1536 MiB, which gives "1.50G", while 250
    // MiB gives "250M".
    double mib = bytes / 1024D / 1024D;
    if (mib >= 1024D) {
      return String.format(Locale.US, "%.2fG", mib / 1024D);
    }
    return String.format(Locale.US, "%.0fM", mib);
  }

  private void applyBackground() {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(Color.argb(158, 0, 0, 0));
    drawable.setStroke(dp(1), Color.argb(89, 255, 255, 255));
    // A radius of half the side turns the dot's square into a circle.
    drawable.setCornerRadius(displayMode == MODE_DOT ? dotSide / 2F : dp(4));
    setBackground(drawable);
  }

  private void applySizeTo(FrameLayout.LayoutParams params) {
    if (displayMode == MODE_DOT) {
      params.width = dotSide;
      params.height = dotSide;
    } else {
      params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
  }

  private void cycleDisplayMode() {
    // Wraps from the dot mode back to the detailed mode.
    displayMode = (displayMode + 1) % MODE_COUNT;
    preferences.edit().putInt(KEY_MODE, displayMode).apply();
    FrameLayout.LayoutParams params = currentLayoutParams();
    if (params != null) {
      applySizeTo(params);
      // Clamping uses the current, pre-resize width, or the dot side before the first layout, so
      // the view stays inside the parent.
      clamp(params);
      setLayoutParams(params);
    }
    applyBackground();
    refreshText();
  }

  private void commitDraggedOrigin(FrameLayout.LayoutParams params) {
    // Snapping clears the custom flag, so later size changes keep re-centring the view.
    if (isNearTopCenter(params)) {
      preferences.edit().putBoolean(KEY_HAS_CUSTOM_ORIGIN, false).apply();
      params.topMargin = 0;
      if (getParent() instanceof View) {
        int parentWidth = ((View) getParent()).getWidth();
        if (parentWidth > 0) {
          // If the parent has no width yet, the dragged left margin is kept and only the top is
          // reset.
          params.leftMargin = Math.max(0, (parentWidth - getWidth()) / 2);
        }
      }
      setLayoutParams(params);
    } else {
      // These are the margins that createInitialLayoutParams restores the next time.
      preferences
          .edit()
          .putInt(KEY_LEFT, params.leftMargin)
          .putInt(KEY_TOP, params.topMargin)
          .putBoolean(KEY_HAS_CUSTOM_ORIGIN, true)
          .apply();
    }
  }

  private boolean isNearTopCenter(FrameLayout.LayoutParams params) {
    if (!(getParent() instanceof View)) {
      return false;
    }
    int parentWidth = ((View) getParent()).getWidth();
    if (parentWidth <= 0) {
      return false;
    }
    // The tolerance is converted to pixels; at a density of 2.75, 24 dp is 66 px.
    int snapDistance = dp(SNAP_DISTANCE_DP);
    int centeredLeft = Math.max(0, (parentWidth - getWidth()) / 2);
    return Math.abs(params.leftMargin - centeredLeft) <= snapDistance
        && Math.abs(params.topMargin) <= snapDistance;
  }

  /**
   * Returns null when the parent is not a FrameLayout; touches are then ignored and a mode change
   * skips resizing.
   */
  private FrameLayout.LayoutParams currentLayoutParams() {
    return getLayoutParams() instanceof FrameLayout.LayoutParams
        ? (FrameLayout.LayoutParams) getLayoutParams()
        : null;
  }

  private void clamp(FrameLayout.LayoutParams params) {
    if (!(getParent() instanceof View)) {
      return;
    }
    View parent = (View) getParent();
    int width = getWidth() > 0 ? getWidth() : dotSide;
    int height = getHeight() > 0 ? getHeight() : dotSide;
    int maxLeft = Math.max(0, parent.getWidth() - width);
    int maxTop = Math.max(0, parent.getHeight() - height);
    // For example, with a 1080 px parent and a 200 px view, a left margin of 950 becomes 880, and
    // a negative margin becomes 0.
    params.leftMargin = Math.max(0, Math.min(params.leftMargin, maxLeft));
    params.topMargin = Math.max(0, Math.min(params.topMargin, maxTop));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    FrameLayout.LayoutParams params = currentLayoutParams();
    if (params == null) {
      // Returning false lets the touch go to other views.
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downLeftMargin = params.leftMargin;
        downTopMargin = params.topMargin;
        downTimeMillis = SystemClock.uptimeMillis();
        dragging = false;
        return true;
      case MotionEvent.ACTION_MOVE:
        float deltaX = event.getRawX() - downRawX;
        float deltaY = event.getRawY() - downRawY;
        // Movement within the touch slop is ignored. Once dragging starts, it lasts until UP or
        // CANCEL.
        if (!dragging && Math.hypot(deltaX, deltaY) < touchSlop) {
          return true;
        }
        dragging = true;
        // Raw screen coordinates are not shifted by the view's own movement; the int cast
        // truncates the fraction.
        params.leftMargin = downLeftMargin + (int) deltaX;
        params.topMargin = downTopMargin + (int) deltaY;
        clamp(params);
        setLayoutParams(params);
        return true;
      case MotionEvent.ACTION_UP:
        // A press that never dragged but was held past the long-press timeout also goes to
        // commitDraggedOrigin, which saves or snaps the current position.
        if (!dragging
            && SystemClock.uptimeMillis() - downTimeMillis <= ViewConfiguration.getLongPressTimeout()) {
          cycleDisplayMode();
        } else {
          commitDraggedOrigin(params);
        }
        dragging = false;
        return true;
      case MotionEvent.ACTION_CANCEL:
        // Cancel ends a drag without saving it, so the moved margins are not persisted.
        dragging = false;
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }

  private int dp(int value) {
    // Converts dp to pixels with the display density, rounded to the nearest pixel.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }
}
