/*
 * Runs a multi-user paint-and-play surface as a Swing label. The int grid canvas records which
 * object owns each pixel, with -1 meaning no owner. In editor mode (0), drawing calls stage new
 * pixels in objCanvas and in the newArea queue, and writeObj2 then copies them into per-object
 * components sized to their bounding boxes. In interaction mode (1), selectObj, move and moveAll
 * shift an object's pixels across the grid and exchange velocities on collision, and active
 * advances free objects on each tick. record and undo keep a ring of NUMOFSTAGE snapshots, while
 * saveProject, load and loadTemplate write the grid and objects to files and rebuild them.
 * showMessage calls block, which uses the transfer object that startServer creates, so startServer
 * must run before any message is shown.
 */
package pita.pc;

import com.bric.awt.BristleStroke;
import com.bric.awt.BrushStroke;
import com.bric.awt.CalligraphyStroke;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;

import javax.imageio.ImageIO;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

public class MyLabel extends JLabel{
	/**
	 * Option panel whose button groups changeBrush_mouse and changeBackground_mouse read to find
	 * the selected brush and background.
	 */
	OptionPanel OPanel;
	PanelListener plistener;
	Background backgroundLabel;
	/**
	 * ARGB image shown as this label's icon; g2d and g2d_2 both draw into it, so anything drawn on
	 * either appears on the label after repaint.
	 */
	BufferedImage bufferedimage;
	Graphics2D g2d;
	/**
	 * Second graphics context on the same image, used only by update, so that update's per-pixel
	 * colour changes never alter g2d's current pen colour.
	 */
	Graphics2D g2d_2;
	/**
	 * Per-user state indexed by ID. All NUMOFUSER entries are created in the constructor, but
	 * loops treat only indices below currUserCnt whose exist is 1 as present users.
	 */
	User[] user;
	/**
	 * Object components indexed by the same number stored in canvas. Entries at or above
	 * buildObjCount may still be null until writeObj2 or a loader builds them.
	 */
	Object[] obj;
	/**
	 * Full-size staging object whose color and sound arrays hold freshly drawn pixels, in canvas
	 * coordinates, until writeNew moves them into their owning object.
	 */
	Object objCanvas;
	/**
	 * Undo ring of NUMOFSTAGE slots; slot step%NUMOFSTAGE holds the latest snapshot.
	 */
	PreStage[] pre;
	String backgroundFile="paper01.jpg";
	AudioPlayer myplayer;
	/**
	 * Sound file names indexed by the sound id stored with each pixel; only entries 0 and 1 are
	 * set here, and load fills the rest.
	 */
	String[] soundFile;
	JLabel Message;
	
	int NUMOFOBJ=100;
	int NUMOFSOUND=100;
	int NUMOFSTAGE=10;
	int NUMOFUSER=100;
	int H;
	int W;
	int sH;
	int sW;
	int bgH;
	int bgW;
	/**
	 * Width times height; sizes the newArea queue and the per-call buffers used by fill, move and
	 * moveAll.
	 */
	int pixel;
	/**
	 * Owner grid, row-major as canvas[y][x]: an object index below NUMOFOBJ, or -1 for an empty
	 * pixel.
	 */
	int[][] canvas;
	/**
	 * 0 is editor mode and 1 is interaction mode; premode holds the mode as of the last brush
	 * change, so switchMode runs only when the mode actually changes.
	 */
	int mode=0;
	int premode=0;
	/**
	 * Number of snapshots taken since the last reset; undo walks it back.
	 */
	int step=0;
	/**
	 * Index of the user whose input is being applied; almost every drawing and selection method
	 * reads user[ID] and mouse[ID].
	 */
	int ID=0;
	/**
	 * ObjCount is the number of object indices handed out by addObj; buildObjCount is how many of
	 * those already have a component in obj.
	 */
	int ObjCount=0;
	int buildObjCount=0;
	int preBackground=0;
	/**
	 * Marks pixels staged in objCanvas that writeNew has not yet copied into an object.
	 */
	boolean[][] newArea;
	/**
	 * Queue of pixels that update must redraw, with newAreaTail as its length; update empties it
	 * by setting the tail to zero.
	 */
	int[] newAreaX;
	int[] newAreaY;
	int newAreaTail=0;
	Animator animator;
	int round=20;
	int addRound=5;
	/**
	 * Toggled by pressActiveMode; when set, a drag in move also launches whichever object it runs
	 * into.
	 */
	boolean activeMode=false;
	/**
	 * True while fill runs, so that record returns at once instead of snapshotting a half-filled
	 * region.
	 */
	boolean filling=false;
	/**
	 * Set by each pixel write; record consumes it, so a snapshot is taken only after something has
	 * changed.
	 */
	boolean record=false;
	Color resetColor=new Color(0,0,0,0);
	int NumOfObjOnCanvasLabel=0;
	int[] ObjOnCanvasLabel;
	
	/**
	 * Offscreen image for the stroke-styled brushes: it is kept filled with temp_backgroundcolor,
	 * and any pixel that differs after a stroke counts as painted.
	 */
	BufferedImage temp;
	Graphics2D g2d_t;
	/**
	 * Black when the pen colour is white and white otherwise, so that the pen never draws in the
	 * colour isChanged treats as background.
	 */
	Color temp_backgroundcolor;
	
	int NUMOFPICTURE;
	int NUMOFPROJECT;
	String pictureName;
	String projectName;
	
	Timer updateClock;
	Timer animationClock;
	javax.swing.Timer messageTimer;
	javax.swing.Timer loadingTimer;
	Timer cleaner;
	Timer broadcaster;
	
	/**
	 * Four stamp images from loadStamp, indexed by brushIndex minus 11.
	 */
	BufferedImage[] stamp;
	
	int NUMOFIMAGE;
	String[] imageName;
	/**
	 * Per template image, its x and y position in the template's layout; soundID holds each
	 * image's sound id.
	 */
	int[][] imageXYatDefault;
	int[] soundID;
	
	Receiver user_receiver;
	Clean cleanTask;
	Transfer user_transfer;
	
	/**
	 * Per-user cursor components indexed like user; entries can be null, and showCursor and
	 * changeBrush check for that.
	 */
	Mouse[] mouse;
	int mouseBackSize=200;
	/**
	 * Thumbnail size, 160 by 90, used by savePicture and saveProPicture.
	 */
	int asWidth=160;
	int asHeight=90;
	int backgroundIndex=1;
	int currUserCnt=0;
	/**
	 * Set while a save or a screen capture runs and while a message is shown.
	 */
	boolean memLoading;
	
	ToolPanel TP;
	
	String materialPath;
	String soundPath;
	String stampPath;
	String picturePath;
	String projectPath;
	String templatePath;
	String backgroundPath;
	String recordPath;
	
	/**
	 * Per object, true when its sounds index templateSoundFile instead of soundFile; playSound
	 * chooses the folder by this flag.
	 */
	boolean[] isTemplateObj;
	String[] templateSoundFile;
	
	int NUMOFTEMPLATESOUND;
	
	/**
	 * Used for screen captures; it stays null if the Robot cannot be created.
	 */
	Robot myRobot;
	boolean stop=false;
	/**
	 * Template whose folder supplies template sounds; -1 means no template is loaded.
	 */
	int nowtemplateID=-1;
	
