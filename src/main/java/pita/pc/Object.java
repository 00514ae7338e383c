/*
 * A movable canvas object: a transparent ARGB label with the given bounds, plus per-pixel color
 * and sound grids indexed by row and then column. Every sound cell starts at -1, the position and
 * motion numbers start at zero, and free starts true. The image and its graphics are transient, so
 * default serialization keeps the grids and numbers but not the picture.
 */
package pita.pc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Object extends JLabel implements Serializable{
    int sound[][];
    int labelX;
    int labelY;
    int labelW;
    int labelH;
    Color color[][];
    transient BufferedImage bufferedimage;
    transient Graphics2D g2d;
    /**
     * Cleared while a user drags this object and set again on release.
     */
    boolean free;
    
    int X;
    int Y;
    float vecX;
    float vecY;
    int restRound;
    float mass;
    
    public Object(int left, int top, int width, int height){
        free = true;
        X = 0;
        Y = 0;
        vecX = 0;
        vecY = 0;
        restRound = 0;
    	mass = 0;
    	
        labelX = left;
        labelY = top;
        labelW = width;
        labelH = height;
        
        bufferedimage = new BufferedImage(labelW, labelH, BufferedImage.TYPE_INT_ARGB);
        this.setIcon(new ImageIcon(bufferedimage));
        g2d = bufferedimage.createGraphics();
        g2d.setColor( new Color(0, 0, 0, 0) );
        g2d.fillRect(0, 0, labelW, labelH);
        g2d.setBackground(new Color(0, 0, 0, 0) );
        this.setSize(labelW, labelH);
        this.setVisible(true);
        // setBounds overrides the size set just before, using the same width and height and adding
        // the position.
        this.setBounds(labelX, labelY, labelW, labelH);
        
        // Rows come first, so an object 40 wide and 30 high gets color[30][40].
        color = new Color[labelH][labelW];
        sound = new int[labelH][labelW];
        for(int i=0; i<labelH; i++){
        	for(int j=0; j<labelW; j++){
        		// -1 is the starting value of every sound cell.
        		sound[i][j] = -1;
        	}
        }
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException
    { 
    	// Default serialization skips the transient fields, so bufferedimage and g2d are not
    	// written.
    	out.defaultWriteObject(); 
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
    {
    	// After reading, bufferedimage and g2d are null until something rebuilds them.
    	in.defaultReadObject();
    }
}
