/*
 * A Realm-persisted record of a song take: title, song path, picture, headset flag, and YouTube
 * upload state with id, thumbnail and upload time. Public getters and setters call the
 * realmGet$/realmSet$ accessors of RecordRealmProxyInterface rather than touching the fields. This
 * lets a Realm proxy subclass that overrides those accessors read and write the database. On a
 * plain instance the accessors just read and set the fields. The constructor lets a proxy attach
 * its object context.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube;

import io.realm.RealmObject;
import io.realm.RecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Record extends RealmObject implements RecordRealmProxyInterface {

    private String title;
    private String songPath;
    private String pic;
    private boolean isNoHeadSet;

    private boolean isUploadedToYouTube;
    private String youtubeId;

    private String thumbnail;
    /**
     * A boxed Long, so it is null until an upload time is set.
     */
    private Long uploadTime;

    public Record() {
        // Only a proxy instance injects its context; a plain new Record() skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Every public getter and setter delegates to an accessor, so the same calls work on managed
     * and unmanaged objects.
     */
    public Long getUploadTime() {
        return realmGet$uploadTime();
    }

    public void setUploadTime(Long uploadTime) {
        realmSet$uploadTime(uploadTime);
    }

    public String getThumbnail() {
        return realmGet$thumbnail();
    }

    public void setThumbnail(String thumbnail) {
        realmSet$thumbnail(thumbnail);
    }

    public boolean isUploadedToYouTube() {
        return realmGet$isUploadedToYouTube();
    }

    public void setUploadedToYouTube(boolean uploadedToYouTube) {
        realmSet$isUploadedToYouTube(uploadedToYouTube);
    }

    public String getYoutubeId() {
        return realmGet$youtubeId();
    }

    public void setYoutubeId(String youtubeId) {
        realmSet$youtubeId(youtubeId);
    }

    public String getPic() {
        return realmGet$pic();
    }

    public void setPic(String pic) {
        realmSet$pic(pic);
    }

    public String getSongPath() {
        return realmGet$songPath();
    }

    public void setSongPath(String songPath) {
        realmSet$songPath(songPath);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public boolean isNoHeadSet() {
        return realmGet$isNoHeadSet();
    }

    public void setNoHeadSet(boolean noHeadSet) {
        realmSet$isNoHeadSet(noHeadSet);
    }

    /**
     * Each accessor reads or writes its field directly; a managed proxy overrides these to use the
     * database instead.
     */
    @Override
    public boolean realmGet$isNoHeadSet() {
        return isNoHeadSet;
    }

    @Override
    public boolean realmGet$isUploadedToYouTube() {
        return isUploadedToYouTube;
    }

    @Override
    public String realmGet$pic() {
        return pic;
    }

    @Override
    public String realmGet$songPath() {
        return songPath;
    }

    @Override
    public String realmGet$thumbnail() {
        return thumbnail;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Long realmGet$uploadTime() {
        return uploadTime;
    }

    @Override
    public String realmGet$youtubeId() {
        return youtubeId;
    }

    @Override
    public void realmSet$isNoHeadSet(boolean isNoHeadSet) {
        this.isNoHeadSet = isNoHeadSet;
    }

    @Override
    public void realmSet$isUploadedToYouTube(boolean isUploadedToYouTube) {
        this.isUploadedToYouTube = isUploadedToYouTube;
    }

    @Override
    public void realmSet$pic(String pic) {
        this.pic = pic;
    }

    @Override
    public void realmSet$songPath(String songPath) {
        this.songPath = songPath;
    }

    @Override
    public void realmSet$thumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$uploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
    }

    @Override
    public void realmSet$youtubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }
}
