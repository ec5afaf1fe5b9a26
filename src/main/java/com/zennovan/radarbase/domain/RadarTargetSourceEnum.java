/*
 * Records where a target came from; join keeps LOCAL when either merged report is LOCAL.
 */
package com.zennovan.radarbase.domain;

public enum RadarTargetSourceEnum {
	NETWORK, LOCAL
}
