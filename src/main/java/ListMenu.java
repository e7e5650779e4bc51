/*
 * Builds and draws a grid menu of strings. The constructor sizes every cell from the longest item
 * and the GameScreen font, counts the rows needed, and registers itself as the static current
 * menu. paint draws a framed box, then the rows from topIndex onward, with shadowed text and, on
 * the current menu only, a rectangle around the selected item.
 */
import javax.microedition.lcdui.Graphics;

public final class ListMenu {

    public String[] items;
    public int x;
    public int y;
    public int visibleRows;
    public int columns;
    public int cellWidth;
    public int cellHeight;

    // 选中序号
    int selected = -1;
    /**
     * Index of the first visible row, counted in rows rather than items.
     */
    int topIndex;
    int rowCount;
    public boolean visible = true;
    public int count;
    /**
     * The most recently constructed menu; only it draws a selection rectangle.
     */
    private static ListMenu current;

    public ListMenu(String[] items, int x, int y, int visibleRows, int columns) {
        int maxLength = 0;          // 最大字符长度
        int maxLengthIndex = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].length() > maxLength) {
                maxLength = items[i].length();
                maxLengthIndex = i;
            }
        }
        this.items = items;
        if (this.items == null) {
           this.count = 0;
        } else {
            this.count = this.items.length;
        }
        // 设置菜单坐标
        this.x = x;
        this.y = y;
        this.visibleRows = visibleRows;
        this.columns = columns;
        // Rounds up: 7 items in 3 columns gives 2 here, and since 2 * 3 < 7 the check below raises
        // it to 3.
        this.rowCount = this.count / this.columns;
        if (rowCount * columns < count) {
            this.rowCount++;
        }
        // The longest item is picked by character count, not pixel width; one wide character plus
        // 2 pixels is added as padding.
        this.cellWidth = textWidth(items[maxLengthIndex]) + GameScreen.font.stringWidth("是") + 2;
        this.cellHeight = GameConfig.fontHeight + 2;
        this.topIndex = 0;
        this.selected = 0;
        current = this;
    }

    public final void paint(Graphics graphics) {
        // The frame is 10 pixels larger than the cell grid, leaving room for three nested border
        // lines.
        int menuWidth = columns * cellWidth + 10;
        int menuHeight = visibleRows * cellHeight + 10;
        graphics.setColor(0xAA0000);
        graphics.fillRect(x, y - 1, menuWidth, menuHeight);
        graphics.setColor(0x0);
        graphics.drawRect(x, y - 1, menuWidth, menuHeight);
        graphics.setColor(0xB355DE);
        graphics.drawRect(x + 1, y, menuWidth - 2, menuHeight - 2);
        graphics.setColor(0x6B0382);
        graphics.drawRect(x + 2, y + 1, menuWidth - 4, menuHeight - 4);
        int xc = 0, yc = 0, ix, iy;
        // Each cell's item index is r * columns + c; with topIndex 1 and 3 columns, the third cell
        // of the first visible row shows item 5.
        for (int r = topIndex; r < topIndex + visibleRows; r++) {
            for (int c = 0; c < columns; c++) {
                //计算绘图坐标
                ix = x + cellWidth * c + 5;
                iy = y + cellHeight * (r - topIndex) + 4;
                // Cells past the last item stay blank, so a partial last row or rows beyond
                // rowCount draw nothing.
                if (items != null && r * columns + c < count) // 绘制带阴影的文字
                {
                    // A dark copy one pixel right and down is drawn first so the yellow text on
                    // top appears shadowed.
                    graphics.setColor(0x790000);
                    graphics.drawString(items[r * columns + c], ix + 5, iy + 2, 0);
                    graphics.setColor(0xFFFF00);
                    graphics.drawString(items[r * columns + c], ix + 4, iy + 1, 0);
                }
                // 绘制选择框
                if (current == this && selected == r * columns + c) {
                    graphics.drawRect(ix, iy, cellWidth - 4, cellHeight);
                }
            }
        }
    }

    /**
     * Sums per-character widths from GameScreen's font.
     */
    private static int textWidth(String text) {
        int output = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            output += GameScreen.font.charWidth(ch);
        }
        return output;

    }
}
