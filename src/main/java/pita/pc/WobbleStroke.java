package pita.pc;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.Random;

/**
 * A thin line that wobbles: the path is cut into pieces about detail pixels long, and every point
 * is moved at random by up to amplitude pixels.
 */
public class WobbleStroke implements Stroke{
	float detail;
	float amplitude;
	Random random = new Random();
	
	public WobbleStroke(float detail, float amplitude){
		this.detail = detail;
		this.amplitude = amplitude;
	}
	
	private float wobble(float value){
		return value + (random.nextFloat()*2-1)*amplitude;
	}
	
	@Override
	public Shape createStrokedShape(Shape shape){
		GeneralPath wobbled = new GeneralPath();
		float[] coords = new float[6];
		float lastX = 0, lastY = 0;
		for(PathIterator it = shape.getPathIterator(null, 1); !it.isDone(); it.next()){
			if(it.currentSegment(coords) == PathIterator.SEG_MOVETO){
				wobbled.moveTo(wobble(coords[0]), wobble(coords[1]));
			}
			else{
				float dx = coords[0]-lastX, dy = coords[1]-lastY;
				int n = Math.max(1, (int)(Math.hypot(dx, dy)/detail));
				for(int k = 1; k <= n; k++){
					wobbled.lineTo(wobble(lastX+dx*k/n), wobble(lastY+dy*k/n));
				}
			}
			lastX = coords[0];
			lastY = coords[1];
		}
		return new BasicStroke(2f).createStrokedShape(wobbled);
	}
}
