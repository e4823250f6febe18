/*
 * Handles Google sign-in through one shared instance. buildClient creates a GoogleApiClient bound
 * to a given activity, and signIn launches the sign-in screen from that client. handleSignInResult
 * turns the returned Intent into an OAuth access token by exchanging the server auth code on a
 * background thread, then hands the token to whichever TokenCallback is set. signOut reuses or
 * rebuilds the client for the activity, connects it and signs out once connected. buildClient must
 * run before signIn, since signIn reads the client it leaves behind.
 */
package com.solnevel.android.usercenter.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GooglePresenter {

  /**
   * Created on the first getInstance call and never replaced afterwards.
   */
  private static GooglePresenter instance = null;
  private GoogleApiClient googleApiClient;
  /**
   * Held weakly, so a finished activity can be collected; a collected reference reads as null,
   * matches no activity and forces a rebuild.
   */
  private WeakReference<FragmentActivity> clientActivity;
  /**
   * Read when the token arrives, not when the request starts, so the callback set at that moment
   * gets the result.
   */
  private TokenCallback tokenCallback;

  public interface TokenCallback {

    void onTokenReceived(String token);
  }

  public void setTokenCallback(TokenCallback tokenCallback) {
    this.tokenCallback = tokenCallback;
  }

  public static GooglePresenter getInstance() {
    if (instance == null) {
      instance = new GooglePresenter();
    }
    return instance;
  }

  /**
   * The client is built once per activity. Later calls with the same activity keep its client and
   * options.
   */
  public void buildClient(FragmentActivity fragment,
      GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
    // The options are built on every call but used only when a new client is built below; the
    // server auth code requested here is what handleSignInResult later exchanges.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
        .requestServerAuthCode("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com", false)
        .requestEmail()
        .build();

    // Example: calling twice with activity A keeps one client, while a later call with activity B
    // builds a new client that is auto-managed by B's lifecycle.
    if (googleApiClient == null || clientActivity == null || clientActivity.get() != fragment) {
      clientActivity = new WeakReference<FragmentActivity>(fragment);
      googleApiClient = new GoogleApiClient.Builder(fragment)
          .enableAutoManage(fragment, onConnectionFailedListener)
          .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
          .build();
    }
  }

  public void signIn(FragmentActivity fragment) {
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
    // The outcome comes back through the activity's onActivityResult with request code 9001.
    fragment.startActivityForResult(signInIntent, 9001);
  }

  public void signOut(FragmentActivity fragment) {
    // The null listener matters only if a new client has to be built for this activity.
    buildClient(fragment, null);
    Log.i("GooglePresenter", "logout: mGoogleApiClient = " + googleApiClient);
    googleApiClient.connect();
    // Registered right after connect(); if the client is already connected, GoogleApiClient calls
    // onConnected straight away, so the sign-out still runs.
    googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
      @Override
      public void onConnected(@Nullable Bundle bundle) {
        // Unregistering first makes this callback fire only once per signOut call.
        googleApiClient.unregisterConnectionCallbacks(this);
        Log.i("GooglePresenter", "onConnected: isConnected = " + googleApiClient.isConnected());
        if (googleApiClient.isConnected()) {
          Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull Result result) {
              onSignOutResult((Status) result);
            }

            public void onSignOutResult(@NonNull Status status) {
              if (status.isSuccess()) {
                Log.i("GooglePresenter", "onResult: logout success");
              } else {
                Log.i("GooglePresenter", "onResult: logout failed");
              }
            }
          });
        }
      }

      @Override
      public void onConnectionSuspended(int i) {
        Log.i("GooglePresenter", "onConnectionSuspended: ");
      }
    });
  }

  public void handleSignInResult(Context c, Intent data) {
    // The map step runs on an io thread because it reads an asset and makes a blocking token
    // request.
    Observable.just(data).map(new Func1() {
      @Override
      public Object call(Object o) {
        return exchangeAuthCode((Intent) o);
      }

      public String exchangeAuthCode(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        Log.i("GooglePresenter", "Google handleGoogle: result isSuccess = " + result.isSuccess());
        // An unsuccessful sign-in and any IOException while reading the asset or exchanging the
        // code both yield an empty string, which still reaches the success path below.
        if (result.isSuccess()) {
          GoogleSignInAccount acct = result.getSignInAccount();
          try {
            GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(
                JacksonFactory.getDefaultInstance(),
                new InputStreamReader(c.getResources().getAssets()
                    .open("google_client_secret.json")));
            // Trades the server auth code for an access token, using the client id and secret from
            // the asset and an empty redirect URI.
            return new GoogleAuthorizationCodeTokenRequest(
                new NetHttpTransport(),
                JacksonFactory.getDefaultInstance(),
                "https://www.googleapis.com/oauth2/v4/token",
                clientSecrets.getDetails().getClientId(),
                clientSecrets.getDetails().getClientSecret(),
                acct.getServerAuthCode(),
                "")
                .execute().getAccessToken();
          } catch (IOException e) {
            Log.i("GooglePresenter", "Google IOException: " + e.toString());
            e.printStackTrace();
            return "";
          }
        } else {
          return "";
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
      @Override
      public void call(String accessToken) {
        onExchangeSuccess(accessToken);
      }

      public void onExchangeSuccess(String accessToken) {
        Log.i("GooglePresenter", "Google call: get accessToken success");
        if (tokenCallback != null) {
          tokenCallback.onTokenReceived(accessToken);
        }
      }
    }, new Action1<Throwable>() {
      // Only other failures land here; they are logged and the token callback is not invoked.
      @Override
      public void call(Throwable throwable) {
        onExchangeError(throwable);
      }

      public void onExchangeError(Throwable throwable) {
        Log.i("GooglePresenter", "Google call: throwable " + throwable.toString());
        throwable.printStackTrace();
      }
    });
  }
}
