/*
 * Shows two graph icons that open the weight and body-fat graph screens through MainActivity. It
 * also adds a banner AdView, created in code, to a RelativeLayout from the layout before
 * requesting an ad.
 */
package com.belrelix.hungerdiagnosistool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class WeightTracker4Fragment extends Fragment {

    private ImageView graph1;
    private ImageView graph2;
    private AdView mAdView;
    private RelativeLayout layout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weight_tracker4, container, false);
        loadViewsFromFragment(v);
        manageListeners();


        // The ad size and unit id are set before loadAd, which needs both.
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // Only logs that an ad arrived; other ad events keep the listener's default
                // behaviour.
                Log.d("Emergency_home", "onAdLoaded");

            }
        });

        layout = (RelativeLayout) v.findViewById(R.id.adView_weight_tracker);

        // The AdView exists only in code, so it shows once added to this container.
        layout.addView(mAdView);

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                // All emulators
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("ca-app-pub-0000000000000000/0000000000")
                .build();
        // The request marks the emulator as a test device. Loading is asynchronous, and success
        // reaches onAdLoaded.
        mAdView.loadAd(adRequest);
        return v;


    }


    /**
     * Both icons must be found before manageListeners attaches handlers to them.
     */
    private void loadViewsFromFragment(View v) {
        graph1 = (ImageView) v.findViewById(R.id.graph_icon1);
        graph2 = (ImageView) v.findViewById(R.id.graph_icon2);
    }

    /**
     * Each icon plays the click sound, then asks MainActivity to switch screens.
     */
    private void manageListeners() {
        graph1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                ((MainActivity) getActivity()).goToWeigthGraphFragment();
            }
        });
        graph2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                ((MainActivity) getActivity()).goToFatGraphFragment();
            }
        });
    }


}
