/*
 * Builds the login screen. The sign-in and registration buttons open their own activities, and the
 * VK and Facebook buttons open ProfileBrowserActivity with the network's id in EXTRA_ID. Every
 * launch goes through Utils.startActivityForResult with a title string, and three of the buttons
 * get an icon drawn in front of their text. Once the activity is created, its root background is
 * made transparent and its header text is hidden.
 */
package ru.elvitra.android.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.ProfileBrowserActivity;
import ru.elvitra.android.activities.RegistrationActivity;
import ru.elvitra.android.activities.SignInActivity;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;

public class LoginFragment extends Fragment {
    /**
     * Five leading spaces: the icon covers the first one and the other four keep a gap before the
     * text, so "Auth" becomes "     Auth" with the image on character 0.
     */
    private static final String ICON_FORMAT = "     %s";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, and these views are looked up in the host activity's layout,
        // not in this fragment's.
        getActivity().findViewById(R.id.rootLayout).setBackgroundColor(Color.TRANSPARENT);
        getActivity().findViewById(R.id.rootLayout).findViewById(R.id.headerTextView).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_layout, null);

        rootView.findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startActivityForResult(getActivity(), new Intent(getActivity(), SignInActivity.class), getString(R.string.enter));
            }
        });
        rootView.findViewById(R.id.registrationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startActivityForResult(getActivity(), new Intent(getActivity(), RegistrationActivity.class), getString(R.string.registration));
            }
        });
        rootView.findViewById(R.id.socialVKButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSocialLogin(ProfileBrowserActivity.ID_VK);
            }
        });
        rootView.findViewById(R.id.socialFacebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSocialLogin(ProfileBrowserActivity.ID_FACEBOOK);
            }
        });

        // The registration button keeps its plain layout text; only these three buttons get an
        // icon.
        setTextAndIcon(rootView, R.id.socialFacebookButton, getString(R.string.social_facebook), R.drawable.button_icon_facebook);
        setTextAndIcon(rootView, R.id.socialVKButton, getString(R.string.social_vk), R.drawable.button_icon_vk);
        setTextAndIcon(rootView, R.id.signInButton, getString(R.string.auth), R.drawable.button_icon_email);

        return rootView;
    }

    /**
     * The id must name a Button, since the view is cast; the caption set here replaces the
     * layout's text.
     */
    private void setTextAndIcon(View rootView, int id, String text, int resId) {
        Button button = (Button) rootView.findViewById(id);
        Spannable spannable = new SpannableString(String.format(ICON_FORMAT, text));
        // The span range 0 to 1 with SPAN_EXCLUSIVE_EXCLUSIVE covers only the first space, and the
        // image is aligned to the text's bottom.
        spannable.setSpan(new ImageSpan(rootView.getContext(), resId, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(spannable);
    }

    /**
     * Both social buttons share this path and differ only in the id they send.
     */
    private void startSocialLogin(int socialID) {
        Intent intent = new Intent(getActivity(), ProfileBrowserActivity.class);
        intent.putExtra(Constants.EXTRA_ID, socialID);
        Utils.startActivityForResult(getActivity(), intent, getString(R.string.browser));
    }
}
