/*
 * Runs MainActivity once and reports what it shows, as a way to look at the app rather than to
 * check it: it asserts nothing and fails only if a step throws.
 */
package com.bratetro.ruralone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratetro.ruralone.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: mvn -q test -Dtest=StartApp
 * Prints the navbar title, the checked tab and the loaded URL, and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RadioGroup tabs = activity.findViewById(R.id.main_tab_group);
        System.out.println("navbar title: " + ((TextView) activity.findViewById(R.id.navbar_title)).getText());
        // Needs a checked tab: with none, the id is -1, the lookup gives null and this line
        // throws.
        System.out.println("checked tab: " + ((RadioButton) activity.findViewById(tabs.getCheckedRadioButtonId())).getText());
        System.out.println("loaded URL: " + activity.home.home_web.getUrl());
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist or the
        // stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
