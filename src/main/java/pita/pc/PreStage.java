package pita.pc;

/**
 * One undo snapshot: the canvas ownership map and a copy of the object that was current.
 */
public class PreStage {
	boolean valid = false;
	int objIndex;
	int[][] canvas;
	Object obj;
	
	public PreStage(int width, int height){
		canvas = new int[height][width];
	}
}
