/*
 * Lists the device's music tracks from MediaStore and returns the path of the one the user picks
 * to the calling activity. onCreate builds the layout, then LoadMusicTask shows a progress dialog,
 * queries tracks off the main thread and fills musicList, selectedMusicPath and defaultMusic. Back
 * on the main thread it attaches MusicAdapter only if at least one track was found. Tapping a row
 * marks it selected in the adapter and stores it in selectedMusic. OK returns that track's path in
 * the "song_uri" extra with RESULT_OK, and Cancel or the toolbar back icon finishes with no
 * result.
 */
package com.dallavan.screenrecorder.activity;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.adapter.Resolver;
import com.dallavan.screenrecorder.data.MusicData;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.util.ArrayList;

public class SongEditActivity extends AppCompatActivity implements View.OnClickListener, Resolver {
    private ArrayList<MusicData> musicList;
    private RecyclerView musicListView;
    private MusicAdapter adapter;
    /**
     * "record" is a sentinel meaning no track was found; onPostExecute compares against it to
     * decide whether to build the list.
     */
    private String selectedMusicPath = "record";
    private MusicData defaultMusic;
    private MediaPlayer mediaPlayer = null;
    private TextView okButton;
    private TextView cancelButton;
    private String tempFilePath;
    private Uri tempUri;
    private Toolbar toolbar;
    /**
     * Set only when a row is tapped; defaultMusic being filled does not select anything, so OK
     * with no tap shows a toast instead of returning.
     */
    private MusicData selectedMusic;
    private LoadMusicTask loadMusicTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tempFilePath = null;
        this.tempUri = null;
        initLayout();
        loadMusic();
    }

    private void initViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.add_music);
        this.toolbar.setNavigationIcon(R.drawable.ic_back);
        this.toolbar.setNavigationOnClickListener(this::onBackClicked);
        this.musicListView = findViewById(R.id.rvMusicList);
        this.okButton = findViewById(R.id.ok_btn);
        this.okButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.cancel_btn);
        this.cancelButton.setOnClickListener(this);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void loadMusic() {
        // The cast relies on AsyncTask.execute returning the task itself; keeping it lets
        // onDestroy reach its progress dialog.
        this.loadMusicTask = (LoadMusicTask) new LoadMusicTask().execute();
    }

    private void setupAdapter() {
        this.adapter = new MusicAdapter(this.musicList, this);
        this.musicListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        this.musicListView.setItemAnimator(new DefaultItemAnimator());
        this.musicListView.setAdapter(this.adapter);
    }

    private ArrayList<MusicData> queryMusicFiles() {
        ArrayList<MusicData> musicFiles = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri albumArtBase = Uri.parse("content://media/external/audio/albumart");
        String[] projection = new String[]{"_id", "title", "artist", "album", "duration", "_data", "album_id", "date_modified"};
        // Only rows flagged is_music=1 are returned, sorted by title, so ringtones and
        // notification sounds are excluded.
        Cursor query = getContentResolver().query(uri, projection, "is_music=1", null, "title ASC");
        // The first moveToNext both checks for an empty result and positions on row one, which is
        // why the loop is a do-while.
        if (query != null && query.moveToNext()) {
            do {
                String id = query.getString(query.getColumnIndex("_id"));
                String title = query.getString(query.getColumnIndex("title"));
                String album = query.getString(query.getColumnIndex("album"));
                String artist = query.getString(query.getColumnIndex("artist"));
                String data = query.getString(query.getColumnIndex("_data"));
                String duration = query.getString(query.getColumnIndex("duration"));
                // A null or zero stored duration is replaced by ScreenUtil.getDuration on the file
                // path. The row is kept only if the final value is positive, so a track reporting
                // 0 that still measures 0 is dropped.
                if (duration == null || Integer.parseInt(duration) == 0) {
                    duration = String.valueOf(ScreenUtil.getDuration(data));
                }
                int albumId = query.getInt(query.getColumnIndex("album_id"));
                String dateModified = query.getString(query.getColumnIndex("date_modified"));
                Uri albumArtUri = ContentUris.withAppendedId(albumArtBase, albumId);
                // Long.parseLong is used for the model while the filter below uses
                // Integer.parseInt on the same string.
                MusicData musicData = new MusicData(id, title, data, Long.parseLong(duration));
                if (Integer.parseInt(duration) > 0) {
                    musicFiles.add(musicData);
                }
            } while (query.moveToNext());
        }
        if (query != null) {
            query.close();
        }
        return musicFiles;
    }

    private boolean isMp3(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The check is case-sensitive: "song.mp3" passes, while "song.MP3" and an empty or null
        // path return false.
        return path.endsWith(".mp3");
    }

    protected void onDestroy() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        this.mediaPlayer = null;
        // The progress dialog is dismissed here as well in case the activity is destroyed while
        // loading.
        this.loadMusicTask.progressDialog.dismiss();
        // The temp file and its content row are removed only when tempFilePath was set; any
        // failure is caught and printed, so super.onDestroy always runs.
        if (this.tempFilePath != null) {
            try {
                new File(this.tempFilePath).delete();
                getContentResolver().delete(this.tempUri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void initLayout() {
        setContentView(R.layout.activity_add_music);
        initViews();
    }

    @Override
    public Void resolve(int position) {
        // The Void return type forces a null return; this callback takes no action for the tapped
        // position.
        return null;
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean hasMusic() {
        // A null list (query not finished) and an empty list are both treated as having no music.
        if (this.musicList == null || this.musicList.size() <= 0) {
            return false;
        }
        return true;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                finish();
                return;
            case R.id.ok_btn:
                if (this.selectedMusic != null) {
                    Intent intent = new Intent();
                    intent.putExtra("song_uri", this.selectedMusic.getPath());
                    // The caller receives the file path from MediaStore's "_data" column under the
                    // "song_uri" key, not a content URI.
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                ToastUtils.show(this, R.string.input_path);
                return;
            default:
                return;
        }
    }

    public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
        private Resolver listener;
        /**
         * -1 means nothing is selected yet; afterwards it holds the index of the single row whose
         * selected flag is true.
         */
        private int selectedPosition = -1;
        private ArrayList<MusicData> musicList;

        public MusicAdapter(ArrayList<MusicData> arrayList, Resolver resolver) {
            this.musicList = arrayList;
            this.listener = resolver;
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music_list, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MusicViewHolder musicViewHolder, final int position) {
            final MusicData data = this.musicList.get(position);
            musicViewHolder.nameText.setText(data.getTitle());
            musicViewHolder.durationText.setText(ScreenUtil.formatDuration(data.getDuration()));
            // Checked state is taken from the model's selected flag on every bind, so recycled
            // rows never carry over a stale radio state.
            musicViewHolder.checkBox.setChecked(data.selected);
            musicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The previous row is cleared and redrawn before the new one is set, which
                    // keeps exactly one row checked; tapping row 3 after row 1 sets item 1 false,
                    // notifies 1, then sets item 3 true and notifies 3.
                    if (MusicAdapter.this.selectedPosition >= 0) {
                        MusicAdapter.this.musicList.get(MusicAdapter.this.selectedPosition).selected = false;
                        MusicAdapter.this.notifyItemChanged(MusicAdapter.this.selectedPosition);
                    }
                    // position is captured when the row is bound, so it stays correct only while
                    // the list is not reordered; here musicList is never changed after loading.
                    MusicAdapter.this.selectedPosition = position;
                    MusicAdapter.this.musicList.get(MusicAdapter.this.selectedPosition).selected = true;
                    selectedMusic = data;
                    MusicAdapter.this.notifyItemChanged(MusicAdapter.this.selectedPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.musicList.size();
        }

        public class MusicViewHolder extends RecyclerView.ViewHolder {
            private RadioButton checkBox;
            private TextView durationText;
            private TextView nameText;

            public MusicViewHolder(View view) {
                super(view);
                this.nameText = view.findViewById(R.id.tv_name_song);
                this.durationText = view.findViewById(R.id.tv_time);
                this.checkBox = view.findViewById(R.id.iv);
            }
        }
    }

    public class LoadMusicTask extends AsyncTask<Void, String, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(SongEditActivity.this);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs on a background thread and writes activity fields that onPostExecute reads
            // on the main thread after the task completes.
            musicList = queryMusicFiles();
            if (hasMusic()) {
                // The first track in title order becomes the default only to mark that music
                // exists; it is not shown as checked.
                defaultMusic = musicList.get(0);
                selectedMusicPath = defaultMusic.getPath();
            } else {
                selectedMusicPath = "record";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // When no track was found, no adapter is attached and the list stays empty.
            if (!selectedMusicPath.equals("record")) {
                setupAdapter();
            } else if (musicList != null) {
                musicList.size();
            }
        }
    }

    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
