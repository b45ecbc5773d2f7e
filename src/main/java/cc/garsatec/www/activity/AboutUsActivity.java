/*
 * Static about screen that inflates its layout under a navigation bar with a fixed title, white
 * title text, a purple bar and a matching purple status bar.
 */
package cc.garsatec.www.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cc.garsatec.www.R;

import com.taltara.component.utility.StatusBarColorManager;

public class AboutUsActivity extends NavigationBarActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about_us);

		setTitle("关于我们");
		setTitleColor(ContextCompat.getColor(this, R.color.white));
		setNavigationBarBackgroundResource(R.color.purple);

		new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, R.color.purple));

		// The left bar button routes to onBackPressed, so the back arrow and the hardware back key
		// behave the same.
		setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AboutUsActivity.this.onBackPressed();
			}
		});
	}

}
