/*
 * Draws packed sprite data and bitmap text from a shared Object[] of parallel tables, animates
 * sprites, and sets up the canvas. A sprite is a list of parts, and each part is either a tile
 * image or another sprite drawn recursively; flip and axis-swap bits are combined by XOR at each
 * level. Text is laid out by wrapText into the static textBuffer, then drawn line by line by
 * drawLayoutLines. drawLayoutLines narrows the byte range through lastKey and pendingAction2, and
 * measureText and drawText read that range. All drawing goes to the static graphics field, and
 * when measureMode equals MEASURE_BOUNDS tiles only grow the static bounds instead of being drawn.
 * Animation helpers keep per-sprite frame, timer, looping and playing arrays inside the same
 * Object[].
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordGameCanvas extends FullCanvas implements Runnable
{
	private static void drawPart(Object[] dataArray, int spriteId, int frameIndex, int originX, int originY, int flags)
	{
		// Table 15 gives each sprite's first entry in tables 16 to 20, so adding frameIndex
		// selects this frame's entry; table 16 names the sprite to draw there.
		int packedFrameIndex = ((short[]) dataArray[15])[spriteId] + frameIndex;
		int dataIndex = ((byte[]) dataArray[16])[packedFrameIndex] & 0xff;
		int posX;
		int posY;

		// Both branches move the origin by the stored X and Y offsets, subtracting an offset
		// instead of adding it when its axis is flipped.
		if ((kImageSwapAxes & flags) != 0)
		{
			if ((kImageHFlipped & flags) != 0)
			{
				posX = originX - ((byte[]) dataArray[18])[packedFrameIndex];
			} else
			{
				posX = originX + ((byte[]) dataArray[18])[packedFrameIndex];
			}
			if ((kImageVFlipped & flags) != 0)
			{
				posY = originY - ((byte[]) dataArray[19])[packedFrameIndex];
			} else
			{
				posY = originY + ((byte[]) dataArray[19])[packedFrameIndex];
			}
		} else
		{
			if ((kImageHFlipped & flags) != 0)
			{
				posX = originX - ((byte[]) dataArray[18])[packedFrameIndex];
			} else
			{
				posX = originX + ((byte[]) dataArray[18])[packedFrameIndex];
			}
			if ((kImageVFlipped & flags) != 0)
			{
				posY = originY - ((byte[]) dataArray[19])[packedFrameIndex];
			} else
			{
				posY = originY + ((byte[]) dataArray[19])[packedFrameIndex];
			}
		}

		// & binds tighter than ^, so only the frame's low four transform bits are XORed into
		// flags. A frame flip therefore cancels a flip already requested by the caller.
		drawAllParts(dataArray, dataIndex, posX, posY, flags ^ ((byte[]) dataArray[20])[packedFrameIndex] & 0xF);
	}

	private static void drawAllParts(Object[] dataArray, int spriteId, int posX, int posY, int flags)
	{
		// Table 7 holds the part count for each sprite; a count of zero draws nothing.
		int partCount = ((byte[]) dataArray[7])[spriteId] & 0xff;
		for (int i = 0; i < partCount; i++)
		{
			drawCharacter(dataArray, spriteId, i, posX, posY, flags);
		}
	}

	private static void drawCharacter(Object[] dataArray, int spriteId, int partIndex, int originX, int originY, int flags)
	{
		// Table 8 gives the sprite's first part entry. For each entry, table 13 holds its
		// transform bits plus the nested bit, table 10 the tile or sprite it draws, and tables 11
		// and 12 its X and Y offsets.
		int frameIndex = ((short[]) dataArray[8])[spriteId] + partIndex;
		int packedFrameIndex = ((byte[]) dataArray[13])[frameIndex] & 0xff;
		int characterIndex = ((byte[]) dataArray[10])[frameIndex] & 0xff;
		int newPosX;
		int newPosY;

		// with the swap flag set the stored offsets are exchanged between the axes
		if ((kImageSwapAxes & flags) != 0)
		{
			if ((packedFrameIndex & kEntryIsNested) != 0)
			{
				if ((kImageHFlipped & flags) != 0)
				{
					newPosY = originY - ((byte[]) dataArray[11])[frameIndex];
				} else
				{
					newPosY = originY + ((byte[]) dataArray[11])[frameIndex];
				}
				if ((kImageVFlipped & flags) != 0)
				{
					newPosX = originX - ((byte[]) dataArray[12])[frameIndex];
				} else
				{
					newPosX = originX + ((byte[]) dataArray[12])[frameIndex];
				}
			} else
			{
				// For a tile, a flip also subtracts the tile size so it mirrors about the origin.
				// For example, offset 3, width 8 and origin 100 place the tile at 89, covering 89
				// to 97 instead of 103 to 111. Under swap, the width from table 5 moves Y and the
				// height from table 6 moves X.
				if ((kImageHFlipped & flags) != 0)
				{
					newPosY = originY - (((byte[]) dataArray[11])[frameIndex] + (((byte[]) dataArray[5])[characterIndex] & 0xff));
				} else
				{
					newPosY = originY + ((byte[]) dataArray[11])[frameIndex];
				}
				if ((kImageVFlipped & flags) != 0)
				{
					newPosX = originX - (((byte[]) dataArray[12])[frameIndex] + (((byte[]) dataArray[6])[characterIndex] & 0xff));
				} else
				{
					newPosX = originX + ((byte[]) dataArray[12])[frameIndex];
				}
			}
		} else if ((packedFrameIndex & kEntryIsNested) != 0)
		{
			if ((kImageHFlipped & flags) != 0)
			{
				newPosX = originX - ((byte[]) dataArray[11])[frameIndex];
			} else
			{
				newPosX = originX + ((byte[]) dataArray[11])[frameIndex];
			}
			if ((kImageVFlipped & flags) != 0)
			{
				newPosY = originY - ((byte[]) dataArray[12])[frameIndex];
			} else
			{
				newPosY = originY + ((byte[]) dataArray[12])[frameIndex];
			}
		} else
		{
			if ((kImageHFlipped & flags) != 0)
			{
				newPosX = originX - (((byte[]) dataArray[11])[frameIndex] + (((byte[]) dataArray[5])[characterIndex] & 0xff));
			} else
			{
				newPosX = originX + ((byte[]) dataArray[11])[frameIndex];
			}
			if ((kImageVFlipped & flags) != 0)
			{
				newPosY = originY - (((byte[]) dataArray[12])[frameIndex] + (((byte[]) dataArray[6])[characterIndex] & 0xff));
			} else
			{
				newPosY = originY + ((byte[]) dataArray[12])[frameIndex];
			}
		}
		// kEntryIsNested (0x10) lies outside kImageTransformMask (0xF), so the nested marker never
		// leaks into the flags passed down.
		if ((packedFrameIndex & kEntryIsNested) != 0)
		{
			drawAllParts(dataArray, characterIndex, newPosX, newPosY, flags ^ packedFrameIndex & kImageTransformMask);
		}
		else
		{
			drawImageFrame(dataArray, characterIndex, newPosX, newPosY, flags ^ packedFrameIndex & kImageTransformMask);
		}
	}

	private static void drawImageFrame(Object[] dataArray, int tileIndex, int posX, int posY, int flags)
	{
		// state[7] picks the active image set, which drawText uses as the current font. state[4]
		// carries mode bits.
		int[] state = (int[]) dataArray[kDataBaseValues];
		Image[][][] images = (Image[][][]) dataArray[kDataImages];

		if (images == null)
		{
			return;
		}

		int tileWidth = ((byte[]) dataArray[5])[tileIndex] & 0xff;
		int tileHeight = ((byte[]) dataArray[6])[tileIndex] & 0xff;
		// A width or height of zero skips the tile in both drawing and measuring.
		if (tileWidth <= 0 || tileHeight <= 0)
		{
			// empty tile, nothing to draw
		}
		else if (measureMode == MEASURE_BOUNDS)
		{
			// measuring pass: only grow the bounding box
			if (posX < boundsMinX)
			{
				boundsMinX = posX;
			}
			if (posY < boundsMinY)
			{
				boundsMinY = posY;
			}
			if (posX + tileWidth > boundsMaxX)
			{
				boundsMaxX = posX + tileWidth;
			}
			if (posY + tileHeight > boundsMaxY)
			{
				boundsMaxY = posY + tileHeight;
			}
		}
		else if ((state[4] & kFlagEmbeddedImage) != 0)
		{
			// In embedded mode, every tile is a region of one shared image. The clip is narrowed
			// to the intersection of the tile rectangle and the current clip. The whole image is
			// then drawn shifted back by the tile's source position from tables 3 and 4, so only
			// that region shows, and the previous clip is restored. newClipWidth and newClipHeight
			// hold right and bottom edges until setClip subtracts the origin.
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();

			int newClipX = posX;
			int newClipY = posY;
			int newClipWidth = posX + tileWidth;
			int newClipHeight = posY + tileHeight;

			if (posX < clipX)
			{
				newClipX = clipX;
			}
			if (posY < clipY)
			{
				newClipY = clipY;
			}
			if (newClipWidth > clipX + clipWidth)
			{
				newClipWidth = clipX + clipWidth;
			}
			if (newClipHeight > clipY + clipHeight)
			{
				newClipHeight = clipY + clipHeight;
			}

			graphics.setClip(newClipX, newClipY, newClipWidth - newClipX, newClipHeight - newClipY);
			graphics.drawImage(images[state[7]][0][0], posX - (((byte[]) dataArray[3])[tileIndex] & 0xff), posY - (((byte[]) dataArray[4])[tileIndex] & 0xff), 0);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		else if (images[state[7]][tileIndex].length > (flags & 7))
		{
			graphics.drawImage(images[state[7]][tileIndex][flags & 7], posX, posY, 0);
		}
		else
		{
			graphics.drawImage(images[state[7]][tileIndex][0], posX, posY, 0);
		}
	}

	private static int getCharWidth(Object[] dataArray, int tileIndex)
	{
		return ((byte[]) dataArray[5])[tileIndex] & 0xff;
	}

	private static char[] wrapText(Object[] refs, String text, int maxWidth, int leading)
	{
		// getBytes uses the platform default encoding, so each resulting byte is looked up as one
		// character code.
		return wrapText(refs, text.getBytes(), maxWidth, leading);
	}

	// Fills textBuffer with {lineCount, (end, width) per line}
	private static char[] wrapText(Object[] dataArray, byte[] textBytes, int maxWidth, int leading)
	{
		// On return, textBuffer[0] holds the line count, followed by an (end index, width) pair
		// per line. The buffer is shared and static, so each call overwrites the previous layout.
		// More than 49 lines would run past its 100 slots.
		int textLength = textBytes.length;
		int lineWidth = 0;
		short lineCount = 1;
		short wordEnd = 0;
		short wordWidth = 0;
		boolean isWordTooLong = false;

		for (int index = 0; index < textLength; index++)
		{
			int c = textBytes[index] & 0xFF;

			if (c == ' ')
			{
				// A space advances by getSpriteClipX(dataArray, 0, 0) plus spacing entry 0 of
				// table 11, minus the one pixel of overlap every glyph also loses. isWordTooLong
				// marks that this line now has a space to break at.
				lineWidth += getSpriteClipX(dataArray, 0, 0) + ((byte[]) dataArray[11])[0];
				lineWidth--;
				wordEnd = (short) index;
				wordWidth = 0;
				isWordTooLong = true;

				// Overflow at a space gives back the width of the trailing spaces and skips
				// forward over a run of spaces. index is left on the last space so the loop
				// resumes at the next word. The recorded end is that word's first byte.
				if (lineWidth > maxWidth)
				{
					isWordTooLong = false;
					int spaceIndex = wordEnd;
					while (spaceIndex >= 0 && (textBytes[spaceIndex] & 0xFF) == ' ')
					{
						spaceIndex--;
						lineWidth -= getSpriteClipX(dataArray, 0, 0) + ((byte[]) dataArray[11])[0];
						lineWidth++;
					}
					for (; wordEnd < textLength && (textBytes[wordEnd] & 0xFF) == ' '; wordEnd++)
					{
					}
					// The loop's index++ moves from this last space to the first non-space byte.
					index = --wordEnd;
					textBuffer[lineCount++] = (char) (wordEnd + 1);
					textBuffer[lineCount++] = (char) lineWidth;
					lineWidth = 0;
				}
			}
			else if (c == '\n')
			{
				// A newline ends the line at its own index. drawLayoutLines skips that byte when
				// starting the next line.
				textBuffer[lineCount++] = (char) index;
				textBuffer[lineCount++] = (char) lineWidth;
				lineWidth = 0;
				wordWidth = 0;
			}
			else
			{
				int glyph;
				if (c < 32)
				{
					// Token 1 skips its font byte, token 2 makes the next byte a glyph index
					// directly, and other control bytes are ignored.
					if (c == kTokenFont)
					{
						index++;
						continue;
					}
					if (c != kTokenGlyph)
					{
						continue;
					}
					index++;
					glyph = textBytes[index] & 0xFF;
				}
				else
				{
					glyph = ((byte[]) dataArray[2])[c] & 0xFF;
				}

				// Out-of-range glyphs and image ids fall back to entry 0 rather than faulting.
				if (glyph >= getTileWidth(dataArray, 0))
				{
					glyph = 0;
				}
				int imageId = ((byte[]) dataArray[10])[glyph] & 0xFF;
				if (imageId >= ((int[]) dataArray[0])[3])
				{
					imageId = 0;
					glyph = 0;
				}

				// Advance equals tile width plus the glyph's own spacing plus the global spacing
				// from entry 0 of table 11.
				int charWidth = (((byte[]) dataArray[5])[imageId] & 0xFF) + ((byte[]) dataArray[11])[glyph] + ((byte[]) dataArray[11])[0];
				wordWidth += charWidth;
				lineWidth += charWidth;

				// The decrement always runs because it is the left operand of &&. A break happens
				// only if a space was seen on this line, so a word with no earlier space is never
				// split.
				if (--lineWidth > maxWidth && isWordTooLong)
				{
					isWordTooLong = false;
					int spaceIndex = wordEnd;
					while (spaceIndex >= 0 && (textBytes[spaceIndex] & 0xFF) == ' ')
					{
						spaceIndex--;
						lineWidth -= getSpriteClipX(dataArray, 0, 0) + ((byte[]) dataArray[11])[0];
					}
					// The break falls after the last space. The recorded width excludes the
					// current word, and index is reset to wordEnd so that word is re-measured on
					// the new line.
					textBuffer[lineCount++] = (char) (wordEnd + 1);
					textBuffer[lineCount++] = (char) (lineWidth - wordWidth);
					lineWidth = 0;
					index = wordEnd;
				}
			}
		}

		// The increment gives back the one pixel the last glyph subtracted before the final line
		// is recorded.
		if (++lineWidth != 0)
		{
			textBuffer[lineCount++] = (char) textLength;
			textBuffer[lineCount++] = (char) lineWidth;
		}
		// lineCount starts at 1 and gains 2 per line; for example, 3 lines leave 7, and 7/2 is 3.
		textBuffer[0] = (char) (lineCount / 2);
		return textBuffer;
	}

	private static void drawLayoutLines(Object[] refs, byte[] textBytes, char[] layout, int posX, int posY, int startLine, int endLine, int anchor)
	{
		int[] state = (int[]) refs[0];
		// layout[0] is the line count from wrapText, despite its name. lineHeight is the height of
		// tile 0.
		int rawLineHeight = layout[0];
		int lineHeight = ((byte[]) refs[6])[0] & 0xff;
		if (endLine == -1)
		{
			endLine = rawLineHeight + 1;
		}
		int baseY = posY;
		int lineStep = state[1] + lineHeight;
		// These are the MIDP Graphics anchor bits: 0x20 is BOTTOM, 2 VCENTER, 8 RIGHT and 1
		// HCENTER. They lift the block by all or half of the (count - 1) line steps.
		if ((anchor & 0x20) != 0)
		{
			baseY -= lineStep * (rawLineHeight - 1);
		}
		else if ((anchor & 2) != 0)
		{
			baseY -= lineStep * (rawLineHeight - 1) >> 1;
		}
		// The font is saved here and restored after the loop, so font tokens carry across lines
		// but not beyond this block.
		state[2] = state[7];

		for (int line = startLine; line < rawLineHeight && line - startLine <= endLine - 1; line++)
		{
			// The previous line's end and this line's end become the byte range that drawText and
			// measureText read.
			lastKey = line > 0 ? (int) layout[(line - 1) * 2 + 1] : 0;
			pendingAction2 = layout[line * 2 + 1];

			if (lastKey < textBytes.length && textBytes[lastKey] == '\n')
			{
				lastKey++;
			}
			int drawX = posX;
			int drawY = baseY + (line - startLine) * lineStep;
			if ((anchor & 0x2b) != 0)
			{
				if ((anchor & 8) != 0)
				{
					// layout[(line + 1) * 2] is this line's width, taken from the pair after its
					// end index.
					drawX -= layout[(line + 1) * 2];
				}
				else if ((anchor & 1) != 0)
				{
					drawX -= layout[(line + 1) * 2] >> 1;
				}
				if ((anchor & 0x20) != 0)
				{
					drawY -= ((byte[]) refs[6])[1] & 0xff;
				}
				else if ((anchor & 2) != 0)
				{
					drawY -= (((byte[]) refs[6])[1] & 0xff) >> 1;
				}
			}
			((boolean[]) refs[1])[0] = false;
			drawText(refs, textBytes, drawX, drawY, 0);
		}
		// Resetting both fields to -1 lets later drawText and measureText calls cover the whole
		// text again.
		lastKey = -1;
		pendingAction2 = -1;
		state[7] = state[2];
	}

	private static void measureText(Object[] refs, byte[] textBytes)
	{
		int[] state = (int[]) refs[0];
		textWidth = 0;
		// pendingAction ends as the text height: the height of tile 0, plus state[1] plus that
		// height for every newline. textWidth ends as the widest line.
		pendingAction = ((byte[]) refs[6])[0] & 0xff;
		int lineWidth = 0;
		int i = lastKey >= 0 ? lastKey : 0;
		int endIndex = pendingAction2 >= 0 ? pendingAction2 : textBytes.length;

		for (; i < endIndex; i++)
		{
			int c = textBytes[i] & 0xff;
			int glyph;
			if (c > 32)
			{
				// Markup bytes take no width here, matching drawText, which only switches fonts on
				// them.
				if (c == '[' || c == '{' || c == ']')
				{
					continue;
				}
				glyph = ((byte[]) refs[2])[c] & 0xff;
			}
			else
			{
				if (c == ' ')
				{
					lineWidth += getSpriteClipX(refs, 0, 0) + ((byte[]) refs[11])[0];
					lineWidth--;
					continue;
				}
				if (c == '\n')
				{
					if (lineWidth > textWidth)
					{
						textWidth = lineWidth;
					}
					lineWidth = 0;
					pendingAction += state[1] + (((byte[]) refs[6])[0] & 0xff);
					continue;
				}
				if (c == kTokenFont)
				{
					i++;
					continue;
				}
				if (c != kTokenGlyph)
				{
					continue;
				}
				i++;
				glyph = textBytes[i] & 0xff;
			}
			int imageId = ((byte[]) refs[10])[glyph] & 0xff;
			lineWidth += (((byte[]) refs[5])[imageId] & 0xff) + ((byte[]) refs[11])[glyph] + ((byte[]) refs[11])[0];
			lineWidth--;
		}
		lineWidth++;

		if (lineWidth > textWidth)
		{
			textWidth = lineWidth;
		}
		if (textWidth > 0)
		{
			// The trailing global spacing after the last glyph is not counted in the width.
			textWidth -= ((byte[]) refs[11])[0];
		}
	}

	private static void drawText(Object[] refs, String text, int posX, int posY, int anchor)
	{
		drawText(refs, text.getBytes(), posX, posY, anchor);
	}

	private static void drawText(Object[] refs, byte[] textBytes, int posX, int posY, int anchor)
	{
		int[] state = (int[]) refs[0];
		// refs[1][0] is set true after every call, so a standalone call sees true and saves and
		// restores the font itself. A call from drawLayoutLines sees false and leaves that to its
		// caller.
		boolean hadPendingAction = ((boolean[]) refs[1])[0];
		((boolean[]) refs[1])[0] = true;

		int baseX = posX;
		// posY is shifted by the Y offset of part entry 0 before drawing.
		int baseY = posY - ((byte[]) refs[12])[0];
		if ((anchor & 0x2b) != 0)
		{
			measureText(refs, textBytes);
			if ((anchor & 8) != 0)
			{
				baseX -= textWidth;
			}
			else if ((anchor & 1) != 0)
			{
				baseX -= textWidth >> 1;
			}
			if ((anchor & 0x20) != 0)
			{
				baseY -= pendingAction;
			}
			else if ((anchor & 2) != 0)
			{
				baseY -= pendingAction >> 1;
			}
		}
		int cursorX = baseX;
		if (hadPendingAction)
		{
			state[2] = state[7];
		}

		int i = lastKey >= 0 ? lastKey : 0;
		int endIndex = pendingAction2 >= 0 ? pendingAction2 : textBytes.length;

		for (; i < endIndex; i++)
		{
			int c = textBytes[i] & 0xff;
			int glyph;
			if (c > 32)
			{
				// '[' and '{' switch to font 2 only when more than two fonts exist (state[5]); ']'
				// returns to the saved font.
				if (c == '[')
				{
					if (2 < state[5])
					{
						state[7] = 2;
					}
					continue;
				}
				if (c == '{')
				{
					if (2 < state[5])
					{
						state[7] = 2;
					}
					continue;
				}
				if (c == ']')
				{
					state[7] = state[2];
					continue;
				}
				glyph = ((byte[]) refs[2])[c] & 0xff;
			}
			else
			{
				if (c == ' ')
				{
					cursorX += getSpriteClipX(refs, 0, 0) + ((byte[]) refs[11])[0];
					cursorX--;
					continue;
				}
				if (c == '\n')
				{
					cursorX = baseX;
					baseY += state[1] + (((byte[]) refs[6])[0] & 0xff);
					continue;
				}
				if (c == kTokenFont)
				{
					// next byte selects the font, 255 restores the saved one
					i++;
					int fontIndex = textBytes[i] & 0xff;
					// A font byte of 255 restores the saved font. Other values select that font
					// only if it is below the font count state[5], and are otherwise ignored.
					if (fontIndex == 255)
					{
						state[7] = state[2];
						continue;
					}
					if (fontIndex < state[5])
					{
						state[7] = fontIndex;
					}
					continue;
				}
				if (c != kTokenGlyph)
				{
					continue;
				}
				i++;
				glyph = textBytes[i] & 0xff;
			}
			if (glyph >= getTileWidth(refs, 0))
			{
				glyph = 0;
			}
			int imageId = ((byte[]) refs[10])[glyph] & 0xff;
			if (imageId >= state[3])
			{
				imageId = 0;
				glyph = 0;
			}
			// Each glyph is drawn as part number glyph of sprite 0, untransformed.
			drawCharacter(refs, 0, glyph, cursorX, baseY, 0);
			cursorX += (((byte[]) refs[5])[imageId] & 0xff) + ((byte[]) refs[11])[glyph] + ((byte[]) refs[11])[0];
			cursorX--;
		}

		if (hadPendingAction)
		{
			state[7] = state[2];
		}
	}

	private static void setFontIndex(Object[] refs, int index)
	{
		// Indices at or above the font count in state[5] are ignored, leaving the current font.
		if (index < ((int[]) refs[0])[5])
		{
			((int[]) refs[0])[7] = index;
		}
	}

	private static Object[] loadResources()
	{
		// The resource table is unpacked and then prepared in place before it is returned.
		Object[] refs = unpackLevel(34695536641L);
		prepareResources(refs);
		return refs;
	}

	private static void advanceAnimation(Object[] refs, int spriteIndex)
	{
		// Table 30 holds per-sprite frame timers; a negative timer freezes the sprite.
		int[] frameTimers = (int[]) refs[30];
		if (frameTimers[spriteIndex] < 0)
		{
			return;
		}
		// A duration of zero keeps the current frame forever. With a duration of 3, the timer
		// counts 1 and 2, then on the third call resets and moves to the next frame.
		int duration = getFrameDuration(refs, spriteIndex, ((int[]) refs[25])[spriteIndex]);
		if (duration == 0)
		{
			return;
		}
		((int[]) refs[30])[spriteIndex]++;
		if (duration > ((int[]) refs[30])[spriteIndex])
		{
			return;
		}
		((int[]) refs[30])[spriteIndex] = 0;
		((int[]) refs[25])[spriteIndex]++;
		if (((int[]) refs[25])[spriteIndex] >= getAnimLength(refs, spriteIndex))
		{
			// Only sprites flagged as looping in table 26 wrap to frame 0. Others stay one past
			// their last frame, which playAnimation detects.
			if (((boolean[]) refs[26])[spriteIndex])
			{
				((int[]) refs[25])[spriteIndex] = 0;
			}
		}
	}

	private static int getAnimationFrame(Object[] refs, int spriteIndex)
	{
		if ((byte[]) refs[14] == null)
		{
			return -1;
		}
		else
		{
			return ((int[]) refs[25])[spriteIndex];
		}
	}

	private static void resetAnimation(Object[] refs, int spriteIndex)
	{
		((int[]) refs[25])[spriteIndex] = 0;
		((boolean[]) refs[27])[spriteIndex] = true;
	}

	private static void stopAnimation(Object[] refs, int spriteIndex)
	{
		if ((boolean[]) refs[27] == null)
		{
			return;
		}
		// The frame is clamped into 0 to length - 1 before playback stops, so renderAnimationFrame
		// shows a valid frame.
		if (!(((int[]) refs[25])[spriteIndex] >= 0 && ((int[]) refs[25])[spriteIndex] <= getAnimLength(refs, spriteIndex) - 1))
		{
			((int[]) refs[25])[spriteIndex] = getAnimLength(refs, spriteIndex) - 1;
		}
		((boolean[]) refs[27])[spriteIndex] = false;
	}

	private static void setAnimationFrame(Object[] refs, int spriteIndex, int frameIndex)
	{
		if ((int[]) refs[25] == null)
		{
			return;
		}
		else
		{
			((int[]) refs[25])[spriteIndex] = frameIndex;
			return;
		}
	}

	private static void playAnimation(Object[] refs, int spriteIndex, Graphics g, int posX, int posY, boolean flag)
	{
		try
		{
			if ((int[]) refs[25] == null)
			{
				return;
			}
			// The current frame is drawn before advancing, so the first call shows the frame that
			// was already set.
			if (((int[]) refs[25])[spriteIndex] < getAnimLength(refs, spriteIndex))
			{
				drawLevel(refs, g, spriteIndex, ((int[]) refs[25])[spriteIndex], posX, posY, 0);
				if (!((boolean[]) refs[27])[spriteIndex])
				{
					return;
				}
				advanceAnimation(refs, spriteIndex);
			}
			else if (!flag)
			{
				((int[]) refs[25])[spriteIndex]--;
				stopAnimation(refs, spriteIndex);
				renderAnimationFrame(refs, spriteIndex, g, posX, posY);
			}
			else
			{
				((int[]) refs[25])[spriteIndex] = 0;
				drawLevel(refs, g, spriteIndex, ((int[]) refs[25])[spriteIndex], posX, posY, 0);
			}
		}
		catch (Exception localException)
		{
			// Exceptions during drawing are printed and swallowed, so one bad frame does not end
			// the calling loop.
			localException.printStackTrace();
		}
	}

	private static void renderAnimationFrame(Object[] refs, int spriteIndex, Graphics g, int posX, int posY)
	{
		try
		{
			if ((int[]) refs[25] == null)
			{
				return;
			}
			if (((int[]) refs[25])[spriteIndex] > getAnimLength(refs, spriteIndex) - 1)
			{
				((int[]) refs[25])[spriteIndex] = getAnimLength(refs, spriteIndex) - 1;
			}
			drawLevel(refs, g, spriteIndex, ((int[]) refs[25])[spriteIndex], posX, posY, 0);
		}
		catch (Exception e)
		{
			((int[]) refs[25])[spriteIndex] = 0;
			drawLevel(refs, g, spriteIndex, ((int[]) refs[25])[spriteIndex], posX, posY, 0);
		}
	}

	private static int getLastFrameIndex(Object[] refs, int spriteIndex)
	{
		return getAnimLength(refs, spriteIndex) - 1;
	}

	public WordGameCanvas()
	{
		AdBanner.init(GloftCTDN.midlet);
		if (!AdBanner.enabled)
		{
			// This menu list applies only when the ad banner reports that it is disabled.
			currentMenu = new int[] { 2, 3, 4, 5, 7, 8 };
		}
		screenId = kScreenStart;
		pausedMillis = System.currentTimeMillis();
		new Thread(this).start();
		running = true;
	}

	private static final int kScreenStart = 0;
	public static Graphics graphics;
	public static int textWidth;
	public static int pendingAction;
	/**
	 * This buffer holds the line layout written by wrapText.
	 */
	public static char[] textBuffer = new char[100];
	/**
	 * Together with pendingAction2, this is the start of the byte range drawText and measureText
	 * process; -1 means the start of the text.
	 */
	public static int lastKey = -1;
	public static int pendingAction2 = -1;
	/**
	 * When it equals MEASURE_BOUNDS, drawImageFrame only grows boundsMinX through boundsMaxY.
	 */
	public static int measureMode;
	public static int boundsMinX;
	public static int boundsMinY;
	public static int boundsMaxX;
	public static int boundsMaxY;
	public static boolean redrawNeeded;
	public static boolean repaintNeeded;
	public static boolean clearPending;
	public static boolean firstFrame;
	public static int[] currentMenu;
	public static int screenId;
	public static boolean running;
	public static long pausedMillis;
	public static final int MEASURE_BOUNDS = 1;
	private static final int kTokenFont = 1;
	private static final int kTokenGlyph = 2;
	/**
	 * Flag bits 1 and 2 flip horizontally and vertically, and bit 4 exchanges the axes. Together,
	 * the low three bits also index the prerendered image variants.
	 */
	private static final int kImageSwapAxes = 4;
	private static final int kEntryIsNested = 0x10;
	private static final int kImageTransformMask = 0xF;
	private static final int kDataBaseValues = 0;
	private static final int kDataImages = 23;

	/**
	 * When this bit is set in state[4], tiles are clipped regions of one image rather than
	 * separate images.
	 */
	private static final int kFlagEmbeddedImage = 0x20000000;
	private static final int kImageHFlipped = 1;
	private static final int kImageVFlipped = 2;
}
