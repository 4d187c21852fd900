// Stand-in for GSYVideoPlayer's SystemPlayerManager (a playback core name; see IPlayerManager).
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager implements IPlayerManager {
}
