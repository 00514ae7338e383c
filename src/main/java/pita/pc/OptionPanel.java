/*
 * The left-hand control column. It holds radio groups for brush, background, project slot and
 * template slot, plus buttons that each call one MyLabel action. Every button uses this panel as
 * its listener, and actionPerformed branches on the event source. In this file only the project
 * and template groups are read, when their load buttons are pressed; the radio buttons themselves
 * have no listener. label must be set before any button is pressed, since every action goes
 * through it.
 */
package pita.pc;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.Timer;

public class OptionPanel extends JPanel implements ActionListener{
	/**
	 * Assigned from outside after construction; every button press uses it.
	 */
	MyLabel label;
	
	Timer messageTimer;
	
	JRadioButton small = new JRadioButton("small");
	JRadioButton medium = new JRadioButton("medium");
	JRadioButton large = new JRadioButton("large");
	JRadioButton fill = new JRadioButton("fill");
	JRadioButton eraser = new JRadioButton("eraser");
	
	JRadioButton hand = new JRadioButton("hand");
	JRadioButton wobble = new JRadioButton("wobble");
	JRadioButton brush = new JRadioButton("brush");
	JRadioButton bristle = new JRadioButton("bristle");
	JRadioButton calligraphy = new JRadioButton("calligraphy");
	JRadioButton zigzag = new JRadioButton("zigzag");
	JRadioButton watercolor = new JRadioButton("watercolor");
	JRadioButton stamp1 = new JRadioButton("stamp1");
	JRadioButton stamp2 = new JRadioButton("stamp2");
	JRadioButton stamp3 = new JRadioButton("stamp3");
	JRadioButton stamp4 = new JRadioButton("stamp4");
	/**
	 * Sixteen brush and stamp options share one group, so only one can be selected at a time.
	 */
	ButtonGroup BrushGroup = new ButtonGroup();
	
	JRadioButton background0;
	JRadioButton background1;
	JRadioButton background2;
	/**
	 * Three background choices in one group; background0 starts selected.
	 */
	ButtonGroup BackgroundGroup;
	JButton changeBrush;
	JButton changeBackground;
	
	JButton clear;
	JButton changeColor;
	JButton addObj;
	JButton Sound1;
	JButton Sound2;
	JButton undo;
	
	JButton savePicture;
	JButton saveProject;
	JButton loadProject;
	/**
	 * Holds the five project-slot buttons in a single row, so they fill one cell of the column.
	 */
	JPanel ProjectNum;
	JRadioButton Num1;
	JRadioButton Num2;
	JRadioButton Num3;
	JRadioButton Num4;
	JRadioButton Num5;
	/**
	 * Picks the slot that load project reads, numbered 1 to 5; 1 starts selected.
	 */
	ButtonGroup NumGroup;
	
	JButton active;
	
	JButton loadTemplate;
	/**
	 * Same layout as ProjectNum, for picking the template slot.
	 */
	JPanel templateID;
	JRadioButton ID1;
	JRadioButton ID2;
	JRadioButton ID3;
	JRadioButton ID4;
	JRadioButton ID5;
	ButtonGroup IDGroup;
	
