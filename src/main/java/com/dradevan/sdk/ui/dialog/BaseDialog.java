/*
 * Dialog whose look and placement come from a Builder. The Builder holds a content view, either
 * inflated from a layout name or passed in, and wires click, text and checkbox listeners onto that
 * view before build(), which passes a theme looked up by style name. onCreate installs the view
 * and applies size, gravity, dim and animation to the window. show and dismiss wrap the base calls
 * by making the window unfocusable, hiding the bottom UI and then restoring focus, and they keep
 * the shared DialogManage registry in step, keyed by className, including which dialog dims the
 * screen.
 */
package com.dradevan.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dradevan.base.PowerBase;
import com.dradevan.base.util.ContextUtil;
import com.dradevan.base.util.DensityUtil;
import com.dradevan.base.util.LogTool;
import com.dradevan.base.util.ResourceUtil;

public class BaseDialog extends Dialog {

    public boolean isHint;
    /**
     * Read in dismiss(): when true, the className entry stays registered with DialogManage after
     * this dialog closes.
     */
    public volatile boolean isRepeatDelete;//是否保留在管理器中

    private final boolean cancelTouchOut;
    private final int width;
    private final int height;
    private final int styleAnimations;
    private final int gravity;
    /**
     * Key under which show() registers and dismiss() unregisters this dialog with DialogManage.
     */
    public String className;

    private float dim;
    /**
     * Set to true by both constructors, so the focus and bottom-UI handling in show() and
     * dismiss() always runs when a window exists.
     */
    private final boolean isFullScreen;


    public float getDimAmount() {
        return dim;
    }

    public static final class Builder {
        //---必须
        private final String className;
        private Context mContext;
        private View mView;

        //--禁止点击外部关闭, 默认 false
        private boolean cancelTouchOut = false;
        private final boolean isFullScreen = true;

        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;

        private int gravity = Gravity.CENTER;
        private int styleAnimations;
        //背景透明度，黑色, 默认 0.3F
        private float dim = 0.3F;

        /**
         * If the context fails the isDestroy check, PowerBase.mActivity is used instead; if that
         * also fails, the constructor returns with mView left null, and every addView call then
         * does nothing.
         */
        public Builder(Context context, String viewRes, String className) {
            this.className = className;
            this.mContext = context;
            if (ContextUtil.isDestroy(context)) {
                LogTool.e("context is null/destroy!");
                if (ContextUtil.isDestroy(PowerBase.mActivity)) {
                    return;
                }
                this.mContext = PowerBase.mActivity;
            }
            mView = LayoutInflater.from(this.mContext).inflate(ResourceUtil.getLayoutId(context, viewRes), null);
        }

        public Builder(Context mContext, View view, String className) {
            this.className = className;
            this.mContext = mContext;
            if (ContextUtil.isDestroy(mContext)) {
                LogTool.e("context is null/destroy!");
                if (ContextUtil.isDestroy(PowerBase.mActivity)) {
                    return;
                }
                this.mContext = PowerBase.mActivity;
            }
            mView = view;
        }

        public Builder widthDp(int dps) {
            // Converted once with DensityUtil.dp2px, so the stored width is in pixels, as window
            // params need.
            this.width = DensityUtil.dp2px(dps);
            return this;
        }

        /**
         * Takes pixels or a LayoutParams constant such as WRAP_CONTENT, the default, without
         * conversion.
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder heightDp(int dps) {
            this.height = DensityUtil.dp2px(dps);
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder cancelTouchOut(boolean val) {
            this.cancelTouchOut = val;
            return this;
        }

        public Builder dim(float dim) {
            this.dim = dim;
            return this;
        }

        /**
         * Listeners go onto the held view before build; an id missing from the layout is skipped
         * silently rather than failing.
         */
        public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
            if (mView != null) {
                View view = mView.findViewById(viewRes);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
            return this;
        }

        public Builder setWindowAnimations(int styleAnimations) {
            this.styleAnimations = styleAnimations;
            return this;
        }

