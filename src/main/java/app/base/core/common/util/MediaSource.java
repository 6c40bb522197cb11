package app.base.core.common.util;

/**
 * Where a media file comes from. RemoteMediaSource marks one that is downloaded.
 */
public class MediaSource {
}
