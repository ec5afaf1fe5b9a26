/*
 * Navigation aid types. parse maps an exact upper-case name to its constant, and toString gives
 * the name back for every type except SIGNIFICANT.
 */
package com.zennovan.radarmaps.domain;

public enum WayPointTypeEnum {
	SIGNIFICANT, VORDME, VOR, DME, VORTAC, NDB, NDBDME, TACAN;

	public static WayPointTypeEnum parse(String value) {
		// Anything unmatched, including null or lower-case text, parses to SIGNIFICANT.
		return "VORDME".equals(value) ? VORDME : "VOR".equals(value) ? VOR : "DME".equals(value) ? DME : "VORTAC".equals(value) ? VORTAC : "TACAN".equals(value) ? TACAN : "NDB".equals(value) ? NDB:"NDBDME".equals(value)?NDBDME:SIGNIFICANT ;
	}
	
	@Override
	public String toString() {
		String ret ="";
		switch (this){
		case DME:ret = "DME";break;
		case NDB:ret = "NDB";break;
		case NDBDME:ret = "NDBDME";break;
		// SIGNIFICANT prints as an empty string, which parse turns back into SIGNIFICANT.
		case SIGNIFICANT:break;
		case VOR:ret ="VOR";break;
		case VORDME:ret ="VORDME";break;
		case VORTAC:ret = "VORTAC";break;
		case TACAN:ret = "TACAN";break;
		default:break;
		}
		return ret;
	}
}
