/*
 * Defines a menu entry with a label, a hint, navigation and activation.
 */
package unnamed;

public interface OptionItem {
    String getLabel();


    String getHint();


    void moveUp();


    void moveDown();


    void activate();


    void setLabel(String text);
}
