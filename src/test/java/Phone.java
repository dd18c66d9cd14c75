import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the game on MicroEmulator's headless phone, presses its keys and waits on its state. */
class Phone {

    static GameScreen game;

    /** A new phone, with an empty record store, starts EMidlet; returns once the game shows. */
    static GameScreen launch() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "EMidlet"});
        return shown();
    }

    /** As launch, and returns once the menu shows. */
    static GameScreen start() {
        launch();
        return menu();
    }

    /** The phone starts EMidlet again, on the same record store, as its launcher does. */
    static GameScreen restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        shown();
        return menu();
    }

    private static GameScreen shown() {
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof EMidlet
                && display().getCurrent() instanceof GameScreen);
        game = (GameScreen) display().getCurrent();
        return game;
    }

    private static GameScreen menu() {
        waitUntil(() -> game.state == game.stateMenu);
        return game;
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
    }

    static void action(int gameAction) {
        game.keyPressed(game.getKeyCode(gameAction));
    }

    /** Holds a game action down on the phone's keypad for a while. */
    static void hold(int gameAction, long millis) throws InterruptedException {
        DisplayAccess keypad = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keypad.keyPressed(game.getKeyCode(gameAction));
        Thread.sleep(millis);
        keypad.keyReleased(game.getKeyCode(gameAction));
    }

    /** Moves the menu's highlight to the row and opens it. */
    static void choose(int row) {
        while (game.idx != row) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    static void startGame() {
        choose(2);
        waitUntil(() -> game.state == game.stateGame && game.hero != null);
        // The menu's last repaint may still run a game pass beside the game's loop.
        game.serviceRepaints();
    }

    /** Ends the game as EXIT does, so that its loop stops before the next phone starts. */
    static void quit() {
        if (game != null && game.running) {
            game.state = game.stateExit;
            game.repaint();
            waitUntil(() -> !game.running);
        }
        game = null;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
