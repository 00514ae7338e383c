/*
 * Turns one phone user's cursor into painting actions on the shared MyLabel, acting as a mouse for
 * user ID. Each handler maps the user's goX/goY, which are centred with y pointing up, into label
 * pixels. In mode 0, brushIndex picks the tool. In mode 1, a press picks an object, a drag moves
 * it and a release frees it. pickObj carries the pick from press through drag to release.
 */
package pita.pc;

public class DeviceListener{
	MyLabel main;
	boolean pickObj = false;
	int ID;
	public DeviceListener(MyLabel inputpanel, int ID){
		main = inputpanel;
		this.ID = ID;
	}
	
	public void mousePressed( ) {
		if( main.stop==false && checkBoundary1()==true ){
			// For example, with W=800, H=600, goX=100 and goY=50, the point becomes x1=500,
			// y1=250.
			main.user[ID].x1 = main.user[ID].goX + main.W/2;
			main.user[ID].y1 = -main.user[ID].goY + main.H/2;

			// Indexes above 10 are stamps and act on press only; index 10 has no action here.
			if( main.mode==0 && main.user[ID].brushIndex>10){
				main.stamp();
			}
			else if( main.mode==1 ){
				if( pickObj==false )
					pickObj = main.selectObj();
			}
		}
	}
	public void mouseReleased( ){
		// record runs on every release, whatever the mode or pick state.
		main.record();
		if(main.mode==1 && pickObj==true){
			pickObj = false;
			main.obj[main.user[ID].currObj].free = true;
			main.stopSound();
		}
	}
	public void mouseDragged( ) {
		if( main.stop==false && checkBoundary2()==true){
			main.user[ID].x2 = main.user[ID].goX + main.W/2;
			main.user[ID].y2 = -main.user[ID].goY + main.H/2;
			if( main.mode==0 ){
				if( main.user[ID].brushIndex==0 ){
					main.eraseLine();
				}
				else if( main.user[ID].brushIndex==1 ){
					main.pressFill();
				}
				else if( main.user[ID].brushIndex>=2 && main.user[ID].brushIndex<=4 ){
					main.drawLine();
				}
				else if( main.user[ID].brushIndex>=5 && main.user[ID].brushIndex<=9 ){
					main.stroke();
				}
			}
			else if( main.mode==1 ){
				if( pickObj==true ){
					main.obj[main.user[ID].currObj].free = false;
					// move gets both the press point and the current drag point of this user.
					main.move(main.user[ID].currObj, main.user[ID].x1, main.user[ID].y1, main.user[ID].x2, main.user[ID].y2);
				}
			}
		}
	}
	
	public boolean checkBoundary1(){
		// This passes when either the x or the y lies inside the label; both do not have to be
		// inside.
		if( (main.user[ID].x1>=0 && main.user[ID].x1<main.W) ||
			(main.user[ID].y1>=0 && main.user[ID].y1<main.H) )
			return true;
		else return false;
	}
	
	public boolean checkBoundary2(){
		if( (main.user[ID].x2>=0 && main.user[ID].x2<main.W) ||
			(main.user[ID].y2>=0 && main.user[ID].y2<main.H) )
			return true;
		else return false;
	}
}
