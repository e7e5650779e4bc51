import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitSprite {

    private Image image;
    private int cellWidth;
    private int cellHeight;
    
    public DigitSprite( Image image, int tw, int th ) {
    	this.cellWidth = tw;
    	this.cellHeight = th;
    	this.image = image;
    }

	public final void drawTile(Graphics g, int x, int y, int column, int row) {
		int tx = column * cellWidth;
		int ty = row * cellHeight;
		CardGameScreen.drawImageCropped(g, image, x, y, tx, ty, cellWidth, cellHeight);
	}
	
	public final void drawNumber(Graphics g, int number, int startY, int startX, int anchor, int dyDigitIndex, boolean forceNoFillLeadingZeros, int dy) {
	    
		int dx = startX;
		int tileIndex;
		// count the decimal digits of number
		int power = 10;
		int applyDigits = 1;
		while (power <= number) {
			power *= 10;
			++applyDigits;
		}
		dx += ((applyDigits - 1) * (cellWidth - 1));
		for (int i = 0; i < applyDigits; ++i) {
			int t = (number % 10);
			number -= t;
			number = (number / 10);
			tileIndex = t;
			
			CardGameScreen.drawImageCropped(g, image, dx, 10, 0, tileIndex * cellHeight, cellWidth, cellHeight);
			dx -= (cellWidth);
			dx -= (-1);
			if (number == 0)
				break;
		}
	}    
}
