/*
 * Shows a four-page swipeable welcome tour with page dots, a hint text and two finish buttons, or
 * skips straight to the splash screen when the tour was already completed and no flag extra was
 * passed. All pages are inflated up front into a list handed to SimplePagerAdapter.
 * CustomOnPageChangeListener updates the dots, the hint and which finish button is visible on each
 * selection. Either button marks the tour complete and opens the splash, except when the tour was
 * opened with the flag, where it just closes.
 */
package ru.elvitra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.adapters.SimplePagerAdapter;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;

public class WelcomeScreenActivity extends OriginActivity {

    /**
     * Both the number of pages built and the last-page test depend on this; getScreenImage and
     * onPageSelected only have cases for indices 0 to 3.
     */
    private static final int SCREENS_COUNT = 4;

    /**
     * True when the caller asked for the tour explicitly; then the tour is always shown, and
     * closing it neither records completion nor starts the splash.
     */
    private boolean isWithFlag;

    private TextView welcomeHintTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first because both the skip decision and the click listener depend on it.
        isWithFlag = getIntent().getBooleanExtra(Constants.EXTRA_FLAG, false);

        // Если не нужно показывать флаг, и welcomeComplete, значит уже пройден welcomes
        if (!isWithFlag && SharedUtils.isWelcomeComplete(this)) {
            // Skip path: no layout is set, so welcomeHintTextView stays null and nothing else in
            // this class runs.
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_welcome_layout);

            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            welcomeHintTextView = (TextView) findViewById(R.id.welcomeHintTextView);
            // Each page is a separate inflation of list_item_welcome carrying a different image,
            // all created before the adapter is set.
            final List<View> welcomeScreens = new ArrayList<>();
            for (int i = 0; i < SCREENS_COUNT; i++) {
                welcomeScreens.add(getScreenImage(i));
            }

            CustomOnPageChangeListener customOnPageChangeListener = new CustomOnPageChangeListener();

            viewPager.setAdapter(new SimplePagerAdapter(welcomeScreens));
            viewPager.setOnPageChangeListener(customOnPageChangeListener);

            // One listener is shared by both finish buttons, so the two behave identically.
            View.OnClickListener welcomeOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Записываем, что пользователь уже видел welcome страницы
                    if (!isWithFlag) {
                        SharedUtils.setWelcomeScreenComplete(v.getContext());

                        // Переходим на следующую страницу
                        startActivity(new Intent(v.getContext(), SplashScreenActivity.class));
                    }

                    // Finishes in both cases, so with the flag the user goes back to whatever
                    // opened the tour.
                    finish();
                }
            };

            findViewById(R.id.buttonWelcomeComplete).setOnClickListener(welcomeOnClickListener);
            findViewById(R.id.buttonWelcomeComplete2).setOnClickListener(welcomeOnClickListener);

            // Called by hand because the pager does not report its initial page; without it the
            // dots, hint and buttons would start unset.
            customOnPageChangeListener.onPageSelected(0);
        }
    }

    /**
     * @param pageId id страницы.
     * @return картинка.
     */
    private View getScreenImage(int pageId) {
        // Any pageId outside 0 to 3 falls to default and returns the inflated layout with no image
        // set.
        View view = getLayoutInflater().inflate(R.layout.list_item_welcome, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.welcomeImageView);

        switch (pageId) {
            case 0:
                imageView.setImageResource(R.drawable.welcome_1);
                break;
            case 1:
                imageView.setImageResource(R.drawable.welcome_2);
                break;
            case 2:
                imageView.setImageResource(R.drawable.welcome_3);
                break;
            case 3:
                imageView.setImageResource(R.drawable.welcome_4);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Прячет объект с анимацией.
     *
     * @param idToHide id объекта, который нужно спрятать.
     */
    private void outAnimation(int idToHide) {
        // Acts only when the view is not already GONE, so moving between pages that both hide this
        // button does not replay the fade.
        if (findViewById(idToHide).getVisibility() != View.GONE) {
            findViewById(idToHide).setVisibility(View.GONE);
            findViewById(idToHide).startAnimation(AnimationUtils.loadAnimation(WelcomeScreenActivity.this, R.anim.fade_out));
        }
    }

    /**
     * Открывает объект с анимацией.
     *
     * @param idToAppear id объекта, который нужно открыть.
     */
    private void inAnimation(int idToAppear) {
        // Acts only when the view is not already VISIBLE, so the fade-in plays once per change and
        // not on every page selection.
        if (findViewById(idToAppear).getVisibility() != View.VISIBLE) {
            findViewById(idToAppear).setVisibility(View.VISIBLE);
            findViewById(idToAppear).startAnimation(AnimationUtils.loadAnimation(WelcomeScreenActivity.this, R.anim.fade_in));
        }
    }

    /**
     * Логика с анимированием точек и кнопки.
     */
    private class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resets all four dots first, so for positions 0 to 3 exactly one dot ends up marked
            // as selected.
            unSelectAllCircles();

            switch (position) {
                case 0:
                    ((ImageView) findViewById(R.id.welcomeCircle1)).setImageResource(R.drawable.welcome_selected_circle);
                    welcomeHintTextView.setText(getString(R.string.welcome_1));
                    break;
                case 1:
                    ((ImageView) findViewById(R.id.welcomeCircle2)).setImageResource(R.drawable.welcome_selected_circle);
                    welcomeHintTextView.setText(getString(R.string.welcome_2));
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.welcomeCircle3)).setImageResource(R.drawable.welcome_selected_circle);
                    welcomeHintTextView.setText(getString(R.string.welcome_3));
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.welcomeCircle4)).setImageResource(R.drawable.welcome_selected_circle);
                    welcomeHintTextView.setText(getString(R.string.welcome_4));
                    break;
                default:
                    break;
            }

            // With four screens only position 3 passes, since 3 + 1 == 4; moving from page 3 back
            // to 2 fades buttonWelcomeComplete back in and buttonWelcomeComplete2 out.
            if (SCREENS_COUNT == position + 1) {
                // На последней странице показываем вторую кнопку, в противном случае первую
                inAnimation(R.id.buttonWelcomeComplete2);
                outAnimation(R.id.buttonWelcomeComplete);
            } else {
                inAnimation(R.id.buttonWelcomeComplete);
                outAnimation(R.id.buttonWelcomeComplete2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Hard-codes the four dot views, matching SCREENS_COUNT.
         */
        private void unSelectAllCircles() {
            ((ImageView) findViewById(R.id.welcomeCircle1)).setImageResource(R.drawable.welcome_not_selected_circle);
            ((ImageView) findViewById(R.id.welcomeCircle2)).setImageResource(R.drawable.welcome_not_selected_circle);
            ((ImageView) findViewById(R.id.welcomeCircle3)).setImageResource(R.drawable.welcome_not_selected_circle);
            ((ImageView) findViewById(R.id.welcomeCircle4)).setImageResource(R.drawable.welcome_not_selected_circle);
        }

    }

}
