/*
 * Base callback that a SmartScrollView notifies on each scroll change and on finger release, after
 * writing the latest direction and offset into the public fields.
 */
package views.smart;

public abstract class ScrollViewListener {

    public int currentDirection;
    public int currentY;

    public void onActionUp() {

    }

    public abstract void onScrollChanged(SmartScrollView scrollView, int x, int y, int oldx, int oldy);
}
