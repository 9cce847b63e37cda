/*
 * Binds reviews to list rows and adds guide articles as extra rows that share the same layout.
 * Each guide block passed to add becomes a synthetic review whose title is the guide name, and the
 * block is stored under that title so that getView can find it again. getView resets every part of
 * a possibly recycled row and then fills in the avatar, name, date, text, edit icon, photos,
 * rating, profile click and author label. The Picasso instance and date formatter are static, so
 * all adapters share them. setObjectId should be called before an edit click, because that value
 * is what the edit screen receives.
 */
package ru.elvitra.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.AddReviewActivity;
import ru.elvitra.android.activities.GuideActivity;
import ru.elvitra.android.listeners.GalleryOnClickListener;
import ru.elvitra.android.listeners.ReviewProfileClickListener;
import ru.elvitra.android.models.ReviewPhoto;
import ru.elvitra.android.models.ReviewPhotoPreview;
import ru.elvitra.android.models.answers.GuideBlock;
import ru.elvitra.android.models.answers.ReviewScaledPhotos;
import ru.elvitra.android.models.answers.ReviewsResult;
import ru.elvitra.android.models.answers.ReviewsResultExtended;
import ru.elvitra.android.models.answers.ReviewsResultExtended.Review;
import ru.elvitra.android.models.database.GuideAuthor;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

import views.CircularImageView;
import views.CircularMediumLabeledImageView;

public class ReviewsAdapter extends ArrayAdapter<Review>
{
    /**
     * Avatar border width, applied through setBorderWidth while no picture has been loaded.
     */
    public static final int BORDER_WIDTH_DP = 3;

    private String                                                  objectId;
    /**
     * Shared by every adapter and replaced by each constructor; every use applies its pattern
     * first, because the date and edit-timeout code each switch it between patterns.
     */
    private static SimpleDateFormat                                 simpleDateFormat;
    private PrettyTime                                              prettyTime =
            new PrettyTime(new Locale("ru"));

    /** Built once and shared by every adapter, as nothing shuts an adapter's one down. */
    private static Picasso                                          picasso;

    /**
     * Guide blocks keyed by the title of their synthetic review; a second block with the same
     * guide name replaces the first for both rows.
     */
    private Map<String,GuideBlock> guideBlocks = new HashMap<>();

    public ReviewsAdapter(Context context) {
        super(context, R.layout.list_item_review);

        // The empty pattern is never used for parsing, since every parse applies a pattern first;
        // only the device locale passed here carries over.
        simpleDateFormat = new SimpleDateFormat("", context.getResources().getConfiguration().locale);

        if (picasso == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(new OkHttpDownloader(context));
            picasso = builder.build();
        }
    }

