package engineModule;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Adds nothing to DataInputStream; values are read big-endian in its format.
 */
public final class DataReader extends DataInputStream {

    public DataReader(InputStream stream) {
        super(stream);
    }
}