        public Builder addViewTextWatch(int editRes, TextWatcher watcher) {
            if (mView != null) {
                EditText editText = mView.findViewById(editRes);
                if (editText != null) {
                    editText.addTextChangedListener(watcher);
                }
            }
            return this;
        }

        public Builder addViewCheckBoxChange(int viewRes, CompoundButton.OnCheckedChangeListener listener) {
            if (mView != null) {
                CheckBox checkBox = mView.findViewById(viewRes);
                if (checkBox != null) {
                    checkBox.setOnCheckedChangeListener(listener);
                }
            }
            return this;
        }

        public BaseDialog build() {
            // The theme is resolved by style name from the Builder's final context, which may be
            // the fallback activity.
            return new BaseDialog(this, ResourceUtil.getStyleId(this.mContext, "aw_DialogAppTheme"));
        }
    }

    private BaseDialog(Builder builder, int theme) {
        super(builder.mContext, theme);
        this.view = builder.mView;
        this.cancelTouchOut = builder.cancelTouchOut;
        this.height = builder.height;
        this.width = builder.width;
        this.styleAnimations = builder.styleAnimations;
        this.isFullScreen = true;
        this.gravity = builder.gravity;
        this.className = builder.className;
        this.dim = builder.dim;
    }

    private BaseDialog(Builder builder) {
        super(builder.mContext);
        this.view = builder.mView;
        this.cancelTouchOut = builder.cancelTouchOut;
        this.height = builder.height;
        this.width = builder.width;
        this.styleAnimations = builder.styleAnimations;
        this.isFullScreen = true;
        this.gravity = builder.gravity;
        this.className = builder.className;
        this.dim = builder.dim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // Window params are applied after setContentView; an animation style of 0 keeps the
        // theme's default, and FLAG_DIM_BEHIND is what lets dimAmount take effect.
        setCanceledOnTouchOutside(cancelTouchOut);
        Window window = getWindow();
        if (window != null) {
            if (styleAnimations != 0) {
                window.setWindowAnimations(styleAnimations);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = this.dim;
            params.gravity = gravity;
            params.height = height;
            params.width = width;
            window.setAttributes(params);
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void show() {
        // A call off the main thread is only logged with a stack trace; showing then continues.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogTool.e("Dialog.show在非主线程调用! className=" + className, new Throwable("非主线程调用栈"));
        }
        // Returns without showing when PowerBase.mActivity fails the isDestroy check, even if this
        // dialog's own context is alive.
        if (ContextUtil.isDestroy(PowerBase.mActivity)) {
            return;
        }
        Window window = getWindow();
        if (isFullScreen && window != null) {
            // The window is added while not focusable; after super.show() the bottom UI is hidden
            // and only then is focus given back, the same order dismiss() uses.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Above zero, as with the 0.3 default, DialogManage is called before this window appears;
        // a dim of 0 skips both this step and the matching restore in dismiss().
        if (dim > 0f) {
            //清除其他dialog的dim
            DialogManage.clearOtherDialogDim(this);
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        super.show();
        if (isFullScreen && window != null) {
            SystemBarUtil.hideBottomUIMenu(this);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        //加入管理器
        DialogManage.addDialog(this, className);
    }


    @Override
    public void dismiss() {
        Window window = getWindow();
        // The window is captured before super.dismiss(); both focus steps run only while
        // PowerBase.mActivity passes the isDestroy check.
        if (!ContextUtil.isDestroy(PowerBase.mActivity) && isFullScreen && window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.dismiss();
        if (dim > 0f) {
            // Called after super.dismiss(), mirroring the clearOtherDialogDim call made in show().
            DialogManage.restoreTopDialogDim(this);
        }
        //有重复的, dismiss的时候,不从管理器移除
        if (!isRepeatDelete) {
            DialogManage.deleteDialog(className);
        }
        if (!ContextUtil.isDestroy(PowerBase.mActivity) && isFullScreen && window != null) {
            SystemBarUtil.hideBottomUIMenu(this);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * The content view from the Builder, set in onCreate; it is the same view the Builder attached
     * its listeners to.
     */
    private final View view;
}
