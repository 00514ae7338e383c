package pita.pc;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Draws, with the given stroke, a zigzag that swings amplitude pixels to each side of the path and
 * turns every half wavelength. The turns are set by the distance along each piece's direction
 * measured from the origin, so the pieces of one straight drag join into one zigzag.
 */
public class ZigzagStroke implements Stroke{
	Stroke stroke;
	float amplitude;
	float wavelength;
	
	public ZigzagStroke(Stroke stroke, float amplitude, float wavelength){
		this.stroke = stroke;
		this.amplitude = amplitude;
		this.wavelength = wavelength;
	}
	
	@Override
	public Shape createStrokedShape(Shape shape){
		GeneralPath zigzag = new GeneralPath();
		float[] coords = new float[6];
		float lastX = 0, lastY = 0;
		float half = wavelength/2;
		for(PathIterator it = shape.getPathIterator(null, 1); !it.isDone(); it.next()){
			if(it.currentSegment(coords) != PathIterator.SEG_MOVETO){
				double length = Math.hypot(coords[0]-lastX, coords[1]-lastY);
				double ux = length == 0 ? 1 : (coords[0]-lastX)/length;
				double uy = length == 0 ? 0 : (coords[1]-lastY)/length;
				double start = lastX*ux + lastY*uy;
				// from the piece's start to its end, through each turn in between
				for(double s = start, next; s <= start+length; s = next){
					double u = s/half;
					double side = amplitude*(1-2*Math.abs(u-2*Math.floor(u/2)-1));
					float x = (float)(lastX+ux*(s-start)-uy*side);
					float y = (float)(lastY+uy*(s-start)+ux*side);
					if(s == start){zigzag.moveTo(x, y);}
					else{zigzag.lineTo(x, y);}
					next = s < start+length ? Math.min((Math.floor(u)+1)*half, start+length) : s+1;
				}
			}
			lastX = coords[0];
			lastY = coords[1];
		}
		return stroke.createStrokedShape(zigzag);
	}
}
