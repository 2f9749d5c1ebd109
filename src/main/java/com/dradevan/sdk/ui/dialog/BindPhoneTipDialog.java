/*
 * Shows a full-screen tip asking the user to bind a phone number, and shows it only after its
 * cover image has loaded and been sized. show() preloads the image with Glide. The listener checks
 * that the account token has not changed and the activity is alive, works out a fitted size, then
 * runs doShow on the UI thread. doShow closes the login dialogs and builds an instance that lays
 * out the dialog. The static IS_SHOW flag is set once the tip is shown and cleared only by its
 * dismiss listener, so hiding it during the bind-phone flow still blocks new tips. Tapping the
 * image hides the tip and opens BindPhoneDialog, whose callback later either dismisses the tip or
 * makes it visible again.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dradevan.base.PowerBase;
import com.dradevan.base.present.PowerReportPresent;
import com.dradevan.base.util.ContextUtil;
import com.dradevan.base.util.DensityUtil;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.MMKVUtils;
import com.dradevan.base.util.ResourceUtil;

/**
 * 弱提醒绑定手机号弹窗：图片加载完成后才展示，尺寸按屏幕边距等比缩放。
 */
public class BindPhoneTipDialog {

    /** 弹窗是否正在显示，避免重复弹出 */
    public static volatile boolean IS_SHOW;

    /**
     * Set by exeShow. The null checks in the click handlers and in reshow guard against calls made
     * before it is set.
     */
    private BaseDialog dialog;
    private Bitmap coverBitmap;
    private int targetWidth;
    private int targetHeight;

    private BindPhoneTipDialog() {
    }

