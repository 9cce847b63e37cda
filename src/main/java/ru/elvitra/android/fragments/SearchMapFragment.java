/*
 * Extends the shared search screen so that a query typed into the map screen's search box is sent
 * to the map fragment on the same screen, not to a new activity. When the activity is created it
 * wires the clear button and attaches an editor-action listener to the search field. It then looks
 * up the map fragment, hands both fragments to the inherited search adapter, and hides the
 * keyboard. The listener packs the typed text into an intent and passes it straight to the map
 * fragment's processSearch.
 */
package ru.elvitra.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.utils.Constants;

public class SearchMapFragment extends SearchFragment {

	private MapFragment mapFragment;
	
	private EditText searchEditText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initClearButton(R.id.clearSearchButton);
		searchEditText = (EditText) getActivity().findViewById(R.id.searchEditText);
		searchEditText.setOnEditorActionListener(new CustomActionListener(searchEditText));
		// The map fragment comes from the fragment manager, not from this fragment's view. It is
		// assigned before any user action can reach the listener, which calls processSearch on it.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
		searchAdapter.setSearchMapFragment(this, mapFragment);
		// Скрываем клавиатуру
		hideKeyboard();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Метод скрывающий клавиатуру на экране поиска
	 */
	private void hideKeyboard(){
		// Moving focus to focusLayout first takes it away from the search field. The window token
		// is read from searchEditText, so this only works after that field has been looked up in
		// onActivityCreated.
		getActivity().findViewById(R.id.focusLayout).requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
	
	/** Класс для нажатия на кнопку поиска на клавиатуре */
    private class CustomActionListener implements TextView.OnEditorActionListener {

        private EditText searchEditText;

        public CustomActionListener(EditText searchEditText) {
                this.searchEditText = searchEditText;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stays false when the field is empty or the action is neither a search nor an
                // Enter press, so the event is left to other handling.
                boolean processed = false;
                // The search action or an Enter key press (its down event only) starts a search,
                // and only with non-empty text.
                boolean isEnterPressed = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
                if (searchEditText.getText() != null && searchEditText.getText().length() != 0 && (actionId == EditorInfo.IME_ACTION_SEARCH || isEnterPressed)) {
                	Intent intent = new Intent();
    				intent.putExtra(Constants.EXTRA_IS_ENTER_QUERY, true);
    				intent.putExtra(Constants.EXTRA_DATA,searchEditText.getText().toString()); // В интент кладется выбранный запрос для поиска
    				// Queries typed here always carry ID_SEARCH.
    				intent.putExtra(Constants.EXTRA_CATEGORY_ID, MapFragment.ID_SEARCH);
    				hideKeyboard();
    				// The search runs synchronously inside the editor callback, after the keyboard
    				// is hidden.
    				mapFragment.processSearch(intent);
                    processed = true;
                }
	            return processed;
        }

	}
}