    /**
     * Passed as EXTRA_ID by the edit icon's click; it stays null until this is called.
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous review's state, so every view below is
        // explicitly shown or hidden, cleared or rebound.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_review, null);
        }

        final Review review = getItem(position);

        CircularMediumLabeledImageView avatarView = (CircularMediumLabeledImageView) convertView.findViewById(R.id.avatarView);
        avatarView.circularImageView.clearHolder();

        TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
        TextView ratingTextView = (TextView) convertView.findViewById(R.id.ratingTextView);
        TextView reviewTextView = (TextView) convertView.findViewById(R.id.reviewTextView);
        TextView reviewExpandableTextView = (TextView) convertView.findViewById(R.id.reviewExpandableTextView);
        TextView reviewTitleTextView = (TextView) convertView.findViewById(R.id.reviewExtraTitleView);
        View openGuideView = convertView.findViewById(R.id.openGuideView);
        LinearLayout reviewDataLayout = (LinearLayout) convertView.findViewById(R.id.reviewDataLayout);

        // These run first because the guide-author check below reads the date text that loadDate
        // leaves behind.
        loadAvatarAndName(avatarView.circularImageView, nameTextView, review);
        loadDate(dateTextView, review);

        //for Guide Author
        TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
        descriptionTextView.setVisibility(View.GONE);

        // An empty date means the "when" value could not be parsed as a timestamp, as with guide
        // rows, where it holds the author's short description, so that text is shown as a
        // description instead.
        if(TextUtils.isEmpty(dateTextView.getText())) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(review.getWhen());
        }

        // Plain reviews have no title and use the simple text view; titled rows (guide articles)
        // use the expandable text, show the title and get a guide-opening button.
        if(TextUtils.isEmpty(review.getReviewTitle())) {
            reviewExpandableTextView.setVisibility(View.GONE);
            reviewTitleTextView.setVisibility(View.GONE);
            openGuideView.setVisibility(View.GONE);
            if(TextUtils.isEmpty(review.getReview())) {
                reviewTextView.setVisibility(View.GONE);
            } else {
                reviewTextView.setVisibility(View.VISIBLE);
            }
            reviewTextView.setText(review.getReview());
        } else {
            reviewExpandableTextView.setVisibility(View.VISIBLE);
            reviewExpandableTextView.setText(review.getReview());
            reviewTextView.setVisibility(View.GONE);
            openGuideView.setVisibility(View.VISIBLE);

            // When no block is stored under this title, the listener gets null and its click does
            // nothing.
            openGuideView.setOnClickListener(new CustomOpenGuideClickListener(guideBlocks.get(review.getReviewTitle())));

            reviewTitleTextView.setVisibility(View.VISIBLE);
            reviewTitleTextView.setText(review.getReviewTitle());
        }

        initEditFunctionality(review, convertView);

        loadPhotos(review, convertView);

        ((LinearLayout.LayoutParams) reviewDataLayout.getLayoutParams()).topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_12);
        reviewDataLayout.requestLayout();

        // The margin is reset to 12 first, for recycled rows; this one-shot observer narrows it to
        // 5 once layout shows that the name wraps onto more than one line.
        nameTextView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new CustomObserver(nameTextView, reviewDataLayout));

        // A rating of 0 hides the rating block, but its text is still set, so a recycled row never
        // shows a stale value.
        if (review.getRating() == 0) {
            convertView.findViewById(R.id.itemReviewRatingLayout).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.itemReviewRatingLayout).setVisibility(View.VISIBLE);
        }
        ratingTextView.setText(String.valueOf(review.getRating()));

        GuideBlock guideBlock = guideBlocks.get(review.getReviewTitle());
        // For guide rows the guide's author is passed on with the user's id and name; synthetic
        // guide users get a name and picture but no id.
        if (review.getUser() != null) {
            if (guideBlock != null) {
                convertView.findViewById(R.id.profileBlockView).setOnClickListener(
                        new ReviewProfileClickListener(review.getUser().getId(), review.getUser().getName(), guideBlock.getAuthor()));
            }
            else {
                convertView.findViewById(R.id.profileBlockView).setOnClickListener(
                        new ReviewProfileClickListener(review.getUser().getId(), review.getUser().getName(), null));
            }
        } else {
            // An anonymous review opens no profile, not a recycled row's one.
            convertView.findViewById(R.id.profileBlockView).setOnClickListener(null);
        }


        // Star and expert groups get their medium label; any other group, and every row without a
        // guide block, gets resource 0, which clears the label left by a recycled row.
        if (guideBlock!=null)
                switch(guideBlock.getAuthor().getGroup()){
                    case Constants.PROFILE_STAR_USER:
                        avatarView.labelImageView.setImageResource(R.drawable.label_star_medium);
                    break;
                    case Constants.PROFILE_EXPERT_USER:
                        avatarView.labelImageView.setImageResource(R.drawable.label_expert_medium);
                        break;
                    default:
                        avatarView.labelImageView.setImageResource(0);
                    break;
                }
        else avatarView.labelImageView.setImageResource(0);
        return convertView;
    }

    /**
     * Shows the edit icon only for the logged-in user's own review while its edit timeout has not
     * passed.
     */
    private void initEditFunctionality(final Review review, View convertView) {
        String userId = null;

        if (SharedUtils.getUser(getContext()) != null) {
            userId = SharedUtils.getUser(getContext()).getId();
        }

        // The pattern must be set again here because loadDate leaves the shared formatter on
        // USER_FORMAT.
        simpleDateFormat.applyPattern(Constants.SERVER_FORMAT);
        Date editTimeoutDate;
        try {
            editTimeoutDate = new Date(simpleDateFormat.parse(review.getEditTimeout()).getTime());
        } catch (Exception e) {
            // An unparsable or missing timeout falls back to the moment of parsing, which by the
            // comparison below is no later than the current time.
            editTimeoutDate = new Date();
        }

        // A logged-out user has a null id, so the first check stops the chain before equals is
        // reached.
        if (!TextUtils.isEmpty(userId)
                && review.getUser() != null
                && userId.equals(review.getUser().getId())
                && editTimeoutDate.getTime() >= System.currentTimeMillis()) {
            convertView.findViewById(R.id.iconWriteReviewView).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.iconWriteReviewView).setVisibility(View.GONE);
        }