	public MyLabel(int screenWidth,int screenHeight,int width,int height,OptionPanel inputOP,Background inputBGLabel,ToolPanel TP){
		// These two paths begin with a slash because they are resolved as absolute classpath
		// resources by getResource, whereas the other paths are plain relative file paths.
		stampPath="/stamp/";
		backgroundPath="/background/";
		this.TP=TP;
		
		picturePath="picture/";
		projectPath="project/";
		recordPath="record/";
		templatePath="template/";
		materialPath="material/";		
		soundPath="sound/";		
		
		setVisible(true);
		setFocusable(true);
		setLayout(null);
		setSize(width,height);
		setBackground(new Color(0,0,0,0));
		plistener=new PanelListener(this);
		addMouseListener(plistener);
		addMouseMotionListener(plistener);
		addKeyListener(plistener);
		// The label's own image is the same size as the canvas, so canvas coordinates and image
		// coordinates match one to one.
		bufferedimage=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		setIcon(new ImageIcon(bufferedimage));
		g2d=bufferedimage.createGraphics();
		g2d.setColor(Color.BLACK);
		g2d.setBackground(new Color(0,0,0,0));
		g2d_2=bufferedimage.createGraphics();
		g2d_2.setColor(Color.BLACK);
		g2d_2.setBackground(new Color(0,0,0,0));
		H=height;
		W=width;
		sW=screenWidth;
		sH=screenHeight;
		pixel=H*W;
		OPanel=inputOP;
		backgroundLabel=inputBGLabel;
		canvas=new int[height][width];
		user=new User[NUMOFUSER];
		mouse=new Mouse[NUMOFUSER];
		// Every user slot is filled so that user[ID] is never null, while the mouse entries are
		// left null here.
		for(int i=0;i<NUMOFUSER;i++){user[i]=new User();}
		currUserCnt=0;
		obj=new Object[NUMOFOBJ];
		// objCanvas spans the whole label and is added as a child component.
		objCanvas=new Object(0,0,width,height);
		add(objCanvas);
		pre=new PreStage[NUMOFSTAGE];
		// Each undo slot preallocates a full-size canvas so that record only has to copy into it.
		for(int i=0;i<NUMOFSTAGE;i++){
			pre[i]=new PreStage(width,height);
		}
		myplayer=new AudioPlayer();
		// nothing waits for a sound to end
		myplayer.callBack=new callBackInterface(){public void setPlayEnable(){}};
		soundFile=new String[NUMOFSOUND];
		soundFile[0]="0.wav";
		soundFile[1]="1.wav";
		newAreaX=new int[pixel];
		newAreaY=new int[pixel];
		newArea=new boolean[height][width];
		animator=new Animator(this);
		animationClock=new Timer();
		// Animator runs on its own timer thread, first after 10 ms and then every 20 ms.
		animationClock.schedule(animator,10,20);
		ObjOnCanvasLabel=new int[NUMOFOBJ];
		temp=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		g2d_t=temp.createGraphics();
		g2d_t.setColor(Color.BLACK);
		temp_backgroundcolor=Color.WHITE;
		// This paints temp with white, the initial temp_backgroundcolor, so that isChanged starts
		// from a clean background.
		clearTempCanvas();
		NUMOFPICTURE=0;
		pictureName="untitlePicture";
		projectName="untitleProject";
		updateClock=new Timer();
		// The show task runs every 10 ms after a one-second delay.
		updateClock.schedule(new show(this),1000,10);
		stamp=new BufferedImage[4];
		loadStamp();
		isTemplateObj=new boolean[NUMOFOBJ];
		creatMessageLabel();		
		myRobot=null;
		try{myRobot=new Robot();}catch(AWTException e1){e1.printStackTrace();}
		// reset must run after user, objCanvas and pre exist, because it writes -1 into canvas and
		// clears the staging arrays and undo slots.
		reset();				
	}
	/**
	 * Starts the receiver thread and its child thread, schedules the Clean task every 5 s after
	 * 100 ms, and creates the Transfer object that block and unblock use.
	 */
	public void startServer(){		
		user_receiver=new Receiver(this);
		user_receiver.start();
		user_receiver.child.start();
		cleaner=new Timer();
		cleanTask=new Clean(this,TP);
		cleaner.schedule(cleanTask,100,5000);		
		user_transfer=new Transfer(this);		
	}
	/**
	 * Drains the redraw queue onto the label image. A queued pixel inside the one-pixel border
	 * that still has an owner is drawn as a 1x1 oval in its staged objCanvas colour; any other
	 * queued pixel is cleared as a 2x2 square, so a pixel erased at (5,5) clears (5..6, 5..6).
	 */
	public void update(){
		for(int i=0;i<newAreaTail;i++){
			final int xt=newAreaX[i];
			final int yt=newAreaY[i];			
			if(xt>0&&xt<W-1&&yt>0&&yt<H-1&&canvas[yt][xt]!=-1){
				g2d_2.setColor(objCanvas.color[yt][xt]);
				g2d_2.drawOval(xt,yt,1,1);}
			else{g2d_2.clearRect(xt,yt,2,2);}
		}
		newAreaTail=0;
		repaint();
	}
	/**
	 * Turns the user's goX and goY, which are offsets from the centre with y pointing up, into
	 * label coordinates. For example, with W=1180, H=720, goX=10 and goY=20, the cursor sits at
	 * (600,340); with mouseSize 5, its bounds start 5 pixels up and left of that point.
	 */
	public void showCursor(int user){
		if(mouse[user]==null){return;}
		mouse[user].labelX=W/2+this.user[user].goX;
		mouse[user].labelY=H/2-this.user[user].goY;
		mouse[user].setBounds(-(mouse[user].mouseSize+5)/2+mouse[user].labelX,-(mouse[user].mouseSize+5)/2+mouse[user].labelY,mouseBackSize,mouseBackSize);
	}
	/**
	 * Takes an undo snapshot into slot step%NUMOFSTAGE after incrementing step, so with 10 slots
	 * step 13 overwrites slot 3. It does nothing unless a drawing call set record. It also does
	 * nothing in interaction mode, while a fill runs, or before the current object has been drawn.
	 */
	public void record(){
		if(!record||mode==1||filling){return;}
		// writeObj2 runs first so that the current object's component and arrays already hold the
		// staged pixels being snapshotted.
		writeObj2();
		if(obj[user[ID].currObj]==null){return;}
		step++;
		TP.addUndoNum();
		int p=step%NUMOFSTAGE;
		pre[p].valid=true;
		pre[p].objIndex=user[ID].currObj;
		// The whole ownership grid is copied, but only the current object's colour and sound
		// arrays are, so undo restores the full grid and that one object's pixel data.
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				pre[p].canvas[i][j]=canvas[i][j];
			}
		}
		pre[p].obj=new Object(obj[user[ID].currObj].labelX,obj[user[ID].currObj].labelY,obj[user[ID].currObj].labelW,obj[user[ID].currObj].labelH);
		for(int i=0;i<obj[user[ID].currObj].labelH;i++){
			for(int j=0;j<obj[user[ID].currObj].labelW;j++){
				pre[p].obj.color[i][j]=obj[user[ID].currObj].color[i][j];
				pre[p].obj.sound[i][j]=obj[user[ID].currObj].sound[i][j];
			}
		}
		record=false;
	}
	/**
	 * Finds the newest valid slot before the current one, searching 1 to NUMOFSTAGE-1 steps back.
	 * For example, with step 13 and slot 2 valid, slot 3 is invalidated, step becomes 12 and slot
	 * 2 is restored. With step 1 there is no earlier snapshot, so the canvas is reset instead.
	 */
	public void undo(){
		if(mode==1){showMessage("Undo is NOT supported under interaction mode.",2000);return;}
		int p=0;
		if(step==0){return;}
		if(step==1){step=0;reset();return;}
		for(int i=1;i<NUMOFSTAGE;i++){
			if(step-i<0){continue;}
			p=(step-i)%NUMOFSTAGE;
			if(pre[p].valid){
				pre[step%NUMOFSTAGE].valid=false;
				step=step-i;
				TP.minusUndoNum();
				break;
			}
		}
		// If no valid slot was found, p is the last slot tried, or 0 when every candidate index
		// was negative, and nothing is restored.
		if(!pre[p].valid){showMessage("End of record",1000);return;}
		showMessage("Undo",1000);
		int preObj=pre[p].objIndex;
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				canvas[i][j]=pre[p].canvas[i][j];
			}
		}
		// In editor mode the order matters. Before the arrays are restored, paintAll moves the
		// current colours into the object components and clears the label; after the restore,
		// paintAllBack redraws the label from the restored grid and clears the components.
		if(mode==0){writeObj2();paintAll();}
		for(int i=0;i<pre[p].obj.labelH;i++){
			for(int j=0;j<pre[p].obj.labelW;j++){
				obj[preObj].color[i][j]=pre[p].obj.color[i][j];
				obj[preObj].sound[i][j]=pre[p].obj.sound[i][j];
			}
		}
		if(mode==0){paintAllBack();}
		user[ID].currObj=preObj;
		// mouse[ID] must be non-null here.
		mouse[ID].resetObjIndex(user[ID].currObj);
		// Removes the components of objects that the restored grid no longer holds any pixel of.
		checkExistence();
}
	/**
	 * Invalidates every slot but leaves step unchanged, so a later record keeps counting from the
	 * same step.
	 */
	public void setUndoInvalid(){
		for(int i=0;i<NUMOFSTAGE;i++){
			if(pre[i]!=null){
				pre[i].valid=false;
			}
		}
		TP.zeroUndoNum();
	}
	/**
	 * Removes the component of every object with no pixel left on the canvas. ObjCount shrinks
	 * only past such objects at its top that the calling user has not selected, so every live
	 * object keeps its index below ObjCount. Every canvas value must be -1 or below NUMOFOBJ.
	 */
	public void checkExistence(){
		boolean[] ObjOnCanvas=new boolean[NUMOFOBJ];
		for(int i=0;i<NUMOFOBJ;i++){ObjOnCanvas[i]=false;}
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				if(canvas[i][j]!=-1){ObjOnCanvas[canvas[i][j]]=true;}
			}
		}
		for(int i=ObjCount-1;i>=0;i--){
			if(ObjOnCanvas[i]){continue;}
			this.remove(obj[i]);
			if(i==ObjCount-1&&i!=user[ID].currObj){ObjCount--;}
		}
	}
	
	/**
	 * Sets the pen from a colour-chooser dialog that opens on the current colour. The result goes
	 * to the user and to the temp pen, and a contrasting temp background is chosen before temp is
	 * repainted.
	 */
	public void changeColor_mouse(){
		g2d.setColor(JColorChooser.showDialog(this, null, g2d.getColor()));
		user[ID].currColor=g2d.getColor();
		g2d_t.setColor(user[ID].currColor);
		if(user[ID].currColor.equals(Color.WHITE)){temp_backgroundcolor=Color.BLACK;}
		else{temp_backgroundcolor=Color.WHITE;}
		clearTempCanvas();
	}
	/**
	 * Builds the pen from the user's packed RGB int; Color(int) always makes it opaque. For
	 * example, 0xFFFFFF gives white, so the temp background becomes black.
	 */
	public void changeColor(){
		user[ID].currColor=new Color(user[ID].color);
		g2d_t.setColor(user[ID].currColor);
		if(user[ID].currColor.equals(Color.WHITE)){temp_backgroundcolor=Color.BLACK;}
		else{temp_backgroundcolor=Color.WHITE;}
		clearTempCanvas();
	}
	/**
	 * Applies user[ID].brushIndex. Index 10 selects interaction mode, and every other index
	 * selects editor mode with a preset brushSize. drawPointWidth treats brushSize as a
	 * half-width, so size 3 covers a 7x7 square, and the cursor size follows it too.
	 */
	public void changeBrush(){
		if(user[ID].brushIndex==10){
			if(mode==0){
				// Before entering interaction mode from editor mode, this sets record and calls
				// record once for each other present user. Each call snapshots user[ID]'s current
				// object, and stop stays true meanwhile.
				stop=true;
				for(int i=0;i<currUserCnt;i++){
					if(user[i].exist==1&&i!=ID){
						record=true;
						record();
					}
				}
				stop=false;
			}
			mode=1;			
		}
		else{
			mode=0;
			// The eraser (0) and fill (1) keep whatever brushSize they already have.
			if(user[ID].brushIndex==0||user[ID].brushIndex==1){}
			else if(user[ID].brushIndex==2){
				user[ID].brushSize=1;
			}
			else if(user[ID].brushIndex==3){
				user[ID].brushSize=3;
			}
			else if(user[ID].brushIndex==4){
				user[ID].brushSize=5;
			}
			else if(user[ID].brushIndex==5){
				user[ID].brushSize=5;
			}
			else if(user[ID].brushIndex==6){
				user[ID].brushSize=7;
			}
			else if(user[ID].brushIndex==7){
				user[ID].brushSize=3;
			}
			else if(user[ID].brushIndex==8){
				user[ID].brushSize=5;
			}
			else if(user[ID].brushIndex==9){
				user[ID].brushSize=7;
			}
			else if(user[ID].brushIndex==11){
				user[ID].brushSize=10;
			}
			else if(user[ID].brushIndex==12){
				user[ID].brushSize=10;
			}
			else if(user[ID].brushIndex==13){
				user[ID].brushSize=10;
			}
			else if(user[ID].brushIndex==14){
				user[ID].brushSize=12;
			}
		}
		// Leaving the eraser while in editor mode may have emptied objects, so their components
		// are removed.
		if(premode==0&&user[ID].prebrushIndex==0){checkExistence();}
		user[ID].prebrushIndex=user[ID].brushIndex;
		// switchMode must see the old premode, so premode is updated only after this comparison.
		if(mode!=premode){switchMode();}
		premode=mode;
		// The cursor is resized only when this user has a cursor component.
		if(mouse[ID]!=null){
			mouse[ID].mouseSize=user[ID].brushSize;
			mouse[ID].reset(user[ID].currColor,user[ID].brushSize);
		}
	}
	/**
	 * The local option panel always acts as user 0. Each button maps to the same brushIndex
	 * numbering as changeBrush, although wobble and calligraphy get size 0 here, and the hand
	 * button leaves brushSize unchanged. If no button matches, the brush and mode are left as they
	 * were.
	 */
	public void changeBrush_mouse(){
		ID=0;
		ButtonModel selectBrush=OPanel.BrushGroup.getSelection();
		if(selectBrush==OPanel.eraser.getModel()){
			mode=0;
			user[ID].brushIndex=0;
			user[ID].brushSize=3;
		}
		else if(selectBrush==OPanel.fill.getModel()){
			mode=0;
			user[ID].brushIndex=1;
			user[ID].brushSize=0;//fill
		}		
		else if(selectBrush==OPanel.small.getModel()){
			mode=0;
			user[ID].brushIndex=2;
			user[ID].brushSize=1;
		}
		else if(selectBrush==OPanel.medium.getModel()){
			mode=0;
			user[ID].brushIndex=3;
			user[ID].brushSize=3;
		}
		else if(selectBrush==OPanel.large.getModel()){
			mode=0;
			user[ID].brushIndex=4;
			user[ID].brushSize=5;
		}
		else if(selectBrush==OPanel.wobble.getModel()){
			mode=0;
			user[ID].brushIndex=5;
			user[ID].brushSize=0;
		}
		else if(selectBrush==OPanel.brush.getModel()){
			mode=0;
			user[ID].brushIndex=6;
			user[ID].brushSize=7;
		}
		else if(selectBrush==OPanel.bristle.getModel()){
			mode=0;
			user[ID].brushIndex=7;
			user[ID].brushSize=3;
		}
		else if(selectBrush==OPanel.calligraphy.getModel()){
			mode=0;
			user[ID].brushIndex=8;
			user[ID].brushSize=0;
		}
		else if(selectBrush==OPanel.zigzag.getModel()){
			mode=0;
			user[ID].brushIndex=9;
			user[ID].brushSize=7;
		}
		else if(selectBrush==OPanel.hand.getModel()){
			mode=1;
			user[ID].brushIndex=10;
		}
		else if(selectBrush==OPanel.stamp1.getModel()){
			mode=0;
			user[ID].brushIndex=11;
			user[ID].brushSize=10;
		}
		else if(selectBrush==OPanel.stamp2.getModel()){
			mode=0;
			user[ID].brushIndex=12;
			user[ID].brushSize=10;
		}
		else if(selectBrush==OPanel.stamp3.getModel()){
			mode=0;
			user[ID].brushIndex=13;
			user[ID].brushSize=10;
		}
		else if(selectBrush==OPanel.stamp4.getModel()){
			mode=0;
			user[ID].brushIndex=14;
			user[ID].brushSize=12;
		}
		if(premode==0&&user[ID].prebrushIndex==0){checkExistence();}
		user[ID].prebrushIndex=user[ID].brushIndex;
		if(mode!=premode){switchMode();}
		premode=mode;
	}
	/**
	 * Entering editor mode drops the undo history and takes one baseline snapshot, whose counter
	 * increment zeroUndoNum then cancels. It also stops all motion and redraws every object onto
	 * the label. Entering interaction mode computes masses before anything can collide, frees all
	 * objects for selection, and moves the rendering into the object components so that they can
	 * be moved as components.
	 */
	public void switchMode(){		
		if(mode==0){
			setUndoInvalid();
			// mode is already 0 by this point, so record is not rejected as being in interaction
			// mode.
			record=true;
			record();
			TP.zeroUndoNum();
			zeroAnimator();
			paintAllBack();
			TP.setEMmode(false);
			showMessage("Switch to editor mode",1000);
		}
		else{
			setUndoInvalid();
			calculateAllObjMass();
			freeObj();
			paintAll();
			TP.setEMmode(true);
			showMessage("Switch to interaction mode",1000);
		}
	}
	/**
	 * The local backgroundIndex shadows the field of the same name, so the index that saveProject
	 * writes is not changed here. The image is reloaded only when the selection differs from
	 * preBackground.
	 */
	public void changeBackground_mouse(){
		int backgroundIndex=0;
		ButtonModel selectBackground=OPanel.BackgroundGroup.getSelection();
		if(selectBackground==OPanel.background0.getModel()){
			backgroundIndex=0;
			backgroundFile="paper01.jpg";
		}
		else if(selectBackground==OPanel.background1.getModel()){
			backgroundIndex=1;
			backgroundFile="paper02.jpg";
		}
		else if(selectBackground==OPanel.background2.getModel()){
			backgroundIndex=2;
			backgroundFile="paper03.jpg";
		}
		if(backgroundIndex!=preBackground){
			backgroundLabel.reset(backgroundFile);
			preBackground=backgroundIndex;
		}
	}
	/**
	 * Maps the field backgroundIndex to a file name; for example, 3 gives paper03.jpg. Any index
	 * outside 0..7 keeps the previous backgroundFile, but the label is still reset with it.
	 */
	public void changeBackground(){
		if(backgroundIndex==0){
			backgroundFile="00.jpg";
		}
		else if(backgroundIndex==1){
			backgroundFile="paper01.jpg";
		}
		else if(backgroundIndex==2){
			backgroundFile="paper02.jpg";
		}
		else if(backgroundIndex==3){
			backgroundFile="paper03.jpg";
		}
		else if(backgroundIndex==4){
			backgroundFile="paper04.jpg";
		}	
		else if(backgroundIndex==5){
			backgroundFile="paper05.jpg";
		}
		else if(backgroundIndex==6){
			backgroundFile="paper06.jpg";
		}
		else if(backgroundIndex==7){
			backgroundFile="paper07.jpg";
		}
		else{}
		backgroundLabel.reset(backgroundFile);
	}
	
	public void drawPoint(){drawPointWidth(user[ID].x1,user[ID].y1);}
	/**
	 * Draws a segment from (x1,y1) to (x2,y2) by stepping along the longer axis and stamping a
	 * square at each step. For (0,0) to (4,2), m=0.5 and Math.round gives y values 0,1,1,2,2. A
	 * vertical line is handled separately because the slope would be undefined. When both ends are
	 * equal, one point is drawn.
	 */
	public void drawLine(){
		int xlen=Math.abs(user[ID].x2-user[ID].x1);
		int ylen=Math.abs(user[ID].y2-user[ID].y1);
		int xsign,ysign;
		if(user[ID].x2-user[ID].x1>=0){xsign=1;}else{xsign=-1;}
		if(user[ID].y2-user[ID].y1>=0){ysign=1;}else{ysign=-1;}
		double dx=user[ID].x2-user[ID].x1;
		double dy=user[ID].y2-user[ID].y1;
		if(user[ID].x2==user[ID].x1){
			for(int i=0;i<=ylen;i++){
				final int xt=user[ID].x1;
				final int yt=user[ID].y1+i*ysign;
				drawPointWidth(xt,yt);
			}
		}
		else if(xlen>ylen){
			final double m=dy/dx;
			for(int i=0;i<=xlen;i++){
				final int xt=user[ID].x1+xsign*i;
				final int yt=(int)(Math.round(m*i*xsign)+user[ID].y1);
				drawPointWidth(xt,yt);
			}
		}
		else{
			// In this steep branch x advances by i/m, so (0,0) to (2,4) gives m=2 and x values
			// 0,1,1,2,2. Equal x and y lengths also land here.
			final double m=dy/dx;
			for(int i=0;i<=ylen;i++){
				final int xt=(int)(Math.round(i/m*ysign)+user[ID].x1);
				final int yt=user[ID].y1+ysign*i;
				drawPointWidth(xt,yt);
			}
		}
		// The end point becomes the next start, so repeated calls join into one continuous
		// polyline.
		user[ID].x1=user[ID].x2;
		user[ID].y1=user[ID].y2;
	}
	/**
	 * Writes a square of side 2*brushSize+1 centred on (x,y), skipping the outermost ring of the
	 * canvas. Pixels owned by a different object are always skipped, so strokes never paint over
	 * another object. Each written pixel is staged, queued for update and marks the state as
	 * changed.
	 */
	public void drawPointWidth(int x,int y){
		final Color color=user[ID].currColor;
		final int sound=user[ID].currSound;
		for(int i=-user[ID].brushSize;i<=user[ID].brushSize;i++){
			for(int j=-user[ID].brushSize;j<=user[ID].brushSize;j++){
				final int xt=x+j;
				final int yt=y+i;
				if(xt<=0||yt<=0||xt>=W-1||yt>=H-1){continue;}
				if(canvas[yt][xt]!=-1&&canvas[yt][xt]!=user[ID].currObj){continue;}
				if(user[ID].brushIndex!=0){
					// If an add is pending, the first pixel actually written creates the new
					// object; addObj clears the flag, so one stroke yields one object.
					if(user[ID].pressAddObj){addObj();}
					objCanvas.color[yt][xt]=color;
					objCanvas.sound[yt][xt]=sound;
					canvas[yt][xt]=user[ID].currObj;
					newAreaX[newAreaTail]=xt;
					newAreaY[newAreaTail++]=yt;
					newArea[yt][xt]=true;
					record=true;
				}
				else{
					// eraser: only clears pixels of the current object
					if(canvas[yt][xt]==user[ID].currObj){
						canvas[yt][xt]=-1;
						newAreaX[newAreaTail]=xt;
						newAreaY[newAreaTail++]=yt;
						record=true;
					}
				}
			}
		}
	}
	
	/**
	 * The seed pixel must be unowned, otherwise nothing happens. Filled pixels are staged and
	 * drawn directly on the label with g2d rather than queued for update. Each pixel is marked
	 * visited before it is enqueued, so the queue never holds more than pixel entries.
	 */
	public void fill(){
		final Color color=user[ID].currColor;
		final int sound=user[ID].currSound;
		if(canvas[user[ID].y1][user[ID].x1]!=-1){return;}
		filling=true;
		record=true;
		if(user[ID].pressAddObj){addObj();}
		final int[][] dir={{1,0},{0,1},{-1,0},{0,-1}};
		final int[] xqueue=new int[pixel];
		final int[] yqueue=new int[pixel];
		for(int i=0;i<pixel;i++){
			xqueue[i]=0;
			yqueue[i]=0;
		}
		final int[][] visit=new int[H][W];
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){visit[i][j]=0;}
		}
		int head=0;
		int tail=1;
		int p=1;
		xqueue[0]=user[ID].x1;
		yqueue[0]=user[ID].y1;
		// The seed is set directly without a border check. From it, a 3x3 empty pocket fills in
		// two passes: the four edge neighbours first, then the four corners.
		canvas[user[ID].y1][user[ID].x1]=user[ID].currObj;
		g2d.setColor(color);
		g2d.drawOval(user[ID].x1,user[ID].y1,1,1);
		newArea[user[ID].y1][user[ID].x1]=true;
		objCanvas.color[user[ID].y1][user[ID].x1]=color;
		objCanvas.sound[user[ID].y1][user[ID].x1]=sound;
		visit[user[ID].y1][user[ID].x1]=1;
		// breadth-first flood fill, one ring of the queue per pass
		while(head<tail){
			for(int i=head;i<tail;i++){
				for(int j=0;j<4;j++){
					final int xt=xqueue[i]+dir[j][0];
					final int yt=yqueue[i]+dir[j][1];
					if(xt<=0||yt<=0||xt>=W-1||yt>=H-1){continue;}
					if(visit[yt][xt]!=0){continue;}
					if(canvas[yt][xt]!=-1){continue;}
					canvas[yt][xt]=user[ID].currObj;
					newArea[yt][xt]=true;
					objCanvas.color[yt][xt]=color;
					objCanvas.sound[yt][xt]=sound;
					g2d.setColor(color);
					g2d.drawOval(xt,yt,1,1);
					visit[yt][xt]=1;
					xqueue[p]=xt;
					yqueue[p++]=yt;
				}
			}
			head=tail;
			tail=p;
		}
		repaint();
		filling=false;
		// filling has just been cleared, so this record call can snapshot the completed fill.
		record();
	}
	/**
	 * Returns true when pixel (x,y) belongs to the current object and that object stores, at the
	 * matching local position, the very Color instance held in resetColor; == compares references.
	 * (x,y) must fall inside the object's bounds.
	 */
	public boolean detectRepaint(int x,int y,Color color){
		final int objIndex=user[ID].currObj;
		final int xt=x-obj[objIndex].labelX;
		final int yt=y-obj[objIndex].labelY;
		if(canvas[y][x]==objIndex&&obj[objIndex].color[yt][xt]==resetColor){return true;}
		return false;
	}
	/**
	 * The eraser shares the drawing path, and drawPointWidth takes its erasing branch while
	 * brushIndex is 0.
	 */
	public void erasePoint(){
		drawPoint();
	}
	public void eraseLine(){
		drawLine();
	}
	/**
	 * Claims a free object at the pointer, or near it, for user ID. An object's free flag is
	 * cleared when it is claimed, so no other user can take it. The pixel's sound, when it is not
	 * -1, is played using the object's local offsets.
	 */
	public boolean selectObj(){
		if(ObjCount==0){return false;}
		// A pointer sitting exactly on the right or bottom edge would index past the grid.
		if(user[ID].x1==W||user[ID].y1==H){return false;}
		final int shift=10;
		final int[][] corner={{-1,-1},{1,-1},{1,1},{-1,1}};
		final int[][] dir={{1,0},{0,1},{-1,0},{0,-1}};
		int soundIndex=-1;
		// If the exact pixel belongs to an object that is already taken, the search falls through
		// to the rings below.
		if(canvas[user[ID].y1][user[ID].x1]!=-1){
			final int objIndex=canvas[user[ID].y1][user[ID].x1];
			if(obj[objIndex].free){
				obj[objIndex].free=false;
				user[ID].currObj=canvas[user[ID].y1][user[ID].x1];
				mouse[ID].resetObjIndex(user[ID].currObj);
				int xtt=user[ID].x1-obj[user[ID].currObj].labelX;
				int ytt=user[ID].y1-obj[user[ID].currObj].labelY;
				if(xtt>=0&&xtt<obj[user[ID].currObj].labelW&&ytt>=0&&ytt<obj[user[ID].currObj].labelH){soundIndex=obj[user[ID].currObj].sound[ytt][xtt];}
				if(soundIndex!=-1){playSound(soundIndex,isTemplateObj[user[ID].currObj]);}
				return true;
			}
		}
		// search square rings of growing radius around the point
		for(int i=1;i<shift;i++){
			final int length=2*i;
			for(int j=0;j<4;j++){
				for(int k=0;k<length;k++){
					int xt=user[ID].x1+corner[j][0]*i+dir[j][0]*k;
					int yt=user[ID].y1+corner[j][1]*i+dir[j][1]*k;
					if(xt<0||xt>=W||yt<0||yt>=H||canvas[yt][xt]==-1){continue;}
					int objIndex=canvas[yt][xt];
					if(obj[objIndex].free){
						obj[objIndex].free=false;
						user[ID].currObj=canvas[yt][xt];
						int xtt=xt-obj[user[ID].currObj].labelX;
						int ytt=yt-obj[user[ID].currObj].labelY;
						mouse[ID].resetObjIndex(user[ID].currObj);
						if(xtt>=0&&xtt<obj[user[ID].currObj].labelW&&ytt>=0&&ytt<obj[user[ID].currObj].labelH){soundIndex=obj[user[ID].currObj].sound[ytt][xtt];}
						if(soundIndex!=-1){playSound(soundIndex,isTemplateObj[user[ID].currObj]);}
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Drags movedObj by the vector from (X1,Y1) to (X2,Y2), stopping just before the first step
	 * where any of its pixels would leave the grid or hit another object. For a drag of (10,4),
	 * step i moves (i, floor(0.4i)); if step 5 is blocked, the shift becomes (4,1). A zero-length
	 * drag skips the loop and leaves a zero shift.
	 */
	public void move(int movedObj,int X1,int Y1,int X2,int Y2){
		final int[] xbuffer=new int[pixel];
		final int[] ybuffer=new int[pixel];
		int size=0;
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				if(canvas[i][j]==movedObj){
					xbuffer[size]=j;
					ybuffer[size++]=i;
				}
			}
		}
		int xshift=X2-X1;
		int yshift=Y2-Y1;
		float dx=xshift;
		float dy=yshift;
		float length=Math.max(Math.abs(dx),Math.abs(dy));
		float xslice=dx/length;
		float yslice=dy/length;
		boolean getshift=false;
		for(int i=1;i<=length&&!getshift;i++){
			for(int j=0;j<size&&!getshift;j++){
				int xt=(int)(xbuffer[j]+(Math.floor(xslice*i)));
				int yt=(int)(ybuffer[j]+(Math.floor(yslice*i)));
				if(xt<0||xt>=W||yt<0||yt>=H||canvas[yt][xt]!=-1&&canvas[yt][xt]!=movedObj){
					getshift=true;
					xshift=(int)(Math.floor(xslice*(i-1)));
					yshift=(int)(Math.floor(yslice*(i-1)));
					// With activeMode on, the object that was hit is launched: a drag of (3,4)
					// gives it restRound 5 and a per-round vector of (0.6,0.8), starting from the
					// contact point.
					if(activeMode){//collision
						if(xt>=0&&xt<W&&yt>=0&&yt<H&&canvas[yt][xt]!=-1){
							final int bouncedObj=canvas[yt][xt];
							obj[bouncedObj].restRound=(int)(Math.sqrt((X2-X1)*(X2-X1)+(Y2-Y1)*(Y2-Y1)));
							obj[bouncedObj].X=xt;
							obj[bouncedObj].Y=yt;
							obj[bouncedObj].vecX=((float)(X2-X1)/obj[bouncedObj].restRound);
							obj[bouncedObj].vecY=((float)(Y2-Y1)/obj[bouncedObj].restRound);
						}
					}
				}
			}
		}
		// All old pixels are cleared before any new ones are written, so the object's own
		// overlapping old and new positions are not wiped.
		for(int i=0;i<size;i++){
			int xt=xbuffer[i];
			int yt=ybuffer[i];
			canvas[yt][xt]=-1;
		}
		for(int i=0;i<size;i++){
			int xt=xbuffer[i]+xshift;
			int yt=ybuffer[i]+yshift;
			if(xt<0||xt>=W||yt<0||yt>=H){continue;}
			canvas[yt][xt]=movedObj;
		}
		obj[movedObj].labelX+=xshift;
		obj[movedObj].labelY+=yshift;
		obj[movedObj].setBounds(obj[movedObj].labelX,obj[movedObj].labelY,obj[movedObj].labelW,obj[movedObj].labelH);
		// Advancing the user's start point lets successive drag events chain together.
		user[ID].x1=user[ID].x2;
		user[ID].y1=user[ID].y2;
	}
	/**
	 * Moves movedObj one animation step. It starts from the full integer vector and, if blocked,
	 * cuts the shift back to the last free step. Leaving the grid reverses vecX, or otherwise
	 * vecY; x is tested first, so a corner exit flips only vecX. Hitting another object exchanges
	 * velocities between the two.
	 */
	public void moveAll(int movedObj,int X1,int Y1,int X2,int Y2){
		final int[] xbuffer=new int[pixel];
		final int[] ybuffer=new int[pixel];
		int size=0;
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				if(canvas[i][j]==movedObj){
					xbuffer[size]=j;
					ybuffer[size++]=i;
				}
			}
		}
		float dx=X2-X1;
		float dy=Y2-Y1;
		int xshift=(int)dx;
		int yshift=(int)dy;
		float length=Math.max(Math.abs(dx),Math.abs(dy));
		float xslice=dx/length;
		float yslice=dy/length;
		boolean getshift=false;
		for(int i=1;i<=length&&!getshift;i++){
			for(int j=0;j<size&&!getshift;j++){
				int xt=(int)(xbuffer[j]+(Math.floor(xslice*i)));
				int yt=(int)(ybuffer[j]+(Math.floor(yslice*i)));
				if(xt<0||xt>=W||yt<0||yt>=H||canvas[yt][xt]!=-1&&canvas[yt][xt]!=movedObj){getshift=true;}
				else{continue;}
				xshift=(int)(Math.floor(xslice*(i-1)));
				yshift=(int)(Math.floor(yslice*(i-1)));
				// Unlike move, this does not update the user's start point.
				if(xt<0||xt>=W||yt<0||yt>=H){//bounce at edge of canvas
					obj[movedObj].X=xt;
					obj[movedObj].Y=yt;
					if(xt<0||xt>=W){obj[movedObj].vecX*=-1;}
					else if(yt<0||yt>=H){obj[movedObj].vecY*=-1;}
				}
				else if(canvas[yt][xt]!=-1){//collision
					final int bouncedObj=canvas[yt][xt];
					final int restRound=obj[movedObj].restRound+obj[bouncedObj].restRound;
					final float mass=obj[movedObj].mass+obj[bouncedObj].mass;
					final float m1=obj[movedObj].mass;
					final float m2=obj[bouncedObj].mass;
					final float v1_x=obj[movedObj].vecX;
					final float v1_y=obj[movedObj].vecY;
					final float v2_x=obj[bouncedObj].vecX;
					final float v2_y=obj[bouncedObj].vecY;
					// The mover keeps the share m1/(m1+m2) of the two objects' combined remaining
					// rounds, and the bounced object gets m2/(m1+m2).
					obj[movedObj].restRound=(int)(restRound*(obj[movedObj].mass/mass));
					obj[movedObj].X=xt;
					obj[movedObj].Y=yt;
					// This is a one-dimensional elastic collision applied per axis. With equal
					// masses, m1-m2 is 0 and the two velocities simply swap.
					obj[movedObj].vecX=(v1_x*(m1-m2)+2*m2*v2_x)/mass;
					obj[movedObj].vecY=(v1_y*(m1-m2)+2*m2*v2_y)/mass;
					// The bounced object's share, m2/(m1+m2), of the combined rounds: for example,
					// 30 combined rounds and masses 1 and 2 split as 10 and 20.
					obj[bouncedObj].restRound=(int)(restRound*(obj[bouncedObj].mass/mass));
					obj[bouncedObj].X=xt;
					obj[bouncedObj].Y=yt;
					obj[bouncedObj].vecX=(v2_x*(m2-m1)+2*m1*v1_x)/mass;
					obj[bouncedObj].vecY=(v2_y*(m2-m1)+2*m1*v1_y)/mass;
				}
			}
		}
		
		for(int i=0;i<size;i++){
			int xt=xbuffer[i];
			int yt=ybuffer[i];
			canvas[yt][xt]=-1;
		}
		for(int i=0;i<size;i++){
			int xt=xbuffer[i]+xshift;
			int yt=ybuffer[i]+yshift;
			if(xt<0||xt>=W||yt<0||yt>=H){continue;}
			canvas[yt][xt]=movedObj;
		}
		obj[movedObj].labelX+=xshift;
		obj[movedObj].labelY+=yshift;
		obj[movedObj].setBounds(obj[movedObj].labelX,obj[movedObj].labelY,obj[movedObj].labelW,obj[movedObj].labelH);
	}
	/**
	 * Each call advances every free object that has rounds left. restRound is decremented first
	 * and the target is X + vec*restRound, so each step is shorter than the last. For example, vec
	 * (0.6,0.8) and restRound 5 give a step of (2,3) after truncation.
	 */
	public void active(){
		for(int i=0;i<ObjCount;i++){
			if(obj[i]==null||!obj[i].free){continue;}
			if(obj[i].restRound<=0){continue;}
			obj[i].restRound--;
			int xt1=obj[i].X;
			int yt1=obj[i].Y;
			int xt2=(int)(obj[i].X+obj[i].vecX*obj[i].restRound);
			int yt2=(int)(obj[i].Y+obj[i].vecY*obj[i].restRound);
			moveAll(i,xt1,yt1,xt2,yt2);
			// X and Y are set to the target even when moveAll stopped short or set them at a
			// collision.
			obj[i].X=xt2;
			obj[i].Y=yt2;
		}
	}
	public void zeroAnimator(){
		for(int i=0;i<ObjCount;i++){
			obj[i].restRound=0;
		}
	}
	public void freeObj(){
		for(int i=0;i<ObjCount;i++){
			obj[i].free=true;
		}
	}
	/**
	 * Mass is each object's pixel count on the grid.
	 */
	public void calculateAllObjMass(){
		if(ObjCount==0){return;}
		for(int i=0;i<ObjCount;i++){obj[i].mass=0;}
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				if(canvas[i][j]==-1){continue;}
				int objIndex=canvas[i][j];
				obj[objIndex].mass++;
			}
		}
	}
	public void pressActiveMode(){
		activeMode=!activeMode;
	}
	/**
	 * Sets the sound id that later pixel writes by this user will carry.
	 */
	public void addSound(int soundIndex){
		user[ID].currSound=soundIndex;
	}
	/**
	 * Template objects load from the loaded template's folder through templateSoundFile; other
	 * objects load the soundFile entry as stored, which load prefixes with recordPath. play is
	 * called even after a failed load.
	 */
	public void playSound(int soundIndex,boolean isTemplateObj){
		try{
			if(isTemplateObj){myplayer.load(templatePath+"template"+Integer.toString(nowtemplateID,10)+"/"+templateSoundFile[soundIndex]);}
			else{myplayer.load(soundFile[soundIndex]);}
		}
		catch(UnsupportedAudioFileException|IOException|LineUnavailableException e){
			showMessage("Fail to read sound file",3000);
			System.err.printf("Fail to read sound file.\n");
			e.printStackTrace();
		}
		myplayer.play();
	}
	public void stopSound(){myplayer.stop();}
	/**
	 * Only sets a flag: the next pixel this user writes calls addObj.
	 */
	public void pressAddObj(){
		if(mode==1){showMessage("Adding Object is NOT supported under interaction mode.",2000);return;}
		if(ObjCount>=NUMOFOBJ){showMessage("Number of object has reached the limit.",2000);return;}
		showMessage("Press adding Object",1000);
		user[ID].pressAddObj=true;
	}
	/**
	 * Hands out the next index as the current object. Its component is built later, by writeObj2
	 * or by insertImage.
	 */
	public void addObj(){
		user[ID].currObj=ObjCount;
		ObjCount++;
		mouse[ID].resetObjIndex(user[ID].currObj);
		user[ID].pressAddObj=false;
	}
	/**
	 * Clears both images, the staging arrays and the grid, and arms an object add for user ID
	 * only. Each present user is reset to object 0, which requires their mouse entry to be
	 * non-null.
	 */
	public void reset(){
		clearCanvasLabelG2D();
		clearObjCanvas();
		user[ID].pressAddObj=true;
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				canvas[i][j]=-1;
				newArea[i][j]=false;
				objCanvas.color[i][j]=new Color(0,0,0,0);
				objCanvas.sound[i][j]=-1;
			}
		}
		// Components are removed only if some were built, since obj slots can be null before that.
		if(buildObjCount!=0){
			for(int i=0;i<ObjCount;i++){remove(obj[i]);}
		}
		for(int i=0;i<currUserCnt;i++){
			if(user[i].exist==1){
				user[i].currObj=0;
				mouse[i].resetObjIndex(0);
			}
		}
		setUndoInvalid();
		ObjCount=0;
		buildObjCount=0;
		newAreaTail=0;
		step=0;
		record=false;
		// Every object is non-template again, but nowtemplateID is left unchanged.
		isTemplateObj=new boolean[NUMOFOBJ];
	}
	public void clearObjCanvas(){
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				objCanvas.color[i][j]=new Color(0,0,0,0);
				objCanvas.sound[i][j]=-1;
			}
		}
	}
	/**
	 * clearRect fills with g2d's background, which the constructor set to fully transparent.
	 */
	public void clearCanvasLabelG2D(){
		g2d.clearRect(0,0,W,H);
		repaint();
	}
	public void clearObjLabelG2D(int objIndex){
		obj[objIndex].g2d.clearRect(0,0,obj[objIndex].labelW,obj[objIndex].labelH);
		repaint();
	}
	/**
	 * Rebuilds the component of every object currently selected by a present user. count is
	 * ObjCount+1 because after reset currObj is 0 while ObjCount is 0, so index 0 must still fit.
	 */
	public void writeObj2(){
		NumOfObjOnCanvasLabel=0;
		int count=ObjCount+1;
		boolean[] ObjOnCanvasLabel=new boolean[count];
		for(int i=0;i<count;i++){ObjOnCanvasLabel[i]=false;}
		for(int i=0;i<currUserCnt;i++){
			if(user[i].exist==1&&user[i].currObj!=-1){
				ObjOnCanvasLabel[user[i].currObj]=true;
			}
		}
		for(int objIndex=0;objIndex<count;objIndex++){
			if(!ObjOnCanvasLabel[objIndex]){continue;}
			// bounding box of the object's pixels on the canvas
			int top=H,bottom=0;
			int left=W,right=0;
			boolean checkExistence=false;
			for(int i=0;i<H;i++){
				for(int j=0;j<W;j++){
					if(canvas[i][j]==objIndex){
						checkExistence=true;
						if(i<top){top=i;}
						if(i>bottom){bottom=i;}
						if(j<left){left=j;}
						if(j>right){right=j;}
					}
				}
			}
			if(!checkExistence){continue;}
			// The box is widened by 2 on the bottom and right unless it is near the edge, so that
			// width right-left covers the last column. For example, a single pixel at (10,20)
			// gives a 2x2 component at (10,20).
			if(bottom<H-2){bottom+=2;}
			if(right<W-2){right+=2;}
			// An object whose box is empty after the edge clamps is skipped.
			if(bottom-top<=0||right-left<=0){continue;}
			
			// For an existing component whose box changed, the old pixels still owned are copied
			// from the old local arrays into a new component at the new offset, and the new
			// component replaces the old child.
			if(objIndex<buildObjCount){
				final int prelabelX=obj[objIndex].labelX;
				final int prelabelY=obj[objIndex].labelY;
				final int prelabelW=obj[objIndex].labelW;
				final int prelabelH=obj[objIndex].labelH;
				if(prelabelX!=left||prelabelY!=top||prelabelW!=right-left||prelabelH!=bottom-top){
					Object temp=new Object(left,top,right-left,bottom-top);
					for(int i=0;i<prelabelH;i++){
						for(int j=0;j<prelabelW;j++){
							final int xt=j+prelabelX;
							final int yt=i+prelabelY;
							if(xt<0||yt<0||xt>=W||yt>=H||canvas[yt][xt]!=objIndex){continue;}
							int xtt=xt-left;
							int ytt=yt-top;
							if(xtt<0||ytt<0||xtt>=temp.labelW||ytt>=temp.labelH){continue;}
							temp.color[ytt][xtt]=obj[objIndex].color[i][j];
							temp.sound[ytt][xtt]=obj[objIndex].sound[i][j];
						}
					}
					remove(obj[objIndex]);
					obj[objIndex]=temp;
					this.add(obj[objIndex]);
				}
			}
			else{
				// A new component is built here and counted in buildObjCount. The count only
				// increases, so objects are assumed to reach this branch in index order.
				buildObjCount++;
				obj[objIndex]=new Object(left,top,right-left,bottom-top);
				add(obj[objIndex]);
			}
			writeNew(objIndex,left,top,right,bottom);
		}		
	}
	/**
	 * Moves staged pixels inside the box from objCanvas into the object's local arrays and clears
	 * the staging entry and the newArea flag. Owned pixels that are not staged keep the values the
	 * object already holds.
	 */
	public void writeNew(int objIndex,int left,int top,int right,int bottom){
		for(int i=top;i<bottom;i++){
			for(int j=left;j<right;j++){
				if(canvas[i][j]!=objIndex){continue;}
				int xt=j-left;
				int yt=i-top;
				if(!checkObjBoundary(objIndex,xt,yt)){continue;}
				if(newArea[i][j]){
					obj[objIndex].color[yt][xt]=objCanvas.color[i][j];
					obj[objIndex].sound[yt][xt]=objCanvas.sound[i][j];
					objCanvas.color[i][j]=new Color(0,0,0,0);
					objCanvas.sound[i][j]=-1;
					newArea[i][j]=false;
				}
			}
		}
	}
	
	/**
	 * Copies every owned pixel's colour onto its object's component image and then clears the
	 * label, so the drawing becomes visible only through the components.
	 */
	public void paintAll(){
		if(ObjCount==0){return;}
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				int objIndex=canvas[i][j];
				if(objIndex==-1){continue;}
				int xt=j-obj[objIndex].labelX;
				int yt=i-obj[objIndex].labelY;
				if(!checkObjBoundary(objIndex,xt,yt)){continue;}
				obj[objIndex].g2d.setColor(obj[objIndex].color[yt][xt]);
				obj[objIndex].g2d.drawOval(xt,yt,1,1);
			}
		}
		clearCanvasLabelG2D();
	}
	/**
	 * The reverse of paintAll: it draws every owned pixel on the label and then clears every
	 * component image.
	 */
	public void paintAllBack(){
		if(ObjCount==0){return;}
		for(int i=0;i<H;i++){
			for(int j=0;j<W;j++){
				if(canvas[i][j]==-1){continue;}
				int objIndex=canvas[i][j];
				int xt=j-obj[objIndex].labelX;
				int yt=i-obj[objIndex].labelY;
				if(!checkObjBoundary(objIndex,xt,yt)){continue;}
				g2d.setColor(obj[objIndex].color[yt][xt]);
				g2d.drawOval(j,i,1,1);
			}
		}
		for(int i=0;i<ObjCount;i++){clearObjLabelG2D(i);}
	}
	public boolean checkObjBoundary(int objIndex,int x,int y){
		if(x<0||y<0||x>=obj[objIndex].labelW||y>=obj[objIndex].labelH){return false;}
		return true;
	}
	/**
	 * Picks the stroke for brushes 5 to 9 and draws the segment. Any other index keeps whatever
	 * stroke g2d_t already had.
	 */
	public void stroke(){
		if(user[ID].brushIndex==5){g2d_t.setStroke(new WobbleStroke(10f,3.5f));}
		else if(user[ID].brushIndex==6){g2d_t.setStroke(new BrushStroke(20f,0.6f,0L));}
		else if(user[ID].brushIndex==7){g2d_t.setStroke(new BristleStroke(10f,0.5f));}
		else if(user[ID].brushIndex==8){g2d_t.setStroke(new CalligraphyStroke(15f,2f));}
		else if(user[ID].brushIndex==9){g2d_t.setStroke(new ZigzagStroke(new BasicStroke(5f),15f,7.5f));}
		draw();
	}
	/**
	 * Draws the segment on temp, then stages every pixel near it that differs from the temp
	 * background. The scan covers the segment's box widened by 10 in x and 30 in y and clamped to
	 * the canvas, so (100,100)-(120,110) scans x 90..130 and y 70..140. temp is cleared
	 * afterwards.
	 */
	public void draw(){
		g2d_t.drawLine(user[ID].x1,user[ID].y1,user[ID].x2,user[ID].y2);		
		int xx1=(user[ID].x1<=user[ID].x2)?user[ID].x1:user[ID].x2;
		int xx2=(user[ID].x1>user[ID].x2)?user[ID].x1:user[ID].x2;
		int yy1=(user[ID].y1<=user[ID].y2)?user[ID].y1:user[ID].y2;
		int yy2=(user[ID].y1>user[ID].y2)?user[ID].y1:user[ID].y2;		
		xx1=(xx1-10>=0)?xx1-10:0;
		xx2=(xx2+10<=W-1)?xx2+10:W-1;
		yy1=(yy1-30>=0)?yy1-30:0;
		yy2=(yy2+30<=H-1)?yy2+30:H-1;		
		for(int y=yy1;y<=yy2;y++){
			for(int x=xx1;x<=xx2;x++){
				if(isChanged(x,y)){setObjData(x,y);}
			}
		}
		user[ID].x1=user[ID].x2;
		user[ID].y1=user[ID].y2;
		clearTempCanvas();
	}
	/**
	 * The pen colour is saved and restored so that filling with the background colour does not
	 * change it.
	 */
	public void clearTempCanvas(){
		Color temp=g2d_t.getColor();
		g2d_t.setColor(temp_backgroundcolor);
		g2d_t.fillRect(0,0,W,H);
		repaint();
		g2d_t.setColor(temp);
	}
	/**
	 * A pixel counts as unchanged only if it is exactly the opaque background colour; an
	 * antialiased edge pixel therefore counts as painted.
	 */
	public boolean isChanged(int x,int y){
		int pixel=temp.getRGB(x,y);
		int alpha=(pixel>>24)&0xff;
		int red=(pixel>>16)&0xff;
		int green=(pixel>>8)&0xff;
		int blue=pixel&0xff;
		if(temp_backgroundcolor.equals(Color.WHITE)){
			if(alpha==255&&red==255&&green==255&&blue==255){return false;}
			else{return true;}
		}
		else{
			if(alpha==255&&red==0&&green==0&&blue==0){return false;}
			else{return true;}
		}
	}
	/**
	 * Writes one pixel with the same rules as drawPointWidth: the outer border and pixels owned by
	 * other objects are skipped.
	 */
	public void setObjData(int x,int y){
		if(x<=0||y<=0||x>=W-1||y>=H-1){return;}
		if(canvas[y][x]!=-1&&canvas[y][x]!=user[ID].currObj){return;}
		if(user[ID].pressAddObj){addObj();}
		objCanvas.color[y][x]=user[ID].currColor;
		objCanvas.sound[y][x]=user[ID].currSound;
		canvas[y][x]=user[ID].currObj;
		newAreaX[newAreaTail]=x;
		newAreaY[newAreaTail++]=y;
		newArea[y][x]=true;
		record=true;
	}
	
	/**
	 * The four images are loaded as classpath resources from stampPath.
	 */
	public void loadStamp(){
		try{
		stamp[0]=ImageIO.read(getClass().getResource(stampPath+"circle_black.png"));
		stamp[1]=ImageIO.read(getClass().getResource(stampPath+"circle_white.png"));
		stamp[2]=ImageIO.read(getClass().getResource(stampPath+"donut.png"));
		stamp[3]=ImageIO.read(getClass().getResource(stampPath+"cross.png"));
		}
		catch(IOException e){
			showMessage("Fail to read stamp",3000);
			System.err.printf("Fail to read stamp.\n");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Stamps image brushIndex-11, centred on the pointer, and only where the whole image fits
	 * strictly inside the canvas; otherwise nothing is drawn. A 21x21 image at (50,50) starts at
	 * (40,40), and only fully opaque pixels are written.
	 */
	public void stamp(){
		int stampID=user[ID].brushIndex-11;
		int imageWidth=stamp[stampID].getWidth();
		int imageHeight=stamp[stampID].getHeight();
		int adjustx=imageWidth/2;
		int adjusty=imageHeight/2;
		int left=user[ID].x1-adjustx;
		int up=user[ID].y1-adjusty;
		if(left<=0||left+imageWidth>=W||up<=0||up+imageHeight>=H){return;}
		for(int y=up,iy=0;y<up+imageHeight;y++,iy++){
			for(int x=left,ix=0;x<left+imageWidth;x++,ix++){
				int rgba=stamp[stampID].getRGB(ix,iy);
				Color color=new Color(rgba,true);
				if(color.getAlpha()==255){setObjData_s(x,y,color,user[ID].currSound);}
			}
		}
	}
	/**
	 * Shifts the pixel one step up and to the left; stamp's check that left and up exceed 0 keeps
	 * the result at 0 or above. It does not check the current owner, so stamped pixels take over
	 * pixels of any object.
	 */
	public void setObjData_s(int x,int y,Color color,int sound){
		x--;
		y--;
		if(user[ID].pressAddObj){addObj();}
		objCanvas.color[y][x]=color;
		objCanvas.sound[y][x]=sound;
		canvas[y][x]=user[ID].currObj;
		newAreaX[newAreaTail]=x;
		newAreaY[newAreaTail++]=y;
		newArea[y][x]=true;
		record=true;
	}
	
	/**
	 * A hidden band across the full width, one fifth of the height and vertically centred: with
	 * H=720 it is 144 high at y=288.
	 */
	public void creatMessageLabel(){
		int mH=H/5;
		Message=new JLabel("",JLabel.CENTER);
		Message.setFont(new Font("Tw Cen MT Condensed Extra Bold",Font.BOLD|Font.ITALIC,36));
		Message.setForeground(Color.BLACK);
		Message.setBackground(new Color(220,220,220,220));
		Message.setOpaque(true);
		Message.setBounds(0,H/2-mH/2,W,mH);
		Message.setVisible(false);
		add(Message);
	}
	/**
	 * Each call starts its own one-shot timer, which hides the band and calls unblock after delay
	 * milliseconds.
	 */
	public void showMessage(String text,int delay){
		block();		
		Message.setText(text);
		Message.setVisible(true);
		javax.swing.Timer t=new javax.swing.Timer(delay,new ActionListener(){
			public void actionPerformed(ActionEvent e){
				unblock();
				Message.setText(null);
				Message.setVisible(false);				
			}
		});
		t.setRepeats(false);
		t.start();
	}
	/**
	 * Captures the screen from its origin at sW by sH and writes it under the first unused
	 * numbered name; for example, if ...0.png exists, ...1.png is tried. A 160x90 thumbnail is
	 * then written to small.png, replacing the previous one. mkdir creates only the last folder
	 * level.
	 */
	public void savePicture(){
		memLoading=true;
		BufferedImage savedImage=myRobot.createScreenCapture(new Rectangle(sW,sH));
		String path=picturePath+pictureName+Integer.toString(NUMOFPICTURE,10)+".png";
		File file=new File(path);
		while(file.exists()){
			NUMOFPICTURE++;
			path=picturePath+pictureName+Integer.toString(NUMOFPICTURE,10)+".png";
			file=new File(path);
		}
		file.getParentFile().mkdir();
		try{ImageIO.write(savedImage,"png",file);}
		catch(IOException e){
			showMessage("Fail to save picture",3000);
			System.err.printf("Fail to save picture.\n");
			e.printStackTrace();
		}
		final Image sacledInstence=savedImage.getScaledInstance(asWidth,asHeight,Image.SCALE_AREA_AVERAGING);
		final BufferedImage BufferPIC=new BufferedImage(asWidth,asHeight,BufferedImage.TYPE_INT_ARGB);
		final Graphics ImgResized=BufferPIC.getGraphics();
		ImgResized.drawImage(sacledInstence,0,0,null);
		ImgResized.dispose();
		try{ImageIO.write(BufferPIC,"png",new File(picturePath+"small"+".png"));}
		catch(IOException e){
			showMessage("Fail to save savePicture.",3000);
			System.err.printf("Fail to save savePicture.\n");
			e.printStackTrace();
		}
		memLoading=false;
	}
	/**
	 * Writes only a 160x90 thumbnail, named with untitleProject and tar rather than with
	 * projectName.
	 */
	public void saveProPicture(int tar){
		BufferedImage savedImage=myRobot.createScreenCapture(new Rectangle(sW,sH));
		final Image sacledInstence=savedImage.getScaledInstance(asWidth,asHeight,Image.SCALE_AREA_AVERAGING);
		final BufferedImage BufferPIC=new BufferedImage(asWidth,asHeight,BufferedImage.TYPE_INT_ARGB);
		final Graphics ImgResized=BufferPIC.getGraphics();
		ImgResized.drawImage(sacledInstence,0,0,null);
		ImgResized.dispose();
		String path=projectPath+"untitleProject"+Integer.toString(tar,10)+".png";
		File file=new File(path);
		file.getParentFile().mkdir();
		try{ImageIO.write(BufferPIC,"png",file);}
		catch(IOException e){
			showMessage("Fail to save savePicture.",3000);
			System.err.printf("Fail to save savePicture.\n");
			e.printStackTrace();
		}
	}
	/**
	 * Writes six files: objNumData (ObjCount, then currObj), canvaData (H*W ints, row by row),
	 * objData (the serialized obj array), soundFileData (a count line, then one name per line),
	 * backgroundData (one int) and isTemplate (NUMOFOBJ booleans, then nowtemplateID). load reads
	 * the same formats, then that template's sound names, and expects the same H and W.
	 */
	public void saveProject(int NUMOFPROJECT){
		memLoading=true;
		String dirpath=projectPath+projectName+Integer.toString(NUMOFPROJECT,10);
		File dir=new File(dirpath);
		dir.getParentFile().mkdir();
		dir.mkdir();
		
		// Staged pixels of selected objects are moved into their components before the object
		// array is serialized.
		writeObj2();
		
		// Each file is written in its own try block, so a failure on one is reported and the rest
		// are still attempted.
		try{
			FileOutputStream objNumFile=new FileOutputStream(dirpath+"/objNumData.pita");
			DataOutputStream objNumOutput=new DataOutputStream(objNumFile);
			objNumOutput.writeInt(ObjCount);
			objNumOutput.writeInt(user[ID].currObj);
			objNumOutput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to save objNumData.pita",3000);
			System.err.printf("Fail to save objNumData.pita.\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to save objNumData.pita",3000);
			System.err.printf("Fail to save objNumData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileOutputStream canvaFile=new FileOutputStream(dirpath+"/canvaData.pita");
			DataOutputStream canvaOutput=new DataOutputStream(canvaFile);
			for(int i=0;i<H;i++){
				for(int j=0;j<W;j++){
					canvaOutput.writeInt(canvas[i][j]);
				}
			}
			canvaOutput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to save canvaData.pita",3000);
			System.err.printf("Fail to save canvaData.pita.\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to save canvaData.pita",3000);
			System.err.printf("Fail to save canvaData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileOutputStream objFile=new FileOutputStream(dirpath+"/objData.pita");
			ObjectOutputStream objOutput=new ObjectOutputStream(objFile);
			objOutput.writeObject(obj);
			objOutput.close();
			objFile.close();
		}
		catch(FileNotFoundException e){
			showMessage("Fail to save objData.pita",3000);
			System.err.printf("Fail to save objData.pita.\n");
			e.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to save objData.pita",3000);
			System.err.printf("Fail to save objData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileWriter soundnameFile=new FileWriter(dirpath+"/soundFileData.pita");
			soundnameFile.write(NUMOFSOUND+"\n");
			for(int i=0;i<NUMOFSOUND;i++){
				// Only the base name is stored, and a null entry is written as the text null; load
				// prefixes every name with recordPath.
				soundnameFile.write(new File(String.valueOf(soundFile[i])).getName()+"\n");
			}
			soundnameFile.close();
		}
		catch(IOException e){
			showMessage("Fail to save soundFileData.pita",3000);
			System.err.printf("Fail to save soundFileData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileOutputStream backgroundFile=new FileOutputStream(dirpath+"/backgroundData.pita");
			DataOutputStream backgroundOutput=new DataOutputStream(backgroundFile);
			backgroundOutput.writeInt(backgroundIndex);
			backgroundOutput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to save backgroundData.pita",3000);
			System.err.printf("Fail to save backgroundData.pita.\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to save backgroundData.pita",3000);
			System.err.printf("Fail to save backgroundData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileOutputStream isTemplateFile=new FileOutputStream(dirpath+"/isTemplate.pita");
			DataOutputStream isTemplateOutput=new DataOutputStream(isTemplateFile);
			for(int i=0;i<NUMOFOBJ;i++){isTemplateOutput.writeBoolean(isTemplateObj[i]);}
			isTemplateOutput.writeInt(nowtemplateID);
			isTemplateOutput.close();
		}
		catch(FileNotFoundException e){
			System.err.printf("Fail to save isTemplate.pita.\n");
			showMessage("Fail to save isTemplate.pita",3000);
			e.printStackTrace();
		}
		catch(IOException e){
			System.err.printf("Fail to save isTemplate.pita.\n");
			showMessage("Fail to save isTemplate.pita",3000);
			e.printStackTrace();
		}
		memLoading=false;
	}
	public void load(String dirpath){
		if(!new File(dirpath).exists()){
			showMessage("Path: "+dirpath+" does not exist",3000);
			return;
		}
		// reset runs first, so any file that fails to load leaves that part of the state cleared.
		reset();
		try{
			FileInputStream objNumFile=new FileInputStream(dirpath+"/objNumData.pita");
			DataInputStream objNumInput=new DataInputStream(objNumFile);
			ObjCount=objNumInput.readInt();
			user[ID].currObj=objNumInput.readInt();
			objNumInput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to load objNumData.pita",3000);
			System.err.printf("Fail to load objNumData.pita.\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load objNumData.pita",3000);
			System.err.printf("Fail to load objNumData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileInputStream canvaFile=new FileInputStream(dirpath+"/canvaData.pita");
			DataInputStream canvaInput=new DataInputStream(canvaFile);
			// Reads exactly H*W ints, so the project must have been saved with the same canvas
			// size.
			for(int i=0;i<H;i++){
				for(int j=0;j<W;j++){
					canvas[i][j]=canvaInput.readInt();
				}
			}
			canvaInput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to load canvaData.pita",3000);
			System.err.printf("Fail to load canvaData.pita.\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load canvaData.pita",3000);
			System.err.printf("Fail to load canvaData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileInputStream objFile=new FileInputStream(dirpath+"/objData.pita");
			ObjectInputStream objInput=new ObjectInputStream(objFile);
			// The filter accepts only the listed package patterns, and the trailing !* rejects
			// every other class in the stream.
			objInput.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
				"pita.pc.*;java.lang.*;java.util.*;java.text.*;java.beans.*;java.awt.**;javax.swing.**;javax.accessibility.*;sun.swing.**;sun.awt.**;com.sun.java.swing.**;!*"));
			obj=(Object[])objInput.readObject();
			objInput.close();
			objFile.close();
		}
		catch(FileNotFoundException e){
			showMessage("Fail to load objData.pita",3000);
			System.err.printf("Fail to load objData.pita.\n");
			e.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load objData.pita",3000);
			System.err.printf("Fail to load objData.pita.\n");
			e.printStackTrace();
		}
		catch(ClassNotFoundException e){
			showMessage("Fail to load objData.pita",3000);
			System.err.printf("Fail to load objData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileInputStream soundnameFile=new FileInputStream(dirpath+"/soundFileData.pita");
			DataInputStream soundnameInput=new DataInputStream(soundnameFile);
			BufferedReader br=new BufferedReader(new InputStreamReader(soundnameInput));
			// The sound count from the file replaces NUMOFSOUND, and each name gets recordPath
			// prepended.
			NUMOFSOUND=Integer.parseInt(br.readLine(),10);
			for(int i=0;i<NUMOFSOUND;i++){
				soundFile[i]=recordPath+br.readLine();
			}
			br.close();
		}
		catch(FileNotFoundException e){
			showMessage("Fail to load soundFileData.pita",3000);
			System.err.printf("Fail to load soundFileData.pita.\n");
			e.printStackTrace();
		}
		catch(NumberFormatException e){
			showMessage("Fail to load soundFileData.pita",3000);
			System.err.printf("Fail to load soundFileData.pita.\n");
			e.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load soundFileData.pita",3000);
			System.err.printf("Fail to load soundFileData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileInputStream backgroundFile=new FileInputStream(dirpath+"/backgroundData.pita");
			DataInputStream backgroundInput=new DataInputStream(backgroundFile);
			backgroundIndex=backgroundInput.readInt();
			backgroundInput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to load backgroundData.pita",3000);
			System.err.printf("Fail to load backgroundData.pita.\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load backgroundData.pita",3000);
			System.err.printf("Fail to load backgroundData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileInputStream isTemplateFile=new FileInputStream(dirpath+"/isTemplate.pita");
			DataInputStream isTemplateInput=new DataInputStream(isTemplateFile);
			for(int i=0;i<NUMOFOBJ;i++){isTemplateObj[i]=isTemplateInput.readBoolean();}
			// The template's own sound names, which its objects' sounds index
			if(isTemplateInput.available()>0){nowtemplateID=isTemplateInput.readInt();}
			if(nowtemplateID!=-1){
				BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(templatePath+"template"+Integer.toString(nowtemplateID,10)+"/soundFileData.pita")));
				NUMOFTEMPLATESOUND=Integer.parseInt(br.readLine(),10);
				templateSoundFile=new String[NUMOFTEMPLATESOUND];
				for(int i=0;i<NUMOFTEMPLATESOUND;i++){templateSoundFile[i]=soundPath+br.readLine();}
				br.close();
			}
			isTemplateInput.close();
		}
		catch(FileNotFoundException e){
			showMessage("Fail to load isTemplate.pita",3000);
			System.err.printf("Fail to load isTemplate.pita.\n");
			e.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load isTemplate.pita",3000);
			System.err.printf("Fail to load isTemplate.pita.\n");
			e.printStackTrace();
		}
		
		// The deserialized components are replaced with newly built ones before being painted.
		newLoadObj();
		user[ID].pressAddObj=false;
		// In editor mode the pixels are drawn on the label and an add is armed; in interaction
		// mode the objects get masses, are freed and are rendered through their components.
		if(mode==0){paintAllBack();pressAddObj();}
		else{calculateAllObjMass();freeObj();paintAll();}
		buildObjCount=ObjCount;
		// The file name is built from the index: 3 gives paper03.jpg.
		backgroundFile="paper0"+Integer.toString(backgroundIndex)+".jpg";
		backgroundLabel.reset(backgroundFile);
	}
	/**
	 * After the load, the history is dropped and one baseline snapshot is taken.
	 */
	public void loadProject(int NUMOFPROJECT){
		String dirpath=projectPath+projectName+Integer.toString(NUMOFPROJECT,10);
		load(dirpath);
		setUndoInvalid();
		record=true;
		record();
	}
	/**
	 * Replaces each deserialized object with a newly constructed one at the same bounds, copying
	 * colour and sound only where canvas still names that object, and swaps it in as a child. The
	 * row and column loops stop one short of labelY+labelH-1 and labelX+labelW-1.
	 */
	public void newLoadObj(){
		for(int k=0;k<ObjCount;k++){
			Object temp=new Object(obj[k].labelX,obj[k].labelY,obj[k].labelW,obj[k].labelH);
			int left=obj[k].labelX;
			int right=obj[k].labelX+obj[k].labelW-1;
			int top=obj[k].labelY;
			int bottom=obj[k].labelY+obj[k].labelH-1;
			for(int i=top;i<bottom;i++){
				for(int j=left;j<right;j++){
					if(canvas[i][j]!=k){continue;}
					int xt=j-obj[k].labelX;
					int yt=i-obj[k].labelY;
					temp.color[yt][xt]=obj[k].color[yt][xt];
					temp.sound[yt][xt]=obj[k].sound[yt][xt];
				}
			}
			remove(obj[k]);
			obj[k]=temp;
			add(obj[k]);
		}
	}
	/**
	 * nowtemplateID is set once the template's folder is found; playSound later uses it to locate
	 * template sounds.
	 */
	public void loadTemplate(int templateID){
		String dirpath=templatePath+"template"+Integer.toString(templateID,10);
		if(!new File(dirpath).exists()){
			showMessage("Path: "+dirpath+" doesn't exist.",3000);
			return;
		}
		nowtemplateID=templateID;
		// reset runs after nowtemplateID is set; reset leaves that field as it is.
		reset();
		try{
			FileInputStream soundnameFile=new FileInputStream(dirpath+"/soundFileData.pita");
			DataInputStream soundnameInput=new DataInputStream(soundnameFile);
			BufferedReader br=new BufferedReader(new InputStreamReader(soundnameInput));
			NUMOFTEMPLATESOUND=Integer.parseInt(br.readLine(),10);
			templateSoundFile=new String[NUMOFTEMPLATESOUND];
			for(int i=0;i<NUMOFTEMPLATESOUND;i++){
				templateSoundFile[i]=soundPath+br.readLine();
			}
			br.close();
		}
		catch(FileNotFoundException e){
			showMessage("Fail to load soundFileData.pita",3000);
			System.err.printf("Fail to load soundFileData.pita.\n");
			e.printStackTrace();
		}
		catch(NumberFormatException e){
			showMessage("Fail to load soundFileData.pita",3000);
			System.err.printf("Fail to load soundFileData.pita.\n");
			e.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load soundFileData.pita",3000);
			System.err.printf("Fail to load soundFileData.pita.\n");
			e.printStackTrace();
		}
		try{
			FileInputStream backgroundFile=new FileInputStream(dirpath+"/backgroundData.pita");
			DataInputStream backgroundInput=new DataInputStream(backgroundFile);
			// The template's background index goes into preBackground, and the file name becomes 0
			// plus the index plus .jpg, for example 02.jpg.
			preBackground=backgroundInput.readInt();
			backgroundInput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to load backgroundData.pita",3000);
			System.err.printf("Fail to load backgroundData.pita\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load backgroundData.pita",3000);
			System.err.printf("Fail to load backgroundData.pita.\n");
			e.printStackTrace();
		}
		try{
			// imageNameData holds a count line followed by one image file name per line.
			FileInputStream imageNameFile=new FileInputStream(dirpath+"/imageNameData.pita");
			DataInputStream imageNameInput=new DataInputStream(imageNameFile);
			BufferedReader br=new BufferedReader(new InputStreamReader(imageNameInput));
			NUMOFIMAGE=Integer.parseInt(br.readLine(),10);
			imageName=new String[NUMOFIMAGE];
			for(int i=0;i<NUMOFIMAGE;i++){
				imageName[i]=br.readLine();
			}
			br.close();
		}
		catch(FileNotFoundException e){
			showMessage("Fail to load imageNameData.pita",3000);
			System.err.printf("Fail to load imageNameData.pita.\n");
			e.printStackTrace();
		}
		catch(NumberFormatException e){
			showMessage("Fail to load imageNameData.pita",3000);
			System.err.printf("Fail to load imageNameData.pita.\n");
			e.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load imageNameData.pita",3000);
			System.err.printf("Fail to load imageNameData.pita.\n");
			e.printStackTrace();
		}
		imageXYatDefault=new int[NUMOFIMAGE][2];
		soundID=new int[NUMOFIMAGE];
		try{
			// imageData holds three ints per image: x, y and sound id.
			FileInputStream imageDataFile=new FileInputStream(dirpath+"/imageData.pita");
			DataInputStream imageDataInput=new DataInputStream(imageDataFile);
			for(int i=0;i<NUMOFIMAGE;i++){
				imageXYatDefault[i][0]=imageDataInput.readInt();
				imageXYatDefault[i][1]=imageDataInput.readInt();
				soundID[i]=imageDataInput.readInt();
			}
			imageDataInput.close();
		}
		catch(FileNotFoundException e1){
			showMessage("Fail to load backgroundData.pita",3000);
			System.err.printf("Fail to load backgroundData.pita.\n");
			e1.printStackTrace();
		}
		catch(IOException e){
			showMessage("Fail to load backgroundData.pita",3000);
			System.err.printf("Fail to load backgroundData.pita.\n");
			e.printStackTrace();
		}
		backgroundFile="0"+Integer.toString(preBackground)+".jpg";
		backgroundLabel.reset(backgroundFile);
		// Each insertImage call takes the next index from addObj, so after reset the images become
		// objects 0 to NUMOFIMAGE-1.
		for(int i=0;i<NUMOFIMAGE;i++){
			insertImage(imageName[i],imageXYatDefault[i][0],imageXYatDefault[i][1],soundID[i],templatePath+"template"+Integer.toString(nowtemplateID,10)+"/"+materialPath);
		}
		user[ID].pressAddObj=false;
		ObjCount=NUMOFIMAGE;
		buildObjCount=ObjCount;
		if(mode==0){paintAllBack();pressAddObj();}
		else{calculateAllObjMass();freeObj();paintAll();}
		clearTempCanvas();
		setUndoInvalid();
		record=true;
		record();
		// changeBrush reapplies the current brush, which updates the cursor and, if the mode
		// changed, calls switchMode.
		changeBrush();
	}
	/**
	 * Adds an image file as a new template object. The position and size are scaled from a
	 * 1180x720 layout around the centre: with W=1475, scale 1.25 moves x=790 to
	 * 737+(200*1.25)=987. The component is placed at the scaled position, and its pixels are
	 * written directly into the object rather than staged.
	 */
	public void insertImage(String imageName,int inputx,int inputy,int soundID,String materialFolder){
		double scalex,scaley;
		int centerx,centery;
		int adjustx,adjusty;
		addObj();
		isTemplateObj[user[ID].currObj]=true;
		BufferedImage image=null;
		BufferedImage inputimage=null;
		try{
			inputimage=ImageIO.read(new File(materialFolder+imageName));
		}
		catch(IOException e){
			System.err.printf("Fail to read "+imageName+"\n");
			e.printStackTrace();
		}
		// templates are laid out for a 1180x720 canvas; rescale around the centre
		scalex=(double)W/1180;
		scaley=(double)H/720;
		if(scalex!=1){
			centerx=590;adjustx=(int)((inputx-centerx)*scalex);
			inputx=W/2+adjustx;
		}
		if(scaley!=1){
			centery=360;adjusty=(int)((inputy-centery)*scaley);
			inputy=H/2+adjusty;
		}
		image=new BufferedImage((int)(inputimage.getWidth()*scalex),(int)(inputimage.getHeight()*scaley),BufferedImage.TYPE_4BYTE_ABGR);
		image.createGraphics().drawImage(inputimage,0,0,image.getWidth(),image.getHeight(),0,0,inputimage.getWidth(),inputimage.getHeight(),null);
		obj[user[ID].currObj]=new Object(inputx,inputy,image.getWidth(),image.getHeight());
		add(obj[user[ID].currObj]);
		for(int y=inputy,iy=0;y<inputy+image.getHeight();y++,iy++){
			for(int x=inputx,ix=0;x<inputx+image.getWidth();x++,ix++){
				int rgba=image.getRGB(ix,iy);
				Color color=new Color(rgba,true);
				setObjData_t(x,y,ix,iy,color,soundID);
			}
		}
	}
	/**
	 * Only pixels with alpha of at least 200 become object pixels. The grid position is shifted
	 * one step up and to the left, while the object's local arrays use the unshifted ix and iy.
	 * There is no bounds check, so x-1 and y-1 must fall inside the canvas.
	 */
	public void setObjData_t(int x,int y,int ix,int iy,Color color,int sound){
		x--;
		y--;
		if(color.getAlpha()>=200){
			obj[user[ID].currObj].color[iy][ix]=color;
			obj[user[ID].currObj].sound[iy][ix]=sound;
			newAreaX[newAreaTail]=x;
			newAreaY[newAreaTail++]=y;
			canvas[y][x]=user[ID].currObj;
		}
	}
	/**
	 * A 1 ms one-shot Swing timer runs the work in a later event, after the current one has
	 * returned.
	 */
	public void pressUndo(){		
		loadingTimer=new javax.swing.Timer(1,new ActionListener(){
			public void actionPerformed(ActionEvent e){undo();}
		});
		loadingTimer.setRepeats(false);
		loadingTimer.start();
	}
	public void pressFill(){
		showMessage("Filling",500);
		loadingTimer=new javax.swing.Timer(1,new ActionListener(){
			public void actionPerformed(ActionEvent e){fill();}
		});
		loadingTimer.setRepeats(false);
		loadingTimer.start();
	}
	public void pressSaveProject(int NUMOFPROJECT){
		// The thumbnail is captured before showMessage, so the message band is not in the picture.
		saveProPicture(NUMOFPROJECT);
		showMessage("Saving project",1000);
		loadingTimer=new javax.swing.Timer(1,new ActionListener(){
			public void actionPerformed(ActionEvent e){saveProject(NUMOFPROJECT);}
		});
		loadingTimer.setRepeats(false);
		loadingTimer.start();
	}
	public void pressLoadProject(int tar){
		showMessage("Loading project",1000);
		loadingTimer=new javax.swing.Timer(1,new ActionListener(){
			public void actionPerformed(ActionEvent e){loadProject(tar);}
		});
		loadingTimer.setRepeats(false);
		loadingTimer.start();
	}
	public void pressClear(){
		showMessage("Clear",1000);
		loadingTimer=new javax.swing.Timer(1,new ActionListener(){
			public void actionPerformed(ActionEvent e){reset();}
		});
		loadingTimer.setRepeats(false);
		loadingTimer.start();
	}
	/**
	 * Besides setting memLoading, sends code 5 through the transfer object; unblock sends code 6.
	 */
	public void block(){
		memLoading=true;
		user_transfer.once(5);
		
	}
	public void unblock(){
		memLoading=false;
		user_transfer.once(6);
	}
	
}
