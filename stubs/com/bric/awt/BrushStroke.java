/*
 * Stand-in for com.bric.awt.BrushStroke, a library that no registry serves: a small working
 * replacement written for this project from MyLabel's calls. Not the library's code.
 */
package com.bric.awt;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.Random;

/**
 * A brush whose width swells and thins along the path, between width and width * thinness. The
 * width follows the position on the canvas, so the pieces of one drag join smoothly; the seed
 * shifts the pattern.
 */
public class BrushStroke implements Stroke {
	float width;
	float thinness;
	double phase;

	public BrushStroke(float width, float thinness, long seed) {
		this.width = width;
		this.thinness = thinness;
		phase = new Random(seed).nextDouble() * 2 * Math.PI;
	}

	@Override
	public Shape createStrokedShape(Shape shape) {
		GeneralPath brush = new GeneralPath();
		for (float[] p : PathPoints.of(shape, 1)) {
			double wave = (Math.sin(p[0] * 0.05 + phase) * Math.cos(p[1] * 0.05 + phase) + 1) / 2;
			double d = width * (thinness + (1 - thinness) * wave);
			brush.append(new Ellipse2D.Double(p[0] - d / 2, p[1] - d / 2, d, d), false);
		}
		return brush;
	}
}
