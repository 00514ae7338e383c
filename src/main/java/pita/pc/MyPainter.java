/*
 * Full-screen, undecorated main window. It places the option panel on the left, the tool panel
 * centred at the top, an exit button at the top right, and the canvas centred on a root background
 * image. The canvas size comes from the screen width. MyLabel sits inside the Background label at
 * (0,0), so strokes are drawn over the background picture. OPanel.label is set only after MyLabel
 * exists, and startServer runs last, after the window is visible.
 */
package pita.pc;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MyPainter extends JFrame{
	OptionPanel OPanel;
	Background backgroundLabel;
	MyLabel label;
	JButton exitBtn;
	public ToolPanel TPanel;
	Image background;
	JLabel BGPanel;
	
	private int width = 800;
	private int height = 600;
	
	int optionWidth = 100;
	int optionHeight;
	
	int labelWidth;
	int labelHeight;
	
	int exitBtnSize = 50;
	
	public MyPainter(int screenWidth_, int screenHeight_){
		   
	   this.addMouseListener(new MouseAdapter()
	   {
	   });
	   
	   // The canvas size comes from screen-width bands. For example, a 1366-wide screen gets
	   // 1024x768, and 1440 gets 1280x720; the window covers the whole screen.
	   if(screenWidth_<1024){
			// The canvas size comes from screen-width bands. For example, a 1366-wide screen gets
			// 1024x768, and a 1440-wide screen gets 1280x720. The window itself covers the whole
			// screen.
			width = 800;
			height = 600;
		}
		else if(screenWidth_<1280){
			width = 1024;
			height = 768;
		}
		else if(screenWidth_<1600){
			width = 1280;
			height = 720;
		}
		else if(screenWidth_<1920){
			width = 1600;
			height = 900;
		}
		else{
			width = 1920;
			height = 1080;
		}
		
		setSize(screenWidth_, screenHeight_);
		this.setUndecorated(true);
	    // With a null layout, every child must be placed with setBounds.
	    setLayout(null);
	    
	    optionHeight = height;
	    OPanel = new OptionPanel();
	    OPanel.setBounds(0, 0, optionWidth, optionHeight);
	    add(OPanel);
	    
	    //exit button
	    exitBtn = new JButton("");
	    exitBtn.setOpaque(false);
	    exitBtn.setContentAreaFilled(false);
	    exitBtn.setBorderPainted(false);
	    Image img = null;
		try {
			img = ImageIO.read(getClass().getResource("/background/exitbtn.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		exitBtn.setIcon(new ImageIcon(img));
	    // The exit button sits 5 pixels in from the top-right corner.
	    exitBtn.setBounds(screenWidth_-exitBtnSize-5, 5, exitBtnSize, exitBtnSize);
	    
	    exitBtn.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// This ends the whole JVM at once, including the server that startServer starts.
				System.exit(0);
			}
	    });
	    add(exitBtn);
	    
	    //toolPanel
	    TPanel = new ToolPanel();
	    // For example, a 1366-wide screen and a 400-wide tool panel give x=483.
	    TPanel.setBounds((screenWidth_-TPanel.getWidth())/2, 0, TPanel.getWidth(), TPanel.getHeight());
	    add(TPanel);
	    
	    labelWidth = width;
	    labelHeight = height;
	    
	    backgroundLabel = new Background(labelWidth, labelHeight);
	    // With a 1366x768 screen, the 1024x768 canvas sits at (171,0); the offsets are half the
	    // leftover space on each axis.
	    backgroundLabel.setBounds((screenWidth_-width)/2, (screenHeight_-height)/2, labelWidth, labelHeight);
	    add(backgroundLabel);
	    
	    label = new MyLabel(screenWidth_, screenHeight_, labelWidth, labelHeight, OPanel, backgroundLabel, TPanel);
	    label.setBounds(0, 0, labelWidth, labelHeight);
	    // MyLabel's bounds are relative to backgroundLabel, so (0,0) matches the canvas corner.
	    backgroundLabel.add(label);
	    
	    this.setFocusable(true);
	    this.requestFocus(true);
	    
	    // The panel's buttons all call label, so it is wired here, before the window is shown.
	    OPanel.label = label;
	   
	    /*
	     * root panel
	     */
	    BGPanel = new JLabel();
	    BGPanel.setSize( new Dimension(screenWidth_,screenHeight_) );
	    try {
			background = ImageIO.read(getClass().getResource("/background/rootBg.jpg"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	    // The root image is stretched to the full screen size set just above.
	    background = background.getScaledInstance(
	    		BGPanel.getWidth(), BGPanel.getHeight(), Image.SCALE_SMOOTH);
	    ImageIcon bgIcon = new ImageIcon();
		bgIcon.setImage(background);
	    BGPanel.setIcon(bgIcon);
	    // Added last, so in Swing's z-order it is painted below every earlier child and stays
	    // behind them.
	    add(BGPanel);
	    
	    this.setVisible(true);
	    
	    label.startServer();
	    
	}
	
	public static void main(String[] args){
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		new MyPainter(screen.width, screen.height);
	}
	
	
}
