/*
 * Opens the splash screen as soon as it is created, without finishing itself, so it stays beneath
 * it on the back stack.
 */
package cydelia.simtrader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class InternetCaller extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this,Splashscreen.class));

    }
}
