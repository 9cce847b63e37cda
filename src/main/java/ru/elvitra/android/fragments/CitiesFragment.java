/*
 * Shows every stored agglomeration, read in ascending order from CitiesDAO, in a list backed by a
 * CityAdapter with spacer views above and below. The intent's EXTRA_FLAG is read in onCreateView,
 * which runs before onActivityCreated, so both the adapter and the later navigation-button check
 * see it. The toolbar action button completes the choice through cityAdapter.finish().
 */
package ru.elvitra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.adapters.CityAdapter;
import ru.elvitra.android.database.CitiesDAO;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.ViewUtils;

public class CitiesFragment extends Fragment {
    private CityAdapter cityAdapter;
    /**
     * Set from the intent's EXTRA_FLAG; when true the navigation button is hidden and the adapter
     * is told to finish after a selection.
     */
    private boolean isNeedFinishAfterSelect;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isNeedFinishAfterSelect) {
            getActivity().findViewById(R.id.navigationButton).setVisibility(View.INVISIBLE);
        }
        ImageButton actionButton = (ImageButton) getActivity().findViewById(R.id.actionButton);
        actionButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_choose_city));
        actionButton.setImageResource(R.drawable.button_done);
        actionButton.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_10),
                getResources().getDimensionPixelSize(R.dimen.margin_10),
                getResources().getDimensionPixelSize(R.dimen.margin_12),
                getResources().getDimensionPixelSize(R.dimen.margin_10));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completing the selection is left to the adapter, which holds the chosen city.
                cityAdapter.finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cities_layout, null);
        isNeedFinishAfterSelect = getActivity().getIntent().getBooleanExtra(Constants.EXTRA_FLAG, false);
        ListView citiesListView = (ListView) rootView.findViewById(R.id.citiesListView);
        // The spacer header and footer must be added before setAdapter, and they also pad the
        // first and last rows.
        citiesListView.addHeaderView(ViewUtils.getSpaceView(getActivity()));
        citiesListView.addFooterView(ViewUtils.getSpaceView(getActivity()));
        cityAdapter = new CityAdapter(getActivity(), isNeedFinishAfterSelect);
        List<Agglomeration> citiesList = new CitiesDAO(getActivity()).readAllAsc();
        for (Agglomeration agglomeration : citiesList) {
            cityAdapter.add(agglomeration);
        }
        citiesListView.setAdapter(cityAdapter);
        return rootView;
    }
}
