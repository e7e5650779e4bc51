/*
 * Extends Vector with chainable bulk edits; subtract and appendAll change this list and return it,
 * while copy returns a new list holding the same element references in the same order.
 */
import java.util.Vector;

public final class ItemList extends Vector {

    public final ItemList subtract(ItemList list) {
        for (int i = 0; i < list.size(); i++) {
            // removeElement drops only the first equal element, so a value held twice here
            // survives unless the argument also holds it twice.
            super.removeElement(list.elementAt(i));
        }
        return this;
    }

    public final ItemList copy() {
        ItemList list = new ItemList();
        for (int i = 0; i < this.size(); i++) {
            list.addElement(elementAt(i));
        }
        return list;
    }

    public final ItemList appendAll(ItemList list) {
        for (int i = 0; i < list.size(); i++) {
            super.addElement(list.elementAt(i));
        }
        return this;
    }
}