	public OptionPanel(){
		
		BrushGroup.add(small);
		BrushGroup.add(medium);
		BrushGroup.add(large);
		BrushGroup.add(fill);
		BrushGroup.add(eraser);
		
		BrushGroup.add(hand);
		BrushGroup.add(wobble);
		BrushGroup.add(brush);
		BrushGroup.add(bristle);
		BrushGroup.add(calligraphy);
		BrushGroup.add(zigzag);
		BrushGroup.add(watercolor);
		BrushGroup.add(stamp1);
		BrushGroup.add(stamp2);
		BrushGroup.add(stamp3);
		BrushGroup.add(stamp4);
		// Selecting through the model marks small as the starting choice without firing a button
		// action.
		BrushGroup.setSelected(small.getModel(), true);
		
		background0 = new JRadioButton("background0");
		background1 = new JRadioButton("background1");
		background2 = new JRadioButton("background2");
		BackgroundGroup = new ButtonGroup();
		BackgroundGroup.add(background0);
		BackgroundGroup.add(background1);
		BackgroundGroup.add(background2);
		BackgroundGroup.setSelected(background0.getModel(), true);
		
		changeBrush = new JButton("brush");
		changeBrush.addActionListener(this);

		changeBackground = new JButton("background");
		changeBackground.addActionListener(this);
		
		changeColor = new JButton("color");
		changeColor.addActionListener(this);

		Sound1 = new JButton("sound1");
		Sound1.addActionListener(this);
		Sound2 = new JButton("sound2");
		Sound2.addActionListener(this);
		
		addObj = new JButton("addObj");
		addObj.addActionListener(this);
		
		undo = new JButton("undo");
		undo.addActionListener(this);
		
		clear = new JButton("clear");
		clear.addActionListener(this);
		
		savePicture = new JButton("save picture");
		savePicture.addActionListener(this);
		
		saveProject = new JButton("save project");
		saveProject.addActionListener(this);
		loadProject = new JButton("load project");
		loadProject.addActionListener(this);
		
		ProjectNum = new JPanel();
		Num1 = new JRadioButton("1");
		Num2 = new JRadioButton("2");
		Num3 = new JRadioButton("3");
		Num4 = new JRadioButton("4");
		Num5 = new JRadioButton("5");
		NumGroup = new ButtonGroup();
		NumGroup.add(Num1);
		NumGroup.add(Num2);
		NumGroup.add(Num3);
		NumGroup.add(Num4);
		NumGroup.add(Num5);
		NumGroup.setSelected(Num1.getModel(), true);
		// One row of five puts the slot buttons side by side inside one grid cell.
		ProjectNum.setLayout( new GridLayout(1, 5) );
		ProjectNum.add(Num1);
		ProjectNum.add(Num2);
		ProjectNum.add(Num3);
		ProjectNum.add(Num4);
		ProjectNum.add(Num5);
		
		active = new JButton("active");
		active.addActionListener(this);
		
		loadTemplate = new JButton("loadTemplate");
		loadTemplate.addActionListener(this);
		templateID = new JPanel();
		ID1 = new JRadioButton("1");
		ID2 = new JRadioButton("2");
		ID3 = new JRadioButton("3");
		ID4 = new JRadioButton("4");
		ID5 = new JRadioButton("5");
		IDGroup = new ButtonGroup();
		IDGroup.add(ID1);
		IDGroup.add(ID2);
		IDGroup.add(ID3);
		IDGroup.add(ID4);
		IDGroup.add(ID5);
		IDGroup.setSelected(ID1.getModel(), true);
		templateID.setLayout( new GridLayout(1, 5) );
		templateID.add(ID1);
		templateID.add(ID2);
		templateID.add(ID3);
		templateID.add(ID4);
		templateID.add(ID5);

		
		// The grid has 35 rows and one column, and 34 components are added below, so the last row
		// stays empty. Each control gets one thirty-fifth of the height, about 17 pixels on a
		// 600-high panel.
		setLayout( new GridLayout(35,1) );
		
		// The order of the add calls sets the top-to-bottom order of the controls.
		add(changeColor);
		add(changeBrush);
		add(small);
		add(medium);
		add(large);
		add(fill);
		add(eraser);
		
		add(hand);
		add(wobble);
		add(brush);
		add(bristle);
		add(calligraphy);
		add(zigzag);
		add(watercolor);
		add(stamp1);
		add(stamp2);
		add(stamp3);
		add(stamp4);
		
		add(changeBackground);
		add(background0);
		add(background1);
		add(background2);
		add(Sound1);
		add(Sound2);
		add(addObj);
		add(undo);
		add(clear);
		add(savePicture);
		add(saveProject);
		add(loadProject);
		add(ProjectNum);
		add(active);
		add(loadTemplate);
		// The project and template selectors come right after their buttons, so each selector sits
		// just under its action.
		add(templateID);

	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// The panel acts as user 0, like the desktop mouse.
		label.ID=0;
		// Only one branch runs per event, matched by which component fired it.
		if( event.getSource()==changeColor ){
			label.changeColor_mouse();
		}
		else if( event.getSource()==changeBrush ){
			label.changeBrush_mouse();
		}
		else if( event.getSource()==changeBackground ){
			label.changeBackground_mouse();
		}
		else if( event.getSource()==Sound1 ){
			// addSound takes 0 for sound1 and 1 for sound2.
			label.addSound(0);
		}
		else if( event.getSource()==Sound2 ){
        	label.addSound(1);
        }
		else if( event.getSource()==addObj ){
			label.pressAddObj();
		}
		else if( event.getSource()==undo ){
			label.pressUndo();
		}
		else if( event.getSource()==clear ){
			// clear calls the label's reset with no confirmation.
			label.reset();
		}
		else if( event.getSource()==savePicture ){
			label.savePicture();
		}
		else if( event.getSource()==saveProject ){
			// Saving always passes 0, while loading reads slot 1 to 5 from NumGroup.
			label.pressSaveProject(0);
		}
		else if( event.getSource()==loadProject ){
			// The final else maps to 5, which also covers a missing selection. The group starts
			// with 1 selected, and a ButtonGroup keeps one button selected after that.
			ButtonModel selected = NumGroup.getSelection();
			int proID = 1;
			if( selected==Num1.getModel() ){
				proID = 1;
			}
			else if( selected==Num2.getModel() ){
				proID = 2;
			}
			else if( selected==Num3.getModel() ){
				proID = 3;
			}
			else if( selected==Num4.getModel() ){
				proID = 4;
			}
			else{
				proID = 5;
			}
			// For example, if Num3 is chosen, pressLoadProject gets 3.
			label.pressLoadProject(proID);
		}
		else if( event.getSource()==active ){
			label.pressActiveMode();
		}
		else if( event.getSource()==loadTemplate ){
			ButtonModel selected = IDGroup.getSelection();
			// This local int hides the templateID panel field inside this branch.
			int templateID = 1;
			if( selected==ID1.getModel() ){
				templateID = 1;
			}
			else if( selected==ID2.getModel() ){
				templateID = 2;
			}
			else if( selected==ID3.getModel() ){
				templateID = 3;
			}
			else if( selected==ID4.getModel() ){
				templateID = 4;
			}
			else{
				// As with projects, anything other than ID1 to ID4 falls through to 5.
				templateID = 5;
			}
			// The chosen template number, 1 to 5, goes to loadTemplate.
			label.loadTemplate(templateID);
		}
	}
}
