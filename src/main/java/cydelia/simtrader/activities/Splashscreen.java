/*
 * Shows a splash layout for three seconds, then routes the user from a delayed Runnable posted on
 * a Handler. With a network connection it opens MainActivity when SharedPrefernce reports a login,
 * and Login otherwise; without one it shows a toast. The Runnable finishes this activity on every
 * branch. onBackPressed removes that pending Runnable through the same Handler field.
 */
package cydelia.simtrader.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;

import java.io.FileOutputStream;

public class Splashscreen extends Activity {

    /**
     * Delay in milliseconds before the routing Runnable runs; 3000 gives a three-second splash.
     */
    private static int SPLASH_TIME_OUT = 3000;
    FileOutputStream out;
    String link = "";
    ConnectionDetector cd;
    Bitmap bmp;
    /**
     * Kept as a field so onBackPressed can remove the same queued Runnable that onCreate posted.
     */
    Handler handler;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout is inflated, so failures from this point on
        // are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The display size was measured before this portrait request, so the width/height check
        // below reflects the orientation the activity started in.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (width>height){
            RelativeLayout content = (RelativeLayout)findViewById(R.id.content);
            content.setBackground(getResources().getDrawable(R.drawable.home_land));
        }
        cd = new ConnectionDetector(getApplicationContext());

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked when the timer fires, not at creation, so the decision
                // reflects the state three seconds after launch.
                if (cd.isConnectingToInternet()){
                    SharedPrefernce sh = new SharedPrefernce(Splashscreen.this);
                    if (sh.isLogin()){
                        Intent i = new Intent(Splashscreen.this,MainActivity.class);
                        startActivity(i);
                    }
                    else {
                        Intent i = new Intent(Splashscreen.this,Login.class);
                        startActivity(i);
                    }
                }
                else {
                    Toast.makeText(Splashscreen.this,"No Internet Connection", Toast.LENGTH_LONG).show();
                }
                // Runs on every branch, including the no-connection one, so without internet the
                // splash closes after showing the toast and opens nothing.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onBackPressed(){
        // leaving the splash screen: the next screen is not opened after all
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

}
