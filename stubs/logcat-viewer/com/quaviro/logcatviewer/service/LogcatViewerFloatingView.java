// Stand-in for the renamed LogcatViewer copy's LogcatViewerFloatingView (see com.gallato.logcatviewer).
package com.quaviro.logcatviewer.service;

public class LogcatViewerFloatingView extends com.gallato.logcatviewer.service.LogcatViewerFloatingView {
}
