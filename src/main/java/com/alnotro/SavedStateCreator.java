/*
 * Recreates LockPatternView.SavedState objects from a Parcel and allocates typed arrays of them
 * for Android's Parcelable machinery.
 */
package com.alnotro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator class for <tt>Parcelable</tt> interface.
 */
final class SavedStateCreator implements Parcelable.Creator {

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object createFromParcel( final Parcel in ) {
    return new LockPatternView.SavedState( in );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object[] newArray( final int size ) {
    // The returned SavedState array has every element null until the caller fills it.
    return new LockPatternView.SavedState[size];
  }
}