        // Set whether or not the icon is visible; it opens the edit screen with the object id and
        // the whole review.
        convertView.findViewById(R.id.iconWriteReviewView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddReviewActivity.class);
                intent.putExtra(Constants.EXTRA_ID, objectId);
                intent.putExtra(Constants.EXTRA_DATA, review);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Reviews of this type already carry ReviewPhoto lists, so they go straight to the
     * view-binding overload.
     */
    public void loadPhotos(Review review, View convertView) {
        loadPhotos(review.getPhotos(), convertView);
    }

    /**
     * Converts each photo into a fresh ReviewPhoto with exactly one preview, whose URL is built
     * from the photo id, and a copy of its small, medium and large scaled values; a null photo
     * list leaves the row's photo views as they were.
     */
    public void loadPhotos(ReviewsResult.Review review, View convertView) {
        if (review.getPhotos() != null) {

            ArrayList<ReviewPhoto> photos = new ArrayList<>();

            for (ReviewPhoto reviewPhotoItem : review.getPhotos()) {

                ReviewPhoto reviewPhoto = new ReviewPhoto(reviewPhotoItem.getId());

                ReviewPhotoPreview reviewPhotoPreview = new ReviewPhotoPreview();
                reviewPhotoPreview.setUrl(HttpUtils.getImageUrl(getContext(), getContext().getString(R.string.get_scaled_uploaded_image, reviewPhotoItem.getId())));
                ArrayList<ReviewPhotoPreview> reviewPhotoPreviews = new ArrayList<>();

                ReviewScaledPhotos reviewScaledPhotos = new ReviewScaledPhotos();
                reviewScaledPhotos.setSmall(reviewPhotoItem.getScaled().getSmall());
                reviewScaledPhotos.setMedium(reviewPhotoItem.getScaled().getMedium());
                reviewScaledPhotos.setLarge(reviewPhotoItem.getScaled().getLarge());

                reviewPhotoPreviews.add(reviewPhotoPreview);

                reviewPhoto.setPreviews(reviewPhotoPreviews);
                reviewPhoto.setScaled(reviewScaledPhotos);

                photos.add(reviewPhoto);
            }

            loadPhotos(photos, convertView);
        }
    }

