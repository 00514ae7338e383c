package pita.pc;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar at the top centre: user count, undo steps and the current mode. It sizes itself, so
 * MyPainter can read getWidth() and getHeight() before placing it.
 */
public class ToolPanel extends JPanel{
	JLabel userLabel = new JLabel("users: 0", JLabel.CENTER);
	JLabel undoLabel = new JLabel("undo: 0", JLabel.CENTER);
	JLabel modeLabel = new JLabel("editor mode", JLabel.CENTER);
	int undoNum = 0;
	
	public ToolPanel(){
		setLayout( new GridLayout(1,3) );
		setSize(420, 30);
		add(userLabel);
		add(undoLabel);
		add(modeLabel);
	}
	
	public void setUserNum(int num){
		userLabel.setText("users: "+num);
	}
	
	public void addUndoNum(){
		undoLabel.setText("undo: "+(++undoNum));
	}
	
	public void minusUndoNum(){
		undoLabel.setText("undo: "+(--undoNum));
	}
	
	public void zeroUndoNum(){
		undoNum = 0;
		undoLabel.setText("undo: 0");
	}
	
	/**
	 * true is interaction mode, false editor mode.
	 */
	public void setEMmode(boolean interaction){
		modeLabel.setText(interaction ? "interaction mode" : "editor mode");
	}
}
