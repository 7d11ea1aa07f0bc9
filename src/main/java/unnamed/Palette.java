package unnamed;

// the colour pairs that ImageLoader swaps in a paletted image: from[i] becomes to[i]
public final class Palette {
    public int[] from;
    public int[] to;

    public Palette(int from, int to) {
        this(new int[]{from}, new int[]{to});
    }

    public Palette(int[] from, int[] to) {
        this.from = from;
        this.to = to;
    }
}
