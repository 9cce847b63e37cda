/*
 * Compound view that inflates the big circular-image layout and adds it as its only child. It
 * exposes the circular image and the label image from that layout as public fields for callers to
 * fill. All three constructors run init, so the fields are set however the view is built.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.elvitra.android.R;

public class CircularBigLabeledImageView extends RelativeLayout {

	public CircularImageView circularImageView;
	public ImageView labelImageView;
	
	public CircularBigLabeledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularBigLabeledImageView(Context context) {
		super(context);
		init(context);
	}
	
	public CircularBigLabeledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null root, the layout params from the XML root are not applied; addView then
		// gives the child default params.
		View mainView = inflater.inflate(R.layout.part_label_big_circular_image, null);
		
		// The cast assumes the layout's circularImageView is a CircularImageView.
		circularImageView = (CircularImageView) mainView.findViewById(R.id.circularImageView);
		
		labelImageView = (ImageView) mainView.findViewById(R.id.labelImageView);
		
		addView(mainView);
	}

}
