/*
 * A label that shows a background picture drawn into a fixed-size ARGB buffer. The constructor
 * builds the buffer, its icon and its Graphics2D before calling reset. reset reads an image from
 * the classpath under /background/ and scales it over the buffer.
 */
package pita.pc;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Background extends JLabel{
	String backgroundPath = "/background/";
	String backgroundFile;
	transient BufferedImage background; 
	transient Graphics2D g2d;
	int W;
	int H;
	int bgW;
	int bgH;
	
	public Background(int width_, int height_){
		background = new BufferedImage( width_, height_, BufferedImage.TYPE_INT_ARGB );
		this.setIcon(new ImageIcon(background));
		g2d = background.createGraphics();
		W = width_;
		H = height_;
		reset("paper01.jpg");
	}
	
	public void reset(String name_){
		backgroundFile = name_;
		try{
			// This replaces the background field with the loaded image, but g2d and the icon still
			// belong to the first buffer, which is what gets drawn on.
			background = ImageIO.read(this.getClass().getResource(
					backgroundPath+backgroundFile));
		}catch(IOException e){
			System.err.printf("Fail to read background file.\n");
			e.printStackTrace();
		}
		bgW = background.getWidth();
		bgH = background.getHeight();
		
		// The source and destination corners start at 1, not 0, so the first row and column of
		// both the image and the buffer are left out.
		g2d.drawImage(background, 1, 1, W, H, 1, 1, bgW, bgH, null);
		this.repaint();
	}


}
