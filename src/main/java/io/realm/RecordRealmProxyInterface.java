/*
 * Declares getter and setter pairs that a Realm proxy implements for one recording's stored
 * fields: text title, pic, song path, YouTube id and thumbnail, a nullable Long upload time, and
 * two flags.
 */
package io.realm;

public interface RecordRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);

    public String realmGet$pic();
    public void realmSet$pic(String value);

    public String realmGet$songPath();
    public void realmSet$songPath(String value);

    public Long realmGet$uploadTime();
    public void realmSet$uploadTime(Long value);

    public String realmGet$youtubeId();
    public void realmSet$youtubeId(String value);

    /**
     * Unlike the Long upload time, both flags are primitive boolean, so they can never hold null.
     */
    public boolean realmGet$isUploadedToYouTube();
    public void realmSet$isUploadedToYouTube(boolean value);

    public boolean realmGet$isNoHeadSet();
    public void realmSet$isNoHeadSet(boolean value);

    public String realmGet$thumbnail();
    public void realmSet$thumbnail(String value);
}
