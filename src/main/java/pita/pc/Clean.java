package pita.pc;

import java.io.IOException;
import java.util.TimerTask;

public class Clean extends TimerTask{
	MyLabel main;
	ToolPanel TP;
	int cnt =0 ;
	
	public Clean(MyLabel main, ToolPanel TP){
		this.main = main;
		this.TP = TP;
	}
	
	@Override
	public void run() {
		// Polls once a second until memLoading clears.
		while(main.memLoading){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		// Clear every seted flag, then wait 1.5 s. A user whose flag is still false after the wait
		// is dropped as absent.
		for(int i=0; i<main.NUMOFUSER; i++){
			main.user_receiver.seted[i] = false;
			main.user_receiver.occupied[i] = false;
		}
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		int cnt = 0;
		// Under the label's lock, as the Receiver gives slots to joining phones: a phone that joins
		// while this runs keeps its cursor and board.
		synchronized(main){
			for(int i=0; i<main.NUMOFUSER; i++){
			
				if(main.user_receiver.seted[i]==false && main.user[i].exist==1){
				
					try{
						if(main.user[i].output!=null){
							main.user[i].output.close();
							main.user[i].output = null;
						}
						if( main.user[i].socket!=null ){
							main.user[i].socket.close();
							main.user[i].socket = null;
						}
					}catch(IOException e){
						e.printStackTrace();
					}
				
				
					// The count is decremented and exist is cleared before reset(), once per dropped
					// user.
					main.currUserCnt--;
					main.user[i].exist=0;
				
					main.user[i].reset();
				}
			
				// Boards are removed for absent users and for users not in planeMode.
				if(main.user[i].exist==0 || main.user[i].planeMode==false){
					if(main.user_receiver.board[i]!=null){
						main.remove(main.user_receiver.board[i]);
						main.user_receiver.board[i]=null;
					}
				}

				if(main.user[i].exist==1){
					cnt++;
				}
				else{
					if(main.mouse[i]!=null){
						main.remove(main.mouse[i]);
						main.mouse[i] = null;
					}
				}
			
			}
		}
		
		// Show the removals: in interaction mode nothing else repaints the label.
		main.repaint();
		// Only users with exist still 1 are counted.
		TP.setUserNum(cnt);
	}

}
