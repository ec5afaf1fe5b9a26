/*
 * Maps distance units to the indices 0 to 2 and back; atIndex returns KILOMETERS for any index
 * outside that range.
 */
package com.zennovan.radarbase.domain;

public enum DistanceUnitsEnum {
	KILOMETERS, NM, MILES;

	public static DistanceUnitsEnum atIndex(int index) {
		DistanceUnitsEnum ret = KILOMETERS;
		switch (index) {
		case 0:
			ret = KILOMETERS;
			break;
		case 1:
			ret = NM;
			break;
		case 2:
			ret = MILES;
			break;
		}

		return ret;
	}

	public static int indexOf(DistanceUnitsEnum e) {
		int ret = 0;

		switch (e) {
		case KILOMETERS:
			ret = 0;
			break;

		case NM:
			ret = 1;
			break;

		case MILES:
			ret = 2;
			break;
		}

		return ret;
	}
}
