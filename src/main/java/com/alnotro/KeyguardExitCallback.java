/*
 * Result callback handed to exitKeyguardSecurely by KeyguardHelper; it passes control back to that
 * helper.
 */
package com.alnotro;

import android.app.KeyguardManager;

final class KeyguardExitCallback implements KeyguardManager.OnKeyguardExitResult {
 public final void onKeyguardExitResult(boolean success) {
  // re-enable keyguard in any case
  KeyguardHelper.reenableKeyguard();
 }
}
