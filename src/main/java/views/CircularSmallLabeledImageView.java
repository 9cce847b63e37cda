/*
 * Compound view that inflates the small circular-image layout and adds it as its single child. The
 * circular image and label image inside it are exposed as public fields. init runs from every
 * constructor, so these fields are filled no matter how the view is created.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.elvitra.android.R;

public class CircularSmallLabeledImageView extends RelativeLayout {
	public CircularImageView circularImageView;
	public ImageView labelImageView;
	
	public CircularSmallLabeledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularSmallLabeledImageView(Context context) {
		super(context);
		init(context);
	}
	
	public CircularSmallLabeledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating without a root discards the XML root's layout params, so addView applies
		// default ones.
		View mainView = inflater.inflate(R.layout.part_label_small_circular_image, null);
		
		// The cast holds only if this id in the layout names a CircularImageView.
		circularImageView = (CircularImageView) mainView.findViewById(R.id.circularImageView);
		
		labelImageView = (ImageView) mainView.findViewById(R.id.labelImageView);
		
		addView(mainView);
	}
}
