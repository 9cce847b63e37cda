/*
 * Wraps each subclass screen in a drawer layout with a side menu, a header title and a navigation
 * button, and routes menu taps to other screens. A subclass calls setContentView(int) after
 * super.onCreate: onCreate first reads the category extra and the two screen hooks, then
 * setContentView builds the drawer around the subclass layout and highlights the current category.
 * onPostCreate and each onResume (or an ACTION_REFRESH_USER broadcast) fill in the title, the
 * signed-in user block and the city name. Menu taps close the drawer and then start the target
 * screen, either at once with a slide animation or after CLICK_DELAY through MenuClickListener.
 */
package ru.elvitra.android.activities.origin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.CitySelectionActivity;
import ru.elvitra.android.activities.GuidesActivity;
import ru.elvitra.android.activities.LoginActivity;
import ru.elvitra.android.activities.ProfileActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.WelcomeScreenActivity;
import ru.elvitra.android.models.User;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;

import views.CircularImageView;

public abstract class OriginMenuActivity extends OriginActivity
{
	/**
	 * Milliseconds MenuClickListener waits after closing the drawer before running its click
	 * logic, so the drawer starts closing before the next screen opens.
	 */
	private static final long CLICK_DELAY = 300;
	//categories
	public static final int CATEGORY_UNKNOWN = 0;
	/**
	 * Category ids travel in the EXTRA_CATEGORY extra; they choose which menu item is highlighted,
	 * which screen a tap starts, and its title and section. CATEGORY_UNKNOWN (0) is the default
	 * when the extra is absent, and no item is highlighted for it.
	 */
	public static final int CATEGORY_NEAR = 1;
	protected static final int CATEGORY_REST = 2;
	protected static final int CATEGORY_RESTAURANTS = 3;
	protected static final int CATEGORY_HOTELS = 4;
	protected static final int CATEGORY_ENTERTAINMENT = 5;
	protected static final int CATEGORY_NIGHT_LIFE = 6;
	protected static final int CATEGORY_ART = 7;
	protected static final int CATEGORY_PLACES = 8;
	protected static final int CATEGORY_TRAVEL = 9;
	protected static final int CATEGORY_KIDS = 10;
	protected static final int CATEGORY_SHOPS = 11;
	protected static final int CATEGORY_GUIDE = 12;
	protected static final int CATEGORY_FAVORITES = 13;
	protected static final int CATEGORY_CALENDAR = 14;
	protected static final int CATEGORY_SETTINGS = 15;
	protected static final int CATEGORY_CITY = 16;
	protected static final int CATEGORY_BEAUTY = 17;
	protected static final int CATEGORY_TUTORIAL = 18;

	/**
	 * Always this activity. Inside MenuClickListener subclasses the name refers instead to the
	 * listener's own field, because an inherited member hides the enclosing one.
	 */
	private Activity activity;
	/**
	 * Set only in setContentView(int), so onResumeLogic, onKeyDown and onBackPressed need that
	 * call to have run first; the View overload of setContentView is not overridden and leaves
	 * these fields null.
	 */
	public DrawerLayout navigationDrawer;
	public View drawerMenuView;
	private View menuView;

	/**
	 * Read from the intent in onCreate and forced to CATEGORY_UNKNOWN by configureSlidingMenu on
	 * profile screens or when an unrecognized category name is present.
	 */
	public int menuCategory;

	/**
	 * Hook results cached once in onCreate; setContentView reads isRootScreen, so a subclass that
	 * calls setContentView before super.onCreate would always get the back button.
	 */
	private boolean isProfileActivity;
	private boolean isRootScreen;

