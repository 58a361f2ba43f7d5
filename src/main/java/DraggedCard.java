/**
 * A held card with the location it was lifted from and its current drawing position, which starts
 * at that location's top-left corner.
 */
public class DraggedCard {
    public Card cardValue;
    public CardLocation fromLocation;

    public DraggedCardLocation currentLocation;

    public DraggedCard (Card cardValue, CardLocation fromLocation) {
        this.cardValue = cardValue;
        this.fromLocation = fromLocation;

        currentLocation = new DraggedCardLocation(fromLocation.cardTopLeftX, fromLocation.cardTopLeftY);
    }
}
