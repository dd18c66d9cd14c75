/*
 * Starts each test on a new phone and checks the screens around play: the start-up run into the
 * menu, the menu's wrapping highlight with and without a Continue row, the sound screen's volume
 * bar, help, about and exit. Phone.quit runs after each test, so the game loop stops before the
 * next phone starts.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    GameScreen game;

    @After
    public void quit() {
        Phone.quit();
    }

    @Test
    public void startUpShowsLogoTitleSplashThenMenuOnStart() throws Exception {
        game = Phone.launch();
        Vector states = new Vector();
        Vector times = new Vector();
        long begin = System.currentTimeMillis();
        // Samples the state every 10 ms until the menu shows, keeping each new state with the time
        // it was first seen; start-up must finish within 10 s.
        while (game.state != game.stateMenu) {
            if (states.isEmpty() || !states.lastElement().equals(new Integer(game.state))) {
                states.addElement(new Integer(game.state));
                times.addElement(new Long(System.currentTimeMillis() - begin));
            }
            Thread.sleep(10);
            assertTrue(System.currentTimeMillis() - begin < 10000);
        }
        assertEquals("[8, 11, 9]", states.toString());
        // Title time runs from the second state's first sighting to the third's; splash time runs
        // from the third's until the menu is up.
        long title = ((Long) times.elementAt(2)).longValue() - ((Long) times.elementAt(1)).longValue();
        long splash = System.currentTimeMillis() - begin - ((Long) times.elementAt(2)).longValue();
        assertTrue(title > 800 && title < 2500 && splash > 800 && splash < 2500);
        assertEquals(2, game.idx);
        assertTrue(game.savedRecords.isEmpty() && !game.transitioning);
    }

    @Test
    public void menuWrapsFromStartToExitWithoutContinue() {
        game = Phone.start();
        // Rows 2 to 6 cycle: from 2, five DOWNs give 3, 4, 5, 6 and back to 2, and UP from 2 gives
        // 6.
        int[] down = {3, 4, 5, 6, 2};
        for (int i = 0; i < down.length; i++) {
            Phone.action(Canvas.DOWN);
            assertEquals(down[i], game.idx);
        }
        Phone.action(Canvas.UP);
        assertEquals(6, game.idx);
    }

    @Test
    public void menuWrapsFromContinueToExitWhileAGameIsPaused() {
        game = Phone.start();
        Phone.startGame();
        Phone.press(Canvas.KEY_POUND);
        // With a game paused by #, row 1 joins the cycle: UP from 2 gives 1, UP again wraps to 6,
        // and DOWN from 6 returns to 1.
        Phone.action(Canvas.UP);
        assertEquals(1, game.idx);
        Phone.action(Canvas.UP);
        assertEquals(6, game.idx);
        Phone.action(Canvas.DOWN);
        assertEquals(1, game.idx);
    }

    @Test
    public void soundSetsTheVolumeFromZeroToFiveAndDrawsItsBar() {
        game = Phone.start();
        Phone.choose(game.stateSound);
        Phone.waitUntil(() -> game.state == game.stateSound);
        // Volume starts at 5 and is drawn 10 px per step; six LEFTs stop at 0, six RIGHTs stop at
        // 5, and raw key codes 32 and 4 move it one step up and down.
        assertEquals(50, volumeBar());
        for (int i = 0; i < 6; i++) {
            Phone.action(Canvas.LEFT);
        }
        assertEquals(0, volumeBar());
        Phone.action(Canvas.RIGHT);
        Phone.press(32);
        assertEquals(20, volumeBar());
        Phone.press(4);
        assertEquals(10, volumeBar());
        for (int i = 0; i < 6; i++) {
            Phone.action(Canvas.RIGHT);
        }
        assertEquals(50, volumeBar());
        Phone.press(Canvas.KEY_POUND);
        assertEquals(game.stateMenu, game.state);
    }

    /** Width of the volume bar's "on" part, as the sound screen draws it. */
    int volumeBar() {
        // Paints a whole frame into an offscreen image and counts the pixels in its middle row
        // whose colour, with alpha ignored, is exactly 0x00dc00.
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(screen.getGraphics());
        int[] row = new int[game.getWidth()];
        screen.getRGB(row, 0, row.length, 0, game.getHeight() / 2, row.length, 1);
        int width = 0;
        for (int x = 0; x < row.length; x++) {
            if ((row[x] & 0xffffff) == 0x00dc00) {
                width++;
            }
        }
        return width;
    }

    @Test
    public void helpOpensAndGoesBack() {
        game = Phone.start();
        Phone.choose(game.stateHelp);
        assertEquals(game.stateHelp, game.state);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(game.stateMenu, game.state);
    }

    @Test
    public void aboutOpensAndGoesBack() {
        game = Phone.start();
        Phone.choose(game.stateAbout);
        assertEquals(game.stateAbout, game.state);
        Phone.action(Canvas.FIRE);
        assertEquals(game.stateMenu, game.state);
    }

    @Test
    public void exitEndsTheMidlet() {
        game = Phone.start();
        Phone.choose(game.stateExit);
        // Exit must stop the game loop, and the emulator must then no longer have EMidlet as its
        // current MIDlet.
        Phone.waitUntil(() -> !game.running);
        Phone.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof EMidlet));
    }
}
