/*
 * Drives the shared painter as user 0, the desktop mouse, through the Painter helper. Each test
 * starts from the state that start() leaves: the small brush, a cleared canvas and active mode
 * off. It then sends clicks and mouse events on the event thread and reads the label's ownership
 * map, where each pixel holds an object index or -1 when nothing is drawn there, along with the
 * objects, the undo counter and the status texts. Fill, undo and active motion finish later, so
 * tests poll them with waitFor instead of reading at once.
 */
package pita.pc;

import static org.junit.jupiter.api.Assertions.*;
import static pita.pc.Painter.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import javax.swing.SwingUtilities;

/** Jobs 1-15 and 17: the desktop mouse and the option panel, as user 0. */
class DesktopTest {
	/**
	 * The one shared label; start() hands it back again before every test.
	 */
	MyLabel label;

	@BeforeEach
	void start() throws Exception {
		// Builds the window on the first call only; later calls reset the canvas and the brush.
		label = Painter.start();
	}

	@Test
	void windowCoversTheScreenWithEveryPart() {
		assertEquals(1280, painter.getWidth());
		assertEquals(1024, painter.getHeight());
		assertSame(painter.getContentPane(), label.OPanel.getParent());
		// The tool panel is centred: at the 420-pixel width that ToolPanel gives itself, this
		// expects x 430.
		assertEquals((1280 - painter.TPanel.getWidth()) / 2, painter.TPanel.getX());
		assertEquals(152, painter.backgroundLabel.getY());
		// The exit button sits 55 pixels in from the right edge.
		assertEquals(1280 - 55, painter.exitBtn.getX());
	}

	@Test
	void lineGoesIntoCanvasThenObjectWithOneUndoStep() throws Exception {
		// A horizontal line at row 100 with the small brush; row 110 is far enough below that it
		// stays empty.
		stroke(100, 100, 200, 100);
		assertEquals(0, label.canvas[100][150]);
		assertEquals(-1, label.canvas[110][150]);
		assertNotNull(label.obj[0]);
		// The colour array is indexed from the object's own origin, so canvas point (150, 100) is
		// read at [100 - labelY][150 - labelX].
		assertEquals(Color.BLACK, label.obj[0].color[100 - label.obj[0].labelY][150 - label.obj[0].labelX]);
		// A whole press-drag-release counts as exactly one undo step.
		assertEquals(1, label.step);
		assertEquals("undo: 1", label.TP.undoLabel.getText());
	}

	@Test
	void brushSizesDrawWiderLines() throws Exception {
		stroke(100, 100, 200, 100);
		choose(label.OPanel.large);
		stroke(100, 300, 200, 300);
		// With the small brush, row 103 is outside the line at row 100, but with the large brush,
		// row 305 is inside the line at row 300.
		assertEquals(-1, label.canvas[103][150]);
		assertEquals(0, label.canvas[305][150]);
	}

	@Test
	void eraserClearsOnlyTheCurrentObject() throws Exception {
		stroke(100, 100, 300, 100);
		click(label.OPanel.addObj);
		stroke(150, 200, 150, 300);
		choose(label.OPanel.eraser);
		// The eraser crosses both lines, yet only object 1, the current one, loses pixels.
		stroke(150, 90, 150, 290);
		assertEquals(-1, label.canvas[250][150]);
		assertEquals(0, label.canvas[100][150]);
		// an object erased whole keeps the indices of the others, and its user's redrawn one, counted
		choose(label.OPanel.hand);
		// A press and release on object 0 in hand mode, so the next eraser stroke, which spans
		// that whole line, works on object 0.
		stroke(200, 100, 200, 100);
		choose(label.OPanel.eraser);
		stroke(95, 100, 305, 100);
		choose(label.OPanel.small);
		click(label.OPanel.addObj);
		stroke(400, 400, 500, 400);
		assertEquals(2, label.canvas[400][450], "a new object, not object 1");
		choose(label.OPanel.eraser);
		stroke(395, 400, 505, 400);
		choose(label.OPanel.small);
		stroke(400, 500, 500, 500);
		assertEquals(2, label.canvas[500][450]);
		// Objects 0, 1 and 2 are all still counted, although two of them were erased whole.
		assertEquals(3, label.ObjCount);
	}