	/**
	 * Every menu screen that gets "actionFinish" unregisters both receivers and finishes. The screen
	 * started by the click is not finished, because the broadcast is sent after it starts.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Utils.safeReceiverUnregister(activity, finishReceiver);
			Utils.safeReceiverUnregister(activity, refreshReceiver);
			finish();
		}
	};

	/**
	 * Re-runs the resume work when the stored user changes, so the menu's sign-in block and city
	 * update without the screen being resumed.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Exceptions are printed and dropped, so a failed refresh does not propagate out of
			// onReceive.
			try{
				onResumeLogic();
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	};

	private Picasso picasso;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;

		// Inflated apart from the drawer layout built in setContentView, so it is never shown; the
		// insets go to the drawer's own menu.
		menuView = LayoutInflater.from(activity).inflate(R.layout.part_sliding_menu_layout, null);
		// Read before setContentView so configureSlidingMenu, called from there, sees the right
		// category.
		menuCategory = getIntent().getIntExtra(Constants.EXTRA_CATEGORY, CATEGORY_UNKNOWN);
		isProfileActivity = isProfileActivity();
		isRootScreen = isRootScreen();

		// One Picasso instance per activity, with the OkHttp downloader, used for the menu avatar.
		// It is shut down with the activity.
		Picasso.Builder builder = new Picasso.Builder(this);
		builder.downloader(new OkHttpDownloader(this));
		picasso = builder.build();

		// Both receivers stay registered until the finish broadcast or a back press that leaves
		// the screen unregisters them.
		try
		{
			//finish action
			IntentFilter finishFilter = new IntentFilter(Constants.ACTION_FINISH);
			Utils.safeReceiverRegister(activity, finishReceiver, finishFilter);

			//refresh action
			IntentFilter refreshFilter = new IntentFilter(Constants.ACTION_REFRESH_USER);
			Utils.safeReceiverRegister(activity, refreshReceiver, refreshFilter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override protected void onResume()
	{
		super.onResume();

		// Also the path for the first fill of the user block, since onPostCreate has already
		// looked up nameTextView by now.
		onResumeLogic();
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();

		picasso.shutdown();
	}

	/**
	 * Shared by onResume and the refresh receiver: closes the drawer, redraws the sign-in block
	 * from the stored user, then shows the selected city if this layout has the city view.
	 */
	private void onResumeLogic(){
		navigationDrawer.closeDrawers();

		User user = SharedUtils.getUser(this);
		checkUser(user);

		if (findViewById(R.id.menuCityValueView) != null) ((TextView) findViewById(R.id.menuCityValueView)).setText(SharedUtils.getSelectedAgglomeration(this).getName());
	}

