package views.staggered;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of place cards, in its plainest working form: one column with header views.
 */
public class StaggeredGridView extends ListView {

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
