import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sprite and bitmap-font engine. One instance holds one sprite block of a resource pack, in
 * the little-endian format that WordGameCanvas parses into Object[] slots (parseLevel):
 * modules (image rectangles), placements (a module or a nested frame at an offset, with flip
 * flags), frames (runs of placements), animation frames, animations and an optional paletted PNG.
 * A font is a sprite whose frame 0 holds one placement per glyph; fontData maps a character to
 * its glyph. Without image data a sprite draws nothing but all sizes still measure.
 */
public final class Sprite
{
    // Widest line of the last measured text, and its full height.
    public static int textWidth;
    public static int textHeight;

    // 256-byte character to glyph map (from /font.bin), and the gap between text lines.
    public byte[] fontData;
    public int lineSpacing;

    private int moduleCount;
    private byte[] moduleX = new byte[0], moduleY = new byte[0], moduleW = new byte[0], moduleH = new byte[0];
    private byte[] placeModule = new byte[0], placeX = new byte[0], placeY = new byte[0], placeFlags = new byte[0];
    private byte[] frameCount = new byte[0], frameRects = new byte[0];
    private int[] frameFirst = new int[0];
    private byte[] animFrameId = new byte[0], animTime = new byte[0], animX = new byte[0], animY = new byte[0], animFlags = new byte[0];
    private byte[] animCount;
    private int[] animFirst;
    private int[] animPos, animTicks;
    private boolean[] animPlaying;
    private Image[] images;
    private int palette;

    // Drawing target and the measuring pass of getFrameRect (one paint thread, as in WordGameCanvas).
    private static Graphics target;
    private static boolean measuring;
    private static int minX, minY, maxX, maxY;

    // Flag bits 1 h-flip, 2 v-flip, 4 swap axes, as MIDP 2 drawRegion transforms.
    private static final int[] TRANSFORMS = { 0, 2, 1, 3, 4, 6, 5, 7 };

    private static int u16(byte[] d, int p)
    {
        return (d[p] & 0xFF) + ((d[p + 1] & 0xFF) << 8);
    }

