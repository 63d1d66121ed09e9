package com.alnotro;

/**
 * Task that clears the pattern after delay.
 */
final class ClearPatternTask implements Runnable {
  /**
   * Parent.
   */
  final LockPatternActivity activity;

  /**
   * Creates new task.
   *
   * @param activity
   *            to affect.
   */
  ClearPatternTask( final LockPatternActivity activity ) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Process only if not finishing
    if ( !activity.isFinishing() ) {
      // Input is re-enabled even if a new drawing has begun; only the clear is skipped.
      activity.lockPatternView.inputEnabled = true;

      // Clear only if no drawing is in progress
      if ( !activity.drawing )
        activity.lockPatternView.clearPattern();
    }
  }
}
