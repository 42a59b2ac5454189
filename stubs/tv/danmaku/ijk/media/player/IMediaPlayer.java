// Stand-in for the ijkplayer media player interface; the app only names the type.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
