/*
 * Checks that TargetFilter.applyFilter keeps, for each of four layer flags, only the targets of
 * that layer, and keeps input order when several flags are set. The five targets differ only in
 * altitude, emitter category and ground state, so each assertion isolates one rule of the filter.
 */
package com.zennovan.radarbase.util;

import static org.junit.Assert.assertEquals;

import com.zennovan.radarbase.domain.EmitterCatEnum;
import com.zennovan.radarbase.domain.Target;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetFilterTest {

	/**
	 * Every other number is zero and the id is passed twice, so altitude, category and ground flag
	 * are the only things that vary between test targets.
	 */
	private static Target target(String id, int altitude, EmitterCatEnum cat, boolean onGround) {
		return new Target(id, id, 52.0, 4.0, 0, altitude, 0, 0, 0, 0, 0, null, cat, onGround);
	}

	@Test
	public void eachLayerShowsOnlyItsTargets() {
		Target vehicle = target("veh", 0, EmitterCatEnum.VEHICLE, true);
		Target ground = target("gnd", 0, EmitterCatEnum.LARGE, true);
		Target lower = target("low", 24500, EmitterCatEnum.LARGE, false);
		Target upper = target("upp", 24501, EmitterCatEnum.LARGE, false);
		// Altitude -1 matches none of the five filters below, so this target is dropped even when
		// every airborne flag is on.
		Target unknownLevel = target("unk", -1, EmitterCatEnum.LARGE, false);
		List<Target> all = Arrays.asList(vehicle, ground, lower, upper, unknownLevel);

		assertEquals(Arrays.asList(vehicle), TargetFilter.applyFilter(all, new TargetFilter(true, false, false, false)));
		assertEquals(Arrays.asList(ground), TargetFilter.applyFilter(all, new TargetFilter(false, true, false, false)));
		// The third flag takes the non-vehicle ground target along with the one at 24500 ft, while
		// 24501 goes only to the fourth flag, so the split between the two airborne layers lies
		// between those two values.
		assertEquals(Arrays.asList(ground, lower), TargetFilter.applyFilter(all, new TargetFilter(false, false, true, false)));
		assertEquals(Arrays.asList(upper), TargetFilter.applyFilter(all, new TargetFilter(false, false, false, true)));
		assertEquals(Arrays.asList(ground, lower, upper), TargetFilter.applyFilter(all, new TargetFilter(false, true, true, true)));
	}
}
