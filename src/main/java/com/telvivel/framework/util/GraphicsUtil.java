package com.telvivel.framework.util;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Assorted graphics routines.
 *
 */
public class GraphicsUtil {
    /**
     * Single instance used only to reach getClass() for resource lookups from static code.
     */
    private static GraphicsUtil instance = new GraphicsUtil();

    /**
     * Convenience method for drawing a string with a shadow
     *
     * @param g      the graphics context to draw the text into
     * @param str    the string to draw
     * @param x      the x coordinate of the text
     * @param y      the y coordinate of the text
     * @param anchor the text anchor
     * @param color  the color of the text to draw
     * @param shadow the color of the shadow to draw
     */
    public static void drawShadowString(
        Graphics g, String str, int x, int y, int anchor, int color, int shadow) {
        // The shadow is drawn first, one pixel down and right, so the main text drawn after it
        // covers it.
        g.setColor(shadow);
        g.drawString(str, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Returns the text between the n-th pair of square brackets, or an empty
     * string if there is no such pair.
     */
    public static String getBracketToken(String src, int in_SerialNo) {
        int nBracketA = 0;
        int nBracketB = 0;
        String pTemp = null;
        for (int i = 0; i < in_SerialNo; i++) {
            // Each pass moves to the next pair: the "]" search always starts past the previous
            // "]". For "[0][1]" and n = 2, pass one gives 0 and 2, pass two gives 3 and 5,
            // returning "1".
            nBracketA = src.indexOf("[", nBracketB);
            nBracketB = src.indexOf("]", nBracketB + 1);
        }
        if (nBracketA >= 0 && nBracketB >= 0) {
            pTemp = src.substring(nBracketA + 1, nBracketB);
        } else {
            pTemp = "";
        }
        return pTemp;
    }

    static InputStream resourceStream = null;
    static Image lastImage = null;

    /**
     * The resource holds several images, each prefixed by a 4-byte big-endian length. The stream
     * stays open between calls until endp is true, so images must be requested in file order.
     */
    public static Image loadImage(String resourceName, boolean endp) {
        // 加载图片文件，如果请求的图片是第一张，图片文件流将被打开；
        // 若endp标志为真，图片流将在读取后被关闭，否则请求此文件中的下一张图片时将继续使用此图片流
        lastImage = null;
        if (resourceStream == null) {
            resourceStream = instance.getClass().getResourceAsStream(resourceName);
        }
        byte[] imageBytes;
        try {
            // Length prefix, e.g. bytes 00 00 01 02 give 258.
            int nBytes = (((resourceStream.read() & 0xff) << 24)
                + ((resourceStream.read() & 0xff) << 16)
                + ((resourceStream.read() & 0xff) << 8)
                + (resourceStream.read() & 0xff));
            imageBytes = new byte[nBytes];
            new DataInputStream(resourceStream).readFully(imageBytes, 0, nBytes);
            if (endp) {
                resourceStream.close();
                resourceStream = null;
            }
        } catch (Exception ex) {
            if (resourceStream != null) {
                try {
                    resourceStream.close();
                } catch (Exception closeEx) {
                }
            }
            resourceStream = null;
            imageBytes = null;
            ex.printStackTrace();
            return null;
        }
        lastImage = Image.createImage(imageBytes, 0, imageBytes.length);
        return lastImage;
    }
}
