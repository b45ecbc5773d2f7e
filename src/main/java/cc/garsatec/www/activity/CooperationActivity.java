/*
 * Shows a fixed screen from its layout, with a purple navigation bar and status bar, white title
 * text and a light back button that goes back.
 */
package cc.garsatec.www.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cc.garsatec.www.R;

import com.taltara.component.utility.StatusBarColorManager;

public class CooperationActivity extends NavigationBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation);

        setTitle("投稿合作");
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        setNavigationBarBackgroundResource(R.color.purple);
        // The status bar gets the same purple color resource as the navigation bar, so the two
        // form one colored band.
        new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, R.color.purple));
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
