/*
 * Holds four integer scores and a balance. They come either from fixed defaults (values 1 to 4,
 * balance 66.0) or from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import com.zalvedex.client.ServerConfig;

public final class ScoreData {

    public int[] values = new int[4];

    public double balance;

    public ScoreData() {
        for (int i = 0; i < 4; i++) {
            this.values[i] = i + 1;
        }
        this.balance = 66.0;
    }

    public ScoreData(DataInputStream dataInputStream) throws IOException {
        read(dataInputStream);
    }

    /**
     * Reads four ints and then the balance through ServerConfig.readFixed, and this order must
     * match the stream's layout.
     */
    private void read(DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < 4; i++) {
            this.values[i] = dataInputStream.readInt();
        }
        this.balance = ServerConfig.readFixed(dataInputStream);
    }

}
