// Stand-in for GSYVideoPlayer's IjkPlayerManager (a playback core name; see IPlayerManager).
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
}
