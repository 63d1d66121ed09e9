package com.alnotro;

/**
 * <p>
 * Display mode of the pattern drawn.
 * </p>
 */
public enum DisplayMode {

	/**
	 * The pattern drawn is correct
	 */
	Correct,

	/**
	 * The pattern is wrong
	 */
	Wrong,

	/**
	 * Animated display
	 */
	Animate;
}
