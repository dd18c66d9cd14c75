/*
 * Stand-in for MIDP 2.0's Sprite, ahead of MicroEmulator 2.0.4's own on the classpath of the tests
 * and the start command; never in the MIDlet jar. MicroEmulator's pixel-level collidesWith throws
 * for any frame past the first of a one-row sheet; this one tests the current frame of each sprite
 * as drawn. Position, size and visibility stay MicroEmulator's Layer's. Only the members that
 * GameScreen uses are here; the reference pixel is the frame's top-left corner.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    // Bit 4 swaps the axes, then bit 2 mirrors across and bit 1 flips down (MIDP's values).
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT90 = 7;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR_ROT270 = 4;

    private Image image;
    private int frameWidth, frameHeight, frame, transform;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        setImage(image, frameWidth, frameHeight);
    }

    public void setImage(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (frame >= getRawFrameCount()) {
            frame = 0;
        }
        setTransform(transform);
    }

    private int getRawFrameCount() {
        return (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
    }

    public final int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        if (frame < 0 || frame >= getRawFrameCount()) {
            throw new IndexOutOfBoundsException("frame " + frame);
        }
        this.frame = frame;
    }

    public void nextFrame() {
        frame = (frame + 1) % getRawFrameCount();
    }

    /** The frame turns about its top-left corner, which stays where it is on screen. */
    public void setTransform(int transform) {
        int oldX = cornerX(this.transform), oldY = cornerY(this.transform);
        this.transform = transform;
        boolean swap = (transform & 4) != 0;
        setSize(swap ? frameHeight : frameWidth, swap ? frameWidth : frameHeight);
        setPosition(getX() + oldX - cornerX(transform), getY() + oldY - cornerY(transform));
    }

    // Where the frame's top-left corner lies in the drawn frame.
    private int cornerX(int t) {
        return (t & 4) != 0 ? ((t & 1) != 0 ? frameHeight : 0) : ((t & 2) != 0 ? frameWidth : 0);
    }

    private int cornerY(int t) {
        return (t & 4) != 0 ? ((t & 2) != 0 ? frameWidth : 0) : ((t & 1) != 0 ? frameHeight : 0);
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            g.drawRegion(image, frameX(), frameY(), frameWidth, frameHeight, transform, getX(), getY(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private int frameX() {
        return (frame % (image.getWidth() / frameWidth)) * frameWidth;
    }

    private int frameY() {
        return (frame / (image.getWidth() / frameWidth)) * frameHeight;
    }

    public final boolean collidesWith(Sprite s, boolean pixelLevel) {
        if (!isVisible() || !s.isVisible()) {
            return false;
        }
        int left = Math.max(getX(), s.getX()), top = Math.max(getY(), s.getY());
        int right = Math.min(getX() + getWidth(), s.getX() + s.getWidth());
        int bottom = Math.min(getY() + getHeight(), s.getY() + s.getHeight());
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = framePixels(), theirs = s.framePixels();
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (opaqueAt(mine, x, y) && s.opaqueAt(theirs, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[] framePixels() {
        int[] pixels = new int[frameWidth * frameHeight];
        image.getRGB(pixels, 0, frameWidth, frameX(), frameY(), frameWidth, frameHeight);
        return pixels;
    }

    // Whether the drawn frame is opaque at the screen point (x, y), found back in the frame.
    private boolean opaqueAt(int[] pixels, int x, int y) {
        int dx = x - getX(), dy = y - getY();
        boolean swap = (transform & 4) != 0;
        int fx = swap ? dy : dx, fy = swap ? dx : dy;
        if ((transform & 2) != 0) {
            fx = frameWidth - 1 - fx;
        }
        if ((transform & 1) != 0) {
            fy = frameHeight - 1 - fy;
        }
        return (pixels[fy * frameWidth + fx] >>> 24) != 0;
    }
}
