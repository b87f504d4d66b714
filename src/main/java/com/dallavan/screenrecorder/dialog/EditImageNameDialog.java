/*
 * Lets the user rename an image: the dialog opens with the current name, checks the typed name on
 * OK, then points the matching MediaStore images row at the new path before moving the file on
 * disk. Its context, item, name list and listener are plain fields set by newInstance, not saved
 * arguments, so they exist only in the instance that newInstance built. Validation failures show a
 * toast and keep the dialog open, and a successful rename is reported through OnRenameListener.
 */
package com.dallavan.screenrecorder.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dallavan.screenrecorder.model.VideoItem;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditImageNameDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Held from newInstance and used for vibration, toasts and the content resolver, so it stays
     * valid only as long as the caller's context does.
     */
    private Context context;
    private TextView cancelButton, okButton;
    private EditText nameEditText;
    private VideoItem item;
    private OnRenameListener listener;
    /**
     * This is the dialog's own list, filled by newInstance. Later changes to the caller's list do
     * not reach the duplicate-name check.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. Such a
     * recreated instance has no item, which onViewCreated handles.
     */
    public EditImageNameDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog can be null when the fragment is not shown as a dialog, hence the guard.
        // requestWindowFeature must run before the dialog's content is set, and that happens after
        // this method returns.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            getDialog().requestWindowFeature(STYLE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_edit_content, container, false);
    }

    /**
     * The fields are assigned directly rather than through an arguments Bundle. A null items list
     * would throw in addAll.
     */
    public static EditImageNameDialog newInstance(Context context, VideoItem item,
                                                  List<VideoItem> items,
                                                  OnRenameListener listener) {
        EditImageNameDialog dialog = new EditImageNameDialog();
        dialog.context = context;
        dialog.items.addAll(items);
        dialog.item = item;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onResume() {
        // Runs on each resume, so the dialog is stretched to full width and sized to its content
        // every time it returns to the foreground.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog the system recreates has lost what newInstance set, so it closes.
        if (item == null) {
            dismiss();
            return;
        }
        initViews(view);
    }

    private void initViews(View view) {
        okButton = view.findViewById(R.id.ok_btn);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        okButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        nameEditText = view.findViewById(R.id.edit_text);
        String name = item.getName();
        // The field starts with the full stored name, including any extension.
        nameEditText.setText(name);
        int dot = name.lastIndexOf(".");
        if (dot > 0) {
            name.substring(0, dot);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons vibrate first. Cancel always closes the dialog, while OK may leave it open
        // when validation shows a warning.
        switch (v.getId()) {
            case R.id.ok_btn:
                ScreenUtil.vibrateOnClick(context);
                renameFile(item);
                break;
            case R.id.cancel_btn:
                ScreenUtil.vibrateOnClick(context);
                dismiss();
                break;
        }
    }

    private void renameFile(VideoItem fileInfo) {
        // The checks run in order: empty after trimming, longer than 35 characters, rejected by
        // ScreenUtil.isInvalidName, then already in the list. The first failure shows its toast
        // and stops.
        String newName = nameEditText.getText().toString().trim();
        if (newName.equals("")) {
            ToastUtils.showDangerToastResource(context,
                    R.string.msg_video_title_empty);
        } else if (newName.length() > 35) {
            ToastUtils.showWarningToastResource(context,
                    R.string.file_name_too_long);
        } else {
            File f = new File(fileInfo.getFilePath());
            // The extension is taken from the old path and the directory is kept. For example,
            // "/sdcard/Pictures/a.png" with the name "b" gives ".png" and
            // "/sdcard/Pictures/b.png". The path must contain both "." and "/", because
            // lastIndexOf returns -1 otherwise and substring then throws.
            String fileEx = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf("."));
            String newFilePath = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/")) + "/" + newName + fileEx;
            if (!ScreenUtil.isInvalidName(newName)) {
                if (!isNameExists(newName)) {
                    updateMediaStore(newName, fileInfo, context, newFilePath);
                    // The dialog closes after the attempt whether or not it worked. Failure is
                    // reported by toast, and success by the listener inside updateMediaStore.
                    dismiss();
                } else {
                    ToastUtils.showWarningToastResource(context,
                            R.string.file_exit);
                }
            } else {
                ToastUtils.showWarningToastResource(context,
                        R.string.file_name_errow);
            }
        }
    }

    /**
     * Updates the media store row first, then renames the file on disk; the listener fires only if
     * the original file still exists and both steps succeed, and a failed rename puts the row's old
     * title and path back.
     */
    private void updateMediaStore(String name, VideoItem fileInfo, Context context,
                                  String newFilePath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{fileInfo.getFilePath()}, null);
        // The same ContentValues object is reused later to write the old title and path back.
        ContentValues contentValues = new ContentValues();
        // set the new title of the file
        contentValues.put(MediaStore.MediaColumns.TITLE, name);
        contentValues.put(MediaStore.MediaColumns.DATA, newFilePath);
        File f = new File(fileInfo.getFilePath());
        boolean updated = true;
        try {
            // Rows are matched by the old absolute path in the DATA column; a failure shows a
            // toast and leaves the file as it is.
            contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues, MediaStore.MediaColumns.DATA + " = ?", new String[]{f.getAbsolutePath()});
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.rename_fail),
                    Toast.LENGTH_SHORT).show();
            updated = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Checks on disk that the original file is still at its old path before moving it.
        f = new File(fileInfo.getFilePath());
        if (updated && f.exists()) {
            File to = new File(newFilePath);
            // renameTo returns false rather than throwing; the row then gets its old title and
            // path back.
            boolean renamed = f.renameTo(to);
            Log.e("xxx ", " frename " + renamed);
            if (renamed) {
                listener.onRenamed();
            } else {
                contentValues.put(MediaStore.MediaColumns.TITLE, fileInfo.getName());
                contentValues.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                // The rollback matches rows by newFilePath, because the first update already moved
                // the DATA column to that value.
                contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues, MediaStore.MediaColumns.DATA + " = ?", new String[]{newFilePath});
                Toast.makeText(context, context.getString(R.string.rename_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isNameExists(String name) {
        // Compares names exactly and with case, so "Clip" and "clip" count as different. An empty
        // list gives false.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getName().equals(name)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * onRenamed is called on the thread that handled the click, and only after both the store
     * update and the file move succeed.
     */
    public interface OnRenameListener {
        void onRenamed();
    }
}
