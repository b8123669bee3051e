package com.briletia.ibexcartera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loading starts in the constructor, and the ad is shown as soon as it loads. The optional intent
 * is the screen opened afterwards, whether the ad is closed or fails to load.
 */
public class InterstitialAdmob {

    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.

            interstitialAd = null;
            // Without an intent, the user stays on the current screen after closing the ad.
            if (intent != null) {
                context.startActivity(intent);
            }


        }
    };

    private InterstitialAd interstitialAd;

    public Intent intent;
    private Context context;

    //Constructor, si se llama sin intent, no se vuelve a ninguna pantalla tras cerrarse el interstitial
    InterstitialAdmob(Context context){
        this(context, null);

    }

    InterstitialAdmob(final Context context, final Intent intent) {

            this.context = context;
            this.intent = intent;

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context,Prefs.INTERSTITIAL_ID, adRequest,
                    new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The InterstitialAd class lets you register a callback to determine when the modal interstitial is dismissed,
                    // i.e., when it is closed by the user.
                    // The onAdDismissedFullScreenContent() callback method is called when the modal interstitial is closed.
                        InterstitialAdmob.this.interstitialAd = interstitialAd;
                        // The callback must be attached before show(), so that closing the ad
                        // opens the intent.
                        InterstitialAdmob.this.interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                        Log.d("Interstitial", "Anuncio cargado");
                        if(InterstitialAdmob.this.interstitialAd != null) {
                            Log.d("Interstitial", "no es igual a null");
                            // show() needs an Activity, so the context passed to the constructor
                            // must be one or this cast throws.
                            InterstitialAdmob.this.interstitialAd.show((Activity) context);
                        } else {
                            Log.d("Interstitial", "vamos a la pantalla seleccionada");
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                        }

                }


                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    Log.d("ADMOB Interstitial", "onAdFailedToLoad: Vamos que no cargó " + loadAdError.toString());
                    // On failure, navigation happens immediately so the user still reaches the
                    // chosen screen.
                    if (intent != null) {
                        context.startActivity(intent);
                    }

                }

            });


        }


}
