/**
 * Mutable x and y drawing position of a held card.
 */
public class DraggedCardLocation {
    public int x;
    public int y;

    public DraggedCardLocation (int x, int y) {
        this.x = x; this.y = y;
    }
}
