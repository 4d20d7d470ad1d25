/*
 * Holds one uploaded take in the shape stored under records/<videoId> and shown by the upload
 * lists.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model;

/**
 * A node under records/<videoId>: one take uploaded to YouTube.
 */
public class VideoRecord {
    private String videoId;
    private String email;
    private String title;
    private String picture;
    private Long uploadTime;

    /**
     * Firebase's object mapping needs a public no-argument constructor.
     */
    public VideoRecord() {
    }

    public VideoRecord(String videoId, String email, String title, String picture, Long uploadTime) {
        this.videoId = videoId;
        this.email = email;
        this.title = title;
        this.picture = picture;
        this.uploadTime = uploadTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * Epoch milliseconds, taken when the upload finished.
     */
    public Long getUploadTime() {
        return uploadTime;
    }
}
