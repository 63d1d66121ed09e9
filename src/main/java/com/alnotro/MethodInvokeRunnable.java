/*
 * Runnable that calls a static reflected method with the training activity as its only argument,
 * dropping any exception it throws.
 */
package com.alnotro;

import java.lang.reflect.Method;

final class MethodInvokeRunnable implements Runnable {
 private final Method method;
 final FaceTrainActivity activity;

 MethodInvokeRunnable(FaceTrainActivity activity, Method method) {
  this.activity = activity;
  this.method = method;
 }

 public final void run()
 {
  try {
   method.invoke(null, activity);
  } catch (Exception e) {
  }
 }
}
