/*
 * Shows a QR code image under a purple navigation and status bar. A long press opens a dialog
 * asking whether to save the image. On "yes", the app checks the external-storage write
 * permission: if it is already granted the copy starts at once, otherwise the copy waits for
 * onRequestPermissionsResult under the same request code. The copy takes the qr_code.png asset
 * into the external cache directory on a worker thread, then shows a toast with the path on the UI
 * thread. If the permission is denied, an explanation alert is shown instead.
 */
package cc.garsatec.www.activity;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.garsatec.www.R;

import com.bigkoo.alertview.AlertView;
import com.taltara.component.utility.FileUtil;
import com.taltara.component.utility.PermissionUtil;
import com.taltara.component.utility.StatusBarColorManager;

import java.io.File;

public class WechatPublicActivity extends NavigationBarActivity
    implements View.OnLongClickListener {

  /**
   * Request code passed to PermissionUtil and matched again in onRequestPermissionsResult; both
   * places must use the same value.
   */
  public static final int WRITE_EXTERNAL_STORAGE = 0x1;

  /**
   * Stored as a field so the two button listeners dismiss the same dialog. A new dialog replaces
   * it on each long press.
   */
  private Dialog mDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wechat_public);
    setTitle("微信公众号");
    setTitleColor(ContextCompat.getColor(this, R.color.white));
    setNavigationBarBackgroundResource(R.color.purple);

    new StatusBarColorManager(this)
        .setStatusBarColor(ContextCompat.getColor(this, R.color.purple));

    setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    findViewById(R.id.imageView).setOnLongClickListener(this);
  }

  private void showSaveQRCodeDialog() {
    mDialog = new Dialog(this, R.style.uiAlertDialog);
    View contentView = getLayoutInflater().inflate(R.layout.ui_alert_dialog_default, null);
    mDialog.getWindow().setContentView(contentView);

    TextView message = (TextView) contentView.findViewById(R.id.message);
    message.setText("是否保存二维码到本地？");

    TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel_button);
    TextView okButton = (TextView) contentView.findViewById(R.id.ok_button);
    cancelButton.setText("否");
    okButton.setText("是");

    // 取消按钮事件
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mDialog.dismiss();
      }
    });

    // 确定按钮事件
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When this returns false, nothing is copied here. The copy then depends on the permission
        // result arriving with code WRITE_EXTERNAL_STORAGE.
        if (PermissionUtil.hasPermission(WechatPublicActivity.this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE)) {
          copyQRCode();
        }
        // Dismisses the dialog whether or not the copy started.
        mDialog.dismiss();
      }
    });

    mDialog.show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    switch (requestCode) {
      case WRITE_EXTERNAL_STORAGE:
        // A grant for the requested permission starts the copy. Otherwise an alert with a single
        // acknowledge button explains the need for storage access.
        if (PermissionUtil.verifyPermissions(grantResults)) {
          copyQRCode();
        } else {
          new AlertView("提示", getString(R.string.rationale_message_sdcard),
              null, null, new String[] {"我知道了"}, this,
              AlertView.Style.Alert, null).show();
        }
        break;
    }
  }

  private void copyQRCode() {
    // File I/O runs off the main thread. Because of that, the toast below must be posted back with
    // runOnUiThread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        final File dir = getExternalCacheDir();
        // Null while shared storage is unmounted or unavailable: there is nowhere to save to.
        if (dir == null) {
          return;
        }
        // Creates the cache directory if it is missing, so the copy has somewhere to write.
        if (!dir.exists()) {
          dir.mkdirs();
        }

        FileUtil.copyFileFromAssets(WechatPublicActivity.this, "qr_code.png", dir.getAbsolutePath());
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(WechatPublicActivity.this,
                "二维码已保存到 " + dir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
          }
        });
      }
    }).start();
  }

  @Override
  public boolean onLongClick(View v) {
    showSaveQRCodeDialog();
    // Returning false leaves the long click unconsumed, so a click listener on the image, if any,
    // can still fire when the finger lifts.
    return false;
  }
}
