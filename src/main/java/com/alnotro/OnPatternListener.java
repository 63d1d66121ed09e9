package com.alnotro;

import java.util.List;

/**
 * <p>
 * Interface for pattern lock actions
 * </p>
 */
public interface OnPatternListener {

	/**
	 * Invoked when a pattern starts.
	 */
	public void onPatternStart();

	/**
	 * Invoked when a pattern is detected.
	 * 
	 * @param pattern
	 *            The pattern cell list.
	 */
	public void onPatternDetected(List pattern);

	/**
	 * Invoked when a pattern is cleared.
	 */
	public void onPatternCleared();

}
