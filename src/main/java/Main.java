/*
 * Runs a Swing solitaire window that holds a Board panel and turns mouse input on the frame into
 * card moves. The first drag event grabs the card under the pointer and stores the grab offset,
 * later drag events move the held cards, and the release drops them. A release with no drag is
 * treated as a click, and two clicks within 400 ms form a double click that tries to send a top
 * card to a deposit pile. The fields dragInProgress, the two offsets and lastMouseClick carry this
 * state between events.
 */
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.time.LocalTime;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Main extends JFrame implements MouseListener, MouseMotionListener{
    private Board gameBoard;
    private int startDragOffsetX;
    private int startDragOffsetY;
    private boolean dragInProgress;
    /**
     * Time of the last non-drag release, used for double-click timing; it starts at construction
     * time, so a very early first click can also pass the timing test.
     */
    private LocalTime lastMouseClick;
    
    private Main() {
        
        startDragOffsetX = 0;
        startDragOffsetY = 0;
        lastMouseClick = LocalTime.now();
        dragInProgress = false;
        gameBoard = new Board();
        initUI();
    }
    
    
    private void initUI() {
        
        add(gameBoard);
        
        setSize(800,600);
        setTitle("Java Cards: Solitaire");
        URL logoLocation = this.getClass().getResource("sollogo.png");
        Image logo = new ImageIcon(logoLocation).getImage();
        this.setIconImage(logo);
        
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
        
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        // Board setup runs after the listeners are attached and the panel is added.
        gameBoard.init();
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        CardLocation currCardLoc;
        // Cards are already held, so they follow the pointer at the stored offset: grabbing at
        // (120,200) on a card whose top-left is (100,170) gives an offset of (20,30), and the
        // pointer at (300,400) then places the card at (280,370).
        if(gameBoard.draggingCard.length > 0){
            gameBoard.moveDraggingCard(me.getX()-startDragOffsetX, me.getY()-startDragOffsetY);
        }else if(dragInProgress == false){
            // The flag is set on the first drag event, so the lookup below runs once per drag; if
            // no drag starts, later events do nothing until the release clears it.
            dragInProgress = true;
            // The y value is shifted up 30 pixels before the lookup, the same shift mouseReleased
            // uses.
            currCardLoc = gameBoard.findCardUnderLocation(me.getX(), me.getY()-30);
            startDragOffsetX = me.getX()-currCardLoc.cardTopLeftX;
            startDragOffsetY = me.getY()-currCardLoc.cardTopLeftY;
            if(!currCardLoc.area.equals("Narnia")){
                gameBoard.startDragCard(currCardLoc);
            }
        }
        getContentPane().repaint();
    }

    @Override
    public void mouseClicked(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        CardLocation currCardLoc;
        LocalTime currTime;
        int timeInNano, lastClickTimeInNano;
        boolean cardMoved;
        // A release that ends a drag counts as a drop, not a click, and leaves lastMouseClick
        // unchanged.
        if(dragInProgress == true){
            dragInProgress = false;
            if(gameBoard.draggingCard.length > 0){
                gameBoard.dropCard(me.getX()-startDragOffsetX+50, me.getY()-startDragOffsetY);
            }
            getContentPane().repaint();
        }else{
            currTime = LocalTime.now();
            timeInNano = currTime.getNano();
            lastClickTimeInNano = lastMouseClick.getNano();
            // This handles a second boundary between clicks: last at .900 s and now at .100 s
            // gives 1,100,000,000, so plusSeconds(1) matches the current second, and the 200 ms
            // gap counts as a double click.
            if(timeInNano < lastClickTimeInNano)
                timeInNano += 1000000000;
            cardMoved = false;
            currCardLoc = gameBoard.findCardUnderLocation(me.getX(), me.getY()-30);
            if(lastMouseClick.plusSeconds(timeInNano / 1000000000).toSecondOfDay() == currTime.toSecondOfDay() && (timeInNano-lastClickTimeInNano<400000000)){
                // locationB >= 0 and the length check limit this to the last card in a tableau
                // column.
                if(currCardLoc.area.equals("Game") && currCardLoc.locationB >= 0 && currCardLoc.locationB == gameBoard.gameCards[currCardLoc.locationA].length-1){ // top card on one of the game decks

                    if(gameBoard.gameCards[currCardLoc.locationA][currCardLoc.locationB].visible){
                    
                        for(int i = 0; i < 4; i++){
                            // A pile accepts the card when its size equals the card's number minus
                            // one and it is either empty or its first card has the same suit. A
                            // number-1 card fits an empty pile, and a pile of three hearts takes
                            // the 4 of hearts. The break uses the first pile that fits.
                            if(gameBoard.depositCards[i].length == gameBoard.gameCards[currCardLoc.locationA][currCardLoc.locationB].number-1 && ((gameBoard.depositCards[i].length > 0 && gameBoard.depositCards[i][0].suit == gameBoard.gameCards[currCardLoc.locationA][currCardLoc.locationB].suit) || (gameBoard.depositCards[i].length == 0))){
                                cardMoved = true;
                                if(gameBoard.depositCards[i].length == 0){
                                    Card temp[] = {gameBoard.gameCards[currCardLoc.locationA][currCardLoc.locationB]};
                                    gameBoard.depositCards[i] = temp;
                                }else{
                                    Card temp[] = Arrays.copyOf(gameBoard.depositCards[i], gameBoard.depositCards[i].length+1);
                                    temp[temp.length-1] = gameBoard.gameCards[currCardLoc.locationA][currCardLoc.locationB];
                                    gameBoard.depositCards[i] = temp;
                                }
                                // The column loses its last element by being copied one shorter.
                                Card temp [] = Arrays.copyOf(gameBoard.gameCards[currCardLoc.locationA], gameBoard.gameCards[currCardLoc.locationA].length-1);
                                gameBoard.gameCards[currCardLoc.locationA] = temp;
                                break;
                            }
                        }
                    }
                    
                }else if(currCardLoc.area.equals("Deck") && currCardLoc.locationA == 0){ // current deck card
                    for(int i = 0; i < 4; i++){
                            // Uses the same pile rule, applied to the deck card at index 0.
                            if(gameBoard.depositCards[i].length == gameBoard.currDeckCards[0].number-1 && ((gameBoard.depositCards[i].length > 0 && gameBoard.depositCards[i][0].suit == gameBoard.currDeckCards[0].suit) || (gameBoard.depositCards[i].length == 0))){
                                cardMoved = true;
                                if(gameBoard.depositCards[i].length == 0){
                                    Card temp[] = {gameBoard.currDeckCards[0]};
                                    gameBoard.depositCards[i] = temp;
                                }else{
                                    Card temp[] = Arrays.copyOf(gameBoard.depositCards[i], gameBoard.depositCards[i].length+1);
                                    temp[temp.length-1] = gameBoard.currDeckCards[0];
                                    gameBoard.depositCards[i] = temp;
                                }
                                gameBoard.removeTopDeckCard();
                                break;
                            }
                        }
                }
            }
            // A double click that moved nothing also reaches this step, so double-clicking a
            // face-down top card still turns it over.
            if(!cardMoved){ 
                if(currCardLoc.area.equals("DeckDraw")){
                    gameBoard.deckDrawClicked();
                }else if(currCardLoc.area.equals("Game") && currCardLoc.locationB >= 0 && gameBoard.gameCards[currCardLoc.locationA][currCardLoc.locationB].visible == false && currCardLoc.locationB == gameBoard.gameCards[currCardLoc.locationA].length-1){ // reveals gameDeck cards 
                    gameBoard.gameCards[currCardLoc.locationA][currCardLoc.locationB].visible = true;
                }
            }
            // Every non-drag release restarts the double-click window.
            lastMouseClick = LocalTime.now();
            getContentPane().repaint();
        }
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        
    }

    @Override
    public void mouseExited(MouseEvent me) {

    }

    public static void main(String[] args) {
        // The window is built and shown on the Swing event dispatch thread.
        EventQueue.invokeLater(() -> {
            var ex = new Main();
            ex.setVisible(true);
            
        });
    }
}
