/*
 * Lets the user pick a minimum and maximum price from a fixed scale using a two-thumb RangeBar.
 * The bar has one tick per scale entry, so each thumb index maps straight to a scale value, and
 * the listener copies those values into the selected prices and redraws the labels. On open, it
 * restores the prices and thumb indices from the fragment's saved PriceFilter, or else uses the
 * first and last scale entries. OK passes the prices to the fragment and saves a new PriceFilter
 * holding both the prices and the indices, so the next dialog can put the thumbs back.
 */
package ru.elvitra.android.dialogs.filters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.dialogs.OriginDialog;
import ru.elvitra.android.fragments.FilterFragment;
import ru.elvitra.android.models.Filters;
import ru.elvitra.android.models.PriceFilter;
import ru.elvitra.android.utils.Utils;

import views.range.RangeBar;

@SuppressLint("ValidFragment")
public class PricesDialog extends OriginDialog {

    private TextView fromPriceView, toPriceView;
    private RangeBar rangeBar;
    /**
     * Price values taken from the scale, not thumb indices.
     */
    private long selectedMinimumPrice, selectedMaximumPrice;
    private Filters filters;
    private FilterFragment filterFragment;

    public PricesDialog(Filters filters, FilterFragment filterFragment) {
        this.filters = filters;
        this.filterFragment = filterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_prices_layout, null);

        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });
        view.findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The fragment gets the prices first; then the filter with both prices and indices
                // is stored for the next open.
                filterFragment.updatePrice(selectedMinimumPrice, selectedMaximumPrice);
                PriceFilter priceFilter = new PriceFilter();
                priceFilter.setMinimumPrice(selectedMinimumPrice);
                priceFilter.setMaximumPrice(selectedMaximumPrice);
                // The indices are saved so that a restore can place the thumbs directly, without
                // searching the scale for the prices.
                priceFilter.setLeftIndex(rangeBar.getLeftIndex());
                priceFilter.setRightIndex(rangeBar.getRightIndex());
                filterFragment.selectedDialogFilters.setPriceFilter(priceFilter);
            }
        });

        fromPriceView = (TextView) view.findViewById(R.id.fromPriceView);
        toPriceView = (TextView) view.findViewById(R.id.toPriceView);
        rangeBar = (RangeBar) view.findViewById(R.id.rangeBarView);

        rangeBar.setConnectingLineColor(getResources().getColor(R.color.accent_color));
        rangeBar.setBarColor(getResources().getColor(R.color.line_color));
        // For example, a scale of 0, 500, 1000 and 2000 gives four ticks with indices 0 to 3, and
        // index 2 means 1000.
        rangeBar.setTickCount(filters.getPrices().getScale().size());

        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Negative indices are skipped. An index past the end makes get throw; the
                // exception is printed and the previous prices are kept.
                try {
                    if(leftThumbIndex >= 0)
                        selectedMinimumPrice = filters.getPrices().getScale().get(leftThumbIndex);
                    if(rightThumbIndex >= 0)
                        selectedMaximumPrice = filters.getPrices().getScale().get(rightThumbIndex);

                    updatePrices();
                } catch (Exception e) { e.printStackTrace(); }
            }
        });

        // A restore takes the saved prices as they are and moves the thumbs to the saved indices.
        if(filterFragment.selectedDialogFilters.getPriceFilter() != null)  {
            selectedMinimumPrice = filterFragment.selectedDialogFilters.getPriceFilter().getMinimumPrice();
            selectedMaximumPrice = filterFragment.selectedDialogFilters.getPriceFilter().getMaximumPrice();
            rangeBar.setThumbIndices(filterFragment.selectedDialogFilters.getPriceFilter().getLeftIndex(),
                    filterFragment.selectedDialogFilters.getPriceFilter().getRightIndex());
        } else {
            // Default is the full range. An empty scale makes get(0) throw
            // IndexOutOfBoundsException.
            selectedMinimumPrice = filters.getPrices().getScale().get(0);
            selectedMaximumPrice = filters.getPrices().getScale().get(filters.getPrices().getScale().size() - 1);
        }

        // Draws the labels once for the restored or default prices; the label fields must already
        // be assigned.
        updatePrices();

        return view;
    }

    private void updatePrices() {
        // Equal prices hide the "to" label. INVISIBLE keeps its space, so with min = max = 500
        // only "from 500" is visible and the layout does not shift.
        if(selectedMaximumPrice == selectedMinimumPrice) toPriceView.setVisibility(View.INVISIBLE);
        else toPriceView.setVisibility(View.VISIBLE);

        // Utils.setPrice builds the amount as a spannable with the ruble drawable; each result
        // then gets the localized "from" or "to" word and a space in front.
        SpannableString fromSpannable = Utils.setPrice(fromPriceView, String.valueOf(selectedMinimumPrice), null, R.drawable.symbol_small_dark_ruble);
        SpannableString toSpannable = Utils.setPrice(toPriceView, String.valueOf(selectedMaximumPrice), null, R.drawable.symbol_small_dark_ruble);

        fromPriceView.setText(new SpannableString(TextUtils.concat(getString(R.string.
                dialog_price_format_from) + " ", fromSpannable)));
        toPriceView.setText(new SpannableString(TextUtils.concat(getString(R.string.
                dialog_price_format_to) + " ", toSpannable)));
    }
}
