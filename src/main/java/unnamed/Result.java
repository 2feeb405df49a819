package unnamed;

/** The ending's square: Board grows it once the ending is over, until it covers the screen. */
public final class Result {
    int size;

    public int getSize() {
        return size;
    }
}
