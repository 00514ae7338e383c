/*
 * Tests the features that read and write files: templates, project save and load, sound playback,
 * picture saving, and loads of missing projects or templates. It uses the same shared painter
 * through Painter and calls label methods directly inside invokeAndWait, so they run on the event
 * thread. Project folders written by a test are deleted in a finally block, so a failed assertion
 * does not leave them behind for the next run.
 */
package pita.pc;

import static org.junit.jupiter.api.Assertions.*;
import static pita.pc.Painter.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 13, 16 and 18-21: sounds, templates and the files in the working directory. */
class FilesTest {
	MyLabel label;

	@BeforeEach
	void start() throws Exception {
		label = Painter.start();
	}

	/**
	 * Deletes depth first; listFiles gives null for a plain file or a missing path, which ends the
	 * recursion.
	 */
	static void delete(File file) {
		File[] inside = file.listFiles();
		if (inside != null) {
			for (File f : inside) delete(f);
		}
		file.delete();
	}

	@Test
	void templateImagesBecomeObjectsAtRescaledPositionsWithTheirSounds() throws Exception {
		SwingUtilities.invokeAndWait(() -> label.loadTemplate(1));
		assertEquals(3, label.ObjCount);
		assertEquals("00.jpg", label.backgroundLabel.backgroundFile);
		// Template x 540 is rescaled from a 1180-wide layout about its centre 590: at W 1280 this
		// is 640 + (int)(-54.2) = 586.
		int x = label.W / 2 + (int) ((540 - 590) * label.W / 1180.0);
		Object box = label.obj[1];
		assertEquals(x, box.labelX);
		assertEquals(300, box.labelY);
		assertTrue(label.isTemplateObj[1]);
		assertEquals(1, label.canvas[340][x + 40]);
		// The box's sound map holds 1 and object 0's holds 0.
		assertEquals(1, box.sound[40][40]);
		assertEquals(0, label.obj[0].sound[50][50]);
		assertEquals("sound/high.wav", label.templateSoundFile[1]);
		// saved as a project and loaded in a session that has loaded no template, the box still sounds
		try {
			SwingUtilities.invokeAndWait(() -> {
				label.saveProject(8);
				// Wipes the template state so that the loaded project must carry the box's sound
				// itself.
				label.templateSoundFile = null;
				label.nowtemplateID = -1;
				label.loadProject(8);
			});
			choose(label.OPanel.hand);
			assertNotEquals("Fail to read sound file", mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, x + 40, 340));
			mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, x + 40, 340);
		} finally {
			delete(new File("project/untitleProject8"));
		}
	}

	@Test
	void pickingASoundingObjectPlaysItsFileAndItsEndClosesTheClip() throws Exception {
		// The sound is chosen before drawing, so the line, object 0, gets it.
		click(label.OPanel.Sound2);
		stroke(100, 100, 200, 100);
		click(label.OPanel.addObj);
		stroke(600, 500, 700, 500);
		choose(label.OPanel.hand);
		javax.sound.sampled.Clip before = label.myplayer.clip;
		// a press next to the line, with the other object selected, picks the line and its sound
		mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, 150, 104);
		assertNotSame(before, label.myplayer.clip);
		// A short clip may end before this check, so a clip that is already closed also passes.
		assertTrue(waitFor(() -> label.myplayer.clip.isActive() || !label.myplayer.clip.isOpen()));
		// Holds when 1.wav has a 44-byte header and one byte per frame.
		assertEquals(new File("1.wav").length() - 44, label.myplayer.music.getFrameLength());
		assertTrue(waitFor(() -> !label.myplayer.clip.isOpen()), "the end closes the clip");
		mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, 150, 104);
	}

	@Test
	void savedProjectLoadsBackWithCanvasObjectsSoundsAndBackground() throws Exception {
		click(label.OPanel.Sound1);
		stroke(100, 100, 200, 100);
		click(label.OPanel.addObj);
		stroke(100, 300, 200, 300);
		label.backgroundIndex = 5;
		SwingUtilities.invokeAndWait(() -> {
			label.changeBackground();
			label.saveProject(9);
			// Resetting and switching to paper 1 between the save and the load makes the load
			// restore everything itself.
			label.reset();
			label.backgroundIndex = 1;
			label.changeBackground();
		});
		assertEquals(-1, label.canvas[300][150]);
		try {
			SwingUtilities.invokeAndWait(() -> label.loadProject(9));
			assertEquals(2, label.ObjCount);
			assertEquals(0, label.canvas[100][150]);
			assertEquals(1, label.canvas[300][150]);
			assertEquals(java.awt.Color.BLACK, label.obj[1].color[300 - label.obj[1].labelY][50]);
			assertEquals(0, label.obj[0].sound[100 - label.obj[0].labelY][50]);
			assertEquals("record/0.wav", label.soundFile[0]);
			assertEquals("paper05.jpg", label.backgroundLabel.backgroundFile);
			SwingUtilities.invokeAndWait(() -> {
				// A second round trip checks that the sound path survives a project that was
				// itself loaded.
				label.saveProject(9);
				label.loadProject(9);
			});
			assertEquals("record/0.wav", label.soundFile[0], "saved and loaded again");
		} finally {
			delete(new File("project/untitleProject9"));
		}
	}

	@Test
	void savePictureWritesTheNextFreeNumberAndASmallCopy() throws Exception {
		// Finds the first unused number, which is where the save should write.
		int n = 0;
		while (new File("picture/untitlePicture" + n + ".png").exists()) n++;
		File next = new File("picture/untitlePicture" + n + ".png");
		try {
			click(label.OPanel.savePicture);
			BufferedImage picture = ImageIO.read(next);
			assertEquals(1280, picture.getWidth());
			// The small copy is 160 wide, one eighth of the 1280-pixel picture.
			assertEquals(160, ImageIO.read(new File("picture/small.png")).getWidth());
			assertFalse(label.memLoading);
		} finally {
			next.delete();
		}
	}

	@Test
	void missingProjectOrTemplateLeavesTheCanvasAndItsSoundsAsTheyWere() throws Exception {
		SwingUtilities.invokeAndWait(() -> label.loadTemplate(1));
		SwingUtilities.invokeAndWait(() -> label.loadProject(77));
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			label.loadTemplate(77);
			shown[0] = label.Message.getText();
		});
		assertEquals("Path: template/template77 doesn't exist.", shown[0]);
		assertEquals(3, label.ObjCount);
		choose(label.OPanel.hand);
		// Template x 200 rescaled as above, plus 40: at W 1280 this is 640 - 423 + 40 = 257.
		int ball = label.W / 2 + (int) ((200 - 590) * label.W / 1180.0) + 40;
		assertNotEquals("Fail to read sound file", mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, ball, 340),
				"the ball still plays template 1's sound");
		mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, ball, 340);
	}
}
