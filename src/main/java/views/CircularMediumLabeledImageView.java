/*
 * Compound view that inflates the medium circular-image layout and adds it as its only child. The
 * circular image and its label overlay are published as public fields for callers to set. Each
 * constructor calls init, so both fields exist whichever constructor is used.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.elvitra.android.R;

public class CircularMediumLabeledImageView extends RelativeLayout {
	public CircularImageView circularImageView;
	public ImageView labelImageView;
	
	public CircularMediumLabeledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularMediumLabeledImageView(Context context) {
		super(context);
		init(context);
	}
	
	public CircularMediumLabeledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A null root means the XML root's layout params are dropped, and addView then attaches
		// the child with default params.
		View mainView = inflater.inflate(R.layout.part_label_medium_circular_image, null);
		
		// The cast requires the view with this id in the layout to be a CircularImageView.
		circularImageView = (CircularImageView) mainView.findViewById(R.id.circularImageView);
		
		labelImageView = (ImageView) mainView.findViewById(R.id.labelImageView);
		
		addView(mainView);
	}
}
