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
	}
	
	/**
	 * The observer receives headerView as it is at construction, which is before setHeaderView can
	 * run. It is registered only on Honeycomb and later.
	 */
	private void init() {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewTreeObserver viewTreeObserver = getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new EditTextViewObserver(this, headerView));
		}
	}
}
