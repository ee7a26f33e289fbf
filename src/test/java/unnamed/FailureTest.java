/*
 * Checks that the applet reports a bad movie in a message dialog and then winds down: a file that
 * is not there, a file whose first byte is changed, and a movie written with a magic of 0. Each
 * test starts the player through PlayerCase and reads and closes the dialog with dialogSays. It
 * then waits until parts() finds no thread of the movie left.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FailureTest extends PlayerCase {

    /**
     * Returns the first showing MessageDialog among all windows, or null when none is up;
     * dialogSays polls it until one appears.
     */
    private static MessageDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof MessageDialog && w.isShowing()) {
                return (MessageDialog) w;
            }
        }
        return null;
    }

    // Waits for the message dialog, checks its text and closes it with its OK button.
    private static void dialogSays(String text) throws Exception {
        await("a dialog", 5000, () -> null != dialog());
        MessageDialog dialog = dialog();
        Thread.sleep(500); // as a person would, once it has come up
        String said = "";
        for (Component c : dialog.getComponents()) {
            if (c instanceof Label) {
                // The label texts are joined with no separator, so the expected text is found even
                // if it spans labels.
                said += ((Label) c).getText();
            } else if (c instanceof Button) {
                // invokeAndWait returns only after the button has handled the click on the event
                // thread, so the dialog is already closing when the text is checked.
                EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
            }
        }
        assertTrue(said, said.contains(text));
        await("closed", 2000, () -> !dialog.isShowing());
    }

    @Test
    public void aMovieThatIsNotThereGivesTheDialog() throws Exception {
        start(new File("nothere.ztm"));
        dialogSays("nothere.ztm");
        await("its threads end", 5000, () -> 0 == parts());
        // State 2 is what ready() waits for; a movie that failed to open must never reach it.
        assertFalse(2 == player.state);
    }

    @Test
    public void aMovieOfAnotherFormatGivesTheDialog() throws Exception {
        File movie = movie(true);
        byte[] b = Files.readAllBytes(movie.toPath());
        // MovieWriter writes the flags, 6, in the first two bytes, so this makes them 7.
        b[0] = 7;
        Files.write(movie.toPath(), b);
        start(movie);
        dialogSays(I.I_2.I(826));
        await("its threads end", 5000, () -> 0 == parts());
        assertFalse(2 == player.state);
    }

    @Test
    public void aWrongMagicGivesTheDialogAndStopsTheMovieForGood() throws Exception {
        ztmPlayer.soundMode = 1;
        // Magic 0 sits inside the scrambled body after the plain header, so the header still
        // reads, the player gets ready and seekable, and the failure shows only once playback
        // starts.
        ready(movie(true, 160, 0, -1, 0));
        assertTrue(player.seekable);
        player.start_playback();
        dialogSays(I.I_2.I(766));
        await("stopped", 5000, () -> player.failed && 0 == parts());
        assertFalse(player.seekable);
        // After the failure, seekable is cleared and the container is removed from its parent, so
        // the movie cannot be played on.
        assertNull(player.container.getParent());
    }
}
