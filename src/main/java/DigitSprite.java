/*
 * Draws cells of a sprite-sheet image, either one cell picked by column and row or a decimal
 * number drawn from a column of digit cells. Each cell is cut out through
 * CardGameScreen.drawImageCropped.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitSprite {

    private Image image;
    private int cellWidth;
    private int cellHeight;
    
    public DigitSprite( Image image, int cellWidth, int cellHeight ) {
    	this.cellWidth = cellWidth;
    	this.cellHeight = cellHeight;
    	this.image = image;
    }

	public final void drawTile(Graphics g, int x, int y, int column, int row) {
		int tx = column * cellWidth;
		int ty = row * cellHeight;
		CardGameScreen.drawImageCropped(g, image, x, y, tx, ty, cellWidth, cellHeight);
	}
	
	public final void drawNumber(Graphics g, int number, int digits, int startX, int startY, int anchor, boolean forceNoFillLeadingZeros, int spacing) {
	    
		int dx = startX;
		// count the decimal digits of number
		int power = 10;
		int numberLength = 1;
		while (power <= number) {
			power *= 10;
			++numberLength;
		}
		// Drawing starts at the rightmost digit, so dx moves right by (numberLength - 1) steps of
		// cellWidth - 1. Neighbouring digits overlap by one pixel.
		dx += ((numberLength - 1) * (cellWidth - 1));
		for (int i = 0; i < numberLength; ++i) {
			int digit = (number % 10);
			number -= digit;
			number = (number / 10);
			
			// Digit n is taken from column 0, row n of the sheet.
			CardGameScreen.drawImageCropped(g, image, dx, 10, 0, digit * cellHeight, cellWidth, cellHeight);
			dx -= (cellWidth);
			// Adding 1 back makes each leftward step cellWidth - 1, which matches the offset added
			// before the loop.
			dx -= (-1);
			if (number == 0)
				break;
		}
	}    
}
