/*
 * Stand-in, part of the small replacement for the com.bric.awt strokes, which no registry serves:
 * written for this project from MyLabel's calls. Not the library's code.
 */
package com.bric.awt;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/** The points of a path, flattened to straight pieces no longer than step pixels. */
class PathPoints {
	static List<float[]> of(Shape shape, float step) {
		List<float[]> points = new ArrayList<>();
		float[] coords = new float[6];
		for (PathIterator it = shape.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type != PathIterator.SEG_MOVETO && !points.isEmpty()) {
				float[] last = points.get(points.size() - 1);
				int n = (int) Math.ceil(Math.hypot(coords[0] - last[0], coords[1] - last[1]) / step);
				for (int k = 1; k < n; k++) {
					points.add(new float[] { last[0] + (coords[0] - last[0]) * k / n, last[1] + (coords[1] - last[1]) * k / n });
				}
			}
			points.add(new float[] { coords[0], coords[1] });
		}
		return points;
	}
}
