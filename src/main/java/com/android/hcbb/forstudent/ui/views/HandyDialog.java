/*
 * Static helpers that build the app's dialogs. These are a progress or message dialog kept in one
 * shared slot, a top-anchored info dialog, a two-button choice dialog and a list dialog. Each is
 * stored in its own static field so the matching dismiss or show method can reach it later.
 * createDefaultDialog dismisses the previous default dialog before building a new one. Only the
 * theme constructor inflates the layout that the title, content and button setters write to.
 */
package com.android.hcbb.forstudent.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.adapters.ListViewDialogAdapter;
import com.android.hcbb.forstudent.utils.MethodUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 自定义Dialog，实现自定义的样式及点击处理事件
 */
public class HandyDialog extends Dialog implements View.OnClickListener {

    /**
     * Does not call init, so mTitle, mContent and the buttons stay unset. Use the content setters
     * only on dialogs from the two-argument constructor.
     */
    public HandyDialog(Context context) {
        super(context);
    }

    /**
     * init inflates dialog_default_layout and binds the views the setters below use.
     */
    public HandyDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private TextView mTitle;
    private TextView mContent;
    private Button mBtOk;
    private Button mBtCancel;
    /**
     * Holds only the dialog from createDefaultDialog; setCancelOnTouch and dismissDialog act on
     * nothing else.
     */
    private static HandyDialog dialog;
    /**
     * Each of these holds the dialog most recently built by its factory, replacing the one before.
     */
    private static Dialog topDialog;
    private static Dialog choseDialog;
    private static Dialog listDialog;

    public static final String OPEN_HUIFU_TITLE = "";

    /**
     * 创建默认没有点击事件的进度dialog
     */
    public static void getDefaultDialog(Context context, String progressContent) {
        // isProgress is true, so only progressContent is used and the other arguments are ignored.
        createDefaultDialog(context, null, null, null, null, true, progressContent);
    }

