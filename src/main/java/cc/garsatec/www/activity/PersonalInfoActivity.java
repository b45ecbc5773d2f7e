/*
 * Shows and edits one stored account's profile: avatar, nickname, age with star sign, gender and
 * area. A tap is routed through onClick to a dialog or picker, whose choice goes to one of the
 * update methods. Each update method sends the whole profile to ApiController with one field
 * changed and, only when the answer is accepted, writes that change into the Realm Account and the
 * matching view. The avatar path runs through permission checks, the camera or gallery, a crop
 * and, on some devices, a background rotation. Area choices come from a bundled JSON file that
 * LoadAreasTask parses off the main thread.
 */
package cc.garsatec.www.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.common.Avatar;
import cc.garsatec.www.common.RequestCodes;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.network.ApiController;

import com.baoyz.actionsheet.ActionSheet;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.taltara.component.utility.BrandUtil;
import com.taltara.component.utility.FileUtil;
import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.NetworkUtil;
import com.taltara.component.utility.PermissionUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalInfoActivity extends NavigationBarActivity implements View.OnClickListener {
    /**
     * Also reused as the switch keys in onRequestPermissionsResult, which repeats the camera
     * launch once the grant arrives.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int SELECT_FROM_GALLERY = 2;
    /**
     * Opened when the activity object is built and closed in onDestroy; every network callback
     * checks isClosed before touching it or mAccount.
     */
    private Realm mRealm = Realm.getDefaultInstance();
    /**
     * The account whose isDefault flag is true, looked up once in onCreate; initViews reads it
     * straight away, so the screen relies on such a record being stored.
     */
    private Account mAccount;
    private CircleImageView mAvatarView;
    private TextView mNicknameView;
    private TextView mAgeView;
    private TextView mConstellationView;
    private RadioGroup mGenderView;
    private TextView mAreaView;
    /**
     * Built once in initViews with two entries; the selected index is passed as the gender value
     * itself, so index 0 maps to the male radio button.
     */
    private OptionsPickerView mGenderPickerView;
    /**
     * Stays null until LoadAreasTask finishes, so showAreaPicker ignores taps made before the area
     * data is loaded.
     */
    private OptionsPickerView mAreaPickerView;
    /**
     * Three parallel lists filled by LoadAreasTask: province i's cities are mOptions2Items.get(i),
     * and city j of that province has its areas at mOptions3Items.get(i).get(j).
     */
    private ArrayList<PickViewData> mOptions1Items = new ArrayList<>();
    private ArrayList<ArrayList<PickViewData>> mOptions2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<PickViewData>>> mOptions3Items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // Runs before initViews because initViews fills every view from this account.
        mAccount = mRealm.where(Account.class).equalTo("isDefault", true).findFirst();
        initViews();
        // Area parsing starts only after the views exist; its onPostExecute creates
        // mAreaPickerView on the main thread.
        new LoadAreasTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    private void initViews() {
        new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, R.color.purple));
        setTitle("个人信息");
        setNavigationBarBackgroundColor(ContextCompat.getColor(this, R.color.purple));
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        setShowToolbarDividerHorizontal(false);
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAvatarView = (CircleImageView)findViewById(R.id.avatar);
        findViewById(R.id.avatar_layout).setOnClickListener(this);
        findViewById(R.id.nickname_layout).setOnClickListener(this);
        findViewById(R.id.age_layout).setOnClickListener(this);
        findViewById(R.id.constellation_layout).setOnClickListener(this);
        findViewById(R.id.gender_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        mNicknameView = (TextView)findViewById(R.id.nickname);
        mAgeView = (TextView)findViewById(R.id.age);
        mConstellationView = (TextView)findViewById(R.id.constellation);
        mGenderView = (RadioGroup)findViewById(R.id.radio_group_gender);
        mAreaView = (TextView)findViewById(R.id.area);

        // Load avatar
        ImageUtil.loadImage(this, mAccount.getAvatar(), R.mipmap.default_avatar, R.mipmap.default_avatar, mAvatarView);

        mGenderPickerView = new OptionsPickerView(this);
        ArrayList<PickViewData> genderList = new ArrayList<PickViewData>();
        genderList.add(new PickViewData("男"));
        genderList.add(new PickViewData("女"));
        mGenderPickerView.setPicker(genderList);
        mGenderPickerView.setCyclic(false);
        mGenderPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                updateGender(options1);
            }
        });

        mNicknameView.setText(mAccount.getNickname());
        mAgeView.setText(mAccount.getAge());
        mConstellationView.setText(mAccount.getConstellation());
        // Any gender value other than 0 checks the female button; updateGender uses the same
        // mapping after a change.
        mGenderView.check(mAccount.getGender() == 0 ? R.id.radio_button_male : R.id.radio_button_female);
        mAreaView.setText(mAccount.getArea());
    }

    @Override
    public void onClick(View v) {
        // Age and constellation open the same birthday picker, since both values come from one
        // chosen date and are saved together.
        switch (v.getId()) {
            case R.id.avatar_layout:
                showImagePicker();
                break;
            case R.id.nickname_layout:
                showNicknameDialog();
                break;
            case R.id.age_layout:
                showBirthdayPicker();
                break;
            case R.id.constellation_layout:
                showBirthdayPicker();
                break;
            case R.id.gender_layout:
                showGenderPicker();
                break;
            case R.id.area_layout:
                showAreaPicker();
                break;
        }
    }

    private void showImagePicker() {
        // Option index 0 is the camera and 1 the gallery; the cancel button and an outside touch
        // only dismiss the sheet.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "我的相册")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                // TAKE_PICTURE and SELECT_FROM_GALLERY are permission request
                                // codes. RequestCodes.CAMERA and RequestCodes.GALLERY are activity
                                // request codes and must match the cases in onActivityResult.
                                if (PermissionUtil.hasPermission(PersonalInfoActivity.this, new String[] {
                                        Manifest.permission.CAMERA }, TAKE_PICTURE)) {
                                    // Runs at once only when the permission is already held;
                                    // otherwise onRequestPermissionsResult makes the same call
                                    // after the grant.
                                    ImageUtil.takePictureFromCamera(PersonalInfoActivity.this, RequestCodes.CAMERA,
                                            Avatar.getCacheDir(PersonalInfoActivity.this), Avatar.CAPTURED_IMAGE_NAME);
                                }
                                break;
                            case 1:
                                // The gallery pick is gated on external storage write permission
                                // and uses SELECT_FROM_GALLERY as its permission request code.
                                if (PermissionUtil.hasPermission(PersonalInfoActivity.this, new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, SELECT_FROM_GALLERY)) {
                                    ImageUtil.selectPictureFromGallery(PersonalInfoActivity.this, RequestCodes.GALLERY);
                                }
                                break;
                        }
                    }
                }).show();
    }

    private void showNicknameDialog() {
        // Builds a custom input dialog whose OK button is enabled only while the trimmed text is
        // non-empty, so updateNickname never gets a blank name.
        final Dialog dialog = new Dialog(this, R.style.uiAlertDialog);
        View contentView = getLayoutInflater().inflate(R.layout.ui_alert_dialog_input, null);
        dialog.getWindow().setContentView(contentView);
        TextView titleView = (TextView)contentView.findViewById(R.id.title);
        titleView.setText("请输入您的昵称");
        final EditText inputView = (EditText)contentView.findViewById(R.id.input);
        // Prefilled with the current nickname; the initial enabled state is set from that text
        // because the TextWatcher fires only on later edits.
        inputView.setText(mAccount.getNickname());
        TextView cancelButton = (TextView)contentView.findViewById(R.id.cancel_button);
        final TextView okButton = (TextView)contentView.findViewById(R.id.ok_button);
        cancelButton.setText("取消");
        okButton.setText("确定");
        okButton.setEnabled(!TextUtils.isEmpty(inputView.getText().toString().trim()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The value is trimmed again here, so leading or trailing spaces are never sent to
                // the server.
                updateNickname(inputView.getText().toString().trim());
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                okButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        dialog.show();
    }

    private void showBirthdayPicker() {
        // The wheel opens on today and accepts years 1900 to 2100, so a future date can be picked
        // and has to be rejected in the listener.
        TimePickerView timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setRange(1900, 2100);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The calendar years are subtracted, less one while this year's birthday is still
                // to come.
                Calendar calendarSelected = Calendar.getInstance();
                Calendar calendarToday = Calendar.getInstance();
                calendarSelected.setTime(date);
                // A selected moment later than now is refused with a toast, and nothing is sent.
                if (calendarSelected.compareTo(calendarToday) > 0) {
                    showErrorToast("所选日期不能大于今天");
                } else {
                    // Age = current year - selected birth year, less one before the birthday
                    boolean beforeBirthday = calendarToday.get(Calendar.MONTH) * 100 + calendarToday.get(Calendar.DAY_OF_MONTH)
                            < calendarSelected.get(Calendar.MONTH) * 100 + calendarSelected.get(Calendar.DAY_OF_MONTH);
                    String age = String.valueOf(calendarToday.get(Calendar.YEAR) - calendarSelected.get(Calendar.YEAR) - (beforeBirthday ? 1 : 0));
                    // Calendar months are 0-based but getConstellation expects 1 to 12, hence the
                    // +1.
                    String constellation = getConstellation(
                            calendarSelected.get(Calendar.MONTH) + 1, calendarSelected.get(Calendar.DAY_OF_MONTH));
                    updateAgeAndConstellation(age, constellation);
                }
            }
        });
        timePickerView.show();
    }

    /**
     * Expects month 1 to 12 and picks a sign from a 13-entry table whose first and last entries
     * are the same sign. A day before that month's cutoff moves back one index; otherwise the
     * month number is the index. Month 1 day 10: 10 < 20 gives index 0. Month 1 day 25 gives index
     * 1. Month 12 day 25: 25 ≥ 21 gives index 12, the repeated sign, so no wrap-around is needed.
     */
    private String getConstellation(int month, int day) {
        String[] constellation = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] day_of_month = new int[]{20, 19, 20, 20, 21, 21, 22, 22, 22, 23, 22, 21};
        if (day < day_of_month[month - 1]) {
            month -= 1;
        }
        return constellation[month];
    }

    private void showGenderPicker() {
        // Preselects the stored gender so the wheel opens on the current value.
        mGenderPickerView.setSelectOptions(mAccount.getGender());
        mGenderPickerView.show();
    }

    private void showAreaPicker() {
        // The isShowing check keeps a second tap from resetting the wheels of a picker that is
        // already open.
        if (mAreaPickerView != null && !mAreaPickerView.isShowing()) {
            // The three indexes saved by updateArea restore the last chosen province, city and
            // area.
            mAreaPickerView.setSelectOptions(
                    mAccount.getProvinceIndex(), mAccount.getCityIndex(), mAccount.getAreaIndex());
            mAreaPickerView.show();
        }
    }

    /**
     * The server call takes the full profile, so every field except the avatar is copied from
     * mAccount. Local data changes only after an accepted answer; the nickname method's comment
     * describes the shared answer rules.
     */
    private void updateAvatar(final String avatar) {
        showProgressDialog();
        // A slow answer can leave several update calls in flight at once; each one copies the
        // other fields from mAccount as they stood when it was sent.
        Call<ResponseBody> call = ApiController.getApi().updateUserInfo(
                mAccount.getId(), mAccount.getUid(), mAccount.getThirdType(), mAccount.getNickname(), avatar,
                mAccount.getAge(), mAccount.getConstellation(), mAccount.getGender(), mAccount.getArea());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                // If the answer arrives after onDestroy closed mRealm, the callback returns before
                // any Realm or view access.
                if (mRealm.isClosed()) {
                    return;
                }
                try {
                    String result = response.body() != null ? response.body().string() : "999999";
                    if (!"999999".equals(result)) {
                        // Changing a managed Realm object needs an open write transaction, so the
                        // setter is wrapped in begin and commit.
                        mRealm.beginTransaction();
                        mAccount.setAvatar(avatar);
                        mRealm.commitTransaction();
                        // The avatar is reloaded from the new value only after it is stored, so a
                        // rejected change keeps the old image.
                        ImageUtil.loadImage(PersonalInfoActivity.this, avatar, R.mipmap.default_avatar, R.mipmap.default_avatar, mAvatarView);
                    } else {
                        showErrorToast("更新失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
                showErrorToast("连接服务器失败");
            }
        });
    }

    /**
     * Same request and answer handling as updateAvatar, with the trimmed nickname from the dialog
     * in place of the stored one.
     */
    private void updateNickname(final String nickname) {
        showProgressDialog();
        Call<ResponseBody> call = ApiController.getApi().updateUserInfo(
                mAccount.getId(), mAccount.getUid(), mAccount.getThirdType(), nickname, mAccount.getAvatar(),
                mAccount.getAge(), mAccount.getConstellation(), mAccount.getGender(), mAccount.getArea());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                if (mRealm.isClosed()) {
                    return;
                }
                try {
                    String result = response.body() != null ? response.body().string() : "999999";
                    // The body "999999", or no body (an error status), counts as a rejection; any
                    // other body is treated as success. A failure to read the body leaves both the
                    // local data and the view unchanged, as does an answer after the screen closed
                    // mRealm in onDestroy.
                    if (!"999999".equals(result)) {
                        mRealm.beginTransaction();
                        mAccount.setNickname(nickname);
                        mRealm.commitTransaction();
                        mNicknameView.setText(nickname);
                    } else {
                        showErrorToast("更新失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
                showErrorToast("连接服务器失败");
            }
        });
    }

    /**
     * Age and constellation are sent and stored as one change, so both always come from the same
     * picked date.
     */
    private void updateAgeAndConstellation(final String age, final String constellation) {
        showProgressDialog();
        Call<ResponseBody> call = ApiController.getApi().updateUserInfo(
                mAccount.getId(), mAccount.getUid(), mAccount.getThirdType(), mAccount.getNickname(),
                mAccount.getAvatar(), age, constellation, mAccount.getGender(), mAccount.getArea());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                if (mRealm.isClosed()) {
                    return;
                }
                try {
                    String result = response.body() != null ? response.body().string() : "999999";
                    if (!"999999".equals(result)) {
                        mRealm.beginTransaction();
                        // Both setters run in one transaction, so the stored age and sign cannot
                        // disagree after a commit.
                        mAccount.setAge(age);
                        mAccount.setConstellation(constellation);
                        mRealm.commitTransaction();
                        mAgeView.setText(age);
                        mConstellationView.setText(constellation);
                    } else {
                        showErrorToast("更新失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
                showErrorToast("连接服务器失败");
            }
        });
    }

    /**
     * gender is the picker index: 0 for the first entry and 1 for the second.
     */
    private void updateGender(final int gender) {
        showProgressDialog();
        Call<ResponseBody> call = ApiController.getApi().updateUserInfo(
                mAccount.getId(), mAccount.getUid(), mAccount.getThirdType(), mAccount.getNickname(),
                mAccount.getAvatar(), mAccount.getAge(), mAccount.getConstellation(), gender, mAccount.getArea());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                if (mRealm.isClosed()) {
                    return;
                }
                try {
                    String result = response.body() != null ? response.body().string() : "999999";
                    if (!"999999".equals(result)) {
                        mRealm.beginTransaction();
                        mAccount.setGender(gender);
                        mRealm.commitTransaction();
                        // The radio group is only a display here; it changes only after the server
                        // accepts the new value.
                        mGenderView.check(gender == 0 ? R.id.radio_button_male : R.id.radio_button_female);
                    } else {
                        showErrorToast("更新失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
                showErrorToast("连接服务器失败");
            }
        });
    }

    /**
     * The indexes are not sent to the server; they are saved locally only so showAreaPicker can
     * preselect the same entries next time.
     */
    private void updateArea(final String area, final int provinceIndex, final int cityIndex, final int areaIndex) {
        showProgressDialog();
        Call<ResponseBody> call = ApiController.getApi().updateUserInfo(
                mAccount.getId(), mAccount.getUid(), mAccount.getThirdType(), mAccount.getNickname(),
                mAccount.getAvatar(), mAccount.getAge(), mAccount.getConstellation(), mAccount.getGender(), area);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                if (mRealm.isClosed()) {
                    return;
                }
                try {
                    String result = response.body() != null ? response.body().string() : "999999";
                    if (!"999999".equals(result)) {
                        // The text and all three indexes are committed together, so the saved
                        // selection always matches the displayed area.
                        mRealm.beginTransaction();
                        mAccount.setArea(area);
                        mAccount.setProvinceIndex(provinceIndex);
                        mAccount.setCityIndex(cityIndex);
                        mAccount.setAreaIndex(areaIndex);
                        mRealm.commitTransaction();
                        mAreaView.setText(area);
                    } else {
                        showErrorToast("更新失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
                showErrorToast("连接服务器失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled or failed results for any request code are ignored, so backing out of the
        // camera, gallery or crop changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case RequestCodes.CAMERA:
                    // The camera writes to a known file under Avatar's cache directory rather than
                    // returning data, so the crop starts from that file's URI.
                    Avatar.beginCrop(this, Uri.fromFile(Avatar.getCapturedImage(this)));
                    break;
                case RequestCodes.GALLERY:
                    // The gallery returns the chosen image's URI in the result intent, which goes
                    // to the crop unchanged.
                    Avatar.beginCrop(this, result.getData());
                    break;
                // The crop is the last step; only its output reaches handleCrop and the upload.
                case Crop.REQUEST_CROP:
                    handleCrop(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks the network before any work; without a connection the cropped file is left alone and
     * only a hint is shown.
     */
    private void handleCrop(Intent result) {
        if(!NetworkUtil.isNetworkAvaliable(getApplicationContext())) {
            showInfoToast(getResources().getString(R.string.network_unavailable_hint));
        } else {
            Uri uri = Crop.getOutput(result);
            String path = FileUtil.getRealPathFromURI(this, uri);
            // The progress dialog stays up during the rotation on Samsung devices; uploadAvatar
            // dismisses it before updateAvatar shows its own.
            showProgressDialog();
            if (BrandUtil.checkBrand(BrandUtil.BRAND.SAMSUNG)) {
                // On Samsung devices the file is rotated in the background first; all other
                // devices send the path straight away.
                new RotateAndUploadTask(path).execute();
            } else {
                uploadAvatar(path);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // On a grant this repeats the same launch the action sheet would have made; on a
                // refusal an alert shows and nothing else happens.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    ImageUtil.takePictureFromCamera(PersonalInfoActivity.this, RequestCodes.CAMERA,
                            Avatar.getCacheDir(getApplicationContext()), Avatar.CAPTURED_IMAGE_NAME);
                } else {
                    new AlertView("提示", getString(R.string.rationale_message_camera_and_sdcard),
                            null, null, new String[] {"我知道了"}, this, AlertView.Style.Alert, null).show();
                }
                break;
            case SELECT_FROM_GALLERY:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    ImageUtil.selectPictureFromGallery(PersonalInfoActivity.this, RequestCodes.GALLERY);
                } else {
                    new AlertView("提示", getString(R.string.rationale_message_sdcard),
                            null, null, new String[] {"我知道了"}, this, AlertView.Style.Alert, null).show();
                }
                break;
            default:
                // Codes other than the two above go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Api has no upload endpoint, so the cropped file's path is sent as the avatar.
     */
    private void uploadAvatar(String path) {
        // Dismisses the dialog shown in handleCrop because updateAvatar opens its own at once.
        dismissProgressDialog();
        updateAvatar(path);
    }

    /**
     * Decodes the cropped file, rotates it by the degree ImageUtil.getPictureDegree reports for
     * that path, and saves it over the same path. onPostExecute then runs uploadAvatar on the main
     * thread.
     */
    private class RotateAndUploadTask extends AsyncTask<Void, Void, Void> {
        String mPath;

        public RotateAndUploadTask(String path) {
            mPath = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap = BitmapFactory.decodeFile(mPath);
            // If the file cannot be decoded it is left as it is, but onPostExecute still sends the
            // path.
            if (bitmap != null) {
                bitmap = ImageUtil.rotateBitmap(bitmap, ImageUtil.getPictureDegree(mPath));
                ImageUtil.saveBitmapToFile(bitmap, mPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            uploadAvatar(mPath);
        }
    }

    /**
     * Wraps a display name for the picker wheels; getPickerViewText supplies both the wheel label
     * and the text used to build the area string.
     */
    class PickViewData implements IPickerViewData {
        private String name;

        public PickViewData(String name) {
            this.name = name;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * Reads areas.json from assets as an array of provinces. Each province has a "name" and a
     * "city" array, each city has a "name" and an "area" array of plain strings. The parsed names
     * fill the three option lists in index order.
     */
    private class LoadAreasTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String jsonString = FileUtil.readAssetsToString(PersonalInfoActivity.this, "areas.json");
            try {
                JSONArray provinceJsonArray = new JSONArray(jsonString);
                int provinceCount = provinceJsonArray.length();
                ArrayList<PickViewData> options2ItemItems;
                ArrayList<ArrayList<PickViewData>> option3ItemItems;
                // A JSONException stops parsing wherever it happens; the lists keep what was added
                // so far, and the picker is still built from them.
                for (int i = 0; i < provinceCount; i++) {
                    JSONObject provinceJsonObject = provinceJsonArray.optJSONObject(i);
                    mOptions1Items.add(new PickViewData(provinceJsonObject.optString("name")));
                    JSONArray cityJsonArray = provinceJsonObject.optJSONArray("city");
                    int cityCount = cityJsonArray.length();
                    // Fresh lists for each province, so province i's cities and areas stay
                    // separate from the others.
                    options2ItemItems = new ArrayList<>();
                    option3ItemItems = new ArrayList<>();
                    for (int j = 0; j < cityCount; j++) {
                        JSONObject cityJsonObject = cityJsonArray.optJSONObject(j);
                        options2ItemItems.add(new PickViewData(cityJsonObject.optString("name")));
                        JSONArray areaJsonArray = cityJsonObject.optJSONArray("area");
                        int areaCount = areaJsonArray.length();
                        ArrayList<PickViewData> option3ItemItemItems = new ArrayList<>();
                        for (int k = 0; k < areaCount; k++) {
                            String areaName = areaJsonArray.optString(k);
                            option3ItemItemItems.add(new PickViewData(areaName));
                        }
                        option3ItemItems.add(option3ItemItemItems);
                    }
                    // Added after the city loop so the province index in mOptions1Items lines up
                    // with the same index in the other two lists.
                    mOptions2Items.add(options2ItemItems);
                    mOptions3Items.add(option3ItemItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mAreaPickerView = new OptionsPickerView(PersonalInfoActivity.this);
            // The true flag links the wheels, so the city and area wheels follow the selected
            // province and city.
            mAreaPickerView.setPicker(mOptions1Items, mOptions2Items, mOptions3Items, true);
            mAreaPickerView.setCyclic(false, false, false);
            mAreaPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    // Each lookup follows the nesting of the three lists: the province index picks
                    // a city list, and the city index within it picks an area list.
                    String province = mOptions1Items.get(options1).getPickerViewText();
                    String city = mOptions2Items.get(options1).get(options2).getPickerViewText();
                    String area = mOptions3Items.get(options1).get(options2).get(options3).getPickerViewText();
                    Log.i(App.LOG_TAG, province + " " + city + " " + area);
                    // When the city name equals the province name it is left out: province "X",
                    // city "X", area "Y" gives "X Y", not "X X Y".
                    if (province.equals(city)) {
                        updateArea(province + " " + area, options1, options2, options3);
                    } else {
                        updateArea(province + " " + city + " " + area, options1, options2, options3);
                    }
                }
            });
        }
    }
}