	@Test
	void fillFloodsTheEmptyRegionAsOneObject() throws Exception {
		// A closed rectangle from (100, 100) to (300, 200), drawn as object 0; the fill that
		// follows becomes object 1.
		stroke(100, 100, 100, 200, 300, 200, 300, 100, 100, 100);
		click(label.OPanel.addObj);
		choose(label.OPanel.fill);
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		// The fill runs in the background, so a drag in the meantime shows "Filling", and the
		// result is polled below.
		assertEquals("Filling", mouse(MouseEvent.MOUSE_DRAGGED, 201, 150));
		mouse(MouseEvent.MOUSE_RELEASED, 201, 150);
		assertTrue(waitFor(() -> label.canvas[150][200] == 1 && label.step == 2));
		// A point far from the press is filled as well, while the outline keeps object 0.
		assertEquals(1, label.canvas[180][120]);
		assertEquals(0, label.canvas[100][200]);
		assertEquals(-1, label.canvas[400][200], "outside the closed line stays empty");
	}

	@Test
	void eachStrokeBrushLeavesItsOwnMarks() throws Exception {
		Set<Integer> shapes = new HashSet<>();
		javax.swing.AbstractButton[] brushes = { label.OPanel.wobble, label.OPanel.brush, label.OPanel.bristle,
				label.OPanel.calligraphy, label.OPanel.zigzag };
		// Each brush draws the same bent line in its own band, 100 rows apart, and the window of
		// rows y-30 to y+40 never reaches the next band.
		for (int k = 0; k < brushes.length; k++) {
			choose(brushes[k]);
			int y = 100 + 100 * k;
			stroke(100, y, 130, y, 160, y + 5, 200, y + 10);
			int owned = 0;
			StringBuilder rows = new StringBuilder();
			for (int i = y - 30; i < y + 40; i++) {
				for (int j = 80; j < 220; j++) {
					if (label.canvas[i][j] == 0) {
						owned++;
						// The pattern is recorded relative to the band's row, so equal marks give
						// equal strings in any band.
						rows.append(i - y).append(',').append(j).append(' ');
					}
				}
			}
			assertTrue(owned > 40, brushes[k].getText() + " left " + owned + " pixels");
			shapes.add(rows.toString().hashCode());
		}
		// Five distinct hashes: no two brushes left the same pixel pattern.
		assertEquals(5, shapes.size());
	}

	@Test
	void stampIsCentredOnThePress() throws Exception {
		choose(label.OPanel.stamp4);
		mouse(MouseEvent.MOUSE_PRESSED, 400, 300);
		mouse(MouseEvent.MOUSE_RELEASED, 400, 300);
		// Pixel (399, 299) touches the press point, the corner 15 pixels up and left stays empty,
		// and 40 pixels to the right lies outside the stamp.
		assertEquals(0, label.canvas[299][399]);
		assertEquals(-1, label.canvas[285][385], "the cross leaves its corners empty");
		assertEquals(-1, label.canvas[300][440]);
	}

	@Test
	void addObjectStartsANewObjectAndIsRefusedInInteractionModeAndAtTheLimit() throws Exception {
		stroke(100, 100, 200, 100);
		click(label.OPanel.addObj);
		stroke(100, 200, 200, 200);
		assertEquals(1, label.canvas[200][150]);
		assertEquals(1, label.user[0].currObj);
		assertEquals("user0 obj1", label.mouse[0].tl.getText());
		// Forces the limit without drawing that many objects, then puts back the real count of 2.
		label.ObjCount = label.NUMOFOBJ;
		assertEquals("Number of object has reached the limit.", click(label.OPanel.addObj));
		label.ObjCount = 2;
		choose(label.OPanel.hand);
		assertEquals("Adding Object is NOT supported under interaction mode.", click(label.OPanel.addObj));
		// A refused add leaves the flag unset, so the next stroke does not start a new object.
		assertFalse(label.user[0].pressAddObj);
	}

