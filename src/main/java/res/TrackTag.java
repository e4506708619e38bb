package res;

/** What a row's menu button carries: the track's title and artist id. */
public class TrackTag {
    private final String title;
    private final long artistId;

    public TrackTag(long id, String title, long artistId) {
        this.title = title;
        this.artistId = artistId;
    }

    public String getTitle() {
        return title;
    }

    public long getArtistId() {
        return artistId;
    }
}
