/*
 * Response wrapper carrying a list of GuideBlock entries, returned as stored.
 */
package ru.elvitra.android.models.answers;

import java.util.List;

public class GuideBlocks {
    private List<GuideBlock> blocks;

    public List<GuideBlock> getBlocks() {
        return blocks;
    }
}
