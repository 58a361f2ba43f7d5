/*
 * Runs a card layout on a Swing panel. init deals 52 distinct random cards into seven fanned
 * columns (gameCards) and a draw pile (deckCards), and the four deposit piles start empty. A mouse
 * position goes through findCardUnderLocation to become a CardLocation. startDragCard lifts the
 * card or run found there into draggingCard and removes it from its pile; moveDraggingCard
 * repositions it; dropCard checks the target's rules and either appends the cards there or returns
 * them to their origin. currDeckPos and currDeckCards together track which of up to three
 * draw-pile cards lie face up, every move touching the draw pile keeps them in step, and
 * paintComponent redraws all of this state, so init must run before the first paint or click and a
 * drag must start successfully before it is moved or dropped.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JPanel;

public class Board extends JPanel {

    /**
     * Indexed by Card.suit; drawCard paints suits 0 and 1 black and 2 and 3 red, and
     * isValidGameCardSequence uses suit/2 as the colour group.
     */
    public char[] cardSuitSymbols = {'♠', '♣', '♥', '♦'};
    /**
     * Indexed by Card.number from 1 to 13; entry 0 is what a number-0 card, the placeholder
     * produceNewCard returns once 52 cards are used, would show.
     */
    public String[] cardNumbers = {"?", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    /**
     * Uses the first installed family in the list; parseFontFamily reads no fields, so it can run
     * from these initialisers before the constructor body.
     */
    private Font backCardFont = new Font(parseFontFamily(new String[]{"Fira Sans", "SansSerif"}), Font.PLAIN, 36);
    private Font frontCardFont = new Font(parseFontFamily(new String[]{"Arial", "SansSerif"}), Font.PLAIN, 20);
    /**
     * Card size in pixels; both drawing and the hit tests in findCardUnderLocation use it,
     * together with fixed offsets such as 50, 30 and 20.
     */
    private int cardWidth = 80;
    private int cardHeight = 130;
    /**
     * One array per column, column index first; column y is dealt y+1 cards, and index 0 of a
     * column is its bottom card.
     */
    public Card[][] gameCards = {};
    /**
     * The 24 cards left after dealing the columns; a card lifted from it is removed from the array
     * and reinserted if its drop fails.
     */
    public Card[] deckCards = {};
    /**
     * Up to three face-up draw cards; index 0 is drawn rightmost and on top and is the only one
     * that can be dragged. They sit at deckCards[currDeckPos + 3 - length] onward, which
     * deckDrawClicked, removeTopDeckCard and dropDraggingCard all keep true.
     */
    public Card[] currDeckCards = {};
    /**
     * With -3 the pile has been cycled and nothing is shown, so the next draw starts again at
     * index 0.
     */
    public int currDeckPos = 0;
    /**
     * Four piles; dropCard accepts only an ace on an empty pile and then the next number of the
     * same suit, so a pile's length equals its top card's number.
     */
    public Card[][] depositCards = {
        {},
        {},
        {},
        {},
    };
    /**
     * Cards held by the mouse, in pile order; empty when nothing is held.
     */
    public DraggedCard[] draggingCard = {};
    /**
     * Every card dealt so far, used by produceNewCard to reject duplicates; it holds 52 after
     * init.
     */
    private Card[] usedCards = {};

    /**
     * Draws random number and suit pairs until one is absent from usedCards, which takes more
     * tries as the deck fills. It does not record the card itself, so the caller must append it to
     * usedCards or the same card can come out again; with 52 already used it returns a face-down
     * number-0, suit-0 card.
     */
    private Card produceNewCard (boolean visible) {
        if (usedCards.length < 52) {
            Random rnd = new Random();
            boolean searching = true;
            Card result = new Card(0, 0, false);
            while (searching) {
                result = new Card(rnd.nextInt(13) + 1, rnd.nextInt(4), visible);
                boolean duplicate = false;
                for (int k = 0; k < usedCards.length; k++) {
                    if (usedCards[k].number == result.number && usedCards[k].suit == result.suit) duplicate = true;
                }
                if (!duplicate) searching = false;
            }
            return result;
        } else {
            // All 52 cards are already in use
            return new Card(0, 0, false);
        }
    }
    
    /**
     * Column y gets y+1 cards with only the last, x == y, face up: 1+2+...+7 = 28 cards. It
     * expects gameCards, deckCards and usedCards to start empty.
     */
    public void init () {
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x <= y; x++) {
                Card nCard = produceNewCard(x == y);
                // A column is created when first reached: the outer array grows by one and gets a
                // new array with y+1 slots.
                if (gameCards.length < y + 1) {
                    gameCards = Arrays.copyOf(gameCards, gameCards.length + 1);
                    gameCards[y] = new Card[y+1];
                }
                gameCards[y][x] = nCard;
                usedCards = Arrays.copyOf(usedCards, usedCards.length + 1);
                usedCards[usedCards.length-1] = nCard;
            }
        }
        // Each pass appends to usedCards, so the loop adds exactly 24 face-up cards to deckCards.
        while (usedCards.length < 52) {
            Card nCard = produceNewCard(true);
            deckCards = Arrays.copyOf(deckCards, deckCards.length + 1);
            deckCards[deckCards.length-1] = nCard;
            usedCards = Arrays.copyOf(usedCards, usedCards.length + 1);
            usedCards[usedCards.length-1] = nCard;
        }

        // Initialise first 3 deck cards as visible
        currDeckCards = new Card[]{deckCards[0], deckCards[1], deckCards[2]};
    }

    /**
     * Normally shows cards currDeckPos+3 to currDeckPos+5 and advances by 3. When only two or one
     * cards remain past the window it shows those and advances by that count, keeping the first
     * shown index at currDeckPos + 3 - shown count. Example: 23 cards and currDeckPos 18 give 23
     * == 5 + 18, so cards 21 and 22 are shown and currDeckPos becomes 20; on the next click
     * neither 25 nor 24 equals 23, so the pile resets.
     */
    public void deckDrawClicked () {
        if (deckCards.length <= 5 + currDeckPos) {
            // If there are less than 3 cards in the deck, draw the remaining 1 or 2
            if (deckCards.length == 5 + currDeckPos) {
                currDeckCards = new Card[]{deckCards[3 + currDeckPos], deckCards[4 + currDeckPos]};
                currDeckPos = currDeckPos + 2;
            } else if (deckCards.length == 4 + currDeckPos) {
                currDeckCards = new Card[]{deckCards[3 + currDeckPos]};
                currDeckPos = currDeckPos + 1;
            } else {
                // Cycle through deck from the beginning
                currDeckCards = new Card[]{};
                // With -3, the next click reads indices 3 + currDeckPos = 0 to 2 again.
                currDeckPos = -3;
            }
        } else {
            // Draw new 3 cards from current position
            currDeckCards = new Card[]{deckCards[3 + currDeckPos], deckCards[4 + currDeckPos], deckCards[5 + currDeckPos]};
            currDeckPos = currDeckPos + 3;
        }
        System.out.println(currDeckPos);
    }

    /**
     * Maps a panel point to a CardLocation. Area is "DeckDraw" for the face-down pile, "Deck" for
     * the face-up cards, "Deposit" for the four piles, "Game" for a column and "Narnia" when
     * nothing is hit. locationA is the face-up, deposit or column index, locationB the card within
     * a column, and cardTopLeftX/Y give the corner a drag starts from.
     */
    public CardLocation findCardUnderLocation (int mouseX, int mouseY) {
        String area = "Narnia";
        int locationA = -1;
        int locationB = -1;
        int cardTopLeftX = 0;
        int cardTopLeftY = 0;

        // Shifts x so 0 is the left edge of the pile and the first column, both drawn at x = 50;
        // every later x test uses the shifted value.
        mouseX = mouseX - 50;

        if (mouseY >= 50 && mouseY <= 50 + cardHeight) {
            // Player is clicking on the top cards, figure out which ones
            cardTopLeftY = 50;

            if (mouseX < cardWidth) {
                area = "DeckDraw";
                locationA = 0;

                cardTopLeftX = 50;
            } else if (
                (mouseX < 50 + cardWidth && mouseX >= 20 + cardWidth)
                || (mouseX < 20 + cardWidth*2 && mouseX >= 20 + cardWidth && currDeckCards.length == 1)
            ) {
                // The first strip is the lowest face-up card, index length-1; when only one card
                // is shown it covers the whole card width and is index 0.
                area = "Deck";
                locationA = currDeckCards.length-1;

                cardTopLeftX = 50 + 30 + cardWidth;
            } else if (
                (mouseX < 80 + cardWidth && mouseX >= 50 + cardWidth)
                || (mouseX < 50 + cardWidth*2 && mouseX >= 50 + cardWidth && currDeckCards.length == 2)
            ) {
                // The second strip is index length-2, the middle of three cards; with two shown it
                // is the top card, index 0, across its full width.
                area = "Deck";
                locationA = currDeckCards.length-2;

                cardTopLeftX = 50 + 60 + cardWidth;
            } else if (mouseX <= 110 + 2*cardWidth && mouseX >= 80 + cardWidth) {
                area = "Deck";
                // The rightmost strip is the top card, index 0, or -1 when nothing is face up,
                // which startDragCard ignores.
                locationA = (currDeckCards.length > 0) ? 0 : -1;

                cardTopLeftX = 50 + 90 + cardWidth;
            } else if (mouseX >= (cardWidth+20)*3 && mouseX <= (cardWidth+20)*3 + cardWidth) {
                // Deposit pile k spans shifted x from (cardWidth+20)*(k+3) to that plus cardWidth,
                // matching where drawDepositCards puts it.
                area = "Deposit";
                locationA = 0;
            } else if (mouseX >= (cardWidth+20)*4 && mouseX <= (cardWidth+20)*4 + cardWidth) {
                area = "Deposit";
                locationA = 1;
            } else if (mouseX >= (cardWidth+20)*5 && mouseX <= (cardWidth+20)*5 + cardWidth) {
                area = "Deposit";
                locationA = 2;
            } else if (mouseX >= (cardWidth+20)*6 && mouseX <= (cardWidth+20)*6 + cardWidth) {
                area = "Deposit";
                locationA = 3;
            }

            if (area == "Deposit") {
                cardTopLeftX = (cardWidth+20)*(locationA + 3) + 50;
            }
        } else if (mouseY >= 80 + cardHeight && mouseX % (cardWidth + 20) <= cardWidth) {
            // Player is clicking on the game cards, figure out which ones
            locationA = mouseX / (cardWidth + 20);
            // Columns are cardWidth+20 = 100 pixels apart and the modulo test above skips the
            // 20-pixel gaps; shifted x 230 gives column 2 at offset 30, while 290 falls in a gap.
            cardTopLeftX = locationA * (cardWidth + 20) + 50;
            int yOffset = mouseY - (80 + cardHeight);
            // A column index past the last existing column leaves the area as "Narnia".
            if (gameCards.length > locationA) {
                // The category of the gameCards in this locationA exists
                area = "Game";

                // Cards fan 20 pixels apart and only the last shows its full height. With 4 cards,
                // yOffset 100 lies in 60 to 190, giving index 3, while yOffset 45 is below 60,
                // giving 45/20 = 2. An empty column gives the range -20 to 110, so a click there
                // returns "Game" with locationB -1, which dropCard uses for placing a king and
                // startDragCard refuses.
                if (yOffset >= (gameCards[locationA].length - 1) * 20 && yOffset <= (gameCards[locationA].length - 1) * 20 + cardHeight) {
                    // The player clicked on the last card in this locationA
                    locationB = gameCards[locationA].length - 1;
                    cardTopLeftY = locationB * 20 + 80 + cardHeight;
                } else if (yOffset < (gameCards[locationA].length - 1) * 20) {
                    // The player clicked on a card located before the last one
                    locationB = yOffset / 20;
                    cardTopLeftY = locationB * 20 + 80 + cardHeight;
                } else {
                    area = "Narnia";
                }
            }
        }

        return new CardLocation(area, locationA, locationB, cardTopLeftX, cardTopLeftY);
    }

    /**
     * Debug helper that prints toReadable for each card and writes "null" for any entry whose call
     * throws.
     */
    public void printCardSequence (Card[] card) {
        String result = "[";
        for (int k = 0; k < card.length; k++) {
            try {
                result += card[k].toReadable();
            } catch (Exception e) {
                result += "null";
            }
            if (k != card.length-1) result += ", ";
        }
        System.out.println(result + "]");
    }

    /**
     * True when each card is one lower than the one before and in the other colour group, with
     * suit/2 giving 0 for suits 0 and 1 and 1 for suits 2 and 3. Example: number 7 suit 2 then 6
     * suit 0 passes, since 6 == 7 - 1 and 1 != 0. Arrays of zero or one card pass.
     */
    public boolean isValidGameCardSequence (Card[] card) {
        boolean invalid = false;
        for (int k = 1; k < card.length; k++) {
            int currNumber = card[k].number;
            int currSuit = card[k].suit;
            int prevNumber = card[k-1].number;
            int prevSuit = card[k-1].suit;

            boolean correctNumber = currNumber == prevNumber - 1;
            boolean correctColour = currSuit/2 != prevSuit/2;

            if (!correctNumber || !correctColour) {
                invalid = true;
                break;
            }
        }
        return !invalid;
    }

    /**
     * Puts every held card at the same x with a 20-pixel step down, the spacing columns are drawn
     * with, so a lifted run keeps its fanned look.
     */
    public void moveDraggingCard (int x, int y) {
        for (int k = 0; k < draggingCard.length; k++) {
            draggingCard[k].currentLocation.x = x;
            draggingCard[k].currentLocation.y = y + 20*k;
        }
    }

    /**
     * Removes currDeckCards[0] from deckCards at index currDeckPos + 3 - shown count, shifts later
     * cards left and lowers currDeckPos by one. Example with three shown at p: card p goes, the
     * other two now sit at p and p+1, currDeckPos is p-1 and two stay shown, so p-1+3-2 = p still
     * points at the first. It needs at least one shown card.
     */
    public void removeTopDeckCard () {
        printCardSequence(deckCards);
        int offset = 3 - currDeckCards.length;
        for (int k = currDeckPos + offset; k < deckCards.length-1; k++) {
            deckCards[k] = deckCards[k+1];
        }
        deckCards = Arrays.copyOf(deckCards, deckCards.length - 1);
        currDeckPos--;

        // Readjust curr deck pos and currDeckCards arr
        if (currDeckCards.length > 2) {
            // Slot 0 is dropped by shifting the rest down before the last slot is trimmed.
            currDeckCards[0] = currDeckCards[1];
            currDeckCards[1] = currDeckCards[2];
        } else if (currDeckCards.length > 1) {
            currDeckCards[0] = currDeckCards[1];
        }
        if (currDeckCards.length == 1) {
            currDeckCards = new Card[]{};
        } else {
            currDeckCards = Arrays.copyOf(currDeckCards, currDeckCards.length - 1);
        }
        printCardSequence(deckCards);
    }

    /**
     * Moves the cards at location into draggingCard, removes them from their pile and reports
     * whether anything was lifted; on false draggingCard is left unchanged. Only the top face-up
     * draw card, a column's face-up last card or a valid face-up run reaching the column's end,
     * and a deposit pile's top card can be lifted.
     */
    public boolean startDragCard (CardLocation location) {
        boolean canDrag = false;
        if (location.area.equals("Deck")) {
            if (location.locationA == 0) {
                draggingCard = new DraggedCard[]{new DraggedCard(currDeckCards[0], location)};
                // The card leaves deckCards now; dropDraggingCard puts it back if the drop fails.
                removeTopDeckCard();
                canDrag = true;
            }
        } else if (location.area.equals("Game") && location.locationB >= 0) {
            if (location.locationB == gameCards[location.locationA].length-1 && gameCards[location.locationA][location.locationB].visible) {
                draggingCard = new DraggedCard[]{new DraggedCard(gameCards[location.locationA][location.locationB], location)};
                gameCards[location.locationA] = Arrays.copyOf(gameCards[location.locationA], gameCards[location.locationA].length - 1);
                canDrag = true;
            } else if (
                gameCards.length > location.locationA 
                && gameCards[location.locationA].length > location.locationB 
                && gameCards[location.locationA][location.locationB].visible
            ) {
                // Check the validity of card formations
                Card[] seq = new Card[gameCards[location.locationA].length - location.locationB];
                // Copies from locationB to the column's end, bottom card first, so the run can be
                // checked and then cut off.
                for (int k = location.locationB; k < gameCards[location.locationA].length; k++) {
                    seq[k - location.locationB] = gameCards[location.locationA][k];
                }

                // Follows the rules
                if (isValidGameCardSequence(seq)) {
                    draggingCard = new DraggedCard[seq.length];
                    for (int k = 0; k < seq.length; k++) {
                        draggingCard[k] = new DraggedCard(seq[k], location);
                    }
                    // The new length equals locationB, so exactly the run is cut from the column.
                    gameCards[location.locationA] = Arrays.copyOf(gameCards[location.locationA], gameCards[location.locationA].length - seq.length);
                    canDrag = true;
                }
            }
        } else if (location.area.equals("Deposit")) {
            if (depositCards[location.locationA].length > 0) {
                draggingCard = new DraggedCard[]{new DraggedCard(depositCards[location.locationA][depositCards[location.locationA].length-1], location)};
                // Only the top card can leave, so the pile keeps its ace-upward order.
                depositCards[location.locationA] = Arrays.copyOf(depositCards[location.locationA], depositCards[location.locationA].length - 1);
                canDrag = true;
            }
        }
        return canDrag;
    }

    /**
     * For area "Game" or "Deposit" it appends every held card, in order, to pile locationA;
     * locationB is not used. Any other area returns the cards to the pile in
     * draggingCard[0].fromLocation, which startDragCard had shortened, so appending restores it.
     * It always empties draggingCard and needs it non-empty for the return branches.
     */
    private void dropDraggingCard (String area, int locationA, int locationB) {
        if (area.equals("Game")) {
            Card[] nCards = Arrays.copyOf(gameCards[locationA], gameCards[locationA].length + draggingCard.length);
            for (int k = 0; k < draggingCard.length; k++) {
                nCards[k + gameCards[locationA].length] = draggingCard[k].cardValue;
            }
            gameCards[locationA] = nCards;
        } else if (area.equals("Deposit")) {
            Card[] nCards = Arrays.copyOf(depositCards[locationA], depositCards[locationA].length + draggingCard.length);
            for (int k = 0; k < draggingCard.length; k++) {
                nCards[k + depositCards[locationA].length] = draggingCard[k].cardValue;
            }
            depositCards[locationA] = nCards;
        } else if (draggingCard[0].fromLocation.area.equals("Game")) {
            Card[] nCards = Arrays.copyOf(gameCards[draggingCard[0].fromLocation.locationA], gameCards[draggingCard[0].fromLocation.locationA].length + draggingCard.length);
            for (int k = 0; k < draggingCard.length; k++) {
                nCards[k + gameCards[draggingCard[0].fromLocation.locationA].length] = draggingCard[k].cardValue;
            }
            gameCards[draggingCard[0].fromLocation.locationA] = nCards;
        } else if (draggingCard[0].fromLocation.area.equals("Deposit")) {
            Card[] nCards = Arrays.copyOf(depositCards[draggingCard[0].fromLocation.locationA], depositCards[draggingCard[0].fromLocation.locationA].length + draggingCard.length);
            for (int k = 0; k < draggingCard.length; k++) {
                nCards[k + depositCards[draggingCard[0].fromLocation.locationA].length] = draggingCard[k].cardValue;
            }
            depositCards[draggingCard[0].fromLocation.locationA] = nCards;
        } else if (draggingCard[0].fromLocation.area.equals("Deck")) {
            Card[] nCards = Arrays.copyOf(deckCards, deckCards.length + draggingCard.length);

            // Index where the first remaining shown card now sits; the returned card goes back
            // there, ahead of it.
            int actCurrDeckPos = currDeckPos + 3 - currDeckCards.length;

            // Cards from that index on move right by the held count to open a gap; earlier cards
            // are already in place from copyOf.
            for (int k = actCurrDeckPos; k < deckCards.length; k++) {
                nCards[k + draggingCard.length] = deckCards[k];
            }
            for (int k = 0; k < draggingCard.length; k++) {
                nCards[k + actCurrDeckPos] = draggingCard[k].cardValue;
            }
            deckCards = nCards;
            // Raising currDeckPos by one and adding one shown card keeps currDeckPos + 3 - shown
            // count at the insert index. Example: three shown at p, removal left p-1 and two, and
            // the return gives p and three again, as before the drag.
            currDeckPos = currDeckPos + draggingCard.length;
            Card[] nCurrDeckCards = Arrays.copyOf(currDeckCards, currDeckCards.length + 1);

            // Shifts the shown cards one slot up so the returned card becomes index 0, the top.
            if (currDeckCards.length == 2) {
                nCurrDeckCards[2] = nCurrDeckCards[1];
            }

            if (currDeckCards.length > 0) {
                nCurrDeckCards[1] = nCurrDeckCards[0];
                nCurrDeckCards[0] = draggingCard[0].cardValue;
            } else {
                // With nothing shown, the returned card becomes the only face-up card.
                nCurrDeckCards = new Card[]{draggingCard[0].cardValue};
            }
            currDeckCards = nCurrDeckCards;
        }
        draggingCard = new DraggedCard[]{};
    }

    /**
     * Places the held cards under the mouse only if that target's rules allow, else returns them
     * to their origin. A column takes a run on a face-up top card when the run's first card is one
     * lower and the other colour; an empty column takes only a run starting with a king, 13. A
     * deposit pile takes one card at a time: an ace when empty, else the same suit as its bottom
     * card with number equal to pile length + 1, such as 4 on a pile of three. Call it only while
     * draggingCard holds cards.
     */
    public void dropCard (int mouseX, int mouseY) {
        // Check the rules of the dropped location
        boolean didPlace = false;
        // Check where the card was dropped
        CardLocation location = findCardUnderLocation(mouseX, mouseY);
        if (location.area.equals("Game")) {
            // Check if the dropped area is empty in the gamecards
            if (gameCards[location.locationA].length == 0) {
                // Check if its the dropped card is a king
                if (draggingCard[0].cardValue.number == 13) {
                    // Drop the card and move to game cards
                    // (also deals with the case where a subfield is dragged)
                    dropDraggingCard(location.area, location.locationA, location.locationB);
                    didPlace = true;
                }
            } else {
                // Check if the color matches another color, and the number of the dragged card
                // the empty space is one smaller than the movable card
                if (
                    gameCards[location.locationA][gameCards[location.locationA].length - 1].visible &&
                    isValidGameCardSequence(new Card[]{gameCards[location.locationA][gameCards[location.locationA].length - 1], draggingCard[0].cardValue})
                ) {
                    // Rules all fine, drop the dragging card in this location
                    // (also deals with the case where a subfield is dragged)
                    dropDraggingCard(location.area, location.locationA, location.locationB);
                    didPlace = true;
                }
            }
        } else if (location.area.equals("Deposit")) {
            if (depositCards[location.locationA].length > 0) {
                if (
                    draggingCard.length == 1 
                    && draggingCard[0].cardValue.suit == depositCards[location.locationA][0].suit
                    && draggingCard[0].cardValue.number == depositCards[location.locationA].length + 1
                ) {
                    dropDraggingCard(location.area, location.locationA, location.locationB);
                    didPlace = true;
                }
            } else {
                if (
                    draggingCard.length == 1 
                    && draggingCard[0].cardValue.number == 1
                ) {
                    dropDraggingCard(location.area, location.locationA, location.locationB);
                    didPlace = true;
                }
            }
        }
        if (!didPlace) {
            // Any area but "Game" or "Deposit" makes dropDraggingCard return the cards to their
            // origin.
            dropDraggingCard("Invalid", 0, 0);
        }
    }

    /**
     * Returns the first name in fonts, in the order given, that exactly matches an installed font
     * family, or the empty string if none does.
     */
    public String parseFontFamily (String[] fonts) {
        String[] availableFontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        String result = "";
        boolean found = false;
        for (String fontName : fonts) {
            for (String loadedFont : availableFontFamilyNames) {
                if (loadedFont.equals(fontName)) {
                    result = loadedFont;
                    found = true;
                    break;
                }
            }
            // Stopping at the first match makes earlier names in the list win.
            if (found) break;
        }
        return result;
    }

    @Override
    public void paintComponent(Graphics g) {
        // The parent call clears the panel before the board is painted from current state.
        super.paintComponent(g);
        drawOnCanvas(g);
    }

    /**
     * x splits the spare width evenly; y centres the font's full line height in rect and then
     * moves down by the ascent to reach the baseline.
     */
    private void drawCenteredString(Graphics g, Font f, String text, Rectangle rect) {
        FontMetrics metrics = g.getFontMetrics(f);

        int x = rect.x + (rect.width - metrics.stringWidth(text)) / 2;
        int y = rect.y + (rect.height - metrics.getHeight()) / 2 + metrics.getAscent();
        g.setFont(f);
        g.drawString(text, x, y);
    }

    /**
     * Number -1 draws a back: with suit -1 a dark empty slot, otherwise a red face-down card. Any
     * other number draws the face with its label top-left, the rank large in the middle and the
     * label again upside down at the bottom-right.
     */
    private void drawCard (Graphics g, int x, int y, int number, int suit) {
        if (number == -1) {
            if (suit == -1) {
                // There is no card here
                g.setColor(new Color(64, 64, 64));
                g.fillRoundRect(x, y, cardWidth, cardHeight, 10, 10);
            } else {
                // Draw a hidden card
                g.setColor(Color.white);
                g.fillRoundRect(x, y, cardWidth, cardHeight, 10, 10);
                g.setColor(Color.red);
                // The 2-pixel inset on each side leaves the white underlay showing as a border.
                g.fillRoundRect(x+2, y+2, cardWidth-4, cardHeight-4, 10, 10);

                // Draw the letters "J" and "C" in the middle
                Rectangle jRect = new Rectangle(x, (int) (y + (cardHeight * .2)), cardWidth, (int) (cardHeight * 0.3));
                Rectangle cRect = new Rectangle(x, y + cardHeight / 2, cardWidth, (int)(cardHeight * 0.3));
                g.setColor(Color.white);
                drawCenteredString(g, backCardFont, "J", jRect);
                drawCenteredString(g, backCardFont, "C", cRect);
            }
        } else {
            g.setColor(Color.black);
            g.fillRoundRect(x, y, cardWidth, cardHeight, 10, 10);
            g.setColor(Color.white);
            g.fillRoundRect(x+2, y+2, cardWidth-4, cardHeight-4, 10, 10);

            g.setFont(frontCardFont);
            String cardLabel = cardNumbers[number] + " " + cardSuitSymbols[suit];
            // Suits 0 and 1 are black, 2 and 3 red.
            g.setColor((suit < 2) ? Color.black : Color.red);
            FontMetrics tMetric = g.getFontMetrics(frontCardFont);
            g.drawString(cardLabel, x + 5, y - 5 + tMetric.getHeight());

            drawCenteredString(g, backCardFont, cardNumbers[number], new Rectangle(x, (int)(y + (cardHeight * .4)), cardWidth, (int)(cardHeight * 0.2)));

            g.setFont(frontCardFont);
            AffineTransform rotTrans = new AffineTransform();
            // A half turn maps (x, y) to (-x, -y), so the negated target point puts the
            // upside-down label near the bottom-right corner, mirroring the top-left one.
            rotTrans.setToRotation(Math.PI);
            Graphics2D g2d = (Graphics2D) g;
            AffineTransform prevTrans = g2d.getTransform();
            g2d.transform(rotTrans);
            g2d.drawString(cardLabel, 0 - (x + cardWidth - 5), 0 - (y + cardHeight + 5 - tMetric.getHeight()));
            // Restoring the saved transform keeps later drawing on this Graphics unrotated.
            g2d.setTransform(prevTrans);
        }
    }

    /**
     * The pile back at (50, 50) shows while cards exist past the face-up window, whose last index
     * is currDeckPos + 2, and an empty slot otherwise. Face-up cards go 30 pixels apart from index
     * 2 down to 0, so index 0 is painted last, rightmost and on top.
     */
    private void drawDeck (Graphics g) {
        drawCard(g, 50, 50, -1, (deckCards.length > 3 + currDeckPos) ? 0 : -1);
        int offset = 40 + cardWidth;
        if (currDeckCards.length > 2) {
            offset += 30;
            drawCard(g, offset, 50, currDeckCards[2].number, currDeckCards[2].suit);
        }
        if (currDeckCards.length > 1) {
            offset += 30;
            drawCard(g, offset, 50, currDeckCards[1].number, currDeckCards[1].suit);
        }
        if (currDeckCards.length > 0) {
            offset += 30;
            drawCard(g, offset, 50, currDeckCards[0].number, currDeckCards[0].suit);
        }
    }

    private void drawGameCards (Graphics g) {
        for (int y = 0; y < gameCards.length; y++) {
            for (int x = 0; x < gameCards[y].length; x++) {
                // A face-down card passes number -1 with its real suit, never -1, so drawCard
                // paints a back rather than an empty slot. Outer index y is the column, 100 pixels
                // apart; x is the row, 20 pixels apart.
                int number = (gameCards[y][x].visible ? gameCards[y][x].number : -1);
                drawCard(g, 50 + (cardWidth+20)*y, 80 + cardHeight + 20*x, number, gameCards[y][x].suit);
            }
        }
    }

    private void drawDepositCards (Graphics g) {
        for (int k = 0; k < 4; k++) {
            int number = -1;
            int suit = -1;
            // Only each pile's top card is drawn; an empty pile gets the -1, -1 empty slot.
            if (depositCards[k].length > 0) {
                number = depositCards[k][depositCards[k].length - 1].number;
                suit = depositCards[k][depositCards[k].length - 1].suit;
            }
            drawCard(g, 50 + (cardWidth+20) * 3 + (cardWidth+20)*k, 50, number, suit);
        }
    }

    /**
     * Drawing from index 0 makes each later card of a run overlap the one before, as in a column.
     */
    private void drawDraggingCard (Graphics g) {
        for (int k = 0; k < draggingCard.length; k++) {
            drawCard(g, draggingCard[k].currentLocation.x, draggingCard[k].currentLocation.y, draggingCard[k].cardValue.number, draggingCard[k].cardValue.suit);
        }
    }

    /**
     * Order matters: background first and held cards last, so they appear above every pile.
     */
    private void drawOnCanvas(Graphics g) {
        // Draw Background
        g.setColor(new Color(0, 160, 0));
        g.fillRect(0, 0, getWidth(), getHeight());
        // Draw Deck
        drawDeck(g);
        // Draw gameplay cards
        drawGameCards(g);
        // Draw deposit cards
        drawDepositCards(g);
        // Draw dragging cards
        drawDraggingCard(g);
    }
}
