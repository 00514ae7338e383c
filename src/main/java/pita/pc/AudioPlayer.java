/*
 * Loads a sound file fully into a Clip, then plays, pauses, resumes or stops it. load must run
 * first; until then clip is null and the other methods do nothing. The pause flag lets the STOP
 * listener tell a pause from an end or a stop. Only a STOP that is not a pause calls
 * callBack.setPlayEnable and closes the clip, so after that the sound needs load again.
 */
package pita.pc;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayer {
		AudioInputStream music = null;
		Clip clip = null;
		boolean pause = false;
		callBackInterface callBack;
		
		public void load(String soundPath)
				throws UnsupportedAudioFileException, IOException,
				LineUnavailableException{

			music = AudioSystem.getAudioInputStream(new File(soundPath));
			AudioFormat format = music.getFormat(); 
			DataLine.Info info = new DataLine.Info(Clip.class, format,
					(int) (music.getFrameLength() * format.getFrameSize()));
			clip = (Clip) AudioSystem.getLine(info);
			clip.open(music);
			// the clip holds the whole sound now, so the file is closed
			music.close();
			// callBack is not assigned in this class, so it must be set before the first STOP that
			// is not a pause arrives.
			clip.addLineListener(new LineListener() {
					@Override
					public void update(LineEvent event) {
						if (event.getType().equals(LineEvent.Type.STOP)
								&& pause==false) {
							if(clip!=null)
								callBack.setPlayEnable();
							clip.close();
						}
					}
				});
		}
		public void play() {
			pause = false;
			if(clip!=null){
				clip.setFramePosition(0);
				clip.loop(0);
			}
		}
		public void pause() {
			pause = true;
			if(clip!=null)
				clip.stop();
		}
		public void resume() {
			pause = false;
			if(clip!=null){
				// Setting the position to itself keeps the frame where pause stopped, so loop(0)
				// plays on from there once.
				clip.setFramePosition(clip.getFramePosition());
				clip.loop(0);
			}
		}
		public void stop() {
			if(clip!=null){
				clip.stop();
			}
		}
}
