/*
 * Maps level units to the indices 0 to 2 and back; atIndex returns METER for any index outside
 * that range, although index 0 means FEET.
 */
package com.zennovan.radarbase.domain;

public enum LevelUnitsEnum {
	FEET, METER, FLIGHTLEVEL;

	public static LevelUnitsEnum atIndex(int index) {
		LevelUnitsEnum ret = METER;
		switch (index) {
		case 0:
			ret = FEET;
			break;
		case 1:
			ret = METER;
			break;
		case 2:
			ret = FLIGHTLEVEL;
			break;
		}

		return ret;
	}

	public static int indexOf(LevelUnitsEnum e) {
		int ret = 0;

		switch (e) {
		case FEET:
			ret = 0;
			break;

		case METER:
			ret = 1;
			break;

		case FLIGHTLEVEL:
			ret = 2;
			break;
		}

		return ret;
	}
}
