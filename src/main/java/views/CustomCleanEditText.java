package views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import ru.elvitra.android.callbacks.EditTextViewObserver;

/**
 * EditText that registers an EditTextViewObserver as a global layout listener.
 */
public class CustomCleanEditText extends EditText {
	
	private View headerView;
	private EditTextViewObserver observer;

	public CustomCleanEditText(Context context) {
		super(context);
		init();
	}

	public CustomCleanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomCleanEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		if (observer != null) {
			observer.setHeaderView(headerView);
		}
	}
	
	/**
	 * The observer is made at construction, before setHeaderView can run, so setHeaderView hands
	 * the header on to it. It is registered only on Honeycomb and later.
	 */
	private void init() {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewTreeObserver viewTreeObserver = getViewTreeObserver();
			observer = new EditTextViewObserver(this, headerView);
			viewTreeObserver.addOnGlobalLayoutListener(observer);
		}
	}
}
