/*
 * Cursor label for one user: a 200x200 transparent image with a circle drawn at (5,5) and a text
 * line under it that shows the user and object numbers. reset redraws the circle in a new colour
 * at five times the given size and moves the text below it. resetObjIndex only changes the text.
 */
package pita.pc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Mouse extends JLabel{
	Graphics2D g2d;
	BufferedImage bufferedimage;
    int labelX = 0;
    int labelY = 0;
    int mouseBackSize = 200;
    int mouseSize = 10;
    
    Color mouseColor = Color.BLACK;
    int ID;
    
    JLabel tl;
    
    public Mouse(int width, int height, int ID, int currObj){
        labelX = width/2;
        labelY = height/2;
        setVisible(true);
        // The label is shifted back by half of mouseSize+5 from the centre. For a width of 800 and
        // a height of 600, with mouseSize 10, the top-left corner is (393,293).
        setBounds(labelX-(mouseSize+5)/2, labelY-(mouseSize+5)/2,
        		mouseBackSize, mouseBackSize);
        bufferedimage = new BufferedImage(mouseBackSize, mouseBackSize, BufferedImage.TYPE_INT_ARGB);
        this.setIcon(new ImageIcon(bufferedimage));
        g2d = bufferedimage.createGraphics();
        g2d.setColor( new Color(0, 0, 0, 0) );
        g2d.fillRect(0, 0, mouseBackSize, mouseBackSize);
        // This transparent background is what clearRect in reset uses to wipe the image.
        g2d.setBackground(new Color(0, 0, 0, 0) );
        
        g2d.setColor( Color.black );
        g2d.setStroke(new BasicStroke( 5.0f ));
        g2d.drawOval( 5, 5, mouseSize, mouseSize );
        
        this.ID = ID;
        
        tl = new JLabel( "user"+ID+" obj"+currObj );
        tl.setBounds(0, mouseSize*2, mouseBackSize, 20 );
        tl.setFont( new Font("Tw Cen MT Condensed Extra Bold", Font.BOLD | Font.ITALIC, 18) );
        add(tl);
    }
    
    public void reset(Color color_, int size_){
    	mouseColor = color_;
    	// For example, size 3 gives a 15-pixel circle, and the text moves down to y 30.
    	mouseSize = size_*5;
    	g2d.setColor( getBackground() );
        // clearRect fills with the graphics background, which is transparent, so the old circle is
        // wiped to clear pixels before the new one is drawn.
        g2d.clearRect(0, 0, mouseBackSize, mouseBackSize);
        g2d.setColor( mouseColor );
        g2d.drawOval( 5, 5, mouseSize, mouseSize );
        tl.setBounds(0, mouseSize*2, mouseBackSize, 20 );
    }
    
    public void resetObjIndex(int currObj){
    	tl.setText( "user"+ID+" obj"+currObj );
    	// The text is shown again each time the object index changes.
    	tl.setVisible(true);
    }
}
