/*
 * Base activity for the app's screens. It starts analytics and crash reporting, locks portrait by
 * default, tints the status bar, and wraps every content view in a frame that learns the system
 * window insets. For SectionActivity and MapActivity only, it also runs fused location updates
 * through Google Play services. Location flows from onConnected and onLocationChanged into
 * LocationUtils, then to the locationListener a subclass may set. The client connects in onResume
 * and disconnects in onStop; insets go to views found by fixed ids and then to
 * windowPaddingCallback.
 */
package ru.elvitra.android.activities.origin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.splunk.mint.Mint;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.MapActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.SystemBarTintManager;
import ru.elvitra.android.utils.ViewUtils;

/**
 * Базовая активити для всех экранов.
 * <p/>
 * Настраивает статус бар, отступы под системные окна и работу с локацией.
 */
@SuppressLint("Registered")
public class OriginActivity extends FragmentActivity implements com.google.android.gms.location.LocationListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * API ключ для флурри.
     */
    private static final String FLURRY_API_KEY = "FLURRY_API_KEY";

    /**
     * Интервал обновлений локации.
     */
    private static final long UPDATE_INTERVAL = 25;

    /**
     * Быстрый интервал обновлений локации, если другие приложения запрашивают локацию.
     */
    private static final long FASTEST_INTERVAL = 2;

    /**
     * Api key для BugSense.
     */
    private static final String BUG_SENSE_API_KEY = "BUG_SENSE_API_KEY";

    /**
     * Клиент для работы с гугловым плейринг сервисом.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Конфигуратор запросов.
     */
    private LocationRequest locationRequest;

    /**
     * Слушатель изменения локации.
     */
    protected LocationListener locationListener;

    /**
     * Утановлено соединение с гуглом или нет.
     */
    private boolean isConnected;

    /**
     * True, если нужно запросить локацию, как только будет возможность.
     */
    private boolean isNeedRefresh;

    /**
     * Корневой layout.
     */
    private View rootLayout, secondaryRootLayout;

    /**
     * Размер статус бара.
     */
    protected int statusPadding;

    /**
     * Order matters: analytics first, then the location client for location screens only, then
     * crash reporting and tinting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.init(this, FLURRY_API_KEY);

        // Если ориентацию надо заблочить, блокируем
        if (isOrientationLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only these two screen types get a location request and client; for every other subclass
        // googleApiClient stays null, which onResume, onStop and refreshLocation all check.
        if (this instanceof SectionActivity || this instanceof MapActivity) {
            /* Настраиваем и проверяем гуглов сервис локации */
            initLocationRequest();

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // Crash reporting and tinting sit in one try, so a failure in either is printed and
        // creation still completes; a failing Mint call also skips the tint.
        try {
            // Инициализация баг-сенс
            Mint.initAndStartSession(this, BUG_SENSE_API_KEY);

            SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return возвращает true, если нужно задлочить ориентацию.
     */
    protected boolean isOrientationLocked() {
        // Portrait lock is the default; a subclass returns false to allow rotation.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (googleApiClient != null) {
            // connect() is asynchronous, so on a first resume isConnected() is normally still
            // false and updates start in onConnected; this branch covers a client that is already
            // connected.
            googleApiClient.connect();

            /* Подключились, начинаем работать с локацией */
            if (googleApiClient.isConnected() && (this instanceof SectionActivity || this instanceof MapActivity)) {
                LocationServices.FusedLocationApi
                    .requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Looks up activityRootView first, then rootLayout; if neither exists rootView is null,
        // and the exception this raises inside cleanUp is caught and printed.
        View rootView = findViewById(R.id.activityRootView);
        if (rootView == null) {
            rootView = findViewById(R.id.rootLayout);
        }

        /* Принудительное очищение памяти */
        cleanUp(rootView);
        // Only requests a collection; the runtime decides whether to run one.
        System.gc();
    }

    /**
     * Метод, который пробегается по всем вьюхам и очищает.
     *
     * @param view вьюха, с которой начинается очистка
     */
    private void cleanUp(View view) {
        // Depth first: children are cleaned before their parent removes them. Dropping background
        // drawable callbacks and image bitmaps releases the references between drawables and
        // views. An exception stops the walk at that level and is only printed.
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    cleanUp(viewGroup.getChildAt(i));
                }
                viewGroup.removeAllViews();
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Метод создаёт новый стандартный локейшен реквест.
     */
    private void initLocationRequest() {
        // Creates the request once and reuses it on later calls, such as from refreshLocation.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Intervals are in milliseconds: updates every 25 ms at high accuracy, accepted as
            // often as every 2 ms when other requests produce them.
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
        }
    }

    @Override
    protected void onStop() {
        /* location stop */
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Updates are removed while the client is still connected; clearing isConnected makes
            // refreshLocation defer until the next onConnected.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
            isConnected = false;
        }
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates without a parent and routes through the View overload, so every layout gets the
        // same container.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Wrapping in ContainerView is what makes fitSystemWindows run here; the two layout fields
        // are looked up in the given view, so they are set before insets arrive.
        ContainerView containerView = new ContainerView(this);

        containerView.addView(view);

        secondaryRootLayout = view.findViewById(R.id.secondaryRootLayout);
        rootLayout = view.findViewById(R.id.rootLayout);

        super.setContentView(containerView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Any screen started with EXTRA_TOAST shows that text as a long toast once creation
        // completes.
        if (getIntent().getStringExtra(Constants.EXTRA_TOAST) != null) {
            ViewUtils.prepareToast(this, getIntent().getStringExtra(Constants.EXTRA_TOAST), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Интерфейс для получения обновлений локации.
     */
    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    /**
     * В onConnected отправляем сообщение, что все подключились.
     */
    @Override
    public void onConnected(Bundle bundle) {


        // Marks the client usable for refreshLocation before anything else runs here.
        isConnected = true;

        /* Если подключились, то берем локацию*/
        Location location = LocationServices.FusedLocationApi
                .getLastLocation(googleApiClient);

        // getLastLocation can return null when no fix is known, and that value is passed on as is.
        LocationUtils.updateUserLocation(location);

        // When a request exists, continuous updates start here; otherwise a refresh asked for
        // while disconnected is replayed.
        if (locationRequest != null) {
            // Получаем пользовательский адрес
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    locationRequest, this);
        } else if (isNeedRefresh) {
            refreshLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Метод сигнализирует, что нужно обновить локацию.
     */
    protected void refreshLocation() {
        // Requests updates immediately when connected; otherwise it only sets isNeedRefresh for
        // onConnected to act on.
        if (isConnected && googleApiClient != null) {
            initLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else {
            isNeedRefresh = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix is stored via LocationUtils before the subclass listener runs, so both see the
        // same location.
        LocationUtils.updateUserLocation(location);
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    /**
     * Root view of every screen; its only added job is to receive window insets and pass them on
     * to known views.
     */
    private class ContainerView extends FrameLayout {

        public ContainerView(Context context) {
            super(context);
        }

        public ContainerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ContainerView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @SuppressLint("NewApi")
        @Override
        protected boolean fitSystemWindows(Rect insets) {

            final int paddingL = insets.left;
            final int paddingR = insets.right;
            final int paddingT = insets.top;
            final int paddingB = insets.bottom;

            // The top inset is kept as the status bar height for subclasses to read.
            statusPadding = paddingT;

            if (rootLayout != null) {
                // The padding is posted to run on a later pass of the view's message queue instead
                // of during inset dispatch.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.setPadding(paddingL, paddingT, paddingR, paddingB);
                    }
                });
            }

            if (secondaryRootLayout != null) {
                secondaryRootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        secondaryRootLayout.setPadding(paddingL, paddingT, paddingR, paddingB);
                    }
                });
            }

            // These ids are looked up across the whole activity, and screens without them skip
            // these steps. For example, a top inset of 50 px gives profileMarginView a 50 px top
            // margin and enterLayout 50 px of top padding only.
            View enterLayout = findViewById(R.id.enterLayout);
            View profileMarginView = findViewById(R.id.profileMarginView);

            if (profileMarginView != null) {
                RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) profileMarginView.getLayoutParams();
                marginLayoutParams.topMargin = paddingT;
            }

            if (enterLayout != null) {
                enterLayout.setPadding(0, paddingT, 0, 0);
            }

            // Subclasses react here; by now statusPadding is set and the root paddings are
            // scheduled.
            windowPaddingCallback(paddingL, paddingR, paddingT, paddingB);

            // Returning false leaves the insets unconsumed, so the framework keeps dispatching
            // them to other views.
            return false;
        }

    }

    /**
     * Метод, который срабатывает, когда становятся известны размеры status bar'а.
     * Когда вызывается метод, значит размеры уже известны.
     *
     * @param left   левая граница.
     * @param right  правая граница.
     * @param top    верхняя граница.
     * @param bottom нижняя граница.
     */
    protected void windowPaddingCallback(int left, int right, int top, int bottom) {

    }

}
