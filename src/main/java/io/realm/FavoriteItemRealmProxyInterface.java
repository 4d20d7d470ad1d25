/*
 * Declares getter and setter pairs that a Realm proxy implements for four stored fields: text id,
 * title and pic, plus a nullable Long time.
 */
package io.realm;

public interface FavoriteItemRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$pic();
    public void realmSet$pic(String value);
    public Long realmGet$time();
    public void realmSet$time(Long value);
}
