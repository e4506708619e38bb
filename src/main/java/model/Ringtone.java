/*
 * A value object built from one parsed list entry; each of its seven final fields is set once in
 * the constructor and read through a getter.
 */
package model;

/** One ringtone of the online list. */
public class Ringtone {
    private final long id;
    private final String title;
    private final int length;
    private final String ringtoneUrl;
    private final String author;
    private final String link;
    private final String license;

    /**
     * Takes the arguments in field order. The parser fills author, link and license with
     * optString, which gives an empty string for a missing key.
     */
    public Ringtone(long id, String title, int length, String ringtoneUrl, String author, String link, String license) {
        this.id = id;
        this.title = title;
        this.length = length;
        this.ringtoneUrl = ringtoneUrl;
        this.author = author;
        this.link = link;
        this.license = license;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The length in seconds. */
    public int getLength() {
        return length;
    }

    public String getRingtoneUrl() {
        return ringtoneUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public String getLicense() {
        return license;
    }
}