    /**
     * This String overload is picked only when the static type is HandyDialog. It writes into the
     * layout's title view, not the window title.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        // Five leading spaces indent the content text.
        mContent.setText("     " + content);
    }

    public void setOkButText(String text) {
        mBtOk.setText(text);
    }

    public void setCancelBut(String text) {
        mBtCancel.setText(text);
    }

    /**
     * Affects only the current default dialog; it does nothing if there is none.
     */
    public static void setCancelOnTouch(boolean cancelOnTouchOutside) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.dialog_default_layout, null);
        setContentView(view);
        mTitle = (TextView) view.findViewById(R.id.tv_dialog_default_title);
        mContent = (TextView) view.findViewById(R.id.tv_dialog_default_content);
        mBtOk = (Button) view.findViewById(R.id.bt_dialog_default_right);
        mBtCancel = (Button) view.findViewById(R.id.bt_dialog_default_left);
    }

    /**
     * 关闭Dialog
     */
    public static void dismissDialog() {
        // Clearing the reference keeps later calls from acting on a dialog already dismissed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 创建默认的Dialog
     *
     * @param isProgress 是否是需要进度条的
     */
    public static void createDefaultDialog(Context context, String title, String content, String btOk, String btCancel, boolean isProgress, String progressContent) {
        // Dismissing first means a new default dialog replaces the old one instead of stacking on
        // it.
        dismissDialog();
        if (isProgress) {
            dialog = new HandyDialog(context);
            Window window = dialog.getWindow();
            // requestFeature must come before any content view is set, so it runs before
            // setContentView below.
            window.requestFeature(Window.FEATURE_NO_TITLE); // 去掉Window的Title
            window.setBackgroundDrawable(new BitmapDrawable()); //设置Window背景为透明
            View view = View.inflate(context, R.layout.dialog_progress_layout, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_dialog_progress_content);
            // An empty progressContent keeps the layout's own text.
            if (!TextUtils.isEmpty(progressContent)) {
                tv.setText(progressContent);
            }
            // The width fills the window and the height is MethodUtils.Dp2Px(context, 80).
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MethodUtils.Dp2Px(context, 80)));
            dialog.show();
        } else {
            dialog = new HandyDialog(context, R.style.NoTitleDialog);
            // Each empty argument leaves the text from dialog_default_layout unchanged.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                dialog.setContent(content);
            }
            if (!TextUtils.isEmpty(btOk)) {
                dialog.setOkButText(btOk);
            }
            if (!TextUtils.isEmpty(btCancel)) {
                dialog.setCancelBut(btCancel);
            }

            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    public static Dialog getTopDialog(Context context, String text) {
        // Each call builds a new dialog and overwrites topDialog, so an earlier one can no longer
        // be reached by dismissTopDialog.
        topDialog = new Dialog(context, R.style.FullScreenDialog);
        Window window = topDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE); // 去掉Window的Title
        window.setBackgroundDrawable(new BitmapDrawable()); //设置Window背景为透明
        WindowManager.LayoutParams lp = window.getAttributes();
        // With TOP gravity, the y value of 100 moves the window 100 px down from the top edge.
        window.setGravity(Gravity.TOP);
        lp.x = 100;    // 新位置X坐标
        lp.y = 100;    // 新位置Y坐标
        window.setAttributes(lp);
        View view = View.inflate(context, R.layout.dialog_login_layout, null);
        TextView tv_dialog_top_info = (TextView) view.findViewById(R.id.tv_dialog_top_info);
        tv_dialog_top_info.setText(text);
        topDialog.setContentView(view);
        topDialog.setCanceledOnTouchOutside(false);
        topDialog.show();
        return topDialog;
    }

    /**
     * The reference is kept after dismissing, so showTopDialog can show the same dialog again.
     */
    public static void dismissTopDialog() {
        if (topDialog != null) {
            topDialog.dismiss();
        }
    }

    public static void showTopDialog() {
        if (topDialog != null) {
            topDialog.show();
        }
    }

    public static Dialog getChoseDialog(Context mContext, String title, String leftButtonContent, String rightButtonContent, final OnDialogButtonClickListener listener) {
        // The dialog does not close itself on a button click; callers use closeChoseDialog. A null
        // listener makes both buttons do nothing.
        choseDialog = new Dialog(mContext, R.style.FullScreenDialog);
        View view_dialog = View.inflate(mContext, R.layout.dialog_default_layout, null);
        TextView tv_dialog_title = (TextView) view_dialog.findViewById(R.id.tv_dialog_default_title);
        tv_dialog_title.setText(title);
        Button bt_dialog_left = (Button) view_dialog.findViewById(R.id.bt_dialog_default_left);
        bt_dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDialogLeftButtonClick(view);
            }
        });
        Button bt_dialog_right = (Button) view_dialog.findViewById(R.id.bt_dialog_default_right);
        bt_dialog_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDialogRightButtonClick(view);
            }
        });
        // Texts are replaced only when both are given. If either is empty, both buttons keep their
        // layout text.
        if (!TextUtils.isEmpty(rightButtonContent) && !TextUtils.isEmpty(leftButtonContent)) {
            bt_dialog_left.setText(leftButtonContent);
            bt_dialog_right.setText(rightButtonContent);
        }
        choseDialog.setContentView(view_dialog);
        choseDialog.setCanceledOnTouchOutside(false);
        choseDialog.show();
        return choseDialog;
    }

    public static void closeChoseDialog() {
        if (choseDialog != null) {
            choseDialog.dismiss();
        }
    }

    public static Dialog getListDialog(Context mContext, String title, ArrayList<Map<String, String>> list, final OnDialogListItemClickListener onDialogListItemClickListener) {
        // The theme constructor's inflated layout is replaced by the list layout at setContentView
        // below.
        listDialog = new HandyDialog(mContext, R.style.FullScreenDialog);
        // Because listDialog is declared as Dialog, this resolves to
        // Dialog.setTitle(CharSequence), not the String overload. The visible heading comes from
        // mTextView.
        listDialog.setTitle(title);
        View view = View.inflate(mContext, R.layout.dialog_list_view_layout, null);
        ListView mListView = (ListView) view.findViewById(R.id.lv_dialog_chose_list_item);
        TextView mTextView = (TextView) view.findViewById(R.id.tv_dialog_chose_list_title);
        mTextView.setText(title);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onDialogListItemClickListener != null) {
                    // Item clicks are passed on unchanged, and the dialog stays open until
                    // dismissListDialog is called.
                    onDialogListItemClickListener.onDialogListItemClick(parent, view, position, id);
                }
            }
        });
        mListView.setAdapter(new ListViewDialogAdapter(mContext, list));
        listDialog.setContentView(view);
        listDialog.setCanceledOnTouchOutside(false);
        listDialog.show();
        return listDialog;
    }

    public static void dismissListDialog() {
        if (listDialog != null) {
            listDialog.dismiss();
        }
    }

    /**
     * Callbacks for the two buttons of getChoseDialog, each given the clicked view.
     */
    public interface OnDialogButtonClickListener {

        void onDialogLeftButtonClick(View view);

        void onDialogRightButtonClick(View view);

    }

    public interface OnDialogListItemClickListener {
        void onDialogListItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * 普通HandyDialog点击事件接口
     */
    public interface OnHandyDialogClickListener {
        void onOkButtonClick();

        void onCancelButtonClick();
    }
}
