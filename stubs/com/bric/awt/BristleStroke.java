/*
 * Stand-in for com.bric.awt.BristleStroke, a library that no registry serves: a small working
 * replacement written for this project from MyLabel's calls. Not the library's code.
 */
package com.bric.awt;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.List;

/**
 * Several thin bristles side by side across width, following the path; thickness (0 to 1) sets
 * how many of them there are, width * thickness + 1.
 */
public class BristleStroke implements Stroke {
	float width;
	float thickness;

	public BristleStroke(float width, float thickness) {
		this.width = width;
		this.thickness = thickness;
	}

	@Override
	public Shape createStrokedShape(Shape shape) {
		List<float[]> points = PathPoints.of(shape, width);
		float[] first = points.get(0);
		float[] last = points.get(points.size() - 1);
		double length = Math.hypot(last[0] - first[0], last[1] - first[1]);
		// the bristles lie across the drag's direction
		double nx = length == 0 ? 0 : -(last[1] - first[1]) / length;
		double ny = length == 0 ? 1 : (last[0] - first[0]) / length;
		int count = (int) (width * thickness) + 1;
		GeneralPath bristles = new GeneralPath();
		BasicStroke hair = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		for (int k = 0; k < count; k++) {
			double offset = count == 1 ? 0 : width * ((double) k / (count - 1) - 0.5);
			Shape moved = AffineTransform.getTranslateInstance(nx * offset, ny * offset).createTransformedShape(shape);
			bristles.append(hair.createStrokedShape(moved), false);
		}
		return bristles;
	}
}
