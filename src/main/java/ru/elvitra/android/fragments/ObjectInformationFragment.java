/*
 * Fills a detail screen for one object with its categories, cuisines, weekly opening hours, prices
 * and contacts, taken from the DetailObject passed in the hosting activity's intent. onCreateView
 * must run first: it inflates the layout, records today's weekday and opens the two DAOs that
 * onActivityCreated then depends on. onActivityCreated reads the object and calls each display
 * method in turn; each one hides its section when there is no data for it. Category and cuisine
 * chips are built later, on the first global layout pass, because their row wrapping needs the
 * container's measured width.
 */
package ru.elvitra.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elvitra.android.R;
import ru.elvitra.android.database.CategoriesDAO;
import ru.elvitra.android.database.KitchensDAO;
import ru.elvitra.android.listeners.EmailSendClickListener;
import ru.elvitra.android.listeners.PhoneClickListener;
import ru.elvitra.android.listeners.ScrollShadowListener;
import ru.elvitra.android.models.Label;
import ru.elvitra.android.models.answers.DetailObject;
import ru.elvitra.android.models.answers.DetailObjectContact;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.DetailObjectPrice;
import ru.elvitra.android.models.database.Category;
import ru.elvitra.android.models.database.Kitchen;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

import views.smart.SmartScrollView;

public class ObjectInformationFragment extends Fragment {

    private static final int NOT_IMPORTANT_PRIORITY = 2;
    public static final int IMPORTANT_PRIORITY = 1;

    private static final int WEEK_COUNT = 7;

    /**
     * A price bound with this many digits or more (10000 and up) makes the range wrap onto two
     * lines.
     */
    private static final int LEN_BEFORE_SPLIT = 5;

    private static final String MINUTES_FORMAT = "%02d";
    private static final String FORMAT_TWINS_PLAIN = "%s-%s";
    private static final String FORMAT_TWINS_SPLIT_PLAIN = "%s-\n%s";
    private static final String FORMAT_HOUR_TWINS = "%s:%s - %s:%s";

    /**
     * Passed to defineLabels and ViewUtils to choose whether a label is resolved through the
     * categories DAO or the kitchens DAO.
     */
    private static final int EXTRA_CATEGORY = 1;
    private static final int EXTRA_KITCHEN = 2;

    /**
     * Today's weekday in schedule numbering: Sunday is 0, Monday 1 through Saturday 6.
     */
    private int currentDay;

    private CategoriesDAO categoriesDAO;
    private KitchensDAO kitchensDAO;

    private LinearLayout categoriesLayout;
    private LinearLayout kitchensLayout;

    /**
     * Both maps are keyed by schedule day index (Sunday 0) and hold the opening and closing times
     * in milliseconds since midnight.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> workingHoursFromMap = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> workingHoursToMap = new HashMap<>();

    private DetailObject detailObject;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The object is Serializable, so the copy read from the intent is not shared with the
        // activity's other views.
        detailObject = (DetailObject) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        displayCategories();
        displayKitchens();
        displayWorkingTime();
        displayCosts();
        displayContacts();
        ((SmartScrollView) view).setScrollViewListener(new ScrollShadowListener(getActivity()));
    }

    /**
     * Only registers a CategoriesObserver here; the chips are built when that observer fires after
     * layout.
     */
    private void displayCategories() {
        categoriesLayout = (LinearLayout) view.findViewById(R.id.categoriesLayout);
        if (detailObject.getCategoriesWithPriority() == null || detailObject.getCategoriesWithPriority().size() == 0) {
            view.findViewById(R.id.categoryRootLayout).setVisibility(View.GONE);
        } else {
            // The observer's constructor copies the category ids and priorities into labels right
            // away, while drawing waits for the layout pass.
            categoriesLayout.getViewTreeObserver().addOnGlobalLayoutListener(new CategoriesObserver());
        }
    }