    /** Parses the block at offset; a read error leaves the sprite partly filled. */
    public void load(byte[] d, int offset)
    {
        try
        {
            int p = offset + 2;
            int flags = (d[p] & 0xFF) + ((d[p + 1] & 0xFF) << 8) + ((d[p + 2] & 0xFF) << 16) + ((d[p + 3] & 0xFF) << 24);
            p += 4;
            int n = moduleCount = u16(d, p);
            p += 2;
            moduleX = new byte[n];
            moduleY = new byte[n];
            moduleW = new byte[n];
            moduleH = new byte[n];
            for (int i = 0; i < n; i++)
            {
                if ((flags & 0x02) != 0)
                {
                    moduleX[i] = d[p++];
                    moduleY[i] = d[p++];
                }
                moduleW[i] = d[p++];
                moduleH[i] = d[p++];
            }
            n = u16(d, p);
            p += 2;
            placeModule = new byte[n];
            placeX = new byte[n];
            placeY = new byte[n];
            placeFlags = new byte[n];
            for (int i = 0; i < n; i++)
            {
                placeModule[i] = d[p++];
                placeX[i] = d[p++];
                placeY[i] = d[p++];
                placeFlags[i] = d[p++];
            }
            n = u16(d, p);
            p += 2;
            frameCount = new byte[n];
            frameFirst = new int[n];
            for (int i = 0; i < n; i++)
            {
                frameCount[i] = d[p];
                frameFirst[i] = u16(d, p + 2);
                p += 4;
            }
            frameRects = new byte[n * 4];
            System.arraycopy(d, p, frameRects, 0, n * 4);
            p += n * 4;
            n = u16(d, p);
            p += 2;
            animFrameId = new byte[n];
            animTime = new byte[n];
            animX = new byte[n];
            animY = new byte[n];
            animFlags = new byte[n];
            for (int i = 0; i < n; i++)
            {
                animFrameId[i] = d[p++];
                animTime[i] = d[p++];
                animX[i] = d[p++];
                animY[i] = d[p++];
                animFlags[i] = d[p++];
            }
            n = u16(d, p);
            p += 2;
            if (n > 0)
            {
                animCount = new byte[n];
                animFirst = new int[n];
                for (int i = 0; i < n; i++)
                {
                    animCount[i] = d[p];
                    animFirst[i] = u16(d, p + 2);
                    p += 4;
                }
                animPos = new int[n];
                animTicks = new int[n];
                animPlaying = new boolean[n];
                for (int i = 0; i < n; i++)
                {
                    animPlaying[i] = true;
                }
            }
            if ((flags & 0x20000000) != 0)
            {
                int size = u16(d, p);
                int png = p + 2;
                p = png + size;
                int palettes = d[p++] & 0xFF;
                int colors = d[p++] & 0xFF;
                if (colors == 0)
                {
                    colors = 256;
                }
                if (palettes == 0)
                {
                    images = new Image[] { Image.createImage(d, png, size) };
                    return;
                }
                // Each palette record is PLTE data + CRC, then tRNS data + CRC; it is copied over
                // the PNG's own PLTE (at byte 41) and tRNS chunks before decoding. Palettes 0-23.
                int plte = colors * 3 + 4;
                int trns = colors + 4;
                images = new Image[palettes];
                byte[] buf = new byte[size];
                for (int i = 0; i < palettes && i < 24; i++)
                {
                    System.arraycopy(d, png, buf, 0, size);
                    System.arraycopy(d, p + i * (plte + trns), buf, 41, plte);
                    System.arraycopy(d, p + i * (plte + trns) + plte, buf, 41 + plte + 8, trns);
                    images[i] = Image.createImage(buf, 0, size);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    // ---- frames ----

    public void drawFrame(Graphics g, int frame, int x, int y, int flags)
    {
        target = g;
        drawParts(frame, x, y, flags);
    }

    /** Bounds of a frame drawn at x, y: {left, top, right, bottom}; an empty frame gives x, y, x, y. */
    public void getFrameRect(int[] rect, int frame, int x, int y, int flags)
    {
        minX = minY = Integer.MAX_VALUE;
        maxX = maxY = Integer.MIN_VALUE;
        measuring = true;
        try
        {
            drawParts(frame, x, y, flags);
        }
        finally
        {
            measuring = false;
        }
        if (minX > maxX)
        {
            minX = maxX = x;
            minY = maxY = y;
        }
        rect[0] = minX;
        rect[1] = minY;
        rect[2] = maxX;
        rect[3] = maxY;
    }

    /** Byte 2 of the frame's 4-byte rect, as WordGameCanvas reads it (getTileFlags). */
    public int getFrameHeight(int frame)
    {
        return frameRects[frame * 4 + 2] & 0xFF;
    }

    private void drawParts(int frame, int x, int y, int flags)
    {
        int n = frameCount[frame] & 0xFF;
        for (int k = 0; k < n; k++)
        {
            drawPlacement(frameFirst[frame] + k, x, y, flags);
        }
    }

    private void drawPlacement(int p, int x, int y, int flags)
    {
        int m = placeModule[p] & 0xFF;
        int pf = placeFlags[p] & 0xFF;
        boolean nested = (pf & 0x10) != 0;
        // A flipped module still covers the same span, so its size is taken off with the offset;
        // a nested frame flips its own parts. With the swap flag the offsets change axes.
        int w = nested ? 0 : moduleW[m] & 0xFF;
        int h = nested ? 0 : moduleH[m] & 0xFF;
        if ((flags & 4) != 0)
        {
            y += (flags & 1) != 0 ? -(placeX[p] + w) : placeX[p];
            x += (flags & 2) != 0 ? -(placeY[p] + h) : placeY[p];
        }
        else
        {
            x += (flags & 1) != 0 ? -(placeX[p] + w) : placeX[p];
            y += (flags & 2) != 0 ? -(placeY[p] + h) : placeY[p];
        }
        flags ^= pf & 0x0F;
        if (nested)
        {
            drawParts(m, x, y, flags);
            return;
        }
        if (w <= 0 || h <= 0)
        {
            return;
        }
        if (measuring)
        {
            int dw = (flags & 4) != 0 ? h : w;
            int dh = (flags & 4) != 0 ? w : h;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x + dw);
            maxY = Math.max(maxY, y + dh);
            return;
        }
        if (images == null || images[palette] == null)
        {
            return;
        }
        Image img = images[palette];
        int sx = moduleX[m] & 0xFF;
        int sy = moduleY[m] & 0xFF;
        if (sx + w <= img.getWidth() && sy + h <= img.getHeight())
        {
            target.drawRegion(img, sx, sy, w, h, TRANSFORMS[flags & 7], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---- placements and modules ----

    public int frameOffsetX(int frame, int k)
    {
        return placeX[frameFirst[frame] + k];
    }

    public int frameOffsetY(int frame, int k)
    {
        return placeY[frameFirst[frame] + k];
    }

    public int getModuleWidth(int frame, int k)
    {
        return moduleW[placeModule[frameFirst[frame] + k] & 0xFF] & 0xFF;
    }

    public int getModuleHeight(int frame, int k)
    {
        return moduleH[placeModule[frameFirst[frame] + k] & 0xFF] & 0xFF;
    }

    public int getCharWidth(int module)
    {
        return moduleW[module] & 0xFF;
    }

    /** Height of a module; module 0 is the font's line height. */
    public int getLineHeight(int module)
    {
        return moduleH[module] & 0xFF;
    }

    /** Palette 0..n-1 of the decoded image; an index out of range is ignored. */
    public void setPalette(int index)
    {
        if (images != null && index >= 0 && index < images.length)
        {
            palette = index;
        }
    }

    // ---- animations ----

    /**
     * Draws the current frame of an animation and advances it. Past the end it holds the last
     * frame and stops (loop false), or starts again at frame 0 (loop true).
     */
    public void drawAnimation(int anim, Graphics g, int x, int y, boolean loop)
    {
        try
        {
            if (animPos == null)
            {
                return;
            }
            int n = animCount[anim] & 0xFF;
            if (animPos[anim] < n)
            {
                drawAnimFrame(g, anim, x, y);
                if (animPlaying[anim])
                {
                    advance(anim);
                }
            }
            else if (!loop || n == 0)
            {
                animPos[anim] = n - 1;
                animPlaying[anim] = false;
                if (n > 0)
                {
                    drawAnimFrame(g, anim, x, y);
                }
            }
            else
            {
                animPos[anim] = 0;
                drawAnimFrame(g, anim, x, y);
            }
        }
        catch (Exception e)
        {
        }
    }

    private void drawAnimFrame(Graphics g, int anim, int x, int y)
    {
        int p = animFirst[anim] + animPos[anim];
        target = g;
        drawParts(animFrameId[p] & 0xFF, x + animX[p], y + animY[p], animFlags[p] & 0x0F);
    }

    // A duration of d shows the frame for d calls; 0 holds it. The position may reach the count.
    private void advance(int anim)
    {
        int d = animTime[animFirst[anim] + animPos[anim]] & 0xFF;
        if (animTicks[anim] < 0 || d == 0 || ++animTicks[anim] < d)
        {
            return;
        }
        animTicks[anim] = 0;
        animPos[anim]++;
    }

    public int getAnimationFrame(int anim)
    {
        return animPos == null ? -1 : animPos[anim];
    }

    /** Index of the last frame of an animation (count - 1). */
    public int getLastFrame(int anim)
    {
        return animCount == null ? -1 : (animCount[anim] & 0xFF) - 1;
    }

    public void resetAnimation(int anim)
    {
        if (animPos != null)
        {
            animPos[anim] = 0;
            animTicks[anim] = 0;
            animPlaying[anim] = true;
        }
    }

    public void setFrame(int anim, int frame)
    {
        if (animPos != null)
        {
            animPos[anim] = frame;
        }
    }

    /** True once a non-looping play has stopped on the last frame, or if there is no animation. */
    public boolean isFinished(int anim)
    {
        return animPlaying == null || !animPlaying[anim];
    }

    // ---- text ----

    // Glyph (placement of frame 0) for a glyph index, or -1 for a font without glyphs.
    private int glyph(int k)
    {
        if (frameCount.length == 0 || frameCount[0] == 0)
        {
            return -1;
        }
        if (k >= (frameCount[0] & 0xFF) || (placeModule[frameFirst[0] + k] & 0xFF) >= moduleCount)
        {
            k = 0;
        }
        return k;
    }

    private int glyphOf(int c)
    {
        return glyph(fontData == null ? c : fontData[c] & 0xFF);
    }

    private int glyphWidth(int k)
    {
        return moduleW[placeModule[frameFirst[0] + k] & 0xFF] & 0xFF;
    }

    // Cursor step of a glyph; each glyph overlaps the next by 1 pixel.
    private int advanceOf(int k)
    {
        return glyphWidth(k) + placeX[frameFirst[0] + k] + placeX[frameFirst[0]] - 1;
    }

    private int spaceWidth()
    {
        return glyph(0) < 0 ? 0 : advanceOf(0) - placeX[frameFirst[0]];
    }

    private int lineHeight()
    {
        return moduleCount > 0 ? moduleH[0] & 0xFF : 0;
    }

    /** Sets textWidth (widest line) and textHeight (full height) for the text. */
    public void measureText(byte[] t)
    {
        int line = 0;
        textWidth = 0;
        textHeight = lineHeight();
        for (int i = 0; i < t.length; i++)
        {
            int c = t[i] & 0xFF;
            int k;
            if (c > 32)
            {
                if (c == '[' || c == '{' || c == ']')
                {
                    continue;
                }
                k = glyphOf(c);
            }
            else if (c == ' ')
            {
                line += spaceWidth();
                continue;
            }
            else if (c == '\n')
            {
                textWidth = Math.max(textWidth, line);
                line = 0;
                textHeight += lineSpacing + lineHeight();
                continue;
            }
            else if (c == 1 || c == 2)
            {
                if (++i >= t.length || c == 1)
                {
                    continue;
                }
                k = glyph(t[i] & 0xFF);
            }
            else
            {
                continue;
            }
            if (k >= 0)
            {
                line += advanceOf(k);
            }
        }
        textWidth = Math.max(textWidth, line + 1);
        if (textWidth > 0 && glyph(0) >= 0)
        {
            textWidth -= placeX[frameFirst[0]];
        }
    }

    /** Draws text on GameCanvas.graphics; anchor bits as in MIDP (HCENTER, RIGHT, VCENTER, BOTTOM). */
    public void drawString(String text, int x, int y, int anchor)
    {
        int saved = palette;
        byte[] t = text.getBytes();
        drawRun(GameCanvas.graphics, t, 0, t.length, x, y, anchor, saved);
        palette = saved;
    }

    // Draws bytes start..end. '[' or '{' selects palette 2, ']' the saved one; byte 1 then n
    // selects palette n (255 the saved one); byte 2 then n draws glyph n; other control bytes
    // draw nothing.
    private void drawRun(Graphics g, byte[] t, int start, int end, int x, int y, int anchor, int saved)
    {
        if (glyph(0) < 0)
        {
            return;
        }
        target = g;
        y -= placeY[frameFirst[0]];
        if ((anchor & 0x2B) != 0)
        {
            measureText(t);
            if ((anchor & Graphics.RIGHT) != 0)
            {
                x -= textWidth;
            }
            else if ((anchor & Graphics.HCENTER) != 0)
            {
                x -= textWidth >> 1;
            }
            if ((anchor & Graphics.BOTTOM) != 0)
            {
                y -= textHeight;
            }
            else if ((anchor & Graphics.VCENTER) != 0)
            {
                y -= textHeight >> 1;
            }
        }
        int cx = x;
        int palettes = images == null ? 0 : images.length;
        for (int i = start; i < end && i < t.length; i++)
        {
            int c = t[i] & 0xFF;
            int k;
            if (c > 32)
            {
                if (c == '[' || c == '{')
                {
                    if (palettes > 2)
                    {
                        palette = 2;
                    }
                    continue;
                }
                if (c == ']')
                {
                    palette = saved;
                    continue;
                }
                k = glyphOf(c);
            }
            else if (c == ' ')
            {
                cx += spaceWidth();
                continue;
            }
            else if (c == '\n')
            {
                cx = x;
                y += lineSpacing + lineHeight();
                continue;
            }
            else if (c == 1 || c == 2)
            {
                if (++i >= t.length)
                {
                    break;
                }
                int v = t[i] & 0xFF;
                if (c == 1)
                {
                    if (v == 255)
                    {
                        palette = saved;
                    }
                    else if (v < palettes)
                    {
                        palette = v;
                    }
                    continue;
                }
                k = glyph(v);
            }
            else
            {
                continue;
            }
            drawPlacement(frameFirst[0] + k, cx, y, 0);
            cx += advanceOf(k);
        }
    }

    /**
     * Breaks text into lines no wider than maxWidth (the third argument is unused): [0] = line
     * count, then per line its end index and width. A word wider than a line is never split.
     */
    public char[] wrapText(String text, int maxWidth, int unused)
    {
        byte[] t = text.getBytes();
        int len = t.length;
        char[] out = new char[2 * len + 3];
        int n = 1;
        int line = 0;
        int word = 0;
        int wordEnd = 0;
        boolean canBreak = false;
        int space = spaceWidth();
        int ox0 = glyph(0) < 0 ? 0 : placeX[frameFirst[0]];
        for (int i = 0; i < len; i++)
        {
            int c = t[i] & 0xFF;
            if (c == ' ')
            {
                line += space;
                wordEnd = i;
                word = 0;
                canBreak = true;
                if (line > maxWidth)
                {
                    // Break at this space: trailing spaces are taken off and the next line
                    // starts at the next word.
                    canBreak = false;
                    for (int s = wordEnd; s >= 0 && t[s] == ' '; s--)
                    {
                        line -= space;
                    }
                    while (wordEnd < len && t[wordEnd] == ' ')
                    {
                        wordEnd++;
                    }
                    i = --wordEnd;
                    out[n++] = (char) (wordEnd + 1);
                    out[n++] = (char) line;
                    line = 0;
                }
            }
            else if (c == '\n')
            {
                out[n++] = (char) i;
                out[n++] = (char) line;
                line = 0;
                word = 0;
                canBreak = false;
            }
            else
            {
                int k;
                if (c < 32)
                {
                    if (c != 1 && c != 2 || ++i >= len || c == 1)
                    {
                        continue;
                    }
                    k = glyph(t[i] & 0xFF);
                }
                else
                {
                    k = glyphOf(c);
                }
                if (k < 0)
                {
                    continue;
                }
                int w = glyphWidth(k) - placeX[frameFirst[0] + k] + ox0;
                word += w;
                line += w;
                if (--line > maxWidth && canBreak)
                {
                    // Break before this word, after the last space; the word is measured again.
                    canBreak = false;
                    for (int s = wordEnd; s >= 0 && t[s] == ' '; s--)
                    {
                        line -= space + 1;
                    }
                    out[n++] = (char) (wordEnd + 1);
                    out[n++] = (char) (line - word);
                    line = 0;
                    i = wordEnd;
                }
            }
        }
        if (++line != 0)
        {
            out[n++] = (char) len;
            out[n++] = (char) line;
        }
        out[0] = (char) (n / 2);
        char[] layout = new char[n];
        System.arraycopy(out, 0, layout, 0, n);
        return layout;
    }

    /**
     * Draws lines firstLine.. (lineCount of them, -1 for all) of a wrapText layout; each line is
     * aligned by its own width. A palette change in one line carries into the next.
     */
    public void drawWrappedText(Graphics g, byte[] t, char[] layout, int x, int y, int firstLine, int lineCount, int anchor)
    {
        int lines = layout[0];
        int step = lineSpacing + lineHeight();
        int lift = moduleCount > 1 ? moduleH[1] & 0xFF : lineHeight();
        int saved = palette;
        if (lineCount == -1)
        {
            lineCount = lines + 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= step * (lines - 1);
        }
        else if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= step * (lines - 1) >> 1;
        }
        for (int line = firstLine; line < lines && line - firstLine < lineCount; line++)
        {
            int start = line > 0 ? layout[line * 2 - 1] : 0;
            if (start < t.length && t[start] == '\n')
            {
                start++;
            }
            int dx = x;
            int dy = y + (line - firstLine) * step;
            if ((anchor & Graphics.RIGHT) != 0)
            {
                dx -= layout[line * 2 + 2];
            }
            else if ((anchor & Graphics.HCENTER) != 0)
            {
                dx -= layout[line * 2 + 2] >> 1;
            }
            if ((anchor & Graphics.BOTTOM) != 0)
            {
                dy -= lift;
            }
            else if ((anchor & Graphics.VCENTER) != 0)
            {
                dy -= lift >> 1;
            }
            drawRun(g, t, start, layout[line * 2 + 1], dx, dy, 0, saved);
        }
        palette = saved;
    }
}
