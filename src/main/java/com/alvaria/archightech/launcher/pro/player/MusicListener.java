package com.alvaria.archightech.launcher.pro.player;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The music panel's view side, kept in the view holder. It holds the song-list layer that Back
 * hides first (getMusicSongListBackView); MusicPlayerController fills and shows it.
 */
public class MusicListener extends RelativeLayout {

    private final RelativeLayout songListBackView;

    public MusicListener(Context context) {
        super(context);
        songListBackView = new RelativeLayout(context);
        songListBackView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        songListBackView.setVisibility(View.GONE);
        addView(songListBackView);
    }

    public View getMusicSongListBackView() {
        return songListBackView;
    }
}
