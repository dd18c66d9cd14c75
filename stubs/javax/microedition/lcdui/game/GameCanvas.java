/*
 * Stand-in for MIDP 2.0's GameCanvas, ahead of MicroEmulator 2.0.4's own on the classpath of the
 * tests and the start command; never in the MIDlet jar. MicroEmulator's flushGraphics paints
 * through paint at once, and GameScreen's paint runs the game, whose flushGraphics then paints
 * again without end. Here, as on a phone, a flush inside the paint that a flush waits for does not
 * paint again. Only the members that GameScreen uses are here.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;

public abstract class GameCanvas extends Canvas {

    public static final int UP_PRESSED = 1 << Canvas.UP;
    public static final int DOWN_PRESSED = 1 << Canvas.DOWN;
    public static final int LEFT_PRESSED = 1 << Canvas.LEFT;
    public static final int RIGHT_PRESSED = 1 << Canvas.RIGHT;

    private final KeyStates keys = new KeyStates();
    private final boolean suppressKeyEvents;
    private Image buffer;
    private boolean flushing;

    protected GameCanvas(boolean suppressKeyEvents) {
        this.suppressKeyEvents = suppressKeyEvents;
        MIDletBridge.registerGameCanvasKeyAccess(this, keys);
    }

    protected Graphics getGraphics() {
        if (buffer == null) {
            buffer = Image.createImage(getWidth(), getHeight());
        }
        return buffer.getGraphics();
    }

    public void paint(Graphics g) {
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A key pressed since the last call counts once, even if it is already released. */
    public int getKeyStates() {
        synchronized (keys) {
            int states = keys.held | keys.latched;
            keys.latched = 0;
            return states;
        }
    }

    public void flushGraphics() {
        synchronized (keys) {
            if (flushing) {
                return;
            }
            flushing = true;
        }
        try {
            repaint();
            serviceRepaints();
        } finally {
            flushing = false;
        }
    }

    /** MicroEmulator reports game action presses and size changes here. */
    private class KeyStates implements GameCanvasKeyAccess {

        int held, latched;

        public boolean suppressedKeyEvents(GameCanvas canvas) {
            return suppressKeyEvents;
        }

        public synchronized void recordKeyPressed(GameCanvas canvas, int gameAction) {
            held |= 1 << gameAction;
            latched |= 1 << gameAction;
        }

        public synchronized void recordKeyReleased(GameCanvas canvas, int gameAction) {
            held &= ~(1 << gameAction);
        }

        public synchronized void setActualKeyState(GameCanvas canvas, int keyState) {
            held = keyState;
        }

        public void initBuffer() {
            buffer = null;
        }
    }
}
