/*
 * Drives a search box in the activity layout together with a result list in this fragment's
 * layout. Each non-empty text change, unless blocked, starts or restarts SEARCH_LOADER with the
 * current text. onLoadFinished rebuilds the adapter as a categories section followed by a places
 * section, or shows a nothing-found view. Enter or the search action restarts three section
 * loaders on the host, which must be a SectionActivity, using extras built from the text and any
 * chosen category. search(category) fills in a category name under a flag that both mutes the
 * watcher and marks the submit as a category search.
 */
package ru.elvitra.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.adapters.SearchAdapter;
import ru.elvitra.android.loaders.SearchLoader;
import ru.elvitra.android.models.answers.SearchResult;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.ViewUtils;

/**
 * Search dropdown. Typing runs SEARCH_LOADER. Enter or the search action restarts the three
 * SECTION_LOADER_TAB_ loaders on SectionActivity.
 */
public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
	// Constants //
	private static final String PARAM_NET_ID = "netId";
	/**
	 * Found in the activity layout rather than in fragmentView.
	 */
	private EditText searchEditText;
	private ListView searchResultView;
	private View searchClearButton;
	private View searchNullLayout;
	private TextView searchQueryTextView;
	private View progressBar;
	/**
	 * Stays null until the first non-empty text; after that, later searches restart the loader
	 * instead of initializing it.
	 */
	private SearchLoader searchLoader;
	private SearchFragment searchFragment;
	protected SearchAdapter searchAdapter;
	private InputMethodManager inputMethodManager;
	/**
	 * Set only while search() fills the box and submits it. It mutes searchTextObserver and makes
	 * the editor action pass selectedCategory.
	 */
	private boolean isBlockSearchWatcher;
	protected TextWatcher searchWatcher;
	private View fragmentView;
	/**
	 * Set by search() and cleared after each submit, so it only affects the submit that search()
	 * triggers itself.
	 */
	private SearchResult.Category searchedCategory;
	private String selectedCategory;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		searchFragment = this;

		// The watcher is attached here, so text changes made before onActivityCreated start no
		// search.
		searchWatcher = new CustomSearchWatcher();

		searchEditText = (EditText) getActivity().findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(searchWatcher);
		searchEditText.setOnEditorActionListener(new CustomActionListener());
		// fragmentView already exists here because onCreateView runs before onActivityCreated.
		searchResultView = (ListView) fragmentView.findViewById(R.id.searchResultView);

		searchResultView.setOnScrollListener(new CustomOnScrollResultListener());

		searchNullLayout = fragmentView.findViewById(R.id.searchAnchorNullLayout);
		searchQueryTextView = (TextView) searchNullLayout.findViewById(R.id.searchQueryTextView);

		progressBar = fragmentView.findViewById(R.id.progressBar);

		searchAdapter = new SearchAdapter(this);
		searchResultView.setAdapter(searchAdapter);

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_search_menu_layout, null);

		return fragmentView;
	}

	/**
	 * The clear button also lives in the activity layout. Until the host calls this,
	 * afterTextChanged skips the button's visibility.
	 */
	public void initClearButton(int resId) {
		searchClearButton = getActivity().findViewById(resId);
		searchClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showKeyboard(searchEditText);
				// Setting null text fires the watcher with length 0, which hides the clear button
				// and starts no loader.
				searchEditText.setText(null);
			}
		});
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Loader<Void> loader = null;


		// The adapter keeps the previous results until the load finishes, so the progress bar
		// appears only when nothing is on screen.
		if (searchAdapter.getCount() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		}

		switch (id) {

		case Constants.SEARCH_LOADER:
			// The query is taken once, when the loader is created; later typing needs a restart to
			// take effect.
			loader = new SearchLoader(getActivity(), searchEditText.getText().toString());
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		// The adapter is cleared before the result is read, so every finish rebuilds the list from
		// scratch.
		searchAdapter.clear();
		SearchResult searchResult = null;

		// This sums both lists. For example, 2 categories and 0 places give 2, which shows the
		// result view; 0 and 0 show the error view.
		int resultTotalCount = 0;

		switch (loader.getId()) {

		case Constants.SEARCH_LOADER:
			searchResult = ((SearchLoader) loader).getSearchResult();

			if(searchResult != null) {

				if(searchResult.getCategories() != null) {
					resultTotalCount += searchResult.getCategories().size();
				}

				if(searchResult.getPlaces() != null) {
					resultTotalCount += searchResult.getPlaces().size();
				}
			}

			break;
		}

		// With an empty box the result is dropped, and the adapter stays cleared, as when the text
		// is wiped during a load.
		if(searchEditText.length() != 0) {

			if(searchResult == null || resultTotalCount == 0) {

				showErrorView();

			} else {

				if(searchNullLayout.getVisibility() != View.GONE) {
					ViewUtils.outAnimation(getActivity(), searchNullLayout);
				}

				if(searchResultView.getVisibility() != View.VISIBLE) {
					ViewUtils.inAnimation(getActivity(), searchResultView);
				}

				if(searchResult != null) {
					showSearchResultView(searchResult);
				}
			}
		}

		if(progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}

		// This is also called when nothing was added, so the list visibly empties.
		searchAdapter.notifyDataSetChanged();
	}

	private void showSearchResultView(SearchResult searchResult) {

		try {
			// Position 0 gets the category title. For 3 categories and 2 places, the places title
			// goes at position 3, and lastPositions receives 3 and then 5.
			searchAdapter.setCategory(0, SearchAdapter.TITLE_CATEGORY);

			for(SearchResult.Category searchResultElement : searchResult.getCategories()) {
				searchAdapter.add(searchResultElement);
			}

			searchAdapter.setCategory(searchAdapter.getCount(), SearchAdapter.TITLE_PLACES);
			searchAdapter.lastPositions.add(searchAdapter.getCount());

			for(SearchResult.Category searchResultElement : searchResult.getPlaces()) {
				searchAdapter.add(searchResultElement);
			}

			searchAdapter.lastPositions.add(searchAdapter.getCount());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void showErrorView() {
		// The animations run only on the change into the error view, not on every empty result.
		if(searchNullLayout.getVisibility() != View.VISIBLE) {
			ViewUtils.inAnimation(getActivity(), searchNullLayout);
			ViewUtils.outAnimation(getActivity(), searchResultView);
		}

		String query = searchEditText.getText().toString();

		if(query != null) {

			// The query is shown through the search_format string.
			String queryString = getString(R.string.search_format, query);

			searchQueryTextView.setText(queryString);
		}
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	public void search(SearchResult.Category category) {
		FlurryAgent.logEvent("Search");

		searchedCategory = category;
		selectedCategory = category.getName();

		// While this flag is set, the watcher starts no SEARCH_LOADER for the filled-in name.
		isBlockSearchWatcher = true;
		// setText calls afterTextChanged straight away; the flag stops a SEARCH_LOADER start,
		// while the clear button is still updated.
		searchEditText.setText(category.getName());
		searchEditText.setSelection(searchEditText.getText().length());
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		// TextView answers an ENTER key down by calling the editor action listener, so
		// CustomActionListener runs here while the flag is still set.
		searchEditText.onKeyDown(KeyEvent.KEYCODE_ENTER, keyEvent);

		isBlockSearchWatcher = false;
	}

	// Inner Classes //
	private class CustomSearchWatcher implements TextWatcher {


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}


		@Override
		public void afterTextChanged(Editable s) {
			// The search runs first, then the clear button follows the text length; the button is
			// null until initClearButton.
			searchTextObserver(s);

			if(searchClearButton != null) {
				if(s.length() > 0) {
					searchClearButton.setVisibility(View.VISIBLE);
				} else {
					searchClearButton.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * An empty text starts nothing, so the last results and the current loader stay as they are.
	 */
	private void searchTextObserver(Editable s) {
		if(!isBlockSearchWatcher) {

			if(s.length() > 0) {

				if(searchLoader != null) {
					searchLoader.stopLoading();

					// This uses the fragment's own LoaderManager, while the section loaders go
					// through the activity's.
					searchLoader = (SearchLoader) getLoaderManager().
							restartLoader(Constants.SEARCH_LOADER, null, searchFragment);
				} else {
					searchLoader = (SearchLoader) getLoaderManager().
							initLoader(Constants.SEARCH_LOADER, null, searchFragment);
				}
			}
		}
	}

	private class CustomOnScrollResultListener implements AbsListView.OnScrollListener {


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Any scroll-state change hides the keyboard, but only when there are results.
			if(searchAdapter != null && searchAdapter.getCount() != 0) {
				hideKeyboard();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	private class CustomActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;

			try {

				// && binds tighter than ||, so this matches the search action, or a non-null event
				// whose key is ENTER; IME actions may deliver a null event.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					String category = null;

					// Only a submit coming from search() carries a category; a typed ENTER passes
					// null.
					if(isBlockSearchWatcher) {
						category = selectedCategory;
					}

					// A host other than SectionActivity makes this cast throw, which is caught
					// below, so the method returns false.
					SectionActivity sectionActivity = (SectionActivity) searchFragment.getActivity();

					// getExtras is called once for each tab, so each loader gets its own Bundle
					// with the same contents.
					sectionActivity.getSupportLoaderManager().
					restartLoader(Constants.SECTION_LOADER_TAB_BEST, getExtras(category), sectionActivity).forceLoad();

					sectionActivity.getSupportLoaderManager().
					restartLoader(Constants.SECTION_LOADER_TAB_DISTANCE, getExtras(category), sectionActivity).forceLoad();

					sectionActivity.getSupportLoaderManager(). 
					restartLoader(Constants.SECTION_LOADER_TAB_RATING, getExtras(category), sectionActivity).forceLoad();

					// This is cleared only after all three Bundles are built, so the next typed
					// submit carries no category data.
					searchedCategory = null;
					sectionActivity.resetSlidingMenu();
					sectionActivity.restartScreen(true);
					sectionActivity.disableSearchMode();
					sectionActivity.checkFiltersState();

					// Returning true marks the action as handled.
					result = true;
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}

			return result;
		}

	}

	/**
	 * For a category search whose query has no netId, EXTRA_CATEGORY_NAME is the name and
	 * EXTRA_CATEGORY is true. For a typed submit, EXTRA_DATA is null, no name is put, and
	 * EXTRA_CATEGORY is false.
	 */
	private Bundle getExtras(String category) {
		Bundle bundle = new Bundle();

		bundle.putSerializable(Constants.EXTRA_DATA, searchedCategory);
		bundle.putString(Constants.EXTRA_WHAT, searchEditText.getText().toString());

		if(searchedCategory != null && !searchedCategory.getQuery().containsKey(PARAM_NET_ID)) {
			bundle.putString(Constants.EXTRA_CATEGORY_NAME, category);
		}

		bundle.putBoolean(Constants.EXTRA_CATEGORY, !TextUtils.isEmpty(category));

		bundle.putBoolean(Constants.EXTRA_FLAG, true);

		return bundle;
	}

	public void showKeyboard(EditText editText) {
		editText.requestFocus();
		inputMethodManager.showSoftInput(searchEditText, 0);
	}

	private void hideKeyboard() {
		// The window token of the search field identifies which window's keyboard to hide.
		inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
}
