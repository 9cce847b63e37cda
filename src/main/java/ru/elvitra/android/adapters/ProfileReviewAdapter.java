/*
 * Shows one user's timeline of reviews and ratings, each row with the user's avatar, the action,
 * the place, a relative or formatted time, and photos. Photo loading is delegated to a
 * ReviewsAdapter created here. Rows are inflated fresh on each bind. After layout, a posted
 * runnable sizes the vertical timeline line to the row's measured height. One SimpleDateFormat is
 * shared by all rows, and setTime switches it between the parse and display forms on every call.
 */
package ru.elvitra.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.models.User;
import ru.elvitra.android.models.answers.UserTimeLine;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

import views.CircularImageView;

public class ProfileReviewAdapter extends ArrayAdapter<UserTimeLine.Item> {

    /**
     * Durations in milliseconds: 3600000 is one hour, 10800000 three hours, 120000 two minutes.
     */
    private static final long LESS_HOUR = 3600000;
    private static final long LESS_3_HOURS = 10800000;
    private static final long LESS_2_MINUTES = 120000;
    private static final String UTC_FORMAT = "UTC";

    private ReviewsAdapter reviewsAdapter;
    private Activity activity;
    private final User user;
    private final SimpleDateFormat simpleDateFormat;

    public ProfileReviewAdapter(Activity activity, User user) {
        super(activity, R.layout.list_item_event);
        this.activity = activity;
        this.user = user;
        reviewsAdapter = new ReviewsAdapter(activity);
        // The pattern starts empty and uses the device locale; setTime applies the real patterns
        // before each use.
        this.simpleDateFormat = new SimpleDateFormat("", activity.getResources().getConfiguration().locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(UTC_FORMAT));
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated every time, so no state from an earlier
        // row carries over.
        convertView = activity.getLayoutInflater().inflate(R.layout.list_item_event, null);
        final UserTimeLine.Item item = getItem(position);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.nameView);
        TextView actionTextView = (TextView) convertView.findViewById(R.id.actionView);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.timeView);
        ImageView imageIconView = (ImageView) convertView.findViewById(R.id.iconTimeLineView);
        TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionView);
        ImageView placeImageView = (ImageView) convertView.findViewById(R.id.photoView);
        TextView placeNameTextView = (TextView) convertView.findViewById(R.id.placeNameView);
        TextView placeCategoryTextView = (TextView) convertView.findViewById(R.id.placeCategoryView);
        TextView ratingTextView = (TextView) convertView.findViewById(R.id.ratingTextView);
        CircularImageView userImageView = (CircularImageView) convertView.findViewById(R.id.profileImageView);
        // Load profile image
        userImageView.setImageResource(R.drawable.icon_no_avatar);
        if (user.getPicture() == null || user.getPicture().length() <= 0) {
            userImageView.enableBorder();
            userImageView.setBorderColor(getContext().getResources().getColor(R.color.line_color));
        } else {
            Picasso.with(getContext())
                    .load(user.getPicture())
                    .noFade()
                    .into(userImageView);
        }
        String actionText;
        // A non-empty review shows the text and icon and the "review" action; otherwise both are
        // hidden and the row reads as a rating only.
        if (!TextUtils.isEmpty(item.getReview())) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(item.getReview());
            imageIconView.setVisibility(View.VISIBLE);
            actionText = getContext().getString(R.string.action_review);
        } else {
            descriptionTextView.setVisibility(View.GONE);
            imageIconView.setVisibility(View.GONE);
            descriptionTextView.setText(null);
            actionText = getContext().getString(R.string.action_only_rating);
        }
        nameTextView.setText(user.getName());
        actionTextView.setText(actionText);
        placeNameTextView.setText(item.getObject().getName());
        placeCategoryTextView.setText(item.getObject().getCategory().getName());
        ratingTextView.setText(item.getRating());
        ViewUtils.loadPlaceImage(getContext(), false, true, item.getObject(), placeImageView, null, null, null);
        // Время
        setTime(item, timeTextView);
        // Загрузка фотографий
        reviewsAdapter.loadPhotos(item.getPhotos(), convertView);
        // Клик по плейсу
        convertView.findViewById(R.id.profilePlaceView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ObjectDetailActivity.class);
                intent.putExtra(Constants.EXTRA_DATA, item.getObject().getId());
                Utils.startActivity(activity, intent, item.getObject().getName());
            }
        });
        // Задаем высоту таймлайна
        convertView.post(new CustomRunnable(convertView, position == 0));
        return convertView;
    }

    private void setTime(UserTimeLine.Item item, TextView timeTextView) {
        try {
            // Parses with milliseconds in UTC, then switches the pattern and zone for display in
            // the device's zone. If parsing throws, the next call sets both again.
            simpleDateFormat.applyPattern(Constants.SERVER_FORMAT);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(UTC_FORMAT));
            Date date = new Date(simpleDateFormat.parse(item.getWhen()).getTime());
            simpleDateFormat.applyPattern(Constants.USER_FORMAT);
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            // Example: 30 minutes ago is not within 2 minutes but is within an hour, so it shows
            // 1,800,000 / 1000 / 60 = 30 minutes. Up to 3 hours gives a fixed phrase, and older
            // times use USER_FORMAT. Times in the future fall into the first branch.
            if (date.getTime() > System.currentTimeMillis() - LESS_2_MINUTES) {
                timeTextView.setText(getContext().getString(R.string.right_now));
            } else if (date.getTime() > System.currentTimeMillis() - LESS_HOUR) {
                timeTextView.setText(getContext().getString(R.string.less_hour_ago, (System.currentTimeMillis() - date.getTime()) / 1000 / 60));
            } else if (date.getTime() > System.currentTimeMillis() - LESS_3_HOURS) {
                timeTextView.setText(getContext().getString(R.string.less_few_hours_ago));
            } else {
                timeTextView.setText(simpleDateFormat.format(date));
            }
        } catch (Exception e) {
            timeTextView.setText(null);
        }
    }

    /**
     * Sets the timeline line height. The first row shows the top space and subtracts its height
     * from the row height; other rows hide the space and use the full row height.
     */
    private class CustomRunnable implements Runnable {

        private View convertView;
        private boolean isFirstPosition;

        public CustomRunnable(View convertView, boolean isFirstPosition) {
            this.convertView = convertView;
            this.isFirstPosition = isFirstPosition;
        }

        @Override
        public void run() {
            try {
                View view = convertView.findViewById(R.id.timeLineView);
                if (isFirstPosition) {
                    convertView.findViewById(R.id.timeLineSpaceView).setVisibility(View.VISIBLE);
                    view.getLayoutParams().height = convertView.getHeight() - convertView.findViewById(R.id.timeLineSpaceView).getHeight();
                } else {
                    convertView.findViewById(R.id.timeLineSpaceView).setVisibility(View.GONE);
                    view.getLayoutParams().height = convertView.getHeight();
                }
                // Changing the height in the layout params has no effect until a new layout is
                // requested.
                view.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