    /**
     * 外部唯一入口：拉取 Bitmap 并在加载完成后展示弹窗
     */
    public static void show(final String bitmapUrl) {
        // A cheap early exit. doShow checks again on the UI thread, because several loads can be
        // in flight at the same time.
        if (IS_SHOW) {
            return;
        }
        final Activity activity = PowerBase.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // 记录本次请求对应的账号 token，加载完成后若 token 变了说明已切换其他账号，直接丢弃
        final String requestToken = MMKVUtils.getToken();
        // preload() decodes the image into memory without a view target. The bitmap reaches the
        // dialog only through onResourceReady below.
        Glide.with(activity)
                .asBitmap()
                .load(bitmapUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        LogTool.e("BindPhoneTipDialog 图片预加载失败，本次不弹窗", e);
                        // Returning false lets Glide report the failure as usual. No dialog is
                        // built.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // 请求发出后、图片加载完成期间，用户可能已切换其他账号，此时不应弹窗
                        if (!TextUtils.equals(requestToken, MMKVUtils.getToken())) {
                            LogTool.e("BindPhoneTipDialog 账号已切换，丢弃本次弹窗");
                            // Returning true marks the result as consumed, so the preload target
                            // is not notified.
                            return true;
                        }
                        if (ContextUtil.isDestroy(activity)) {
                            return true;
                        }
                        final int[] size = calcDisplaySize(activity, resource);
                        if (size == null) {
                            LogTool.e("BindPhoneTipDialog 图片 Bitmap 宽高异常，本次不弹窗");
                            return true;
                        }
                        // doShow creates and touches views, so it must run on the UI thread.
                        // runOnUiThread runs it at once when already there, and posts it
                        // otherwise.
                        activity.runOnUiThread(() -> doShow(activity, resource, size[0], size[1], requestToken));
                        return true;
                    }
                })
                .preload();
    }

    /**
     * 根据 Bitmap 原始宽高与屏幕尺寸计算等比缩放后的展示尺寸
     *
     * @return [width, height]，宽高无效时返回 null
     */
    private static int[] calcDisplaySize(Activity activity, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null;
        }
        // 屏幕方向（1=竖屏，2=横屏）
        boolean isLandscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        if (isLandscape) {
            // Each margin is subtracted from both sides. For example, if dp2px(30) is 90 and
            // dp2px(120) is 360, a portrait screen of 1080x2340 leaves a 900x1620 box.
            screenWidth -= DensityUtil.dp2px(68f) * 2;
            screenHeight -= DensityUtil.dp2px(50f) * 2;
        } else {
            screenWidth -= DensityUtil.dp2px(30f) * 2;
            screenHeight -= DensityUtil.dp2px(120f) * 2;
        }
        // Clamping to 1 keeps the scale positive when the margins are larger than the screen.
        screenWidth = Math.max(screenWidth, 1);
        screenHeight = Math.max(screenHeight, 1);
        // The smaller ratio keeps both sides inside the box. A 1200x800 bitmap in a 900x1620 box
        // gets min(0.75, 2.025) = 0.75, giving 900x600.
        float scale = Math.min(screenWidth / (float) bitmapWidth, screenHeight / (float) bitmapHeight);
        // 原图尺寸 <= 容器时使用原图尺寸，不放大，否则等比缩放
        int width = (scale >= 1f) ? bitmapWidth : Math.round(bitmapWidth * scale);
        int height = (scale >= 1f) ? bitmapHeight : Math.round(bitmapHeight * scale);
        return new int[]{width, height};
    }

    /**
     * 图片加载完成后实际展示弹窗
     */
    private static void doShow(Activity activity, Bitmap coverBitmap, int targetWidth, int targetHeight,
                               String requestToken) {
        // These checks repeat the ones in show(), because IS_SHOW, the activity or the token may
        // have changed while this call waited on the UI thread.
        if (IS_SHOW) {
            return;
        }
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // 再次确认账号未切换
        if (!TextUtils.equals(requestToken, MMKVUtils.getToken())) {
            LogTool.e("BindPhoneTipDialog doShow 时账号已切换，放弃弹窗");
            return;
        }
        // 先关闭登录相关 dialog
        DialogManage.closeLoginDialog();
        BindPhoneTipDialog dialog = new BindPhoneTipDialog();
        dialog.coverBitmap = coverBitmap;
        dialog.targetWidth = targetWidth;
        dialog.targetHeight = targetHeight;
        dialog.exeShow(activity);
    }

    private void exeShow(Activity activity) {
        int coverId = ResourceUtil.getId(activity, "iv_cover");
        int closeId = ResourceUtil.getId(activity, "iv_close");
        boolean isLandscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        // 弹窗铺满全屏
        dialog = new BaseDialog.Builder(activity, "ps_dialog_bind_phone_tip", this.getClass().getName())
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .addViewOnclick(coverId, v -> {
                    // 点击图片，跳转绑定手机号弹窗
                    PowerReportPresent.reportToSdk(null, "app_bind_phone_tip_yes");
                    jumpToBindPhoneDialog();
                })
                .addViewOnclick(closeId, v -> {
                    PowerReportPresent.reportToSdk(null, "app_bind_phone_tip_cancel");
                    dismiss();
                })
                .build();
        // 屏蔽返回键，只能由用户点击关闭按钮关闭
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        // Only dismiss clears the flag. hide() leaves it true, so the hidden tip still blocks new
        // ones.
        dialog.setOnDismissListener(dialogInterface -> IS_SHOW = false);
        dialog.show();
        IS_SHOW = true;

        // 应用展示尺寸
        ImageView coverView = dialog.findViewById(coverId);
        if (coverView != null) {
            applySize(coverView, targetWidth, targetHeight);
            applyRoundedCorner(coverView);
            coverView.setImageBitmap(coverBitmap);
        }
        // 横屏下将关闭按钮定位到图片外的右上角
        ImageView closeView = dialog.findViewById(closeId);
        if (closeView != null && isLandscape) {
            positionCloseButtonLandscape(closeView);
        }
        PowerReportPresent.reportToSdk(null, "app_show_bind_phone_tip");
    }

    private void applySize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 隐藏当前弱提醒弹窗，并跳出绑定手机号弹窗
     */
    private void jumpToBindPhoneDialog() {
        if (dialog == null) {
            return;
        }
        // 仅隐藏，不 dismiss，保持 IS_SHOW=true
        dialog.hide();
        // The listener is static on BindPhoneDialog. It is cleared before the new instance shows,
        // so a callback left from earlier cannot fire. It is then bound to this instance.
        BindPhoneDialog.setOnDismissListener(null);
        new BindPhoneDialog().show();

        // 绑定手机号弹窗关闭后：closeAll 为 true 时关闭弱提醒，否则重新显示弱提醒
        BindPhoneDialog.setOnDismissListener(closeAll -> {
            if (closeAll) {
                // This goes through dialog.dismiss(), so the dismiss listener resets IS_SHOW.
                fullyDismiss();
            } else {
                // The tip was only hidden, so making its window visible again brings it back with
                // the same state.
                reshow();
            }
        });
    }

    /**
     * 关闭当前弱提醒 dialog
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 关闭弱提醒自身（触发其 onDismiss，IS_SHOW 置 false）
     */
    private void fullyDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 重新显示被隐藏的弱提醒
     */
    private void reshow() {
        if (dialog == null) {
            return;
        }
        if (ContextUtil.isDestroy(PowerBase.mActivity)) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // Dialog.hide() sets the decor view to GONE. Setting it back to VISIBLE undoes that
            // without calling show() again.
            window.getDecorView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 横屏下将关闭按钮定位到图片外右上角
     */
    private void positionCloseButtonLandscape(ImageView closeView) {
        Activity activity = PowerBase.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // 图片右边缘、顶边缘坐标
        int imageRight = screenWidth / 2 + targetWidth / 2;
        int imageTop = screenHeight / 2 - targetHeight / 2;
        int closeSize = DensityUtil.dp2px(24f);
        // This is the margin from the screen's end edge. If dp2px(10) is 30 and dp2px(24) is 72,
        // it is 2340-1970-30-72 = 268, and marginTop is 90-72 = 18, so the button sits just above
        // the image's top-right corner.
        int marginRight = screenWidth - imageRight - DensityUtil.dp2px(10f) - closeSize;
        int marginTop = imageTop - closeSize;

        ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
        // Only FrameLayout parameters support gravity and margins here. Any other type leaves the
        // button where the layout put it.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.gravity = Gravity.TOP | Gravity.END;
            params.setMarginEnd(marginRight);
            params.topMargin = marginTop;
            closeView.setLayoutParams(params);
        }
    }

    /**
     * 为图片视图应用 8dp 圆角（API 21+ 通过 outline 裁剪）
     */
    private void applyRoundedCorner(ImageView imageView) {
        // Below API 21 the corners stay square.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline reads the view's current size each time it is queried, so it follows
                // the size set by applySize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dp2px(8f));
            }
        });
        imageView.setClipToOutline(true);
    }
}