	/**
	 * Shows either the signed-in block (name, avatar, clickable profile row) or the sign-in block,
	 * depending on the stored user.
	 */
	private void checkUser(User user)
	{
		CircularImageView avatarMenuView = (CircularImageView) findViewById(R.id.avatarMenuView);
		// While nameTextView is still null (before onPostCreate), a stored user is treated as
		// absent and the sign-in block is shown.
		if (user != null && nameTextView != null)
		{
			findViewById(R.id.userInfoLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.enterLayout).setVisibility(View.GONE);
			findViewById(R.id.profileLayout).setClickable(true);
			// One listener instance per call, so several taps within CLICK_DELAY on the profile
			// row run clickLogic once; see MenuClickListener.
			findViewById(R.id.profileLayout).setOnClickListener(new MenuClickListener()
			{
				@Override protected void clickLogic()
				{
					if (isProfileActivity)
					{
						navigationDrawer.closeDrawers();
					}
					else
					{
						// The user is read again at click time, since it may have been cleared
						// between drawing the menu and the delayed click; the profile screen gets
						// the user's name as its title.
						if (SharedUtils.getUser(activity) != null)
							Utils.startActivity(activity, new Intent(activity, ProfileActivity.class), SharedUtils.getUser(activity).getName());
					}
				}
			});
			nameTextView.setText(user.getName());
			// With a null or empty picture the avatar view is left as it was, not reset to the
			// default icon.
			if (user.getPicture() != null && user.getPicture().length() > 0)
			{
				avatarMenuView.clearHolder();
				picasso.load(user.getPicture()).noFade().into(avatarMenuView);
			}
		}
		else
		{
			// Signed out: the avatar falls back to the bundled no-avatar icon and the sign-in
			// block replaces the user info.
			avatarMenuView.clearHolder();
			avatarMenuView.setImageResource(R.drawable.icon_no_avatar_menu);
			findViewById(R.id.userInfoLayout).setVisibility(View.GONE);
			findViewById(R.id.enterLayout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hook for subclasses; when true, the profile row and the login item just close the drawer and
	 * no category is highlighted.
	 */
	protected boolean isProfileActivity()
	{
		return false;
	}

	/**
	 * Hook for subclasses; when true, the header button toggles the drawer, otherwise it becomes a
	 * back button.
	 */
	protected boolean isRootScreen()
	{
		return false;
	}

	/**
	 * "extraNotRecognizedCategory" wins over title once. It is removed after use, so later calls
	 * show title.
	 */
	public void setHeaderTitle(String title)
	{
		if (findViewById(R.id.headerTextView) != null)
		{
			if (getIntent().getStringExtra(Constants.EXTRA_NOT_RECOGNIZED_CATEGORY) != null)
			{
				((TextView) findViewById(R.id.headerTextView)).setText(getIntent().getStringExtra(Constants.EXTRA_NOT_RECOGNIZED_CATEGORY));
				getIntent().removeExtra(Constants.EXTRA_NOT_RECOGNIZED_CATEGORY);
			}
			else
			{
				((TextView) findViewById(R.id.headerTextView)).setText(title);
			}
		}
	}

	/**
	 * Looked up in onPostCreate, which the framework runs after onCreate and before onResume;
	 * checkUser needs it non-null to show a user.
	 */
	private TextView nameTextView;

	/**
	 * Sets the title a second time so an EXTRA_NOT_RECOGNIZED_CATEGORY name replaces the
	 * EXTRA_TITLE text already set by setContentView; the extra is then removed.
	 */
	@Override protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		//название
		setHeaderTitle(getIntent().getStringExtra(Constants.EXTRA_TITLE));

		nameTextView = (TextView) findViewById(R.id.nameTextView);
	}

	/**
	 * Builds the window as the drawer layout and puts the subclass layout into its content frame,
	 * then wires the header button, title and menu highlight on that tree.
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		View windowContentView = getLayoutInflater().inflate(R.layout.part_origin_menu_layout, null);

		navigationDrawer = (DrawerLayout) windowContentView.findViewById(R.id.drawer_layout);
		drawerMenuView = windowContentView.findViewById(R.id.left_drawer);

		FrameLayout contentFrame = (FrameLayout) windowContentView.findViewById(R.id.content_frame);
		// Inflated with no parent, so the subclass root's layout_ attributes are not applied; the
		// frame gives it default layout parameters.
		contentFrame.addView(getLayoutInflater().inflate(layoutResID, null));
		// The View overload, not a recursive call to this method.
		setContentView(windowContentView);

		ImageView navigationButton = (ImageView) findViewById(R.id.navigationButton);
		if (navigationButton != null)
		{
			// Example: a screen whose isRootScreen returns true keeps the layout's icon and
			// toggles the drawer; any other screen swaps in the grey back icon and calls
			// onBackPressed.
			if (isRootScreen)
			{
				navigationButton.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						if (navigationDrawer.isDrawerOpen(drawerMenuView))
						{
							navigationDrawer.closeDrawer(drawerMenuView);
						}
						else
						{
							navigationDrawer.openDrawer(drawerMenuView);
						}
					}
				});
			}
			else
			{
				navigationButton.setImageResource(R.drawable.button_grey_back);

				navigationButton.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						onBackPressed();
					}
				});
			}
		}

		// The intent title is shown here; onPostCreate may replace it with the unrecognized
		// category name.
		if (findViewById(R.id.headerTextView) != null)
		{
			((TextView) findViewById(R.id.headerTextView)).setText(getIntent().getStringExtra(Constants.EXTRA_TITLE));
		}

		// Runs while EXTRA_NOT_RECOGNIZED_CATEGORY is still in the intent, because setHeaderTitle
		// removes it only later in onPostCreate.
		configureSlidingMenu();
	}

	/**
	 * Runs only when the activity handles configuration changes itself instead of being recreated;
	 * the highlight is applied again on the same views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		configureSlidingMenu();
	}

	/**
	 * The hardware menu key toggles the drawer and is consumed; every other key goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
			{
				if(navigationDrawer.isDrawerOpen(drawerMenuView))
				{
					navigationDrawer.closeDrawer(drawerMenuView);
				}
				else
				{
					navigationDrawer.openDrawer(drawerMenuView);
				}
				result = true;
				break;
			}
			default:
			{
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}

		return result;
	}

	/**
	 * The first back press only closes an open drawer; the next one leaves the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if(navigationDrawer.isDrawerOpen(drawerMenuView))
		{
			navigationDrawer.closeDrawers();
		}
		else
		{
			super.onBackPressed();
			try
			{
				// A screen left by back will not get the finish broadcast, so its receivers are
				// removed here.
				Utils.safeReceiverUnregister(this, finishReceiver);
				Utils.safeReceiverUnregister(this, refreshReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the left, right and bottom window insets to the drawer's menu content; the top is
	 * set to 0.
	 */
	@Override protected void windowPaddingCallback(int left, int right, int top, int bottom)
	{
		super.windowPaddingCallback(left, right, top, bottom);
		View menuContentView = drawerMenuView.findViewById(R.id.menuContentLayout);
		// Uses the drawer's own menu content, not menuView, which is never attached to the window.
		menuContentView.setPadding(left, 0, right, bottom);
	}

	/**
	 * Public with a single View parameter, the shape android:onClick layout handlers need; each
	 * item handler forwards its category id to onClickCategory.
	 */
	public void onClickMenuNear(View v)
	{
		onClickCategory(v, CATEGORY_NEAR);
	}

	public void onClickMenuRest(View v)
	{
		onClickCategory(v, CATEGORY_REST);
	}

	public void onClickMenuRestaurants(View v)
	{
		onClickCategory(v, CATEGORY_RESTAURANTS);
	}

	public void onClickMenuHotels(View v)
	{
		onClickCategory(v, CATEGORY_HOTELS);
	}

	public void onClickMenuEntertainment(View v)
	{
		onClickCategory(v, CATEGORY_ENTERTAINMENT);
	}

	public void onClickMenuNightLife(View v)
	{
		onClickCategory(v, CATEGORY_NIGHT_LIFE);
	}

	public void onClickMenuArt(View v)
	{
		onClickCategory(v, CATEGORY_ART);
	}

	public void onClickMenuPlaces(View v)
	{
		onClickCategory(v, CATEGORY_PLACES);
	}

	public void onClickMenuTravel(View v)
	{
		onClickCategory(v, CATEGORY_TRAVEL);
	}

	public void onClickMenuKids(View v)
	{
		onClickCategory(v, CATEGORY_KIDS);
	}

	public void onClickMenuShops(View v)
	{
		onClickCategory(v, CATEGORY_SHOPS);
	}

	public void onClickMenuBeauty(View v)
	{
		onClickCategory(v, CATEGORY_BEAUTY);
	}

	public void onClickMenuGuide(View v)
	{
		onClickCategory(v, CATEGORY_GUIDE);
	}

	public void onClickMenuFavorites(View v)
	{
		onClickCategory(v, CATEGORY_FAVORITES);
	}

	public void onClickMenuCalendar(View v)
	{
		onClickCategory(v, CATEGORY_CALENDAR);
	}

	public void onClickMenuSettings(View v)
	{
		onClickCategory(v, CATEGORY_SETTINGS);
	}

	public void onClickMenuCity(View v)
	{
		onClickCategory(v, CATEGORY_CITY);
	}

	public void onClickMenuTutorial(View v)
	{
		onClickCategory(v, CATEGORY_TUTORIAL);
	}

	/**
	 * Each call makes a new MenuClickListener, so the login screen opens CLICK_DELAY after the
	 * drawer starts closing.
	 */
	public void onClickLogin(View v)
	{
		new MenuClickListener()
		{
			@Override protected void clickLogic()
			{
				// On the profile screen the login item only closes the drawer, unless
				// setInterceptLogin was called; any path that opens the login screen clears that
				// flag.
				if (isProfileActivity && !isInterceptLogin)
				{
					navigationDrawer.closeDrawers();
				}
				else
				{
					isInterceptLogin = false;

					Intent intent = new Intent(activity, LoginActivity.class);
					// The login screen is started in a new task as well as through
					// Utils.startActivity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Utils.startActivity(activity, intent, getString(R.string.enter));
				}
			}
		}.onClick(v);
	}

	/**
	 * Restores the normal icon of each category item; backgrounds set by configureSlidingMenu are
	 * not reset here.
	 */
	public void resetSlidingMenu()
	{
		((TextView) findViewById(R.id.menuNearView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_near, 0, 0, 0);
		((TextView) findViewById(R.id.menuRestView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_active_rest, 0, 0, 0);
		((TextView) findViewById(R.id.menuRestaurantsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_food, 0, 0, 0);
		((TextView) findViewById(R.id.menuHotelsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_hotels, 0, 0, 0);
		((TextView) findViewById(R.id.menuEventsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_entertainment, 0, 0, 0);
		((TextView) findViewById(R.id.menuNightLifeView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_night_life, 0, 0, 0);
		((TextView) findViewById(R.id.menuArtView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_art, 0, 0, 0);
		((TextView) findViewById(R.id.menuPlacesView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_places, 0, 0, 0);
		((TextView) findViewById(R.id.menuTravelView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_travel, 0, 0, 0);
		((TextView) findViewById(R.id.menuKidsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_kids, 0, 0, 0);
		((TextView) findViewById(R.id.menuShopsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_shops, 0, 0, 0);
		((TextView) findViewById(R.id.menuBeautyView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_beauty, 0, 0, 0);
		((TextView) findViewById(R.id.menuGuideView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_guide, 0, 0, 0);
		((TextView) findViewById(R.id.menuCityView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_pin, 0, 0, 0);
	}

	/**
	 * Highlights the item of menuCategory with the pressed background and icon. It does not clear
	 * other items, and categories without a case here (favorites, calendar, settings, city,
	 * tutorial, unknown) highlight nothing.
	 */
	private void configureSlidingMenu()
	{
		// Example: a screen opened with an unrecognized category name, or any profile screen, ends
		// with menuCategory 0, so no item is lit; later calls keep 0.
		if (getIntent().getStringExtra(Constants.EXTRA_NOT_RECOGNIZED_CATEGORY) != null ||
				isProfileActivity)
		{
			menuCategory = CATEGORY_UNKNOWN;
		}

		//определение текущей категории
		switch (menuCategory)
		{
			// Every case pairs the item's pressed background with the matching pressed icon of its
			// resetSlidingMenu icon.
			case CATEGORY_NEAR:
				findViewById(R.id.menuNearView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuNearView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_near_pressed, 0, 0, 0);
				break;
			case CATEGORY_REST:
				findViewById(R.id.menuRestView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuRestView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_active_rest_pressed, 0, 0, 0);
				break;
			case CATEGORY_RESTAURANTS:
				findViewById(R.id.menuRestaurantsView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuRestaurantsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_food_pressed, 0, 0, 0);
				break;
			case CATEGORY_HOTELS:
				findViewById(R.id.menuHotelsView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuHotelsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_hotels_pressed, 0, 0, 0);
				break;
			case CATEGORY_ENTERTAINMENT:
				findViewById(R.id.menuEventsView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuEventsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_entertainment_pressed, 0, 0, 0);
				break;
			case CATEGORY_NIGHT_LIFE:
				findViewById(R.id.menuNightLifeView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuNightLifeView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_night_life_pressed, 0, 0, 0);
				break;
			case CATEGORY_ART:
				findViewById(R.id.menuArtView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuArtView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_art_pressed, 0, 0, 0);
				break;
			case CATEGORY_PLACES:
				findViewById(R.id.menuPlacesView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuPlacesView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_places_pressed, 0, 0, 0);
				break;
			case CATEGORY_TRAVEL:
				findViewById(R.id.menuTravelView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuTravelView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_travel_pressed, 0, 0, 0);
				break;
			case CATEGORY_KIDS:
				findViewById(R.id.menuKidsView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuKidsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_kids_pressed, 0, 0, 0);
				break;
			case CATEGORY_SHOPS:
				findViewById(R.id.menuShopsView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuShopsView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_shops_pressed, 0, 0, 0);
				break;
			case CATEGORY_GUIDE:
				findViewById(R.id.menuGuideView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuGuideView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_guide_pressed, 0, 0, 0);
				break;
			case CATEGORY_BEAUTY:
				findViewById(R.id.menuBeautyView).setBackgroundResource(R.drawable.simple_drawable_dark_state_pressed);
				((TextView) findViewById(R.id.menuBeautyView)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_beauty_pressed, 0, 0, 0);
				break;
		}
	}

	/**
	 * Fields, not locals, because the delayed clickLogic reads them when it runs; they hold
	 * whatever the most recent onClickCategory call set.
	 */
	private boolean isNeedOverrideActivityAnimation = false;
	private boolean isNeedIgnoreSection = false;
	private boolean isNeedFinishActivities = true;

	/**
	 * Replaced on each category click; the delayed listener reads it through the field.
	 */
	private Intent intent = new Intent();

	/**
	 * Chooses the target screen and flags for a category, then starts it either at once with a
	 * slide animation or after the drawer-closing delay.
	 */
	private void onClickCategory(View v, final int category)
	{
		try
		{
			// A fresh intent and flags each time, so nothing of an earlier item (such as its
			// section, its animation or its ignored section) is carried into this one.
			intent = new Intent();
			isNeedOverrideActivityAnimation = false;
			isNeedIgnoreSection = false;
			isNeedFinishActivities = true;
			switch (category)
			{
				// Falls through on purpose: near uses the section screen and its animation but
				// sets isNeedIgnoreSection and gets no EXTRA_SECTION.
				case CATEGORY_NEAR:
					isNeedIgnoreSection = true;
					//здесь без break!
				case CATEGORY_REST:
				case CATEGORY_RESTAURANTS:
				case CATEGORY_HOTELS:
				case CATEGORY_ENTERTAINMENT:
				case CATEGORY_NIGHT_LIFE:
				case CATEGORY_ART:
				case CATEGORY_PLACES:
				case CATEGORY_TRAVEL:
				case CATEGORY_KIDS:
				case CATEGORY_SHOPS:
				case CATEGORY_BEAUTY:
					isNeedOverrideActivityAnimation = true;
					intent.setClass(this, SectionActivity.class);
					// Example: CATEGORY_HOTELS puts Constants.MENU_SECTION_HOTEL as EXTRA_SECTION;
					// the whole group goes to SectionActivity.
					if (category != CATEGORY_NEAR) intent.putExtra(Constants.EXTRA_SECTION, getSection(category));
					break;
				// The guides screen takes the immediate, animated path below, so
				// isNeedFinishActivities is not consulted for it.
				case CATEGORY_GUIDE:
					isNeedOverrideActivityAnimation = true;
					isNeedFinishActivities = false;
					intent.setClass(this, GuidesActivity.class);
					break;
				// City selection and the tutorial take the delayed path with
				// isNeedFinishActivities false, so the current screen stays open beneath them.
				case CATEGORY_CITY:
					isNeedFinishActivities = false;
					intent.setClass(this, CitySelectionActivity.class);
					break;
				// The tutorial screen is opened with EXTRA_FLAG true.
				case CATEGORY_TUTORIAL:
					isNeedFinishActivities = false;
					intent.putExtra(Constants.EXTRA_FLAG, true);
					intent.setClass(this, WelcomeScreenActivity.class);
					break;
				// Favorites, calendar and settings have no screen: nothing is started or finished.
				default:
					return;
			}
			// Every started screen receives its own category id, which its onCreate reads into
			// menuCategory.
			intent.putExtra(Constants.EXTRA_CATEGORY, category);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Immediate path: starts the screen now, with the title from getTitle, and replaces the
		// default transition with the slide-in pair.
		if (isNeedOverrideActivityAnimation)
		{
			Utils.startActivity(activity, intent, getTitle(category), isNeedIgnoreSection, true, false);
			overridePendingTransition(R.anim.from_right, R.anim.activity_out);
		}
		else
		{
			// Delayed path: the start runs in clickLogic after CLICK_DELAY, reading the intent and
			// flags from the fields at that moment.
			new MenuClickListener()
			{
				@Override protected void clickLogic()
				{
					Utils.startActivity(activity, intent, getTitle(category), isNeedIgnoreSection, true, false);
					// Sends ACTION_FINISH only when isNeedFinishActivities is still true; every
					// registered screen's finishReceiver then unregisters itself and finishes.
					if (isNeedFinishActivities) sendBroadcast(new Intent(Constants.ACTION_FINISH));
				}
			}.onClick(v);
		}
	}

	/**
	 * Maps a category id to its menu string; any id without a case (unknown, tutorial) gives null.
	 */
	public String getTitle(int category)
	{
		String title = null;
		switch (category)
		{
			case CATEGORY_NEAR:
				title = getString(R.string.menu_near);
				break;
			case CATEGORY_REST:
				title = getString(R.string.menu_active_rest);
				break;
			case CATEGORY_RESTAURANTS:
				title = getString(R.string.menu_restaurants);
				break;
			case CATEGORY_HOTELS:
				title = getString(R.string.menu_hotels);
				break;
			case CATEGORY_ENTERTAINMENT:
				title = getString(R.string.menu_entertainment);
				break;
			case CATEGORY_NIGHT_LIFE:
				title = getString(R.string.menu_night_life);
				break;
			case CATEGORY_ART:
				title = getString(R.string.menu_art);
				break;
			case CATEGORY_PLACES:
				title = getString(R.string.menu_places);
				break;
			case CATEGORY_TRAVEL:
				title = getString(R.string.menu_travel);
				break;
			case CATEGORY_KIDS:
				title = getString(R.string.menu_kids);
				break;
			case CATEGORY_SHOPS:
				title = getString(R.string.menu_shops);
				break;
			case CATEGORY_BEAUTY:
				title = getString(R.string.menu_beauty);
				break;
			case CATEGORY_GUIDE:
				title = getString(R.string.menu_guide);
				break;
			case CATEGORY_FAVORITES:
				title = getString(R.string.menu_favorites);
				break;
			case CATEGORY_CALENDAR:
				title = getString(R.string.menu_calendar);
				break;
			case CATEGORY_SETTINGS:
				title = getString(R.string.menu_settings);
				break;
			case CATEGORY_CITY:
				title = getString(R.string.menu_city);
				break;
		}
		return title;
	}

	/**
	 * Maps a section category to its Constants.MENU_SECTION_ value; near and every non-section id
	 * give null.
	 */
	private String getSection(int category)
	{
		String section = null;
		switch (category)
		{
			case CATEGORY_REST:
				section = Constants.MENU_SECTION_ACTIVE;
				break;
			case CATEGORY_RESTAURANTS:
				section = Constants.MENU_SECTION_RESTAURANT;
				break;
			case CATEGORY_HOTELS:
				section = Constants.MENU_SECTION_HOTEL;
				break;
			case CATEGORY_ENTERTAINMENT:
				section = Constants.MENU_SECTION_FUN;
				break;
			case CATEGORY_NIGHT_LIFE:
				section = Constants.MENU_SECTION_NIGHTLIFE;
				break;
			case CATEGORY_ART:
				section = Constants.MENU_SECTION_ART;
				break;
			case CATEGORY_PLACES:
				section = Constants.MENU_SECTION_SIGHT;
				break;
			case CATEGORY_TRAVEL:
				section = Constants.MENU_SECTION_TRAVEL;
				break;
			case CATEGORY_KIDS:
				section = Constants.MENU_SECTION_CHILDREN;
				break;
			case CATEGORY_SHOPS:
				section = Constants.MENU_SECTION_SHOP;
				break;
			case CATEGORY_BEAUTY:
				section = Constants.MENU_SECTION_BEAUTY;
				break;
		}
		return section;
	}

	/**
	 * Arms a one-time override so the next login item tap opens the login screen even on a profile
	 * screen.
	 */
	public void setInterceptLogin()
	{
		isInterceptLogin = true;
	}

	private boolean isInterceptLogin;

	/**
	 * Closes the drawer on click and runs clickLogic after CLICK_DELAY on the handler. Within
	 * clickLogic, activity is this listener's field, set from the clicked view's context, which
	 * must be an Activity, and cleared once clickLogic returns.
	 */
	private abstract class MenuClickListener implements View.OnClickListener
	{
		/**
		 * Created with the listener, so it posts to the looper of the thread that built it.
		 */
		private Handler handler = new Handler();
		protected Activity activity;

		@Override
		public void onClick(View v)
		{
			navigationDrawer.closeDrawers();
			activity = ((Activity) v.getContext());
			handler.postDelayed(runnable, CLICK_DELAY);
		}

		private Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Drops any other pending post of this runnable, so two clicks on one listener
				// inside CLICK_DELAY run clickLogic once: the first run removes the second post.
				handler.removeCallbacks(runnable);
				clickLogic();
				activity = null;
			}
		};

		protected abstract void clickLogic();
	}
}
