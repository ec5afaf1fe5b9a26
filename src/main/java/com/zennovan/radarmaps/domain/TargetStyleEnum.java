/*
 * Two target drawing styles mapped to indices 0 and 1, and the two methods are inverses of each
 * other.
 */
package com.zennovan.radarmaps.domain;

public enum TargetStyleEnum {
	CLASSICAL_STYLE, MODERN_STYLE;

	public static TargetStyleEnum atIndex(int index) {
		TargetStyleEnum style = CLASSICAL_STYLE;
		switch (index) {
		case 0:
			style = CLASSICAL_STYLE;
			break;
		case 1:
			style = MODERN_STYLE;
			break;
		// Any other index, such as 2 or -1, keeps the CLASSICAL_STYLE default.
		default:
			break;
		}
		return style;
	}

	public static int indexOf(TargetStyleEnum style) {
		int index = 0;
		// Switching on a null style throws NullPointerException.
		switch (style) {
		case CLASSICAL_STYLE:
			index = 0;
			break;
		case MODERN_STYLE:
			index = 1;
			break;
		default:
			break;
		}
		return index;
	}
}
