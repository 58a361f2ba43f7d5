/**
 * One playing card: number as rank, suit as index, and whether it shows face up.
 */
public class Card {
    public int suit = 0;
    public int number = 0;
    public boolean visible = true;

    public Card (int number, int suit, boolean visible) {
        this.number = number;
        this.suit = suit;
        this.visible = visible;
    }

    public String toReadable () {
        return number + " of " + suit;
    }
}
