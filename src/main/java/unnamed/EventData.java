package unnamed;

/**
 * One cell of a script sequence. type picks the handler (1 to 100 the manager, 101 to 200 the
 * hero, 201 to 300 the first boss, 301 to 400 the second boss, 401 to 500 an item), height holds
 * the index of the next cell (-1 ends the sequence) and args the handler's arguments.
 */
public class EventData {
    public int type;
    public short height;
    public int[] args;
    /** Text ids of a scripted dialog's choices, or the goods of a shop command. */
    public int[] lines;
    /** The event each choice of a scripted dialog sets. */
    public int[] choiceEventIds;
}