    private void displayKitchens() {
        kitchensLayout = (LinearLayout) view.findViewById(R.id.kitchensLayout);
        if (detailObject.getCuisines() == null || detailObject.getCuisines().size() == 0) {
            view.findViewById(R.id.kitchensRootLayout).setVisibility(View.GONE);
        } else {
            kitchensLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KitchensObserver());
        }
    }

    /**
     * The section stays visible if either schedule entries exist or the object is flagged as open
     * around the clock; the around-the-clock flag takes precedence over the per-day rows.
     */
    private void displayWorkingTime() {
        View workingTimeRootLayout = view.findViewById(R.id.workingTimeRootLayout);
        LinearLayout workingTimeLayout = (LinearLayout) view.findViewById(R.id.fragmentWorkingTimeLayout);
        LinearLayout workingTimeTextLayout = (LinearLayout) view.findViewById(R.id.fragmentWorkingTimeTextLayout);
        if ((detailObject.getScheduleWorking() == null || detailObject.getScheduleWorking().size() == 0) && !detailObject.isAroundTheClock()) {
            workingTimeRootLayout.setVisibility(View.GONE);
        } else {
            if (detailObject.isAroundTheClock()) {
                getActivity().findViewById(R.id.workingTimeTextView).setVisibility(View.VISIBLE);
            } else {
                // When several entries cover the same day, the later entry overwrites the earlier
                // one in both maps.
                for (DetailObjectOrigin.WorkingTime workingTime : detailObject.getScheduleWorking()) {
                    for (Integer dayIndex : workingTime.getDays()) {
                        workingHoursFromMap.put(dayIndex, workingTime.getTimeFrom());
                        workingHoursToMap.put(dayIndex, workingTime.getTimeTo());
                    }
                }
                // Rows are added Monday (1) through Sunday (7), so Sunday is listed last even
                // though the schedule stores it as 0.
                for (int dayIndex = 1; dayIndex <= WEEK_COUNT; dayIndex++) {
                    addWorkingDay(workingTimeLayout, workingTimeTextLayout, dayIndex);
                }
            }
        }
    }

    /**
     * Adds a weekday name to the left column and its hours to the right column, so both columns
     * must receive one view per day in the same order to stay aligned.
     */
    private void addWorkingDay(LinearLayout workingTimeLayout, LinearLayout workingTimeTextLayout, int dayIndex) {
        TextView dayTextView = getExtraTextView(getWeekDaysString(dayIndex), true);
        workingTimeTextLayout.addView(dayTextView);
        // Sunday is stored under index 0 in the schedule
        if (dayIndex == WEEK_COUNT) {
            dayIndex = 0;
        }
        String workingTime;
        // A day missing from either map is shown as a day off. For example, a day with from
        // 36000000 and to 79200000 is shown as 10:00 - 22:00.
        if (workingHoursFromMap.containsKey(dayIndex) && workingHoursToMap.containsKey(dayIndex)) {
            workingTime = String.format(FORMAT_HOUR_TWINS, getHours(workingHoursFromMap.get(dayIndex)),
                    getMinutes(workingHoursFromMap.get(dayIndex)), getHours(workingHoursToMap.get(dayIndex)),
                    getMinutes(workingHoursToMap.get(dayIndex)));
        } else {
            workingTime = getString(R.string.day_off);
        }
        TextView dayWorkingTimeTextView = getExtraTextView(workingTime, true);
        // Today's row is drawn in bold in both columns; currentDay uses the same Sunday-as-0
        // numbering as dayIndex after the remap above.
        if (currentDay == dayIndex || currentDay == WEEK_COUNT) {
            dayWorkingTimeTextView.setTypeface(dayWorkingTimeTextView.getTypeface(), Typeface.BOLD);
            dayTextView.setTypeface(dayTextView.getTypeface(), Typeface.BOLD);
        }
        workingTimeLayout.addView(dayWorkingTimeTextView);
    }

    private void displayCosts() {
        View costsRootLayout = view.findViewById(R.id.costsRootLayout);
        TextView priceTitleView = (TextView) costsRootLayout.findViewById(R.id.priceTitleView);
        LinearLayout fragmentCostsTextLayout = (LinearLayout) view.findViewById(R.id.fragmentCostsTextLayout);
        // Puts the ruble image over the last character of the section title. This runs before the
        // empty check, so the title is styled even when the section is hidden.
        SpannableString priceTitle = new SpannableString(priceTitleView.getText());
        priceTitle.setSpan(new ImageSpan(getActivity(), R.drawable.symbol_dark_ruble, 0), priceTitleView.length() - 1,
                priceTitleView.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceTitleView.setText(priceTitle);
        if (detailObject.getPrices() == null || detailObject.getPrices().size() == 0) {
            costsRootLayout.setVisibility(View.GONE);
        } else {

            for (DetailObjectPrice price : detailObject.getPrices()) {
                // Both bounds being zero means the price is unset, and it is skipped unless it is
                // marked free.
                int sum = price.getFrom() + price.getTo();
                if (sum == 0 && !price.isFree()) {
                    continue;
                }
                String descText = price.getName();
                View priceItemView = getActivity().getLayoutInflater().inflate(R.layout.list_item_cost, null);
                TextView descTextView = (TextView) priceItemView.findViewById(R.id.descTextView);
                TextView valueTextView = (TextView) priceItemView.findViewById(R.id.valueTextView);
                descTextView.setText(descText);
                // With no upper bound only the lower bound is shown, unless the price is free, in
                // which case the localized free text replaces it.
                if (price.getTo() == 0) {
                    valueTextView.setText(String.valueOf(price.getFrom()));
                    if (price.isFree()) {
                        valueTextView.setText(getString(R.string.free));
                    }
                } else {
                    String format = FORMAT_TWINS_PLAIN;
                    // For example, 500 and 1500 give "500-1500", while 12000 and 15000 give
                    // "12000-" and "15000" on two lines.
                    if (String.valueOf(price.getFrom()).length() >= LEN_BEFORE_SPLIT ||
                            String.valueOf(price.getTo()).length() >= LEN_BEFORE_SPLIT) {
                        format = FORMAT_TWINS_SPLIT_PLAIN;
                    }
                    valueTextView.setText(String.format(format, price.getFrom(), price.getTo()));
                }
                fragmentCostsTextLayout.addView(priceItemView);
            }
            // Every price may have been skipped above, so the section is hidden again if no rows
            // were added.
            if (fragmentCostsTextLayout.getChildCount() == 0) {
                costsRootLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Phones and emails become tappable rows, and the four social and site types show their fixed
     * buttons. Any other contact type is ignored.
     */
    private void displayContacts() {

        boolean isAddEmailOrPhone = false;
        boolean isAddSocialButtons = false;

        TextView addressTextView = (TextView) view.findViewById(R.id.addressTextView);
        LinearLayout metroStationsLayout = (LinearLayout) view.findViewById(R.id.metroStationsLayout);
        // When a city name is present it is joined to the address with Constants.FORMAT_COMMA;
        // otherwise only the address is shown.
        if (!TextUtils.isEmpty(detailObject.getCityBrief())) {
            addressTextView.setText(String.format(Constants.FORMAT_COMMA, detailObject.getCityBrief(), detailObject.getAddress()));
        } else {
            addressTextView.setText(detailObject.getAddress());
        }
        if (detailObject.getMetroStations() == null || detailObject.getMetroStations().size() == 0) {
            metroStationsLayout.setVisibility(View.GONE);
        } else {
            for (DetailObjectOrigin.MetroStation metroStation : detailObject.getMetroStations()) {
                metroStationsLayout.addView(getMetroTextView(metroStation));
            }
        }

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        LinearLayout phonesAndEmailLayout = (LinearLayout) view.findViewById(R.id.phonesAndEmailLayout);
        if (detailObject.getContacts() != null && detailObject.getContacts().size() != 0) {
            for (DetailObjectContact contact : detailObject.getContacts()) {
                // Compares the type with equals on the contact's own value, so a contact with a
                // null type would throw here.
                boolean isPhoneAction = contact.getContactType().equals(Constants.CONTACT_TYPE_PHONE);
                if (!isPhoneAction && !contact.getContactType().equals(Constants.CONTACT_TYPE_EMAIL)) {
                    if (contact.getContactType().equals(Constants.CONTACT_TYPE_FACEBOOK)) {
                        view.findViewById(R.id.socialFacebookButton).setVisibility(View.VISIBLE);
                        // If the same social type appears twice, the later contact's listener
                        // replaces the earlier one on the single button.
                        view.findViewById(R.id.socialFacebookButton).setOnClickListener(new BrowserClickListener(contact.getContact()));
                        isAddSocialButtons = true;
                    } else if (contact.getContactType().equals(Constants.CONTACT_TYPE_TWITTER)) {
                        view.findViewById(R.id.socialTwitterButton).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.socialTwitterButton).setOnClickListener(new BrowserClickListener(contact.getContact()));
                        isAddSocialButtons = true;
                    } else if (contact.getContactType().equals(Constants.CONTACT_TYPE_VK)) {
                        view.findViewById(R.id.socialVKButton).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.socialVKButton).setOnClickListener(new BrowserClickListener(contact.getContact()));
                        isAddSocialButtons = true;
                    } else if (contact.getContactType().equals(Constants.CONTACT_TYPE_SITE)) {
                        view.findViewById(R.id.browserButton).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.browserButton).setOnClickListener(new BrowserClickListener(contact.getContact()));
                        isAddSocialButtons = true;
                    }
                } else {
                    phonesAndEmailLayout.setVisibility(View.VISIBLE);
                    phonesAndEmailLayout.addView(getActionItem(layoutInflater, contact.getContact(), isPhoneAction));
                    isAddEmailOrPhone = true;
                }
            }
        }
        // The divider separates the contact rows from the social buttons, so it is hidden when
        // either group is empty.
        if (!isAddEmailOrPhone) {
            view.findViewById(R.id.phonesAndEmailLayout).setVisibility(View.GONE);
            view.findViewById(R.id.informationDividerView).setVisibility(View.GONE);
        }
        if (!isAddSocialButtons) {
            view.findViewById(R.id.socialButtonsLayout).setVisibility(View.GONE);

            view.findViewById(R.id.informationDividerView).setVisibility(View.GONE);

            view.findViewById(R.id.spaceExtraView).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one contact row: phone rows dial and show the phone icon, and all other rows send
     * email and show the email icon.
     */
    private View getActionItem(LayoutInflater layoutInflater, String title, boolean isPhoneAction) {
        View actionItem = layoutInflater.inflate(R.layout.list_item_information, null);
        TextView titleView = (TextView) actionItem.findViewById(R.id.titleTextView);
        ImageView actionImageView = (ImageView) actionItem.findViewById(R.id.actionImageView);
        titleView.setText(title);
        if (isPhoneAction) {
            actionItem.setOnClickListener(new PhoneClickListener(title));
            actionImageView.setImageResource(R.drawable.action_icon_phone);
        } else {
            actionItem.setOnClickListener(new EmailSendClickListener(title));
            actionImageView.setImageResource(R.drawable.action_icon_email);
        }
        return actionItem;
    }

    private View getMetroTextView(DetailObjectOrigin.MetroStation metroStation) {
        TextView metroStationView = getExtraTextView(metroStation.getName(), false);
        // mutate() gives this view its own drawable state, so tinting it for one line does not
        // recolor the circles of the other stations.
        GradientDrawable iconMetro = (GradientDrawable) getResources().getDrawable(R.drawable.icon_metro_circle).mutate();
        // The station color string must be something Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        iconMetro.setColor(Color.parseColor(metroStation.getColor()));
        metroStationView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconMetro, null);
        metroStationView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_4));
        metroStationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        metroStationView.setGravity(Gravity.CENTER_VERTICAL);
        return metroStationView;
    }

    /**
     * Maps display numbering 1 (Monday) to 7 (Sunday) to the localized day name; any other value
     * gets no name.
     */
    private String getWeekDaysString(int dayOfWeek) {
        String string;
        switch (dayOfWeek) {
            case 1:
                string = getString(R.string.day_of_week_monday);
                break;
            case 2:
                string = getString(R.string.day_of_week_tuesday);
                break;
            case 3:
                string = getString(R.string.day_of_week_wednesday);
                break;
            case 4:
                string = getString(R.string.day_of_week_thursday);
                break;
            case 5:
                string = getString(R.string.day_of_week_friday);
                break;
            case 6:
                string = getString(R.string.day_of_week_saturday);
                break;
            case 7:
                string = getString(R.string.day_of_week_sunday);
                break;
            default:
                string = "";
                break;
        }
        return string;
    }

    /**
     * Creates a plain TextView in the screen's text size and color. The padding option adds
     * horizontal and top spacing for the schedule columns.
     */
    private TextView getExtraTextView(String text, boolean isNeedAddPadding) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to keep it
        // from being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_28));
        textView.setTextColor(getResources().getColor(R.color.dark_text_color));
        if (isNeedAddPadding) {
            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_6),
                    getResources().getDimensionPixelSize(R.dimen.margin_3),
                    getResources().getDimensionPixelSize(R.dimen.margin_6), 0);
        }
        return textView;
    }

    /**
     * time is milliseconds since midnight; for example 37800000 / 3600000 = 10 hours, and % 24
     * turns 86400000 into 0.
     */
    private int getHours(int time) {
        return time / 3600000 % 24;
    }

    private String getMinutes(int time) {
        // Same input as getHours; 37800000 / 60000 = 630 minutes, and % 60 leaves 30, padded to
        // two digits as "30".
        return String.format(MINUTES_FORMAT, time / 60000 % 60);
    }

    /**
     * Lays out chips greedily in horizontal rows that fit the container's inner width. It needs a
     * measured width, so it is called only from the global layout observer.
     */
    private void defineLabels(LinearLayout extraLayout, List<Label> labels, int extra) {
        float maximumExtraWidth = extraLayout.getWidth() - extraLayout.getPaddingLeft() -
                extraLayout.getPaddingRight();
        float currentWidth = 0f;
        LinearLayout categoriesHorizontal = new LinearLayout(getActivity());
        for (Label label : labels) {
            TextView extraView = null;
            switch (extra) {
                case EXTRA_CATEGORY:
                    // Labels whose id is not found in the local database are skipped and take up
                    // no width.
                    Category category = categoriesDAO.readWhere(Category.COLUMN_ID, label.getId());
                    if (category != null) {
                        extraView = ViewUtils.getExtraTextView(detailObject.getId(), getActivity(), true, category.getName(),
                                category.getId(), EXTRA_CATEGORY, label.getPriority());
                    }
                    break;
                case EXTRA_KITCHEN:
                    Kitchen kitchen = kitchensDAO.readWhere(Kitchen.COLUMN_ID, label.getId());
                    if (kitchen != null) {
                        extraView = ViewUtils.getExtraTextView(detailObject.getId(), getActivity(), true, kitchen.getName(),
                                kitchen.getId(), EXTRA_KITCHEN, label.getPriority());
                    }
                    break;
            }
            if (extraView != null) {
                // Estimates the chip width from the rendered text plus 1.5 times its side
                // paddings. For example, with an inner width of 300 and chips of 120, 120 and 100,
                // the first two fit (240) and the third starts a new row at 100.
                float currentCalculatedWidth = (float) (extraView.getPaint().measureText(extraView.getText().toString())
                        + extraView.getPaddingLeft() * 1.5 + extraView.getPaddingRight() * 1.5);
                currentWidth += currentCalculatedWidth;
                // Start a new row when the current one is full
                if (currentWidth > maximumExtraWidth) {
                    currentWidth = currentCalculatedWidth;
                    extraLayout.addView(categoriesHorizontal);
                    categoriesHorizontal = new LinearLayout(getActivity());
                }
                categoriesHorizontal.addView(extraView);
            }
        }
        // The last row is only attached here, after the loop.
        if (categoriesHorizontal.getChildCount() != 0) {
            extraLayout.addView(categoriesHorizontal);
        }
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_object_information, null);
        // Calendar.DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so subtracting 1 matches
        // the schedule's Sunday-as-0 numbering.
        currentDay = new GregorianCalendar().get(Calendar.DAY_OF_WEEK) - 1;
        categoriesDAO = new CategoriesDAO(getActivity());
        kitchensDAO = new KitchensDAO(getActivity());
        return view;
    }

    /**
     * Collects the cuisine ids while the fragment is being set up; each label gets EXTRA_KITCHEN
     * as its priority value.
     */
    private class KitchensObserver extends OriginObserver {
        private KitchensObserver() {
            super(kitchensLayout, EXTRA_KITCHEN);
            for (String id : detailObject.getCuisines()) {
                labels.add(new Label(id, EXTRA_KITCHEN));
            }
        }
    }

    /**
     * Collects category ids together with the priority sent for each category, and these are later
     * passed to ViewUtils.
     */
    private class CategoriesObserver extends OriginObserver {
        private CategoriesObserver() {
            super(categoriesLayout, EXTRA_CATEGORY);
            for (DetailObjectOrigin.Category category : detailObject.getCategoriesWithPriority()) {
                labels.add(new Label(category.getCategoryId(), category.getPriority()));
            }
        }
    }

    /**
     * Builds the chips on the first global layout pass, when the container's width is known. It
     * then unregisters itself so the chips are not added again on later layouts.
     */
    private abstract class OriginObserver implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Filled by the subclass constructors after this constructor has run, and read only when
         * onGlobalLayout fires.
         */
        protected List<Label> labels = new ArrayList<>();

        private LinearLayout extraLayout;

        private int extra;

        protected OriginObserver(LinearLayout extraLayout, int extra) {
            this.extraLayout = extraLayout;
            this.extra = extra;
        }

        @Override
        public void onGlobalLayout() {
            defineLabels(extraLayout, labels, extra);
            ViewUtils.removeOnGlobalLayoutListener(extraLayout, this);
        }
    }

    /**
     * Opens a social or site link in an external app. A url without an http or https scheme gets
     * the http prefix joined on with Constants.FORMAT_GLUED.
     */
    private class BrowserClickListener implements View.OnClickListener {

        private static final String HTTP_PREFIX = "http://";
        private static final String HTTPS_PREFIX = "https://";

        private String url;

        public BrowserClickListener(String url) {
            if (url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX)) {
                this.url = url;
            } else {
                this.url = String.format(Constants.FORMAT_GLUED, HTTP_PREFIX, url);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // The activity is started only when some app handles ACTION_VIEW; if starting it
                // still throws, the user sees the no-application toast instead.
                if (Utils.isIntentAvailable(getActivity(), Intent.ACTION_VIEW)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception e) {
                ViewUtils.prepareToast(getActivity(), R.string.toast_no_application, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
