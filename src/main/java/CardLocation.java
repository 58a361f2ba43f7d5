/**
 * Result of a hit test on the board: area names the region, locationA and locationB give pile and
 * position within it, and cardTopLeftX/Y that card's top-left corner.
 */
public class CardLocation {
    public String area;
    public int locationA;
    public int locationB;
    public int cardTopLeftX;
    public int cardTopLeftY;

    public CardLocation (String area, int locationA, int locationB, int cardTopLeftX, int cardTopLeftY) {
        this.area = area; this.locationA = locationA; this.locationB = locationB;
        this.cardTopLeftX = cardTopLeftX; this.cardTopLeftY = cardTopLeftY;
    }

    public String toReadable () {
        return "CardLocation: Area " + area + ", Location A " + locationA + ", Location B " + locationB + ", Top left X " + cardTopLeftX + ", Top left Y " + cardTopLeftY;
    }
}
