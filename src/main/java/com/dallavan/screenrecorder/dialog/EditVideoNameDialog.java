/*
 * Lets the user rename a video. The dialog starts with the current name, validates the typed name
 * on OK, rewrites the matching MediaStore video row's title and path, and then moves the file on
 * disk. Unlike the image dialog, updateMediaStore returns its outcome and renameFile decides
 * whether to call the listener. State comes only from the fields newInstance sets, so a dialog the
 * system recreates closes itself at once.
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

import com.dallavan.screenrecorder.model.VideoFileInfo;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditVideoNameDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The context is kept from newInstance for vibration, toasts and the content resolver.
     */
    private Context context;
    private VideoFileInfo item;
    private TextView cancelButton, okButton;
    private EditText nameEditText;
    private OnRenameListener listener;
    /**
     * The dialog keeps its own list, filled in newInstance. Only isNameExists reads it.
     */
    private ArrayList<VideoFileInfo> items = new ArrayList<>();

    /**
     * The framework needs this public no-argument constructor to recreate the fragment. A fragment
     * built this way has no item, so onViewCreated dismisses it.
     */
    public EditVideoNameDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard covers the case where no dialog window exists yet. The title feature has to be
        // removed before the dialog's content is attached.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            getDialog().requestWindowFeature(STYLE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_edit_content, container, false);
    }

    /**
     * The list is copied into the dialog's own ArrayList, so later edits to the caller's list do
     * not change duplicate detection.
     */
    public static EditVideoNameDialog newInstance(Context context, VideoFileInfo item,
                                                  List<VideoFileInfo> items,
                                                  OnRenameListener listener) {
        EditVideoNameDialog dialog = new EditVideoNameDialog();
        dialog.context = context;
        dialog.items.addAll(items);
        dialog.item = item;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onResume() {
        // This is reapplied on every resume: full width, height fitted to the layout.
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
        okButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        nameEditText = view.findViewById(R.id.edit_text);
        String name = item.getName();
        // The text field is prefilled with the stored name as is, extension included.
        nameEditText.setText(name);
        int dot = name.lastIndexOf(".");
        if (dot > 0) {
            name.substring(0, dot);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates first. OK leaves the dialog open if a validation toast is shown.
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

    private void renameFile(VideoFileInfo fileInfo) {
        // Validation order: blank after trim, over 35 characters, ScreenUtil.isInvalidName, then a
        // clash with a name in the list. Only the first failing check produces a toast.
        String newName = nameEditText.getText().toString().trim();
        if (newName.equals("")) {
            ToastUtils.showDangerToastResource(context,
                    R.string.msg_video_title_empty);
        } else if (newName.length() > 35) {
            ToastUtils.showWarningToastResource(context,
                    R.string.file_name_too_long);
        } else {
            File f = new File(fileInfo.getFilePath());
            // The old extension and directory are kept. For example, "/sdcard/Movies/rec.mp4"
            // renamed to "trip" gives "/sdcard/Movies/trip.mp4". Without a "." or "/" in the path,
            // lastIndexOf yields -1 and substring throws.
            String fileEx = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf("."));
            String newFilePath = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf("/")) + "/" + newName + fileEx;
            if (!ScreenUtil.isInvalidName(newName)) {
                if (!isNameExists(newName)) {
                    // The listener fires only when updateMediaStore returns true. The dialog is
                    // dismissed either way, and failures have already shown their own toast.
                    if (updateMediaStore(newName, fileInfo, context, newFilePath)) {
                        listener.onRenamed();
                    }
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
     * Writes the new title and path to the video table first, then moves the file; a failed store
     * update leaves the file, a failed move puts the old title and path back. True on success.
     */
    private boolean updateMediaStore(String name, VideoFileInfo fileInfo, Context context,
                                  String newFilePath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{fileInfo.getFilePath()}, null);
        // These values are written again with the old title and path if the move fails.
        ContentValues contentValues = new ContentValues();
        // set the new title of the file
        contentValues.put(MediaStore.MediaColumns.TITLE, name);
        contentValues.put(MediaStore.MediaColumns.DATA, newFilePath);
        File f = new File(fileInfo.getFilePath());
        // This flag starts true and becomes false if the store update throws. Otherwise renameTo's
        // result replaces it. If the file is absent, it stays true and the method returns true
        // without moving anything.
        boolean renamed = true;
        try {
            // A store failure shows a toast and leaves the file as it is.
            contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, MediaStore.MediaColumns.DATA + " = ?", new String[]{f.getAbsolutePath()});
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.rename_fail),
                    Toast.LENGTH_SHORT).show();
            renamed = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Rebuilt from the unchanged old path to check that the file is still there.
        f = new File(fileInfo.getFilePath());
        if (renamed && f.exists()) {
            File to = new File(newFilePath);
            // renameTo signals failure by returning false; the row then gets its old title and
            // path back.
            renamed = f.renameTo(to);
            Log.e("xxx ", " frename " + renamed);
            if (!renamed) {
                contentValues.put(MediaStore.MediaColumns.TITLE, fileInfo.getName());
                contentValues.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                // The rollback matches rows by newFilePath, because the earlier update already set
                // the DATA column to it.
                contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, MediaStore.MediaColumns.DATA + " = ?", new String[]{newFilePath});
                Toast.makeText(context, context.getString(R.string.rename_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return renamed;
    }

    private boolean isNameExists(String name) {
        // Uses exact, case-sensitive equality. With no items, the name always counts as free.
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
     * onRenamed is called from renameFile on the click's thread, and only after updateMediaStore
     * reports success.
     */
    public interface OnRenameListener {
        void onRenamed();
    }
}
