/*
 * Reads a binary resource: an unsigned byte gives the bytes per item, an int gives the item count,
 * and then that many bytes are read into one flat array. If the stream cannot be opened, the
 * constructor returns with every field at its default. Read errors are swallowed.
 */
import java.io.DataInputStream;

public final class BinaryResource {
    private int bytesPerItem;
    public int itemCount;
    private byte[] data;

    public BinaryResource(String resPath) {
        DataInputStream stream;
        try {
            stream = new DataInputStream("".getClass().getResourceAsStream(resPath));
        } catch (Exception e) {
            return;
        }
        try {
            this.bytesPerItem = stream.readUnsignedByte();
            this.itemCount = stream.readInt();
            // The array holds every item back to back, so 4 bytes per item times 10 items gives 40
            // bytes.
            this.data = new byte[this.bytesPerItem * this.itemCount];
            stream.readFully(this.data, 0, this.bytesPerItem * this.itemCount);
            new StringBuffer(this.bytesPerItem);
        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

        System.gc();
    }
}
