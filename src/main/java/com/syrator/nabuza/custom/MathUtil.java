/*
 * Folds four ints pairwise with Math.min or Math.max; ScissorScene uses them for a bounding box.
 */
package com.syrator.nabuza.custom;

final class MathUtil {
	static int min4(int v1, int v2, int v3, int v4) {
		v1 = Math.min(v1, v2);
		v1 = Math.min(v1, v3);
		v1 = Math.min(v1, v4);
		return v1;
	}

	static int max4(int v1, int v2, int v3, int v4) {
		v1 = Math.max(v1, v2);
		v1 = Math.max(v1, v3);
		v1 = Math.max(v1, v4);
		return v1;
	}
}
