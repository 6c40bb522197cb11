package app.base.core.common.remote;

import app.base.core.common.util.MediaSource;

/**
 * A media file that is downloaded from a server.
 */
public class RemoteMediaSource extends MediaSource {
}
