/*
 * Stand-in for com.bric.awt.CalligraphyStroke, a library that no registry serves: a small working
 * replacement written for this project from MyLabel's calls. Not the library's code.
 */
package com.bric.awt;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.List;

/**
 * A flat nib width pixels wide held at angle (radians): the mark is the area the nib sweeps, broad
 * across the nib and thin along it.
 */
public class CalligraphyStroke implements Stroke {
	float width;
	float angle;

	public CalligraphyStroke(float width, float angle) {
		this.width = width;
		this.angle = angle;
	}

	@Override
	public Shape createStrokedShape(Shape shape) {
		double dx = Math.cos(angle) * width / 2;
		double dy = Math.sin(angle) * width / 2;
		List<float[]> points = PathPoints.of(shape, width);
		Area mark = new Area();
		float[] last = points.get(0);
		for (float[] p : points) {
			// the nib, one pixel thick, swept from the last point to this one
			GeneralPath swept = new GeneralPath();
			swept.moveTo(last[0] - dx, last[1] - dy);
			swept.lineTo(last[0] + dx, last[1] + dy);
			swept.lineTo(p[0] + dx + 1, p[1] + dy + 1);
			swept.lineTo(p[0] - dx + 1, p[1] - dy + 1);
			swept.closePath();
			mark.add(new Area(swept));
			last = p;
		}
		return mark;
	}
}
