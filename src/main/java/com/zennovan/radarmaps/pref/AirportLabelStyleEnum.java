package com.zennovan.radarmaps.pref;

public enum AirportLabelStyleEnum {
	NONE, 
	NAME, 
	ICAO, 
	BOTH;
	
	// These methods are needed to map the ListData index to the appropriate enumeration
	public static AirportLabelStyleEnum atIndex(int index) {
		// Any index outside 0 to 3, including -1 from an unmatched list value, falls back to NAME.
		switch (index) {
			case 0: return NONE;
			case 1: return NAME;
			case 2: return ICAO;
			case 3: return BOTH;
			default: return NAME;
		}
	}

	public static int indexOf(AirportLabelStyleEnum airportLabelStyle) {
		switch (airportLabelStyle) {
			case NONE: return 0;
			case NAME: return 1;
			case ICAO: return 2;
			case BOTH: return 3;
			default: return 1;
		}
	}
}