	@Test
	void undoStepsBackAndIsRefusedInInteractionMode() throws Exception {
		stroke(100, 100, 200, 100);
		stroke(100, 200, 200, 200);
		click(label.OPanel.undo);
		// Undo finishes later, so the test polls until the second line is gone; the counter drops
		// from 2 to 1.
		assertTrue(waitFor(() -> label.canvas[200][150] == -1));
		assertEquals(0, label.canvas[100][150]);
		assertEquals("undo: 1", label.TP.undoLabel.getText());
		choose(label.OPanel.hand);
		int step = label.step;
		click(label.OPanel.undo);
		// Waits, then flushes the event queue, so that a late undo would have shown up in step.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(step, label.step, "refused");
		assertEquals(0, label.canvas[100][150]);
	}

	@Test
	void clearEmptiesCanvasAndObjects() throws Exception {
		stroke(100, 100, 200, 100);
		click(label.OPanel.clear);
		assertEquals(0, owned(0));
		assertEquals(0, label.ObjCount);
		// obj[0] is still referenced after the clear, but it is no longer a child of the label.
		assertNotSame(label, label.obj[0].getParent(), "the object's label is removed");
	}

	@Test
	void backgroundButtonLoadsTheChosenPaper() throws Exception {
		int before = painter.backgroundLabel.background.getRGB(5, 5);
		SwingUtilities.invokeAndWait(() -> label.OPanel.background2.setSelected(true));
		click(label.OPanel.changeBackground);
		assertEquals("paper03.jpg", painter.backgroundLabel.backgroundFile);
		// Assumes the two papers differ at pixel (5, 5).
		assertNotEquals(before, painter.backgroundLabel.background.getRGB(5, 5));
	}

	@Test
	void handSwitchesModesAndBackTakesANewBaseline() throws Exception {
		choose(label.OPanel.hand);
		choose(label.OPanel.small);
		// Choosing hand and then a brush before any stroke leaves editor mode showing.
		assertEquals("editor mode", label.TP.modeLabel.getText(), "hand then a brush before any drawing");
		stroke(100, 100, 200, 100);
		choose(label.OPanel.hand);
		assertEquals(1, label.mode);
		assertEquals("interaction mode", label.TP.modeLabel.getText());
		// In interaction mode the canvas pixel is fully transparent, while the object's own image
		// holds the black line.
		assertEquals(0, label.bufferedimage.getRGB(150, 100) >>> 24, "the canvas image gives its pixels up");
		assertEquals(Color.BLACK.getRGB(), label.obj[0].bufferedimage.getRGB(150 - label.obj[0].labelX, 100 - label.obj[0].labelY));
		choose(label.OPanel.small);
		assertEquals(0, label.mode);
		assertEquals("editor mode", label.TP.modeLabel.getText());
		// Returning to editor mode fills the undo slot for the current step; slots are reused
		// modulo NUMOFSTAGE.
		assertTrue(label.pre[label.step % label.NUMOFSTAGE].valid);
	}

	@Test
	void dragMovesThePickedObjectUntilItMeetsAnother() throws Exception {
		stroke(100, 100, 100, 200);
		click(label.OPanel.addObj);
		stroke(300, 100, 300, 200);
		choose(label.OPanel.hand);
		// A press 5 pixels right of the line at x 300 picks object 1 and moves it 95 pixels right,
		// so it covers x 396.
		stroke(305, 150, 400, 150);
		assertEquals(1, label.canvas[150][396]);
		assertEquals(-1, label.canvas[150][300]);
		stroke(400, 150, 0, 150);
		// Dragging far left stops object 1 two pixels short of object 0's line at x 100.
		assertEquals(1, label.canvas[150][102], "stops next to object 0");
		assertEquals(0, label.canvas[150][100]);
	}

	@Test
	void activeModePushesTheObjectThatIsHit() throws Exception {
		stroke(100, 100, 100, 200);
		click(label.OPanel.addObj);
		stroke(300, 100, 300, 200);
		choose(label.OPanel.hand);
		click(label.OPanel.active);
		assertTrue(label.activeMode);
		// The stroke runs from object 0 through object 1 at x 300.
		stroke(100, 150, 500, 150);
		assertTrue(label.obj[1].restRound > 0, "object 1 was pushed");
		// After the stroke ends, object 1 keeps moving right on its own.
		assertTrue(waitFor(() -> label.obj[1].labelX > 310), "object 1 moves on by itself");
	}
}
