/*
 * Drives a freshly started solitaire window through the listeners registered on the Main frame and
 * checks the Board's arrays for tableau piles, stock, turned-up cards and foundations afterwards.
 * Each test starts Main anew, finds its displayable frame, takes the first content component as
 * the Board, and disposes the frame at the end. Many tests overwrite those arrays directly to set
 * up a position, then send clicks, double clicks and drags on the event thread. Helpers turn pile
 * and card indices into board coordinates of a card's top left corner.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Plays the game through Main's own mouse listeners; points are in board coordinates.
class MainTest {
    /**
     * Set in start from the displayable Main frame; if none is found it stays null and the cast at
     * the Board lookup fails with a NullPointerException.
     */
    private Main frame;
    private Board board;

    @BeforeEach
    void start() throws Exception {
        // load MouseEvent before any window shows: its loading takes the AWT lock, which the X toolkit may hold while it waits for that same loading
        MouseEvent.getMouseModifiersText(0);
        Main.main(new String[0]);
        // An empty task run with invokeAndWait returns only after the events queued before it have
        // run, so the window built by main is in place before the frames are searched.
        SwingUtilities.invokeAndWait(() -> {});
        // getFrames also lists frames from earlier tests; the isDisplayable check skips those
        // already disposed in close, and the last match wins.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Main && f.isDisplayable()) frame = (Main) f;
        }
        board = (Board) frame.getContentPane().getComponent(0);
    }

    @AfterEach
    void close() throws Exception {
        // Disposing on the event thread makes the frame non-displayable, so the next test's search
        // skips it.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * Calls the listeners directly inside invokeAndWait rather than posting the event, so the
     * board has changed by the time send returns. Only dragged events go to mouseDragged; every
     * other id goes to mouseReleased.
     */
    private void send(int id, int x, int y) throws Exception {
        // Main allows 30 pixels for the title bar
        MouseEvent me = new MouseEvent(frame, id, System.currentTimeMillis(), 0, x, y + 30, 1, false, MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(() -> {
            if (id == MouseEvent.MOUSE_DRAGGED) {
                for (MouseMotionListener l : frame.getMouseMotionListeners()) l.mouseDragged(me);
            } else {
                for (MouseListener l : frame.getMouseListeners()) l.mouseReleased(me);
            }
        });
    }

    private void click(int x, int y) throws Exception {
        // A click is only a release; no press or clicked event is sent.
        send(MouseEvent.MOUSE_RELEASED, x, y);
    }

    // The first click comes msIntoSecond into a second of the clock, the second 100 ms later.
    private void doubleClick(int x, int y, int msIntoSecond) throws Exception {
        // getNano divided by a million is 0 to 999, so the sleep is at least 1 ms; from 400 ms
        // into a second with msIntoSecond 20 it sleeps 620 ms and lands at 20 ms into the next
        // second.
        Thread.sleep(1000 + msIntoSecond - LocalTime.now().getNano() / 1_000_000);
        click(x, y);
        Thread.sleep(100);
        click(x, y);
    }

    // Drags the card whose top left corner is at from until its top left corner is at to.
    private void drag(int[] from, int[] to) throws Exception {
        // Points 10 pixels inside the corner so they fall on the card: the first drag picks it up,
        // the second moves it, the release drops it at the same point.
        send(MouseEvent.MOUSE_DRAGGED, from[0] + 10, from[1] + 10);
        send(MouseEvent.MOUSE_DRAGGED, to[0] + 10, to[1] + 10);
        send(MouseEvent.MOUSE_RELEASED, to[0] + 10, to[1] + 10);
    }

    private int[] pileCard(int pile, int card) {
        // Piles are 100 pixels apart from x 50 and cards 20 apart from y 210, so pile 1 card 0 is
        // at (150, 210) and is hit at (160, 220).
        return new int[]{50 + 100 * pile, 210 + 20 * card};
    }

    private int[] pileTop(int pile) {
        // For an empty pile the index is -1, giving y 190.
        return pileCard(pile, board.gameCards[pile].length - 1);
    }

    private int[] foundation(int k) {
        return new int[]{350 + 100 * k, 50};
    }

    /**
     * The corner where drags take the top turned-up stock card; the stock itself is clicked at
     * (90, 100).
     */
    private static final int[] STOCK_TOP = {220, 50};

    private static Card up(int number, int suit) {
        return new Card(number, suit, true);
    }

    /**
     * Needs at least three cards or the copy throws; it shows the first three, like a fresh deal,
     * and resets the draw position.
     */
    private void setStock(Card... cards) {
        board.deckCards = cards;
        board.currDeckCards = new Card[]{cards[0], cards[1], cards[2]};
        board.currDeckPos = 0;
    }

    @Test
    void startOpensTheWindowWithAFreshDeal() throws Exception {
        assertEquals("Java Cards: Solitaire", frame.getTitle());
        assertNotNull(frame.getIconImage());
        Set<String> cards = new HashSet<>();
        assertEquals(7, board.gameCards.length);
        // Each pile i holds i + 1 cards, and only its last card is face up.
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, board.gameCards[i].length);
            for (int k = 0; k <= i; k++) {
                assertEquals(k == i, board.gameCards[i][k].visible);
                cards.add(board.gameCards[i][k].toReadable());
            }
        }
        assertEquals(24, board.deckCards.length);
        for (Card c : board.deckCards) cards.add(c.toReadable());
        assertArrayEquals(new Card[]{board.deckCards[0], board.deckCards[1], board.deckCards[2]}, board.currDeckCards);
        for (Card[] deposit : board.depositCards) assertEquals(0, deposit.length);
        // The set counts distinct readable names, so 28 pile cards plus 24 stock cards give 52
        // only if no card repeats.
        assertEquals(52, cards.size());

        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // At half scale board point (x, y) lands on pixel (x / 2, y / 2), so pixel (690, 300)
        // checks board point (1380, 600).
        g.scale(0.5, 0.5);
        SwingUtilities.invokeAndWait(() -> board.paintComponent(g));
        assertEquals(0x00a000, image.getRGB(5, 5) & 0xffffff);
        assertEquals(0, image.getRGB(690, 300) & 0xffffff); // the last pile is drawn at half size too, not after a face-up card at full size
    }

    @Test
    void stockClicksTurnUpTheNextThreeAndStartOver() throws Exception {
        Card[] deck = board.deckCards;
        // The deal already shows deck[0..2], so seven clicks reach deck[21..23] of the 24 cards;
        // the eighth shows none and the ninth starts over.
        for (int draw = 1; draw < 8; draw++) {
            click(90, 100);
            assertArrayEquals(new Card[]{deck[3 * draw], deck[3 * draw + 1], deck[3 * draw + 2]}, board.currDeckCards);
        }
        click(90, 100);
        assertEquals(0, board.currDeckCards.length);
        drag(STOCK_TOP, pileTop(0)); // no turned-up card to take
        assertEquals(1, board.gameCards[0].length);
        click(90, 100);
        assertArrayEquals(new Card[]{deck[0], deck[1], deck[2]}, board.currDeckCards);
    }

    @Test
    void clickTurnsUpAFaceDownTopCardOnly() throws Exception {
        // Pile 1 is cut to its face-down bottom card, which becomes its top.
        board.gameCards[1] = new Card[]{board.gameCards[1][0]};
        click(560, 220); // face-down card under the top of pile 5
        assertFalse(board.gameCards[5][0].visible);
        // (160, 220) falls on pile 1's only card at (150, 210).
        click(160, 220);
        assertTrue(board.gameCards[1][0].visible);
    }

    @Test
    void doubleClickSendsTopCardsToAFoundation() throws Exception {
        Card ace = up(1, 0), two = up(2, 0), seven = up(7, 3);
        board.gameCards[0] = new Card[]{ace};
        board.gameCards[1] = new Card[]{new Card(4, 2, false), seven};
        setStock(two, up(9, 2), up(9, 3), up(5, 1));

        // (90, 250) is on pile 0's single card at (50, 210).
        doubleClick(90, 250, 20);
        assertArrayEquals(new Card[]{ace}, board.depositCards[0]);
        assertEquals(0, board.gameCards[0].length);
        doubleClick(90, 250, 20); // the pile is empty now

        doubleClick(260, 100, 950); // the clicks fall either side of a second
        assertArrayEquals(new Card[]{ace, two}, board.depositCards[0]);
        // After the two leaves, two turned-up cards remain and the stock holds three.
        assertEquals(2, board.currDeckCards.length);
        assertEquals(3, board.deckCards.length);

        // (190, 270) is on the seven at (150, 230); a seven cannot start an empty foundation, so
        // it stays.
        doubleClick(190, 270, 20);
        assertSame(seven, board.gameCards[1][1]);
        assertEquals(0, board.depositCards[1].length);
    }

    @Test
    void droppedCardLandsOnAFittingPileElseGoesBack() throws Exception {
        Card eight = up(8, 0), nine = up(9, 2), three = up(3, 1);
        board.gameCards[0] = new Card[]{eight};
        board.gameCards[1] = new Card[]{new Card(4, 1, false), nine};
        board.gameCards[2] = new Card[]{three};

        // Pile 1's card 0 is at (150, 210), one row above its top card at (150, 230).
        drag(pileTop(0), pileCard(1, 0)); // let go a little high, over the face-down card
        assertArrayEquals(new Card[]{board.gameCards[1][0], nine, eight}, board.gameCards[1]);
        assertEquals(0, board.gameCards[0].length);

        drag(pileTop(2), pileTop(1));
        assertArrayEquals(new Card[]{three}, board.gameCards[2]);
        assertEquals(3, board.gameCards[1].length);
    }

    @Test
    void gameCardSequenceAlternatesColourDownwards() {
        // These cases treat suits 2 and 3 as one colour and suit 0 as the other; a valid run falls
        // by exactly one per card.
        assertTrue(board.isValidGameCardSequence(new Card[]{up(9, 2), up(8, 0), up(7, 3)}));
        assertFalse(board.isValidGameCardSequence(new Card[]{up(9, 2), up(8, 3)}));
        assertFalse(board.isValidGameCardSequence(new Card[]{up(9, 2), up(7, 0)}));
    }

    @Test
    void onlyAKingGoesOnAnEmptyPile() throws Exception {
        Card queen = up(12, 2), king = up(13, 0);
        board.gameCards[0] = new Card[]{};
        board.gameCards[1] = new Card[]{queen};
        board.gameCards[2] = new Card[]{king};

        // Pile 0 is empty, so its card 0 point (50, 210) is where the king lands later.
        drag(pileCard(0, 0), pileTop(1)); // nothing to take from the empty pile
        assertArrayEquals(new Card[]{queen}, board.gameCards[1]);
        drag(pileTop(1), pileCard(0, 0));
        assertEquals(0, board.gameCards[0].length);
        assertArrayEquals(new Card[]{queen}, board.gameCards[1]);

        drag(pileTop(2), pileCard(0, 0));
        assertArrayEquals(new Card[]{king}, board.gameCards[0]);
    }

    @Test
    void foundationTakesAnAceThenTheNextOfItsSuitOneAtATime() throws Exception {
        Card ace = up(1, 0), two = up(2, 0);
        board.gameCards[0] = new Card[]{two};
        board.gameCards[1] = new Card[]{up(2, 2)};
        board.gameCards[2] = new Card[]{ace};
        // The three of suit 0 has a two of suit 3 on it, so it is not the top card.
        board.gameCards[3] = new Card[]{up(3, 0), up(2, 3)};

        drag(pileTop(0), foundation(0)); // a two on an empty foundation
        assertEquals(0, board.depositCards[0].length);
        drag(pileTop(2), foundation(0));
        drag(pileTop(1), foundation(0)); // the next number, another suit
        assertArrayEquals(new Card[]{ace}, board.depositCards[0]);
        drag(pileTop(0), foundation(0));
        assertArrayEquals(new Card[]{ace, two}, board.depositCards[0]);

        drag(pileCard(3, 0), foundation(0)); // the three would fit, but not with the card on it
        assertArrayEquals(new Card[]{ace, two}, board.depositCards[0]);
        assertEquals(2, board.gameCards[3].length);
    }

    @Test
    void onlyAFaceUpRunInOrderIsDraggedFromMidPile() throws Exception {
        Card hidden = new Card(7, 3, false), jack = up(11, 3), ten = up(10, 0), nine = up(9, 2), eight = up(8, 1);
        board.gameCards[0] = new Card[]{hidden, ten, nine, eight};
        board.gameCards[1] = new Card[]{jack};
        board.gameCards[2] = new Card[]{up(10, 1), up(9, 3), up(9, 0)};
        board.gameCards[4] = new Card[]{up(11, 2)};

        // Grabbing the ten takes the nine and eight above it as well, leaving only the face-down
        // card.
        drag(pileCard(0, 1), pileTop(1));
        assertArrayEquals(new Card[]{jack, ten, nine, eight}, board.gameCards[1]);
        assertArrayEquals(new Card[]{hidden}, board.gameCards[0]);

        drag(pileTop(0), pileTop(1)); // it would fit there face up
        assertArrayEquals(new Card[]{hidden}, board.gameCards[0]);

        // The ten, nine, nine run breaks at the second nine, so grabbing its bottom takes nothing.
        drag(pileCard(2, 0), pileTop(4));
        assertEquals(3, board.gameCards[2].length);
        assertEquals(1, board.gameCards[4].length);
    }

    @Test
    void stockCardThatDoesNotFitBecomesTheTopTurnedUpCardAgain() throws Exception {
        Card[] deck = {up(5, 1), up(9, 2), up(9, 3), up(4, 0), up(8, 1), up(7, 2), up(6, 3)};
        setStock(deck.clone());

        // A five cannot start a foundation, so the turned-up cards and the stock come out
        // unchanged.
        drag(STOCK_TOP, foundation(0));
        assertArrayEquals(new Card[]{deck[0], deck[1], deck[2]}, board.currDeckCards);
        assertArrayEquals(deck, board.deckCards);
        click(90, 100);
        assertArrayEquals(new Card[]{deck[3], deck[4], deck[5]}, board.currDeckCards);
    }

    @Test
    void stockCardTakenFromAShortLastDrawLeavesTheStock() throws Exception {
        Card[] deck = {up(5, 1), up(9, 2), up(9, 3), up(4, 0), up(8, 1)};
        setStock(deck.clone());
        board.gameCards[0] = new Card[]{up(5, 2)};

        click(90, 100);
        assertArrayEquals(new Card[]{deck[3], deck[4]}, board.currDeckCards);
        drag(STOCK_TOP, pileTop(0));
        assertSame(deck[3], board.gameCards[0][1]);
        assertArrayEquals(new Card[]{deck[0], deck[1], deck[2], deck[4]}, board.deckCards);
        // The stock is now deck[0, 1, 2, 4] with deck[4] shown; one click shows nothing, the next
        // deck[0..2], the third deck[4] alone.
        click(90, 100);
        click(90, 100);
        click(90, 100);
        assertArrayEquals(new Card[]{deck[4]}, board.currDeckCards);
    }
}
