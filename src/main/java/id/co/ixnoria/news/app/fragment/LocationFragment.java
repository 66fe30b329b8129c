/*
 * Finds the device's position, reverse-geocodes it to a sub-admin area and replaces itself with a
 * news list for that area, while a bottom sticky banner ad sits over the screen. onViewCreated
 * sets up the ad and then calls startRequestLocation. That method checks both location permissions
 * and asks for any that are missing. Otherwise it tries the last known location, falling back to a
 * single network-provider update. Success ends in getAddress, which hands a new
 * AbstractListFragment to ActLanding; errors shown to the user go through showError, whose retry
 * button runs startRequestLocation again.
 */
package id.co.ixnoria.news.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.comscore.Analytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = LocationFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_AB_COLOR = "bundle_ab_color";
    private static final String BUNDLE_NAME = "bundle_name";
    private static final String BUNDLE_TITLE = "bundle_title";
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code is
     * ignored.
     */
    private final int REQUEST_PERMISSION_ACCESS_LOCATION = 1001;

    private DB db;
    private String abColor, name, title, screenName;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private PublisherAdView adViewBottomSticky;

    //region Views
    private AppCompatTextView viewTitle;
    private FrameLayout layout;
    private CircularProgressBar viewProgress;
    private AppCompatTextView viewMessage;
    private AppCompatButton viewRetry;
    //endregion

    public static LocationFragment newInstance(String abColor, String name, String title) {
        // Values go into the arguments Bundle rather than fields, so the fragment framework
        // restores them when it recreates the fragment.
        LocationFragment mFragment = new LocationFragment();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_AB_COLOR, abColor);
        bundle.putString(BUNDLE_NAME, name);
        bundle.putString(BUNDLE_TITLE, title);
        mFragment.setArguments(bundle);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing key leaves its field null, and each of the three is used later without a
        // check. name must be present for screenName below, and title and abColor for
        // onCreateView.
        if (args != null) {
            if (args.containsKey(BUNDLE_AB_COLOR))
                abColor = args.getString(BUNDLE_AB_COLOR);

            if (args.containsKey(BUNDLE_NAME))
                name = args.getString(BUNDLE_NAME);

            if (args.containsKey(BUNDLE_TITLE))
                title = args.getString(BUNDLE_TITLE);
        }

        // Derives the ad screen key from the name, e.g. "Local  News" becomes "local-news_screen"
        // because runs of whitespace collapse to one dash.
        screenName = name.toLowerCase(Locale.getDefault()).replaceAll("\\s+", "-") + "_screen";

        setHasOptionsMenu(true);

        db = DB.getInstance(getActivity());

        // Built once and reused by every startRequestLocation call, including retries.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location, container, false);

        viewTitle = rootView.findViewById(R.id.title);
        layout = rootView.findViewById(R.id.layout);
        viewProgress = rootView.findViewById(R.id.progress);
        viewMessage = rootView.findViewById(R.id.message);
        viewRetry = rootView.findViewById(R.id.retry);

        viewTitle.setText(title.toUpperCase());
        // abColor must be a form Color.parseColor accepts, such as "#FF0000"; anything else throws
        // IllegalArgumentException.
        viewTitle.setTextColor(Color.parseColor(abColor));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewRetry.setOnClickListener(this);

        // initAds must come first: startRequestLocation calls requestAds, which loads nothing
        // until the ad view exists.
        initAds();
        startRequestLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so Analytics sees foreground time only while this screen is resumed.
        Analytics.notifyEnterForeground();
        if (adViewBottomSticky != null) adViewBottomSticky.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.notifyExitForeground();
        if (adViewBottomSticky != null) adViewBottomSticky.pause();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before super.onDestroy so it releases its resources while the
        // fragment is still valid.
        if (adViewBottomSticky != null) adViewBottomSticky.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // retry is the only view with this listener, so it is the only id handled.
            case R.id.retry:
                startRequestLocation();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_ACCESS_LOCATION) {
            boolean isPermissionFine = grantResults.length > 0;

            // An interrupted request (empty results) or a denied fine location permission counts
            // as a failure
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && (grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                    isPermissionFine = false;
                }
            }

            // On success the whole start sequence runs again, re-checking both permissions; a
            // still-missing coarse permission therefore leads to a new request instead of a
            // location lookup.
            if (isPermissionFine)
                startRequestLocation();
            else
                showError(getString(R.string.label_error_no_get_location_permission));
        }
    }

    /**
     * Builds the bottom sticky ad only when the ad config for screenName and the "bottom_sticky"
     * slot is a banner with at least one parsable size; otherwise adViewBottomSticky stays null
     * and the ad calls elsewhere are skipped.
     */
    private void initAds() {
        Ad ad;

        ad = Function.getAd(getActivity(), screenName, "bottom_sticky");

        if (ad != null && ad.type.equals("banner")) {
            int length = Ad.parseAdSizes(ad.sizes).length;

            if (length > 0) {
                adViewBottomSticky = new PublisherAdView(getActivity());
                adViewBottomSticky.setAdSizes(Ad.parseAdSizes(ad.sizes));
                adViewBottomSticky.setAdUnitId(ad.unitId);
                // Kept hidden until onAdLoaded fires, so a failed or empty load takes no space on
                // screen.
                adViewBottomSticky.setVisibility(View.GONE);
                adViewBottomSticky.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adViewBottomSticky.setVisibility(View.VISIBLE);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Overlays the ad at the bottom centre of the FrameLayout, above the status views.
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                layout.addView(adViewBottomSticky, params);
            }
        }
    }

    private void requestAds() {
        // Called at the start of each location attempt, so every retry also asks for a fresh ad.
        if (adViewBottomSticky != null)
            adViewBottomSticky.loadAd(new PublisherAdRequest.Builder().build());
    }

    private void startRequestLocation() {
        boolean isPermissionFine = false;
        boolean isPermissionCoarse = false;

        requestAds();
        showProgress(getString(R.string.label_get_location));

        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)
            isPermissionFine = true;
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)
            isPermissionCoarse = true;

        // A fix is only looked up with both permissions granted. Otherwise only the missing ones
        // are requested; e.g. fine granted and coarse denied gives an array holding just
        // ACCESS_COARSE_LOCATION.
        if (isPermissionFine && isPermissionCoarse) {
            fusedLocationProviderClient.getLastLocation()
                    .addOnFailureListener(e -> startLocationUpdates())
                    .addOnSuccessListener(location -> {
                        // A null last location means no cached fix is available, which is handled
                        // the same way as a failed task: by asking for a live update.
                        if (location != null)
                            getAddress(location.getLatitude(), location.getLongitude());
                        else
                            startLocationUpdates();
                    });
        } else {
            List<String> permission = new ArrayList<>();

            if (!isPermissionFine) permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!isPermissionCoarse) permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            // Called on the fragment, so the answer arrives in this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permission.toArray(new String[0]), REQUEST_PERMISSION_ACCESS_LOCATION);
        }
    }

    /**
     * Reached only from the branch of startRequestLocation where both permissions were already
     * granted.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // The last-location task can finish after the fragment has left its activity.
        if (getActivity() == null) return;

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // With the network provider off, the user sees the error text and a dialog pointing to
        // location settings; no GPS provider is tried.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Uses the network provider only, with a minimum of 10000 ms and 10 m between updates.
            // The first update removes the listener and runs getAddress.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    locationManager.removeUpdates(this);
                    getAddress(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        } else {
            showError(getString(R.string.label_error_gps_not_active));
            showSettingsAlert();
        }
    }

    /**
     * Opens the system location settings from its positive button. Coming back does not restart
     * the lookup, because onResume does not call startRequestLocation; the user must tap retry.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(R.string.label_gps_setting);
        alertDialog.setMessage(R.string.label_gps_setting_desc);
        alertDialog.setPositiveButton(R.string.button_setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (getActivity() != null) getActivity().startActivity(intent);
            }
        });

        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    private void getAddress(double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            // Asks for at most one result, so only the closest match is used.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            // An empty result list throws IndexOutOfBoundsException here, which the catch below
            // turns into an error message.
            Address mAddress = addresses.get(0);

            Log.v(TAG, "obj.getLocality()=" + mAddress.getLocality());

            // Locality and sub-locality, often missing, are only logged. A missing sub-admin area
            // gives a NullPointerException, caught below and shown as an error with retry.
            String city = String.valueOf(mAddress.getLocality()).toLowerCase();
            String subCity = String.valueOf(mAddress.getSubLocality()).toLowerCase();
            String province = mAddress.getSubAdminArea().toLowerCase();

            Log.e(TAG, city);
            Log.e(TAG, subCity);
            Log.e(TAG, province);

            // The list fragment gets this screen's name and the upper-cased area as its title,
            // e.g. "south district" becomes "SOUTH DISTRICT", and posts to the nearby-news URL.
            AbstractListFragment mFragment = AbstractListFragment.newInstance(name, province.toUpperCase(), Constant.NEWS_AROUND_URL, Request.Method.POST, false);

            // If the host is not ActLanding nothing is replaced and the progress state stays on
            // screen.
            if (getActivity() instanceof ActLanding)
                ((ActLanding) getActivity()).replaceFragment(mFragment);

        } catch (NullPointerException | IndexOutOfBoundsException | IOException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    /**
     * Loading state: spinner and message shown, retry hidden.
     */
    private void showProgress(String message) {
        viewProgress.setVisibility(View.VISIBLE);
        viewMessage.setVisibility(View.VISIBLE);
        viewMessage.setText(message);

        viewRetry.setVisibility(View.GONE);
    }

    /**
     * Error state: spinner hidden, message and retry shown, so the user can start again.
     */
    private void showError(String message) {
        viewProgress.setVisibility(View.GONE);
        viewMessage.setVisibility(View.VISIBLE);
        viewMessage.setText(message);

        viewRetry.setVisibility(View.VISIBLE);
    }
}