    /**
     * Clears all three slots first, so a recycled row with fewer photos shows no stale images,
     * backgrounds or clicks.
     */
    public void loadPhotos(ArrayList<ReviewPhoto> photos, View convertView) {
        convertView.findViewById(R.id.photoLayout).setVisibility(View.GONE);
        convertView.findViewById(R.id.photoView1).setBackgroundDrawable(null);
        convertView.findViewById(R.id.photoView2).setBackgroundDrawable(null);
        convertView.findViewById(R.id.photoView3).setBackgroundDrawable(null);
        ((ImageView) convertView.findViewById(R.id.photoView1)).setImageBitmap(null);
        ((ImageView) convertView.findViewById(R.id.photoView2)).setImageBitmap(null);
        ((ImageView) convertView.findViewById(R.id.photoView3)).setImageBitmap(null);
        convertView.findViewById(R.id.photoView1).setOnClickListener(null);
        convertView.findViewById(R.id.photoView2).setOnClickListener(null);
        convertView.findViewById(R.id.photoView3).setOnClickListener(null);

        if (photos != null && photos.size() > 0) {
            convertView.findViewById(R.id.photoLayout).setVisibility(View.VISIBLE);

            // Only indices 0 to 2 have a view; for a fourth or later photo imageView stays null
            // and nothing is bound, but every click listener still gets the full list and its own
            // index.
            for (int i = 0; i < photos.size(); i++) {
                ImageView imageView = null;

                switch (i) {
                    case 0:
                        imageView = (ImageView) convertView.findViewById(R.id.photoView1);
                        break;
                    case 1:
                        imageView = (ImageView) convertView.findViewById(R.id.photoView2);
                        break;
                    case 2:
                        imageView = (ImageView) convertView.findViewById(R.id.photoView3);
                        break;
                }

                ReviewPhoto reviewPhoto = photos.get(i);

                if (imageView != null) {
                    imageView.setBackgroundResource(R.drawable.substrate_drawable);

                    imageView.setOnClickListener(new GalleryOnClickListener(i, photos));

                    // Loads the last preview's URL; lists built by the conversion above have
                    // exactly one preview. Unlike avatars, this uses Picasso.with rather than the
                    // shared instance.
                    Picasso.with(getContext()).load(reviewPhoto.getPreviews().get(reviewPhoto.getPreviews().size()-1).getUrl()).into(imageView);
                }
            }
        } else {
            convertView.findViewById(R.id.photoLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Both review types delegate with their "when" string and changed flag.
     */
    public void loadDate(TextView dateTextView, Review review) {
        loadDate(dateTextView, review.getWhen(), review.isChanged());
    }

    public void loadDate(TextView dateTextView, ReviewsResult.Review review) {
        loadDate(dateTextView, review.getWhen(), review.isChanged());
    }

    private void loadDate(TextView dateTextView, String dateStr, boolean isChanged) {
        // A "when" that is no timestamp leaves the date empty, not a recycled row's date.
        dateTextView.setText(null);
        try {
            simpleDateFormat.applyPattern(Constants.SERVER_FORMAT);
            // The parsed time is shifted by the zone's raw offset, which ignores daylight saving;
            // in a UTC+3 zone, 12:00 parsed becomes 15:00.
            Date date = new Date(simpleDateFormat.parse(dateStr).getTime() + TimeZone.getDefault().getRawOffset());

            simpleDateFormat.applyPattern(Constants.USER_FORMAT);
            // Edited reviews show the absolute date in USER_FORMAT inside the "changed" string;
            // unedited ones show a relative Russian phrase from PrettyTime, capitalised.
            if (isChanged) {
                dateTextView.setText(dateTextView.getContext().getString(R.string.review_changed, simpleDateFormat.format(date.getTime())));
            } else {
                dateTextView.setText(Utils.capitalize(prettyTime.format(date)));
            }
        } catch (Exception e) {
            // Any parse failure, including a null string, only logs it, so the text stays empty
            // and getView treats the row as a guide row.
            e.printStackTrace();
        }
    }

    /**
     * Without a user, the anonymous name and default avatar set by preLoadFixes remain.
     */
    public void loadAvatarAndName(CircularImageView imageView, TextView nameTextView, Review review) {
        preLoadFixes(imageView, nameTextView);

        if (review.getUser() != null) {
            nameTextView.setText(review.getUser().getName());
            loadAvatar(imageView, review.getUser().getPicture());
        }
    }

    public void loadAvatarAndName(CircularImageView imageView, TextView nameTextView, ReviewsResult.Review review) {
        preLoadFixes(imageView, nameTextView);

        if (review.getUser() != null) {
            nameTextView.setText(review.getUser().getName());
            loadAvatar(imageView, review.getUser().getPicture());
        }
    }

    /**
     * Binds a guide author's name and picture in the same way as the review overloads.
     */
    public void loadAvatarAndName(CircularImageView imageView, TextView nameTextView, GuideAuthor authorGuide) {
        preLoadFixes(imageView, nameTextView);

        if (authorGuide != null) {
            nameTextView.setText(authorGuide.getName());
            loadAvatar(imageView, authorGuide.getPictureFromUser());
        }
    }

    private void preLoadFixes(CircularImageView imageView, TextView nameTextView) {
        // A recycled row's pending avatar must not land on this one.
        picasso.cancelRequest(imageView);
        // Placeholder avatar with a border; loadAvatar removes the border only when a picture URL
        // exists.
        imageView.setImageResource(R.drawable.icon_no_avatar);
        imageView.setBorderColor(getContext().getResources().getColor(R.color.line_color));
        imageView.setBorderWidth(BORDER_WIDTH_DP);

        nameTextView.setText(R.string.anonymous);
    }

    /**
     * The first check is already covered by TextUtils.isEmpty, which also returns true for null.
     */
    private void loadAvatar(CircularImageView imageView, String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            imageView.setBorderWidth(0);

            // noFade swaps the placeholder for the loaded picture without the fade-in animation.
            picasso.load(url).noFade().into(imageView);
        }
    }

    /**
     * The block must be stored before the row is added, because ArrayAdapter.add notifies the
     * list, and getView looks the block up by the review title.
     */
    public void add(GuideBlock guideBlock) {
        ReviewsResultExtended reviewsResultExtended = new ReviewsResultExtended();
        ReviewsResultExtended.Review review = reviewsResultExtended.new Review();
        ReviewsResultExtended.User user = new ReviewsResultExtended.User();
        user.setName(guideBlock.getAuthor().getName());
        user.setPicture(guideBlock.getAuthor().getPictureFromUser());
        review.setUser(user);
        review.setReviewTitle(guideBlock.getGuide().getName());
        // Stores the author's description where a timestamp normally goes; it fails to parse,
        // which is what makes getView show it as a description.
        review.setWhen(guideBlock.getAuthor().getShortDescription());
        review.setReview(guideBlock.getArticleText());
        guideBlocks.put(review.getReviewTitle(), guideBlock);
        this.add(review);
    }

    /**
     * Holds the row's views until the next global layout, when the name's line count is known.
     */
    private class CustomObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        private TextView nameTextView;
        private LinearLayout reviewDataLayout;

        public CustomObserver(final TextView nameTextView, LinearLayout reviewDataLayout) {
            this.nameTextView = nameTextView;
            this.reviewDataLayout = reviewDataLayout;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onGlobalLayout() {
            // A one-line name gets the 12 margin, and a wrapped name gets the tighter 5.
            if (nameTextView.getLineCount() == 1) {
                ((LinearLayout.LayoutParams) reviewDataLayout.getLayoutParams()).topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_12);
            } else {
                ((LinearLayout.LayoutParams) reviewDataLayout.getLayoutParams()).topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_5);
            }
            reviewDataLayout.requestLayout();

            // Removes itself after the first call, so each bind adjusts the margin only once, even
            // though recycled rows add a new observer on every bind.
            ViewUtils.removeOnGlobalLayoutListener(nameTextView, this);
        }
    }

    /**
     * Opens the guide screen with the guide's id, and does nothing when the block is null.
     */
    private class CustomOpenGuideClickListener implements View.OnClickListener {
        private GuideBlock guideBlock;

        public CustomOpenGuideClickListener(GuideBlock blockItem) {
            this.guideBlock = blockItem;
        }

        @Override
        public void onClick(View v) {
            if (guideBlock != null) {
                Intent intent = new Intent(v.getContext(), GuideActivity.class);
                intent.putExtra(Constants.EXTRA_ID, guideBlock.getGuide().getId());
                v.getContext().startActivity(intent);
            }
        }
    }
}
