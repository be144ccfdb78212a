/*
 * SongLoaderTask queries MediaStore off the main thread, filling its own URI list and a title list
 * in the same loop; onPostExecute, on the main thread, copies the URIs into songUris and shows the
 * titles, so a row's position is also its song's index. A tap calls play, which reuses one
 * MediaPlayer. attachListener places the view and gives play the song-list layer to hide after
 * each tap.
 */
package com.alvaria.archightech.launcher.pro.player;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A small music player for themes that place a music panel: SongLoaderTask lists the device's
 * songs into a ListView, a tap plays one through mediaPlayer. The home theme here places no music
 * panel, so Launcher never creates it (isMusicPlayerEnabled is false).
 */
public class MusicPlayerController {

    /**
     * Null until the first play, then the same player is reused for every song.
     */
    public MediaPlayer mediaPlayer;
    private final Context context;
    private final RelativeLayout musicPanel;
    private MusicListener listener;
    /**
     * Replaced only in onPostExecute, on the main thread; index i is the song shown in row i.
     */
    private final List<Uri> songUris = new ArrayList<>();

    /**
     * musicPanel is the theme's panel the player's view is placed in (may be null).
     */
    public MusicPlayerController(Context context, Activity activity, SharedPreferences preferences, String themeColor,
                                 int screenWidth, int screenHeight, RelativeLayout musicPanel, Typeface typeface) {
        this.context = context;
        this.musicPanel = musicPanel;
    }

    public void attachListener(MusicListener listener) {
        this.listener = listener;
        // A view that already has a parent is not added again, since addView would throw for it;
        // with no panel the listener is only kept.
        if (musicPanel != null && listener.getParent() == null) {
            musicPanel.addView(listener);
        }
    }

    public void pausePlayback() {
        // Does nothing before the first play or while already paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void play(int position) {
        // A position with no stored URI is ignored.
        if (position < 0 || position >= songUris.size()) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset puts the player back to idle so a new data source is accepted after an earlier
            // song; prepare runs synchronously on the calling thread.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, songUris.get(position));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The song list is hidden after every tap, whether or not playback started.
        if (listener != null) {
            listener.getMusicSongListBackView().setVisibility(View.GONE);
        }
    }

    /**
     * Reads the device's music (needs READ_EXTERNAL_STORAGE) and shows the titles in listView.
     */
    public class SongLoaderTask extends AsyncTask<Void, Void, List<String>> {
        private final Context taskContext;
        private final ListView listView;
        /**
         * Written in the background, then copied into songUris on the main thread, so play never
         * reads a list being filled.
         */
        private final List<Uri> uris = new ArrayList<>();

        public SongLoaderTask(Context context, ListView listView) {
            this.taskContext = context;
            this.listView = listView;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> titles = new ArrayList<>();
            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
            // Only rows with IS_MUSIC not "0" are kept, ordered by title; the cursor is closed on
            // exit and may be null.
            try (Cursor cursor = taskContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                    MediaStore.Audio.Media.TITLE + " ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    // The URI is the collection URI with the row's _ID appended, e.g. _ID 42 gives
                    // .../audio/media/42.
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                    titles.add(cursor.getString(1));
                }
            } catch (Exception e) {
                // On failure, such as missing read permission, the titles read so far are
                // returned.
                e.printStackTrace();
            }
            return titles;
        }

        @Override
        protected void onPostExecute(List<String> titles) {
            // The old song list is replaced, not extended.
            songUris.clear();
            songUris.addAll(uris);
            // Without a list view the URIs are still stored, but nothing can trigger play.
            if (listView == null) {
                return;
            }
            listView.setAdapter(new ArrayAdapter<>(taskContext, android.R.layout.simple_list_item_1, titles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    play(position);
                }
            });
        }
    }
}
