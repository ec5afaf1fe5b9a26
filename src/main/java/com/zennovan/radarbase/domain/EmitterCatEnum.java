/*
 * Enumerates emitter categories, ordered with UNKNOWN first so that it takes ordinal zero.
 */
package com.zennovan.radarbase.domain;

public enum EmitterCatEnum {
	UNKNOWN,

	LIGHT, SMALL, LARGE, LARGE_VORTEX, HEAVY, HIGH_PERFORMANCE, ROTORCRAFT,

	GLIDER, BALLOON, PARACHUTE, ULTRALIGHT, RESERVED, UNMANNED, SPACE,

	EMERGENCY_VEHICLE, VEHICLE, OBSTACLE;

}
