/*
 * Serializable holder for the chosen price range. It keeps the minimum and maximum prices together
 * with the left and right thumb positions of the range bar, so that both can be restored at once.
 */
package ru.elvitra.android.models;

import java.io.Serializable;

/**
 * The chosen price range: the prices sent to the server and the thumb indices of the range bar.
 */
public class PriceFilter implements Serializable {
    private long minimumPrice;
    private long maximumPrice;
    /**
     * Thumb positions, kept apart from the prices they map to.
     */
    private int leftIndex;
    private int rightIndex;

    public long getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(long minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public long getMaximumPrice() {
        return maximumPrice;
    }

    public void setMaximumPrice(long maximumPrice) {
        this.maximumPrice = maximumPrice;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public void setLeftIndex(int leftIndex) {
        this.leftIndex = leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setRightIndex(int rightIndex) {
        this.rightIndex = rightIndex;
    }
}
