// Stand-in for GSYVideoPlayer's IPlayerManager: names a playback core. The stand-in player always
// plays with the platform MediaPlayer, whichever core is chosen.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
