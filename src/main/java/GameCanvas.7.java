import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	
	public static boolean resumed,paused;
	
	public static boolean running = true;
	
	public static int difficulty=2;
	
    public static int frameCounter   = 0;
    public static boolean redrawNeeded; 
    public static boolean clearPending;
	public static boolean active2; 
    public static boolean dirtyHud;
    
	private static boolean gameOver2; 
	public static int[] counters = {0,0,0}; 
	public static int textLength =0;
	
	public static long startTime = 0,elapsedTime=0;

	public static String[] equationTexts; 
	public static int equationCount = 0,round,
				difficulty2; 
	public static String inputText;

	public static int revealed; 
	public static long phaseDuration; 
	public static boolean inputActive, animating;

	public static int  slotIndex;  
	/**
	 * Indices 0–5 are the starting cards, 6–10 hold equation results (-1 while empty), and 11
	 * holds the current equation's result.
	 */
	public static int[] cardValues; 
	/**
	 * flags3 marks which of the three equation slots are filled.
	 */
	public static boolean[] letterUsed,flags3;

	public static char[] operators;
	/**
	 * Entries 0 and 2 are card indices for the two operands, and entry 1 indexes operators. The
	 * value is -1 until chooseSlots runs.
	 */
	public static int[] ballotIndex;
	/**
	 * The selected equation slot: 0 is the first operand, 1 the operator, 2 the second operand.
	 */
	public static int cursor;
	 
	public static int[][] equationSlots;
	 
	public int choice;
	public boolean exitRequested = false;

	public static boolean displayReady;
	public static boolean introPlayed;
	public int pendingBonus = 0;

	public static int baseScore;
	
	private static Sprite background;
	private static Sprite tileSprite;
	private static Sprite arrowSprite; 
	private static Sprite buttonSprite; 
	public static Sprite textFont;
	private static Sprite smallFont;
	private static Sprite bigFont;
	private static Sprite digitFont; 
	private static int lastSoundTick;
	 

	public static Graphics graphics; 
	
	public static String[] messages;
	public static boolean gameLoaded; 

	 
	/**
	 * Draws one frame of the numbers round and advances its timer and turn state. It returns early
	 * when time runs out or the result cards are full.
	 */
	private void renderGame() {

			if(clearPending) {

				background.drawFrame(graphics, 21,
						88, 20 * 2, 0);
				clearPending = false;
			}

			if(redrawNeeded)
			{
				drawPanel(0);

				background.drawFrame(graphics, 21,
						88, 20 * 2, 0);
				
				displayReady = false;
				if(!resumed)
				{
					// the first six cards are available, the result slots start empty
					for (
						int i = 0;
						i < 11;
						i++) {
						// The six starting cards keep their values, while the result slots 6–10
						// are set to -1 and marked unavailable.
						if(i > 5) cardValues[i] = (-1);
						letterUsed[i] = i < 6;
					}
					
					// This must be false at turn start, or the letterUsed[10] check would end the
					// turn at once.
					letterUsed[10] =
						false;

					chooseSlots();

					cursor = 0;
					animating = false;
					flags3[0] = false;flags3[1] = false;flags3[2] = false;

					ballotIndex[0] = (-1);
					ballotIndex[1] =(-1);
					ballotIndex[2] = (-1);

					startTime = System.currentTimeMillis();
					elapsedTime = System.currentTimeMillis() - startTime; 
					phaseDuration = 0;

					introPlayed = true;
					gameOver2 = false;

					revealed = 0;
					slotIndex = 0;

					releasePlayer();
					playSound(3);

				}
				else
				{

					buttonSprite.resetAnimation(0);

					tileSprite.resetAnimation(5);

					// Shifts the start back by the time already used, so the countdown continues
					// rather than restarting.
					startTime = System.currentTimeMillis() - elapsedTime;
					playSound(3);

				}

				// Cards sit 1 px apart: card i is at x = 5 + i*(w+1).
				for (int i = 0; i < 6; i++) {
					tileSprite.drawFrame(
						graphics,
						3, 5 + (i * (
							spriteWidth(tileSprite, 3)+ 1))+0, 4, 0);
				}
				
				// The target box sits just right of the six cards. With a card width of 20, that
				// is 5 + 6*21 + 1 = 132.
				int baseSlotX =
					5 + (6 * ( spriteWidth(tileSprite, 3)+ 1))+ 0 +
						1;
				graphics.setColor(0);
				
				graphics.fillRect(baseSlotX, 4, spriteWidth(tileSprite, 14),
					spriteHeight(tileSprite, 14)+ 0);
				
				
				bigFont.setPalette(1);
				bigFont.drawString(baseScore + "",
					baseSlotX + (spriteWidth(tileSprite, 14)>> 1),
					4 + (spriteHeight(tileSprite, 14)>> 1)+ 2
					+ 0, 3);
				bigFont.setPalette(0);
				
				
				
				this.drawOverlayIf(false, 0, 88, 124, 0, 0, 0);
				
				textFont.setPalette(0);
				textFont.drawString("0: " + messages[205], 12, 130, 20);
				textFont.drawString("5: " + messages[203], 164,
					130,
					24);

				redrawNeeded = false;
				resumed = false ;
			}
			
			// Repaints only the text row and result card row for the current equation count, then
			// restores the full 176x204 clip.
			if(animating) {

				graphics.setClip(20,
					spriteHeight(background, 21)
						+ 4
						+ (equationCount * 18),
					110,
					digitFont.getLineHeight(2) + 4);

					drawPanel(0);

				graphics.setClip(
					134,
					spriteHeight(background, 21)
						+ (equationCount * (spriteHeight(tileSprite, 33)+ 0)),
					spriteWidth(tileSprite, 33) + 2 + 5,
					spriteHeight(tileSprite, 33)+ 1);
				
				drawPanel(0);

				graphics.setClip(0, 0, 176, 204);
				animating = false;
			}
			
			// The clip covers the equation slots plus the arrows above and below them.
			graphics.setClip(
				23,
				149 - (3 + spriteHeight(arrowSprite, 5)),
				166,
				(6 + (2 * spriteHeight(arrowSprite, 5)))
					+ spriteHeight(tileSprite, 14));

				this.drawOverlayIf(
					false,
					0,
					88,
					124,
					0,
					0,
					0);

			graphics.setClip(0, 0, 176, 204);
			
			tileSprite.drawFrame(
				graphics,
				14,
				24,
				149, 0);

			tileSprite.drawFrame(
				graphics,
				18,
				24
					+ (spriteWidth(tileSprite, 14) - 1)
					+ 4, 153, 0);
			
			tileSprite.drawFrame(
				graphics,
				14,
				24
					+ ((spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)) + (2 * 4),
				149, 0);
			
			// an empty slot blinks a cursor while selected, otherwise shows "?"
			bigFont.drawString(
				(
				flags3[0]
					?  cardValues[ballotIndex[0]] + ""
					: (
						(
						cursor
							== 0)
							?  (
								++frameCounter % 4)
									> 1
									? "_"
									: " "
								: "?")),
				24 + (spriteWidth(tileSprite, 14) >> 1),
				149 + (spriteHeight(tileSprite, 14) >> 1)+ 2, 3);

			bigFont.drawString(
				(
				flags3[1]
					?  operators[ballotIndex[1]] + ""
					: (
						(
						cursor
							== 1)
							?  (
								++frameCounter % 4)
									> 1
									? "_"
									: " "
								: "?")),
				24
					+ (spriteWidth(tileSprite, 14) - 1)
					+ 4
					+ (spriteWidth(tileSprite, 18) >> 1),
				153 + (spriteHeight(tileSprite, 18) >> 1)+ 2, 3);

			bigFont.drawString(
				(
				flags3[2]
					?  cardValues[ballotIndex[2]] + ""
					: (
						(
						cursor
							== 2)
							?  (
								++frameCounter % 4)
									> 1
									? "_"
									: " "
								: "?")),
				24
					+ ((spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)) + (2 * 4)
					+ (spriteWidth(tileSprite, 14) >> 1),
				149 + (spriteHeight(tileSprite, 14) >> 1)+ 2,
				3);
			
			bigFont.drawString(
				"=",
				23 + (spriteWidth(tileSprite, 18) - 1)
					+ ((spriteWidth(tileSprite, 14) - 1 + 4) << 1)+ 10,
				149 + (spriteHeight(tileSprite, 14) >> 1)+ 2, 3);
			
			if(flags3[0] && flags3[1] && flags3[2])
			{
				// slot 11 holds the result of the equation; differences and quotients are kept positive
				switch(operators[ballotIndex[1]])
				{
					case '+':
					cardValues[11] =
						cardValues[ballotIndex[0]]
							+ cardValues[ballotIndex[2]];
					break;

					case '-':
					cardValues[11] =
						cardValues[ballotIndex[0]]
							- cardValues[ballotIndex[2]];
					
					if(cardValues[11] < 0)
					{
						cardValues[11] =
							(-1)
								* cardValues[11];
					}
					break;

					case '*':
					cardValues[11] =
						cardValues[ballotIndex[0]]
							* cardValues[ballotIndex[2]];
					break;

					case '/':
					// A divisor of 0 or less gives 0, which the reversed division below then tries
					// to replace.
					if(cardValues[ballotIndex[2]] > 0)
					{
						cardValues[11] =
							cardValues[ballotIndex[0]]
								/ cardValues[ballotIndex[2]];
					}
					else
					{
						cardValues[11] = 0;
					}
				

				// Only division reaches here, since this case has no break. A quotient below 1
				// means the first operand was the smaller one, so the division is done the other
				// way round: 3/6 gives 0, then 6/3 gives 2. Integer division truncates, so 7/2
				// gives 3.
				if(cardValues[11] < 1)
				{
					if(cardValues[ballotIndex[0]] > 0)
					{
						cardValues[11] =
							cardValues[ballotIndex[2]]
								/ cardValues[ballotIndex[0]];
					}
					else
					{
						cardValues[11] = 0;
					}
				}
			}
			
			
			// startTime is reset every frame while the result matches. The elapsed time computed
			// later therefore stays near zero, and the countdown cannot run out during the success
			// animation.
			if(cardValues[11] == baseScore) {
				
				gameOver2 = true;
				
					startTime = System.currentTimeMillis(); 
					if(frameCounter % 2 == 0) {
				bigFont.setPalette(1);
				} else {
					bigFont.setPalette(0);
				}
				
					tileSprite.drawAnimation(5,
						graphics,
						24
							+ (spriteWidth(tileSprite, 18) - 1)
							+ 2 * (spriteWidth(tileSprite, 14) - 1 + 4)
							+ 20,
						149,
						false);
				
				} else {
					
				
					tileSprite.drawFrame(
					graphics,
					14,
					24
						+ (spriteWidth(tileSprite, 18) - 1)
						+ 2 * (spriteWidth(tileSprite, 14) - 1 + 4)
						+ 20,
					149,
					0);}

				}
				else
				{
					tileSprite.drawFrame(
						graphics,
						14,
						24
							+ (spriteWidth(tileSprite, 18) - 1)
							+ 2 * (spriteWidth(tileSprite, 14) - 1 + 4)
							+ 20,
						149,
						0);
				}

			if(flags3[0] && flags3[1] && flags3[2])
			{
				bigFont.drawString(
					cardValues[11] + "",
					24
						+ (spriteWidth(tileSprite, 18) - 1)
							+ 2 * (spriteWidth(tileSprite, 14)- 1+ 4)
								+ 20 + (spriteWidth(tileSprite, 14)>> 1),
					149 + (spriteHeight(tileSprite, 14) >> 1)
						+ 2,
					3);
			}

			bigFont.setPalette(0);
			
			// Frame 5 is drawn above the selected slot and frame 6 below it. Both bob by
			// frameCounter % 3, so 0–2 px.
			switch(cursor)
			{
				case 0:

				arrowSprite.drawFrame(
					graphics,
					5,
					24 + (spriteWidth(tileSprite, 14)>> 1),
					149 - frameCounter % 3,
					0);

				arrowSprite.drawFrame(
					graphics,
					6,
					24 + (spriteWidth(tileSprite, 14)>> 1),
					149
						+ spriteHeight(tileSprite, 14)
						+ frameCounter % 3,
					0);
				break;

				case 1:

				arrowSprite.drawFrame(
					graphics,
					5,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ 4
						+ (spriteWidth(tileSprite, 18)>> 1),
					149 - frameCounter % 3,
					0);

				arrowSprite.drawFrame(
					graphics,
					6,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ 4
						+ (spriteWidth(tileSprite, 18)>> 1),
					149
						+ spriteHeight(tileSprite, 14)
						+ frameCounter % 3,
					0);
				break;

				case 2:

				arrowSprite.drawFrame(
					graphics,
					5,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)
						+ (2 * 4)
						+ (spriteWidth(tileSprite, 14)>> 1),
					149 - frameCounter % 3,
					0);

				arrowSprite.drawFrame(
					graphics,
					6,
					24
						+ (spriteWidth(tileSprite, 14) - 1)
						+ (spriteWidth(tileSprite, 18) - 1)
						+ (2 * 4)
						+ (spriteWidth(tileSprite, 14)>> 1),
					149
						+ spriteHeight(tileSprite, 14)
						+ frameCounter % 3,
					0);
				break;

			}

			graphics.setClip(
				5,
				6 - 2,
				(2 * 3)
					* (spriteWidth(tileSprite, 3) + 1) + 1,
				spriteHeight(tileSprite, 3)
					+ (2 * 2));
			
			background.drawFrame(graphics, 21,
				88, 20 * 2, 0);
			
			graphics.setClip(0, 0, 176, 204);
			
			if(inputActive)
			{

					graphics.setClip(
						0,
						0,
						176,
						38);

				textLength = inputText.length();

					graphics.setClip(0, 0, 176, 204);

				graphics.setClip(
					73,
					204
						- smallFont.getFontHeight()
							- 3,
					103,
					smallFont.getFontHeight()
						+ 3);

				this.drawOverlayIf(
					false,
					0,
					88,
					124,
					0,
					0,
					0);

				graphics.setClip(0, 0, 176, 204);

				drawNames(
					204,
					206 + 2);

				graphics.setClip(0, 0, 176, 204);

				drawTitle();
			}
			else
			{
				if(exitRequested)
				{
					graphics.setClip(0,
						0,
						176,
						39);
					drawPanel(0);

					background.drawFrame(graphics, 21,
						88, 20 * 2, 0);

					exitRequested = false;
				}
				
				// Palette 1 marks consumed or chosen cards. The palette is reset to 0 at the end
				// of each pass.
				for(int i = 0; i < 6; i++) {
					if(letterUsed[i]==false) {
						tileSprite.setPalette(1);
						bigFont.setPalette(0);

					}
					
					if(
						ballotIndex[0]
							== i
							|| ballotIndex[2] == i) {
						tileSprite.setPalette(1);
					
					bigFont.setPalette(0);
					
					}
					
					// the selected card is drawn lowered
					if(cursor == 0 || cursor == 2) {
						
						// Only the operand under the cursor is lowered 4 px. While the operator is
						// selected, both chosen operands are lowered.
						if(ballotIndex[cursor] == i) {
						tileSprite.drawFrame(
							graphics,
							3, 5 + (i * (
								spriteWidth(tileSprite, 3)+ 1)), 4 + (2 * 2), 0);
					} else {
						tileSprite.drawFrame(
							graphics,
							3, 5 + (i * (
								spriteWidth(tileSprite, 3)+ 1)), 4, 0);
						
					}
					}
					else {
						if(ballotIndex[0] == i || ballotIndex[2] == i )
						{
							tileSprite.drawFrame(
								graphics,
								3, 5 + (i * (
									spriteWidth(tileSprite, 3)+ 1)), 4 + (2 * 2), 0);	
						}
						else {
								tileSprite.drawFrame(
									graphics,
									3, 5 + (i * (
										spriteWidth(tileSprite, 3)+ 1)), 4, 0);	
							}
					
					}
					
					// Cards with a value of 0 or less are drawn without a number.
					if(  cardValues[i] > 0) {
						if(cursor == 0 || cursor == 2) {
							if(ballotIndex[cursor] == i) {
							bigFont.drawString(cardValues[i]+ "",
							5 + (i * (
							spriteWidth(tileSprite, 3)
								+ 1))
								+ (
									(spriteWidth(tileSprite, 3)
										+ 1)
											>> 1)
									+ 1- 2,
									4 + (spriteHeight(tileSprite, 3)
										>> 1)+ 2
										+ (2 * 2), 3);
							} else {
								bigFont.drawString(cardValues[i]+ "",
								5 + (i * (
								spriteWidth(tileSprite, 3)
									+ 1))
									+ (
										(spriteWidth(tileSprite, 3)
											+ 1)
												>> 1)
										+ 1- 2,
										4 + (spriteHeight(tileSprite, 3)
											>> 1)+ 2, 3);
								}
						} else {
							
						
						if(
							ballotIndex[0]
								== i
								|| ballotIndex[2] == i) {
							bigFont.drawString(cardValues[i]+ "",
								5 + (i * (
								spriteWidth(tileSprite, 3)
									+ 1))
									+ (
										(spriteWidth(tileSprite, 3)
											+ 1)
												>> 1)
										+ 1- 2,
										4 + (spriteHeight(tileSprite, 3)
											>> 1)+ 2
											+ (2 * 2), 3);
							} else {
								bigFont.drawString(cardValues[i]+ "",
										5 + (i * (
										spriteWidth(tileSprite, 3)
											+ 1))
											+ (
												(spriteWidth(tileSprite, 3)
													+ 1)
														>> 1)
												+ 1- 2,
												4 + (spriteHeight(tileSprite, 3)
													>> 1)+ 2, 3);
								}
							}
						}
					tileSprite.setPalette(0);
					

					
					int baseSlotX =
						5 + (6 * ( spriteWidth(tileSprite, 3)+ 1))+ 0 +
							1;
					graphics.setColor(0);
					
					graphics.fillRect(baseSlotX, 4, spriteWidth(tileSprite, 14),
						spriteHeight(tileSprite, 14)+ 0);
					
					bigFont.setPalette(1);
					bigFont.drawString(baseScore + "",
						baseSlotX + (spriteWidth(tileSprite, 14)>> 1),
						4 + (spriteHeight(tileSprite, 14)>> 1)+ 2
						+ 0, 3);
					
					bigFont.setPalette(0);
				}
				
				// Names are drawn only while time remains.
				if(elapsedTime < (75 - (15 * (lastSoundTick - 3))) * 1000)
				{

					drawNames(
							204,
							206 + 2);
				}
			}
			
			int swatchX = 135;
			
			// results of finished equations, shown as extra cards on the right
			for(int i = 0; i < 4; i++) {
				// A value of -1 means the result slot is still empty.
				if(letterUsed[6+i] == false && cardValues[6+i] >= 0) {
					tileSprite.setPalette(1);
					bigFont.setPalette(0);
				}
					
				if(cardValues[6 + i]>=0) { 

				graphics.setClip(swatchX + 0,
					spriteHeight(background, 21) + 0+ (i * (spriteHeight(tileSprite, 33)+ 0)),
					4 + spriteWidth(tileSprite, 33)+ 2,
					spriteHeight(tileSprite, 33)+ 1);

				drawPanel(0);

				graphics.setClip(0, 0, 176, 204);

	
					if(ballotIndex[0] == 6+i || ballotIndex[2] == 6+i)
					{
						tileSprite.setPalette(1);
						
						bigFont.setPalette(0);
					}
					
					// The selected result card is drawn 4 px further left than the others.
					if(ballotIndex[cursor] == 6+i)
					{
						tileSprite.drawFrame(
							graphics,
							33,
							swatchX + 0,
							spriteHeight(background, 21) + 0+ 0+ (i * (spriteHeight(tileSprite, 33)+ 0)), 0);
						
						bigFont.drawString(cardValues[6+i] + "",
							swatchX + (
								(
									spriteWidth(
										tileSprite,
										14)
										- 0)
										>> 1),
							(spriteHeight(background, 21)-1) + 0
								+ (i * (
										spriteHeight(
											tileSprite,
											33)+ 0))
										+ (
											(
												spriteHeight(
													tileSprite,
													33)
													- 0)
													>> 1)
												+ 2+2,
												3);
					}
					else
					{
						tileSprite.drawFrame(
							graphics,
							33,
							swatchX + 0 + 4,
							spriteHeight(background, 21) + 0+ 0+ (i * (spriteHeight(tileSprite, 33)+ 0)), 0);
						
						bigFont.drawString(cardValues[6+i] + "",
							swatchX + (
								(
									spriteWidth(
										tileSprite,
										14)
										- 0)
										>> 1) + 4,
							(spriteHeight(background, 21)-1) + 0
								+ (i * (
										spriteHeight(
											tileSprite,
											33)+ 0))
										+ (
											(
												spriteHeight(
													tileSprite,
													33)
													- 0)
													>> 1)
												+ 2+2,
												3);
					}
				}
				tileSprite.setPalette(0);
				bigFont.setPalette(0);
			}
			
			// At most four equation lines are drawn, 18 px apart.
			for(int i = 0; i < equationTexts.length && i < 4; i++)
			{
				digitFont.drawString(equationTexts[i],
					20,
					4 + spriteHeight(background, 21)+ (i * 18), 20);
			}
			
			// A set gameLoaded skips one elapsed-time update, and it is cleared straight after.
			if(!gameLoaded)
			 {
				 elapsedTime = System.currentTimeMillis() - startTime;
			 }
				gameLoaded = false;
				
				// the round lasts 75 seconds, 15 seconds less per level above 3; the bar blinks in the last 10
				if(!gameOver2) {
				graphics.setClip(4, 118, 168, 4);
			// The bar blinks when 10 or fewer seconds are left. With a 60 s limit, that starts at
			// an elapsed time of 50 s.
			if((75 - (15 * (lastSoundTick - 3))) - (int)(elapsedTime/1000) > 10) {
				drawProgressBar(4,
						117,
						168,
						0+ 3,
					(int) (elapsedTime/1000),
						75 - (15 * (lastSoundTick - 3)),
						
						false, false);
			} else {
				drawProgressBar(4,
						117,
						168,
						0+ 3,
						(int) (elapsedTime/1000),
						75 - (15 * (lastSoundTick - 3)),
						false, (++counters[2] % 4) > 1);
			}
			
					graphics.setClip(0, 0, 176, 204);
				}
				
			// Two seconds before the limit the music switches, once per round, because introPlayed
			// is cleared. With a 75 s limit this happens at 73000 ms.
			if(elapsedTime >= (75 - (15 * (lastSoundTick - 3)) - 2) * 1000)
			{
				if(introPlayed) {

					stopSoundIfPlaying(
						3);
					playSound(5);
					introPlayed = false;
			}
			}
			
			// On the first frame past the limit, resumed is set so the next redraw restores
			// startTime from elapsedTime instead of starting a new turn. The early return skips
			// the turn-end and success checks below.
			if(elapsedTime > (75 - (15 * (lastSoundTick - 3))) * 1000)
			{
				if(!gameOver2) {
					redrawNeeded = true;
					resumed = true;
				}
				gameOver2 = true;

				// The button animation plays until it passes its last frame, then the game moves
				// to state 57.
				if(
					buttonSprite.getCurrentFrame(0)
						< buttonSprite.getLastFrame(0)
							+ 1)
				{


					this.drawOverlayIf(
						false,
						0,
						88,
						124,
						0,
						0,
						0);

					buttonSprite.drawAnimation(
						0,
						graphics,
						88,
						102,
						false);

					smallFont.drawString(messages[266],
						88, 222,
						17);

					graphics.setClip(0, 0, 176, 204);

				}
				else
				{
					buttonSprite.resetAnimation(0);

					this.drawOverlayIf(
						false,
						0,
						88,
						124,
						0,
						0,
						0);

					resetTurn();

					startTime = System.currentTimeMillis();
					setState(57);

					revealed = 0;
					phaseDuration = 0L;
					redrawNeeded = true;
					inputActive = false;
					clearPending = true;

					stopSoundIfPlaying(
						3);
				}

				
				drawNames(
					210,
					206 + 2);

				return;
			}

			// Index 10 only becomes used when a result is stored while equationCount is 4. That is
			// a fifth finished equation, which ends the turn and opens input.
			if(letterUsed[10])
			{
				resetTurn();

				inputActive = true;
				clearPending = true;
				return;
			}
			
			if(gameOver2) {
				
				// once the success animation has finished, the result becomes a new card
				if(tileSprite.getCurrentFrame(5)
					> tileSprite.getLastFrame(5)
						- 1) {

					// letterUsed true means a card can still be picked, and chooseSlots only
					// selects such cards. The new result becomes pickable and both operands become
					// unavailable.
					cardValues[6+equationCount] = cardValues[11];
					letterUsed[6+equationCount] = true;
					letterUsed[ballotIndex[0]] = false;
					letterUsed[ballotIndex[2]] = false;
					
					
					
					equationSlots[equationCount][0] = ballotIndex[0];
					equationSlots[equationCount][1] = ballotIndex[2];
					
					
					
					// Builds text such as "6*4=24" for cards 6 and 4 with '*'.
					equationTexts[equationCount] = cardValues[ballotIndex[0]]
							+ "" + operators[ballotIndex[1]] + ""
							+ cardValues[ballotIndex[2]] + "" + "="
							+ cardValues[11]
							
							+ "";
					
					// The next result goes to the next slot. After four equations the next store
					// lands in index 10.
					equationCount++;
					
					resetTurn();
					
					startTime = System.currentTimeMillis(); 
					setState(57);

					revealed = 0;
					phaseDuration = 0L;
					redrawNeeded = true;
					inputActive = false;
					clearPending = true;
					
					tileSprite.resetAnimation(5);

					stopSoundIfPlaying(
							3);
						playSound(
							13);
				}
			}
	}
	
	// preselects the first two available cards as operands
	private static void chooseSlots() {
		for(slotIndex = 0;
			(letterUsed[slotIndex]
				== false);
			slotIndex =
				(slotIndex
					+ 1)
					% 11) {
		}

		ballotIndex[0] = slotIndex;

		slotIndex =
			(slotIndex + 1)
				% 11;
		
		for(;(letterUsed[slotIndex]
			== false);
			slotIndex =
				(slotIndex + 1)
					% 11) {
		}
		
		ballotIndex[2] = slotIndex;
		ballotIndex[1] = 0;
	}
}
