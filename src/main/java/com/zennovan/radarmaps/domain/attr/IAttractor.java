/*
 * A force source: getForce returns the vector acting at a map point.
 */
package com.zennovan.radarmaps.domain.attr;

import com.zennovan.radarmaps.domain.MapPair;

public interface IAttractor {
	MapPair getForce(MapPair from);

}
