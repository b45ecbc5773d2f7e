/*
 * Checks the personal info screen's editors against the test API server: nickname dialog, birthday
 * picker with its derived sign and age, gender options, area picker, and avatar chosen from the
 * gallery and then cropped. setUp registers a fresh server account for each test. Each test stores
 * an account locally, then edits through the dialogs Robolectric reports as latest, finding
 * widgets by class, text and index with AccountTest.find. A success must show on screen, in
 * get_user_info's JSON and in the stored default account; a refused update must leave the screen
 * and the stored account unchanged.
 */
package cc.garsatec.www;

import static cc.garsatec.www.AccountTest.defaultAccount;
import static cc.garsatec.www.AccountTest.find;
import static cc.garsatec.www.AccountTest.freshPhone;
import static cc.garsatec.www.AccountTest.http;
import static cc.garsatec.www.AccountTest.storeAccount;
import static cc.garsatec.www.AccountTest.text;
import static cc.garsatec.www.AppTestSupport.startNext;
import static cc.garsatec.www.AppTestSupport.visibleText;
import static cc.garsatec.www.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.activity.PersonalInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal info screen, opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    /**
     * Server id of the account registered in setUp.
     */
    private String mId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useApiServer();
        mId = http("register?cellphone=" + freshPhone() + "&password=pw");
    }

    @Test
    public void editsAreSentToTheServerAndStored() throws Exception {
        storeAccount(mId, "13900008001", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_header_layout).performClick();
        final PersonalInfoActivity info = startNext(main);

        info.findViewById(R.id.nickname_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input);
        // Input of only spaces counts as empty and keeps the ok button disabled.
        input.setText("  ");
        assertFalse(dialog.findViewById(R.id.ok_button).isEnabled());
        input.setText("Tao");
        dialog.findViewById(R.id.ok_button).performClick();
        waitFor(shows(info, R.id.nickname, "Tao"));

        pickBirthday(info, 1990, Calendar.AUGUST, 1);
        waitFor(shows(info, R.id.constellation, "狮子座"));
        Calendar now = Calendar.getInstance();
        // One is taken off when the current month is before August, because the birthday hasn't
        // come yet. As the birthday is the 1st, any day in August already counts.
        assertEquals(String.valueOf(now.get(Calendar.YEAR) - 1990 - (now.get(Calendar.MONTH) < Calendar.AUGUST ? 1 : 0)),
                text(info, R.id.age));

        info.findViewById(R.id.gender_layout).performClick();
        // Choosing "女" checks the female radio button; the server and the account later store it
        // as gender 1.
        pickOptions(ShadowDialog.getLatestDialog(), "女");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RadioGroup) info.findViewById(R.id.radio_group_gender)).getCheckedRadioButtonId() == R.id.radio_button_female;
            }
        });

        // A city named like its province is left out of the area.
        pickArea(info, "北京", "北京", "西城区");
        waitFor(shows(info, R.id.area, "北京 西城区"));
        pickArea(info, "广东", "深圳", "南山区");
        waitFor(shows(info, R.id.area, "广东 深圳 南山区"));

        // The avatar row: gallery, then crop; the cropped file's path is sent as the avatar.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.avatar_layout).performClick();
        tap(ShadowDialog.getLatestDialog(), "我的相册");
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // An empty picked.jpg in the cache is enough as the gallery's answer; its Uri comes back
        // as the result data.
        File picked = new File(info.getCacheDir(), "picked.jpg");
        new FileOutputStream(picked).close();
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The crop is told where to write through EXTRA_OUTPUT. That path, once returned, is what
        // the account stores as its avatar.
        final Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropped.getPath().equals(defaultAccount().getAvatar());
            }
        });

        // Every edit has to reach the server profile too, with gender stored as 1 and the cropped
        // file's path stored as headimgurl.
        String profile = http("get_user_info?id=" + mId);
        for (String value : new String[]{"\"nickname\":\"Tao\"", "\"xingzuo\":\"狮子座\"", "\"gender\":1",
                "\"area\":\"广东 深圳 南山区\"", "\"headimgurl\":\"" + cropped.getPath() + "\""}) {
            assertTrue(profile + " has " + value, profile.contains(value));
        }
        assertEquals("Tao", defaultAccount().getNickname());
        assertEquals(1, defaultAccount().getGender());
        assertEquals("广东 深圳 南山区", defaultAccount().getArea());
    }

    @Test
    public void constellationAtItsBoundariesAndNoFutureBirthday() throws Exception {
        storeAccount(mId, "13900008002", null);
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Months here run from 1, and the "- 1" below turns them into Calendar's zero-based
        // months. Each pair of days is the two sides of one sign boundary.
        int[][] days = {{1, 19}, {1, 20}, {3, 19}, {3, 20}, {12, 20}, {12, 21}};
        String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "射手座", "摩羯座"};
        for (int i = 0; i < days.length; i++) {
            pickBirthday(info, 2000, days[i][0] - 1, days[i][1]);
            waitFor(shows(info, R.id.constellation, signs[i]));
        }
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's date is refused with a toast, and the stored sign stays the one from the last
        // valid pick, 21 December.
        pickBirthday(info, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("所选日期不能大于今天", ShadowToast.getTextOfLatestToast());
        assertEquals("摩羯座", defaultAccount().getConstellation());
        Calendar today = Calendar.getInstance();
        // Today's date is accepted and gives age 0.
        pickBirthday(info, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        waitFor(shows(info, R.id.age, "0"));
        // Twenty years before tomorrow: this year's birthday is still to come.
        tomorrow.add(Calendar.YEAR, -20);
        // Because tomorrow's fields are read after the Calendar has rolled over, this also works
        // at the end of a month or a year.
        pickBirthday(info, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        waitFor(shows(info, R.id.age, "19"));
    }

    @Test
    public void refusedUpdateAndRefusedStorageLeaveTheProfile() throws Exception {
        // The server answers 999999 for an id it does not know, and 500 while it fails.
        storeAccount("999001", "13900008003", null);
        final PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // In the first round no endpoint fails and the unknown id is refused; in the second,
        // update_user fails. Toasts are reset each round, so the wait only sees this round's
        // toast.
        for (String[] failing : new String[][] {{}, {"update_user"}}) {
            AppTestSupport.failEndpoints(failing);
            ShadowToast.reset();
            info.findViewById(R.id.nickname_layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input)).setText("Nope");
            dialog.findViewById(R.id.ok_button).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "更新失败".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // A refused update leaves both the nickname text and the stored nickname unset.
            assertEquals("", text(info, R.id.nickname));
            assertEquals(null, defaultAccount().getNickname());
        }

        // With storage denied, the gallery choice asks for the permission instead of opening the
        // gallery.
        shadowOf(info.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.avatar_layout).performClick();
        tap(ShadowDialog.getLatestDialog(), "我的相册");
        assertNotNull(shadowOf(info).getLastRequestedPermission());
        info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(info.getString(R.string.rationale_message_sdcard)));
        // The only activity started for a result is the permission request itself, and no gallery
        // intent comes after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivityForResult().intent.getAction());
        assertEquals(null, shadowOf(info).getNextStartedActivityForResult());
    }

    /**
     * Opens the age row's dialog, sets its first DatePicker (month counted from 0) and confirms.
     */
    private static void pickBirthday(Activity info, int year, int month, int day) {
        info.findViewById(R.id.age_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class, null, 0).updateDate(year, month, day);
        tap(picker, "确定");
    }

    private static void pickArea(final Activity info, String province, String city, String area) throws Exception {
        // The picker is ready once areas.json has been read in the background.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The area row is clicked again on each poll until a shown dialog lists "北京"; the
                // latest dialog is then used.
                info.findViewById(R.id.area_layout).performClick();
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("北京");
            }
        });
        pickOptions(ShadowDialog.getLatestDialog(), province, city, area);
    }

    private static void tap(Dialog dialog, String text) {
        // Taps the first TextView in the dialog that AccountTest.find matches to the text.
        find(dialog.getWindow().getDecorView(), TextView.class, text, 0).performClick();
    }

    /** Picks one option per column of an options picker, then confirms. */
    private static void pickOptions(Dialog dialog, String... options) {
        for (int column = 0; column < options.length; column++) {
            // The nth ScrollView in the dialog is taken as column n, so the options must not
            // outnumber the columns.
            View list = find(dialog.getWindow().getDecorView(), ScrollView.class, null, column);
            find(list, TextView.class, options[column], 0).performClick();
        }
        tap(dialog, "确定");
    }

    /**
     * Used with waitFor, because a field only changes after the server has answered.
     */
    private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        };
    }
}
