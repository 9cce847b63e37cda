/*
 * Shows the reviews for an object id taken from the launching intent, preceded by any guide blocks
 * passed in the same intent. onCreate registers a refresh receiver, which onDestroy unregisters.
 * onCreateView reads the id and wires the write-review button. onActivityCreated can click that
 * button at once when the intent flag is set, then starts REVIEWS_LOADER. Each finished load
 * builds a new adapter and shows either the list or the empty layout. When the screen was opened
 * with the flag, a cancelled review screen closes the activity.
 */
package ru.elvitra.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import ru.elvitra.android.R;
import ru.elvitra.android.adapters.ReviewsAdapter;
import ru.elvitra.android.listeners.AddReviewClickListener;
import ru.elvitra.android.loaders.ReviewsLoader;
import ru.elvitra.android.models.answers.GuideBlock;
import ru.elvitra.android.models.answers.ReviewsResultExtended;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

/**
 * Lists the reviews for the object id in the activity's "extraData", using REVIEWS_LOADER. It
 * reloads on the "actionRefreshReviews" broadcast.
 */
public class ReviewsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
	/**
	 * Read in onCreateView, which runs before onActivityCreated starts the loader, so
	 * onCreateLoader always sees it set.
	 */
	private String id;
	private ListView reviewsListView;
	private View writeReviewButton;
	private AddReviewClickListener writeReviewClickListener;
	/**
	 * Kept for RefreshReceiver, which needs this instance as the loader callbacks.
	 */
	private ReviewsFragment fragment;
	private boolean isWithThroughFlag;
	/**
	 * Created with the fragment, so the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private RefreshReceiver refreshReceiver = new RefreshReceiver();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		
		isWithThroughFlag = getActivity().getIntent().getBooleanExtra(Constants.EXTRA_FLAG, false);
		
		if(isWithThroughFlag) {
			// This runs the AddReviewClickListener at once; it depends on onCreateView having
			// already set the button and its listener.
			writeReviewButton.performClick();
		}
		
		// initLoader reuses an existing loader with this id if there is one. Refreshes go through
		// restartLoader in RefreshReceiver instead.
		activity.getSupportLoaderManager().initLoader(Constants.REVIEWS_LOADER, null, this);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = this;

		Utils.safeReceiverRegister(getActivity(), refreshReceiver, new IntentFilter(Constants.ACTION_REFRESH_REVIEWS));
	}


	@Override
	public void onPause() {
		super.onPause();

		// The listener is created in onCreateView, so it exists by the time of any pause.
		writeReviewClickListener.removeSkipNextScreen();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		Utils.safeReceiverUnregister(getActivity(), refreshReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reviews_layout, null);

		id = getActivity().getIntent().getStringExtra(Constants.EXTRA_DATA);

		reviewsListView = (ListView) view.findViewById(R.id.reviewsListView);
		
		writeReviewButton = view.findViewById(R.id.writeReviewButton);
		
		writeReviewClickListener = new AddReviewClickListener(getActivity(), id);
		
		writeReviewButton.setOnClickListener(writeReviewClickListener);

		return view;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK result shows the loading-data layout unless the returned data carries
		// EXTRA_FLAG set to true.
		if (resultCode == Activity.RESULT_OK) {

			if (!data.getBooleanExtra(Constants.EXTRA_FLAG, false)) {
				getActivity().findViewById(R.id.loadingReviewDataLayout).setVisibility(View.VISIBLE);
			}

		} else {

			// A non-OK result closes the activity only when the screen was opened with the flag,
			// which is the case that clicked the button automatically.
			if (isWithThroughFlag) {	
				getActivity().finish();
			}

		}
	}


	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Loader<Void> loader = null;

		switch (id) {

		case Constants.REVIEWS_LOADER:
			// The swap to the loading layout happens only when the list is already visible, as on
			// a refresh; otherwise the views are left as they are.
			if (getActivity().findViewById(R.id.reviewsListView).getVisibility() == View.VISIBLE) {
				ViewUtils.inAnimation(getActivity(), R.id.fragmentLoadingLayout);
				ViewUtils.outAnimation(getActivity(), reviewsListView);
				ViewUtils.outAnimation(getActivity(), R.id.fragmentEmptyLayout);
				ViewUtils.outAnimation(getActivity(), R.id.fragmentErrorLayout);

				getActivity().findViewById(R.id.loadingReviewDataLayout).setVisibility(View.GONE);
			}


			// this.id is the object id field; the parameter id shadows it and holds the loader id.
			loader = new ReviewsLoader(getActivity(), this.id);
			break;
		}

		return loader;
	}


	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		switch (loader.getId()) {

		case Constants.REVIEWS_LOADER:
			ReviewsLoader reviewsLoader = (ReviewsLoader) loader;

			ViewUtils.outAnimation(getActivity(), R.id.fragmentLoadingLayout);
			ViewUtils.inAnimation(getActivity(), reviewsListView);

			// A new adapter is built on every finish, so a refresh replaces the items instead of
			// appending to them.
			ReviewsAdapter reviewsAdapter = new ReviewsAdapter(getActivity());

			reviewsAdapter.setObjectId(id);

			// Guide blocks from the intent go first, then the loaded reviews, so the order is
			// guide blocks followed by reviews.
			@SuppressWarnings("unchecked")
			ArrayList<GuideBlock> guideBlocks = (ArrayList<GuideBlock>) 
			getActivity().getIntent().getSerializableExtra(Constants.EXTRA_ARRAY);

			if (guideBlocks != null) {
				for (GuideBlock guideBlock : guideBlocks) {
					reviewsAdapter.add(guideBlock);
				}
			}

			if (reviewsLoader.getReviewsResult() != null && reviewsLoader.getReviewsResult().getReviews() != null) {
				for (ReviewsResultExtended.Review review : reviewsLoader.getReviewsResult().getReviews()) {
					reviewsAdapter.add(review);
				}
			}

			// With no items the empty layout shows and the adapter is never set. The spacers (8 and
			// 70 dimens) are added once, before the first setAdapter.
			if (reviewsAdapter.getCount() == 0) {
				ViewUtils.inAnimation(getActivity(), R.id.fragmentEmptyLayout);
			} else {
				if (reviewsListView.getHeaderViewsCount() == 0) {
					View spaceView = new View(getActivity());
					spaceView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.margin_8));
					reviewsListView.addHeaderView(spaceView);

					View footerSpaceView = new View(getActivity());
					footerSpaceView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.margin_70));
					reviewsListView.addFooterView(footerSpaceView);
				}

				reviewsListView.setAdapter(reviewsAdapter);
			}

			break;
		}
	}


	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	// Inner Classes //
	private class RefreshReceiver extends BroadcastReceiver {

		// Public Methods //
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarting REVIEWS_LOADER runs onCreateLoader again, which also swaps a visible list back
			// to the loading layout.
			getActivity().getSupportLoaderManager().restartLoader(Constants.REVIEWS_LOADER, null, fragment).forceLoad();
		}
	}
}
