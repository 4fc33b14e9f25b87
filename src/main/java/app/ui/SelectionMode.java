/*
 * States of a rectangle selection drag: none, new, move, or resizing by one corner or edge.
 */
package app.ui;

public enum SelectionMode {
    NONE,
    NEW_SELECTION,
    MOVE,
    RESIZE_TL,
    RESIZE_TR,
    RESIZE_BL,
    RESIZE_BR,
    RESIZE_L,
    RESIZE_R,
    RESIZE_T,
    RESIZE_B
}
