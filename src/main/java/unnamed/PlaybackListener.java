package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The player listener of PlaylistPlayer: keeps isPlaying in step with the player and, at the end
 * of a song, goes on by the play mode (playNext) unless the user stopped playback. Events come on
 * the player's thread; those of a player already replaced (its STOPPED and CLOSED on release) are
 * ignored.
 */
public final class PlaybackListener implements PlayerListener {
    private PlaylistPlayer owner;

    public PlaybackListener(PlaylistPlayer owner) {
        this.owner = owner;
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // Events from a player already replaced, such as its STOPPED and CLOSED on release, are
        // dropped.
        if (player != this.owner.player) {
            return;
        }
        if (event.equals(PlayerListener.STARTED)) {
            this.owner.isPlaying = true;
            // Clearing this lets the next end of media move on.
            AppConfig.playbackStopped = false;
        } else if (event.equals(PlayerListener.STOPPED) || event.equals(PlayerListener.CLOSED)) {
            this.owner.isPlaying = false;
        } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
            // END_OF_MEDIA advances only while playbackStopped is false; playNext runs on the
            // player's thread.
            this.owner.isPlaying = false;
            // 播放结束: 按播放模式播下一首
            if (!AppConfig.playbackStopped) {
                this.owner.playNext();
            }
        }
    }
}
